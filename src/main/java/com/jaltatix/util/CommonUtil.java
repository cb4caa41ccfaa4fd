/*
 * Static helpers with no shared state, grouped by purpose. They cover sleeping and stack-trace
 * text, class and field probes, file reading and writing, in-place 16-bit PCM gain, date
 * formatting and server time-zone shifts, IMEI/ICCID checks, file-name and text helpers, file
 * listings sorted by modification time, and camera size filtering. File I/O failures are logged or
 * ignored rather than thrown, so callers see null, false or simply no effect. The three
 * preview-size sorters share inRange and compareSize, so every camera size type is filtered and
 * ordered by the same rules.
 */
package com.jaltatix.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CommonUtil {
    private static final String TAG = "CommonUtil";

    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared, so code further up
            // can still see the interruption; the sleep simply ends early.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Returns the full trace text, including causes, exactly as printStackTrace would print it.
     */
    public static String getStackTrace(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    public static boolean isPresent(String className) {
        try {
            // Class.forName also initialises the class when found; Throwable is caught so linkage
            // and initialisation errors count as absent too.
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean hasField(Class<?> clazz, String fieldName) {
        try {
            // getField sees only public fields, inherited ones included; a non-public field
            // reports false.
            clazz.getField(fieldName);
            return true;
        } catch (NoSuchFieldException e) {
            return false;
        }
    }

    /**
     * Creates missing parent folders as well; a path that already exists, even as a plain file, is
     * left alone.
     */
    public static void makeDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Deletes the file and tells the media store it is gone.
     */
    public static void deleteFile(Context context, File file) {
        if (file.exists() && !file.delete()) {
            Log.e(TAG, "deleteFile failed:" + file);
        }
        // The scan broadcast is sent whether or not the file existed or was deleted, so the media
        // store can refresh its entry for this path either way.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    public static byte[] fileConvertToByteArray(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // file.length() only sizes the initial buffer; the loop reads to end of stream, so the
            // result holds what was actually read. A missing or unreadable file goes to the catch
            // and yields null.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (Exception e) {
            Log.e(TAG, "fileConvertToByteArray:" + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static byte[] File2Bytes(String path) {
        return fileConvertToByteArray(new File(path));
    }

    public static void writeFile(String path, byte[] data, boolean append) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            // Creates parent folders so writing into a new folder works; getParentFile is null for
            // a bare file name, which is written relative to the working directory.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // With append false an existing file is truncated first.
            out = new FileOutputStream(file, append);
            out.write(data);
            out.flush();
        } catch (Exception e) {
            // Failures are only logged; unlike writeFileContent, this method gives callers no
            // success result.
            Log.e(TAG, "writeFile:" + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Returns the file's text, or null when it is missing or unreadable.
     */
    public static String readFileContent(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        byte[] data = fileConvertToByteArray(file);
        // Decodes with the platform default charset, the same one writeFileContent uses through
        // getBytes().
        return data == null ? null : new String(data);
    }

    public static boolean writeFileContent(String path, String content) {
        FileOutputStream out = null;
        try {
            // Always overwrites; nothing here creates the parent folder, so a missing folder leads
            // to false.
            out = new FileOutputStream(path, false);
            out.write(content.getBytes());
            out.flush();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "writeFileContent:" + e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static byte[] arrayCopy(byte[] data) {
        return Arrays.copyOf(data, data.length);
    }

    /**
     * Scales 16-bit little-endian PCM samples in place, clipping at the sample limits.
     */
    public static void raisePCM(byte[] data, float multiple) {
        // The condition i + 1 < length leaves a trailing odd byte untouched.
        for (int i = 0; i + 1 < data.length; i += 2) {
            // The low byte is masked to 0..255 and the high byte keeps its sign when shifted, so
            // the short holds the signed sample; bytes 0x00, 0x80 give -32768.
            short sample = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
            // The float product is truncated toward zero. Example: sample 20000 times 2.0 gives
            // 40000, clipped to 32767, and -20000 gives -40000, clipped to -32768.
            int value = (int) (sample * multiple);
            if (value > Short.MAX_VALUE) {
                value = Short.MAX_VALUE;
            } else if (value < Short.MIN_VALUE) {
                value = Short.MIN_VALUE;
            }
            // Stores the result back little-endian: the low 8 bits first, then the next 8.
            data[i] = (byte) value;
            data[i + 1] = (byte) (value >> 8);
        }
    }

    public static String getTimeString(String pattern, Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // Formats in the calendar's own zone rather than the device default, so the printed fields
        // match the calendar's fields.
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    public static Calendar getCalendar(int year, int month, int day, int hourOfDay, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        // The month is zero-based as in Calendar, so 0 is January; the zone is the device default.
        calendar.set(year, month, day, hourOfDay, minute, second);
        // Clears the milliseconds left over from Calendar.getInstance(), so equal arguments always
        // give equal times.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Shifts a wall-clock time between the server's zone (UTC offset in hours) and the device's:
     * direction 1 reads server time as device time, -1 the reverse.
     */
    public static Calendar transTimeInMillis(int timezone, long timeInMillis, int direction) {
        // The offset is the device zone's offset minus the server's, in ms. Example: with the
        // device at UTC+8 and timezone 0, offset is 8 h, so direction 1 adds 8 h and -1 subtracts
        // it. The device offset is read at timeInMillis, so daylight saving at that instant is
        // applied.
        long offset = TimeZone.getDefault().getOffset(timeInMillis) - timezone * 3600000L;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis + direction * offset);
        return calendar;
    }

    /**
     * Same as transTimeInMillis for a "yyyy-MM-dd HH:mm:ss" string.
     */
    public static Calendar transTime(int timezone, String time, int direction) {
        // Falls back to the current time when the string is null or doesn't parse; a parsed string
        // is read in the device zone before the shift.
        long millis = System.currentTimeMillis();
        try {
            millis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time).getTime();
        } catch (Exception e) {
            Log.e(TAG, "transTime:" + e.getMessage());
        }
        return transTimeInMillis(timezone, millis, direction);
    }

    public static boolean isAvailableIMEI(String imei) {
        // Requires at least 14 characters and rejects strings made only of zeros; characters are
        // not otherwise checked to be digits.
        if (TextUtils.isEmpty(imei) || imei.length() < 14) {
            return false;
        }
        return !imei.matches("0+");
    }

    public static boolean isAvailableICCID(String iccid) {
        // Same rule as isAvailableIMEI, with at least 19 characters.
        if (TextUtils.isEmpty(iccid) || iccid.length() < 19) {
            return false;
        }
        return !iccid.matches("0+");
    }

    public static String getFileNameNoEx(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // The condition dot > 0 keeps names that start with their only dot whole: ".hidden" stays
        // ".hidden", while "a.b.mp4" gives "a.b".
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    public static String getFileNameEx(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // No dot, or a dot as the last character, gives "". Otherwise the text after the last dot
        // is returned: "a.tar.gz" gives "gz" and ".hidden" gives "hidden".
        return dot > -1 && dot < fileName.length() - 1 ? fileName.substring(dot + 1) : "";
    }

    public static String UpperFirstLatter(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // Upper-cases only the first character, using the default locale.
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public static String replaceEnter(String text) {
        // Each CRLF, lone LF or lone CR becomes one space; CRLF is tried first, so it yields a
        // single space, not two.
        return text.replaceAll("\\r?\\n|\\r", " ");
    }

    /**
     * Null entries are skipped and ties keep the earlier string; an empty array gives "".
     */
    public static String getMaxLengthString(String[] texts) {
        String max = "";
        for (String text : texts) {
            if (text != null && text.length() > max.length()) {
                max = text;
            }
        }
        return max;
    }

    public static int getMaxWidth(String[] texts, Paint paint) {
        float max = 0;
        for (String text : texts) {
            if (text != null) {
                max = Math.max(max, paint.measureText(text));
            }
        }
        // Rounds the widest measured width up: 10.2 px gives 11. The result is 0 when the array is
        // empty or holds only nulls.
        return (int) Math.ceil(max);
    }

    /**
     * Adds every file under path, descending into folders.
     */
    public static void getFiles(String path, ArrayList<File> files) {
        // listFiles returns null for a missing path, a plain file or an I/O error, so those cases
        // add nothing.
        File[] list = new File(path).listFiles();
        if (list == null) {
            return;
        }
        for (File file : list) {
            if (file.isDirectory()) {
                // Descends depth-first, in listFiles order, which is unsorted; folders themselves
                // are not added.
                getFiles(file.getAbsolutePath(), files);
            } else {
                files.add(file);
            }
        }
    }

    /**
     * The files of one folder sorted by modification time: type 0 oldest first, 1 newest first.
     * Never null.
     */
    public static File[] getFileSort(String path, int type) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files, getFileComparator(type));
        return files;
    }

    public static void SortFiles(ArrayList<File> files, int type) {
        // Sorts the caller's list in place.
        Collections.sort(files, getFileComparator(type));
    }

    private static Comparator<File> getFileComparator(final int type) {
        return new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Long.compare avoids the overflow that subtracting timestamps could cause; any
                // type other than 1 sorts oldest first.
                int result = Long.compare(f1.lastModified(), f2.lastModified());
                return type == 1 ? -result : result;
            }
        };
    }

    /**
     * The sizes whose resolution (shorter side after rotation) lies in [minSize, maxSize),
     * smallest first.
     */
    public static List<Camera.Size> sortPreviewSize(List<Camera.Size> sizes, int minSize, int maxSize, int orientation) {
        // The input list is left unchanged; matches go into a new list.
        List<Camera.Size> result = new ArrayList<Camera.Size>();
        for (Camera.Size size : sizes) {
            if (inRange(size.width, size.height, minSize, maxSize, orientation)) {
                result.add(size);
            }
        }
        Collections.sort(result, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size s1, Camera.Size s2) {
                return compareSize(s1.width, s1.height, s2.width, s2.height);
            }
        });
        return result;
    }

    public static void sortPictureSize(List<Camera.Size> sizes, int orientation) {
        // Sorts the caller's list in place, smallest area first, without the range filter the
        // preview sorters apply.
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size s1, Camera.Size s2) {
                return compareSize(s1.width, s1.height, s2.width, s2.height);
            }
        });
    }

    public static List<com.selvovel.glass3.library.camera.entity.Size> sortSelvoVelPreviewSize(List<com.selvovel.glass3.library.camera.entity.Size> sizes, int minSize, int maxSize, int orientation) {
        List<com.selvovel.glass3.library.camera.entity.Size> result = new ArrayList<com.selvovel.glass3.library.camera.entity.Size>();
        for (com.selvovel.glass3.library.camera.entity.Size size : sizes) {
            if (inRange(size.width, size.height, minSize, maxSize, orientation)) {
                result.add(size);
            }
        }
        Collections.sort(result, new Comparator<com.selvovel.glass3.library.camera.entity.Size>() {
            @Override
            public int compare(com.selvovel.glass3.library.camera.entity.Size s1, com.selvovel.glass3.library.camera.entity.Size s2) {
                return compareSize(s1.width, s1.height, s2.width, s2.height);
            }
        });
        return result;
    }

    public static List<com.serenegiant.usb.Size> sortUvcPreviewSize(List<com.serenegiant.usb.Size> sizes, int minSize, int maxSize, int orientation) {
        List<com.serenegiant.usb.Size> result = new ArrayList<com.serenegiant.usb.Size>();
        for (com.serenegiant.usb.Size size : sizes) {
            if (inRange(size.width, size.height, minSize, maxSize, orientation)) {
                result.add(size);
            }
        }
        Collections.sort(result, new Comparator<com.serenegiant.usb.Size>() {
            @Override
            public int compare(com.serenegiant.usb.Size s1, com.serenegiant.usb.Size s2) {
                return compareSize(s1.width, s1.height, s2.width, s2.height);
            }
        });
        return result;
    }

    private static boolean inRange(int width, int height, int minSize, int maxSize, int orientation) {
        if (orientation == 90 || orientation == 270) {
            int temp = width;
            width = height;
            height = temp;
        }
        // Example: 1280x720 has resolution 720, so with minSize 720 and maxSize 1080 it is kept,
        // while 1920x1080 is dropped because maxSize is exclusive.
        int resolution = Math.min(width, height);
        return resolution >= minSize && resolution < maxSize;
    }

    private static int compareSize(int w1, int h1, int w2, int h2) {
        // Orders by pixel area, then by width: 960x960 and 1280x720 both have 921600 pixels, so
        // 960x960 comes first.
        int result = Integer.compare(w1 * h1, w2 * h2);
        return result != 0 ? result : Integer.compare(w1, w2);
    }
}
