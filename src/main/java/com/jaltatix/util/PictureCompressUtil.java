/*
 * Shrinks images in two ways: by re-encoding as JPEG at falling quality until the byte size fits a
 * kilobyte limit, or by decoding with an inSampleSize chosen so the longer side nears a pixel
 * limit. compressByQuality(path) decodes through getBitmap, which retries with a coarser sample
 * size after each OutOfMemoryError, and then writes the file through compressAndGenImage. The
 * compressBySampleSize variants pick a sample size with ratio and save the result through
 * storeImage at JPEG quality 100. The path-based variants can delete the source afterward.
 */
package com.jaltatix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class PictureCompressUtil{
    private static final String TAG = PictureCompressUtil.class.getSimpleName();

    /**
     * 通过压缩图片的质量进行压缩,生成图片文件
     * @param srcPath
     * @param destPath
     * @param maxSizeKb
     * @param needDeleteSrcFile
     * @throws IOException
     */
    public static void compressByQuality(String srcPath, String destPath, int maxSizeKb,boolean needDeleteSrcFile) throws IOException {
        Log.i("compressByQuality", "compressAndGenImage begin");
        Bitmap bitmap = getBitmap(srcPath);
        Log.i("compressByQuality", "bitmap:" + bitmap);
        // The source is deleted only when it decoded; if decoding returned null, nothing is
        // written and the source is kept.
        if (bitmap != null) {
            compressAndGenImage(srcPath, bitmap, destPath, maxSizeKb);
            Log.i("compressByQuality", "compressAndGenImage end");
            if (needDeleteSrcFile) {
                File file = new File(srcPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * 通过压缩图片的质量进行压缩,生成图片文件并返回
     * @param image
     * @param quality
     * @param size
     * @return the file written, or null when it could not be written
     */
    public static File compressByQuality(Bitmap image, int quality, int size){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //把压缩后的数据存放到baos中  (100表示不压缩，0：表示压缩到最小)
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        int length = baos.toByteArray().length;

        //循环判断压缩后图片是否超过限制大小
        while (length / 1024 > size && quality >= 5) {
            baos.reset();//重置baos即清空baos
            quality -= 5;//每次都减少5
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);//这里压缩options%，把压缩后的数据存放到baos中
            length = baos.toByteArray().length;
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        String denote =	format.format(date);
        // The file goes to external storage under a name built from the current time, to the
        // second.
        File f = new File(Environment.getExternalStorageDirectory(), denote +".png");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(f);
            try {
                fos.write(baos.toByteArray());
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
                f = null;
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            f = null;
        }

        // 回收bitmap
        recycleBitmap(image);

        return f;
    }

    /**
     * 回收Bitmap
     *
     * @param bitmaps 需要回收的位图
     */
    public static void recycleBitmap(Bitmap... bitmaps) {
        if (bitmaps == null) {
            return;
        }
        for (Bitmap bm : bitmaps) {
            if (null != bm && !bm.isRecycled()) {
                bm.recycle();
            }
        }
    }

    /**
     * 通过填加系数的方式,直接压缩图片
     * @param uri
     * @param pixelW
     * @param pixelH
     * @return
     */
    public static Bitmap ratio(String uri, float pixelW, float pixelH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;// 只解析图片边沿，获取宽高
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        BitmapFactory.decodeFile(uri, options);

        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;
        // 缩放
        int be = 1;// 1:表示不缩放
        // Only one side is compared: width against pixelW for landscape or square images, height
        // against pixelH for portrait ones. Example: 4000x3000 with pixelW 1280 gives 4000/1280 =
        // 3.125, truncated to a sample size of 3.
        if (w >= h && w > pixelW) {
            // 如果宽度大的话根据宽度固定大小缩放
            be = (int) (options.outWidth / pixelW);
        } else if (w < h && h > pixelH) {
            // 如果高度高的话根据高度固定大小缩放
            be = (int) (options.outHeight / pixelH);
        }
        // Any sample size of 0 or less is reset to 1, meaning no scaling.
        if (be <= 0)
            be = 1;
        options.inSampleSize = be;// 设置缩放比例
        Bitmap bitmap = BitmapFactory.decodeFile(uri, options);
        return bitmap;
    }

    /**
     * 通过填加系数的方式,直接压缩Bitmap
     * @param image
     * @param pixelW
     * @param pixelH
     * @return
     */
    public static Bitmap ratio(Bitmap image, float pixelW, float pixelH) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // scale
        int options = 100;
        // Store the bitmap into output stream(no compress)
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // When the full-quality JPEG is over 1024 KB, it is re-encoded at quality 50 before
        // sizing.
        if (baos.toByteArray().length / 1024 > 1024) {// Start compress when
            // bigger than 1M
            baos.reset();// Reset the ByteArrayOutputStream
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);// scale to 50%
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 只读取图片宽高
        newOpts.inJustDecodeBounds = true;
        // inPreferredConfig
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        // This bounds-only decode returns no pixels; it only fills outWidth and outHeight.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;// 原始宽度
        int h = newOpts.outHeight;// 原始高度
        // 缩放
        int be = 1;// 1:表示不缩放
        if (w >= h && w > pixelW) {
            // 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / pixelW);
        } else if (w < h && h > pixelH) {
            // 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / pixelH);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;// inSampleSize(缩放比例)

        // A fresh stream is needed because the bounds pass consumed the first one.
        ByteArrayInputStream isBitmap = new ByteArrayInputStream(baos.toByteArray());

        bitmap = BitmapFactory.decodeStream(isBitmap,null,newOpts);

        return bitmap;
    }


    /**
     * 通过加大/减少压缩系数，压缩图片大小
     * @param srcPath
     * @param bitmap
     * @param destPath
     * @param maxSizeKb
     * @throws IOException
     */
    @SuppressWarnings("static-access")
    public static void compressAndGenImage(String srcPath,Bitmap bitmap, String destPath, int maxSizeKb) throws IOException {
        File file = new File(srcPath);
        if (file.exists()) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Source size in KB, raised to 1 so the division below is never by zero.
            int originalFileSize = (int) file.length() / 1024; // 字节(B)换为千字节(KB)
            if (originalFileSize <= 0) {
                originalFileSize = 1;
            }
            // Starting quality scales with target size over source size, plus 5, capped at 100.
            // Example: a 2000 KB file with maxSizeKb 200 starts at 200*100/2000+5 = 15.
            int options = maxSizeKb * 100 / originalFileSize + 5;
            // 质量不能超过100
            if (options > 100) {
                options = 100;
            }

            Log.i(TAG,"compressAndGenImage:options:" + options);

            /** @description 质量压缩：按初始质量系数压缩 */
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);

            /** @description 质量压缩方法：这里压缩options%，把压缩后的数据存放到baos中 */
            int length = baos.toByteArray().length;
            // Each pass lowers quality by 10, clamped at 0. The loop stops once the kilobyte count
            // fits or quality reaches 0, so the output can still exceed maxSizeKb.
            while (length / 1024 > maxSizeKb && options > 0) {
                baos.reset();// 重置baos即清空baos
                options = options - 10;
                if (options < 0) {
                    options = 0;
                }
                /** @description 质量压缩方法：这里压缩options%，把压缩后的数据存放到baos中 */
                baos.reset();// 重置baos即清空baos
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                length = baos.toByteArray().length;
                Log.i(TAG,"compressAndGenImage:options:" + options);
            }

            Log.i(TAG,"compressAndGenImage:length:" + baos.toByteArray().length / 1024);
            /** @description 写入目标文件 */
            FileOutputStream fos = new FileOutputStream(destPath);
            try {
                fos.write(baos.toByteArray());
                fos.flush();
            } finally {
                fos.close();
            }
        }
    }


    /**
     * 通过Bitmap的inSampleSize属性进行压缩
     * @param bitmap
     * @param destFileName
     * @param width
     * @param height
     * @throws FileNotFoundException
     */
    public static void compressBySampleSize(Bitmap bitmap, String destFileName, float width, float height) throws FileNotFoundException {

        /* 得到压缩比例 */
        Bitmap sampleBitmap = ratio(bitmap, width, height);
		/* 保存 */
        storeImage(sampleBitmap, destFileName);
    }

    /**
     * 通过Bitmap的inSampleSize属性进行压缩
     * @param srcFileName
     * @param destFileName
     * @param width
     * @param height
     * @throws FileNotFoundException
     */
    public static void compressBySampleSize(String srcFileName, String destFileName, float width, float height,boolean needDeleteSrcFile) throws FileNotFoundException {

        /* 得到压缩比例 */
        Bitmap sampleBitmap = ratio(srcFileName, width, height);
		/* 保存 */
        storeImage(sampleBitmap, destFileName);

        // Reached only if storeImage returned without throwing, so a failed save keeps the source.
        if (needDeleteSrcFile) {
            File file = new File(srcFileName);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 这个方法是用来保存图片,这里传入的是Bitmap对象和保存的路径.
     */
    public static void storeImage(Bitmap image, String filePath) throws FileNotFoundException {
        // The stream opens before compressing, so a bad path throws FileNotFoundException. The
        // stream is closed even if compress throws, and close failures are only printed.
        FileOutputStream out = new FileOutputStream(filePath);
        // 格式为 JPEG，照相机拍出的图片为JPEG格式的，PNG格式的不能显示在相册中
        try {
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 分段解析图像
     * @param filePath
     * @return
     */
    public static Bitmap getBitmap(String filePath){
        Bitmap bitmap = null;
        boolean parseOK = false;
        int inSampleSize = 1;

        // Each OutOfMemoryError raises inSampleSize by one and retries. An unreadable file makes
        // decodeFile return null, which ends the loop and is returned.
        while (!parseOK){
            try {
                Log.i(TAG,"getBitmap:inSampleSize:" + inSampleSize);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;
                options.inInputShareable = true; // 设置图片可以被回收
                options.inSampleSize = inSampleSize;  // 图片长宽方向缩小倍数
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap = BitmapFactory.decodeFile(filePath, options);
                Log.i(TAG,"getBitmap:" + bitmap);

                parseOK = true;
            }catch (OutOfMemoryError e){
                Log.i(TAG,"getBitmap:" + e.getMessage());
                inSampleSize++;
            }
        }
        return bitmap;
    }
}
