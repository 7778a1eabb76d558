/*
 * Robolectric tests of the app's logging set-up. One checks that an SLF4J warning lands as a
 * formatted line in the log file and under the "Crashlytics" tag, and that no LogcatHandler stays
 * on the root logger. The other checks that the log file starts over near fifty kilobytes.
 */
package ru.zalleno.vibro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.Logger;

import pl.velvenix.slf4android.LogcatHandler;

public class AppTest extends AppTestCase {

    @Test
    public void theAppsLogLinesGoToItsFileAndToCrashReportingNotToTheRootLogcatHandler() throws Exception {
        LoggerFactory.getLogger("Checker").warn("checked {} of {}", 1, 2);

        String file = new String(Files.readAllBytes(new File(App.getLogFilePath()).toPath()));
        // "(?s)" lets ".*" run across earlier lines, so the match only requires the file to end
        // with this line and its newline.
        assertTrue(file, file.matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} W/Checker\\([^)]*\\): checked 1 of 2\n"));
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(item -> item.msg.equals("W/Checker: checked 1 of 2")));
        for (Handler handler : Logger.getLogger("").getHandlers()) {
            assertFalse(handler instanceof LogcatHandler);
        }
    }

    @Test
    public void theLogFileStartsOverPastFiftyKilobytes() {
        String line = new String(new char[1000]).replace('\0', 'x');
        File file = new File(App.getLogFilePath());
        long largest = 0;
        for (int i = 0; i < 60; i++) {
            // Each line carries 1000 x's plus the index and prefix, so it is a little over 1000
            // bytes. The file therefore peaks within one line of 50 KB. After it starts over, it
            // holds only the last dozen or so of the 60 lines, which keeps it under 20 KB.
            LoggerFactory.getLogger("Filler").info(i + " " + line);
            largest = Math.max(largest, file.length());
        }
        assertTrue(largest <= 50 * 1024 && largest > 49 * 1024);
        assertTrue(file.length() < 20 * 1024);
    }
}
