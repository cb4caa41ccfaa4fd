/*
 * Writes each non-empty batch to a file named log_yyyy-MM-dd.txt for the current local date, so
 * all batches of one day end up in the same file. The method is synchronized, which also keeps the
 * shared SimpleDateFormat, a class not meant for concurrent use, to one thread at a time.
 */
package com.jaltatix.log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends batches from LogUtils to one file per day in LogUtils.DirPath.
 */
public class LogFileManager {
    private final SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd");

    public synchronized void writeLogToFile(String log) {
        if (log == null || log.length() == 0) {
            return;
        }
        String path = LogUtils.DirPath + File.separator + "log_" + fileNameFormat.format(new Date()) + ".txt";
        if (FileUtils.createFile(path) != null) {
            FileUtils.writeToFile(log, path);
        }
    }
}
