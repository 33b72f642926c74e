/*
 * Carries a server message event across Android components as a Parcelable: an int type, a message
 * id, a user id, a group id and a string msgType. writeToParcel and CREATOR.createFromParcel are a
 * matched pair. They must write and read the same fields in the same order, one int followed by
 * four strings.
 */
package com.oblalio.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class c_broadcast_message_svr_data implements Parcelable{
	private int type ;
	private  String message_id ;
	private  String user_id;
	
	public static final Parcelable.Creator<c_broadcast_message_svr_data> CREATOR = new Parcelable.Creator<c_broadcast_message_svr_data>() {

		@Override
		public c_broadcast_message_svr_data createFromParcel(	Parcel source) {
			// Reads in exactly the order writeToParcel writes. Reordering either side without the
			// other shifts values into the wrong fields, for example putting the user id into
			// message_id.
			c_broadcast_message_svr_data data = new c_broadcast_message_svr_data();
			data.set_type(source.readInt());
			data.set_message_id(source.readString());
			data.set_user_id(source.readString());
			data.setGroup_id(source.readString());
			data.setMsgType(source.readString());
			return data;
		}

		@Override
		public c_broadcast_message_svr_data[] newArray(int size) {
			return new c_broadcast_message_svr_data[size];
		}
	};
	
	
	//服务器消息类型
	public class c_svr_message_type
	{
		/**
		 * Nothing enforces distinct values here, so a new constant must not repeat any of 0x500 to
		 * 0x504 or 0x600 to 0x606.
		 */
		public  static final  int type_send_message = 0x500;
		public  static final  int type_download_user_info = 0x501;
		public  static final  int type_re_download_file = 0x502;
		public  static final  int type_re_send_file  = 0x503;
		
		public  static final  int type_check_message_is_exist_in_http  = 0x504;
		
		
		public  static final  int type_add_new_message = 0x600;
		public  static final  int type_reflush_adapter = 0x601;
		
		/**
		 * 下载最新的用户信息
		 */
		public  static final  int type_download_user_info_ok = 0x602;
		
		public static final int type_add_friend_reqire_status = 0x603;
		public static final int type_add_friend_success = 0x604; //两个人加好友成功
		public static final int type_delete_friend = 0x605; //两个人删除好友
		public static final int type_weme_id = 0x606;
	}
	
	public c_broadcast_message_svr_data() {
		super();
	}
	
	/**
	 * Leaves group_id and msgType null. Parcel writes them as null strings and they come back
	 * null.
	 */
	public c_broadcast_message_svr_data(int type, String message_id,
			String user_id) {
		super();
		this.type = type;
		this.message_id = message_id;
		this.user_id = user_id;
	}
	//消息类型
	public void set_type(int type) {
		this.type = type;
	}
	public int get_type() {
		return type;
	}
	//消息ID
	public void set_message_id(String message_id) {
		this.message_id = message_id;
	}
	public String get_message_id() {
		return message_id;
	}
	//用户ID
	public void set_user_id(String user_id) {
		this.user_id = user_id;
	}
	public String get_user_id() {
		return user_id;
	}
	
	private String group_id;
	 public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}
	 
	/**
	 * A String kept separate from the int type field; the two are set and parcelled independently.
	 */
	private String  msgType;

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	@Override
	public int describeContents() {
		// Zero because no file descriptors are written to the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.type);
		dest.writeString(this.message_id);
		dest.writeString(this.user_id);
		dest.writeString(this.group_id);
		dest.writeString(this.msgType);
	}
}
