package com.oblalio.sdk.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalio.sdk.R;
import com.oblalio.sdk.fragment.BaseFragment;
import com.oblalio.sdk.home.contact.ContactFragment;
import com.oblalio.sdk.notify.NotifyCenterFragment;
import com.oblalio.sdk.notify.dispatch.NotifyDispatch;
import com.oblalio.sdk.notify.dispatch.SimpleNotifyStatusCallback;

import java.util.Arrays;
import java.util.List;

/**
 * The home screen's drawer. Each entry opens one tab in HomeNewActivity through IMenuListener;
 * each tab's fragment is made once and kept, so switching back shows it as it was. The home tab
 * is chosen when the drawer is created.
 */
public class MenuLeftFragment extends BaseFragment {

	public enum MenuType {
		MENU_HOME, MENU_SESSION, MENU_CONTACT, MENU_NOTIFY, MENU_SETTING, MENU_FEEDBACK, MENU_ABOUT
	}

	public interface IMenuListener {
		void onMenuItemClick(MenuBean item);

		/**
		 * True while some entry has something unread that the drawer has not shown yet.
		 */
		void onHasNewChanged(boolean hasNew);
	}

	private final List<MenuBean> menus = Arrays.asList(
			new MenuBean(MenuType.MENU_HOME, "首页", new HomeFragment()),
			new MenuBean(MenuType.MENU_SESSION, "聊天", new SessionFragment()),
			new MenuBean(MenuType.MENU_CONTACT, "好友", new ContactFragment()),
			new MenuBean(MenuType.MENU_NOTIFY, "通知提醒", new NotifyCenterFragment()),
			new MenuBean(MenuType.MENU_SETTING, "设置", new SettingFragment()),
			new MenuBean(MenuType.MENU_FEEDBACK, "意见反馈", new FeedBackFragment()),
			new MenuBean(MenuType.MENU_ABOUT, "关于我们", new AboutFragment()));

	private IMenuListener menuListener;
	private boolean isOpenLeftMenu;
	private ListView menuList;
	private ArrayAdapter<MenuBean> adapter;
	/** Unread topic notifications (the notifications entry) and friend requests (the contacts entry). */
	private boolean hasNewNotify, hasNewFriend;

	public void setMenuListener(IMenuListener listener) {
		this.menuListener = listener;
	}

	/**
	 * Told by the host whenever the drawer opens or closes. Opening it shows the marked entries, so
	 * the host's tip goes.
	 */
	public void setOpenLeftMenu(boolean isOpen) {
		this.isOpenLeftMenu = isOpen;
		if (isOpen && menuListener != null) {
			menuListener.onHasNewChanged(false);
		}
	}

	/**
	 * Selects the entry of this type, as a tap on it would.
	 */
	public void currentItem(MenuType type) {
		for (int i = 0; i < menus.size(); i++) {
			if (menus.get(i).getType() == type && menuListener != null) {
				if (menuList != null) {
					menuList.setItemChecked(i, true);
				}
				menuListener.onMenuItemClick(menus.get(i));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.weme_left_menu_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		menuList = (ListView) getView().findViewById(R.id.weme_id_left_menu_list);
		menuList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		adapter = new ArrayAdapter<MenuBean>(getActivity(), R.layout.weme_left_menu_item, menus) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView item = (TextView) super.getView(position, convertView, parent);
				MenuType type = getItem(position).getType();
				item.setText(getItem(position).getName());
				// An entry with something unread carries the tip point after its name.
				boolean hasNew = (type == MenuType.MENU_NOTIFY && hasNewNotify) || (type == MenuType.MENU_CONTACT && hasNewFriend);
				item.setCompoundDrawablesWithIntrinsicBounds(0, 0, hasNew ? R.drawable.weme_message_tips_point : 0, 0);
				return item;
			}
		};
		menuList.setAdapter(adapter);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				currentItem(menus.get(position).getType());
			}
		});
		NotifyDispatch.getInstance(getActivity()).registerNotifyCallback(callback);
		currentItem(MenuType.MENU_HOME);
	}

	@Override
	public void onDestroy() {
		NotifyDispatch.getInstance(getActivity()).unRegisterNotifyCallback(callback);
		super.onDestroy();
	}

	private void onNewChanged() {
		adapter.notifyDataSetChanged();
		if (menuListener != null) {
			menuListener.onHasNewChanged(!isOpenLeftMenu && (hasNewNotify || hasNewFriend));
		}
	}

	private final SimpleNotifyStatusCallback callback = new SimpleNotifyStatusCallback() {
		@Override
		public void onConversationUnreadChanged(int unreadNumber, String headUrl) {
			hasNewNotify = unreadNumber > 0;
			onNewChanged();
		}

		@Override
		public void onConversationRead() {
			hasNewNotify = false;
			onNewChanged();
		}

		@Override
		public void onFriendUnreadChanged(int unreadNumber, String headUrl) {
			hasNewFriend = unreadNumber > 0;
			onNewChanged();
		}

		@Override
		public void onFriendRead() {
			hasNewFriend = false;
			onNewChanged();
		}

		@Override
		public void onFriendCleared() {
			onFriendRead();
		}
	};
}
