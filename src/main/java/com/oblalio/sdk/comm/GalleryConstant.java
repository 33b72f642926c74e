package com.oblalio.sdk.comm;

public class GalleryConstant {

	/**
	 * One picture folder of the phone's gallery.
	 */
	public static class ImageFolderInfo {
		/** 路径 */
		public String path;
		/** 文件夹名 */
		public String file_name;
		/** 文件夹中的图片数 */
		public int pisNum;
	}
}
