package com.oblalio.sdk.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.oblalio.sdk.R;
import com.oblalio.sdk.helper.PhoneHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	/**
	 * Puts a local file into the image loader's disk cache under url, so an uploaded picture shows
	 * from the cache without being downloaded again.
	 */
	public static void copyToDiskCache(String localPath, String url) throws IOException {
		InputStream in = new FileInputStream(localPath);
		try {
			ImageLoader.getInstance().getDiskCache().save(url, in, null);
		} finally {
			in.close();
		}
	}

	/**
	 * Moves a local file to dir under the name the chat gives url's file (its hash code plus
	 * suffix), then deletes the original.
	 */
	public static void copyFileToDiskCacheAndDelete(String dir, String localPath, String url, String suffix) throws IOException {
		File src = new File(localPath);
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dir + new HashCodeFileNameGenerator().generate(url) + suffix);
			try {
				IoUtils.copyStream(in, out, null);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		src.delete();
	}

	public static void playSendMessageSound(Context context) {
		PhoneHelper.playMusic(context, R.raw.weme_send_message);
	}
}
