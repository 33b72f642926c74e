/*
 * Keeps the message_notify table and reads the related message and message_notify_center tables.
 * Every query or write in it is limited to the current account, from UserHelper.getUserid.
 * add_one_notify creates a notification row from a message's local id, copying that message's main
 * and reply serial numbers from MessageDao and display fields from a BeanNotifyBase. The list and
 * lookup methods turn rows back into BeanNotifyBase through the two private cursor mappers, and
 * the update and delete methods change rows found by local id or reply serial number. Read methods
 * catch their errors and return what they have so far: an empty list, null or 0.
 */
package com.oblalio.sdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;

import com.oblalio.sdk.bean.BeanNotifyBase;
import com.oblalio.sdk.db.helper.WemeDbHelper;
import com.oblalio.sdk.helper.UserHelper;

import java.util.ArrayList;
import java.util.List;

public class c_db_message_notify_helper {
    //TODO 如果messagebean  或者messagetype  为空的情况下如何处理  
    public synchronized static void add_one_notify(Context c, String msg_local_id, String msg_type, String is_read
            , BeanNotifyBase base_bean) {
        // The row is tied to whichever account is current at call time, and every reader below
        // filters by the same value.
        String current_userid = UserHelper.getUserid(c);
        // The main and reply serial numbers come from the stored message with this local id. Later
        // list queries group on message_sn_reply.
        String main_id = MessageDao.message_get_main_msg_id_by_local_id(c,msg_local_id);
        String reply_id = MessageDao.message_get_msg_reply_id_by_local_id(c, msg_local_id);
        SQLiteDatabase sqLiteDatabase = WemeDbHelper.db_create(c).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("current_userid", current_userid);
        values.put("message_local_id", msg_local_id);
        values.put("message_type", msg_type);
        values.put("message_sn", main_id);
        values.put("message_sn_reply", reply_id);
        values.put("is_read", is_read);
        // base_bean is read without a null check, so callers must pass a bean.
        values.put("img_url", base_bean.getImgUrl());
        values.put("send_user_name", base_bean.getSend_user_name());
        values.put("group_name", base_bean.getGroup_name());
        values.put("info", base_bean.getData());
        sqLiteDatabase.insert("message_notify", null, values);
    }


    /**
     * update unread message
     * 更新
     */
    public synchronized static void updateUnReadNotifyMessage(Context c, String msg_local_id) {
        String current_userid = UserHelper.getUserid(c);
        // This updates message_notify_center, not message_notify, and matches msg_local_id against
        // notify_sn.
        String notify_single = "update message_notify_center set notify_status = 1 where notify_sn = ? and current_userid = ?";
        WemeDbHelper.db_exec(c, notify_single, new String[]{msg_local_id, current_userid});
    }

    /**
     * 清除所有的未读信息
     */
    public synchronized static void clearAllUnReadNotifyMessage(Context c) {
        String current_userid = UserHelper.getUserid(c);
        // Only the current account's unread rows (is_read=0) are set to 1.
        StringBuilder sb = new StringBuilder("update message_notify set is_read = 1 ");
        sb.append(" where current_userid =? and is_read=0 ");
        WemeDbHelper.db_exec(c, sb.toString(),new String[]{current_userid});
    }

