package com.oblalio.sdk.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.oblalio.sdk.comm.GalleryConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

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

	/**
	 * Adds a photo the camera wrote to the phone's gallery, so that the gallery queries find it.
	 */
	public static void create_sys_folder(Context context, String name, String path) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(name).getName());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATA, path);
		context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * The gallery's folders: first "all photos", then each folder that holds pictures, in the order
	 * of their newest picture. Each entry's path is its newest picture, the cover.
	 */
	public static ArrayList<GalleryConstant.ImageFolderInfo> queryGallery(Context context) {
		ArrayList<String> pathes = queryAllGallery_picture(context);
		ArrayList<GalleryConstant.ImageFolderInfo> folders = new ArrayList<GalleryConstant.ImageFolderInfo>();
		GalleryConstant.ImageFolderInfo all = new GalleryConstant.ImageFolderInfo();
		all.file_name = "全部照片";
		all.path = pathes.isEmpty() ? "" : pathes.get(0);
		all.pisNum = pathes.size();
		folders.add(all);
		HashMap<File, GalleryConstant.ImageFolderInfo> by_folder = new HashMap<File, GalleryConstant.ImageFolderInfo>();
		for (String path : pathes) {
			File parent = new File(path).getParentFile();
			GalleryConstant.ImageFolderInfo folder = by_folder.get(parent);
			if (folder == null) {
				folder = new GalleryConstant.ImageFolderInfo();
				folder.path = path;
				folder.file_name = parent.getName();
				by_folder.put(parent, folder);
				folders.add(folder);
			}
			folder.pisNum++;
		}
		return folders;
	}

	/**
	 * Every picture of the gallery, newest first.
	 */
	public static ArrayList<String> queryAllGallery_picture(Context context) {
		ArrayList<String> pathes = new ArrayList<String>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return pathes;
		}
		while (cursor.moveToNext()) {
			if (cursor.getString(0) != null) {
				pathes.add(cursor.getString(0));
			}
		}
		cursor.close();
		return pathes;
	}

	/**
	 * The pictures right in folder_path, newest first.
	 */
	public static ArrayList<String> queryGallery_picture(Context context, String folder_path) {
		ArrayList<String> pathes = new ArrayList<String>();
		for (String path : queryAllGallery_picture(context)) {
			if (new File(folder_path).equals(new File(path).getParentFile())) {
				pathes.add(path);
			}
		}
		return pathes;
	}
}
