package com.oblalio.library.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.oblalio.sdk.helper.BitmapHelper;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.FileHelper;

import java.io.File;

/**
 * The image loader's bitmap work: local copies of pictures by URL, and rounded cached pictures.
 */
public class c_bitmap {

	/**
	 * The picture at local_path, at most width pixels wide and marked with density, its corners
	 * rounded to a radius of pixels (none when pixels <= 0); null when the file is not a picture.
	 */
	public static BitmapDrawable get_round_cache_picture(Context context, String local_path, int pixels, int width, int density) {
		Bitmap bitmap = BitmapHelper.loadAndAdjustSizeByFileName(local_path, width, density);
		if (bitmap == null) {
			return null;
		}
		if (pixels > 0) {
			Bitmap round = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			BitmapHelper.free(bitmap);
			bitmap = round;
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			// Each corner drops the pixels outside its quarter circle, mirrored to all four corners.
			for (int x = 0; x < pixels && x < w; x++) {
				for (int y = 0; y < pixels && y < h; y++) {
					float dx = pixels - x - 0.5f, dy = pixels - y - 0.5f;
					if (dx * dx + dy * dy > pixels * pixels) {
						bitmap.setPixel(x, y, Color.TRANSPARENT);
						bitmap.setPixel(w - 1 - x, y, Color.TRANSPARENT);
						bitmap.setPixel(x, h - 1 - y, Color.TRANSPARENT);
						bitmap.setPixel(w - 1 - x, h - 1 - y, Color.TRANSPARENT);
					}
				}
			}
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/** Where the picture at str_url is kept on this device, named by the URL's md5. */
	public static String get_local_path_by_url(String str_url) {
		String name = CharHelper.getMd5Str(str_url);
		return FileHelper.cacheCreateCacheFileDirByFileName(name) + name;
	}

	/** Downloads the picture at str_url to its local path; that path, or null when nothing came. */
	public static String load_by_url_return_path(String str_url) {
		String path = get_local_path_by_url(str_url);
		BitmapHelper.saveBitmapFromUrl(str_url, path, null);
		return new File(path).length() > 0 ? path : null;
	}
}
