package com.talrinex.jiyouce.cc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 只显示一段文字的页面。
 */
public class ContentFragment extends Fragment {
	/** The framework recreates the page through this one; the text comes back from the arguments. */
	public ContentFragment() {
	}

	public ContentFragment(String text) {
		Bundle args = new Bundle();
		args.putString("text", text);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		TextView textView = new TextView(getActivity());
		textView.setGravity(Gravity.CENTER);
		textView.setText(getArguments().getString("text"));
		return textView;
	}
}
