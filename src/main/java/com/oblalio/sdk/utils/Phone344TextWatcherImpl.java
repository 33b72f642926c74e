/*
 * A ready-made watcher with empty hooks, for fields that need only the 3-4-4 formatting and no
 * callbacks of their own.
 */
package com.oblalio.sdk.utils;

import android.text.Editable;

public class Phone344TextWatcherImpl extends Phone344TextWatcher {

	@Override
	public void onTextChangedNew(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void afterTextChangedNew(Editable s) {
		
	}

}
