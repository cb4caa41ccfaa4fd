/*
 * A static block fills two maps, each keyed by a lowercase extension: one holds a kind code and
 * the other a MIME type. The kind checks and getMimeTypeForFile take the text after the last dot
 * of a path, lowercase it and look it up there. A missing or unknown extension gives false from
 * the checks and null from the MIME lookup.
 */
package com.jaltatix.util;

import java.util.HashMap;
import java.util.Locale;

/**
 * Media kinds and MIME types by file extension.
 */
public class MediaFile {
    private static final int TYPE_AUDIO = 1;
    private static final int TYPE_VIDEO = 2;
    private static final int TYPE_IMAGE = 3;
    private static final int TYPE_OTHER = 4;

    /**
     * Both maps get their entries only through add, so every extension with a kind also has a MIME
     * type.
     */
    private static final HashMap<String, String> mimeTypes = new HashMap<String, String>();
    private static final HashMap<String, Integer> fileTypes = new HashMap<String, Integer>();

    static {
        add("mp3", TYPE_AUDIO, "audio/mpeg");
        add("m4a", TYPE_AUDIO, "audio/mp4");
        add("wav", TYPE_AUDIO, "audio/x-wav");
        add("amr", TYPE_AUDIO, "audio/amr");
        add("aac", TYPE_AUDIO, "audio/aac");
        add("ogg", TYPE_AUDIO, "audio/ogg");
        add("flac", TYPE_AUDIO, "audio/flac");
        add("mid", TYPE_AUDIO, "audio/midi");
        add("mp4", TYPE_VIDEO, "video/mp4");
        add("3gp", TYPE_VIDEO, "video/3gpp");
        add("3gpp", TYPE_VIDEO, "video/3gpp");
        add("mkv", TYPE_VIDEO, "video/x-matroska");
        add("webm", TYPE_VIDEO, "video/webm");
        add("avi", TYPE_VIDEO, "video/avi");
        add("ts", TYPE_VIDEO, "video/mp2ts");
        add("jpg", TYPE_IMAGE, "image/jpeg");
        add("jpeg", TYPE_IMAGE, "image/jpeg");
        add("png", TYPE_IMAGE, "image/png");
        add("gif", TYPE_IMAGE, "image/gif");
        add("bmp", TYPE_IMAGE, "image/x-ms-bmp");
        add("webp", TYPE_IMAGE, "image/webp");
        add("txt", TYPE_OTHER, "text/plain");
        add("pdf", TYPE_OTHER, "application/pdf");
        add("zip", TYPE_OTHER, "application/zip");
        add("apk", TYPE_OTHER, "application/vnd.android.package-archive");
        add("kml", TYPE_OTHER, "application/vnd.google-earth.kml+xml");
    }

    /**
     * Adding a repeated extension replaces its earlier entries in both maps.
     */
    private static void add(String extension, int fileType, String mimeType) {
        fileTypes.put(extension, fileType);
        mimeTypes.put(extension, mimeType);
    }

    private static String getExtension(String path) {
        if (path == null) {
            return null;
        }
        // Using the last dot makes "a.tar.gz" give "gz". A dot only in a directory, as in
        // "dir.v2/file", gives "v2/file", which matches no key.
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        // Locale.ROOT keeps the lowercasing independent of the device language, so "PHOTO.JPG"
        // looks up "jpg".
        return path.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static boolean isType(String path, int type) {
        // A null extension matches no stored key, so fileType is null and the check is false.
        Integer fileType = fileTypes.get(getExtension(path));
        return fileType != null && fileType == type;
    }

    public static boolean isAudioFileType(String path) {
        return isType(path, TYPE_AUDIO);
    }

    public static boolean isVideoFileType(String path) {
        return isType(path, TYPE_VIDEO);
    }

    public static boolean isImageFileType(String path) {
        return isType(path, TYPE_IMAGE);
    }

    /**
     * Null for an unknown extension.
     */
    public static String getMimeTypeForFile(String fileName) {
        return mimeTypes.get(getExtension(fileName));
    }
}
