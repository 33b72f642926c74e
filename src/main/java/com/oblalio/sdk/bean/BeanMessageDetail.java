/*
 * Holds one message as kept on the client: database and server ids, sender and receiver, send time
 * as text and as a long, type, local and server picture paths, text, emotion code, zan, cai and
 * reply counts, and send status. to_json_string flattens a message into one escaped JSON string
 * and uses its flag to choose the server or local picture paths. clone copies a message through
 * the full constructor and then the two serial-number setters. getMessage_md5_from_message_db_n_id
 * reads one value from the message table through WemeDbHelper, looked up by client database id.
 */
package com.oblalio.sdk.bean;

import android.content.Context;

import com.oblalio.sdk.db.helper.WemeDbHelper;
import com.oblalio.sdk.helper.CharHelper;

import org.json.JSONObject;

public class BeanMessageDetail 
{
	private int id = 0;//客户端DBId
	private String message_svr_id = "0";//服务器返回的
	private String message_main_sn = "0";//消息主号
	private String message_reply_sn = "0";//回复消息主号 > 0，为回复消息
	private String send_user_id="0"; //发送用户userid_id
	private String userid_recived_id="0";//信息接收用户id
	private String message_svr_send_time="";// 服务器上消息发布时间
	private long message_svr_send_time_long = 0;// 服务器上消息发布时间 , System.currentTimeMillis() >>>> long
	private int message_type = -1;//-1空，未读，1:图片，2:文字，3:语音，将来扩展
	private String[] mlist_message_pic;//显示的图片连接，本地的
	private String[] mlist_message_pic_svr;//显示的图片连接，网络上的
	private String message_text = "";// 消息文字编码
	private String message_emotion_id = "";//  表情编码
	private int zan_nums = 0;// 赞的次数
	private int cai_nums = 0;// 鄙视次数
	private int reply_nums = 0;// 回复次数
	private boolean send_by_me;//true:我发送的，false: 我收到的
	private String message_uuid="";//客户端产生的
	private boolean me_had_zan = false;// 我是否点了赞，true: 已点过赞，false: 还么点过赞
	private boolean me_had_cai = false;// 我是否鄙视了，true: 已点过鄙视，false: 还么点过鄙视
	private boolean is_send_ok = true;// true:发送成功!，false:发送失败
	private  int  n_show_three_point_type = 0;//从数据库中，哪个界面返回的数据? 
	private int upload_file_times = 0;
	private int item_pic_width = 0;
	/**
	 * Leaves every field at its declared default: ids and serial numbers "0", type -1, empty text,
	 * is_send_ok true and both picture arrays null.
	 */
	public BeanMessageDetail()
	{
		
	}
	/**
	 * Sets every field except message_main_sn, message_reply_sn, mlist_message_pic_svr,
	 * upload_file_times and item_pic_width, which keep their defaults. The picture array is stored
	 * as passed, not copied.
	 */
	public BeanMessageDetail(int message_db_n_id,//1,
			String message_svr_id,//"2",
			String send_user_id,	//"3", //发送用户userid_id
			String userid_recived_id,//"4",//信息接收用户id
			String message_svr_send_time,//"5",// 服务器上消息发布时间
			long message_svr_send_time_long,
			int message_type,//6,//-1自动状态，1:图片，2:文字，3:语音，将来扩展
			String[]  mlist_message_pic,//"7",//图片连接
			String message_text,//"8",// 消息文字编码
			String message_emotion_id,//"9",//  表情编码
			int zan_nums,//"10",// 赞的次数
			int cai_nums,//"11",// 鄙视次数
			int reply_nums,//"12",// 回复次数
			boolean send_by_me,//"13"， true:我发送的，false: 我收到的
			String message_uuid, //"14",
			boolean me_had_zan, //"15",
			boolean me_had_cai,//"16",
			boolean is_send_ok,//"17"
			int n_show_three_point_type//"18"
			
	)
	{
		this.id = message_db_n_id;
		this.message_svr_id = message_svr_id;
		this.send_user_id = send_user_id;
		this.userid_recived_id = userid_recived_id;
		this.message_svr_send_time = message_svr_send_time;
		this.message_svr_send_time_long = message_svr_send_time_long;
		this.message_type = message_type;
		this.mlist_message_pic = mlist_message_pic;
		this.message_text = message_text;
		this.message_emotion_id = message_emotion_id;
		this.zan_nums = zan_nums;
		this.cai_nums = cai_nums;
		this.reply_nums = reply_nums;
		this.send_by_me = send_by_me;
		this.message_uuid = message_uuid;
		this.me_had_zan = me_had_zan;
		this.me_had_cai = me_had_cai;
		this.is_send_ok = is_send_ok;
		this.n_show_three_point_type = n_show_three_point_type;
	}

	public String getMessage_main_sn() {
		return message_main_sn;
	}
	public void setMessage_main_sn(String message_main_sn) {
		this.message_main_sn = message_main_sn;
	}
	public void set_message_svr_send_time_long(long message_svr_send_time_long)
	{
		this.message_svr_send_time_long = message_svr_send_time_long;
	}
	public long get_message_svr_send_time_long()
	{
		return message_svr_send_time_long;
	}
	
