/*
 * Help screen with two guides. One button opens LearnMoreiFavineActy inside the app, and the other
 * asks the system to view a PDF guide at a fixed address. The layout is inflated once and cached
 * in v, and onClick routes clicks by view identity, with the back button finishing the host
 * activity.
 */
package com.calvenex.isommelier.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.ui.activity.LearnMoreiFavineActy;

public class Help extends Fragment implements OnClickListener {
	private ImageView btn_back;
	private TextView btn_apppict,btn_machinepict;
	private View v;
	/**
	 * Address of the installation guide PDF opened by the machine guide button.
	 */
	private Uri url2=Uri.parse("http://appdown.winemaker.example/Spec/QuickInstallationGuide.pdf");
	
	public Help(){
		super();
		
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Built only on the first call, so the title and listeners set here carry over to later
		// calls.
		if (v == null) {
			v = inflater.inflate(R.layout.help, null);
			initHead(v);
			TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(getString(R.string.HELP));
		} 
			
		// Detached from any old parent, since a view can have only one.
		if (v != null) {
			ViewGroup parent = (ViewGroup) v.getParent();
			if (parent != null) {
				parent.removeView(v);
			}
		}	
	
		return v;
	}



	
	private void initHead(View v) {
		btn_back = (ImageView) v.findViewById(R.id.btn_back);
		btn_apppict = (TextView) v.findViewById(R.id.app_guide);
		btn_machinepict = (TextView) v.findViewById(R.id.machine_guide);
		btn_back.setVisibility(View.VISIBLE);
		v.findViewById(R.id.line1).setVisibility(View.GONE);
		v.findViewById(R.id.line2).setVisibility(View.GONE);
		btn_back.setOnClickListener(this);
		btn_apppict.setOnClickListener(this);
		btn_machinepict.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (btn_back == v) {
			getActivity().finish();
		} else if (btn_apppict == v) {
			startActivity(new Intent(getActivity(),LearnMoreiFavineActy.class));
		} else if (btn_machinepict == v) {
			// ACTION_VIEW on a web address lets the system choose the viewer. startActivity throws
			// if no installed app can handle it.
			startActivity(new Intent("android.intent.action.VIEW", url2));
		} 
	}

	

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
