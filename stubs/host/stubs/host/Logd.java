/*
 * Device stand-in: the device's log (logd). Each android.util.Log line of the app's process (the
 * app's and the stand-ins', which Robolectric's ShadowLog writes as "D/tag: message") is kept in
 * logcat's threadtime format (date, time, pid, tid, level, tag: message) in the file that the
 * environment variable DEVICE_LOG names (pom.xml), which bin/logcat prints. The stream ShadowLog
 * had before (the start command's stdout) still gets each line as ShadowLog wrote it.
 */
package stubs.host;

import org.robolectric.shadows.ShadowLog;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Logd extends PrintStream {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("MM-dd HH:mm:ss.SSS");
    private static final Pattern LINE = Pattern.compile("([VDIWEA])/(.*?): (.*)", Pattern.DOTALL);
    private static Logd logd;

    private PrintStream echo;
    private char level = 'I';
    private String tag = "";

    private Logd(OutputStream out) {
        super(out, true, StandardCharsets.UTF_8);
    }

    /** The app's process starts: its log lines go to the device's log (a new log for each JVM). */
    static synchronized void start() {
        if (logd == null) {
            String path = System.getenv("DEVICE_LOG");
            try {
                logd = new Logd(path == null ? OutputStream.nullOutputStream() : new FileOutputStream(path));
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        if (ShadowLog.stream != logd) {
            logd.echo = ShadowLog.stream;
            ShadowLog.stream = logd;
        }
    }

    /** A line of ShadowLog: a log line, or a line of its throwable's stack trace (same level and tag). */
    @Override
    public synchronized void println(String line) {
        if (echo != null) echo.println(line);
        Matcher m = LINE.matcher(line);
        if (m.matches()) {
            level = m.group(1).charAt(0);
            tag = m.group(2);
            line = m.group(3);
        }
        String head = String.format("%s %5d %5d %c %s: ", LocalDateTime.now().format(TIME),
                ProcessHandle.current().pid(), Thread.currentThread().getId(), level, tag);
        for (String l : line.split("\n", -1)) super.println(head + l);
    }

    @Override
    public void println(Object x) {
        println(String.valueOf(x));
    }
}
