/*
 * Static helpers for image files and bitmaps. renamedBmpPath finds an unused file name by adding a
 * number. Each decode method first reads only the image bounds with inJustDecodeBounds, derives an
 * integer inSampleSize from the ratio of real size to target size, and then decodes again at that
 * sample size. The view-size and required-size versions take the smaller of the two ratios, while
 * the HeightReqSize versions take the larger. rotateBitmapHeight rotates a bitmap that is wider
 * than it is tall by 90 degrees.
 */
package com.dravolor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
	private static final String Tag = BitmapUtil.class.getName();

	/*
	 * 重命名文件，图片，音频等
	 */
	public static String renamedBmpPath(String bmpPath) {
		// Null is returned when bmpPath itself does not exist.
		String newPath = null;
		// The path needs a dot; without one, lastIndexOf gives -1 and substring throws. Example:
		// if photo.jpg exists, photo_New1.jpg, photo_New2.jpg and so on are tried until one does
		// not exist.
		int li = bmpPath.lastIndexOf(".");
		String path = bmpPath.substring(0, li);// 文件名称
		String postfix = bmpPath.substring(li, bmpPath.length());// 后缀
		int i = 0;
		File f = new File(bmpPath);
		while (f.exists()) {
			i++;
			newPath = path + "_New" + i + postfix;
			f = new File(newPath);
		}
		return newPath;
	}

	/*
	 * 根据view的大小获取要求的位图对象
	 */
	public static Bitmap decodeBitmapInViewSize(ImageView view, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);// 解析后,此时options的outHeight和outWidth有值了

		// 图片实际高度、宽度
		float realHeight = options.outHeight;
		float realWidth = options.outWidth;
		// view高度、宽度
		float viewHeight = view.getHeight();
		float viewWidth = view.getWidth();
		Log.i(Tag, "真实图片高度：" + realHeight + "宽度:" + realWidth);
		Log.i(Tag, "View高度：" + viewHeight + "宽度:" + viewWidth);

		// 求宽高的缩放比
		int heightRatio = Math.round(realHeight / viewHeight);
		// Example: a 3000-high, 2000-wide image in a 1000 by 1000 view gives ratios 3 and 2, and
		// the smaller, 2, decodes it at 1500 by 1000.
		int widthRatio = Math.round(realWidth / viewWidth);
		// 取小的那个值，确保图片不会充不满view，采用黑边
		heightRatio = heightRatio < widthRatio ? heightRatio : widthRatio;

		// A ratio of 0, for an image under half the target size, becomes 1 so the image decodes at
		// full size. The decoder may round other values down to a power of two.
		options.inSampleSize = heightRatio > 0 ? heightRatio : 1;// 压缩比
		options.inJustDecodeBounds = false;

		// 重新读取到内存中
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// decodeFile returns null when the file cannot be decoded, and this call then throws a
		// NullPointerException.
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Log.i(Tag, "缩略图高度：" + h + "宽度:" + w);
		return bitmap;
	}

	/*
	 * 根据要求的宽度、高度大小获取位图对象
	 */
	public static Bitmap decodeBitmapInReqSize(String path, int reqWidth,
			int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 仅仅解码边缘宽高，不把图片读入内存中
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);// 解析后,此时options的outHeight和outWidth有值了

		// 图片实际高度、宽度
		int realHeight = options.outHeight;
		int realWidth = options.outWidth;
		Log.e(Tag, "真实图片高度：" + realHeight + "宽度:" + realWidth);
		Log.e(Tag, "要求的高度：" + reqHeight + "宽度:" + reqWidth);

		// 求宽高的缩放比
		int heightRatio = Math.round((float) realHeight / reqHeight);
		int widthRatio = Math.round((float) realWidth / reqWidth);
		// 取小的那个值，确保图片不会充不满view，采用黑边
		heightRatio = heightRatio < widthRatio ? heightRatio : widthRatio;

		options.inSampleSize = heightRatio > 0 ? heightRatio : 1;// 压缩比
		options.inJustDecodeBounds = false;
		// 重新读取到内存中
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Log.e(Tag, "缩略图高度：" + h + "宽度:" + w);
		return bitmap;
	}

	/*
	 * 根据要求的宽度、高度大小获取位图对象
	 */
	public static Bitmap decodeBitmapInHeightReqSize(String path, int reqWidth,
			int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 仅仅解码边缘宽高，不把图片读入内存中
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);// 解析后,此时options的outHeight和outWidth有值了

		// 图片实际高度、宽度
		int realHeight = options.outHeight;
		int realWidth = options.outWidth;
		Log.e(Tag, "原图片高度：" + realHeight + "宽度:" + realWidth);
		Log.e(Tag, "要求的高度：" + reqHeight + "宽度:" + reqWidth);

		// 求宽高的缩放比
		int heightRatio = Math.round((float) realHeight / reqHeight);
		int widthRatio = Math.round((float) realWidth / reqWidth);
		// 取大的那个值，确保图片不超过要求的大小
		heightRatio = heightRatio > widthRatio ? heightRatio : widthRatio;

		options.inSampleSize = heightRatio > 0 ? heightRatio : 1;// 压缩比
		options.inJustDecodeBounds = false;
		// 重新读取到内存中
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Log.e(Tag, "压缩后的缩略图高度：" + h + "宽度:" + w);
		return bitmap;
	}

	/*
	 * 根据要求的宽度、高度大小获取位图对象
	 */
	public static Bitmap decodeStreamBitmapInHeightReqSize(InputStream is, int reqWidth,
			int reqHeight) {
		// Stream version of decodeBitmapInHeightReqSize. The stream is marked before the bounds
		// pass and reset to that mark for the full decode.
		is = new BufferedInputStream(is);
		// Marking with Integer.MAX_VALUE lets the buffer keep every byte the bounds pass reads, so
		// memory grows with how far that pass reads. The caller's stream is not closed here.
		is.mark(Integer.MAX_VALUE);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 仅仅解码边缘宽高，不把图片读入内存中
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is,null,options);// 解析后,此时options的outHeight和outWidth有值了

		// 图片实际高度、宽度
		int realHeight = options.outHeight;
		int realWidth = options.outWidth;
		Log.e(Tag, "原图片高度：" + realHeight + "宽度:" + realWidth);
		Log.e(Tag, "要求的高度：" + reqHeight + "宽度:" + reqWidth);

		// 求宽高的缩放比
		int heightRatio = Math.round((float) realHeight / reqHeight);
		int widthRatio = Math.round((float) realWidth / reqWidth);
		// 取大的那个值，确保图片不超过要求的大小
		heightRatio = heightRatio > widthRatio ? heightRatio : widthRatio;

		options.inSampleSize = heightRatio > 0 ? heightRatio : 1;// 压缩比
		options.inJustDecodeBounds = false;
		// 重新读取到内存中
		try {
			// If reset fails, the error is only printed and the second decode reads on from the
			// current position.
			is.reset();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Log.e(Tag, "压缩后的缩略图高度：" + h + "宽度:" + w);
		return bitmap;
	}

	/*
	 * 根据bitmap高度大小进行旋转
	 */
	public static Bitmap rotateBitmapHeight(Bitmap bitmap) {
		Matrix m = new Matrix();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Only a bitmap wider than tall is rotated; the 90 degree turn swaps its sides, so 800 by
		// 600 becomes 600 by 800. Other bitmaps go through createBitmap with an identity matrix.
		if (width > height) {
			// 宽大于高
			m.setRotate(90);
		} // 否则都不旋转
			// 如果是旋转90度，或者270度，x和y会交换
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
		Log.e(Tag, "旋转后 高度："+bitmap.getHeight() + " 宽度:"+bitmap.getWidth());
		return bitmap;
	}
}
