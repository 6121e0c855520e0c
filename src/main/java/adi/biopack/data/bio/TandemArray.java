package adi.biopack.data.bio;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * TandemArray.
 *
 */
public class TandemArray {
	
	/**
	 * Uses the default locale with exactly two fraction digits, so a ratio of 7/3 prints as 2.33
	 * with the locale's decimal separator.
	 */
	private static final NumberFormat numberFormat = NumberFormat.getInstance();
	
	static {
		if (numberFormat instanceof DecimalFormat) {
			((DecimalFormat)numberFormat).setMaximumFractionDigits(2);
			((DecimalFormat)numberFormat).setMinimumFractionDigits(2);
		}
	}
	
	private int startPos; // start position
	private int endPos; // end position
	private final int baseLength;
	private int firstRank;
	private int lastRank;
	private String motif;	
	private boolean leftOverlap = false;
	private boolean rightOverlap = false;
	
	/**
	 * Constructor.
	 */
	public TandemArray(int startPos, int endPos, int baseLength, int firstRank, int lastRank) {
		// This constructor leaves motif null, which toLine and toString print as "null". The motif
		// constructor leaves both ranks 0.
		this.startPos = startPos;
		this.endPos = endPos;		
		this.baseLength = baseLength;
		this.firstRank = firstRank;
		this.lastRank = lastRank;
	}
	
	/**
	 * Constructor.
	 */
	public TandemArray(int startPos, int endPos, int baseLength, String motif) {
		this.startPos = startPos;
		this.endPos = endPos;
		this.baseLength = baseLength;
		this.motif = motif;
	}
	
	/**
	 * @return Returns the baseLength.
	 */
	public int getBaseLength() {
		return this.baseLength;
	}
	/**
	 * @return Returns the endPosition.
	 */
	public int getEndPos() {
		return this.endPos;
	}
	/**
	 * @param endPosition The endPosition to set.
	 */
	public void setEndPos(int endPosition) {
		this.endPos = endPosition;
	}
	/**
	 * @return Returns the firstRank.
	 */
	public int getFirstRank() {
		return this.firstRank;
	}
	/**
	 * @return Returns the lastRank.
	 */
	public int getLastRank() {
		return this.lastRank;
	}
	/**
	 * @return Returns the startPos.
	 */
	public int getStartPos() {
		return this.startPos;
	}
	/**
	 * @param startPosition The startPos to set.
	 */
	public void setStartPos(int startPosition) {
		this.startPos = startPosition;
	}
	
	/**
	 * @return Returns the total length of the tandem array.
	 */
	public int getTotalLength() {
		// Both ends count: startPos 10 and endPos 19 give 10.
		return (this.endPos-this.startPos+1);
	}
	/**
	 * @return Returns the motif.
	 */
	public String getMotif() {
		return this.motif;
	}
	/**
	 * @param motif The motif to set.
	 */
	public void setMotif(String motif) {
		this.motif = motif;
	}
	/**
	 * @return Returns the ratio: (total length)/(baselength).
	 */
	public double getRatio() {
		// Double division: total 10 over baseLength 4 gives 2.5. A zero baseLength gives infinity
		// or NaN rather than an exception.
		return ((double)getTotalLength()/getBaseLength());
	}
	/**
	 * @return Returns the ratio text value: "(total length)/(baselength)".
	 */
	public String getTandemRatio() {
		return numberFormat.format(((double)getTotalLength()/getBaseLength()));
	}
	
	/**
	 * @return Returns the tandem array line.
	 */
	public String toLine() {
		
		// Tab-separated, with positions as stored.
		return new StringBuilder(String.valueOf(getStartPos())).append("\t").append(getEndPos()).
			append("\t").append(getBaseLength()).append("\t").append(getTandemRatio()).
			append("\t").append(getMotif()).toString();
	}
	
	/**
	 * @return Returns: "[startPos+1];[endPos+1];[baseLength];[tandemRatio];[motif]".
	 */
	@Override
	public String toString() {
		// Positions print one higher than stored, unlike toLine.
		return new StringBuilder(String.valueOf(getStartPos()+1)).append(";").append(getEndPos()+1).
			append(";").append(getBaseLength()).append(";").append(getTandemRatio()).
			append(";").append(getMotif()).toString();
	}
		
	/**
	 * @return Returns true if overlapping on the left, otherwise false.
	 */
	public boolean isLeftOverlap() {
		return this.leftOverlap;
	}
	
	/**
	 * @param leftOverlap Set true if overlapping on the left, otherwise false.
	 */
	public void setLeftOverlap(boolean leftOverlap) {
		this.leftOverlap = leftOverlap;
	}
	
	/**
	 * @return Returns true if overlapping on the right, otherwise false.
	 */
	public boolean isRightOverlap() {
		return this.rightOverlap;
	}
	
	/**
	 * @param rightOverlap Set true if overlapping on the right, otherwise false.
	 */
	public void setRightOverlap(boolean rightOverlap) {
		this.rightOverlap = rightOverlap;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof TandemArray) {
			
			TandemArray other = (TandemArray)obj;
			// Equality uses only startPos, endPos and baseLength; motif, ranks and overlap flags
			// are ignored.
			if (this.startPos == other.getStartPos() 
					&& this.endPos == other.getEndPos()
					&& this.baseLength == other.getBaseLength()) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			// obj is not a TandemArray here, so this identity check always returns false, null
			// included.
			return super.equals(obj);
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Uses the same three fields as equals; 1, 2, 3 gives (1*31+2)*31+3 = 1026. Changing
		// startPos or endPos while the array sits in a hash set changes its hash.
		return (this.startPos * 31 + this.endPos) * 31 + this.baseLength;
	}
}
