/*
 * Feeds an expandable list of search results: each group is one SearchBean section, and its
 * children are that section's result rows. Contacts, groups and group message topics share one
 * child layout, while sessions and session-message matches share a second layout. getChildType and
 * getChildTypeCount keep recycled views from crossing between the two layouts. setKeyword must run
 * before any child row is bound, because it builds the formatter used for rows that show message
 * text. Multi-member sessions get their avatar grid from bindHead.
 */
package com.oblalio.sdk.home.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblalio.sdk.R;
import com.oblalio.sdk.bean.BeanFriend;
import com.oblalio.sdk.bean.BeanUserInfoOneItem;
import com.oblalio.sdk.bean.MessageItem;
import com.oblalio.sdk.bean.SessionBean;
import com.oblalio.sdk.bean.group.c_group_bean;
import com.oblalio.sdk.helper.CacheUserInfoListHelper;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.ImageLoaderHelper;
import com.oblalio.sdk.helper.ServerTimeHelper;
import com.oblalio.sdk.utils.StringUtil;
import com.oblalio.sdk.utils.span.EllipsizeDecorator;
import com.oblalio.sdk.utils.span.EllipsizeFormatterRunnableImpl;
import com.oblalio.sdk.utils.span.EmotionDecorator;
import com.oblalio.sdk.utils.span.HightlightDecorator;
import com.oblalio.sdk.utils.span.SpanFormatterImpl;

import java.util.List;

public class SearchAdapter extends BaseExpandableListAdapter {
	/**
	 * Sections in display order; the adapter reads this list directly and keeps no copy of it, so
	 * changes to it show up at the next refresh.
	 */
	private List<SearchBean> data;
	private Context context;
	/**
	 * Current search term, passed to CharHelper.getKeywordString for names and to the highlight
	 * step of the formatter.
	 */
	private String keyword;
	/**
	 * One formatter instance shared by every row and rebuilt on each setKeyword; it stays null
	 * until setKeyword is first called.
	 */
	private EllipsizeDecorator formatter;
	
	public String getKeyword() {
		return keyword;
	}
	
	public SearchAdapter(Context context, List<SearchBean> data) {
		this.context = context;
		this.data = data;
	}
	
