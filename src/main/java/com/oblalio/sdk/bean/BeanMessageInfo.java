/*
 * Holds one message record: sender and receiver ids, text, session uuid, type, send and read
 * flags, and three optional extras (a serial number, an md5 and an index). The long constructor
 * fills every field, while the short one sets only the ids, text, session, type and serial number.
 * The rest of the class is plain getters and setters.
 */
package com.oblalio.sdk.bean;

/**消息BEAN
 * */
public class BeanMessageInfo
{
	/**
	 * Boxed, so unlike the primitive fields it can be set to null through setId, and a caller that
	 * unboxes getId would then throw NullPointerException.
	 */
	private Integer id = 0;//客户端DBId
	private String userid_send_id = "0";
	private String userid_receive_id="0";
	private String message = "";
	private String message_session_uuid = "";
	/**
	 * Boxed like id; it defaults to 0 here, while BeanMessageDetail starts its type at -1.
	 */
	private Integer message_type = 0;
	
	private String message_sn_ex;// null != message_sn_ex  消息SN
	private String message_md5_ex;// null != message_md5_ex  消息md5
	private long idx_ex = 0;//消息idx_ex
	
	private boolean is_send_ok;
	private boolean is_read;//1: 对方阅读好了相应的消息，0: 对方没有阅读阅读相应的消息
	
	
	
	public BeanMessageInfo()
	{
		
	}
	/**
	 * Fills every field from the arguments. No argument is checked, so nulls are stored as given.
	 */
	public BeanMessageInfo(Integer id,
			String userid_send_id,
			String userid_receive_id,
			String message,
			String message_session_uuid,
			Integer message_type,
			boolean is_send_ok,
			boolean is_read,
			boolean is_overdue,
			String message_sn_ex,
			String message_md5_ex,
			long idx_ex
			)
	{
		this.id = id;
		this.userid_send_id = userid_send_id;
		this.userid_receive_id = userid_receive_id;
		this.message = message;
		this.message_session_uuid = message_session_uuid;
		this.message_type = message_type;
		this.is_send_ok = is_send_ok;
		this.is_read = is_read;
		this.message_sn_ex = message_sn_ex;
		this.message_md5_ex = message_md5_ex;
		this.idx_ex = idx_ex;
		
	}
	
	/**
	 * Leaves id at 0, message_md5_ex null, idx_ex 0, and both is_send_ok and is_read false, so
	 * callers set those afterwards if needed.
	 */
	public BeanMessageInfo(
			String userid_send_id,
			String userid_receive_id,
			String message,
			String message_session_uuid,
			Integer message_type,
			String message_sn_ex
			)
	{
		this.userid_send_id = userid_send_id;
		this.userid_receive_id = userid_receive_id;
		this.message = message;
		this.message_session_uuid = message_session_uuid;
		this.message_type = message_type;
		this.message_sn_ex = message_sn_ex;
	}

	

	public String getMessage_sn_ex()
	{
		return message_sn_ex;
	}
	public void setMessage_sn_ex(String message_sn_ex)
	{
		this.message_sn_ex = message_sn_ex;
	}
	public String getMessage_md5_ex()
	{
		return message_md5_ex;
	}
	public void setMessage_md5_ex(String message_md5_ex)
	{
		this.message_md5_ex = message_md5_ex;
	}
	public long getIdx_ex()
	{
		return idx_ex;
	}
	public void setIdx_ex(long idx_ex)
	{
		this.idx_ex = idx_ex;
	}
	public Integer getId()
	{
		return id;
	}
	public void setId(Integer id)
	{
		this.id = id;
	}
	public String getUserid_send_id()
	{
		return userid_send_id;
	}
	public void setUserid_send_id(String userid_send_id)
	{
		this.userid_send_id = userid_send_id;
	}
	public String getUserid_receive_id()
	{
		return userid_receive_id;
	}
	public void setUserid_receive_id(String userid_receive_id)
	{
		this.userid_receive_id = userid_receive_id;
	}
	public String getMessage()
	{
		return message;
	}
	public void setMessage(String message)
	{
		this.message = message;
	}
	public String getMessage_session_uuid()
	{
		return message_session_uuid;
	}
	public void setMessage_session_uuid(String message_session_uuid)
	{
		this.message_session_uuid = message_session_uuid;
	}
	public Integer getMessage_type()
	{
		return message_type;
	}
	public void setMessage_type(Integer message_type)
	{
		this.message_type = message_type;
	}
	public boolean getIs_send_ok()
	{
		return is_send_ok;
	}
	public void setIs_send_ok(boolean is_send_ok)
	{
		this.is_send_ok = is_send_ok;
	}
	public boolean getIs_read()
	{
		return is_read;
	}
	public void setIs_read(boolean is_read)
	{
		this.is_read = is_read;
	}
}
