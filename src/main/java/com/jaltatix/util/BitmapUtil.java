/*
 * Builds new bitmaps from existing ones: it overlays one image on a copy of another, joins two
 * side by side or stacked after scaling one to match, and scales, crops, rotates, skews or mirrors
 * through a Matrix passed to Bitmap.createBitmap. The merge methods return null for a null or
 * recycled input and leave their inputs alone. The single-image transforms recycle the input
 * whenever createBitmap returned a different object, so callers must stop using the bitmap they
 * passed in.
 */
package com.jaltatix.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapUtil {
	private static final String TAG = BitmapUtil.class.getSimpleName();

	/**
	 * The back image is copied into a mutable ARGB_8888 bitmap, so the original stays untouched.
	 * The src region of the front image is stretched into dest on that copy.
	 */
	public static Bitmap mergeBitmap(Bitmap backBitmap, Bitmap frontBitmap,Rect src ,RectF dest) {
		if (backBitmap == null || backBitmap.isRecycled() || frontBitmap == null
				|| frontBitmap.isRecycled()) {
			Log.e("mergeBitmap", "backBitmap=" + backBitmap + ";frontBitmap="
					+ frontBitmap);
			return null;
		}
		Bitmap bitmap = backBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(frontBitmap, src, dest, null);
		return bitmap;
	}
	
	/**
	 * With isSame true both images are matched to the taller height, with false to the shorter
	 * one. Only the image that differs is rescaled, keeping its aspect ratio. Example: left
	 * 100x200 and right 50x100 with isSame true give height 200, the right image becomes 100x200
	 * and the result is 200x200. With isSame false the height is 100, the left image becomes
	 * 50x100 and the result is 100x100.
	 */
	public static Bitmap mergeBitmap_LR(Bitmap leftBitmap, Bitmap rightBitmap,boolean isSame) {
		if (leftBitmap == null || leftBitmap.isRecycled() || rightBitmap == null || rightBitmap.isRecycled()) {
			Log.e("mergeBitmap_LR", "leftBitmap=" + leftBitmap + ";rightBitmap="
					+ rightBitmap);
			return null;
		}
		int height;
		if(isSame){
			if(leftBitmap.getHeight()>rightBitmap.getHeight()){
				height = leftBitmap.getHeight();
			}else{
				height = rightBitmap.getHeight();
			}
		}else{
			if(leftBitmap.getHeight()<rightBitmap.getHeight()){
				height = leftBitmap.getHeight();
			}else{
				height = rightBitmap.getHeight();
			}
		}
		
		// One branch suffices because height always equals one of the two heights. Rescaled copies
		// are new bitmaps, and the caller's originals are not recycled.
		if(leftBitmap.getHeight()!=height){
			leftBitmap = Bitmap.createScaledBitmap(leftBitmap, (int) (1f*leftBitmap.getWidth()/leftBitmap.getHeight()*height), height, false);
		}else if(rightBitmap.getHeight()!=height){
			rightBitmap = Bitmap.createScaledBitmap(rightBitmap, (int)(1f*rightBitmap.getWidth()/rightBitmap.getHeight()*height), height, false);
		}
		int width = leftBitmap.getWidth() + rightBitmap.getWidth();
		Bitmap bitmap= Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Rect src = new Rect(0, 0, leftBitmap.getWidth(),leftBitmap.getHeight());
		Rect src1 = new Rect(0, 0, rightBitmap.getWidth(),rightBitmap.getHeight());
		Rect dest = new Rect(leftBitmap.getWidth(),0, width,height );
		// The left image uses its own rectangle as destination, which puts it at the origin; the
		// right image fills the remaining width.
		canvas.drawBitmap(leftBitmap, src, src, null);
		canvas.drawBitmap(rightBitmap, src1, dest, null);
		return bitmap;
	}
	
	/**
	 * Vertical counterpart of mergeBitmap_LR: isSame picks the wider or the narrower width, and
	 * the other image is scaled to it keeping its ratio. Example: top 200x100 and bottom 100x100
	 * with isSame false give width 100, the top becomes 100x50 and the result is 100x150.
	 */
	public static Bitmap mergeBitmap_TB(Bitmap topBitmap, Bitmap bottomBitmap,boolean isSame) {
		if (topBitmap == null || topBitmap.isRecycled() || bottomBitmap == null || bottomBitmap.isRecycled()) {
			Log.e("mergeBitmap_TB", "topBitmap=" + topBitmap + ";bottomBitmap="
					+ bottomBitmap);
			return null;
		}
		int width;
		if(isSame){
			if(topBitmap.getWidth()>bottomBitmap.getWidth()){
				width = topBitmap.getWidth();
			}else{
				width = bottomBitmap.getWidth();
			}
		}else{
			if(topBitmap.getWidth()<bottomBitmap.getWidth()){
				width = topBitmap.getWidth();
			}else{
				width = bottomBitmap.getWidth();
			}
		}
		
		if(topBitmap.getWidth()!=width){
			topBitmap =  Bitmap.createScaledBitmap(topBitmap, width,(int) (1f*topBitmap.getHeight()/topBitmap.getWidth()*width), false);
		}else if(bottomBitmap.getWidth()!=width){
			bottomBitmap =  Bitmap.createScaledBitmap(bottomBitmap, width,(int) (1f*bottomBitmap.getHeight()/bottomBitmap.getWidth()*width), false);
		}
		int height = topBitmap.getHeight() + bottomBitmap.getHeight();
		Bitmap bitmap= Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Rect src = new Rect(0, 0, topBitmap.getWidth(),topBitmap.getHeight());
		Rect src1 = new Rect(0, 0, bottomBitmap.getWidth(),bottomBitmap.getHeight());
		Rect dest = new Rect(0, topBitmap.getHeight(),width, height);
		canvas.drawBitmap(topBitmap, src, src, null);
		canvas.drawBitmap(bottomBitmap, src1, dest, null);
		return bitmap;
	}

	
	/**
	 * Scale factors are the target over the current size per axis; for example 200x100 to 100x100
	 * uses 0.5 and 1.0.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null)
			return null;
		int oldHeight = bitmap.getHeight();
		int oldWidth = bitmap.getWidth();
		Matrix m = new Matrix();
		m.postScale((float) width / oldWidth, (float) height
				/ oldHeight);
		Bitmap bitmap_ = Bitmap.createBitmap(bitmap, 0, 0, oldWidth,
				oldHeight, m, false);
		// 如果是同一个就不回收
		if (!bitmap_.equals(bitmap) && !bitmap.isRecycled())
			bitmap.recycle();
		return bitmap_;
	}

	/**
	 * Uses one factor for both axes, so 0.5 turns a 400x300 image into 200x150. Unlike the other
	 * overload, it recycles a distinct source without checking isRecycled first.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, float size) {
		if (bitmap == null)
			return null;
		int oldHeight = bitmap.getHeight();
		int oldWidth = bitmap.getWidth();
		Matrix m = new Matrix();
		// 缩小或放大以后的比例大小:宽度与高度
		m.preScale(size, size);
		Bitmap bitmap_ = Bitmap.createBitmap(bitmap, 0, 0, oldWidth,
				oldHeight, m, false);
		// 如果是同一个就不做处理:
		if (bitmap_.equals(bitmap)) {
			return bitmap_;
		} else {
			bitmap.recycle();
		}
		return bitmap_;
	}
	/**
	 * x:表示偏移位置的x坐标 y:表示偏移位置的y坐标 width:表示切割出来图像之后的宽度(可以是内存的宽度)
	 * height:表示切割出来图像之后的高度
	 */
	public static Bitmap cropBitmap(Bitmap bitmap) {
		// 原图的高度与宽度
		int oldHeight = bitmap.getHeight();
		int oldWidth = bitmap.getWidth();
		// The window width is half the shorter side and its height is that width divided by 1.2.
		// It is taken from the top edge, starting one third across. Since x plus width is at most
		// a third plus a half of oldWidth, the window always fits. Example: 900x600 gives minWidth
		// 300, x 300 and height 250. A shorter side of 1 gives width 0, which createBitmap rejects
		// with an exception.
		int minWidth = oldHeight;
		if(oldHeight>oldWidth)
			minWidth = oldWidth;
		minWidth = minWidth/2;
		
		return Bitmap.createBitmap(bitmap, oldWidth/3, 0, minWidth, (int)(minWidth/1.2), null, false);
	}

	/**
	 * The result is sized to the bounding box of the rotated image, so a 90-degree turn of 100x50
	 * yields 50x100. Those sizes are logged before the source is recycled.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, float roatation) {
		if (bitmap == null)
			return null;
		int oldHeight = bitmap.getHeight();
		int oldWidth = bitmap.getWidth();
		Matrix m = new Matrix();
		m.setRotate(roatation);
		Bitmap bitmap_ = Bitmap.createBitmap(bitmap, 0, 0, oldWidth,
				oldHeight, m, false);
		Log.i(TAG, "rotateBitmap:Width:" + bitmap_.getWidth());
		Log.i(TAG, "rotateBitmap:Height:" + bitmap_.getHeight());
		if (bitmap_.equals(bitmap)) {
			return bitmap_;
		} else
			bitmap.recycle();
		return bitmap_;
	}

	/**
	 * Applies a fixed skew of -0.6 along x and -0.3 along y. The output grows to contain the
	 * sheared image, and the source is recycled when a new bitmap came back.
	 */
	public static Bitmap skewBitmap(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		int oldHeight = bitmap.getHeight();
		int oldWidth = bitmap.getWidth();
		Matrix m = new Matrix();
		// 设置x、y方向上的变化比例
		m.postSkew(-0.6f, -0.3f);
		Bitmap bitmap_ = Bitmap.createBitmap(bitmap, 0, 0, oldWidth,
				oldHeight, m, false);
		if (bitmap_.equals(bitmap)) {
			return bitmap_;
		} else {
			bitmap.recycle();
		}
		return bitmap_;
	}

	/**
	 * Scaling x by -1 flips the image left to right, and createBitmap shifts it back into view, so
	 * the size is unchanged.
	 */
	public static Bitmap mirrorBitmap(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix m = new Matrix();
		m.postScale(-1, 1);
		Bitmap bitmap_ = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				m, false);
		if (bitmap_.equals(bitmap)) {
			return bitmap_;
		} else {
			bitmap.recycle();
		}
		return bitmap_;
	}
}
