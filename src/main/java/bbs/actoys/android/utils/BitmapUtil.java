/*
 * Shrinks, rotates and saves photos as JPEG. scaleFile decodes a file with resizeBitmapFromFile at
 * a power-of-two sample size and turns it upright by the angle from getExifOrientation. It then
 * writes it to the app cache dir under the same file name through writeBitmap2SD and recycles both
 * bitmaps.
 */
package bbs.actoys.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class BitmapUtil {

	public static final int IMAGE_MAX_SIZE = 1200;

	/**
	 * Reads only the bounds first, then doubles the sample size until one side fits. With 1200
	 * limits, 4000x3000 stops at 4 (1000x750). 4000x1300 stops at 2 because 1300/2 fits, giving
	 * 2000x650 with the long side still above the limit.
	 */
	public static Bitmap resizeBitmapFromFile(String imageFilePath,
			int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageFilePath, options);
		int width = options.outWidth;
		int height = options.outHeight;
		int inSampleSize = 1;
		if (height > maxWidth || width > maxHeight) {
			while (height / inSampleSize > maxWidth
					&& width / inSampleSize > maxHeight) {
				inSampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		Bitmap imageResize = BitmapFactory.decodeFile(imageFilePath, options);
		Logger.logD(null, "max size" + maxWidth + "*" + maxHeight);
		Logger.logD(null, "original size:" + width + "*" + height);
		Logger.logD(null, "output size:" + options.outWidth + "*"
				+ options.outHeight);
		return imageResize;
	}

	/**
	 * Defaults to quality 100.
	 */
	public static void writeBitmap2SD(Bitmap bitmap, String fileName) {
		writeBitmap2SD(bitmap, fileName, 100);
	}

	/**
	 * write bitmap to sd card, a wrapper method
	 * 
	 * @param bitmap
	 * @param fileName
	 *            path + filename
	 * @param quality
	 */
	public static void writeBitmap2SD(Bitmap bitmap, String fileName, int quality) {
		// Always writes JPEG, whatever extension the file name has.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		FileUtils.write2SDCard(fileName, baos.toByteArray());
	}

	/**
	 * Returns the cached JPEG path, or null if it could not be written or an OutOfMemoryError
	 * occurs. Throws if decoding gives a null bitmap.
	 */
	public static String scaleFile(String path, int maxSize) {
		Bitmap bitmap = BitmapUtil.resizeBitmapFromFile(path, maxSize, maxSize);
		// Rotation about the origin. createBitmap with this matrix gives the upright copy, with
		// width and height swapped for 90 and 270.
		Matrix m = new Matrix();
		int angle = getExifOrientation(path);
		m.setRotate(angle);
		String compressPath = null;
		try {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Bitmap scaledBitMap = Bitmap.createBitmap(bitmap, 0, 0, width,
					height, m, true);
			File filePath = new File(path);
			compressPath = AppUtils.getCacheDir() + filePath.getName();
			BitmapUtil.writeBitmap2SD(scaledBitMap, compressPath);
			// A failed write leaves no file, and then no path is returned.
			if (!new File(compressPath).exists()) {
				compressPath = null;
			}
			scaledBitMap.recycle();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			if (null != bitmap) {
				bitmap.recycle();
			}
		}
		return compressPath;
	}

	/**
	 * Maps the EXIF rotate tags to 90, 180 or 270 degrees. An unreadable file, a missing tag or
	 * any other value, such as normal or mirrored, gives 0, so scaleFile leaves the image
	 * unrotated.
	 */
	public static int getExifOrientation(String filepath) {
		int degree = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(filepath);
		} catch (IOException ex) {
			Logger.logE(null, "cannot read exif");
		}
		if (exif != null) {
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, -1);
			if (orientation != -1) {
				// We only recognize a subset of orientation tag values.
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;

				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;

				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				default:
					break;
				}

			}
		}

		return degree;
	}

}
