/*
 * Streams this process's own logcat output as coloured HTML to receivers in the same package. A
 * static running flag lets onStartCommand start only one reader thread at a time, and the thread
 * clears the flag when it ends. The thread runs logcat through a shell and parses each matching
 * line with makeLog into the shared EglsGameLog. It then wraps the content in a font tag chosen by
 * level and appends it to the static lastLog. After each line it broadcasts all the text gathered
 * so far, and setting isStartClean from elsewhere empties that text when the next line is read.
 */
package com.norlavex.game.background;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.norlavex.game.bean.EglsGameLog;
import com.norlavex.game.components.EglsGameBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class EglsGameLogService extends Service {

    private static final boolean isForceClose = true;
    /**
     * Static, so the gathered text and the flags outlive any one service instance. lastLog keeps
     * growing until a clean is requested.
     */
    private static String currentLog = "";
    private static String lastLog = "";
    private static boolean isGetLogThreadRunning = false;
    /**
     * The reader thread checks this once per line read. When it is set, that line is dropped, the
     * text is cleared, an empty log is broadcast and the flag resets.
     */
    public static boolean isStartClean = false;

    private EglsGameLog mEglsGameLog = null;

    public EglsGameLogService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);

        // Repeated start requests leave the running thread alone instead of starting a second
        // logcat.
        if (!isGetLogThreadRunning) {
            isGetLogThreadRunning = true;
            new Thread(new LogRunnable(String.valueOf(android.os.Process.myPid()))).start();
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class LogRunnable implements Runnable {

        private String mCmd = null;

        private Process mProcess;
        private BufferedReader mReader;
        private String mPid;

        public LogRunnable(String pid) {
            mPid = pid;
            // The shell filter keeps lines whose text has the pid with a space on each side. The
            // pid is that of the service's own process.
            mCmd = "logcat *:v | grep \" " + mPid + " \"";
        }

        @Override
        public void run() {

            try {
                mEglsGameLog = new EglsGameLog();
                mProcess = Runtime.getRuntime().exec(new String[]{"sh", "-c", mCmd});
                mReader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()), 1024);
                String line = "";
                while ((line = mReader.readLine()) != null) {

                    // The line read while a clean is pending is thrown away, not shown.
                    if(isStartClean){
                        lastLog = "";
                        Intent dataIntent = new Intent(EglsGameBase.ACTION_RECEIVER_WATCHER_LOG);
                        dataIntent.setPackage(getPackageName());
                        dataIntent.putExtra("status", 0);
                        dataIntent.putExtra("currentLog", lastLog);
                        sendBroadcast(dataIntent);
                        isStartClean = false;
                        continue;
                    }

                    if (line.length() == 0) {
                        continue;
                    }

                    if (line.equals("null")) {
                        continue;
                    }

                    // Filters again in Java, as a plain substring test on the pid.
                    if (!line.contains(mPid)) {
                        continue;
                    }

                    makeLog(line, mEglsGameLog);

                    // The level letter picks the colour. Any unknown or missing level gets the same
                    // green as I.
                    if ("D".equals(mEglsGameLog.getLogType())) {
                        currentLog = "<font color='#0066cc'>" + mEglsGameLog.getLogContent() + "</font><br>";
                    } else if ("E".equals(mEglsGameLog.getLogType())) {
                        currentLog = "<font color='#ff0000'>" + mEglsGameLog.getLogContent() + "</font><br>";
                    } else if ("V".equals(mEglsGameLog.getLogType())) {
                        currentLog = "<font color='#696969'>" + mEglsGameLog.getLogContent() + "</font><br>";
                    } else if ("I".equals(mEglsGameLog.getLogType())) {
                        currentLog = "<font color='#009900'>" + mEglsGameLog.getLogContent() + "</font><br>";
                    } else if ("W".equals(mEglsGameLog.getLogType())) {
                        currentLog = "<font color='#ff9900'>" + mEglsGameLog.getLogContent() + "</font><br>";
                    } else {
                        currentLog = "<font color='#009900'>" + mEglsGameLog.getLogContent() + "</font><br>";
                    }

                    // Each broadcast carries all text since the last clean, not only the new line,
                    // so a receiver can replace its view instead of appending.
                    lastLog += currentLog;

                    Intent dataIntent = new Intent(EglsGameBase.ACTION_RECEIVER_WATCHER_LOG);
                    dataIntent.setPackage(getPackageName());
                    dataIntent.putExtra("status", 0);
                    dataIntent.putExtra("currentLog", lastLog);
                    sendBroadcast(dataIntent);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                isGetLogThreadRunning = false;
                if (null != mProcess) {
                    mProcess.destroy();
                    mProcess = null;
                }
                if (null != mReader) {
                    try {
                        mReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mReader = null;
                }
            }
        }
    }

    /**
     * Treats the first six non-empty tokens as date, time, pid, tid, level and tag, and the rest
     * as message. The same agmLog object is overwritten for every line.
     */
    private void makeLog(String logLine, EglsGameLog agmLog) {

        int logLineSize = 0;
        char data;

        StringBuffer sbLogContent = new StringBuffer();

        String[] logMessages = new String[6];
        // Splitting on single whitespace characters leaves empty tokens where columns are padded
        // with several spaces, and the loop skips them.
        String[] logLineArray = logLine.split("\\s");

        if ((null != logLineArray) && (logLineArray.length > 0)) {

            for (int i = 0; i < logLineArray.length; i++) {

                if (!TextUtils.isEmpty(logLineArray[i])) {

                    logMessages[logLineSize] = logLineArray[i];

                    // For "01-02 10:11:12.345  1234  1250 D MyTag: hi there" the six fields sit at
                    // indexes 0, 1, 3, 5, 6 and 7, so logLineSize ends as 7 and the message starts
                    // at index 8.
                    if (logLineSize == 5) {
                        // remember where the tag ends so the content starts right after it
                        logLineSize = i;
                        break;
                    } else {
                        logLineSize++;
                    }
                }
            }

            agmLog.setLogDate(logMessages[0]);
            agmLog.setLogTime(logMessages[1]);
            agmLog.setLogPid(logMessages[2]);
            agmLog.setLogTid(logMessages[3]);
            agmLog.setLogType(logMessages[4]);
            agmLog.setLogTag(logMessages[5]);

            // Rejoins the message tokens with a space after each. The step below drops the final
            // space.
            for (int i = logLineSize + 1; i < logLineArray.length; i++) {
                sbLogContent.append(logLineArray[i] + " ");
            }

            if(sbLogContent.length() > 1){
                sbLogContent.deleteCharAt(sbLogContent.length() - 1);
            }

            // Strips one leading colon (0x3A), then one leading space (0x20), as left by a tag
            // written as "MyTag : hi", whose message part ": hi" becomes "hi". Content of one
            // character is left as it is.
            if(sbLogContent.length() > 1){
                data = (char) 0x3A;
                if(sbLogContent.charAt(0) == data) {
                    sbLogContent.deleteCharAt(0);
                }
            }

            if(sbLogContent.length() > 1){
                data = (char) 0x20;
                if(sbLogContent.charAt(0) == data) {
                    sbLogContent.deleteCharAt(0);
                }
            }

            // The level goes in front of the content, as in "[D]hi there", and this is the text
            // the thread then colours.
            agmLog.setLogContent("[" + agmLog.getLogType() + "]" + sbLogContent.toString());
        }
    }
}
