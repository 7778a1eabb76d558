package pl.velvenix.slf4android;

/**
 * Interface for query for pattern converters.
 */
interface PatternProvider {

    /**
     * Returns pattern converters.
     */
    Iterable<? extends PatternConverter> getPatterns();

}
