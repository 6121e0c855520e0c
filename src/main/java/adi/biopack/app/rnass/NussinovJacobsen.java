package adi.biopack.app.rnass;

import org.apache.log4j.Logger;

/**
 * Nussinov-Jacobson RNA folding: shows the structure with the maximum number of base pairs.
 * <p>
 * The folding itself is done by {@link Nussinov}.
 */
public class NussinovJacobsen {
	private static final Logger LOGGER = Logger.getLogger(NussinovJacobsen.class);

	private final String rna;

	public NussinovJacobsen(String rna) {
		this.rna = rna;
	}

	/**
	 * Fold the sequence and log it over its dot-bracket structure with the number of pairs.
	 */
	public void showRNAFolding() {
		Nussinov nussinov = new Nussinov(rna);
		nussinov.execute();
		int[][] matrix = nussinov.getMatrix();
		LOGGER.info(rna);
		LOGGER.info(nussinov.getResult());
		LOGGER.info((rna.length() > 0 ? matrix[0][rna.length() - 1] : 0) + " base pairs");
	}
}
