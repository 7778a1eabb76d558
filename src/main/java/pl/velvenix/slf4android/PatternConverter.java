/*
 * A converter tied to a pattern string that does no formatting of its own and passes every append
 * to the next converter.
 */
package pl.velvenix.slf4android;

/**
 * Base class for implementing pattern based converts.
 */
class PatternConverter implements Converter {

    private final String pattern;
    private final Converter next;

    /**
     * Creates converter
     * @param pattern not empty
     * @param next next converter to which all call will be delegated to.
     */
    public PatternConverter(String pattern, Converter next) {
        // A null or empty pattern is rejected here, so getPattern never returns either. next is
        // not checked.
        if(Strings.isEmpty(pattern)) throw new IllegalArgumentException("patter is required got '"+pattern+"'");
        this.pattern = pattern;
        this.next = next;
    }

    public String getPattern() {
        return pattern;
    }

    @Override
    public void append(AndroidLogRecord record, StringBuilder output) {
        next.append(record, output);
    }

}
