package adi.biopack.tandem;

import adi.biopack.bwt.index.ICompressedIndex;
import adi.biopack.data.Alphabet;
import adi.biopack.data.bio.TandemArray;

import java.util.Collection;

public abstract class AbstractTandemSearcher {
    
    /**
     * The lower inclusive bound for the length of tandem array's motif.
     */
    public static final int DEFAULT_MIN_MOTIF_LENGTH = 3;
    
    /**
     * The upper inclusive bound for the length of tandem array's motif.
     */
    public static final int DEFAULT_MAX_MOTIF_LENGTH = 60;
    
    /**
     * The lower inclusive bound for the total length of tandem array.
     */
    public static final int DEFAULT_MIN_TANDEM_LENGTH = 9;
    
    /**
     * The lower inclusive bound for the tandem repeat ratio.
     */
    public static final int DEFAULT_MIN_TANDEM_RATIO = 3;
    
	/**
	 * The lower inclusive bound for the length of tandem array's motif.
	 */
	protected int minMotifLength = DEFAULT_MIN_MOTIF_LENGTH;

	/**
	 * The upper inclusive bound for the length of tandem array's motif.
	 */
	protected int maxMotifLength = DEFAULT_MAX_MOTIF_LENGTH; 

	/**
	 * The lower inclusive bound for the total length of tandem array.
	 */
	protected int minTandemLength = DEFAULT_MIN_TANDEM_LENGTH;
	
	/**
	 * The lower inclusive bound for the tandem repeat ratio.
	 */
	protected int minTandemRatio = DEFAULT_MIN_TANDEM_RATIO;
	
	protected ICompressedIndex compressedIndex;
	
	/**
	 * Creates a {@link AbstractTandemSearcher}. Takes a {@link ICompressedIndex} as parameter.
	 * @param index
	 */
	public AbstractTandemSearcher(ICompressedIndex index) {
		this.compressedIndex = index;
	}
	
    /**
     *
     * @param minMotifLength The min length of the tandem segments to find.
     * @param maxMotifLength The max length of the tandem segments to find.
     * @param minTandemLength
     * @param minTandemRatio
     */
    public void setInputParameters(int minMotifLength, int maxMotifLength, int minTandemLength, int minTandemRatio) {
        this.minMotifLength = minMotifLength;
        if (minMotifLength < 2)
            throw new RuntimeException("The minimum length of tandem array's motif is fewer that 2");
        this.maxMotifLength = maxMotifLength;
        if (maxMotifLength > 100)
            throw new RuntimeException("The maximum length of tandem array's motif is more than 100");
        this.minTandemLength = minTandemLength;
        if (minTandemLength < 4)
            throw new RuntimeException("The minimum total length of tandem array is fewer that 4");
        this.minTandemRatio = minTandemRatio;
        if (minTandemRatio < 2)
            throw new RuntimeException("The minimum value of the tandem repeat ratio is fewer that 2");
    }
	
    /**
     * Returns the alphabet of this {@link AbstractTandemSearcher}.
     * @return this {@link AbstractTandemSearcher} alphabet
     */
    protected Alphabet getAlphabet() {
    	return this.compressedIndex.getAlphabet();
    }
   
    /**
     * Used to detect tandem repeats. The result value is a list of {@link TandemArray}.
     * @return a list of {@link TandemArray}
     */
    public abstract Collection<TandemArray> detectTandemRepeats();
    
}