	/**
	 * <p>Title: setKeyword</p>
	 * <p>Description:设置查询关键字，并重新设置formatter</p>
	 * @param keyword
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
		// The decorators are nested so EllipsizeDecorator is outermost, wrapping
		// HightlightDecorator (which gets the keyword), then EmotionDecorator, with
		// SpanFormatterImpl at the core.
		formatter = new EllipsizeDecorator(new HightlightDecorator(new EmotionDecorator(new SpanFormatterImpl()), keyword));
	}
	
	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 when there are no sections; otherwise the group position must be a valid index
		// into data.
		return data.size() > 0 ? data.get(groupPosition).childData.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).childData.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions only, which matches hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.weme_home_search_group_item, null);
			holder.nameTex = (TextView) convertView.findViewById(
					R.id.weme_id_search_group_tex);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		holder.nameTex.setText(data.get(groupPosition).typeName);
		return convertView;
	}

	/**
	 * <p>Title: getChildType</p>
	 * <p>Description:会话的多类型支持</p>
	 */
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// Session and session-content sections map to type 1, and every other section maps to type
		// 0. The list only hands back a recycled view of the same type, so the holder casts in
		// getChildView stay valid.
		return data.get(groupPosition).typeIndex == SearchBean.TYPE_SESSION
				|| data.get(groupPosition).typeIndex == SearchBean.TYPE_SESSION_CONTENT ? 1 : 0;
	}

	@Override
	public int getChildTypeCount() {
		// Must match the number of values getChildType can return, which is 0 and 1.
		return 2;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		// The shared formatter keeps whatever line limit the previous row set, so each bind resets
		// it first; only group-content rows then set their own limit.
		formatter.resetMaxLines();

		SearchBean item = data.get(groupPosition);
		if (getChildType(groupPosition, childPosition) == 0) {
			ChildHolder holder;
			if (convertView == null) {
				holder = new ChildHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.weme_home_search_child_item, null);
				holder.descriptionView = convertView.findViewById(R.id.weme_line_1);
				holder.nameTex = (TextView) convertView.findViewById(R.id.weme_id_search_child_name_tex);
				holder.descriptionTex = (TextView) convertView.findViewById(R.id.weme_id_search_child_info_tex);

				holder.headImg = (ImageView) convertView.findViewById(R.id.weme_id_search_child_img);
				holder.line = convertView.findViewById(R.id.weme_line);

				holder.contentDescriptionView = convertView.findViewById(R.id.weme_rel_layout);
				holder.contentTex = (TextView) convertView.findViewById(R.id.search_group_content_tex);
				holder.groupNameTex = (TextView) convertView.findViewById(R.id.weme_search_group_name_tex);
				holder.timeTex = (TextView) convertView.findViewById(R.id.weme_search_content_time_tex);

				convertView.setTag(holder);

			} else {
				holder = (ChildHolder) convertView.getTag();
			}
			// Each case sets the visibility of both layout blocks, because a recycled view may
			// still show the other block from a different section type.
			switch (item.typeIndex) {
			case SearchBean.TYPE_CONTACT: {
				holder.descriptionView.setVisibility(View.VISIBLE);
				holder.contentDescriptionView.setVisibility(View.GONE);
				BeanFriend contact = (BeanFriend) item.childData.get(childPosition);

				// Contacts always get the user-avatar display options, whatever the contact's
				// gender.
				DisplayImageOptions options = ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_MALE);
				String headurl = CharHelper.headUrl(context, contact.get_pic_for_user_avatar());
				ImageLoader.getInstance().displayImage(headurl, holder.headImg,options);

				String nickName = contact.get_nickname();
				// The sort key is passed with the nickname so CharHelper.getKeywordString can
				// match the keyword against either of them.
				holder.nameTex.setText(CharHelper.getKeywordString(context, nickName, keyword,
						contact.getResSortKey()));
				holder.descriptionTex.setVisibility(View.GONE);
				break;
			}
			case SearchBean.TYPE_GROUP: {
				holder.descriptionView.setVisibility(View.VISIBLE);
				holder.contentDescriptionView.setVisibility(View.GONE);
				c_group_bean group = (c_group_bean) item.childData.get(childPosition);

				DisplayImageOptions options = ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_GROUP);
				// The icon URL is requested at a square size, with both width and height taken
				// from the weme_head_small dimension.
				String headurl = CharHelper
						.convertUrl(group.getGroup_url_for_icon(), context.getResources().getDimensionPixelSize(
								R.dimen.weme_head_small), context.getResources().getDimensionPixelSize(
								R.dimen.weme_head_small));
				ImageLoader.getInstance().displayImage(headurl, holder.headImg, options);

				String groupName = group.getGroup_name();
				holder.nameTex.setText(CharHelper.getKeywordString(context, groupName, keyword, group.getSortKey()));
				holder.descriptionTex.setVisibility(View.GONE);
				break;
			}
			case SearchBean.TYPE_GROUP_CONTENT: {
				holder.descriptionView.setVisibility(View.GONE);
				holder.contentDescriptionView.setVisibility(View.VISIBLE);

				MessageItem item1 = (MessageItem) item.childData.get(childPosition);

				// The message text is passed through StringUtil.replaceAllSTR___SPLITET before
				// formatting.
				String stripMsg = StringUtil.replaceAllSTR___SPLITET(item1.getmMessageContent().getMessage_text());
				formatter.setMaxLines(context.getResources().getInteger(R.integer.weme_search_group_maxlines));
				// Formatting is posted to the view's message queue instead of running during
				// binding; the runnable receives the shared formatter, the target view and the
				// text.
				holder.contentTex.post(new EllipsizeFormatterRunnableImpl(formatter,
						holder.contentTex,
						context,
						stripMsg
						));
				
				holder.groupNameTex.setText(item1.groupName);
				holder.timeTex.setText(ServerTimeHelper.changeChatTime(item1.getmMessageContent()
						.getMessage_svr_send_time_long()));

				String userId = item1.getUser_send_id();

				BeanUserInfoOneItem user = CacheUserInfoListHelper.get_instance().get_user_info(context, userId);
				String userPic = "";
				if (user != null) {
					userPic = user.get_pic_for_user_avatar();
				}
				
				DisplayImageOptions options = ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_GROUP);
				String headurl = CharHelper.headUrl(context, userPic);
				ImageLoader.getInstance().displayImage(headurl, holder.headImg, options);

				break;
			}
			default:
				break;
			}

			// Hides the divider under the last child of a section; for example, with 3 children
			// only childPosition 2 hides it.
			if (item.childData.size() - 1 == childPosition) {
				holder.line.setVisibility(View.GONE);
			} else {
				holder.line.setVisibility(View.VISIBLE);
			}
		} else if (getChildType(groupPosition, childPosition) == 1) {

			ChildHolderSession holder;
			if (convertView == null) {
				holder = new ChildHolderSession();
				convertView = LayoutInflater.from(context).inflate(R.layout.weme_item_session_search, null);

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
			} else {
				holder = (ChildHolderSession) convertView.getTag();
			}
			
			switch (item.typeIndex) {
			
			case SearchBean.TYPE_SESSION: {
				
				// Session rows never show a time. This resets a time view that a recycled
				// session-content row may have made visible.
				holder.timeTex.setVisibility(View.GONE);
				
				SessionBean session = (SessionBean) item.childData.get(childPosition);
				bindHead(session, holder);
				
				// With no session name, the title goes in the name slot and the member line is
				// hidden. With a name, the name is shown and the title fills the member line below
				// it.
				if (TextUtils.isEmpty(session.getSession_name())) {
					holder.nameTex.setText(CharHelper.getKeywordString(context, session.getSession_title(), keyword, session.getSessionTitleSortKey()));
					holder.memberTex.setVisibility(View.GONE);
				}else {
					holder.nameTex.setText(CharHelper.getKeywordString(context, session.getSession_name(), keyword, session.getSessionNameSortKey()));
					holder.memberTex.setVisibility(View.VISIBLE);
				}
				
				holder.memberTex.setText(CharHelper.getKeywordString(context, session.getSession_title(), keyword, session.getSessionTitleSortKey()));
				break;
			}
			case SearchBean.TYPE_SESSION_CONTENT: {
				
				holder.memberTex.setVisibility(View.VISIBLE);
				
				SessionMessageBeanWarp warp = (SessionMessageBeanWarp) item.childData.get(childPosition);
				SessionBean session = warp.getSession();
				
				bindHead(session, holder);
				
				String sessionName;
				if (TextUtils.isEmpty(session.getSession_name())) {
					sessionName = session.getSession_title();
				}else {
					sessionName = session.getSession_name();
				}
				holder.nameTex.setText(sessionName);
				
				String stripMsg;
				// For example, 3 matches show "3" followed by the fixed label, with no time. A
				// single match shows its content and send time. This requires at least one
				// message, because the else branch reads index 0.
				if (warp.getMessages().size() > 1) {
					stripMsg = new StringBuilder(String.valueOf(warp.getMessages().size())).append("条相关聊天记录")
							.toString();
					holder.timeTex.setVisibility(View.GONE);
				} else {
					stripMsg = warp.getMessages().get(0).getMessage_content();
					holder.timeTex.setVisibility(View.VISIBLE);
					holder.timeTex.setText(ServerTimeHelper.changeChatTime(warp.getMessages().get(0)
							.getMessage_send_time()));
				}
				
				// Points the shared formatter at this row's member view before posting, in
				// addition to passing the view to the runnable.
				formatter.setTextView(holder.memberTex);

				holder.memberTex.post(new EllipsizeFormatterRunnableImpl(formatter, holder.memberTex, context, stripMsg));
				
				break;
			}
			default:
				break;
			}
			
			// Same last-child divider rule as the first layout.
			if (item.childData.size() - 1 == childPosition) {
				holder.line.setVisibility(View.GONE);
			} else {
				holder.line.setVisibility(View.VISIBLE);
			}
			
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	private class GroupHolder {

		private TextView nameTex;

	}

	/**
	 * View cache for the type-0 layout. The description fields serve contact and group rows, and
	 * the content fields serve group message rows.
	 */
	private class ChildHolder {
		
		private View descriptionView;
		private TextView nameTex;
		private TextView descriptionTex;

		private ImageView headImg;
		private View line;
		
		private View contentDescriptionView;
		private TextView contentTex;
		private TextView groupNameTex;
		private TextView timeTex;
	}
	
	/**
	 * View cache for the session layout: a single head image plus a four-slot avatar grid, shown
	 * one at a time by bindHead.
	 */
	private class ChildHolderSession {
		
		private ImageView headImg;
		private ImageView headImg1, headImg2, headImg3, headImg4;
		private RelativeLayout headLayout;
		
		private TextView nameTex;
		private TextView memberTex;
		private TextView timeTex;
		private View line;
	}
	
	/**
	 * <p>Title: bindHead</p>
	 * <p>Description:按会话成员头像数量绑定头像</p>
	 * @param session
	 * @param holder
	 */
	private void bindHead(SessionBean session, ChildHolderSession holder) {
		if (session == null) {
			return;
		}
		// Defaults to one avatar; world sessions and group_type 2 always stay at one.
		int memberCnt = 1;
		String[] member = null;
		if (session != null) {

			// The pictures string is split on commas, one entry per member; for example, "a,b,c"
			// gives 3 entries and selects the three-avatar case.
			member = session.getSession_member_pictures().split(",");
			if (member.length == 1) {

				// A single picture is padded to two entries so member[1] exists; memberCnt then
				// becomes 2, which takes the default single-avatar branch.
				member = new String[] { member[0], "" };
			}

			if (session.isWorldSession() || session.getGroup_type()==2) {
				// 世界频道或group_type为2的会话只显示一个头像
				memberCnt = 1;
			} else {
				memberCnt = member.length;
			}
		}

		// Three avatars fill grid slots 2 to 4 and hide slot 1, four avatars fill all four slots,
		// and every other count shows only the first picture in the large head view.
		switch (memberCnt) {
		case 3:

			holder.headLayout.setVisibility(View.VISIBLE);
			holder.headImg.setVisibility(View.GONE);
			holder.headImg1.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(
  				  	 CharHelper.headUrl(context, member[0]),
  				  	 holder.headImg2, 
  		           	 ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_MALE));
			ImageLoader.getInstance().displayImage(
  				  	 CharHelper.headUrl(context, member[1]),
  				  	 holder.headImg3, 
		           	 ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_MALE));
			ImageLoader.getInstance().displayImage(
  				  	 CharHelper.headUrl(context, member[2]),
  				  	 holder.headImg4, 
		           	 ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_MALE));
			
			break;
		case 4:

			holder.headLayout.setVisibility(View.VISIBLE);
			holder.headImg.setVisibility(View.GONE);
			holder.headImg1.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
  				  	 CharHelper.headUrl(context, member[0]),
  				  	 holder.headImg1, 
		           	 ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_MALE));
			ImageLoader.getInstance().displayImage(
  				  	 CharHelper.headUrl(context, member[1]),
  				  	 holder.headImg2, 
		           	 ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_MALE));
			ImageLoader.getInstance().displayImage(
  				  	 CharHelper.headUrl(context, member[2]),
  				  	 holder.headImg3, 
		           	 ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_MALE));
			ImageLoader.getInstance().displayImage(
  				  	 CharHelper.headUrl(context, member[3]),
  				  	 holder.headImg4, 
		           	 ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_MALE));
			
			break;

		default:

			holder.headLayout.setVisibility(View.GONE);
			holder.headImg.setVisibility(View.VISIBLE);

			// member stays null for world sessions only if the split was skipped, so this guards
			// the index read.
			if (member != null && member.length > 0) {
				ImageLoader.getInstance().displayImage(
	  				  	 CharHelper.headUrl(context, member[0]),
	  				  	 holder.headImg, 
			           	 ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_MALE));
			}

			break;
		}
	}
}
