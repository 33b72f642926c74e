package com.oblalio.sdk.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The home tab (MenuType.MENU_HOME). HomeNewActivity finds it by the tag "HomeFragment" and picks
 * its page with setCurrentTab.
 */
public class HomeFragment extends BaseMenuFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		throw new UnsupportedOperationException();
	}

	@Override
	public View onBarViewCreate() {
		throw new UnsupportedOperationException();
	}

	public void setCurrentTab(int index) {
		throw new UnsupportedOperationException();
	}
}
