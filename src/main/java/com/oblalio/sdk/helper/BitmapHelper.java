package com.oblalio.sdk.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ExifInterface;

import com.nostra13.universalimageloader.utils.IoUtils;
import com.oblalio.sdk.utils.LLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Loading, scaling, rotating and saving pictures.
 */
public class BitmapHelper {

	private static final String TAG = "BitmapHelper";

	/** Pictures are sent at most this many pixels wide. */
	private static final int COMPRESS_MAX_WIDTH = 1280;

	/**
	 * Width and height of a picture file without loading it; -1 each when it is not a picture.
	 */
	public static ArrayList<Integer> getBitmapSize(String fileName) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, options);
		ArrayList<Integer> size = new ArrayList<Integer>();
		size.add(options.outWidth);
		size.add(options.outHeight);
		return size;
	}

	/**
	 * Loads a picture file at most maxWidth pixels wide, marked with densityDpi (0 leaves the
	 * default). Returns null when the file is not a picture or memory runs out, so callers can try
	 * a smaller width.
	 */
	public static Bitmap loadAndAdjustSizeByFileName(String fileName, int maxWidth, int densityDpi) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, options);
		if (options.outWidth <= 0) {
			return null;
		}
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= maxWidth) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inDensity = densityDpi;
		options.inTargetDensity = densityDpi;
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);
			if (bitmap != null && bitmap.getWidth() > maxWidth) {
				Bitmap scaled = adjustSize(bitmap, maxWidth);
				if (scaled != bitmap) {
					free(bitmap);
				}
				bitmap = scaled;
			}
			return bitmap;
		} catch (OutOfMemoryError e) {
			LLog.w(TAG, "out of memory loading " + fileName);
			return null;
		}
	}

	/**
	 * Scales to width, keeping the aspect ratio.
	 */
	public static Bitmap adjustSize(Bitmap bitmap, int width) {
		if (bitmap == null || bitmap.getWidth() == width) {
			return bitmap;
		}
		int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * The size a picture file is shown at: its own size, scaled down to the screen's width when
	 * wider. Null when the file is not a picture.
	 */
	public static ArrayList<Integer> adjustImageViewReturnSize(Context context, String fileName, int densityDpi) {
		ArrayList<Integer> size = getBitmapSize(fileName);
		int width = size.get(0);
		int height = size.get(1);
		if (width <= 0 || height <= 0) {
			return null;
		}
		int screenWidth = PhoneHelper.getScreenWidth(context);
		if (width > screenWidth) {
			height = height * screenWidth / width;
			width = screenWidth;
		}
		size.set(0, width);
		size.set(1, height);
		return size;
	}

	/**
	 * Writes a picture file again as JPEG of the given quality, at most COMPRESS_MAX_WIDTH wide, into
	 * the picture cache and returns the new path. A file that is not a picture is returned as it
	 * is.
	 */
	public static String compressFileFromBmp(String fileName, int quality) {
		Bitmap bitmap = loadAndAdjustSizeByFileName(fileName, COMPRESS_MAX_WIDTH, 0);
		if (bitmap == null) {
			return fileName;
		}
		String path = saveBitmapToDiskFileByJpeg(bitmap, FileHelper.cacheCreateCacheFileByFileNameForPic(), quality);
		free(bitmap);
		return path == null ? fileName : path;
	}

	/**
	 * The largest centred circle of the bitmap, transparent outside.
	 */
	public static Bitmap convertToRound(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
		return output;
	}

	public static void free(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * The rotation that the file's EXIF orientation asks for: 0, 90, 180 or 270.
	 */
	public static int readPictureDegree(String fileName) {
		try {
			int orientation = new ExifInterface(fileName).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * The bitmap turned clockwise by degree; with 0 the same bitmap may come back.
	 */
	public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Downloads a picture to fileName.
	 */
	public static void saveBitmapFromUrl(String url, String fileName, Context context) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				OutputStream out = new FileOutputStream(fileName);
				try {
					IoUtils.copyStream(in, out, null);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			LLog.w(TAG, "download " + url + ": " + e);
		}
	}

	/**
	 * Saves as PNG.
	 */
	public static void saveBitmapToDiskFile(Bitmap bitmap, String fileName) {
		save(bitmap, fileName, Bitmap.CompressFormat.PNG, 100);
	}

	/**
	 * Saves as JPEG and returns fileName, or null when it could not be written.
	 */
	public static String saveBitmapToDiskFileByJpeg(Bitmap bitmap, String fileName, int quality) {
		return save(bitmap, fileName, Bitmap.CompressFormat.JPEG, quality) ? fileName : null;
	}

	private static boolean save(Bitmap bitmap, String fileName, Bitmap.CompressFormat format, int quality) {
		File file = new File(fileName);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				return bitmap.compress(format, quality, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			LLog.w(TAG, "save " + fileName + ": " + e);
			return false;
		}
	}
}
