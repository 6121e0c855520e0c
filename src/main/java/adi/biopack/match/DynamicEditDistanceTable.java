/*
 * Keeps the edit-distance table between a vertical and a horizontal string as three tables of
 * neighbour differences, and updates them when horizontal loses or gains its first symbol.
 * computeEditDistance must run first, since it sets the strings and tables that removeFirstColumn,
 * addFirstColumn and getEditDistanceTable read. Each update starts from a column-shifted copy,
 * then walks two paths of cells, n and p, re-evaluating each visited cell and steering by the
 * change cch it finds. computeChangeTable separately compares two full distance tables whose
 * widths differ by one.
 */
package adi.biopack.match;

import org.apache.log4j.Logger;

public class DynamicEditDistanceTable {

	protected static Logger LOGGER = Logger.getLogger(DynamicEditDistanceTable.class);

	/**
	 * The strings the tables currently describe; both update methods rewrite horizontal before
	 * walking.
	 */
	private String vertical, horizontal;
	/**
	 * For each cell, its value minus the cell above, to the left and diagonally up-left; row 0 and
	 * column 0 are not filled. Under the Levenshtein recurrence dru and drl lie in -1..1 and drul
	 * in 0..1.
	 */
	private int[][] dru, drl, drul;

	/**
	 * Standard Levenshtein recurrence: row 0 is h, column 0 is v, and a diagonal step costs 0 on
	 * equal characters. For "ab" against "b", dist[2][1] is 1.
	 */
	public int[][] computeEditDistance(String vertical, String horizontal) {
		this.vertical = vertical;
		this.horizontal = horizontal;
		int[][] dist = new int[vertical.length() + 1][horizontal.length() + 1];
		dru = new int[vertical.length() + 1][horizontal.length() + 1];
		drl = new int[vertical.length() + 1][horizontal.length() + 1];
		drul = new int[vertical.length() + 1][horizontal.length() + 1];
		for (int v = 0; v < dist.length; v++) {
			for (int h = 0; h < dist[v].length; h++) {
				if (v == 0) {
					dist[v][h] = h;
				} else if (h == 0) {
					dist[v][h] = v;
				} else {
					int t = (vertical.charAt(v - 1) == horizontal.charAt(h - 1)) ? 0 : 1;
					dist[v][h] = Math.min(dist[v - 1][h - 1] + t, Math.min(dist[v - 1][h] + 1, dist[v][h - 1] + 1));
					dru[v][h] = dist[v][h] - dist[v - 1][h];
					drl[v][h] = dist[v][h] - dist[v][h - 1];
					drul[v][h] = dist[v][h] - dist[v - 1][h - 1];
				}
			}
		}
		return dist;
	}

	/**
	 * Rebuilds distances from drl alone: row 0 is h, column 0 is v, and each other cell is the
	 * cell to its left plus its left difference. Both column updates keep row 0 and column 0
	 * defined this way, so this stays valid after them.
	 */
	public int[][] getEditDistanceTable() {
		int[][] dist = new int[drl.length][drl[0].length];
		for (int v = 0; v < dist.length; v++) {
			dist[v][0] = v;
			for (int h = 1; h < dist[v].length; h++) {
				if (v == 0) {
					dist[v][h] = h;
				} else {
					dist[v][h] = dist[v][h - 1] + drl[v][h];
				}
			}
		}
		return dist;
	}

	/**
	 * Drops column 1: columns 2 onward move to 1 onward and the width shrinks, e.g. from 5 to 4.
	 * Each cell starts from the old cell for the same remaining prefix until the walks overwrite
	 * it.
	 */
	private int[][] cropNewTable(int[][] source) {
		int[][] destination = new int[source.length][source[0].length - 1];
		for (int i = 0; i < source.length; i++) {
			System.arraycopy(source[i], 2, destination[i], 1, source[i].length - 2);
		}
		return destination;
	}

	/**
	 * Opens an empty column 1 by moving columns 1 onward to 2 onward; columns 0 and 1 of the
	 * result are 0.
	 */
	private int[][] appendNewTable(int[][] source) {
		int[][] destination = new int[source.length][source[0].length + 1];
		for (int i = 0; i < source.length; i++) {
			System.arraycopy(source[i], 1, destination[i], 2, source[i].length - 1);
		}
		return destination;
	}

