/*
 * Builds the SDK's directory tree on external storage and hands out file paths inside it, plus a
 * few file utilities. getSdcardRootDir is the base. getAppDirForRoot appends the weme_sdk folder,
 * and the log, picture, default picture, saved picture and apk getters each append one subfolder
 * below it, creating any missing directory on every call. The audio folder instead lives inside
 * Universal Image Loader's disk cache directory. Cache-path builders join these folders with a
 * file name from PhoneHelper.uuidCreate, and compressSrcFileToSdcardFile writes a scaled bitmap
 * into such a path. The remaining methods copy files, estimate AMR audio length and check free
 * space.
 */
package com.oblalio.sdk.helper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.oblalio.sdk.utils.LLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * NewApi lint is suppressed for the whole class so the API 18 StatFs getters compile without
 * warnings; getAvailableMemory still guards them with a runtime SDK check.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class FileHelper {

    /**
     * 默认目录
     */
    private static final String M_STR_APP_DIR_ROOT_NAME = "weme_sdk";
    /**
     * 日志文件
     */
    private static final String M_STR_APP_DIR_LOG = "log";
    /**
     * 聊天上传图片
     */
    private static final String M_STR_APP_DIR_PIC = ".weme_pic_im";
    /**
     * 主题图片
     */
    private static final String M_STR_APP_DIR_DEFAULT_PHOTOGRAPHED_NAME = "weme_pic";
    /**
     * 保存sdk的图片
     */
    private static final String M_LOCAL_PIC = "save_pic";
    /**
     * 语音
     */
    private static final String M_STR_APP_DIR_AUDIO = ".audio_x";
    /**
     * app
     */
    private static final String M_STR_APP_DIR_APK = "apk_x";

    public static Boolean open(String str_file_path) {
        boolean b_ret = true;

        return b_ret;
    }

    /**
     * 拷贝文件
     *
     * @param src
     * @param dst
     * @param b_over_write
     * @return
     */
    public static boolean CopySdcardFile(File src, File dst, Boolean b_over_write) {
        // Returns false without touching dst when src is missing, is a directory or cannot be
        // read.
        boolean b_ret = false;

        if (src.exists() == false
                || src.isFile() == false
                || src.canRead() == false) {
            return b_ret;
        }

        // dst must name a file that has a parent directory, because getParentFile is dereferenced.
        // Missing parents are created, and the mkdirs result is not checked.
        if (dst.getParentFile().exists() == false) {
            dst.getParentFile().mkdirs();
        }

        if (dst.exists() && b_over_write) {
            dst.delete();
        }
        FileInputStream fosfrom = null;
        FileOutputStream fosto = null;
        try {
            fosfrom = new FileInputStream(src);
            fosto = new FileOutputStream(dst);
            byte[] bt = new byte[1024];
            int c;
            // read returns -1 at end of file, which ends the loop. Each pass writes only the c
            // bytes actually read, so a final partial 1024-byte block is not padded.
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c);
            }

            // Closing here flushes the output before success is reported. The finally block closes
            // again, which does nothing for streams already closed and also covers the exception
            // path.
            fosfrom.close();
            fosto.close();
            b_ret = true;

        } catch (Exception ex) {
            // Any I/O failure is printed and reported as false, and dst may be left partly
            // written.
            ex.printStackTrace();
        } finally {
            IoUtils.closeSilently(fosfrom);
            IoUtils.closeSilently(fosto);
        }

        return b_ret;
    }

    public static String compressSrcFileToSdcardFile(String filename, int suggest_w, int suggest_h, Boolean b_png) {
        String dest = null;
        ArrayList<Integer> marry = BitmapHelper
                .getBitmapSize(filename);
        // 图片宽或高小于建议宽度时用原图宽度
        int width = marry.get(0) < suggest_w || marry.get(1) < suggest_w ? marry.get(0) : suggest_w;
        // Worked example for the width above: with size entries 800 and 600 and suggest_w 1024,
        // width is 800. With entries 2000 and 1500, width is 1024. suggest_h is passed through
        // unchanged.
        Bitmap bitmap = BitmapHelper
                .loadAndAdjustSizeByFileName(filename, width, suggest_h);
        // If the bitmap cannot be loaded, no cache file is created and null is returned.
        if (bitmap != null) {
            dest = FileHelper.cacheCreateCacheFileByFileNameForPic();
            // b_png is a Boolean, so passing null throws a NullPointerException on unboxing here.
            if(b_png){
                BitmapHelper.saveBitmapToDiskFile(bitmap, dest);
            }else{
                // JPEG output is written at quality 70.
                BitmapHelper.saveBitmapToDiskFileByJpeg(bitmap, dest, 70);
            }
            
            // The bitmap is freed after saving, whichever format was written.
            BitmapHelper.free(bitmap);
        }
        return dest;
    }

	/*
     * 创建一个缓存apk文件路径,以文件名前5个字符作为子目录
	 */

    public static String cacheCreateCacheFileByFileNameForApk() {

        // Each of the first five characters of the name becomes one nested folder. For example,
        // abcde123.apk maps to getAppDirForApk() plus a/b/c/d/e/abcde123.apk.
        String str_uuid_file_name = PhoneHelper.uuidCreate() + ".apk";
        StringBuilder file_path = new StringBuilder();
        // substring(0, 5) needs at least five characters. With the four-character .apk suffix,
        // that holds whenever uuidCreate returns at least one character.
        String str_left_5 = str_uuid_file_name.substring(0, 5);
        String str_one;
        for (int i = 0; i < str_left_5.length(); i++) {
            str_one = str_left_5.substring(i, i + 1);
            file_path.append(str_one);
            file_path.append("/");
        }
        String s_dir = FileHelper.getAppDirForApk() + file_path.toString();

        File file = new File(s_dir);
        if (file.exists() == false) {
            file.mkdirs();
        }

        // Only the directories are created here; the apk file itself is not.
        s_dir = s_dir + str_uuid_file_name;

        return s_dir;

    }

    public static String cache_create_cache_file_by_file_name_for_apk(String file_name) {

        // An empty file_name leaves only .apk, four characters, and the substring in the helper
        // then throws StringIndexOutOfBoundsException.
        String str_uuid_file_name = file_name + ".apk";

        return cache_create_cache_file_by_file_name_for_apk_ex(str_uuid_file_name);
    }

    /**
     * Uses the same five-level layout as cacheCreateCacheFileByFileNameForApk, so a given name
     * always maps to the same path. For example, update becomes getAppDirForApk() plus
     * u/p/d/a/t/update.apk.
     */
    private static String cache_create_cache_file_by_file_name_for_apk_ex(String str_uuid_file_name) {
        StringBuilder file_path = new StringBuilder();
        String str_left_5 = str_uuid_file_name.substring(0, 5);
        String str_one;
        for (int i = 0; i < str_left_5.length(); i++) {
            str_one = str_left_5.substring(i, i + 1);
            file_path.append(str_one);
            file_path.append("/");
        }
        String s_dir = FileHelper.getAppDirForApk() + file_path.toString();

        File file = new File(s_dir);
        if (file.exists() == false) {
            file.mkdirs();
        }

        s_dir = s_dir + str_uuid_file_name;

        return s_dir;
    }

    public static String cacheCreateCacheFileByFileNameForPic() {
        String str_uuid_file_name = PhoneHelper.uuidCreate() + ".jpg";
        StringBuilder file_path = new StringBuilder();
        String str_left_5 = str_uuid_file_name.substring(0, 5);
        String str_one;
        for (int i = 0; i < str_left_5.length(); i++) {
            str_one = str_left_5.substring(i, i + 1);
            file_path.append(str_one);
            file_path.append("/");
        }
        file_path.delete(0, file_path.length());
        // s_dir is the chat picture folder plus the builder's contents, which are empty after the
        // delete above, so the jpg sits directly in that folder.
        String s_dir = FileHelper.getAppDirForPic() + file_path.toString();

        File file = new File(s_dir);
        if (file.exists() == false) {
            file.mkdirs();
        }

        s_dir = s_dir + str_uuid_file_name;
        // An empty file is created so the path exists before a bitmap is written to it. An
        // IOException is ignored, and the path is returned either way.
        File file_ex = new File(s_dir);
        if (file_ex.exists() == false) {
            try {
                file_ex.createNewFile();
            } catch (IOException e) {
            }
        }

        return s_dir;
    }

    public static String cacheCreateCacheFileDirByFileName(String str_uuid_file_name) {
        StringBuilder file_path = new StringBuilder();
        String str_one;
        String str_left_5;
        // Names shorter than five characters use the whole name, so the substring below cannot go
        // out of range here.
        if (str_uuid_file_name.length() < 5) {
            str_left_5 = str_uuid_file_name;
        } else {
            str_left_5 = str_uuid_file_name.substring(0, 5);
        }
        for (int i = 0; i < str_left_5.length(); i++) {
            str_one = str_left_5.substring(i, i + 1);
            file_path.append(str_one);
            file_path.append("/");
        }
        file_path.delete(0, file_path.length());
        // The builder was emptied above, so the returned directory is the chat picture folder for
        // any argument.
        String s_dir = FileHelper.getAppDirForPic() + file_path.toString();

        File file = new File(s_dir);
        if (file.exists() == false) {
            file.mkdirs();
        }

        return s_dir;
    }

	/*
     * 得到SD卡的根目录
	 *
	 * @return String
	 */

    public static String getSdcardRootDir() {
        // A trailing slash is added so callers can append folder names directly.
        String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath().toString();
        sdcardPath = sdcardPath + "/";
        return sdcardPath;
    }


	/*
     * 得到sdk中的默认目录
	 */

    public static String getAppDirForRoot() {
        // Every folder getter repeats this check on each call, so a folder deleted at run time is
        // created again. A failed mkdirs is not reported, and the path is returned anyway.
        String s_dir = FileHelper.getSdcardRootDir() + M_STR_APP_DIR_ROOT_NAME + "/";
        File file = new File(s_dir);    // 创建文件管理对象
        if (file.exists() == false) {    //判断 文件是否存在 如果 存在则不创建目录
            file.mkdirs();    // 创建目录 包括上级目录 所有目录 都创建
        }
        return s_dir;
    }

	/**
     * 得到sdk中日志目录
	 */

    public static String getAppDirForLog() {
        // Resolves to the sdcard root plus weme_sdk/log/.
        String s_dir = FileHelper.getAppDirForRoot() + M_STR_APP_DIR_LOG + "/";
        File file = new File(s_dir);
        if (file.exists() == false) {
            file.mkdirs();
        }
        return s_dir;
    }

	/**
     * 得到聊天目录
	 */

    public static String getAppDirForPic() {
        // The chat picture folder name starts with a dot, so Unix-style listings treat it as
        // hidden.
        String s_dir = FileHelper.getAppDirForRoot() + M_STR_APP_DIR_PIC + "/";
        File file = new File(s_dir);
        if (file.exists() == false) {
            file.mkdirs();
        }
        return s_dir;
    }
    /**
     * 得到图片默认存放目录
	 */
    public static String getAppDirDefaultPic() {
        String s_dir = getAppDirForRoot() + M_STR_APP_DIR_DEFAULT_PHOTOGRAPHED_NAME + "/";
        File file = new File(s_dir);
        if (file.exists() == false) {
            file.mkdirs();
        }
        return s_dir;
    }

    /**
     * 保存sdk的图片
     *
     * @return
     */
    public static String getAppDirForSavePic() {

        String s_dir = getAppDirForRoot() + M_LOCAL_PIC + "/";
        File file = new File(s_dir);
        if (file.exists() == false) {
            file.mkdirs();
        }
        return s_dir;
    }

    /**
     * 得到语音目录
     */
    public static String getAppDirForAudio() {
        // ImageLoader must already be initialized, since its disk cache directory is read here to
        // place the audio folder.
        String s_dir = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + "/"
                + M_STR_APP_DIR_AUDIO + "/"; // 用imageLoader的缓存路径
        LLog.v("getAppDirForAudio", s_dir);
        File file = new File(s_dir);
        if (file.exists() == false) {
            file.mkdirs();
        }
        return s_dir;
    }

    /**
     * Walks the frames of an AMR file and returns its length in milliseconds at 20 ms per frame;
     * failure to open or read the file propagates as IOException.
     */
    public static long getAmrDuration(File file) throws IOException {
        long duration = -1;
        // Payload byte counts indexed by the 4-bit frame type. With 16 entries, every masked index
        // is in range, and a type mapped to 0 advances past just its header byte.
        int[] packedSize = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            long length = file.length();//文件的长度
            // Offset 6 skips the AMR file header; each frame then starts with a one-byte header.
            int pos = 6;//设置初始位置
            int frameCount = 0;//初始帧数
            int packedPos = -1;
            byte[] datas = new byte[1];//初始数据值
            // A file shorter than 6 bytes never enters the loop and returns -1.
            while (pos <= length) {
                randomAccessFile.seek(pos);
                if (randomAccessFile.read(datas, 0, 1) != 1) {
                    // A failed read ends the walk. The size-based estimate is used only when no
                    // frame was read; the frame count below is added to the value set here.
                    duration = frameCount > 0 ? 0 : (length > 0 ? ((length - 6) / 650) : 0);
                    break;
                }
                // Bits 3 to 6 of the header byte select the frame type. The mask also drops the
                // bits that sign extension sets for negative bytes.
                packedPos = (datas[0] >> 3) & 0x0F;
                // The next frame starts after this header byte plus the payload size for its type.
                pos += packedSize[packedPos] + 1;
                frameCount++;
            }
            // Example: a 326-byte file holding 10 type-7 frames of 32 bytes each reaches pos 326,
            // fails the read there, sets duration to 0, and returns 200 ms.
            duration += frameCount * 20;//帧数*20
        } finally {
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        }
        return duration;
    }

    public static String getAppDirForApk() {
        String s_dir = FileHelper.getAppDirForRoot() + M_STR_APP_DIR_APK + "/";
        File file = new File(s_dir);
        if (file.exists() == false) {
            file.mkdirs();
        }
        return s_dir;
    }

    /**
     * 获取sdcard可用空间
     *
     * @return MB
     */
    private static long getAvailableMemory() {
        // Result is in whole megabytes; 0 doubles as the error value.
        long SDAVAILSIZE = 0;
        try {
            File sdcardDir1 = Environment.getExternalStorageDirectory();
            StatFs sf1 = new StatFs(sdcardDir1.getPath());
            long BLOCKSIZE1;
            long AVAILABLEBLOCKS1;
            // The long getters exist only from API 18. Older devices use the int getters, whose
            // values are widened to long before the multiplication.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                AVAILABLEBLOCKS1 = sf1.getAvailableBlocksLong();
                BLOCKSIZE1 = sf1.getBlockSizeLong();
            } else {
                AVAILABLEBLOCKS1 = sf1.getAvailableBlocks();
                BLOCKSIZE1 = sf1.getBlockSize();
            }
            // Integer division truncates. For example, 3000 free 4096-byte blocks give 12288000
            // bytes, which is 11 MB.
            SDAVAILSIZE = AVAILABLEBLOCKS1 * BLOCKSIZE1 / 1024 / 1024;

        } catch (Exception e) {
            // Any failure leaves 0, which checkSDcardSizeIsOk treats as too little space.
            e.printStackTrace();
        }
        return SDAVAILSIZE;
    }

    /**
     * 剩余空间是否大于10 M
     *
     * @return true表示大于10M
     */
    public static boolean checkSDcardSizeIsOk() {
        boolean res = true;
        long MinSize = 10;
        // The comparison is strictly greater, so exactly 10 MB, or a failed lookup returning 0,
        // both give false.
        if (getAvailableMemory() > MinSize) {
            res = true;
        } else {
            res = false;
        }
        return res;


    }

}
