package com.oblalio.sdk.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.oblalio.sdk.bean.SessionBean;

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

	public void setDatas(List<SessionBean> sessions) {
		mSessions = sessions;
	}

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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		throw new UnsupportedOperationException();
	}
}
