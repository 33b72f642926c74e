/*
 * Holds five counters and flags for one message together with a message id. hasChanged compares a
 * fresh set of those five values against the stored ones. Callers can use it to decide whether new
 * values differ before copying them in with the setters.
 */
package com.oblalio.sdk.bean;

import java.io.Serializable;

public class BeanZanCaiReply implements Serializable {
	
	private static final long serialVersionUID = -1379695919536992021L;
	
	private int main_msg_id = 0;
	private int zan_nums = 0;
	private int cai_nums = 0;
	private int reply_nums = 0;
	private boolean me_had_zan = false;
	private boolean me_had_cai = false;

	public BeanZanCaiReply(){
		
	}
	/**
	 * main_msg_id is not a parameter, so it stays 0 until setMain_msg_id is called.
	 */
	public BeanZanCaiReply(int zan_nums,
			int cai_nums, int reply_nums, boolean me_had_zan, boolean me_had_cai) {
		this.zan_nums = zan_nums;
		this.cai_nums = cai_nums;
		this.reply_nums = reply_nums;
		this.me_had_zan = me_had_zan;
		this.me_had_cai = me_had_cai;
	}
	/**
	 * main_msg_id takes no part in the comparison. A mismatch in any one of the five arguments
	 * gives true. For example, with zan_nums 3 stored, a call with 4 and the other values equal
	 * returns true, and a call with all five values equal returns false.
	 */
	public boolean hasChanged(int zan_nums,
			int cai_nums, int reply_nums, boolean me_had_zan, boolean me_had_cai){
		if(
			(this.zan_nums != zan_nums) || 
			(this.cai_nums != cai_nums) ||
			(this.reply_nums != reply_nums) ||
			(this.me_had_zan != me_had_zan) ||
			(this.me_had_cai != me_had_cai)
		
		){
			return true;
		}else{
			return false;
		}
		
	}

	public int getZan_nums() {
		return zan_nums;
	}

	public void setZan_nums(int zan_nums) {
		this.zan_nums = zan_nums;
	}

	public int getCai_nums() {
		return cai_nums;
	}

	public void setCai_nums(int cai_nums) {
		this.cai_nums = cai_nums;
	}

	public int getReply_nums() {
		return reply_nums;
	}

	public void setReply_nums(int reply_nums) {
		this.reply_nums = reply_nums;
	}

	public boolean getMe_had_zan() {
		return me_had_zan;
	}

	public void setMe_had_zan(boolean me_had_zan) {
		this.me_had_zan = me_had_zan;
	}

	public boolean getMe_had_cai() {
		return me_had_cai;
	}

	public void setMe_had_cai(boolean me_had_cai) {
		this.me_had_cai = me_had_cai;
	}
	public int getMain_msg_id() {
		return main_msg_id;
	}
	public void setMain_msg_id(int main_msg_id) {
		this.main_msg_id = main_msg_id;
	}
	
}
