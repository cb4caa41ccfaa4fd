/*
 * Buffers formatted log lines in memory and writes them to a file in batches. Each public level
 * method returns at once unless logging is enabled. A message passes only if its level is at least
 * the configured one. Passing messages get a time, pid and tag prefix and go into a bounded queue.
 * When the queue reaches 100 entries, the whole batch is joined and handed to LogFileManager, and
 * the queue is cleared. close flushes a partial batch. init should run first: it creates the
 * directory, sets DEBUG and reads the enable preference.
 */
package com.jaltatix.log;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.jaltatix.common.Constant;
import com.jaltatix.util.AndroidUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public final class LogUtils {
    private static final String TAG = LogUtils.class.getSimpleName();
    private static final String PREFIX = "YIQI:";
    /**
     * SimpleDateFormat is not thread-safe; it is only used inside formatLog, which holds the class
     * lock.
     */
    private static final SimpleDateFormat LOG_DATE_TIME_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
    /**
     * Both the queue capacity and the batch size that triggers a flush.
     */
    private static final int CACHE_QUEUE_SIZE = 100;

    /**
     * Computed once at class load from external storage.
     */
    public static final String DirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+"ExampleLogs";
    /**
     * false until setEnable or updateEnableLocaleLog turns it on; while false every d/i/w/e/v call
     * is a no-op.
     */
    private static boolean sLogEnable = false;
    private static LogLevel sLogLevel = LogLevel.DEBUG;
    /**
     * A bounded queue throws on add when full, which the size check in appendLog avoids.
     */
    private static Queue<String> sMsgQueue = new ArrayBlockingQueue<String>(CACHE_QUEUE_SIZE);

    private static LogFileManager sLogFileManager = new LogFileManager();

    public static void setEnable(boolean enable) {
        Log.i("setEnable","enable:"+enable);
        sLogEnable = enable;
    }

    /**
     * Values are android.util.Log priorities (VERBOSE 2 up to ASSERT 7), so ordering compares
     * those numbers.
     */
    public enum LogLevel {
        VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(
                Log.WARN), ERROR(Log.ERROR), ASSERT(Log.ASSERT);

        private int mValue;

        LogLevel(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public static void setLogLevel(LogLevel level) {
        sLogLevel = level;
    }

    /**
     * Writes whatever is queued, even fewer than 100 lines or none.
     */
    public static void close() {
        if (sLogFileManager != null) {
            flushLogToFile();
        }
    }

    public static void d(String tag, String msg) {
        if (sLogEnable){
            writeToFileIfNeeded(tag, PREFIX + msg, LogLevel.DEBUG);
        }
    }

    public static void d(String tag, String msg, Throwable throwable) {
        if (sLogEnable){
            msg = PREFIX + msg;
            writeToFileIfNeeded(tag, msg + "\n"
                    + Log.getStackTraceString(throwable), LogLevel.DEBUG);
        }
    }

    /**
     * The prefix is joined to the format before expansion; a format that does not match its
     * arguments throws from String.format.
     */
    public static void d(String tag, String format, Object... args) {
        if (sLogEnable){
            writeToFileIfNeeded(tag,
                    String.format(PREFIX + format, args), LogLevel.DEBUG);
        }
    }

    public static void w(String tag, String msg) {
        if (sLogEnable){
            writeToFileIfNeeded(tag, PREFIX + msg, LogLevel.WARN);
        }
    }

    public static void w(String tag, Throwable throwable) {
        if (sLogEnable){
            writeToFileIfNeeded(tag, Log.getStackTraceString(throwable),
                    LogLevel.WARN);
        }
    }

    public static void w(String tag, String msg, Throwable throwable) {
        if (sLogEnable){
            msg = PREFIX + msg;
            writeToFileIfNeeded(tag, msg + "\n"
                    + Log.getStackTraceString(throwable), LogLevel.WARN);
        }
    }

    public static void w(String tag, String format, Object... args) {
        if (sLogEnable){
            writeToFileIfNeeded(tag,
                    String.format(PREFIX + format, args), LogLevel.WARN);
        }
    }

    public static void e(String tag, String msg) {
        if (sLogEnable){
            writeToFileIfNeeded(tag, PREFIX + msg, LogLevel.ERROR);
        }
    }

    public static void e(String tag, String msg, Throwable throwable) {
        if (sLogEnable){
            msg = PREFIX + msg;
            writeToFileIfNeeded(tag, msg + "\n"
                    + Log.getStackTraceString(throwable), LogLevel.ERROR);
        }
    }

    public static void e(String tag, String format, Object... args) {
        if (sLogEnable) {
            writeToFileIfNeeded(tag,
                    String.format(PREFIX + format, args), LogLevel.ERROR);
        }
    }

    public static void i(String tag, String msg) {
        if (sLogEnable){
            writeToFileIfNeeded(tag, PREFIX + msg, LogLevel.INFO);
        }
    }

    /**
     * Unlike the other throwable variants, this one adds no PREFIX to the message.
     */
    public static void i(String tag, String msg, Throwable throwable) {
        if (sLogEnable){
            writeToFileIfNeeded(tag, msg + "\n"
                    + Log.getStackTraceString(throwable), LogLevel.INFO);
        }
    }

    public static void i(String tag, String format, Object... args) {
        if (sLogEnable){
            writeToFileIfNeeded(tag,
                    String.format(PREFIX + format, args), LogLevel.INFO);
        }
    }

    public static void v(String tag, String msg) {
        if (sLogEnable){
            writeToFileIfNeeded(tag, PREFIX + msg, LogLevel.VERBOSE);
        }
    }

    public static void v(String tag, String msg, Throwable throwable) {
        if (sLogEnable){
            msg = PREFIX + msg;
            writeToFileIfNeeded(tag, msg + "\n"
                    + Log.getStackTraceString(throwable), LogLevel.VERBOSE);
        }
    }

    public static void v(String tag, String format, Object... args) {
        if (sLogEnable) {
            writeToFileIfNeeded(tag,
                    String.format(PREFIX + format, args), LogLevel.VERBOSE);
        }
    }

    private static void writeToFileIfNeeded(String tag, String msg,
                                            LogLevel level) {
        // With level DEBUG (3), VERBOSE (2) is dropped and INFO (4) or higher is kept.
        if(level.getValue() >= sLogLevel.getValue()) {
            if (sLogFileManager != null) {
                appendLog(tag, msg);
            }
        }
    }

    /**
     * Adding before the size check means the 100th message fills the queue and triggers the flush
     * of all 100 in the same call.
     */
    private static synchronized void appendLog(String tag, String msg) {
        String log = formatLog(tag, msg);
        try {
            //防止队列内存爆栈
            if (sMsgQueue.size() < CACHE_QUEUE_SIZE) {
                sMsgQueue.add(log);
            }
        } catch (Exception e) {//防止队列内存爆栈
        }

        // The flush runs under the same class lock, so no line can slip in between joining the
        // batch and clearing the queue.
        if (sMsgQueue.size() >= CACHE_QUEUE_SIZE) {
            flushLogToFile();
        }
    }

    private static synchronized void flushLogToFile() {
        StringBuilder sb = new StringBuilder();
        // Lines are joined in arrival order into one write.
        for (String log : sMsgQueue) {
            sb.append(log);
        }
        sLogFileManager.writeLogToFile(sb.toString());
        sMsgQueue.clear();
    }

    /**
     * Each line holds a month-day time to milliseconds, the pid, the tag and the message, and ends
     * in a newline.
     */
    private static synchronized String formatLog(String tag, String msg) {
        return String.format("%s pid=%d %s: %s\n" ,
                LOG_DATE_TIME_FORMAT.format(new Date()), android.os.Process.myPid(), tag, msg);
    }

    public static void init(Context context) {
        Log.i(TAG, "init");
        try {
            // Any exception stops the remaining steps, and it is only logged, so init can leave
            // logging partly configured.
            checkDir();
            setLogLevel(LogLevel.DEBUG);
            updateEnableLocaleLog(context);
        } catch (Exception e) {
            Log.i(TAG, "Exception:"+e.getMessage());
        }
    }

    public static void checkDir() {
        Log.i("writeLogToFile","checkDir");
        File fDir = new File(DirPath);
        // The result of mkdirs is not checked.
        if( !fDir.exists() ) {
            fDir.mkdirs();
        }
    }

    /**
     * Can be called again to pick up a changed EnableLocaleLog preference; the default comes from
     * Constant.
     */
    public static void updateEnableLocaleLog(Context context) {
        setEnable(AndroidUtil.loadSharedPreferences(context, Constant.EnableLocaleLog, Constant.getDefaultEnableLocaleLog()));
    }
}