	/**
	 * Here cch is a cell's new value minus the old value one column to its right. Row 0 changes by
	 * -1 everywhere. Column 0 changes by 0 above row k and by +1 from row k on, since the old
	 * column 1 drops to i - 1 once the removed symbol has appeared in vertical. Hence the n walk
	 * starts on row 0 and the p walk at row k.
	 */
	@SuppressWarnings("fallthrough")
	public void removeFirstColumn () {
		// first row whose symbol matches the removed column's symbol
		int k = vertical.length() + 1;
		for (int i = 0; i < vertical.length(); i++) {
			if (vertical.charAt(i) == horizontal.charAt(0)) {
				k = i + 1;
				break;
			}
		}
		horizontal = horizontal.substring(1);
		int[][] ndru = cropNewTable(dru);
		int[][] ndrl = cropNewTable(drl);
		int[][] ndrul = cropNewTable(drul);
		// f[r] records the column where the n walk stepped down into row r, and g[c] the row where
		// the p walk stepped into column c; the neighbour changes x, y and q are read from them.
		int in = 0, jn = 1, ip = k, jp = 0;
		int[] f = new int[vertical.length() + 1];
		f[0] = 0;
		int[] g = new int[horizontal.length() + 1];
		g[0] = k;
		boolean finishedn = false;
		boolean finishedp = false;
		while (!finishedn || !finishedp) {
			// Case 1 advances the n walk while its next row is above the p walk. x, q and y are
			// the changes of the diagonal, upper and left neighbours, so each difference becomes
			// old plus cch minus that neighbour's change; for example, new drl = (old + cch) -
			// (old left + y).
			if (in < ip - 1 && !finishedn) {
				int x, y;
				if (jn > jp + 1) {
					x = (f[in] < jn) ? -1 : 0;
					y = 0;
				} else if (jn == jp + 1) {
					x = (f[in] < jn) ? -1 : (g[jp] <= in) ? 1 : 0;
					y = (g[jp] <= in + 1) ? 1 : 0;
				} else {
					// Thrown when jn is below jp + 1.
					throw new RuntimeException();
				}
				int q = (f[in] <= jn) ? -1 : 0;
				int t = (vertical.charAt(in + 1 - 1) == horizontal.charAt(jn - 1)) ? 0 : 1;
				int cch = Math.min(-drul[in + 1][jn + 1] + x + t, Math.min(-dru[in + 1][jn + 1] + q + 1, -drl[in + 1][jn + 1] + y + 1));
				LOGGER.debug("case 1 =>  " + (in + 1) + ":" + jn + " = " + cch);
				ndrl[in + 1][jn] = drl[in + 1][jn + 1] + cch - y;
				LOGGER.debug("DR(" + (in + 1) + ", " + jn + ")L = " + (drl[in + 1][jn + 1] + cch - y));
				ndru[in + 1][jn] = dru[in + 1][jn + 1] + cch - q;
				ndrul[in + 1][jn] = drul[in + 1][jn + 1] + cch - x;
				// The n walk steps down on -1, recording its column in f; otherwise it steps
				// right.
				if (cch == -1) {
					in++;
					f[in] = jn;
				} else {
					jn++;
				}
			} else if (jp < jn - 1 && !finishedp) {
				int x, y;
				if (in < ip - 1) {
					x = (g[jp] < ip) ? 1 : 0;
					y = 0;
				} else if (in == ip - 1) {
					x = (g[jp] <= in) ? 1 : (f[in] < jn) ? -1 : 0;
					y = (f[in] <= jp + 1) ? -1 : 0;
				} else {
					throw new RuntimeException();
				}
				int q = (g[jp] <= ip + 1) ? 1 : 0;
				int t = (vertical.charAt(ip - 1) == horizontal.charAt(jp + 1 - 1)) ? 0 : 1;
				int cch = Math.min(-drul[ip][jp + 1 + 1] + x + t, Math.min(-dru[ip][jp + 1 + 1] + y + 1, -drl[ip][jp + 1 + 1] + q + 1));
				LOGGER.debug("case 2 =>  " + ip + ":" + (jp + 1) + " = " + cch);
				ndrl[ip][jp + 1] = drl[ip][jp + 1 + 1] + cch - q;
				LOGGER.debug("DR(" + ip + ", " + (jp + 1) + ")L = " + (drl[ip][jp + 1 + 1] + cch - q));
				ndru[ip][jp + 1] = dru[ip][jp + 1 + 1] + cch - y;
				ndrul[ip][jp + 1] = drul[ip][jp + 1 + 1] + cch - x;
				if (cch == 1) {
					jp++;
					g[jp] = ip;
				} else {
					ip++;
				}
			} else if (in == ip - 1 && jp == jn - 1) {
				int x = (f[in] < jn) ? -1 : (g[jp] <= in) ? 1 : 0;
				int y = (g[jp] <= in + 1) ? 1 : 0;
				int q = (f[in] <= jn) ? -1 : 0;
				int t = (vertical.charAt(in + 1 - 1) == horizontal.charAt(jn - 1)) ? 0 : 1;
				int cch = Math.min(-drul[in + 1][jn + 1] + x + t, Math.min(-dru[in + 1][jn + 1] + q + 1, -drl[in + 1][jn + 1] + y + 1));
				LOGGER.debug("case 3 =>  " + (in + 1) + ":" + jn + " = " + cch);
				ndrl[in + 1][jn] = drl[in + 1][jn + 1] + cch - y;
				LOGGER.debug("DR(" + (in + 1) + ", " + jn + ")L = " + (drl[in + 1][jn + 1] + cch - y));
				ndru[in + 1][jn] = dru[in + 1][jn + 1] + cch - q;
				ndrul[in + 1][jn] = drul[in + 1][jn + 1] + cch - x;
				if (cch == -1) {
					in++;
					ip++;
					f[in] = jn;
				} else if (cch == 1) {
					jn++;
					jp++;
					g[jp] = ip;
				} else {
					jn++;
					ip++;
				}
			} else {
				break;
			}
			// The n walk ends at the last row or past the last new column, and the p walk past the
			// last row or at the last column; the loop also stops if no case applies.
			if (in == vertical.length() || jn == horizontal.length() + 1) {
				finishedn = true;
			}
			if (ip == vertical.length() + 1 || jp == horizontal.length()) {
				finishedp = true;
			}
		}
		drl = ndrl;
		dru = ndru;
		drul = ndrul;
	}

