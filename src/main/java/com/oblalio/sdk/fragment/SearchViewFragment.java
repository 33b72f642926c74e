package com.oblalio.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.oblalio.sdk.R;
import com.oblalio.sdk.utils.TextWatcherImpl;

/**
 * A search box, placed in its host's layout as a fragment (Weme_CreateChatGroup_New's has it with
 * id weme_search_view_fragment). Every change of the text is handed to the host activity when it
 * implements OnSearchViewInputChanged.
 */
public class SearchViewFragment extends Fragment {

	public interface OnSearchViewInputChanged {
		void onSearchViewInputChanged(Editable input);
	}

	private OnSearchViewInputChanged listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnSearchViewInputChanged) {
			listener = (OnSearchViewInputChanged) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.weme_comm_search_view, container, false);
		EditText input = (EditText) view.findViewById(R.id.weme_id_comm_search_edt);
		input.addTextChangedListener(new TextWatcherImpl() {

			@Override
			public void afterTextChanged(Editable s) {
				if (listener != null) {
					listener.onSearchViewInputChanged(s);
				}
			}
		});
		return view;
	}
}
