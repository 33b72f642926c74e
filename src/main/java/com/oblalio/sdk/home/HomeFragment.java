package com.oblalio.sdk.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblalio.sdk.R;
import com.oblalio.sdk.comm.AppDefine;
import com.oblalio.sdk.helper.DisableHelper;
import com.oblalio.sdk.home.search.SearchActivity;

/**
 * The home tab (MenuType.MENU_HOME): the public group's window (AppDefine.DEFINE_WEME_GROUP_ID),
 * its list and input without a title, when the group feature is on. HomeNewActivity finds it by
 * the tag "HomeFragment" and picks its page with setCurrentTab.
 */
public class HomeFragment extends BaseMenuFragment {

	private GroupDetailFragment groupPage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.weme_slidingmenu_group_frame, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setCurrentTab(0);
	}

	/**
	 * The bar's search button opens the search over friends, sessions, groups, topics and chat
	 * records (SearchActivity.TYPE_ALL).
	 */
	@Override
	public View onBarViewCreate() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.weme_h_home_bar, null);
		view.findViewById(R.id.weme_id_home_search).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SearchActivity.class));
			}
		});
		return view;
	}

	/**
	 * Page 0, the only one, is the public group's window; it is made the first time it is picked,
	 * unless the group feature is disabled.
	 */
	public void setCurrentTab(int index) {
		if (groupPage == null && isAdded()
				&& getChildFragmentManager().findFragmentById(R.id.weme_id_slidingmenu_group_frame) instanceof GroupDetailFragment) {
			groupPage = (GroupDetailFragment) getChildFragmentManager().findFragmentById(R.id.weme_id_slidingmenu_group_frame);
		}
		if (index != 0 || groupPage != null || !isAdded() || DisableHelper.isDisabled(getActivity(), DisableHelper.DISABLE_GROUP)) {
			return;
		}
		groupPage = new GroupDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString("group_id", AppDefine.DEFINE_WEME_GROUP_ID);
		groupPage.setArguments(bundle);
		getChildFragmentManager().beginTransaction().add(R.id.weme_id_slidingmenu_group_frame, groupPage)
				.commitAllowingStateLoss();
	}
}
