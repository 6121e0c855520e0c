/*
 * Builds a suffix array by handling the text in blocks from its end backwards, so only one block
 * or a pair of blocks is ever sorted directly. The last block is sorted first and turned into prm,
 * the rank of each suffix, and psi, which maps each rank to the rank of the next suffix. Each
 * earlier block is then merged in front of the ranked suffixes. A double-block sort orders the
 * block's own suffixes, and a backward search counts how many ranked later suffixes each one
 * exceeds. The two are merged into a new psi, and the inverse of the final ranks is the suffix
 * array.
 */
package adi.biopack.sort.suffix;

import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharIterator;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.Symbol;
import adi.biopack.index.BinaryRankSelectIndex;
import adi.biopack.index.ZeroBinaryRankSelectIndex;

import java.util.Arrays;
import java.util.Comparator;

public class SpaceTimeEfficientSuffixArray {

	/**
	 * Lower bound on the block length; when n is at most this, the whole text forms a single block
	 * and is sorted in one call.
	 */
	private static final int MIN_BLOCK_SIZE = 5 * 1000 * 1000;
	
	/**
	 * Input symbols followed by a '$' terminator, so its length n is the input length plus one.
	 */
	private final char[] value;

	private Alphabet alphabet;

	private int blockSize;
	
	private int blocks;

	private SpaceTimeEfficientSuffixArray(ICharSequence sequence) {
		value = new char[sequence.length() + 1];
		int i = 0;
		for(ICharIterator iterator = sequence.iterator(); iterator.hasNext(); value[i++] = iterator.next());
		value[i++] = '$';

		/**
		 * Set new alphabet.
		 */
		alphabet = sequence.getAlphabet(); 
		// Index 0 goes to Symbol.EOS and every input symbol moves up one index.
		Symbol[] symbols = new Symbol[alphabet.size() + 1];
		symbols[0] = Symbol.EOS;
		for (i = 1; i < symbols.length; i++) {
			symbols[i] = alphabet.getSymbol(i - 1);
		}
		alphabet = new Alphabet(symbols);

		int n = value.length;
		// Aims at about n / log2(n) per block, then clamps to the range [MIN_BLOCK_SIZE, n]; e.g.
		// n = 100,000,001 gives log2 26 and 3,846,153, raised to 5,000,000, so blocks is 20 plus 1
		// for the remainder of 1, which makes 21.
		blockSize = n / Math.max(log2(n), 1); // n is 1 for an empty sequence
		if (blockSize < MIN_BLOCK_SIZE) {
			blockSize = MIN_BLOCK_SIZE;
		}
		if (blockSize > n) {
			blockSize = n;
		}
		/**
		 * Set number of blocks.
		 */
		blocks = n / blockSize;
		if (n % blockSize > 0) blocks++;		
	}
	
	public static int[] sequenceToSuffixArray(ICharSequence sequence) {
		SpaceTimeEfficientSuffixArray spaceTimeEfficientSuffixArray = new SpaceTimeEfficientSuffixArray(sequence);
		return spaceTimeEfficientSuffixArray.calculate();
	}
		
	/**
	 * Every block has blockSize symbols except the last, which takes the remainder of n when
	 * blockSize does not divide it.
	 */
	private int getBlockSize(int block) {
		if (block + 1 == blocks) {
			/**
			 * Last block.
			 */
			int lastBlockSize = value.length % blockSize;
			return  (lastBlockSize > 0) ? lastBlockSize : blockSize;			
		}
		return blockSize;
	}
	
	private ICharSequence getSequenceBlock(int block) {
		int shift = block * blockSize;
		char[] ssample = new char[getBlockSize(block)];
		System.arraycopy(value, shift, ssample, 0, ssample.length);			
		return new adi.biopack.data.CharSequence("block", alphabet, ssample);
	}

