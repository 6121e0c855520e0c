package adi.biopack.app.atr.out;

/**
 * Collects tandem repeats found by tandems explorer
 * 
 * 
 */
public interface IExplorerResultsWriter {

	/**
	 * Prepares writer before search
	 * 
	 * @return true if writing is enabled
	 */
	boolean openWriter();

	/**
	 * Writes found tandem repeat
	 * 
	 * @param start - repeat start
	 * @param motifLength - motif length
	 * @param totalLength - repeat length
	 * @param mutations - mutations count
	 * @param motif - first motif of repeat
	 */
	void writeTandemRepeat(int start, int motifLength, int totalLength,
			int mutations, String motif);

	/**
	 * Finishes writing after search
	 */
	void closeWriter();
}
