/*
 * Decodes image files at reduced size and reshapes bitmaps. Every decode goes through decodeFile,
 * which first reads only the bounds and then decodes at a power-of-two sample size. getImage then
 * scales the result exactly, and ImageCrop cuts a centred square. A source that is replaced is
 * recycled (by getImage always, by ImageCrop on request), so callers must not use it afterwards.
 */
package com.galravia.orchard.decoratelive.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

	/**
	 * 缩小解码图片文件，用于上传和显示
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		return decodeFile(filePath, 480, 800);
	}

	/**
	 * JPEG压缩
	 */
	public static ByteArrayOutputStream compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 80 of 100, and the whole JPEG stays in memory in the returned stream.
		image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		return baos;
	}

	/**
	 * 解码图片并缩到width x height之内
	 * @param keepRatio true 保持宽高比，不放大; false 拉伸到width x height
	 */
	public static Bitmap getImage(String filePath, int width, int height, boolean keepRatio) {
		Bitmap bitmap = decodeFile(filePath, width, height);
		float scaleW = (float) width / bitmap.getWidth();
		float scaleH = (float) height / bitmap.getHeight();
		if (keepRatio) {
			// Example: a 1000x500 file in a 200x200 box decodes at sample 4 to 250x125, giving
			// scales 0.8 and 1.6. With keepRatio both become 0.8, giving 200x100; without it the
			// result is stretched to 200x200. Capping at 1 keeps small images from growing.
			scaleW = Math.min(1f, Math.min(scaleW, scaleH));
			scaleH = scaleW;
		}
		// Keeps each side at least 1 pixel, since createScaledBitmap rejects a zero size, which a
		// very thin image could round to.
		int w = Math.max(1, Math.round(bitmap.getWidth() * scaleW));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scaleH));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
		// createScaledBitmap can return the source itself when the size is unchanged, and
		// recycling it then would ruin the result.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/**
	 * 按正方形裁切图片，取中间部分
	 * @param isRecycled 是否回收原图
	 */
	public static Bitmap ImageCrop(Bitmap bitmap, boolean isRecycled) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int wh = Math.min(w, h);
		// Offsets centre the square. Example: 400x300 gives side 300, x offset 50 and y offset 0.
		Bitmap square = Bitmap.createBitmap(bitmap, (w - wh) / 2, (h - wh) / 2, wh, wh);
		// For an already square bitmap createBitmap can hand back the source itself, which must
		// then stay alive.
		if (isRecycled && square != bitmap) {
			bitmap.recycle();
		}
		return square;
	}

	/**
	 * 按2的幂采样解码，结果宽高都小于2*width x 2*height
	 */
	private static Bitmap decodeFile(String filePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int inSampleSize = 1;
		// Doubles the sample while a halved image would still reach the box on either side, so the
		// decode ends below twice the box. Example: 3000x2000 in a 480x800 box goes 1, 2, 4 and
		// stops at 4, decoding about 750x500. width and height must be above zero, or the loop
		// never ends.
		while (options.outWidth / (inSampleSize * 2) >= width || options.outHeight / (inSampleSize * 2) >= height) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