	/**
	 * Reverse update for a symbol added in front of horizontal. Here cch is a cell's old value
	 * minus the new value one column to its right, which is why the recurrence turns into a
	 * maximum of negated terms.
	 */
	@SuppressWarnings("fallthrough")
	public void addFirstColumn (char symbol) {
		// first row whose symbol matches the added column's symbol
		int k = vertical.length() + 1;
		for (int i = 0; i < vertical.length(); i++) {
			if (vertical.charAt(i) == symbol) {
				k = i + 1;
				break;
			}
		}
		horizontal = symbol + horizontal;
		int[][] ndru = appendNewTable(dru);
		int[][] ndrl = appendNewTable(drl);
		// Seeds column 1: the new cell is i - 1 from row k on and i above it. For vertical "acg"
		// and symbol 'c', k = 2, so drl for rows 1..3 is 0, -1, -1, dru is 0, 0, 1 and drul is 1,
		// 0, 0.
		for (int i = k; i < ndrl.length; i++) {
			ndrl[i][1] = -1;
		}
		int[][] ndrul = appendNewTable(drul);
		// the new first column's up and diagonal differences follow from its left ones
		for (int i = 1; i < ndrl.length; i++) {
			ndru[i][1] = (i == 1) ? ndrl[i][1] : ndrl[i][1] - ndrl[i - 1][1] + 1;
			ndrul[i][1] = ndrl[i][1] + 1;
		}
		int in = 0, jn = 1, ip = k, jp = 0;
		int[] f = new int[vertical.length() + 1];
		f[0] = 0;
		int[] g = new int[horizontal.length() + 1];
		g[0] = k;
		boolean finishedn = false;
		boolean finishedp = false;
		while (!finishedn || !finishedp) {
			if (in < ip - 1 && !finishedn) {
				int x, y;
				if (jn > jp + 1) {
					x = (f[in] < jn) ? -1 : 0;
					y = 0;
				} else if (jn == jp + 1) {
					x = (f[in] < jn) ? -1 : (g[jp] <= in) ? 1 : 0;
					y = (g[jp] <= in + 1) ? 1 : 0;
				} else {
					throw new RuntimeException();
				}
				int q = (f[in] <= jn) ? -1 : 0;
				// jn counts old columns, so the new column being compared is jn + 1.
				int t = (vertical.charAt(in + 1 - 1) == horizontal.charAt(jn + 1 - 1)) ? 0 : 1;
				int cch = Math.max(drul[in + 1][jn] + x - t, Math.max(dru[in + 1][jn] + q - 1, drl[in + 1][jn] + y - 1));
				LOGGER.debug("case 1 =>  " + (in + 1) + ":" + jn + " = " + cch);
				ndrl[in + 1][jn + 1] = drl[in + 1][jn] - cch + y;
				LOGGER.debug("DR(" + (in + 1) + ", " + (jn + 1) + ")L = " + (drl[in + 1][jn] - cch + y));
				ndru[in + 1][jn + 1] = dru[in + 1][jn] - cch + q;
				ndrul[in + 1][jn + 1] = drul[in + 1][jn] - cch + x;
				if (cch == -1) {
					in++;
					f[in] = jn;
				} else {
					jn++;
				}
			} else if (jp < jn - 1 && !finishedp) {
				int x, y;
				if (in < ip - 1) {
					x = (g[jp] < ip) ? 1 : 0;
					y = 0;
				} else if (in == ip - 1) {
					x = (g[jp] <= in) ? 1 : (f[in] < jn) ? -1 : 0;
					y = (f[in] <= jp + 1) ? -1 : 0;
				} else {
					throw new RuntimeException();
				}
				int q = (g[jp] <= ip + 1) ? 1 : 0;
				int t = (vertical.charAt(ip - 1) == horizontal.charAt(jp + 1)) ? 0 : 1;
				int cch = Math.max(drul[ip][jp + 1] + x - t, Math.max(dru[ip][jp + 1] + y - 1, drl[ip][jp + 1] + q - 1));
				LOGGER.debug("case 2 =>  " + ip + ":" + (jp + 1) + " = " + cch);
				ndrl[ip][jp + 1 + 1] = drl[ip][jp + 1] - cch + q;
				LOGGER.debug("DR(" + ip + ", " + (jp + 1 + 1) + ")L = " + (drl[ip][jp + 1] - cch + q));
				ndru[ip][jp + 1 + 1] = dru[ip][jp + 1] - cch + y;
				ndrul[ip][jp + 1 + 1] = drul[ip][jp + 1] - cch + x;
				if (cch == 1) {
					jp++;
					g[jp] = ip;
				} else {
					ip++;
				}
			} else if (in == ip - 1 && jp == jn - 1) {
				int x = (f[in] < jn) ? -1 : (g[jp] <= in) ? 1 : 0;
				int y = (g[jp] <= in + 1) ? 1 : 0;
				int q = (f[in] <= jn) ? -1 : 0;
				int t = (vertical.charAt(in + 1 - 1) == horizontal.charAt(jn + 1 - 1)) ? 0 : 1;
				int cch = Math.max(drul[in + 1][jn] + x - t, Math.max(dru[in + 1][jn] + q - 1, drl[in + 1][jn] + y - 1));
				LOGGER.debug("case 3 =>  " + (in + 1) + ":" + jn + " = " + cch);
				ndrl[in + 1][jn + 1] = drl[in + 1][jn] - cch + y;
				LOGGER.debug("DR(" + (in + 1) + ", " + (jn + 1) + ")L = " + (drl[in + 1][jn] - cch + y));
				ndru[in + 1][jn + 1] = dru[in + 1][jn] + - cch + q;
				ndrul[in + 1][jn + 1] = drul[in + 1][jn] - cch + x;
				if (cch == -1) {
					in++;
					ip++;
					f[in] = jn;
				} else if (cch == 1) {
					jn++;
					jp++;
					g[jp] = ip;
				} else {
					jn++;
					ip++;
				}
			} else {
				break;
			}
			// horizontal is already one longer here, so these bounds sit one lower than in
			// removeFirstColumn.
			if (in == vertical.length() || jn == horizontal.length()) {
				finishedn = true;
			}
			if (ip == vertical.length() + 1 || jp == horizontal.length() - 1) {
				finishedp = true;
			}
		}
		drl = ndrl;
		dru = ndru;
		drul = ndrul;
	}

	/**
	 * shift is 1 when the first table is wider and -1 otherwise, and each inner result cell is
	 * second[i][j] - first[i][j + shift]. Column 0 is -1 in every row. For widths 5 then 4,
	 * change[i][1] = second[i][1] - first[i][2].
	 */
	public static int[][] computeChangeTable(int[][] distanceTable, int[][] secondDistanceTable) {
		int[][] changeTable = new int[distanceTable.length][secondDistanceTable[0].length];
		int shift = (distanceTable[0].length > secondDistanceTable[0].length) ? 1 : -1;
		for (int i = 0; i < changeTable.length; i++) {
			changeTable[i][0] = -1;
			for (int j = 1; j < changeTable[i].length; j++) {
				changeTable[i][j] = secondDistanceTable[i][j] - distanceTable[i][j + shift];
			}
		}
		return changeTable;
	}

}
