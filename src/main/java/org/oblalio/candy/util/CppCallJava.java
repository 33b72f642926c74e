package org.oblalio.candy.util;

import android.content.Context;

import java.io.File;

import org.oblalio.candy.activity.c_game_candy;

/**
 * The native engine's door into Java.
 */
public class CppCallJava {

	/**
	 * The game's picture folder, "candy_pic" under the app's external files dir (or its files dir
	 * when there is no external storage), created if missing. No trailing "/".
	 */
	public static String getCandyPicDir() {
		Context context = c_game_candy.instance;
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		File dir = new File(root, "candy_pic");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
