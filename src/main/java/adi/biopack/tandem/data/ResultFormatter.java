/*
 * Buckets tandem arrays into fixed-width blocks by start position and turns each block into one
 * semicolon-separated line: block;average base length;average total length;ratio. A first pass
 * fills a map from block number to that block's arrays, and a second pass sums their lengths.
 * Lines come out in HashMap key order, not sorted by block.
 */
package adi.biopack.tandem.data;

import adi.biopack.data.bio.TandemArray;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class ResultFormatter {

	public static Collection groupTandemArrays(Collection tandemArrays, int blockSize) {
		
		HashMap tandemMap= new HashMap();
		Iterator it= tandemArrays.iterator();
		while (it.hasNext()) {
			TandemArray tandemArray= (TandemArray) it.next();
			// Integer division, so with blockSize 100 a start of 250 falls in block 2; a blockSize
			// of 0 throws ArithmeticException.
			int block= (tandemArray.getStartPos() / blockSize);
			if (tandemMap.containsKey(new Integer(block))) {
				ArrayList blockTandems= (ArrayList) tandemMap.get(block);
				blockTandems.add(tandemArray);
				tandemMap.put(new Integer(block), blockTandems);
			} else {
				ArrayList blockTandems= new ArrayList();
				blockTandems.add(tandemArray);
				tandemMap.put(new Integer(block), blockTandems);
			}	
		}
		
		ArrayList resultList= new ArrayList();
		it= tandemMap.keySet().iterator();
		while (it.hasNext()) {
			Integer block= (Integer) it.next();
			ArrayList blockTandems= (ArrayList) tandemMap.get(block);
			
			int baseLength= 0;
			int totalLength= 0;
			int count= 0;
			Iterator iter= blockTandems.iterator();
			while (iter.hasNext()) {
				TandemArray tandemArray= (TandemArray) iter.next();
				baseLength+= tandemArray.getBaseLength();
				totalLength+= tandemArray.getTotalLength();
				count++;
			}
			
			BigDecimal averageBaseLength= new BigDecimal(baseLength).divide( new BigDecimal(count), 2, BigDecimal.ROUND_HALF_UP);
			BigDecimal averageTotalLength= new BigDecimal(totalLength).divide( new BigDecimal(count), 2, BigDecimal.ROUND_HALF_UP);
			// Each list holds at least one array, so count is never zero. The ratio divides the
			// already rounded averages, e.g. 13.50 / 3.50 = 3.86, and throws if the average base
			// length is 0.
			BigDecimal averageTandemRatio= averageTotalLength.divide(averageBaseLength, 2, BigDecimal.ROUND_HALF_UP);
			
			String resultLine= block + ";" + averageBaseLength + ";" + averageTotalLength + ";" + averageTandemRatio;

			resultList.add(resultLine);
		}
		
		return resultList;
	}
	
}
