/*
 * Wraps a standard log record with the name of the calling thread, an Android-level value and a
 * Date timestamp, all fixed when the record is built. wrap turns any LogRecord into this type, so
 * formatters and handlers can read these extra fields from whatever record they receive.
 */
package pl.velvenix.slf4android;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Extends basic LogRecord with android specific data.
 */
public class AndroidLogRecord extends LogRecord {

    /**
     * ThreadLocal calls initialValue only once per thread, on its first get, so a thread renamed
     * after its first record keeps logging under its old name.
     */
    private static ThreadLocal<String> threadNameHolder = new ThreadLocal<String>(){

        @Override
        protected String initialValue() {
            return getThreadName();
        }

        protected String getThreadName() {
            return Thread.currentThread().getName();
        }

    };

	private final String threadName;
	private final LogLevel level;
    private final Date timestamp;

	/**
	 * The timestamp reuses the millis that the LogRecord constructor has just set, so it matches
	 * getMillis exactly.
	 */
	public AndroidLogRecord(Level level, String msg) {
        super(level, msg);
        this.threadName = threadNameHolder.get();
        this.level = LogLevel.fromLevel(getLevel());
        this.timestamp = new Date(getMillis());
	}

    /**
     * An existing AndroidLogRecord is returned as is. Any other record is rebuilt from its level,
     * message, parameters, logger name and thread ID only, so its thrown value, source class and
     * method and original millis are dropped. The copy's timestamp and thread name belong to the
     * wrap call and its thread.
     */
    public static AndroidLogRecord wrap(LogRecord record) {
        AndroidLogRecord androidRecord;
        if(record instanceof AndroidLogRecord){
            androidRecord = (AndroidLogRecord) record;
        }else{
            androidRecord = new AndroidLogRecord(record.getLevel(), record.getMessage());
            androidRecord.setParameters(record.getParameters());
            androidRecord.setLoggerName(record.getLoggerName());
            androidRecord.setThreadID(record.getThreadID());
        }
        return androidRecord;
    }

    /**
     * Returns thread name during record creation.
     */
	public String getThreadName() {
        return threadName;
	}

	public LogLevel getAndroidLevel() {
        return level;
	}

    public Date getTimestamp() {
        return timestamp;
    }
}