    /**
     * 获取未读通知的数量
     */
    public synchronized static int getUnReadCountNotifyMessage(Context c) {
        int count = 0;
        String current_userid = UserHelper.getUserid(c);
        // Rows are grouped by notify_sn, so the count is of distinct unread serial numbers, not
        // rows. For example, three unread rows with serials A, A, B give 2.
        String notify_single = " select * from message_notify_center where notify_status = 0 and current_userid = ? group by notify_sn";
        Cursor cursor = WemeDbHelper.db_create(c).getReadableDatabase().rawQuery(notify_single.toString(), new String[]{current_userid});
        try {
            // Any failure leaves count at 0.
            count = cursor.getCount();
        } catch (Exception e) {
            // Nothing
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * This maps a row from the message table, whose columns differ from message_notify. It only
     * works on cursors that select these seven columns.
     */
    private static BeanNotifyBase setMessageBeanFromMessage(Cursor cursor) {
        BeanNotifyBase bean = new BeanNotifyBase();
        bean.setDb_id(cursor.getString(cursor
                .getColumnIndex("id")));
        bean.setDate(cursor.getString(cursor
                .getColumnIndex("adate")));
        bean.setType(cursor.getString(cursor
                .getColumnIndex("message_type")));
        bean.setData(cursor.getString(cursor
                .getColumnIndex("message")));
        bean.setSend_id(cursor.getString(cursor
                .getColumnIndex("userid_send_id")));
        bean.setReceive_id(cursor.getString(cursor
                .getColumnIndex("userid_receive_id")));
        bean.setIsRead(cursor.getString(cursor
                .getColumnIndex("is_read")));
        return bean;
    }

    private static BeanNotifyBase setNotifyMessageBeanFromNotify(Cursor cursor) {
        BeanNotifyBase bean = new BeanNotifyBase();
        bean.setDate(cursor.getString(cursor
                .getColumnIndex("adate")));
        // A notification bean's db id is the local id of its message, not the notify row's own id.
        bean.setDb_id(cursor.getString(cursor
                .getColumnIndex("message_local_id")));
        bean.setType(cursor.getString(cursor
                .getColumnIndex("message_type")));
        String info = cursor.getString(cursor
                .getColumnIndex("info"));
        // The stored info is treated as HTML and flattened to plain text; a null info stays null.
        bean.setData(info == null ? null : Html.fromHtml(info).toString());
        bean.setIsRead(cursor.getString(cursor
                .getColumnIndex("is_read")));
        bean.setImgUrl(cursor.getString(cursor
                .getColumnIndex("img_url")));
        bean.setSend_user_name(cursor.getString(cursor
                .getColumnIndex("send_user_name")));
        bean.setGroup_name(cursor.getString(cursor
                .getColumnIndex("group_name")));
        bean.setMessage_sn(cursor.getString(cursor
                .getColumnIndex("message_sn")));
        bean.setMessage_reply_sn(cursor.getString(cursor
                .getColumnIndex("message_sn_reply")));
        return bean;
    }


    /**
     * 获取消息通知列表
     * @param c
     * @param pageSize
     * @param curpage
     * @return
     */
    public synchronized static List<BeanNotifyBase> getListNotifyMessages(Context c, int pageSize, int curpage) {
        List<BeanNotifyBase> datas = new ArrayList<BeanNotifyBase>();
        BeanNotifyBase bean = null;
        String current_userid = UserHelper.getUserid(c);
        StringBuilder sb = new StringBuilder();
        sb.append("select * from message_notify");
        sb.append(" where current_userid = ?");
        // Rows with the same reply serial number collapse into one entry, so each reply thread
        // appears once.
        sb.append(" group by message_sn_reply");
        sb.append(" order by adate desc limit ? offset ? ");
        // curpage is used as a row offset, not a page index. With pageSize 20 and curpage 40, rows
        // 41 to 60 of the ordered groups are returned.
        Cursor cursor = WemeDbHelper.db_create(c).getReadableDatabase().rawQuery(sb.toString(), new String[]{current_userid, String.valueOf(pageSize), String.valueOf(curpage)});
        try {
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    while (cursor.moveToNext()) {
                        bean = setNotifyMessageBeanFromNotify(cursor);
                        datas.add(bean);
                    }
                }
            }
        } catch (Exception e) {
            //nothing
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return datas;
    }

    /**
     * 获取所有的消息通知列表
     */
    public synchronized static List<BeanNotifyBase> getAllListNotifyMessages(Context c) {
        // This runs the same grouped, newest-first query as getListNotifyMessages, but with no
        // limit.
        List<BeanNotifyBase> datas = new ArrayList<BeanNotifyBase>();
        BeanNotifyBase bean = null;
        String current_userid = UserHelper.getUserid(c);
        StringBuilder sb = new StringBuilder();
        sb.append("select * from message_notify");
        sb.append(" where current_userid = ?");
        sb.append(" group by message_sn_reply");
        sb.append(" order by adate desc");
        Cursor cursor = WemeDbHelper.db_create(c).getReadableDatabase().rawQuery(sb.toString(), new String[]{current_userid});
        try {
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    while (cursor.moveToNext()) {
                        bean = setNotifyMessageBeanFromNotify(cursor);
                        datas.add(bean);
                    }
                }
            }
        } catch (Exception e) {
            //nothing
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return datas;
    }


