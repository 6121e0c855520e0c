package adi.biopack.app;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parser of the command line: '-x value' pairs of the registered parameters, optionally preceded by one positional
 * argument (the command, e.g. a file name).
 */
public class ParamsParser {

    /** marker of a required parameter (it has no default value) */
    private static final Object REQUIRED = new Object();

    private final boolean commandFirst;
    private final Map<String, InputParam> params = new LinkedHashMap<String, InputParam>();
    private final Map<String, Object> defaults = new HashMap<String, Object>();
    private final Map<String, String> values = new HashMap<String, String>();
    private String command;

    /**
     * @param commandFirst
     *            true if one positional argument may come before the parameters
     */
    public ParamsParser(boolean commandFirst) {
        this.commandFirst = commandFirst;
    }

    /** Registers a parameter without default value; a required one must be given on the command line. */
    public void addParameter(String shortName, String longName, String description, boolean required) {
        addParameter(new InputParam(shortName, longName, description), required ? REQUIRED : null);
    }

    public void addParameter(String shortName, String longName, String description, int defaultValue) {
        addParameter(new InputParam(shortName, longName, description), Integer.valueOf(defaultValue));
    }

    public void addParameter(String shortName, String longName, String description, float defaultValue) {
        addParameter(new InputParam(shortName, longName, description), Float.valueOf(defaultValue));
    }

    public void addParameter(String shortName, String longName, String description, String defaultValue) {
        addParameter(new InputParam(shortName, longName, description), defaultValue);
    }

    /** Registers a parameter that checks its own values, with its default value. */
    public void addParameter(InputParam param, Object defaultValue) {
        params.put(param.getShortName(), param);
        defaults.put(param.getShortName(), defaultValue);
    }

    /**
     * Reads the command line.
     * 
     * @throws IllegalArgumentException
     *             on an unknown parameter, a parameter without value, a refused value or a missing required parameter
     */
    public void parseArguments(String[] args) {
        int i = 0;
        if (commandFirst && args.length > 0 && !args[0].startsWith("-")) {
            command = args[i++];
        }
        for (; i < args.length; i += 2) {
            InputParam param = args[i].startsWith("-") ? params.get(args[i].substring(1)) : null;
            if (param == null) {
                throw new IllegalArgumentException("Unknown parameter: " + args[i]);
            }
            if (i + 1 == args.length) {
                throw new IllegalArgumentException("Missing value of parameter: " + args[i]);
            }
            String value = args[i + 1];
            if (!param.isValueCorrect(value) || !isNumberCorrect(defaults.get(param.getShortName()), value)) {
                throw new IllegalArgumentException("Incorrect value of parameter " + args[i] + ": " + value);
            }
            values.put(param.getShortName(), value);
        }
        for (String name : params.keySet()) {
            if (defaults.get(name) == REQUIRED && !values.containsKey(name)) {
                throw new IllegalArgumentException("Missing required parameter: -" + name);
            }
        }
    }

    /** A value of a parameter with a numeric default must be a number of the same kind. */
    private static boolean isNumberCorrect(Object defaultValue, String value) {
        try {
            if (defaultValue instanceof Integer) {
                Integer.parseInt(value);
            } else if (defaultValue instanceof Float) {
                Float.parseFloat(value);
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Returns a line per supported parameter. */
    public String printSupportedParameters() {
        StringBuilder builder = new StringBuilder();
        for (InputParam param : params.values()) {
            builder.append('\t').append(param).append('\n');
        }
        return builder.toString();
    }

    /** Returns the positional argument, or null when it was not given. */
    public String getCommand() {
        return command;
    }

    /** Returns the given value, else the default value, else null. */
    public String getStringParameter(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        Object defaultValue = defaults.get(name);
        return defaultValue == null || defaultValue == REQUIRED ? null : String.valueOf(defaultValue);
    }

    /** Returns the given value, else the default value, else Integer.MIN_VALUE. */
    public int getIntParameter(String name) {
        String value = getStringParameter(name);
        return value != null ? Integer.parseInt(value) : Integer.MIN_VALUE;
    }

    /** Returns the given value, else the default value, else Float.NaN. */
    public float getFloatParameter(String name) {
        String value = getStringParameter(name);
        return value != null ? Float.parseFloat(value) : Float.NaN;
    }
}
