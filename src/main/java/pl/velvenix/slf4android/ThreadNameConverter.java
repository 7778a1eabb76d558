/*
 * Appends the thread name captured when the record was created, not the current thread's name.
 */
package pl.velvenix.slf4android;

/**
 * Appends thread name.
 */
class ThreadNameConverter implements Converter {

    @Override
    public void append(AndroidLogRecord record, StringBuilder output) {
        output.append(record.getThreadName());
    }

}
