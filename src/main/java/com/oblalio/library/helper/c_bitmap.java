package com.oblalio.library.helper;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

/**
 * The image loader's bitmap work: local copies of pictures by URL, and rounded cached pictures.
 */
public class c_bitmap {

	public static BitmapDrawable get_round_cache_picture(Context context, String local_path, int pixels, int width, int density) {
		throw new UnsupportedOperationException();
	}

	public static String get_local_path_by_url(String str_url) {
		throw new UnsupportedOperationException();
	}

	public static String load_by_url_return_path(String str_url) {
		throw new UnsupportedOperationException();
	}
}
