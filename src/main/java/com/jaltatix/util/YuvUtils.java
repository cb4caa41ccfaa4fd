/*
 * Converts, rotates, mirrors and watermarks raw YUV 4:2:0 frames held in byte arrays, and converts
 * RGB pixels into semi-planar YUV. Planar layouts hold a full-size Y plane and then two
 * quarter-size chroma planes. Semi-planar layouts follow Y with one half-size region of
 * interleaved chroma pairs starting at width*height. The format, rotation and mirror routines
 * handle the Y plane first and then rebuild or reorder that chroma region. No state is shared:
 * callers supply arrays sized width*height*3/2 and even dimensions, because chroma indexing steps
 * two pixels at a time.
 */
package com.jaltatix.util;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class YuvUtils {
    static {
        // Runs once, when the class is first initialized, so the library is in place before any
        // native method below is called.
        AndroidUtil.loadLibrary("yuvc");
    }

    /**
     * 将YV12(yyyy vv uu)转换为NV12(yyyy uvuv)格式
     */
    public static void YV12ToNV12(byte[] src, byte[] dst, int imageWidth, int imageHeight) {
        // The chroma planes are a quarter of the Y plane each. For a 4x4 frame, frameSize is 16
        // and qFrameSize is 4, so V sits at 16..19 and U at 20..23.
        int frameSize = imageWidth * imageHeight;
        int qFrameSize = frameSize / 4;
        System.arraycopy(src, 0, dst, 0, frameSize); // Y
        for (int i = 0; i < qFrameSize; i++) {
            // Each i produces one U,V pair in NV12 order. For the 4x4 case with i=0, dst[16] takes
            // U from src[20] and dst[17] takes V from src[16].
            dst[frameSize + i * 2 + 1] = src[frameSize + i]; // Cr (V)
            dst[frameSize + i * 2] = src[frameSize + qFrameSize + i]; // Cb (U)
        }
    }

    /**
     * 将YV12(yyyy vv uu)转换为I420格式
     */
    public static void YV12ToI420(byte[] src, byte[] dst, int imageWidth, int imageHeight) {
        int frameSize = imageWidth * imageHeight;
        System.arraycopy(src, 0, dst, 0, frameSize); // Y
        int qFrameSize = frameSize / 4;
        // Only the order of the two chroma planes changes. The source V plane moves to the last
        // quarter and the source U plane to the first, giving Y,U,V.
        System.arraycopy(src, frameSize, dst, frameSize + qFrameSize, qFrameSize); // Cr (V)
        System.arraycopy(src, frameSize + qFrameSize, dst, frameSize, qFrameSize); // Cb (U)
    }
    /**
     *
     * 将NV21(YUV420SP)转换为I420
     * @param src 源数据，字节数组大小 = 1.5 * 宽 * 高
     * @param dst 目的数据，字节数组大小 = 1.5 * 宽 * 高
     * @param width 图片宽度
     * @param high 图片高度
     * @return 返回I420格式的数据
     */
    public static byte[] NV21ToI420 (byte[] src, byte[] dst, int width, int high)
    {
        // Each wrap gives a buffer whose position starts at the given offset and whose limit ends
        // after the given length. The three puts therefore fill Y, then the first chroma quarter,
        // then the second, and none can write past its region.
        int frameLength = width * high;
        // Position buffers
        ByteBuffer bufferY = ByteBuffer.wrap(dst, 0, frameLength);
        ByteBuffer bufferCb = ByteBuffer.wrap(dst, frameLength, frameLength / 4);
        ByteBuffer bufferCr = ByteBuffer.wrap(dst, frameLength + frameLength / 4, frameLength / 4);
        //将Y通道复制到目标
        bufferY.put(src, 0, frameLength);
        //NV21的色度数据按VUVU交替存储，拆分到Cr和Cb两个平面
        for (int frameIndex = frameLength; frameIndex < src.length; frameIndex += 2)
        {
            // The loop runs to src.length, so src must be exactly frameLength*3/2 bytes. If the
            // chroma region is longer than two quarter planes, the puts throw
            // BufferOverflowException.
            bufferCr.put(src[frameIndex]);
            bufferCb.put(src[frameIndex + 1]);
        }

        return dst;
    }

    /**
     * 将NV21转换为NV12
     */
    public static void NV21ToNV12(byte[] src, byte[] dst, int imageWidth, int imageHeight) {
        // If src or dst is null, the method returns without writing anything. Otherwise dst gets
        // the same Y plane and the VU pairs reversed to UV.
        int uvIndex = 0, vuIndex = 0;
        if (src == null || dst == null){
            return;
        }
        int framesize = imageWidth * imageHeight;
        System.arraycopy(src, 0, dst, 0, framesize);
        for (int i = 0; i < framesize; i++) {
            dst[i] = src[i];
        }
        vuIndex = framesize;
        uvIndex = framesize;
        // The two loops each step through the framesize/2 interleaved chroma bytes in pairs. The
        // first loop puts each source V into the odd slot; the second puts each U into the even
        // slot.
        for (int j = 0; j < framesize/2; j+=2) {
            dst[uvIndex+j+1] = src[vuIndex+j];
        }
        for (int j = 0; j < framesize/2; j+=2) {
            dst[uvIndex+j] = src[vuIndex+j+1];
        }
    }

    /**
     * 将NV12转换为I420
     */
    public static void NV12ToI420(byte[] src, byte[] dst, int imageWidth, int imageHeight) {
        int frameSize = imageWidth * imageHeight;
        int qFrameSize = frameSize / 4;
        System.arraycopy(src, 0, dst, 0, frameSize); // Y
        // 色度分量交替存储(因此为i * 2与i * 2 + 1)
        for (int i = 0; i < qFrameSize; i++) {
            // Even offsets in NV12 chroma are U and odd offsets are V. For i=1, src[frameSize+2]
            // goes to the U plane and src[frameSize+3] to the V plane at qFrameSize+1.
            dst[frameSize + i] = src[frameSize + i * 2];
            dst[frameSize + qFrameSize + i] = src[frameSize + i * 2 + 1];
        }
    }

    /**
     * 将NV21数据逆时针旋转90度
     */
    public static void YUV420ReverseRotate90(byte[] src, byte[] dst, int width, int height) {
        // The output is height pixels wide and width rows tall. dst therefore has the same length
        // as src, but a row stride of height.
        int frameSize = width * height;
        int halfHeight = height >> 1;
        int k = 0;
        // Output row i is source column width-1-i, read from top to bottom. pos starts at the end
        // of row 0 and moves down one row on each j.
        for (int i = 0; i < width; i++) {
            int pos = width - 1;
            for (int j = 0; j < height; j++) {
                dst[k] = src[pos - i];
                k++;
                pos += width;
            }
        }
        // Chroma is moved as whole VU pairs so the NV21 order survives. With width 4 and i=0,
        // uvPos points at byte 3 of each chroma row, and bytes 2 and 3 are copied in that order.
        for (int i = 0; i < width; i += 2) {
            int pos = frameSize + width - 1;
            for (int j = 0; j < halfHeight; j++) {
                int uvPos = pos - i;
                dst[k] = src[uvPos - 1];
                dst[k + 1] = src[uvPos];
                k += 2;
                pos += width;
            }
        }
    }

    /**
     * 将NV21数据顺时针旋转90度
     */
    public static void YUV420Rotate90(byte[] src, byte[] dst, int width, int height) {
        int frameSize = width * height;
        int k = 0;
        // Output row i is source column i, read from the bottom row up. This turns the image a
        // quarter turn clockwise.
        for (int i = 0; i < width; i++) {
            for (int j = height - 1; j >= 0; j--) {
                dst[k] = src[width * j + i];
                k++;
            }
        }
        // Each output chroma row is the source pair at columns i and i+1, taken from the last
        // chroma row up to the first. The V-then-U order inside each pair is kept.
        for (int i = 0; i < width; i += 2) {
            for (int j = height / 2 - 1; j >= 0; j--) {
                int pos = width * j + frameSize + i;
                dst[k] = src[pos];
                dst[k + 1] = src[pos + 1];
                k += 2;
            }
        }
    }

    /**
     * 将NV21数据旋转180度
     */
    public static void YUV420Rotate180(byte[] src, byte[] dst, int width, int height) {
        int halfHeight = height >> 1;
        int frameSize = width * height;
        int k = 0;
        // Reading Y from the last byte back to the first reverses both the rows and the pixels
        // within each row.
        for (int i = height - 1; i >= 0; i--) {
            for (int j = width - 1; j >= 0; j--) {
                dst[k] = src[width * i + j];
                k++;
            }
        }
        // j starts at width-1 and stops after j=1, so each step takes the pair (j-1, j). Pairs
        // come out in reverse order, but each pair keeps its V,U order.
        for (int i = halfHeight - 1; i >= 0; i--) {
            for (int j = width - 1; j > 0; j -= 2) {
                int pos = width * i + frameSize + j;
                dst[k] = src[pos - 1];
                dst[k + 1] = src[pos];
                k += 2;
            }
        }
    }

    /**
     * 将NV21数据顺时针旋转270度
     */
    public static void YUV420Rotate270(byte[] src, byte[] dst, int width, int height) {
        int halfHeight = height >> 1;
        int frameSize = width * height;
        int k = 0;
        // Output row k is source column width-1-k, read from top to bottom. This is three quarter
        // turns clockwise, and the output is height wide.
        for (int i = width - 1; i >= 0; i--) {
            for (int j = 0; j < height; j++) {
                dst[k] = src[width * j + i];
                k++;
            }
        }
        // Chroma columns are walked from the right in pairs (i-1, i) down every chroma row. The
        // order within each pair is preserved.
        for (int i = width - 1; i > 0; i -= 2) {
            for (int j = 0; j < halfHeight; j++) {
                int pos = width * j + frameSize + i;
                dst[k] = src[pos - 1];
                dst[k + 1] = src[pos];
                k += 2;
            }
        }
    }

    /**
     * 将NV21数据水平镜像（原地修改）
     */
    public static void NV21Mirror(byte[] data, int width, int height) {
        //mirror y
        for (int i = 0; i < height; i++) {
            // Swaps from both ends of each row toward the middle. With an odd width the centre
            // pixel stays in place.
            for (int left = i * width, right = (i + 1) * width - 1; left < right; left++, right--) {
                byte tmp = data[left];
                data[left] = data[right];
                data[right] = tmp;
            }
        }
        //mirror vu，以VU对为单位交换
        int frameSize = width * height;
        for (int i = 0; i < height / 2; i++) {
            // right starts at the last pair of the chroma row, width-2. For width 4, the pair at
            // bytes 0,1 swaps with the pair at 2,3, so V stays before U.
            for (int left = i * width, right = (i + 1) * width - 2; left < right; left += 2, right -= 2) {
                int leftPos = left + frameSize;
                int rightPos = right + frameSize;
                byte tmp = data[leftPos];
                data[leftPos] = data[rightPos];
                data[rightPos] = tmp;
                byte tmp1 = data[leftPos + 1];
                data[leftPos + 1] = data[rightPos + 1];
                data[rightPos + 1] = tmp1;
            }
        }
    }

    /**
     * These are native methods; any call throws UnsatisfiedLinkError if no matching native symbol
     * was loaded.
     */
    public static native void YUVYV12ToNV12(byte[] src,byte[] dst, int imageWidth, int imageHeight);
    public static native void YUVYV12ToI420(byte[] src,byte[] dst, int imageWidth, int imageHeight);
    public static native void YUVNV21ToNV12(byte[] src,byte[] dst, int imageWidth, int imageHeight);
    public static native void YUVNV21ToI420(byte[] src,byte[] dst, int imageWidth, int imageHeight);
    public static native void YUVI420Rotate(byte[] src ,byte[] dst,int imageWidth, int imageHeight, int rotate);

    public static native void YUVI420Mirror(byte[] src ,int imageWidth, int imageHeight);
    /*在yuv上添加水印，不固定水印像素长度
    * data    yuv数据（NV21）
    * w      yuv数据的宽（像素）
    * watermask  水印数据 RGBA
    * ww     水印的宽（像素）
    * strdis   水印开始X坐标（像素）
    * begis    水印开始Y坐标（像素）
    * */
    public static native void addWatermark(byte[] data ,int w, byte[] watermask, int ww, int wh, int strdis, int begis);
    public static native void YUVNV21Mirror(byte[] src ,int imageWidth, int imageHeight);

    /**
     * 由RGB转为YCbCr420SP
     * @param src	rgb数据
     * @param dst   转为YCbCr420SP 结果数据
     * @param w	src数据的宽（像素）
     * @param h	src数据的高（像素）
     */
    public native static void rgb2YCbCr420(int[] src , byte[] dst, int w, int h);

    public static native void addWatermark2(byte[] data ,int dataW, int dataH,byte[] watermask,int ww, int wh, int strdis, int begis, int mode);
    /**
     * Mirrors a YV12 frame in place. The Y plane is reversed row by row, then the two chroma
     * planes are reversed with half-width rows.
     */
    public static void YV12Mirror(byte[] data ,int curW, int curH) {
        //1 mirror y
        for (int i = 0; i < curH; i++) {
            for (int m = curW * i, n = curW * (i + 1) - 1; m < n; m++, n--) {
                byte tmp = data[m];
                data[m] = data[n];
                data[n] = tmp;
            }
        }

        //mirror v
        int base = curW * curH;
        for (int i = 0; i < curH / 2; i++) {
            // Chroma rows are curW/2 bytes. For curW 8 and row i=1, m runs from 4 up and n from 7
            // down.
            for (int m = curW * i / 2, n = curW * (i + 1) / 2 - 1; m < n; m++, n--) {
                byte uv = data[base + m];
                data[base + m] = data[base + n];
                data[base + n] = uv;
            }
        }
        //mirror u
        int view = base / 4 * 5;
        for (int i = 0; i < curH / 2; i++) {
            for (int m = curW * i / 2, n = curW * (i + 1) / 2 - 1; m < n; m++, n--) {
                byte uv = data[view + m];
                data[view + m] = data[view + n];
                data[view + n] = uv;
            }
        }
    }
    /**
     * A null bitmap gives null. Otherwise the packed ARGB pixels go to the Java rgb2YCbCr420
     * below, which allocates its own output.
     */
    public static byte[] getYUVByBitmap(Bitmap myBitmap){
        if (myBitmap == null) {
            return null;
        }else {
            int width=myBitmap.getWidth();
            int height=myBitmap.getHeight();
            Log.i("getYUVByBitmap","width:"+width);
            Log.i("getYUVByBitmap","height:"+height);
            int[] pixels = new int[width * height];
            myBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            // With three arguments, this call resolves to the Java rgb2YCbCr420 and not the native
            // one that takes a destination array.
            return rgb2YCbCr420(pixels,width,height);
        }
    }
    public static int getYuvBufferSize(int width,int height){
        // Every 4:2:0 layout here needs 1.5 bytes per pixel. For example, 640x480 needs 460800
        // bytes.
        int i420InSize = width * height * 3 / 2;
        return i420InSize;
    }
    /**
     * 在NV21数据上叠加水印
     * @param data  yuv数据（NV21）
     * @param curWidth  yuv数据的宽（像素）
     * @param curHeigh  yuv数据的高（像素）
     * @param watermark_data  水印数据：Y平面之后为交替存储的色度数据，Y值为16的像素不叠加
     * @param watermark_w  水印的宽（像素）
     * @param watermark_h  水印的高（像素）
     * @param strat_x  水印开始X坐标（像素）
     * @param strat_y  水印开始Y坐标（像素）
     * @param isCurColor  为-1时，画面较亮处水印显示为黑色；其他值时水印使用固定颜色
     */
    public static void addWatermark3(byte[] data ,int curWidth,int curHeigh,byte[] watermark_data,int watermark_w, int watermark_h, int strat_x, int strat_y,int isCurColor){
        try{
            // Changes are made to a private copy, so the caller's watermark array stays the same
            // across calls. The mode-specific Y and chroma values are written only into that copy.
            byte[] watermark_data_bak=new byte[watermark_data.length];
            System.arraycopy(watermark_data,0,watermark_data_bak,0,watermark_data_bak.length);

            int watermark_22_cur=0;
            int atermark_h_cur=0;
            // 已处理的水印色度数据组数
            int watermark_uv_num=0;

            // h walks the frame rows covered by the watermark. atermark_h_cur is the matching
            // watermark row, and w is both the watermark column and the offset from strat_x.
            for (int h = strat_y;h<watermark_h+strat_y;h++,atermark_h_cur++){
                for (int w = 0;w<watermark_w;w++){
                    int curLine = h*curWidth;
                    int cur_data = strat_x+curLine+w;
                    int cur_data_u128=(data[cur_data]&0xff);
                    // 每2x2个像素处理一次色度
                    if(atermark_h_cur%2==0 && w%2==0){
                        // At the top-left pixel of each 2x2 block, the four watermark Y indices
                        // cover rows atermark_h_cur and atermark_h_cur+1 and columns w and w+1.
                        int cur_curWatermark = atermark_h_cur*watermark_w+w;
                        int cur_curWatermark2 = cur_curWatermark+1;
                        int cur_curWatermark3 = (atermark_h_cur+1)*watermark_w+w;
                        int cur_curWatermark4 = cur_curWatermark3+1;
                        // A watermark Y of 16 or 128 counts as transparent. Only the other pixels
                        // are treated as marked.
                        boolean isWatemark1=watermark_data_bak[cur_curWatermark]!=16&&watermark_data_bak[cur_curWatermark]!=(byte)128;
                        boolean isWatemark2=watermark_data_bak[cur_curWatermark2]!=16&&watermark_data_bak[cur_curWatermark2]!=(byte)128;
                        boolean isWatemark3=watermark_data_bak[cur_curWatermark3]!=16&&watermark_data_bak[cur_curWatermark3]!=(byte)128;
                        boolean isWatemark4=watermark_data_bak[cur_curWatermark4]!=16&&watermark_data_bak[cur_curWatermark4]!=(byte)128;
                        // 画面中对应的VU数据位置
                        int uvIndex=curWidth*curHeigh+(h/2)*curWidth+((strat_x+w)/2)*2;
                        // The colour is changed only when at least one of the four pixels is
                        // marked. Blocks with no marked pixels keep the chroma already stored in
                        // the watermark copy.
                        if(isWatemark1||isWatemark2||isWatemark3||isWatemark4) {
                            if (isCurColor==-1) {
                                //设置水印颜色跟随视频画面变化：由画面的YUV值换算RGB
                                int v_fff=(data[uvIndex]&0xff)-128;
                                int u_fff=(data[uvIndex+1]&0xff)-128;
                                int r_fff=cur_data_u128+(((v_fff*103)>>8)+v_fff);
                                int g_fff=cur_data_u128-(((u_fff*88)>>8)+((v_fff*183)>>8));
                                int b_fff=cur_data_u128+(u_fff+((u_fff*198)>>8));
                                r_fff=r_fff>255?255:(r_fff<0?0:r_fff);
                                g_fff=g_fff>255?255:(g_fff<0?0:g_fff);
                                b_fff=b_fff>255?255:(b_fff<0?0:b_fff);
                                //检测画面是否偏亮
                                if(r_fff>128&&g_fff>128&&b_fff>128){
                                    // On a bright area, marked pixels become Y 0 and the chroma
                                    // becomes 128,128. That chroma is then skipped by the 0x80
                                    // check, so only the black luma reaches the frame.
                                    if(isWatemark1)
                                        watermark_data_bak[cur_curWatermark]=(byte)0;
                                    if(isWatemark2)
                                        watermark_data_bak[cur_curWatermark2]=(byte)0;
                                    if(isWatemark3)
                                        watermark_data_bak[cur_curWatermark3]=(byte)0;
                                    if(isWatemark4)
                                        watermark_data_bak[cur_curWatermark4]=(byte)0;
                                    // watermark_uv_num counts the blocks already handled. This
                                    // gives the offset of this block's chroma pair, just after the
                                    // watermark's Y plane.
                                    watermark_22_cur=watermark_w*watermark_h+watermark_uv_num*2;
                                    watermark_data_bak[watermark_22_cur+1]=watermark_data_bak[watermark_22_cur]=(byte)128;
                                }
                            }else{
                                // When isCurColor is not -1, marked pixels always get Y 80 and
                                // chroma 250,0x5a, whatever is in the frame.
                                if(isWatemark1)
                                    watermark_data_bak[cur_curWatermark]=(byte)80;
                                if(isWatemark2)
                                    watermark_data_bak[cur_curWatermark2]=(byte)80;
                                if(isWatemark3)
                                    watermark_data_bak[cur_curWatermark3]=(byte)80;
                                if(isWatemark4)
                                    watermark_data_bak[cur_curWatermark4]=(byte)80;
                                watermark_22_cur=watermark_w*watermark_h+watermark_uv_num*2;
                                watermark_data_bak[watermark_22_cur]=(byte)250;
                                watermark_data_bak[watermark_22_cur+1]=(byte)0x5a;
                            }
                        }
                        // 色度值为0x80的不写入画面
                        watermark_22_cur=watermark_w*watermark_h+watermark_uv_num*2;
                        // A chroma byte of 0x80 leaves the frame's chroma byte unchanged. Each
                        // byte of the pair is tested on its own.
                        if(watermark_data_bak[watermark_22_cur]!=(byte)0x80){
                            System.arraycopy(watermark_data_bak, watermark_22_cur, data, uvIndex, 1);
                        }
                        watermark_22_cur++;
                        if(watermark_data_bak[watermark_22_cur]!=(byte)0x80){
                            System.arraycopy(watermark_data_bak, watermark_22_cur, data, uvIndex+1, 1);
                        }
                        // Incremented once per 2x2 block, even for blocks with no marked pixels,
                        // so it stays in step with the watermark's chroma layout.
                        watermark_uv_num++;
                    }

                    // Luma is written after the chroma step, so it uses any Y value just changed
                    // in the copy for this block.
                    int cur_curWatermark = atermark_h_cur*watermark_w+w;
                    if(watermark_data_bak[cur_curWatermark]!=16&&watermark_data_bak[cur_curWatermark]!=(byte)128){
                        System.arraycopy(watermark_data_bak,cur_curWatermark, data, cur_data, 1);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception only gets logged, and whatever was written before it stays in data.
            // For example, a watermark extending past the frame raises an index exception.
            Log.i("addWatermark3","Exception:"+e.getMessage());
        }
    }
    /**
     * Produces a semi-planar frame with U at even and V at odd chroma offsets, which is the
     * reverse of NV21.
     */
    public static byte[] rgb2YCbCr420(int[] pixels, int width, int height)
    {
        Log.i("rgb2YCbCr420","begin");
        int len = width * height;
        // The array comes out zeroed and sized width*height*3/2. With odd dimensions, some chroma
        // writes can index past it.
        byte[] yuv = new byte[len * 3 / 2];
        int y, u, v;
        for (int i = 0; i < height; i++)
        {
            for (int j = 0; j < width; j++)
            {
                int rgb = pixels[i * width + j] & 0x00FFFFFF;

                // Bits 16-23 are taken as r and the low byte as b. Alpha is masked off.
                int r = (rgb >> 16) & 0xFF;
                int g = (rgb >> 8) & 0xFF;
                int b = rgb & 0xFF;

                // Fixed-point coefficients scaled by 256, with +128 for rounding before >>8. White
                // (255,255,255) gives Y 235 and U=V=128; black gives Y 16 and U=V=128.
                y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;

                // Y is clamped to a floor of 16, not 0. U and V are clamped to the full 0..255
                // range.
                y = y < 16 ? 16 : (y > 255 ? 255 : y);
                u = u < 0 ? 0 : (u > 255 ? 255 : u);
                v = v < 0 ? 0 : (v > 255 ? 255 : v);
                yuv[i * width + j] = (byte) y;
                // All four pixels of a 2x2 block write the same chroma slot, so the last one, the
                // bottom-right pixel, decides it. For width 4 with i=3 and j=3, the slot is
                // len+4+2.
                yuv[len + (i >> 1) * width + (j & ~1) + 0] = (byte) u;
                yuv[len + +(i >> 1) * width + (j & ~1) + 1] = (byte) v;
            }
        }
        Log.i("rgb2YCbCr420","end");
        return yuv;
    }
    /**
     * Same coefficients as rgb2YCbCr420, but writes V before U (NV21). Chroma is taken only from
     * the top-left pixel of each 2x2 block.
     */
    private  static  byte [] argbToNv21(int[] argb, int width, int height) {
        int frameSize = width * height;
        int yIndex = 0;
        int uvIndex = frameSize;
        int R, G, B, Y, U, V;
        int index = 0;
        byte[] nv21 = new byte[frameSize * 3 / 2];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                R = (argb[index] & 0xff0000) >> 16; // a is not used obviously
                G = (argb[index] & 0xff00) >> 8;
                B = (argb[index] & 0xff) >> 0;
                // well known RGB to YUV algorithm
                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;
                // NV21 has a plane of Y and interleaved planes of VU each sampled
                // by a factor of 2
                // meaning for every 4 Y pixels there are 1 V and 1 U. Note the
                // sampling is every other
                // pixel AND every other scanline.
                nv21[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));
                // index counts all pixels, so with an even width, index%2 matches the column
                // parity. Chroma writes happen only while uvIndex is below nv21.length-2.
                if (j % 2 == 0 && index % 2 == 0 && uvIndex<nv21.length-2) {
                    nv21[uvIndex++] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255 : V));
                    nv21[uvIndex++] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255 : U));
                }
                index++;
            }
        }
        return nv21;
    }
    /**
     * 颜色转换
     * @param colors    待转换颜色数组
     * @return          byte数组，长度为colors数组的三倍
     */
    public static byte[] convertColorToByte(int[] colors) {
        // A null array gives null, and an empty array gives an empty result.
        if (colors == null) {
            return null;
        }
        byte[] data = new byte[colors.length * 3];
        for (int i = 0; i < colors.length; i++) {
            // Alpha is dropped and each int becomes R,G,B bytes. For example, 0xFF336699 becomes
            // 0x33, 0x66, 0x99.
            data[i * 3] = (byte) ((colors[i] >> 16) & 0xff);
            data[i * 3 + 1] = (byte) ((colors[i] >> 8) & 0xff);
            data[i * 3 + 2] = (byte) ((colors[i] >> 0) & 0xff);
        }
        return data;
    }
}
