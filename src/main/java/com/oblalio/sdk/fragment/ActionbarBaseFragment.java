/*
 * Base fragment for screens with a title bar. After the view is created, it puts a
 * subclass-supplied menu view into the bar's menu slot, routes clicks on the home area to a hook
 * that by default exits the activity, and shows the application's launcher icon. Subclasses set
 * the title once the view exists and move between screens with enterNextFragment, which adds or
 * replaces a fragment in a container with custom animations.
 */
package com.oblalio.sdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oblalio.sdk.R;
import com.oblalio.sdk.helper.WindowHelper;

public class ActionbarBaseFragment extends BaseFragment{
	
	/**
	 * Hook for subclasses; returning null leaves the menu slot empty.
	 */
	protected View inflateMenuView(){
		return null;
	};
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		final View menuLyaout = inflateMenuView();
		if ( menuLyaout != null ){
			// When a menu view is supplied, the layout must contain a FrameLayout with this id.
			FrameLayout lyaout = (FrameLayout) view.findViewById(R.id.weme_title_bar_menu_layout);
			lyaout.addView(menuLyaout);
		}
		
		view.findViewById(R.id.weme_title_bar_home_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onHomeLayoutClicked();
			}
		});
		
		// Uses the host application's launcher icon as the icon view's background.
		view.findViewById(R.id.weme_title_bar_app_icon).setBackgroundResource(getActivity().getApplicationInfo().icon); 
	}
	
	protected void setTitle( CharSequence title ){
		// getView() must already be non-null, so call this only after the view is created; a
		// layout without a title view is silently skipped.
		TextView titleText = (TextView) getView().findViewById(R.id.weme_title_bar_title);
		if ( titleText != null ){
			titleText.setText(title);
		}
	}
	
	protected void setTitle( int title ){
		setTitle(getActivity().getString(title));
	}
	
	/**
	 * Subclasses override this to change what the home area does; the default closes the host
	 * activity.
	 */
	protected void onHomeLayoutClicked(){
		WindowHelper.exitActivity(getActivity());
	};
	
	public void enterNextFragment(int id, Fragment frag ,boolean backStack, boolean replese) {
		// Callers pass on a server reply, which may come after the user left this screen or while
		// the app is in the background.
		if (!isAdded())
			return;
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		if (backStack) {
			// Both the back-stack name and the fragment tag are the fragment's simple class name.
			trans.addToBackStack(frag.getClass().getSimpleName());
		}
		trans.setCustomAnimations(R.anim.weme_activity_open_enter,R.anim.weme_activity_open_exit, R.anim.weme_activity_finish_enter, R.anim.weme_activity_finish_exit);
		// commitAllowingStateLoss lets the commit run after state is saved, where commit() would
		// throw; the change can then be lost if the activity is recreated.
		if(replese){
			trans.replace(id, frag, frag.getClass().getSimpleName()).commitAllowingStateLoss();
		}else{
			trans.add(id, frag, frag.getClass().getSimpleName()).commitAllowingStateLoss();
		}
	}
	

}
