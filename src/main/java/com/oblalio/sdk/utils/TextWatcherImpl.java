package com.oblalio.sdk.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * All hooks are empty, so a subclass overrides only the ones it needs.
 */
public class TextWatcherImpl implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
