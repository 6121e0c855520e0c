package adi.biopack.tandem.data;

import adi.biopack.data.bio.FastaSequence;
import adi.biopack.data.bio.TandemArray;

import java.util.Collection;

public interface ITandemArraysHandler {

    /** Save the tandem arrays to this handler. */
    public int addSequenceTandemArrays(FastaSequence fastaSequence, Collection<TandemArray> tandemArrays);

    /** Returns the number of saved tandem arrays. */
    public int size();

}
