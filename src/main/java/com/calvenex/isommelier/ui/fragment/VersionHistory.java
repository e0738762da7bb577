package com.calvenex.isommelier.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvenex.isommelier.R;

/**
 * The app's version history (More → Version history), shown in SimpleBackActivity.
 */
public class VersionHistory extends Fragment implements OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_version_history, container, false);
		((TextView) v.findViewById(R.id.tv_head_sub_title)).setText(getString(R.string.ui_version_history));
		v.findViewById(R.id.iv_head_sub_back).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		// Back finishes the whole host activity, like the other SimpleBack pages.
		getActivity().finish();
	}
}
