/*
 * Holds the fields every message shares: database id, sender and receiver ids, text, session uuid,
 * type code, serial number, an md5 and an index, plus three extension fields. The six-argument
 * constructor fills the core fields through the setters and leaves id, index, md5 and the
 * extensions at their defaults. The extension getters replace null with a default, while the other
 * getters return whatever was stored.
 */
package com.oblalio.sdk.bean;

public class c_message_base 
{
	public c_message_base() {
	}
	
	/**
	 * Passing null for n_message_type stores null, replacing the default 0.
	 */
	public c_message_base(String str_user_send_id,String str_user_receive_id,
			String str_message,String str_message_session_uuid,
			Integer n_message_type,String str_message_sn) 
	{
		super();
		this.set_m_str_user_send_id(str_user_send_id);
		this.set_m_str_user_receive_id(str_user_receive_id);
		this.set_m_str_message(str_message);
		this.set_m_str_message_session_uuid(str_message_session_uuid);
		this.set_m_n_message_type(n_message_type);
		this.set_m_str_message_sn(str_message_sn);
	}
	
	private Integer m_n_id = 0; // 消息ID
	private String m_str_user_send_id = "0"; // 消息发送ID
	private String m_str_user_receive_id = "0"; // 消息接收ID
	private String m_str_message = "";// 消息内容
	private String m_str_message_session_uuid = ""; // 消息所属的会话
	private Integer m_n_message_type = 0; // 消息类型
	private String m_str_message_sn = ""; // 消息编号
	/**
	 * The extension fields start null instead of having initializers. Their getters map null to
	 * "0", or to 0 for the index, so callers never get null from them.
	 */
	private String m_str_message_sn_ex;//消息编号扩展
	private String m_str_message_md5_ex;// 消息md5的扩展内容
	private Long m_l_idx_ex;
	
	
	public String getM_str_message_sn_ex() {
		return m_str_message_sn_ex == null?"0":m_str_message_sn_ex;
	}
	public void setM_str_message_sn_ex(String m_str_message_sn_ex) {
		this.m_str_message_sn_ex = m_str_message_sn_ex;
	}

	
	
	public String getM_str_message_md5_ex() {
		return m_str_message_md5_ex == null?"0":m_str_message_md5_ex;
	}
	public void setM_str_message_md5_ex(String m_str_message_md5_ex) {
		this.m_str_message_md5_ex = m_str_message_md5_ex;
	}
	public Long getM_l_idx_ex() {
		// The conditional unifies the int literal and the Long to long, so an unset value returns
		// 0L boxed as a Long.
		return m_l_idx_ex == null?0:m_l_idx_ex;
	}
	public void setM_l_idx_ex(Long m_l_idx_ex) {
		this.m_l_idx_ex = m_l_idx_ex;
	}
	/**
	 * Set only through an int setter, so it never becomes null and the unboxing in get_idx cannot
	 * throw.
	 */
	private Integer m_idx = 0;
	private String m_message_md5 ="";// 消息md5
	
	public Integer get_m_n_id() {
		return m_n_id;
	}
	public void set_m_n_id(Integer m_n_id) {
		this.m_n_id = m_n_id;
	}
	
	public String get_m_str_user_send_id() {
		return m_str_user_send_id;
	}
	public void set_m_str_user_send_id(String m_str_user_send_id) {
		this.m_str_user_send_id = m_str_user_send_id;
	}
	
	public String get_m_str_user_receive_id() {
		return m_str_user_receive_id;
	}
	public void set_m_str_user_receive_id(String m_str_user_receive_id) {
		this.m_str_user_receive_id = m_str_user_receive_id;
	}
	
	public String get_m_str_message() {
		return m_str_message;
	}
	public void set_m_str_message(String m_str_message) {
		this.m_str_message = m_str_message;
	}
	
	public String get_m_str_message_session_uuid() {
		return m_str_message_session_uuid;
	}
	public void set_m_str_message_session_uuid(String m_str_message_session_uuid) {
		this.m_str_message_session_uuid = m_str_message_session_uuid;
	}
	
	public Integer get_m_n_message_type() {
		return m_n_message_type;
	}
	public void set_m_n_message_type(Integer m_n_message_type) {
		this.m_n_message_type = m_n_message_type;
	}
	public String get_m_str_message_sn() {
		return m_str_message_sn;
	}
	public void set_m_str_message_sn(String m_str_message_sn) {
		this.m_str_message_sn = m_str_message_sn;
	}
	
	public int get_idx() {
		return m_idx;
	}
	public void set_idx(int idx) {
		this.m_idx = idx;
	}
	public String get_m_message_md5() {
		return m_message_md5;
	}
	public void set_m_message_md5(String m_message_md5) {
		this.m_message_md5 = m_message_md5;
	}
	
	/**
	 * Prints the extension fields raw, so an unset one appears as null rather than the "0" its
	 * getter returns. m_idx and m_message_md5 are not included.
	 */
	@Override
	public String toString() {
		return "c_message_base [m_n_id=" + m_n_id + ", m_str_user_send_id="
				+ m_str_user_send_id + ", m_str_user_receive_id="
				+ m_str_user_receive_id + ", m_str_message=" + m_str_message
				+ ", m_str_message_session_uuid=" + m_str_message_session_uuid
				+ ", m_n_message_type=" + m_n_message_type
				+ ", m_str_message_sn=" + m_str_message_sn + ",m_str_message_sn_ex="+m_str_message_sn_ex
				+ ",m_str_message_md5_ex="+m_str_message_md5_ex+",m_l_idx_ex="+m_l_idx_ex+"]";
	}
	
	
	
	
	
	
}
