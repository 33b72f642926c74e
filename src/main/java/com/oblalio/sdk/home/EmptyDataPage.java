/*
 * An empty-state fragment whose visibility and hint text callers change through show, hide and
 * setDescription. Each call does nothing while the fragment is not added, since getActivity and
 * getView may then be null.
 */
package com.oblalio.sdk.home;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblalio.sdk.R;
import com.oblalio.sdk.fragment.BaseFragment;

public class EmptyDataPage extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.weme_empty_data_layout, container, false);
	}

	public void show() {
		if (isAdded() == false) {
			return;
		}
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.show(this);
		// Allowing state loss lets the call run after the activity has saved its state without
		// throwing IllegalStateException.
		ft.commitAllowingStateLoss();
	}

	public void hide() {
		if (isAdded() == false) {
			return;
		}
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.hide(this);
		ft.commitAllowingStateLoss();
	}

	public void setDescription(String description) {
		if (isAdded() == false) {
			return;
		}
		TextView textView = (TextView) getView().findViewById(R.id.weme_empty_data_hint_tex);
		textView.setText(description);
	}
}
