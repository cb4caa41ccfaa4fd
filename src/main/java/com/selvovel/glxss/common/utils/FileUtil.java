/*
 * Small java.io file helpers: copying an app asset out to a file path, making folders, deleting
 * files and checking that paths exist. copyFileFromAssets makes the target's parent folder with
 * createDirectory before it writes.
 */
package com.selvovel.glxss.common.utils;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    /**
     * Copies an asset to a file, creating the parent folder; false if the asset is empty.
     */
    public static boolean copyFileFromAssets(AssetManager assets, String assetName, String path) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            createDirectory(file.getParentFile());
        }
        InputStream in = assets.open(assetName);
        OutputStream out = null;
        long total = 0;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                total += n;
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
        // Counts the bytes copied, so an empty asset still leaves an empty file at the path but
        // returns false.
        return total > 0;
    }

    public static boolean createDirectory(String path) {
        return createDirectory(new File(path));
    }

    public static boolean createDirectory(File dir) {
        // True when the folder already exists or mkdirs creates it along with any missing parents;
        // false when a plain file already sits at that path.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // A path that doesn't exist counts as deleted; File.delete returns false for a non-empty
        // folder.
        return !file.exists() || file.delete();
    }

    public static boolean isExist(String path) {
        // A null path gives false instead of throwing.
        return path != null && new File(path).exists();
    }
}
