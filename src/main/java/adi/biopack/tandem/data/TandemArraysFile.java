package adi.biopack.tandem.data;

import adi.biopack.data.bio.FastaSequence;
import adi.biopack.data.bio.TandemArray;
import adi.biopack.io.FileManager;

import java.io.File;
import java.util.Collection;

public class TandemArraysFile implements ITandemArraysHandler {
    
    private int count= 0;
    private final String fileName;

    public TandemArraysFile(String fileName) {
        this.fileName= fileName;
    }
    
    /** Save the tandem arrays to this handler. */
    public int addSequenceTandemArrays(FastaSequence fastaSequence, Collection<TandemArray> tandemArrays) {
        File outputFile= new File(fileName);
        // the arrays come block by block and sequence by sequence: append after the first ones saved
        FileManager.saveResultFile(outputFile, tandemArrays, count > 0);
        if (tandemArrays != null) {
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
