/*
 * Builds the helper tab: it hides the back button, sets the title, and wires the refund and
 * change-date rows. Each tap checks the stored login before it opens a page.
 */
package com.draberex.freefi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draberex.freefi.R;
import com.draberex.freefi.activity.ChangeDateActivity;
import com.draberex.freefi.activity.LoginActivity;
import com.draberex.freefi.activity.RefundActivity;
import com.draberex.freefi.util.SP;

public class AssistantFragment extends Fragment {
	
	/**
	 * Made in onCreateView before initView runs. The click listeners read it later, at tap time.
	 */
	private SP sp;
	/**
	 * Overwritten by each tap with the uid stored at that moment, so a login or logout made
	 * elsewhere is seen on the next tap.
	 */
	private String uid;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_assistant_new, null);
		sp = new SP(getActivity());
		initView(view);
		return view;
	}
	
	private void initView(View view){
		// Only the back button of the shared title bar is hidden. The rest of the bar is kept.
		view.findViewById(R.id.back).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.titlebar_title)).setText("助手");
		// Refund and change-date both need a login, read at each tap. A null or empty uid opens
		// the login screen instead of the target page.
		view.findViewById(R.id.tuipiao_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				uid = sp.getLogingMessage().get("uid");
				if (TextUtils.isEmpty(uid)) {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				} else {
					startActivity(new Intent(getActivity(), RefundActivity.class));	
				}
			}
		});
		view.findViewById(R.id.gaiqi_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				uid = sp.getLogingMessage().get("uid");
				if (TextUtils.isEmpty(uid)) {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				} else {
					startActivity(new Intent(getActivity(), ChangeDateActivity.class));
				}
			}
		});
	}
}
