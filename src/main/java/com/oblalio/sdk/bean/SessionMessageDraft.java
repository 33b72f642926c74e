/*
 * Plain record of an unsent draft for one session, plus the table and column names that map it to
 * a database. equals and hashCode both use id, session_id and draft.
 */
package com.oblalio.sdk.bean;

import java.io.Serializable;

public class SessionMessageDraft implements Serializable {
	
	private static final long serialVersionUID = -6903623391488522886L;
	
	public static final String TABLE_NAME = "session_message_draft";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_SESSION_ID = "session_id";
	public static final String COLUMN_DRAFT = "draft";
	public static final String[] COLUMNS = new String[]{COLUMN_ID,COLUMN_SESSION_ID,COLUMN_DRAFT};
	
	private int id = 0; //  ID
	private int session_id = 0; // 草稿所属的会话ID
	private String draft; // 草稿内容

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSession_id() {
		return session_id;
	}

	public void setSession_id(int session_id) {
		this.session_id = session_id;
	}

	public String getDraft() {
		return draft;
	}

	public void setDraft(String draft) {
		this.draft = draft;
	}

	@Override
	public String toString() {
		return "SessionMessageDraft [id=" + id + ", session_id=" + session_id
				+ ", draft=" + draft + "]";
	}

	@Override
	public boolean equals(Object o) {
		// Two drafts are equal only when all three fields match, and two null drafts count as the
		// same.
		boolean result = false;
		if (o instanceof SessionMessageDraft) {
			SessionMessageDraft bean = (SessionMessageDraft) o;
			if (bean.getId() == id && bean.getSession_id() == session_id
					&& (bean.getDraft() == null ? draft == null : bean.getDraft().equals(draft))) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal drafts give equal hashes. For id 1,
		// session_id 2 and a null draft, the result is 31*1+2=33, then 33*31+0=1023.
		int result = id;
		result = 31 * result + session_id;
		result = 31 * result + (draft == null ? 0 : draft.hashCode());
		return result;
	}
	
}
