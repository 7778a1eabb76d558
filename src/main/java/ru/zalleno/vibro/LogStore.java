/*
 * Keeps a text history in the file vibroLog inside the app's private files directory, newest
 * entries first. Text is collected in a static buffer, and each flush puts the buffer in front of
 * the file's current text and rewrites the file. Above 2500 bytes, reading drops the oldest entry.
 * I/O errors are printed, never thrown.
 */
package ru.zalleno.vibro;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogStore {

    private static final Logger log = LoggerFactory.getLogger("LogToFileWriter");
    private static StringBuilder buffer = new StringBuilder();

    /**
     * The text is decoded with the platform default charset. Entries are written as
     * "new\n\nold", so over 2500 bytes everything from the last "\n\n" on, which is the oldest
     * entry, is cut. A short text ending in "\n\n" loses only that trailing pair, so "a\nb\n\n"
     * becomes "a\nb".
     */
    private static String decodeLog(byte[] buffer) {
        String s = new String(buffer);
        int lastIndexOfTwotN = s.lastIndexOf("\n\n");
        if(buffer.length > 2500 && lastIndexOfTwotN != -1) {
            s = s.substring(0, lastIndexOfTwotN);
        }
        if(s.endsWith("\n\n")) {
            s = s.substring(0, lastIndexOfTwotN);
        }
        return s;
    }

    /**
     * The buffer goes in front of the old text, so newer entries come first. The buffer is reset
     * before writing, and the file is deleted so that the append-mode write below starts from
     * empty.
     */
    public static synchronized void flushToFile(Context context){
        buffer.append("\n").append(getLog(context));
        String text = buffer.toString();
        buffer = new StringBuilder();
        clearLog(context);
        writeToFile(context, text);
    }

    /**
     * With "old" in the file, log(context, "new") writes "new\n\nold".
     */
    public static synchronized void log(Context context, String text){
        log(text);
        log.info("Added to History:\n {}", buffer.toString());
        flushToFile(context);
    }

    private static void closeQuietly(Closeable closeable) {
        if(closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void log(String text){
        if(text != null) {
            buffer.append(text).append("\n");
        }
    }

    public static synchronized String getLog(Context context) {
        return decodeLog(readFile(context));
    }

    private static void writeToFile(Context context, String log){
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(getLogFile(context), true);
                fileOutputStream.write(log.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fileOutputStream);
        }
    }

    public static void clearLog(Context context){
        getLogFile(context).delete();
    }

    /**
     * For a missing file, length is 0, the open fails with a caught IOException and an empty array
     * comes back, so getLog returns "".
     */
    private static byte[] readFile(Context context) {
        File file = getLogFile(context);
        byte[] buffer = new byte[(int) file.length()];
        FileInputStream fileIS = null;
        try {
            fileIS = new FileInputStream(file);
            fileIS.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fileIS);
        }
        return buffer;
    }

    private static File getLogFile(Context context){
        return new File(context.getFilesDir(), "vibroLog");
    }
}
