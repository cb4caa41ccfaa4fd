/*
 * Drives CrashHandler by ending real threads with an IllegalStateException, then reads the reports
 * it wrote and the exception the next handler received. Before CrashHandler.init the test sets a
 * recording lambda as the default handler, so that lambda is the one crashes are handed on to. The
 * handler found at the start is put back in finally. Reports are matched to their crash by the
 * "thread:" line, since several may sit in the same directory.
 */
package com.jaltatix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jaltatix.log.LogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** An uncaught exception leaves a crash report, sends it to the server, then goes on to the system's handler. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /** The crash report the last crash added to the directory. */
    static String report(File dir, String threadName) throws Exception {
        // Only crash_*.txt files count; listFiles gives null when dir is not a directory, which
        // the assert turns into a clear failure.
        File[] files = dir.listFiles((d, name) -> name.startsWith("crash_") && name.endsWith(".txt"));
        assertNotNull(dir + " listed", files);
        for (File f : files) {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            if (text.contains("thread:" + threadName)) return text;
        }
        throw new AssertionError("no report of " + threadName + " in " + dir);
    }

    /**
     * Deletes children first, since File.delete fails on a directory that is not empty; any
     * failure is ignored.
     */
    static void deleteAll(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteAll(c);
        f.delete();
    }

    static void crash(String threadName) throws InterruptedException {
        Thread t = new Thread(() -> { throw new IllegalStateException("boom in " + threadName); }, threadName);
        t.start();
        // join returns only after the thread has ended, and the uncaught handler runs on that
        // thread before it ends, so the report and the handed-on exception exist once this
        // returns.
        t.join();
    }

    @Test
    public void aCrashIsWrittenToTheLogDirectoryOrElseTheAppsOwnAndHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue("MyApplication installs it: " + installed, installed instanceof CrashHandler);
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<Throwable> system = new AtomicReference<>();
        com.jaltatix.server.PocServer server = com.jaltatix.AppHost.server();
        try {
            // the system's handler, as CrashHandler finds it when the app starts
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> system.set(e));
            // init comes after the recording lambda is set, so that is the handler it passes
            // crashes on to, as the system.get() checks require.
            CrashHandler.init(app);

            File logDir = new File(LogUtils.DirPath);
            crash("worker");
            String text = report(logDir, "worker");
            assertTrue(text, text.contains("IllegalStateException: boom in worker"));
            assertEquals("boom in worker", system.get().getMessage());
            assertTrue("the server got it: " + server.exceptions(), String.valueOf(server.exceptions()).contains("IllegalStateException: boom in worker"));

            // the log directory can't be made (a file stands in its place): the report goes to the app's own directory
            deleteAll(logDir);
            // createNewFile returns true only if nothing was at the path, so deleteAll must have
            // removed the whole directory.
            assertTrue(logDir.createNewFile());
            crash("second");
            text = report(app.getExternalFilesDir(null), "second");
            assertTrue(text, text.contains("boom in second"));
            assertEquals("boom in second", system.get().getMessage());
            // Removes the plain file so the log path is free again afterwards.
            logDir.delete();
        } finally {
            // Stops the server AppHost.server() returned, even when an assertion fails.
            server.stop();
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }
    }
}
