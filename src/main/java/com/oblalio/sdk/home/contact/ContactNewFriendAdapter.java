/*
 * Binds each BeanFriend of the list passed to the constructor to one row with an avatar, a
 * nickname and an accept button. Accept clicks are reported by position to the OnItemlistener. The
 * list is held by reference, so the owner changes its contents and then calls
 * notifyDataSetChanged.
 */
package com.oblalio.sdk.home.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblalio.sdk.R;
import com.oblalio.sdk.bean.BeanFriend;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.ImageLoaderHelper;

import java.util.List;

public class ContactNewFriendAdapter extends BaseAdapter {
    private Context context;
    private List<BeanFriend> data;
    private OnItemlistener listener;

    public ContactNewFriendAdapter(Context context, List<BeanFriend> data) {
        super();
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder hold = null;
        if (convertView == null) {
            // New rows are inflated once, and their view lookups are cached in a ViewHolder stored
            // as the view's tag.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.weme_contact_new_friend_list_item, null);
            hold = new ViewHolder();
            hold.headImg = (ImageView) convertView.findViewById(R.id.weme_id_new_friend_head_img);
            hold.acceptBtn = (Button) convertView.findViewById(R.id.weme_id_new_friend_accept_btn);
            hold.nameTex = (TextView) convertView.findViewById(R.id.weme_id_new_friend_name_tex);

            convertView.setTag(hold);
        } else {
            hold = (ViewHolder) convertView.getTag();
        }

        // 复用的行也要绑定当前的位置
        hold.acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until setOnItemListener has been called.
                if (listener != null) {
                    listener.onAccept(position);
                }
            }
        });

        BeanFriend friend = data.get(position);

        ImageLoader.getInstance().displayImage(
                CharHelper.headUrl(context, friend.get_pic_for_user_avatar()), hold.headImg,
                ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_MALE));

        hold.nameTex.setText(friend.get_nickname());
        // The button shows only for fromStatue 1. Relation flag 1 gives an enabled 接受 and flag 3 a
        // disabled 已添加. Any other flag leaves the text and enabled state the recycled view last
        // had.
        if (friend.getFromStatue() == 1) {
            hold.acceptBtn.setVisibility(View.VISIBLE);
            // 还不是好友
            if (friend.getRelationFlag() == 1) {
                hold.acceptBtn.setEnabled(true);
                hold.acceptBtn.setText("接受");
                // 已经互为好友
            } else if (friend.getRelationFlag() == 3) {
                hold.acceptBtn.setEnabled(false);
                hold.acceptBtn.setText("已添加");
            }
        } else {
            hold.acceptBtn.setVisibility(View.GONE);
        }

        // Unread rows get the highlighted selector; read rows get the normal one.
        if (friend.isRead()) {
            convertView.setBackgroundResource(R.drawable.weme_slidingmenu_leftmenu_selector);
        } else {
            convertView.setBackgroundResource(R.drawable.weme_slidingmenu_leftmenu_new_selector);
        }

        return convertView;
    }

    public void setOnItemListener(OnItemlistener listen) {
        this.listener = listen;
    }

    class ViewHolder {
        ImageView headImg;
        TextView nameTex;
        Button acceptBtn;
    }

    public interface OnItemlistener {
        void onAccept(int position);
    }

}
