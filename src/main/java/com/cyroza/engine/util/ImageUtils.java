/*
 * Converts icons between byte arrays and Drawables. Decoding first reads only the image bounds,
 * then takes a sample size from the two private helpers so the bitmap holds roughly 16384 pixels
 * at most, and decodes again. Encoding draws non-bitmap drawables onto a new bitmap and compresses
 * it to PNG.
 */
package com.cyroza.engine.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUtils
{
	/**
	 * -1 disables either limit. lowerBound is the smallest scale keeping width×height/scale²
	 * within maxNumOfPixels, e.g. 1000×1000 with 16384 gives ceil(sqrt(61.04)) = 8; a given side
	 * limit wins unless below lowerBound.
	 */
	private static int computeRawSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels)
	{
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));

		int upperBound = minSideLength == -1 ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		}
		return minSideLength != -1 ? upperBound : lowerBound;
	}

	private static int computePowerOfTwoSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels)
	{
		int initialSize = computeRawSampleSize(options, minSideLength, maxNumOfPixels);

		int roundedSize;
		// Sizes up to 8 round up to a power of two (5 becomes 8); larger ones round up to a
		// multiple of 8 (12 becomes 16).
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize)
				roundedSize <<= 1;
		}
		else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	public static Drawable bytesToDrawable(Context context, byte[] iconBytes)
	{
		Drawable icon = null;
		if ((iconBytes != null) && (iconBytes.length > 0))
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// This pass only fills outWidth and outHeight without allocating a bitmap, so the
			// sample size is known before the real decode.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length, opts);
			opts.inSampleSize = computePowerOfTwoSampleSize(opts, -1, 16384);
			opts.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length, opts);
			icon = new BitmapDrawable(context.getResources(), bitmap);
		}
		return icon;
	}

	public static byte[] toBytes(Drawable drawable) {
		Bitmap bitmap = null;
		if ((drawable instanceof BitmapDrawable)) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Non-bitmap drawables are drawn at their intrinsic size; only opaque drawables use
			// RGB_565 and others keep alpha in ARGB_8888.
			bitmap = Bitmap.createBitmap(
					drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(),
					drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, 
					drawable.getIntrinsicWidth(), 
					drawable.getIntrinsicHeight());

			drawable.draw(canvas);
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 0 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
		byte[] bytes = out.toByteArray();
		if (out != null)
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		return bytes;
	}
}
