/*
 * Caches user info in memory, keyed by user id, and fills it from the local database on a miss. If
 * the database has no entry either, a broadcast asks for the user to be downloaded. The instance
 * monitor guards the map and the shared read lock guards database reads. clear_all sets the map to
 * null, and get_user_info creates it again.
 */
package com.oblalio.sdk.helper;

import android.content.Context;

import com.oblalio.sdk.bean.BeanUserInfoOneItem;
import com.oblalio.sdk.broadcast.c_comm_broadcast;
import com.oblalio.sdk.db.DBLockHelper;
import com.oblalio.sdk.db.dao.c_db_help_user_info;

import java.util.HashMap;

public class CacheUserInfoListHelper {
	
	private static CacheUserInfoListHelper instance;
	private HashMap<String, BeanUserInfoOneItem> mlist_info;
	
	
	private CacheUserInfoListHelper(){
		mlist_info = new HashMap<String, BeanUserInfoOneItem>();
	}
	
	/**
	 * Creates the single instance under the class lock; the outer check skips locking once it
	 * exists.
	 */
	public static CacheUserInfoListHelper get_instance(){
		if(instance == null){
			synchronized (CacheUserInfoListHelper.class) {
				if (instance == null) {
					instance = new CacheUserInfoListHelper();
				}
			}
		}
		return instance;
		
	}
	
	/**
	 * Removal and reload are separate steps, so another thread can refill the entry in between;
	 * the reload then returns that entry.
	 */
	public void update( Context context, String toUserId ){
		synchronized (this) {
			if(mlist_info != null){
				mlist_info.remove(toUserId);
			}
		}
		get_user_info(context, toUserId);
	}

	public BeanUserInfoOneItem get_user_info(Context context, String toUserId) {
		BeanUserInfoOneItem user_one = null;
		try {
			// The read lock covers the database access and is released in finally even if
			// the query throws; the map itself is guarded by this object's monitor.
			DBLockHelper.getInstance().lockRead();
			synchronized (this) {
				if(mlist_info == null){
					mlist_info = new HashMap<String, BeanUserInfoOneItem>();
				}
				user_one = mlist_info.get(toUserId);
			}
			if (user_one == null) {
				// The query runs outside the monitor, so two threads missing on the same id can
				// both query it, and the later put wins.
				user_one = c_db_help_user_info.user_get_info(context, toUserId);
				if (user_one != null) {
					synchronized (this) {
						// Checked again because clear_all may have nulled the map during the
						// query; the result is then returned but not cached.
						if (mlist_info != null) {
							mlist_info.put(toUserId, user_one);
						}
					}
				} else {
					// The method still returns null in this case.
					c_comm_broadcast.send_broadcast_svr_download_user_info(context, toUserId);
				}
			}
		} finally {
			DBLockHelper.getInstance().unLockRead();
		}
		return user_one;
	}
	
	public synchronized void clear_all() {
		if (mlist_info != null) {
			mlist_info.clear();
			mlist_info = null;
		}
	}

}
