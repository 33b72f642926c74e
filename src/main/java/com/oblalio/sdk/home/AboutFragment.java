/*
 * A plain about page that inflates a static layout; its bar hook returns null, so
 * ActionBarInflater adds no right-side bar view for it.
 */
package com.oblalio.sdk.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblalio.sdk.R;

public class AboutFragment extends BaseMenuFragment {

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layoutRes = R.layout.weme_h_about_sdk_layout;
		return inflater.inflate(layoutRes, container, false);
	}

	public void onActivityCreated(android.os.Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	};

	@Override
	public View onBarViewCreate() {
		// No bar view, so getBarView returns null.
		return null;
	}

}
