/*
 * Singleton that resolves emoticon drawables by name: keys 0 to 80 map to "smiley_N" and key 81
 * maps to the cross icon. It also caches bitmaps by id for the caller. The five page getters each
 * build an id array once, on first use, for the emoticon picker. Each array holds a run of
 * emoticons with the cross icon in its last slot. The two lookup methods convert between emoticon
 * numbers and drawable ids using the same map.
 */
package com.oblalio.library.comm;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.oblalio.library.helper.c_resource;

/** 表情集合定义	
 */
public class c_emotion_define {
	/** 表情Hash   
     */
	private SparseIntArray hash_emotion = null;
	/** 图像Hash
	  */
	private SparseArray<Bitmap> hash_Imagespan = null;
	/** 单例化对象
     */
	private static c_emotion_define instance = null;
	/** 各页表情的资源ID
     */
	private int[] emotion_id_list1 = null;
	private int[] emotion_id_list2 = null;
	private int[] emotion_id_list3 = null;
	private int[] emotion_id_list4 = null;
	private int[] emotion_id_list5 = null;
	/** 单例化数据
     */
	private c_emotion_define(Context c){
		hash_emotion = new SparseIntArray();
		hash_Imagespan = new SparseArray<Bitmap>();
		init(c);
	}
	/** 单例化方式
     */
	public static  c_emotion_define getinstance(Context c){
		// Only the first call's context is used to resolve ids; later context arguments are
		// ignored.
		if(instance == null){
			instance = new c_emotion_define(c);
		}
		return instance;
	}
	public int[] get_emotion_id_list1(Context c){
		if(null == emotion_id_list1){
			// Eighteen slots: emoticons 0 to 16 fill slots 0 to 16, and the cross fills slot 17.
			emotion_id_list1 = new int[18];
			for(int i = 0;i <= 16; i++){
				String temps = "smiley_" + String.valueOf(i);
				emotion_id_list1[i] = c_resource.getIdByName(c, "drawable", temps);
			}
			emotion_id_list1[17] = c_resource.getIdByName(c, "drawable", "chat_emotion_cross");
		}
		return emotion_id_list1;
	}
	public int[] get_emotion_id_list2(Context c){
		if(null == emotion_id_list2){
			emotion_id_list2 = new int[18];
			// Emoticon i goes to slot i-17, so 17 to 33 fill slots 0 to 16.
			for(int i = 17;i <= 33; i++){
				String temps = "smiley_" + String.valueOf(i);
				emotion_id_list2[i-17] = c_resource.getIdByName(c, "drawable", temps);
			}
			emotion_id_list2[17] = c_resource.getIdByName(c, "drawable", "chat_emotion_cross");
		}
		return emotion_id_list2;
	}
	public int[] get_emotion_id_list3(Context c){
		if(null == emotion_id_list3){
			emotion_id_list3 = new int[18];
			for(int i = 34;i <= 50; i++){
				String temps = "smiley_" + String.valueOf(i);
				emotion_id_list3[i-34] = c_resource.getIdByName(c, "drawable", temps);
			}
			emotion_id_list3[17] = c_resource.getIdByName(c, "drawable", "chat_emotion_cross");
		}
		return emotion_id_list3;
	}
	public int[] get_emotion_id_list4(Context c){
		if(null == emotion_id_list4){
			emotion_id_list4 = new int[18];
			for(int i = 51;i <= 67; i++){
				String temps = "smiley_" + String.valueOf(i);
				emotion_id_list4[i-51] = c_resource.getIdByName(c, "drawable", temps);
			}
			emotion_id_list4[17] = c_resource.getIdByName(c, "drawable", "chat_emotion_cross");
		}
		return emotion_id_list4;
	}
	public int[] get_emotion_id_list5(Context c){
		if(null == emotion_id_list5){
			// The last page is shorter: emoticons 68 to 80 are 13 items in slots 0 to 12, with the
			// cross at slot 13.
			emotion_id_list5 = new int[14];
			for(int i = 68;i <= 80; i++){
				String temps = "smiley_" + String.valueOf(i);
				emotion_id_list5[i-68] = c_resource.getIdByName(c, "drawable", temps);
			}
			emotion_id_list5[13] = c_resource.getIdByName(c, "drawable", "chat_emotion_cross");
		}
		return emotion_id_list5;
	}
	
	/** 初始化函数
     */
	private void init(Context c){
		// Keys match the emoticon number, so key 5 maps to the id of "smiley_5".
		for(int i = 0;i <= 80; i++){
			String temps = "smiley_" + String.valueOf(i);
			hash_emotion.put(i, c_resource.getIdByName(c, "drawable", temps));
		}
		hash_emotion.put(81,  c_resource.getIdByName(c, "drawable", "chat_emotion_cross"));
	}
	/** 获取ID
     */
	public int get_id_by_Resoure(int i_r){
		// A reverse lookup by a linear scan of values; if two keys shared an id, the first in key
		// order would be returned.
		int pos = hash_emotion.indexOfValue(i_r);
		return hash_emotion.keyAt(pos);
	}
	/** 获取资源
     */
	public int get_Resoure_by_id(int id){
		// A missing key gives a negative index; any exception from valueAt is caught, and 0 is
		// returned.
		int pos = hash_emotion.indexOfKey(id);
		try{
			return hash_emotion.valueAt(pos);
		}catch(Exception e ){
			e.printStackTrace();
		}
		return 0;
	}
	/** 获取图像的
     */
	public Bitmap get_Imagespan_by_id(int id){
		// Returns null when nothing was cached under this id.
		return hash_Imagespan.get(id);
	}
	/** 插入数据
     */
	public void inser_2_hash(int id,Bitmap bitmap){
		// A second insert with the same id replaces the cached bitmap.
		hash_Imagespan.put(id, bitmap);
	}
}
