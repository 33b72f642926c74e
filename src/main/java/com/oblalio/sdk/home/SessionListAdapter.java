/*
 * Feeds a list view with one row per session, read straight from a list the adapter holds by
 * reference. getCount and getItem index that list, so setDatas and removeSession change what is
 * shown, but the adapter never calls notifyDataSetChanged itself; the caller must do so. getView
 * reuses convertView and inflates only when none is given. It refills every field each time, so a
 * recycled row keeps nothing from the session it showed before.
 */
package com.oblalio.sdk.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblalio.sdk.R;
import com.oblalio.sdk.bean.SessionBean;
import com.oblalio.sdk.bean.SessionMessageBean;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.ImageLoaderHelper;
import com.oblalio.sdk.helper.ServerTimeHelper;

import java.util.List;

/**
 * Rows of the session list. It works on the caller's list itself, so removeSession also removes
 * the session from the caller's list.
 */
public class SessionListAdapter extends BaseAdapter {

	private Context mContext;
	private List<SessionBean> mSessions;

	public SessionListAdapter(Context context, List<SessionBean> sessions) {
		mContext = context;
		mSessions = sessions;
	}

	/**
	 * Only swaps the reference; nothing is redrawn until the caller notifies the list.
	 */
	public void setDatas(List<SessionBean> sessions) {
		mSessions = sessions;
	}

	/**
	 * Position must be in range, or List.remove throws IndexOutOfBoundsException.
	 */
	public void removeSession(int position) {
		mSessions.remove(position);
	}

	@Override
	public int getCount() {
		return mSessions.size();
	}

	@Override
	public SessionBean getItem(int position) {
		return mSessions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift down by one after each removal above them.
		return position;
	}

	/**
	 * A row: the first member's head, the session's label, its time, the draft or the last
	 * message, and the unread count when there is one.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.weme_item_session_list_1_picture, parent, false);
		}
		// A session whose update time is 0 or less gets an empty time text instead of a formatted
		// one.
		SessionBean session = getItem(position);
		String pictures = session.getSession_member_pictures();
		// Only the first comma-separated picture becomes the avatar: "a,b,c" gives "a", while a
		// value without a comma is used whole.
		ImageLoader.getInstance().displayImage(CharHelper.headUrl(mContext, pictures.contains(",") ? pictures.substring(0, pictures.indexOf(',')) : pictures),
				(ImageView) convertView.findViewById(R.id.weme_id_session_item_iv_avatar), ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_MALE));
		((TextView) convertView.findViewById(R.id.weme_id_session_item_tv_name)).setText(session.getSessionLabel());
		((TextView) convertView.findViewById(R.id.weme_id_session_item_tv_time)).setText(session.getSession_update_time() > 0
				? ServerTimeHelper.changeChatTime(session.getSession_update_time()) : "");
		// Stays empty when there is neither a draft nor a last message, so the content line shows
		// blank.
		String content = "";
		SessionMessageBean last = session.getLastMessage();
		// A non-empty draft wins over the last message, even when a newer message exists.
		if (!TextUtils.isEmpty(session.getDraft())) {
			content = "[草稿]" + session.getDraft();
		} else if (last != null) {
			// Type 1 is a picture and type 3 a voice message.
			content = last.getMessage_type() == 1 ? "[图片]"
					: last.getMessage_type() == 3 ? "[语音]" : last.getMessage_content();
		}
		((TextView) convertView.findViewById(R.id.weme_id_session_item_tv_content)).setText(content);
		TextView unread = (TextView) convertView.findViewById(R.id.weme_id_session_item_tv_msg_digital);
		// The count text is always set, but it is hidden for a count of 0 or less.
		unread.setText(String.valueOf(session.getSession_unread_count()));
		unread.setVisibility(session.getSession_unread_count() > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