	/**
	 * Combined length of blocks block and block + 1; when block + 1 is the last block, the second
	 * part may be the short remainder.
	 */
	private int getDoubleBlockSize(int block) {
		if (block + 2 == blocks) {
			/**
			 * Last block.
			 */
			int lastBlockSize = value.length % blockSize;
			return  (lastBlockSize > 0) ? lastBlockSize + blockSize : blockSize * 2;			
		}
		return blockSize * 2;
	}
	
	private ICharSequence getSequenceDoubleBlock(int block) {
		int shift = block * blockSize;
		char[] ssample = new char[getDoubleBlockSize(block)];
		System.arraycopy(value, shift, ssample, 0, ssample.length);			
		return new adi.biopack.data.CharSequence("block", alphabet, ssample);
	}
		
	/**
	 * Sorts the last block directly, then walks the other blocks from blocks - 2 down to 0, each
	 * pass merging one block in front of the suffixes already ranked.
	 */
	private int[] calculate() {
		/**
		 * Sort last sequence block.
		 */
		ICharSequence subSequence = getSequenceBlock(blocks - 1);				
		int[] arrayPos = FasterSuffixSorting.sequenceToSuffixArray(subSequence);
		int[] symbolCounts = new int[alphabet.size()];
		
		/**
		 * For Only one block sort.
		 */
		if (blocks == 1) {
			return arrayPos;
		}
		
		int[] arrayPrm = getInverseArray(arrayPos);
		// psi[i] is the rank of the suffix one position after the suffix of rank i, and psi[0]
		// holds the rank of position 0, so following psi from index 0 visits positions in text
		// order.
		int[] arrayPsi = getArrayPsi(arrayPos, arrayPrm);				
		
		/**
		 * Prepare to double block pass.
		 */
		
		for (int block = blocks - 1; block-- > 0;) {
			
			ICharSequence sortSubSequence = getSequenceDoubleBlock(block);
			int[] prevArrayPos = FasterSuffixSorting.sequenceToSuffixArray(sortSubSequence);
			
			// Suffixes of the double block that start in its first half, kept in sorted order and
			// inverted, give each block position its rank among the block's own suffixes, with the
			// next block as context.
			int[] rankP = getInverseArray(getFirstBlockArray(prevArrayPos));
			// Ranks of the first blockSize already-ranked suffixes, read off psi; -1 marks
			// positions past the end of psi.
			int[] rankQ = getRankQ(arrayPsi, arrayPrm);			
			// inverseM lists block positions in sorted order, and arrayM gives each position its
			// place in that order.
			int[] inverseM = getSortedTuples(rankP, rankQ);
			int[] arrayM = getInverseArray(inverseM);
			
			// Adds the counts of the block merged in the previous pass (the last block on the
			// first pass) before subSequence moves on, so the counts cover just the suffixes psi
			// ranks.
			symbolCounts = getSymbolCounts(symbolCounts, subSequence);	
			
			subSequence = getSequenceBlock(block);
			int[] rankLong = getRankLong(subSequence, arrayPsi, symbolCounts);
			
			arrayPsi = getArrayPsi(arrayM, inverseM, rankLong, arrayPsi);
			arrayPrm = getArrayPrm(arrayPsi);
		}
		
		return getInverseArray(arrayPrm);
	}
	
	/**
	 * The first step from index 0 gives the rank of position 0 and each further step the rank of
	 * the next position, so prm[i] is the rank of suffix i.
	 */
	private int[] getArrayPrm(int[] resultArrayPsi) {
		int[] resultArrayPrm = new int[resultArrayPsi.length];				
		int ps = 0;
		for (int i = 0; i < resultArrayPrm.length; i++) {
			ps = resultArrayPsi[ps];
			resultArrayPrm[i] = ps;
		}
		return resultArrayPrm;
	}	
	
	/**
	 * Needs array to be a permutation of 0 to length - 1.
	 */
	private int[] getInverseArray(int[] array) {
		int[] inverseArray = new int[array.length];
		for (int i = 0; i < inverseArray.length; i++) {
			inverseArray[array[i]] = i;
		}
		return inverseArray;
	}
	
