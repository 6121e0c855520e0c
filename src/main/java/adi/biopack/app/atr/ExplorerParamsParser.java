package adi.biopack.app.atr;

import adi.biopack.app.InputParam;
import adi.biopack.app.ParamsParser;

/**
 * Parameters of tandems explorer: FASTA file name followed by options
 * with the same letters and defaults as BWtrs has
 * 
 * 
 */
public class ExplorerParamsParser extends ParamsParser {

	public ExplorerParamsParser() {
		super(true);

		addParameter("i", "minMotifLength", "minimum motif size (1-64)", 3);
		// explorer keeps 64 k-distance occurrence pictures
		addParameter(new InputParam("a", "maxMotifLength", "maximum motif size (1-64)") {
			@Override
			public boolean isValueCorrect(Object value) {
				try {
					return Integer.parseInt((String) value) <= 64;
				} catch (NumberFormatException e) {
					return false;
				}
			}
		}, Integer.valueOf(60));
		addParameter("m", "minTandemLength", "minimum repeat size (4-100)", 9);
		addParameter("r", "minTandemRatio", "minimum repeat ratio (2-100)", 3);
	}

	public String getFileName() {
		return getCommand();
	}

	public int getMinMotifLength() {
		return getIntParameter("i");
	}

	public int getMaxMotifLength() {
		return getIntParameter("a");
	}

	public int getMinTandemLength() {
		return getIntParameter("m");
	}

	public int getMinTandemRatio() {
		return getIntParameter("r");
	}
}
