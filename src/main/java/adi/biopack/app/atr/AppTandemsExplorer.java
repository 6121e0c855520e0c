package adi.biopack.app.atr;

import adi.biopack.app.atr.out.IExplorerResultsWriter;
import adi.biopack.data.ICharSequence;

/**
 * Discovers approximate tandem repeats in given sequence: subsequent copies
 * of motif may differ in at most errorsPercentage of motif positions.
 * Each such difference is a zero bit inside a run of k-distance occurrence
 * picture and is counted as a mutation of repeat.
 * 
 * 
 */
public class AppTandemsExplorer extends TandemsExplorer {

	/**
	 * Part of motif positions that may differ between subsequent copies
	 */
	private final float errorsPercentage;

	/**
	 * Creates approximate explorer object
	 * 
	 * @param sequence - sequence to process
	 * @param resultsWriter - writer to collect tandem repeats, may be null
	 * @param explorerParamsParser - search parameters
	 * @param errorsPercentage - part of motif positions allowed to differ
	 */
	public AppTandemsExplorer(ICharSequence sequence,
			IExplorerResultsWriter resultsWriter,
			ExplorerParamsParser explorerParamsParser, float errorsPercentage) {
		super(sequence, resultsWriter, explorerParamsParser);
		this.errorsPercentage = errorsPercentage;
	}

	/**
	 * Searches runs of k-distance occurrence picture with at most
	 * errorsPercentage zero bits in each motif length window
	 * 
	 * @param motifLength - motif length
	 * @param lastOccIndex - last position of checked window
	 * @param minPictureLength - minimum run length
	 */
	@Override
	protected void searchMotifTandems(int motifLength, int lastOccIndex,
			int minPictureLength) {
		int allowedZeros = (int) (errorsPercentage * motifLength);
		// runs may go on over window to positions computed already
		int limit = Math.min(sequence.length(),
				lastOccIndex + 1 + PICTURES_SIZE * 32);
		int i = nextCheckedIndexes[motifLength - 1];
		int runStart = -1;
		int lastOne = 0;
		int zeros = 0;
		int windowZeros = 0;

		while(i < limit) {
			counts++;
			boolean occurrence = isOccurrence(motifLength, i);
			if(runStart >= 0) {
				// keep zeros count of last motif length positions
				if(!occurrence)
					windowZeros++;
				if(i - motifLength >= runStart &&
						!isOccurrence(motifLength, i - motifLength))
					windowZeros--;
				if(windowZeros > allowedZeros) {
					reportRun(motifLength, runStart, lastOne, zeros,
							minPictureLength);
					runStart = -1;
				}
			}
			if(runStart < 0 && i > lastOccIndex)
				break;
			if(occurrence) {
				if(runStart < 0) {
					runStart = i;
					zeros = 0;
					windowZeros = 0;
				}
				else
					zeros += i - lastOne - 1;
				lastOne = i;
			}
			i++;
		}
		if(runStart >= 0)
			reportRun(motifLength, runStart, lastOne, zeros, minPictureLength);

		// set next checked index for current tandem pictures
		nextCheckedIndexes[motifLength - 1] = i;
	}

	/**
	 * Reports run of picture long enough as tandem repeat
	 * 
	 * @param motifLength - motif length
	 * @param runStart - first position of run
	 * @param runEnd - last position of run
	 * @param zeros - zero bits inside run
	 * @param minPictureLength - minimum run length
	 */
	private void reportRun(int motifLength, int runStart, int runEnd,
			int zeros, int minPictureLength) {
		int repeats = runEnd - runStart + 1;
		if(repeats < minPictureLength)
			return;
		int start = runStart - motifLength;
		if(motifLength >= inputParamsParser.getMinMotifLength())
			reportTandemRepeat(motifLength, start, repeats, zeros);
		// disable positions for greater motifs cause these will
		// be tandems with e.g. half number of times
		if(motifLength < (motifLength + repeats) / 2)
			clearMotifMultiplePictures(motifLength, repeats, start);
	}

	/**
	 * Checks bit of k-distance occurrence picture
	 * 
	 * @param motifLength - motif length
	 * @param position - position in sequence
	 * 
	 * @return true if symbol at position occurs motif length before
	 */
	private boolean isOccurrence(int motifLength, int position) {
		int offset = position % (PICTURES_SIZE * 64);
		return (kDistOccPictures[motifLength - 1][offset / 64] <<
				(offset % 64)) < 0;
	}
}
