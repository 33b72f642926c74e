/*
 * Builds and hands out a single shared set of Universal Image Loader display options, one per
 * image category. Callers get the instance with getInstance, call init once to build the four
 * option sets, and then fetch one with getOptions by type constant. Until init runs, or after
 * destory, every lookup returns null. destory also drops the static instance, so the next
 * getInstance returns a fresh object that needs init again.
 */
package com.oblalio.sdk.helper;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.oblalio.sdk.R;

public class ImageLoaderHelper {
	
	/**
	 * The constants are 0, 1, 3 and 5, not consecutive. getOptions matches only these four values
	 * and returns null for any other int.
	 */
	public static final int TYPE_GROUP = 0;	
	public static final int TYPE_USER_MALE = 1;
	public static final int TYPE_USER_NEW = 3;
	public static final int TYPE_SUBSCRIPT = 5;
	
	private DisplayImageOptions groupOptions;
	private DisplayImageOptions userMaleOptions;
	private DisplayImageOptions userNewOptions;
	private DisplayImageOptions subscriptOptions;
	
	private static ImageLoaderHelper instance;
	
	private ImageLoaderHelper() {
		
	}
	
	/**
	 * Clears the options on this object as well as the singleton slot. A caller still holding this
	 * reference then gets null from getOptions.
	 */
	public void destory(){
		groupOptions = null;
		userMaleOptions = null;
		subscriptOptions = null;
		userNewOptions = null;
		instance = null;
	}
	
	/**
	 * Group and male-user avatars share the same default drawable. The subscript options use a
	 * colour resource and no rounded displayer.
	 */
	public void init(Context c){
		groupOptions = initOptions(R.drawable.weme_comm_default_head_big);
		userMaleOptions = initOptions(R.drawable.weme_comm_default_head_big);
		userNewOptions = initOptions(R.drawable.weme_new_friend);
		subscriptOptions = initOptionsByRect(R.color.weme_transparent);
	}
	
	/**
	 * Hands back the shared options object that init stored, or null before init.
	 */
	public DisplayImageOptions getOptions(int type){
		DisplayImageOptions options = null;
		switch (type) {
		case TYPE_GROUP:
			options = groupOptions;
			break;
		case TYPE_USER_MALE:
			options = userMaleOptions;
			break;
		case TYPE_USER_NEW:
			options = userNewOptions;
			break;
		case TYPE_SUBSCRIPT:
			options = subscriptOptions;
		default:
			break;
		}
		return options;
	}
	
	
	/**
	 * One drawable serves as the loading, empty-URI and failure placeholder. Images are drawn with
	 * a RoundedBitmapDisplayer of radius 800 and cached in memory and on disk. RGB_565 drops
	 * alpha, using 2 bytes per pixel instead of 4.
	 */
	private DisplayImageOptions initOptions(int defalutDrawable) {

		DisplayImageOptions commonHeadOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(defalutDrawable) // resource or drawable
				.showImageForEmptyUri(defalutDrawable) // resource or drawable
				.showImageOnFail(defalutDrawable) // resource or drawable
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(
						800))
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		return commonHeadOptions;
	}
	
	/**
	 * Same caching, decoding and placeholders as initOptions, but without the rounded displayer,
	 * so images keep square corners.
	 */
	private DisplayImageOptions initOptionsByRect(int defalutDrawable) {

		DisplayImageOptions commonHeadOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(defalutDrawable) // resource or drawable
				.showImageForEmptyUri(defalutDrawable) // resource or drawable
				.showImageOnFail(defalutDrawable) // resource or drawable
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		return commonHeadOptions;
	}
	
	/**
	 * Synchronized so that two threads making the first call cannot each create an instance.
	 */
	public synchronized static ImageLoaderHelper getInstance() {
		if (instance == null) {
			instance = new ImageLoaderHelper();
		}
		return instance;
	}

}
