/*
 * Declares the command-line options for a tandem repeat search and reads them back as ints. The
 * constructor registers four flags with help text and defaults, and each getter fetches its flag,
 * substituting a hard-coded default when the lookup returns Integer.MIN_VALUE.
 */
package adi.biopack.app.bwtrs;

import adi.biopack.app.ParamsParser;

public class BWtrsParamParser extends ParamsParser {

    public BWtrsParamParser() {
        super(true);

        // These defaults (3, 60, 9, 3) are repeated in the matching getters below, so keep both in
        // step.
        addParameter("i", "minMotifLength", "minimum motif size (2-100)", 3);
        addParameter("a", "maxMotifLength", "maximum motif size (2-100)", 60);
        addParameter("m", "minTandemLength", "minimum repeat size (4-100)", 9);
        addParameter("r", "minTandemRatio", "minimum repeat ratio (2-100)", 3);
    }

    public String getFileName() {
        // The file name is the command value held by the parent parser.
        return getCommand();
    }

    public int getMinMotifLength() {
        int minMotifLength = getIntParameter("i");
        // Integer.MIN_VALUE marks an unset flag, so an entered value equal to it also yields 3.
        if (minMotifLength != Integer.MIN_VALUE) {
            return minMotifLength;
        } else {
            return 3;
        }
    }

    public int getMaxMotifLength() {
        int maxMotifLength = getIntParameter("a");
        if (maxMotifLength != Integer.MIN_VALUE) {
            return maxMotifLength;
        } else {
            return 60;
        }
    }

    public int getMinTandemLength() {
        int minTandemLength = getIntParameter("m");
        if (minTandemLength != Integer.MIN_VALUE) {
            return minTandemLength;
        } else {
            return 9;
        }
    }

    public int getMinTandemRatio() {
        int minTandemRatio = getIntParameter("r");
        if (minTandemRatio != Integer.MIN_VALUE) {
            return minTandemRatio;
        } else {
            return 3;
        }
    }

}
