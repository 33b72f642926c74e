/*
 * List adapter that draws one row per NotifyWrap. Each row shows the sender's name, time and
 * avatar, plus a background marking unread items. The body is chosen by notifyType (10001 comment,
 * 10002 reply, 10003 praise) and ends with either a thumbnail or text from the target post. A
 * merged wrap holding more than one notification adds a summary line. Rows are recycled through a
 * ViewHolder kept in the view tag, so every visibility and text a branch depends on has to be set
 * again on each call.
 */
package com.oblalio.sdk.notify;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblalio.sdk.R;
import com.oblalio.sdk.at.view.CallOtherTextView;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.ImageLoaderHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotifyCenterAdapter extends BaseAdapter {

    private List<NotifyWrap>   notifies;
    private Activity           context;
    /**
     * SimpleDateFormat is not thread-safe; here it is used only inside getView, which runs on the
     * UI thread.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat   format  = new SimpleDateFormat( "HH:mm" );
    private boolean            isNotifyNew = false;

    public boolean isNotifyNew() {
        return isNotifyNew;
    }

    public void setNotifyNew(boolean isNotifyNew) {
        this.isNotifyNew = isNotifyNew;
    }

    /**
     * The list is kept by reference, so later changes to it appear once notifyDataSetChanged is
     * called.
     */
    public NotifyCenterAdapter( Activity context, List<NotifyWrap> notifies ) {

        this.context = context;
        this.notifies = notifies;

    }

    @Override
    public int getCount()
    {

        return notifies.size();

    }

    @Override
    public NotifyWrap getItem( int position )
    {

        return notifies.get( position );

    }

    @Override
    public long getItemId( int position )
    {

        // The position serves as the id, so ids are not stable when items are inserted or removed.
        return position;

    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {

        final NotifyWrap notify = getItem( position );
        ViewHolder viewHolder = null;

        if ( convertView == null )
        {

            // Inflating with a null parent drops the root's layout params from the XML.
            convertView = LayoutInflater.from( context ).inflate( R.layout.weme_item_group_notify_center_new, null );
            viewHolder = new ViewHolder();
            viewHolder.sendNameTex = (TextView) convertView.findViewById( R.id.weme_send_name_tex );
            viewHolder.sendHeadImg = (ImageView) convertView.findViewById( R.id.weme_send_head_img );
            viewHolder.timeTex = (TextView) convertView.findViewById( R.id.weme_notify_time_tex );
            viewHolder.sendContentTex = (CallOtherTextView) convertView.findViewById( R.id.weme_notify_msg_content_tex );
            viewHolder.sendContentTex.setShieldClick( false );
            viewHolder.contentPicImg = (ImageView) convertView.findViewById( R.id.weme_content_pic_img );
            viewHolder.contentTextTex = (TextView) convertView.findViewById( R.id.weme_content_text_tex );
            viewHolder.sendTypeTex = (TextView) convertView.findViewById( R.id.weme_send_type_tex );
            viewHolder.line = convertView.findViewById( R.id.weme_notify_line );
            viewHolder.extraTex = (TextView) convertView.findViewById( R.id.weme_notify_other_tex );
            convertView.setTag( viewHolder );

        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        NotifyBean bean = notify.getBean();
        if ( notify.isWrap() )
        {// 合并 通知
            if ( notify.getNotifise() != null && notify.getNotifise().size() > 1 )
            {
                viewHolder.line.setVisibility( View.VISIBLE );
                viewHolder.extraTex.setVisibility( View.VISIBLE );
                if ( bean.getNotifyType().equals( "10001" ) )
                {
                    // The summary counts one fewer of each than the wrap holds. With otherSize 3
                    // and five notifications, it reads 另有2位玩家的4条评论.
                    if ( notify.getOtherSize() > 1 )
                    {
                        viewHolder.extraTex.setText( "另有" + ( notify.getOtherSize() - 1 ) + "位玩家的"
                                + ( notify.getNotifise().size() - 1 ) + "条评论" );
                    }
                    else
                    {
                        // An otherSize of 1 or less means all the comments came from the same
                        // player, so only the comment count is shown.
                        viewHolder.extraTex.setText( "另有该玩家的" + ( notify.getNotifise().size() - 1 ) + "条评论" );
                    }
                }
                else if ( bean.getNotifyType().equals( "10003" ) )
                {
                    // Praise uses only the player count: an otherSize of 4 gives 另有3位玩家赞了你的话题.
                    viewHolder.extraTex.setText( "另有" + ( notify.getOtherSize() - 1 ) + "位玩家赞了你的话题" );
                }
            }
            else
            {
                // A wrap with a single notification is drawn like an unmerged one.
                viewHolder.line.setVisibility( View.GONE );
                viewHolder.extraTex.setVisibility( View.GONE );
            }
        }
        else
        {
            viewHolder.line.setVisibility( View.GONE );
            viewHolder.extraTex.setVisibility( View.GONE );
        }
        if ( bean.getNotifyStatus() == NotifyBean.STATUS_UN_READ )
        {
            convertView.setBackgroundResource( R.drawable.weme_slidingmenu_leftmenu_selector_new );
        }
        else
        {
            convertView.setBackgroundResource( R.drawable.weme_slidingmenu_leftmenu_selector );
        }
        boolean isPic = false;
        String contentTxt = "";
        viewHolder.sendNameTex.setText( bean.getNickName() );
        // The time is formatted in the device's default time zone, and the date part is dropped. A
        // value of 0 shows as 00:00 in a UTC zone.
        viewHolder.timeTex.setText( "" + format.format( new Date( Long.valueOf( bean.getNotifyTime() ) ) ) );
        // Each image URL is sized from its own view's current height and width.
        ImageLoader.getInstance().displayImage(
                CharHelper.convertUrl( bean.getHeadUrl(), viewHolder.sendHeadImg.getHeight(),
                        viewHolder.sendHeadImg.getWidth() ), viewHolder.sendHeadImg,
                ImageLoaderHelper.getInstance().getOptions( ImageLoaderHelper.TYPE_USER_MALE ) );
        if ( bean.getNotifyType().equals( "10001" ) )
        {
            // The cast relies on the pairing of type and subclass; a bean of another class under
            // this type throws ClassCastException.
            NotifyReview review = (NotifyReview) bean;
            viewHolder.sendTypeTex.setVisibility( View.VISIBLE );
            viewHolder.sendTypeTex.setText( " 评论:" );
            // The lazy pattern removes each {[^a_b_c^]} token separately: "hi {[^12_Tom_x^]}!"
            // becomes "hi !".
            viewHolder.sendContentTex.setText( review.getReplyText().replaceAll(
                    "\\{\\[\\^(.*?)_(.*?)_(.*?)\\^\\]\\}", "" ) );
            // The literal text "null" counts as no picture, so the post's text is shown instead.
            isPic = !TextUtils.isEmpty( review.getMainPic() ) && !review.getMainPic().equals( "null" );
            if ( isPic )
            {
                contentTxt = review.getMainPic();
            }
            else
            {
                contentTxt = review.getMainText();
            }
        }
        else if ( bean.getNotifyType().equals( "10002" ) )
        {
            NotifyReply reply = (NotifyReply) bean;
            viewHolder.sendTypeTex.setVisibility( View.VISIBLE );
            viewHolder.sendTypeTex.setText( " 回复:" );
            viewHolder.sendContentTex.setText( reply.getReplyText().replaceAll(
                    "\\{\\[\\^(.*?)_(.*?)_(.*?)\\^\\]\\}", "" ) );
            // Same choice as for comments: a picture is used when it is present and not "null",
            // otherwise the text.
            isPic = !TextUtils.isEmpty( reply.getMainPic() ) && !reply.getMainPic().equals( "null" );
            if ( isPic )
            {
                contentTxt = reply.getMainPic();
            }
            else
            {
                contentTxt = reply.getMainText();
            }
        }
        else if ( bean.getNotifyType().equals( "10003" ) )
        {
            NotifyPraise pariase = (NotifyPraise) bean;
            // Praise has no quoted text, so the type label is hidden and fixed wording is shown.
            viewHolder.sendTypeTex.setVisibility( View.GONE );
            viewHolder.sendContentTex.setText( "赞了你的话题" );
            isPic = !TextUtils.isEmpty( pariase.getMainPic() ) && !pariase.getMainPic().equals( "null" );
            if ( isPic )
            {
                contentTxt = pariase.getMainPic();
            }
            else
            {
                contentTxt = pariase.getMainText();
            }
        }
        // For any type other than the three, isPic stays false and contentTxt stays empty, so the
        // text view is shown blank.
        if ( isPic )
        {
            viewHolder.contentPicImg.setVisibility( View.VISIBLE );
            // INVISIBLE rather than GONE keeps the slot's space, so the row layout does not shift
            // between picture and text rows.
            viewHolder.contentTextTex.setVisibility( View.INVISIBLE );
            // On a freshly inflated row the view has not been laid out yet, so getHeight and
            // getWidth return 0 here.
            ImageLoader.getInstance().displayImage(
                    CharHelper.convertUrl( contentTxt, viewHolder.contentPicImg.getHeight(),
                            viewHolder.contentPicImg.getWidth() ), viewHolder.contentPicImg,
                    ImageLoaderHelper.getInstance().getOptions( ImageLoaderHelper.TYPE_SUBSCRIPT ) );
        }
        else
        {
            viewHolder.contentPicImg.setVisibility( View.INVISIBLE );
            viewHolder.contentTextTex.setVisibility( View.VISIBLE );
            viewHolder.contentTextTex.setText( contentTxt );
        }
        return convertView;

    }

    /**
     * Caches the findViewById results for one row so recycled views skip the lookups.
     */
    private class ViewHolder {

        ImageView       sendHeadImg;
        TextView        sendNameTex;
        TextView        timeTex;
        CallOtherTextView sendContentTex;
        ImageView       contentPicImg;
        TextView        contentTextTex;
        TextView        sendTypeTex;
        View             line;
        TextView         extraTex;
    }
}
