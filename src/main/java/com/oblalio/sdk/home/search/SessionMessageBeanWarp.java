/*
 * Serializable holder for one session, the messages that matched, and the keyword that found them.
 * It has only plain getters and setters, with no checks or defaults.
 */
package com.oblalio.sdk.home.search;

import com.oblalio.sdk.bean.SessionBean;
import com.oblalio.sdk.bean.SessionMessageBean;

import java.io.Serializable;
import java.util.List;

/**
 * One session's chat-record hits for a search keyword (endpoint 1221). It travels to
 * SearchSessionDetailActivity as the "warp" extra.
 */
public class SessionMessageBeanWarp implements Serializable {

	/**
	 * A fixed id, so the extra reads back into this class.
	 */
	private static final long serialVersionUID = 1L;

	private SessionBean session;
	/**
	 * Serializing this object needs the list and its elements to be serializable too, or writing
	 * the extra throws NotSerializableException.
	 */
	private List<SessionMessageBean> messages;
	private String keyword;

	public SessionBean getSession() {
		return session;
	}

	public void setSession(SessionBean session) {
		this.session = session;
	}

	public List<SessionMessageBean> getMessages() {
		return messages;
	}

	public void setMessages(List<SessionMessageBean> messages) {
		this.messages = messages;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
