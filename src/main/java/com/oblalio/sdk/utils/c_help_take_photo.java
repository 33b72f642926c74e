package com.oblalio.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.oblalio.sdk.comm.GalleryConstant;

import java.io.File;
import java.util.ArrayList;

/**
 * Camera and MediaStore gallery access for the picture picker.
 */
public class c_help_take_photo {

	/**
	 * Opens the camera to write a photo to save_path; the result comes back under request_code.
	 */
	public static void start_take_photo(Activity activity, String save_path, int request_code) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(save_path)));
		activity.startActivityForResult(intent, request_code);
	}

	public static void create_sys_folder(Context context, String name, String path) {
		throw new UnsupportedOperationException();
	}

	public static ArrayList<GalleryConstant.ImageFolderInfo> queryGallery(Context context) {
		throw new UnsupportedOperationException();
	}

	public static ArrayList<String> queryAllGallery_picture(Context context) {
		throw new UnsupportedOperationException();
	}

	public static ArrayList<String> queryGallery_picture(Context context, String folder_path) {
		throw new UnsupportedOperationException();
	}
}