	private int[] getFirstBlockArray(int[] array) {
		int[] inverseArray = new int[blockSize];
		int j = 0;
		for (int i = 0; i < array.length; i++) {
			if (array[i] < blockSize) {
				inverseArray[j++] = array[i];
			}
		}
		return inverseArray;
	}

	/**
	 * Builds the merge bit vector: with the new ranks sorted, the i-th one sets bit sortL[i] + i,
	 * so a 1 marks a block suffix and a 0 an already-ranked one; e.g. sorted ranks 0, 2, 2 set
	 * bits 0, 3 and 4.
	 */
	private BinaryRankSelectIndex getRankVector(int[] rankLong) {
		/**
		 * Sort.
		 */
		int[] sortL = new int[rankLong.length];
		System.arraycopy(rankLong, 0, sortL, 0, rankLong.length);
		Arrays.sort(sortL);
		BinaryRankSelectIndex rankIndex = new ZeroBinaryRankSelectIndex(100);
		int index = 0;
		for (int i = 0; i < sortL.length; i++) {
			if (i == 0) {
				index += sortL[i];
			} else {
				index += sortL[i] - sortL[i - 1];
			}
			rankIndex.set(index);
			index++;
		}
		rankIndex.createIndex();		
		return rankIndex;
	}
	
	/**
	 * Backward search: suffix k starts with c and is followed by suffix k + 1 of rank L, so its
	 * count is every ranked suffix in psi up to the last one in c's bucket whose psi is below L.
	 * The block's last position starts from psi[0], the rank of the suffix just after the block.
	 */
	private int[] getRankLong(ICharSequence prevSubSequence, int[] arrayPsi, int[] symbolCounts) {
		int[] rankLong = new int[blockSize];		
		int[] lessSymbolCounts = getLessSymbolCounts(symbolCounts);
		for (int k = blockSize - 1; k >= 0; k--) {		
			int Lkplus1, r;
			char c = prevSubSequence.symbolAt(k);
			if (k == blockSize  - 1) {
					Lkplus1 = arrayPsi[0];
			} else {			
				Lkplus1 = rankLong[k + 1];
			}
			r = getMaxR(arrayPsi, Lkplus1, c, lessSymbolCounts, symbolCounts, alphabet);
			if (r >= 0)
				rankLong[k] = r + 1;  
			else rankLong[k] = lessSymbolCounts[alphabet.index(c)];
		}
		return rankLong;
	}
	
	private int[] getRankQ(int[] arrayPsi, int[] arrayPrm) {
		if (arrayPrm.length == blockSize) return arrayPrm;
		
		int[] rankQ = new int[blockSize];		
		int psi = 0; 
		for (int i = 0; i < rankQ.length; i++) {
			if (i < arrayPsi.length) {
				psi = arrayPsi[psi];
				rankQ[i] = psi;
			} else {
				rankQ[i] = -1;
			}
		}
		return rankQ;
	}
	
	private int[] getArrayPsi(int[] arrayPos, int[] arrayPrm) {
		int[] arrayPsi = new int[arrayPrm.length];
		arrayPsi[0] = arrayPrm[0];
		for (int i = 1; i < arrayPsi.length; i++) {
			arrayPsi[i] = arrayPrm[arrayPos[i] + 1];
		}		
		return arrayPsi;
	}
	
	/**
	 * Exclusive prefix sums: counts 1, 3, 2 give 0, 1, 4, the first psi index of each symbol's
	 * bucket.
	 */
	private int[] getLessSymbolCounts(int[] symbolCounts) {
		int[] lessSymbolCounts = new int[symbolCounts.length];				
		int sum = 0;
		for (int i = 0; i < symbolCounts.length; i++) {
			lessSymbolCounts[i] = sum;
			sum += symbolCounts[i];				
		}
		return lessSymbolCounts;
	}
	
	private int[] getSymbolCounts(int[] symbolCounts, ICharSequence sequence) {
		for (int i = 0; i < sequence.length(); i++) {
			try {
				symbolCounts[alphabet.index(sequence.symbolAt(i))]++;
			} catch(Exception e) {
				e.printStackTrace();
				System.err.println(sequence.symbolAt(i));
			}
		}
		return symbolCounts;
	}		
	
