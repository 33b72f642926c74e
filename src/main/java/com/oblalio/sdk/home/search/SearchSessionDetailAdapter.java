/*
 * Fills a list with the messages of one session found by a search. Every row shows the same
 * session label and avatar, both taken from the wrapper's session rather than from the row's
 * position. Each row also shows its own message's send time and its content, run through a
 * span-formatter chain built once in the constructor around the search keyword. getCount and
 * getItem read the wrapper's message list. getView reuses inflated rows through a ViewHolder
 * stored as the view tag.
 */
package com.oblalio.sdk.home.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblalio.sdk.R;
import com.oblalio.sdk.bean.SessionBean;
import com.oblalio.sdk.bean.SessionMessageBean;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.ImageLoaderHelper;
import com.oblalio.sdk.helper.ServerTimeHelper;
import com.oblalio.sdk.utils.span.EllipsizeDecorator;
import com.oblalio.sdk.utils.span.EllipsizeFormatterRunnableImpl;
import com.oblalio.sdk.utils.span.EmotionDecorator;
import com.oblalio.sdk.utils.span.HightlightDecorator;
import com.oblalio.sdk.utils.span.SpanFormatterImpl;

/**
* @Description: 会话搜索结果详情适配器
 */
public class SearchSessionDetailAdapter extends BaseAdapter {
	
	/**
	 * Used by CharHelper.headUrl and handed to the formatting runnable posted in getView.
	 */
	private Context context;
	private LayoutInflater inflater;

	/**
	 * Supplies both the session drawn in every row's header and the message list behind getCount
	 * and getItem.
	 */
	private SessionMessageBeanWarp data;
	
	/**
	 * One formatter chain is shared by every row, so getView rebinds it to each row's TextView
	 * before posting the formatting work.
	 */
	private EllipsizeDecorator formatter;
	
	public SearchSessionDetailAdapter(Context context, SessionMessageBeanWarp data){
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
		
		// The outer ellipsize layer wraps the keyword-highlight layer, which wraps the emotion
		// layer around the base span formatter. The keyword string is read from data only here, so
		// the highlighting keeps the keyword the wrapper held at construction.
		formatter = new EllipsizeDecorator(			
				new HightlightDecorator(
						new EmotionDecorator(
								new SpanFormatterImpl()), data.getKeyword()));
	}

	/**
	 * A null wrapper or a null message list counts as an empty list, with 0 rows.
	 */
	@Override
	public int getCount() {
		return (data != null && data.getMessages() != null)
				? data.getMessages().size() : 0;
	}

