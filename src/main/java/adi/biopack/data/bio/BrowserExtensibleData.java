package adi.biopack.data.bio;

/**
 * BrowserExtensibleData.
 * The browser extensible data format is as follows:
 * chrom	The name of the chromosome (e.g. chr3, chrY, chr2_random) or contig (e.g. ctgY1).
 * chromStart	The starting position in the chromosome.
 * chromEnd	The ending position in the chromosome.
 * name	The name of the feature.
 * score	A score value.
 * strand	The strandedness (+ or -) of the feature.
 */
public class BrowserExtensibleData {
	private static char SEPARATOR = '\t';
	
	private final String chrom;
	private final int chromStart;	
	private final int chromEnd;
	private final String lineName;	
	private final int score;
	private char strand;
	
	/**
	 * Constructor.
	 */
	public BrowserExtensibleData(String chrom, int chromStart, int chromEnd, String lineName) {
		this.chrom = chrom;
		this.chromStart = chromStart+1;
		this.chromEnd = chromEnd+1;
		this.lineName = lineName;
		this.score = 1;
	}
	
	/**
	 * Print.
	 * @return "chrom chromStart chromEnd name score"
	 */
	public String print() {
		return new StringBuilder()
				.append((getChrom() != null) ? getChrom() : "")
				.append(SEPARATOR).append(getChromStart())
				.append(SEPARATOR).append(getChromEnd())
				.append(SEPARATOR).append(getLineName())
				.append(SEPARATOR).append(getScore()).toString();
	}

	/**
	 * @return Returns the chrom.
	 */
	public String getChrom() {
		return this.chrom;
	}

	/**
	 * @return Returns the chromEnd.
	 */
	public int getChromEnd() {
		return this.chromEnd;
	}

	/**
	 * @return Returns the chromStart.
	 */
	public int getChromStart() {
		return this.chromStart;
	}

	/**
	 * @return Returns the name.
	 */
	public String getLineName() {
		return this.lineName;
	}

	/**
	 * Not supported yet.
	 * @return Returns the score.
	 */
	public int getScore() {
		return this.score;
	}

	/**
	 * Not supported yet.
	 * @return Returns the strand.
	 */
	public char getStrand() {
		return this.strand;
	}
}
