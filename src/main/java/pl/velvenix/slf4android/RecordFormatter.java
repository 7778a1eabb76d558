package pl.velvenix.slf4android;

/**
 * Interface for objects that formats {@link AndroidLogRecord}
 */
public interface RecordFormatter {
    /**
     * Formats log passed {@code record} into a string.
     * @return formatted record as a string.
     */
    String format(AndroidLogRecord record);
}
