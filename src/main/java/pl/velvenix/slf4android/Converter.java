package pl.velvenix.slf4android;

/**
 * Interface for appending log data to string buffer.
 */
public interface Converter {

    /**
     * Appends giver data within record to output buffer.
     */
    void append(AndroidLogRecord record, StringBuilder output);

}
