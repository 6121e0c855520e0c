package adi.biopack.app.atr;

import adi.biopack.app.InputParam;
import adi.biopack.app.bwtrs.BWtrsParamParser;

/**
 * Parameters of tandems explorer: FASTA file name followed by options
 * with the same letters and defaults as BWtrs has
 * 
 * 
 */
public class ExplorerParamsParser extends BWtrsParamParser {

	public ExplorerParamsParser() {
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
	}
}
