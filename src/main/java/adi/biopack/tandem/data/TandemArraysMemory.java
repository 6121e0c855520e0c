/*
 * Holds tandem arrays per FASTA sequence in memory, using two parallel lists in which index i of
 * sequences matches index i of sequencesTandems. Adding to a known sequence (found by equals)
 * appends to its stored collection, while a new sequence gets a new entry at the end of both
 * lists. count tracks the sizes of all non-null collections passed in.
 */
package adi.biopack.tandem.data;

import adi.biopack.data.bio.FastaSequence;
import adi.biopack.data.bio.TandemArray;

import java.util.ArrayList;
import java.util.Collection;

public class TandemArraysMemory implements ITandemArraysHandler {
    
	private int count= 0;
    private final ArrayList sequences;
    private final ArrayList sequencesTandems;
    
    public TandemArraysMemory() {
        sequences= new ArrayList();
        sequencesTandems= new ArrayList();
    }
    
    /** Save the tandem arrays to this handler. */
    public int addSequenceTandemArrays(FastaSequence fastaSequence, Collection<TandemArray> tandemArrays) {
        if (sequences.contains(fastaSequence)) {
            int index= sequences.indexOf(fastaSequence);
            SequenceTandemArrays sequenceTandemArrays= (SequenceTandemArrays) sequencesTandems.get(index);
            if (tandemArrays != null) {
                // The stored collection is the one given on the first add, not a copy, so this
                // also grows the caller's collection.
                sequenceTandemArrays.tandemArrays.addAll(tandemArrays);
                count+= tandemArrays.size();
                return tandemArrays.size();
            }
        } else {
            sequences.add(fastaSequence);
            sequencesTandems.add(new SequenceTandemArrays(fastaSequence, tandemArrays));
            if (tandemArrays != null) {
                count+= tandemArrays.size();
                return tandemArrays.size();
            }
        }
        return 0;
    }
    
    /** Returns the number of saved tandem arrays. */
    public int size() {
    	return count;
    }

    public Collection getFastaSequences() {
        // Returns the internal list itself; changing it would break the index match with
        // sequencesTandems.
        return sequences;
    }

    public Collection getFastaSequenceTandemArrays(FastaSequence fastaSequence) {
        int index= sequences.indexOf(fastaSequence);
        if (index != -1) {
            SequenceTandemArrays sequenceTandemArray= (SequenceTandemArrays) sequencesTandems.get(index);
            return sequenceTandemArray.tandemArrays;
        } else {
            // Returns null, not an empty collection, for a sequence that was never added.
            return null;
        }
        
    }

    class SequenceTandemArrays {
        FastaSequence fastaSequence;
        Collection tandemArrays;
        public SequenceTandemArrays(FastaSequence fastaSequence, Collection tandemArrays) {
            this.fastaSequence= fastaSequence;
            // A null collection becomes an empty list so that later addAll calls have a target.
            if (tandemArrays != null) {
                this.tandemArrays= tandemArrays;
            } else {
                this.tandemArrays= new ArrayList();
            }
        }
    }
}
