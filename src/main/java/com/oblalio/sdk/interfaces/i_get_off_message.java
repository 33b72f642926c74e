/*
 * Message-list result callback, giving the items, a has_more int and the last id, or a failure
 * reason.
 */
package com.oblalio.sdk.interfaces;

import com.oblalio.sdk.bean.MessageItem;

import java.util.List;

public interface i_get_off_message
{
	void success(List<MessageItem> messages_items, int has_more, String last_id);
	void failed(String reason);
}