	public void set_item_pic_width(int item_pic_width)
	{
		this.item_pic_width = item_pic_width;
	}
	public int get_item_pic_width()
	{
		return item_pic_width;
	}
	
		
	
	public int get_n_show_three_point_type()
	{
		return n_show_three_point_type;
	}
	public void set_n_show_three_point_type(int n_show_three_point_type)
	{
		this.n_show_three_point_type = n_show_three_point_type;
	}
	public boolean getIs_send_ok()
	{
		return is_send_ok;
	}
	public void setIs_send_ok(boolean is_send_ok)
	{
		this.is_send_ok = is_send_ok;
	}
	public boolean getMe_had_zan()
	{
		return me_had_zan;
	}
	public void setMe_had_zan(boolean me_had_zan)
	{
		this.me_had_zan = me_had_zan;
	}
	public boolean getMe_had_cai()
	{
		return me_had_cai;
	}
	public void setMe_had_cai(boolean me_had_cai)
	{
		this.me_had_cai = me_had_cai;
	}
	
	public String get_message_uuid()
	{
		return message_uuid;
	}
	public void set_message_uuid(String message_uuid)
	{
		this.message_uuid = message_uuid;
	}
	public int getId()
	{
		return id;
	}
	public void setId(int message_db_n_id)
	{
		this.id = message_db_n_id;
	}
	public String getMessage_svr_id()
	{
		return message_svr_id;
	}
	public void setMessage_svr_id(String message_n_id)
	{
		this.message_svr_id = message_n_id;
	}
	public String getSend_user_id()
	{
		return send_user_id;
	}
	public void setSend_user_id(String send_user_id)
	{
		this.send_user_id = send_user_id;
	}
	public String getUserid_recived_id()
	{
		return userid_recived_id;
	}
	public void setUserid_recived_id(String userid_recived_id)
	{
		this.userid_recived_id = userid_recived_id;
	}
	public String getMessage_svr_send_time()
	{
		return message_svr_send_time;
	}
	public void setMessage_svr_send_time(String message_svr_send_time)
	{
		this.message_svr_send_time = message_svr_send_time;
	}
	public int getMessage_type()
	{
		return message_type;
	}
	public void setMessage_type(int message_type)
	{
		this.message_type = message_type;
	}
	public String[] getMlist_message_pic()
	{
		return mlist_message_pic;
	}
	public void setMlist_message_pic(String[] mlist_message_pic)
	{
		this.mlist_message_pic = mlist_message_pic;
	}
	public String[] getMlist_message_pic_svr()
	{
		return mlist_message_pic_svr;
	}
	public void setMlist_message_pic_svr(String[] mlist_message_pic_svr)
	{
		this.mlist_message_pic_svr = mlist_message_pic_svr;
	}
	public String getMessage_text()
	{
		return message_text;
	}
	public void setMessage_text(String message_text)
	{
		this.message_text = message_text;
	}
	/**
	 * Maps the literal text "null", which String.valueOf yields for a null string, to "" and
	 * stores that back, so this getter changes the field. A real null is still returned as null.
	 */
	public String getMessage_emotion_id()
	{
		if((message_emotion_id != null) && "null".equals(message_emotion_id))
			message_emotion_id = "";
		return message_emotion_id;
	}
	public void setMessage_emotion_id(String message_emotion_id)
	{
		this.message_emotion_id = message_emotion_id;
	}
	public int getZan_nums()
	{
		return zan_nums;
	}
	public synchronized void setZan_nums(int zan_nums)
	{
		this.zan_nums = zan_nums;
	}
	public int getCai_nums()
	{
		return cai_nums;
	}
	public synchronized void setCai_nums(int cai_nums)
	{
		this.cai_nums = cai_nums;
	}
	public int getReply_nums()
	{
		return reply_nums;
	}
	public synchronized void setReply_nums(int reply_nums)
	{
		this.reply_nums = reply_nums;
	}
	public boolean isSend_by_me()
	{
		return send_by_me;
	}
	public void setSend_by_me(boolean send_by_me)
	{
		this.send_by_me = send_by_me;
	}
	public int getUpload_file_times()
	{
		return upload_file_times;
	}
	public void setUpload_file_times(int upload_file_times)
	{
		this.upload_file_times = upload_file_times;
	}
	public String getMessage_reply_sn() {
		return message_reply_sn;
	}
	public void setMessage_reply_sn(String message_reply_sn) {
		this.message_reply_sn = message_reply_sn;
	}
	
	

