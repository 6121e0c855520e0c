/*
 * Holds rank, previous rank, length and error count given at construction, while start and end
 * stay 0 until set through their setters.
 */
package adi.biopack.tandem.approx;

public class TandemRepeat {

	public int rank;
	public int prevRank;
	public int length;
	public int errors;
	public int start, end;

	public TandemRepeat(int rank, int prevRank, int length, int errors) {
		this.rank = rank;
		this.prevRank = prevRank;
		this.length = length;
		this.errors = errors;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	/**
	 * Prints the span, length and errors only; both rank fields are left out.
	 */
	public String debug() {
		return "ATR -> s="+start+":"+end+" l="+length+" e="+errors;
	}

}
