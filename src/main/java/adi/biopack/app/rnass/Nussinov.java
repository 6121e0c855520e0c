package adi.biopack.app.rnass;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Nussinov RNA folding.
 * <p>
 * Finds a secondary structure with the maximum number of base pairs
 * (Watson-Crick pairs A-U, G-C and wobble pairs G-U) by dynamic programming.
 * Pairs do not cross and every hairpin loop holds at least {@link #MIN_LOOP} unpaired bases.
 * DNA letters are read as RNA (T as U).
 */
public class Nussinov {
	private static final Logger LOGGER = Logger.getLogger(Nussinov.class);

	/** minimum number of unpaired bases closed by a pair */
	public static final int MIN_LOOP = 3;

	private final String rna;

	private int[][] matrix;

	private String result;

	public Nussinov(String rna) {
		this.rna = rna.toUpperCase().replace('T', 'U');
	}

	/**
	 * Fill the matrix: matrix[i][j] is the maximum number of pairs in rna[i..j].
	 * Then trace one best structure back into dot-bracket form.
	 */
	public void execute() {
		int n = rna.length();
		matrix = new int[n][n];
		for (int d = MIN_LOOP + 1; d < n; d++) {
			for (int i = 0; i + d < n; i++) {
				int j = i + d;
				// j unpaired, or j paired with some k
				int best = matrix[i][j - 1];
				for (int k = i; k < j - MIN_LOOP; k++) {
					if (canPair(k, j)) {
						best = Math.max(best, pairsWith(i, k, j));
					}
				}
				matrix[i][j] = best;
			}
		}
		char[] structure = new char[n];
		Arrays.fill(structure, '.');
		traceback(0, n - 1, structure);
		result = new String(structure);
		LOGGER.debug(rna + " " + result);
	}

	/**
	 * Number of pairs in rna[i..j] when k pairs with j.
	 */
	private int pairsWith(int i, int k, int j) {
		return (k > i ? matrix[i][k - 1] : 0) + matrix[k + 1][j - 1] + 1;
	}

	private void traceback(int i, int j, char[] structure) {
		while (j - i > MIN_LOOP) {
			if (matrix[i][j] == matrix[i][j - 1]) {
				j--;
				continue;
			}
			for (int k = i; k < j - MIN_LOOP; k++) {
				if (canPair(k, j) && matrix[i][j] == pairsWith(i, k, j)) {
					structure[k] = '(';
					structure[j] = ')';
					traceback(k + 1, j - 1, structure);
					j = k - 1;
					break;
				}
			}
		}
	}

	private boolean canPair(int i, int j) {
		String pair = "" + rna.charAt(i) + rna.charAt(j);
		return "AU UA GC CG GU UG".indexOf(pair) != -1;
	}

	/**
	 * @return best structure in dot-bracket form
	 */
	public String getResult() {
		return result;
	}

	/**
	 * @return filled matrix, [i][j] = maximum number of pairs in rna[i..j]
	 */
	public int[][] getMatrix() {
		return matrix;
	}
}
