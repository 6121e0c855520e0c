package adi.biopack.app.atr.out;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps found tandem repeats, which come grouped by motif length,
 * and writes them ordered by start when closed
 * 
 * 
 */
public class SortedResultsFileWriter implements IExplorerResultsWriter {

	private final ResultsFileWriter resultsFileWriter;

	/**
	 * Each entry holds start, motif length, total length, mutations and motif in the argument
	 * order of writeTandemRepeat; closeWriter reads them back by these positions.
	 */
	private final List<Object[]> repeats = new ArrayList<Object[]>();

	public SortedResultsFileWriter(ResultsFileWriter resultsFileWriter) {
		this.resultsFileWriter = resultsFileWriter;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean openWriter() {
		// A reopened writer starts empty, so repeats of an earlier search are not written again.
		repeats.clear();
		return resultsFileWriter.openWriter();
	}

	/**
	 * {@inheritDoc}
	 */
	public void writeTandemRepeat(int start, int motifLength,
			int totalLength, int mutations, String motif) {
		// Nothing reaches the file here; every repeat of a search is kept in memory until
		// closeWriter.
		repeats.add(new Object[] {start, motifLength, totalLength,
				mutations, motif});
	}

	/**
	 * {@inheritDoc}
	 */
	public void closeWriter() {
		// order by start, then by motif length
		Collections.sort(repeats, new Comparator<Object[]>() {
			public int compare(Object[] r1, Object[] r2) {
				int order = ((Integer) r1[0]).compareTo((Integer) r2[0]);
				return order != 0 ? order :
					((Integer) r1[1]).compareTo((Integer) r2[1]);
			}
		});
		// The wrapped writer is closed even when one of the writes throws.
		try {
			for(Object[] r : repeats)
				resultsFileWriter.writeTandemRepeat((Integer) r[0], (Integer) r[1],
						(Integer) r[2], (Integer) r[3], (String) r[4]);
		} finally {
			resultsFileWriter.closeWriter();
		}
	}
}