    /**
     * 获取指定的bean
     */
    public synchronized static BeanNotifyBase getMessageFromNotifyMessageBy(Context c, String msg_local_id) {
        BeanNotifyBase bean = null;
        String current_userid = UserHelper.getUserid(c);
        StringBuilder sb = new StringBuilder();
        sb.append("select * from message_notify");
        sb.append(" where current_userid = ?");
        sb.append(" and message_local_id = ? ");
        Cursor cursor = WemeDbHelper.db_create(c).getReadableDatabase().rawQuery(sb.toString(), new String[]{current_userid, msg_local_id});
        try {
            // If several rows share the local id, the loop leaves the last one read. A null cursor
            // ends in the catch block and gives null.
            int count = cursor.getCount();
            if (count > 0) {
                while (cursor.moveToNext()) {
                    bean = setNotifyMessageBeanFromNotify(cursor);
                }
            }
        } catch (Exception e) {
            //nothing
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }


    /**
     * This reads a row from the message table by its id and maps it with
     * setMessageBeanFromMessage. "limit 0,1" returns at most one row, and it returns null if
     * nothing matches.
     */
    public synchronized static BeanNotifyBase getMessageFromMessageById(Context c, String msg_local_id) {
        String current_userid = UserHelper.getUserid(c);
        StringBuilder sb = new StringBuilder();
        sb.append("select id, adate,message_type, message ,userid_send_id,userid_receive_id,is_read");
        sb.append(" from message");
        sb.append(" where  current_userid = ?");
        sb.append(" and id = ? ");
        sb.append(" limit 0,1");
        Cursor cursor = WemeDbHelper.db_create(c).getReadableDatabase().rawQuery(sb.toString(), new String[]{current_userid, msg_local_id});
        BeanNotifyBase bean = null;
        try {
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    while (cursor.moveToNext()) {
                        bean = setMessageBeanFromMessage(cursor);
                    }
                }
            }
        } catch (Exception e) {
            //nothing
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bean;
    }

    /**
     * This changes img_url on every notify row of the current account with this local id.
     */
    public synchronized static void updateImgUrl(Context c, String msg_local_id, String img_url) {
        String current_userid = UserHelper.getUserid(c);
        SQLiteDatabase db = WemeDbHelper.db_create(c).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("img_url", img_url);
        db.update("message_notify", cv, " message_local_id=? and current_userid=? ", new String[]{msg_local_id, current_userid});
    }

    /**
     * This points every notify row of the current account with this reply serial number at a new
     * local id, which later lookups by local id will find.
     */
    public synchronized static void updateIdByReplySn(Context c, String message_sn_reply, String message_local_id) {
        String current_userid = UserHelper.getUserid(c);
        SQLiteDatabase db = WemeDbHelper.db_create(c).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("message_local_id", message_local_id);
        db.update("message_notify", cv, " message_sn_reply=? and current_userid=? ", new String[]{message_sn_reply, current_userid});
    }

    /**
     * This removes only the current account's notify rows for this local id. The message row
     * itself is left alone.
     */
    public synchronized static void deleteMessageNotify(Context c, String local_id) {
        String current_userid = UserHelper.getUserid(c);
        SQLiteDatabase db = WemeDbHelper.db_create(c).getWritableDatabase();
        db.delete("message_notify", "current_userid=? and message_local_id=? ",
                new String[]{current_userid, local_id});
    }
}