	/**
	 * Builds a JSONObject from the message and returns its text after CharHelper.sqliteEscape. Any
	 * exception is printed and the method returns null; this includes the NullPointerException
	 * that a null msg_detail raises on its first getter. Several keys differ from the field names:
	 * for example, zan_nums goes out as m_nums_goo and message_svr_id as message_svr_sn.
	 */
	public static String to_json_string(BeanMessageDetail msg_detail, boolean b_post_file) 
	{
		JSONObject cObject = null;  
        String retJason = null;  
        try  
        {  
            cObject = new JSONObject();  
            // String.valueOf turns a null id or time into the text "null" rather than dropping the
            // key.
            cObject.put("send_user_id",String.valueOf(msg_detail.getSend_user_id()));  
            cObject.put("userid_recived_id",String.valueOf(msg_detail.getUserid_recived_id()));  
            cObject.put("message_svr_send_time",String.valueOf(msg_detail.getMessage_svr_send_time()));  
            // The long time is stored as a JSON number, while the text time goes through
            // String.valueOf.
            cObject.put("message_svr_send_time_long",msg_detail.get_message_svr_send_time_long());
            cObject.put("message_type",msg_detail.getMessage_type());  
            
            // b_post_file picks the server paths, otherwise the local ones are used. Each path is
            // followed by a comma, so {"a.jpg", "b.jpg"} becomes "a.jpg,b.jpg,", and a null array
            // gives "".
            String list_pic="";  
            if(b_post_file)
            {
            	if(msg_detail.mlist_message_pic_svr != null)
                {
                	for(String s_pic : msg_detail.mlist_message_pic_svr)
                	{
                		list_pic += s_pic + ",";
                	}
                }
            }
            else 
            {
            	if(msg_detail.getMlist_message_pic() != null)
                {
                	for(String s_pic : msg_detail.getMlist_message_pic())
                	{
                		list_pic += s_pic + ",";
                	}
                }
			}
            
            cObject.put("mlist_message_pic",String.valueOf(list_pic));  
            
            cObject.put("message_text",String.valueOf(msg_detail.getMessage_text()));
            // The getter is used here, so a stored "null" text is sent as an empty string.
            cObject.put("message_emotion_id",String.valueOf(msg_detail.getMessage_emotion_id())); 
            // The counters and the two me_had flags are written as JSON numbers and booleans, not
            // strings.
            cObject.put("m_nums_goo",msg_detail.getZan_nums());  
            cObject.put("m_nums_boo",msg_detail.getCai_nums());  
            cObject.put("m_nums_reply",msg_detail.getReply_nums());
            cObject.put("b_me_had_goo",msg_detail.getMe_had_zan());  
            cObject.put("b_me_had_boo",msg_detail.getMe_had_cai());  
            cObject.put("message_svr_sn",msg_detail.getMessage_svr_id()); 
            cObject.put("send_by_me",msg_detail.isSend_by_me());
            cObject.put("message_uuid",msg_detail.get_message_uuid());//客户端产生的id
            
            cObject.put("is_send_ok",msg_detail.getIs_send_ok());  
            
            cObject.put("message_main_sn",msg_detail.getMessage_main_sn());  
             // The reply serial number is written only when it is non-null, so that key can be
             // absent from the output.
             if(msg_detail.getMessage_reply_sn() != null)
            	 cObject.put("message_reply_sn",msg_detail.getMessage_reply_sn());  
            retJason = cObject.toString(); 
            // Escaping runs on the whole serialized text, after JSONObject has quoted the values,
            // so the returned string can differ from cObject.toString().
            retJason = CharHelper.sqliteEscape(retJason);
        }  
        catch(Exception e)  
        {  
            e.printStackTrace();  
        }
		return retJason;
	}
	
	/**
	 * Makes a shallow copy. The local picture array is shared with msg_old, and
	 * mlist_message_pic_svr, upload_file_times and item_pic_width are not copied, so they stay at
	 * their defaults. Reading the emotion id through its getter first rewrites a "null" text in
	 * msg_old to "". A null msg_old throws NullPointerException.
	 */
	public static BeanMessageDetail clone(BeanMessageDetail msg_old )
	{
		BeanMessageDetail msg_new = new BeanMessageDetail(
				msg_old.getId(),
				msg_old.getMessage_svr_id(),
				msg_old.getSend_user_id(),
				msg_old.getUserid_recived_id(),
				msg_old.getMessage_svr_send_time(),
				msg_old.get_message_svr_send_time_long(),
				msg_old.getMessage_type(),
				msg_old.getMlist_message_pic(),
				msg_old.getMessage_text(),
				msg_old.getMessage_emotion_id(),
				msg_old.getZan_nums(),
				msg_old.getCai_nums(),
				msg_old.getReply_nums(),
				msg_old.isSend_by_me(),
				msg_old.get_message_uuid(),
				msg_old.getMe_had_zan(),
				msg_old.getMe_had_cai(),
				msg_old.getIs_send_ok(),
				msg_old.n_show_three_point_type
				);
		// The full constructor has no parameters for the two serial numbers, so they are copied
		// here.
		msg_new.setMessage_main_sn(msg_old.getMessage_main_sn());
		msg_new.setMessage_reply_sn(msg_old.getMessage_reply_sn());
		return msg_new;
	}
	
	public static String getMessage_md5_from_message_db_n_id(Context context, int message_db_n_id)
	{
		// The id is an int, so the query text holds only its digits; for example, 42 gives "select
		// message_md5 from message where id = 42". The result is whatever
		// WemeDbHelper.db_get_value returns for that query.
		String sql = "select message_md5 from message where id = " + message_db_n_id;
		String message_md5 = WemeDbHelper.db_get_value(context, sql);
		return message_md5;
	}
}
