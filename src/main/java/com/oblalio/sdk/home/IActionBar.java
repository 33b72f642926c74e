/*
 * Contract for supplying a view to show as the top bar.
 */
package com.oblalio.sdk.home;

import android.view.View;

public interface IActionBar {

	View onBarViewCreate();

	View getBarView();
	
}
