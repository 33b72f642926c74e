/*
 * Keeps a phone number field in the 3-4-4 layout "138 1234 5678" while the user edits it.
 * onTextChanged records where the edit happened and whether it typed or backspaced into a space.
 * afterTextChanged then removes that space, or a ':', '/' or '-', or rebuilds the spacing. Each of
 * its own replace calls runs the watcher again, and setting appendSpace first makes that nested
 * onTextChanged skip recording.
 */
package com.oblalio.sdk.utils;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class Phone344TextWatcher implements TextWatcher {

	private String insertStr;
	private int start;
	private boolean inputSpace;
	private boolean appendSpace;

	public abstract void onTextChangedNew(CharSequence s, int start, int before,
			int count);

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		onTextChangedNew(s, start, before, count);
		if (appendSpace) {
			appendSpace = false;
		} else {

			// When the user backspaces a digit that sits just after a space, start moves back onto
			// that space and inputSpace is set, so afterTextChanged also deletes the space. For
			// example, deleting the 1 in "138 1" leaves "138".
			this.start = start;
			insertStr = s.subSequence(start, start + count).toString();

			inputSpace = s.length() == 0 ? false : s.subSequence(start, start + count).toString().equals(" ");
			
			if (!inputSpace && before != 0) {
				insertStr = s.subSequence(start == 0 ? start : start - 1, start).toString();
				if (insertStr.equals(" ")) {
					this.start--;
					inputSpace = true;
				}
			}
		}
	}

	public abstract void beforeTextChanged(CharSequence s, int start, int count,
			int after);

	public abstract void afterTextChangedNew(Editable s);

	@Override
	public void afterTextChanged(Editable s) {
		afterTextChangedNew(s);
		if (inputSpace) {
			s.replace(start, start + insertStr.length(), insertStr.replaceAll(" ", ""));
		}
		// Only one ':', '/' or '-' is removed per pass. The replace re-enters the watcher, which
		// removes the next one; appendSpace is set before it, as for the 3-4-4 replace below.
		if (s.toString().contains(":")) {
			int index = s.toString().indexOf(":");
			appendSpace = true;
			s.replace(index, index + 1, 
					""); 
		} else if (s.toString().contains("/")) {
			int index = s.toString().indexOf("/");
			appendSpace = true;
			s.replace(index, index + 1, 
					""); 
		} else if (s.toString().contains("-")) {
			int index = s.toString().indexOf("-");
			appendSpace = true;
			s.replace(index, index + 1, 
					""); 
		}else if (s.length() > 3 && !s.subSequence(3, 4).toString().equals(" ") ||
				s.length() > 8 && !s.subSequence(8, 9).toString().equals(" ")) {
			// 按3-4-4格式重新插入空格
			char[] digit = s.toString().replaceAll(" ", "").toCharArray();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digit.length; i++)
				sb.append(i == 2 || i == 6 ? digit[i] + " " : digit[i]);
			appendSpace = true;
			s.replace(0, s.length(), sb.toString());
		} 
	}

}