	@Override
	public SessionMessageBean getItem(int position) {
		// Returns null in the same empty cases; any other position goes straight to List.get
		// without a bounds check.
		return (data != null && data.getMessages() != null)
				? data.getMessages().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// A fresh row looks up its child views once and stores them in a ViewHolder tag, and a
		// recycled row takes the holder back from its tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.weme_item_session_search, null);
			
			holder = new ViewHolder();
			holder.headImg = (ImageView) convertView.findViewById(R.id.weme_search_session_head_img);
			holder.headImg1 = (ImageView) convertView.findViewById(R.id.weme_search_session_head_img1);
			holder.headImg2 = (ImageView) convertView.findViewById(R.id.weme_search_session_head_img2);
			holder.headImg3 = (ImageView) convertView.findViewById(R.id.weme_search_session_head_img3);
			holder.headImg4 = (ImageView) convertView.findViewById(R.id.weme_search_session_head_img4);
			holder.headLayout = (RelativeLayout) convertView.findViewById(R.id.weme_search_session_head_layout);
			holder.nameTex = (TextView) convertView.findViewById(R.id.weme_search_session_name_tex);
			holder.memberTex = (TextView) convertView.findViewById(R.id.weme_search_session_member_tex);
			holder.timeTex = (TextView) convertView.findViewById(R.id.weme_search_session_time_tex);
			holder.line = convertView.findViewById(R.id.weme_line);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		//头像
		if(data != null){
			SessionBean session = data.getSession();
			if(session != null){
				holder.nameTex.setText(data.getSession().getSessionLabel());
				String url = "";
				String[] headStr = null;
				int grouptype = 1;
				if(session != null){
					url = session.getSession_member_pictures();
					// The session's pictures are a comma-separated list. Java's split drops
					// trailing empty strings, so "a,b," gives 2 entries.
					headStr = url.split(",");
					// A single picture "a" becomes ["a",""]. Its length of 2 then sends it to the
					// default branch, which shows only "a".
					if(headStr.length == 1){
						headStr = new String[]{headStr[0], ""};
					}
					// World sessions and group type 2 always take the single-avatar layout.
					// Otherwise the layout follows the entry count, so "a,b,c" gives 3.
					grouptype = (session.isWorldSession() || session.getGroup_type() == 2) ? 1 : headStr.length;
				}
				switch (grouptype) {
					// With three pictures, headImg1 is hidden and the pictures go into headImg2,
					// headImg3 and headImg4 in order.
					case 3:{
						//3组合形,需要加载3张头像
						holder.headLayout.setVisibility(View.VISIBLE);
						holder.headImg.setVisibility(View.GONE);
						holder.headImg1.setVisibility(View.GONE);
						ImageLoader.getInstance().displayImage(CharHelper.headUrl(context, headStr[0]),
								holder.headImg2, ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_MALE));
						ImageLoader.getInstance().displayImage(CharHelper.headUrl(context, headStr[1]),
								holder.headImg3, ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_MALE));
						ImageLoader.getInstance().displayImage(CharHelper.headUrl(context, headStr[2]),
								holder.headImg4, ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_MALE));
						break;
					}
						
					// With four pictures, all four grid slots are shown, with headImg1 through
					// headImg4 taking entries 0 to 3.
					case 4:{
						//4组合形,需要加载4张头像
						holder.headLayout.setVisibility(View.VISIBLE);
						holder.headImg.setVisibility(View.GONE);
						holder.headImg1.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(CharHelper.headUrl(context, headStr[0]),
								holder.headImg1, ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_MALE));
						ImageLoader.getInstance().displayImage(CharHelper.headUrl(context, headStr[1]),
								holder.headImg2, ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_MALE));
						ImageLoader.getInstance().displayImage(CharHelper.headUrl(context, headStr[2]),
								holder.headImg3, ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_MALE));
						ImageLoader.getInstance().displayImage(CharHelper.headUrl(context, headStr[3]),
								holder.headImg4, ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_MALE));
						break;
					}
						
					// Counts of 1, 2, or 5 or more land here. The grid is hidden and only the
					// first picture is shown in headImg.
					default:{
						holder.headLayout.setVisibility(View.GONE);
						holder.headImg.setVisibility(View.VISIBLE);
						if(headStr != null && headStr.length > 0){
							ImageLoader.getInstance().displayImage(CharHelper.headUrl(context, headStr[0]),
									holder.headImg, ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_MALE));
						}
						break;
					}
				}
			}
		}
		
		// From here on, the row shows this position's message.
		SessionMessageBean bean = getItem(position);
		if(bean != null){
			holder.timeTex.setText(ServerTimeHelper.changeChatTime(bean.getMessage_send_time()));
			// Because the formatter is shared, it must be pointed at this row's memberTex before
			// the runnable is queued.
			formatter.setTextView(holder.memberTex);
			// View.post defers the formatting to a later turn of the UI thread, passing the raw
			// message content.
			holder.memberTex.post(new EllipsizeFormatterRunnableImpl(formatter, holder.memberTex, 
					context, bean.getMessage_content()));
		}
		return convertView;
	}
	
	/**
	 * Holds a row's child views so that findViewById runs only when a row is inflated.
	 */
	private class ViewHolder{
		ImageView headImg;
		ImageView headImg1;
		ImageView headImg2;
		ImageView headImg3;
		ImageView headImg4;
		RelativeLayout headLayout;
		TextView nameTex;
		TextView memberTex;
		TextView timeTex;
		View line;
	}

}
