/*
 * Wraps a named sequence over the genomic alphabet and reads fields from a header name starting
 * with ">gi", split on "|": the second field is the gi number, a third field of "ref" marks
 * GenBank, and the fourth is the accession.
 */
package adi.biopack.data.bio;

import adi.biopack.data.Sequence;
import adi.biopack.data.util.AlphabetFactory;

import java.util.StringTokenizer;

/**
 * FastaSequence.
 *
 */
public class FastaSequence extends Sequence {
	/**
	 * Stays 0 until setSequenceID is called.
	 */
	private int sequenceID = 0;
	
	/**
	 * Constructor.
	 */
	public FastaSequence(String name) {
		super(name, AlphabetFactory.getGenomicAlphabet());
	}

	/**
	 * @return Returns the sequenceID.
	 */
	public int getSequenceID() {
		return this.sequenceID;
	}
	/**
	 * @param sequenceID The sequenceID to set.
	 */
	public void setSequenceID(int sequenceID) {
		this.sequenceID = sequenceID;
	}

	//===================================
	// Others
	//===================================
	
	@Override
	public int length() {		
		return 0;
	}

	@Override
	public String toPrint() {
		
		return null;
	}
	
	private boolean isGiSequence() {
		if (getName().startsWith(">gi")) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean isGenBank() {
		if (isGiSequence()) {
			StringTokenizer st = new StringTokenizer(getName(), "|");
			int i = 0;
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				
				// For ">gi|123|ref|NM_1", the tokens are ">gi", "123", "ref", "NM_1", so index 2
				// is "ref" and this returns true; StringTokenizer drops empty fields, so "||"
				// shifts later indices.
				if (i++ == 2) {
					return token.equals("ref");
				}
			}
		}
		
		return false;
	}
	
	public String getGiNumber() {
		if (isGiSequence()) {
			StringTokenizer st = new StringTokenizer(getName(), "|");
			int i = 0;
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				if (i++ == 1) {
					return token;
				}
			}
			
			// Reached when the name has fewer than two tokens, such as ">gi" alone.
			return getName();
		}
		else {
			return getName();
		}
	}
	
	public String getAccession() {
		if (isGiSequence()) {
			StringTokenizer st = new StringTokenizer(getName(), "|");
			int i = 0;
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				if (i++ == 3) {
					return token;
				}
			}
			
			// Reached when the name has fewer than four tokens.
			return getName();
		}
		else {
			return getName();
		}
	}
	
}
