/*
 * init installs this handler and keeps whatever default handler was set before it, so each crash
 * is recorded first and then passed on. The report holds the time, app version, device model,
 * board, SDK level, thread name and stack trace. It is logged, sent to the server and written to
 * crash_<time>.txt. If there was no earlier handler, the process is killed directly.
 */
package com.jaltatix.manager;

import android.content.Context;
import android.os.Build;

import com.jaltatix.api.Api;
import com.jaltatix.log.LogUtils;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

//未捕获异常处理：把崩溃信息写入日志目录的文件并发给服务器，再交给系统默认处理
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = CrashHandler.class.getSimpleName();
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler(Context context) {
        // The application context is kept because this handler lives as long as the process, and
        // holding an activity would keep that activity alive.
        this.context = context.getApplicationContext();
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static void init(Context context) {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Any failure while reporting, Errors included, is caught so the earlier handler still
        // receives the original crash.
        try {
            saveCrashReport(thread, throwable);
        } catch (Throwable e) {
            Log.e(TAG, "saveCrashReport:" + e.getMessage());
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private void saveCrashReport(Thread thread, Throwable throwable) throws Exception {
        // Locale.US fixes the format whatever the device locale, and dashes replace colons so the
        // time is usable in a file name.
        String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        printWriter.println("time:" + time);
        printWriter.println("version:" + AndroidUtil.getVersionName(context));
        printWriter.println("model:" + Build.MODEL + ",board:" + Build.BOARD + ",sdk:" + Build.VERSION.SDK_INT);
        printWriter.println("thread:" + thread.getName());
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        final String report = writer.toString();
        Log.e(TAG, report);
        // The report also goes to the server (Api.sendException) from a thread of its own; the
        // crashing thread waits for it at most 3 s before the system's handler takes over.
        Thread send = new Thread(new Runnable() {
            @Override
            public void run() {
                Api.getInstance(context).sendException(report);
            }
        }, "sendException");
        // Daemon, so the sender thread alone never keeps the process running.
        send.setDaemon(true);
        send.start();

        try {
            writeReport(new File(LogUtils.DirPath), time, report);
        } catch (Exception e) {
            // the shared log directory is not writable: keep the report in the app's own directory
            File dir = context.getExternalFilesDir(null);
            // getExternalFilesDir returns null when external storage is unavailable, hence the
            // internal files directory. If this write fails too, the exception reaches
            // uncaughtException's catch and the join below is skipped.
            writeReport(dir != null ? dir : context.getFilesDir(), time, report);
        }
        // The join comes last so the wait overlaps the file writing, and it returns at once if
        // sending has already finished.
        send.join(3000);
    }

    private void writeReport(File dir, String time, String report) throws Exception {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream outputStream = new FileOutputStream(new File(dir, "crash_" + time + ".txt"));
        try {
            outputStream.write(report.getBytes("UTF-8"));
        } finally {
            outputStream.close();
        }
    }
}