	/**
	 * Merged psi over blockSize plus the old length. A 0 bit at r is an old rank whose old
	 * successor p is placed by select0(p + 1); a 1 bit is block position k, whose successor is
	 * block suffix k + 1 or, at the last position, the old suffix of rank psi[0].
	 */
	private int[] getArrayPsi(int[] arrayM, int[] inverseM, int[] rankLong, int[] arrayPsi) {
		BinaryRankSelectIndex rankVector = getRankVector(rankLong);		
		int[] psiA = new int[rankLong.length + arrayPsi.length];
		// Merged rank of block position 0: its rank within the block plus the later suffixes
		// smaller than it.
		psiA[0] = arrayM[0] + rankLong[0];				
		for (int r = 1; r < psiA.length; r++) {									
			if (!rankVector.get(r)) {
				int rprim = rankVector.rank0(r - 1);				
				int p = arrayPsi[rprim];
				psiA[r] = rankVector.select0(p + 1);				
			} else {
				int rprim = rankVector.rank1(r - 1);														
				int k = inverseM[rprim];
				if (k < blockSize - 1) {
					psiA[r] = arrayM[k + 1] + rankLong[k + 1];					
				} else {
					int p = arrayPsi[0];
					psiA[r] = rankVector.select0(p + 1);										
				}
			}
		}
		return psiA;
	}		
	
	public static int getMaxR(int[] firstPsi, int lkplus1, char c, int[] firstalfaCounts, int[] firstCounts, Alphabet alphabet) {
		int low = firstalfaCounts[alphabet.index(c)];
		int high = low + firstCounts[alphabet.index(c)] - 1;
		if (low <= high) return binarySearch(firstPsi, low, high, lkplus1);
		else return -1;
	}
	
	/**
	 * Milliseconds summed over all binarySearch calls, shared by every instance and never reset in
	 * this class.
	 */
	public static long binarySearch = 0; 
	
	/**
	 * Largest index in [fromIndex, toIndex] whose value is below key, or -1, assuming ascending
	 * values there; e.g. values 2, 5, 9 with key 6 give the index of 5.
	 */
	private static int binarySearch(int[] a, int fromIndex, int toIndex, int key) {
		long begin = System.currentTimeMillis();
        int low = fromIndex;
        int high = toIndex;
        int r = -1;

        while (low <= high) {
        	int mid = (low + high) >>> 1;
        	int midVal = a[mid];
        
        	if (midVal < key) {
        		r = mid;
        		low = mid + 1;
        	} else if (midVal >= key) {
        		high = mid - 1;
        	} 
        }
		binarySearch += System.currentTimeMillis() - begin;
		return r;
	}	
	
	public static long sortedTuples = 0;
	/**
	 * Orders block positions by rankP, with rankQ breaking ties, and returns the positions in that
	 * order.
	 */
	private int[] getSortedTuples(int[] rankP, int[] rankQ) {		
		long begin = System.currentTimeMillis();
						
		int[][] sort = new int[rankP.length][3];				
		for (int i = 0; i < sort.length; i++) {
			sort[i][0] = i;
			sort[i][1] = rankP[i];
			sort[i][2] = rankQ[i];
		}		
		
		Arrays.sort(sort, new Comparator<int[]>() {			
			public int compare(int[] o1, int[] o2) {
				int cmp = o1[1] - o2[1];
				return (cmp != 0) ? cmp : o1[2] - o2[2];
			}
		});		
		
		int[] result = new int[rankP.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = sort[i][0];
		}
		
		sortedTuples += System.currentTimeMillis() - begin;
		return result;
	}
	
	/**
	 * Floor of the base-2 logarithm through doubles; an argument of 1 gives 0, hence the Math.max
	 * guard in the constructor.
	 */
	public int log2(int a) {
		return (int)(Math.log(a) / Math.log(2));
	}
}
