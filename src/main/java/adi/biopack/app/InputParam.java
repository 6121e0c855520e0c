package adi.biopack.app;

/**
 * Command line parameter: its short name (the flag without '-'), its long name and its description.
 * Subclasses may refuse some values by overriding {@link #isValueCorrect(Object)}.
 */
public class InputParam {

    private final String shortName;
    private final String longName;
    private final String description;

    public InputParam(String shortName, String longName, String description) {
        this.shortName = shortName;
        this.longName = longName;
        this.description = description;
    }

    public String getShortName() {
        return shortName;
    }

    /**
     * Checks the value given on the command line. Every value is correct unless a subclass says otherwise.
     * 
     * @param value
     *            the value as read from the command line
     * @return true if the value is accepted
     */
    public boolean isValueCorrect(Object value) {
        return true;
    }

    @Override
    public String toString() {
        return "-" + shortName + "\t" + longName + "\t" + description;
    }
}
