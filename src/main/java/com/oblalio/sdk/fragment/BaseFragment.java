/*
 * Calls an optional listener once the host activity has been created. The listener must be set
 * before onActivityCreated runs, or that call is missed.
 */
package com.oblalio.sdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
	
	private IViewCreateListener listener;
	
	public void setOnViewCureatedListener(IViewCreateListener listen){
		this.listener = listen;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (listener != null) {
			listener.onBarViewCreated();
		}
	}

	public interface IViewCreateListener{
		void onBarViewCreated();
	}
	
	
}
