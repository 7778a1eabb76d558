/*
 * Appends the formatted message and, when there is a throwable, its full stack trace after a
 * single space.
 */
package pl.velvenix.slf4android;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/**
 * Appends log message and optional exception
 */
public class MessageConverter implements Converter {

    @Override
    public void append(AndroidLogRecord record, StringBuilder output) {
        // The object returned here gives the message text through getMessage() and a throwable
        // through getThrowable(), which may be null.
        FormattingTuple msg = MessageFormatter.arrayFormat(record.getMessage(), record.getParameters());
        String message = msg.getMessage();
        Throwable exception = msg.getThrowable();
        if(exception != null){
            // The 100 is only the starting capacity, and longer stack traces grow the writer.
            StringWriter string = new StringWriter(100);
            PrintWriter writer = new PrintWriter(string);
            exception.printStackTrace(writer);
            writer.flush();
            writer.close();

            string.flush();

            message += " " + string.toString();
        }
        output.append(message);
    }

}
