/*
 * Maps a display density and a usage type to a pixel width, and gives a fixed picture corner
 * radius of 5 for any density.
 */
package com.oblalio.library.comm;

/** 设备相关信息
 */
public class c_device_info {
	public class demsity_type{
		/** 聊天界面
         */
		public final static int type_chat_window = 0xaa01;
		/** 用户信息中的头像
         */
		public final static int type_user_info_head = 0xaa02;
		/** 群消息标题
         */
		public final static int type_group_chat_picture = 0xaa03;
	}
	/** 
	 * 获取密度级别
	 */
	public static int getdensity_width(int density_type,float density){
		int width = 80;
		// Chat window: 120 or 160 gives 80, 240 gives 320, 320 gives 480 and 480 gives 600; any
		// other density, such as 213, gives 240.
		if(demsity_type.type_chat_window == density_type){
			if(density == 120 || density == 160){
				width = 80;
			}else if(density == 240){
				width = 320;
			}else if(density == 320){
				width = 480;
			}else if(density == 480){
				width = 600;
			}else{
				width = 240;
			}
		}else if(demsity_type.type_user_info_head == density_type){
			// Only 120 and 160 have their own widths here; 320 and above gives 160, and other
			// values such as 200 give 150.
			if(density == 120){
				width = 64;
			}else if(density == 160){
				width = 120;
			}else if(density == 240){
				width = 150;
			}else if(density >= 320){
				width = 160;
			}else{
				width = 150;
			}
		}else{
			// The group picture type, and any unknown type, gives 150.
			width = 150;
		}
		return width;
	}
	/**
	 * 获取圆角尺寸
	 */
	public static int get_picture_round_size(float density){
		return 5;
	}
}
