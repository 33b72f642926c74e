package com.oblalio.sdk.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblalio.sdk.fragment.BaseFragment;
import com.oblalio.sdk.home.contact.ContactFragment;
import com.oblalio.sdk.notify.NotifyCenterFragment;

import java.util.Arrays;
import java.util.List;

/**
 * The home screen's drawer. Each entry opens one tab in HomeNewActivity through IMenuListener;
 * each tab's fragment is made once and kept, so switching back shows it as it was.
 */
public class MenuLeftFragment extends BaseFragment {

	public enum MenuType {
		MENU_HOME, MENU_SESSION, MENU_CONTACT, MENU_NOTIFY, MENU_SETTING, MENU_FEEDBACK
	}

	public interface IMenuListener {
		void onMenuItemClick(MenuBean item);

		/**
		 * True while some entry has something unread.
		 */
		void onHasNewChanged(boolean hasNew);
	}

	private final List<MenuBean> menus = Arrays.asList(
			new MenuBean(MenuType.MENU_HOME, "首页", new HomeFragment()),
			new MenuBean(MenuType.MENU_SESSION, "聊天", new SessionFragment()),
			new MenuBean(MenuType.MENU_CONTACT, "好友", new ContactFragment()),
			new MenuBean(MenuType.MENU_NOTIFY, "通知提醒", new NotifyCenterFragment()),
			new MenuBean(MenuType.MENU_SETTING, "设置", new SettingFragment()),
			new MenuBean(MenuType.MENU_FEEDBACK, "意见反馈", new FeedBackFragment()));

	private IMenuListener menuListener;
	private boolean isOpenLeftMenu;

	public void setMenuListener(IMenuListener listener) {
		this.menuListener = listener;
	}

	/**
	 * Told by the host whenever the drawer opens or closes.
	 */
	public void setOpenLeftMenu(boolean isOpen) {
		this.isOpenLeftMenu = isOpen;
	}

	/**
	 * Selects the entry of this type, as a tap on it would.
	 */
	public void currentItem(MenuType type) {
		for (MenuBean menu : menus) {
			if (menu.getType() == type && menuListener != null) {
				menuListener.onMenuItemClick(menu);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		throw new UnsupportedOperationException();
	}
}
