/*
 * Static file helpers for the log package: recursive delete, create-with-parents and
 * append-with-trailer. delete and createFile share the class lock. writeToFile takes no lock.
 */
package com.jaltatix.log;

import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;

public class FileUtils {
    /**
     * Depth-first: children go before their directory, and the first failure returns false with
     * the rest left in place; a null file counts as success.
     */
    public synchronized static boolean delete(File file) {
        if(file == null)
            return true;
        if(file.isDirectory()){
            File[] f = file.listFiles();
            if(f != null){
                for(int i = 0; i < f.length; i++){
                    if(!delete(f[i]))
                        return false;
                }

            }
        }
        // A path that no longer exists counts as deleted.
        return !file.exists() || file.delete();
    }

    /**
     * Returns an existing regular file as is; returns null for an empty path, a path without
     * parent, a parent that cannot be made, or when createNewFile fails or throws.
     */
    public synchronized static File createFile(String filePath) {
        if (TextUtils.isEmpty(filePath)){
            return null;
        }
        File file = new File(filePath);
        if (file.isFile()){
            return file;
        }

        File parent = file.getParentFile();
        if (parent == null){
            return null;
        }

        if (!parent.isDirectory()){
            if (!parent.mkdirs()){
                return null;
            }
        }

        try {
            if (!file.createNewFile()){
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    /**
     * Opens in append mode and writes the text plus a marker line; any failure is printed, not
     * thrown.
     */
    public static void writeToFile(String log, String filePath) {
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(filePath, true);
            fileWriter.write(log);
            fileWriter.write("------write log------\r\n");
            fileWriter.flush();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
