/*
 * Persists tandem arrays through DBManager and keeps a running count of how many were passed in.
 */
package adi.biopack.tandem.data;

import adi.biopack.data.bio.FastaSequence;
import adi.biopack.data.bio.TandemArray;
import adi.biopack.db.DBManager;

import java.util.Collection;

public class TandemArraysDatabase implements ITandemArraysHandler {
    
    private int count= 0;
    private final String annotation;

    public TandemArraysDatabase(String annotation) {
        this.annotation= annotation;
    }
    
    /** Save the tandem arrays to this handler. */
    public int addSequenceTandemArrays(FastaSequence fastaSequence, Collection<TandemArray> tandemArrays) {
        // An ID of 0 marks a sequence not yet stored. It is inserted once with the handler's
        // annotation and given its new ID, so later calls for it only add repeats.
        if (fastaSequence.getSequenceID() == 0) {
            int sequenceID= DBManager.insertFastaSequence(fastaSequence, annotation);
            fastaSequence.setSequenceID(sequenceID);
        }
        // A null collection adds nothing and counts as 0, though the sequence may still have been
        // inserted above.
        if (tandemArrays != null) {
            DBManager.insertTandemRepeats(fastaSequence, tandemArrays);
            count+= tandemArrays.size();
            return tandemArrays.size();
        } else {
            return 0;
        }
    }

    /** Returns the number of saved tandem arrays. */
    public int size() {
        return count;
    }

}
