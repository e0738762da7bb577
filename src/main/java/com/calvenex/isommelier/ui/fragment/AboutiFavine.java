/*
 * Shows a static about screen and turns its links into actions. The web link fires ACTION_VIEW on
 * a fixed address, and each address line opens an email compose through a chooser. onCreateView
 * inflates the layout once, caches it in v and lets initUI wire every clickable view to this
 * fragment. onClick then tells the views apart by identity and routes them to finish, the web
 * intent or sendEamil.
 */
package com.calvenex.isommelier.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.util.LogHelper;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AboutiFavine extends Fragment implements OnClickListener {
	private View v;
	private TextView tv_email1, tv_email2, tv_email3, tv_email4;
	private ImageView btn_back, btn_right3;
	private TextView btn_web, tv_support_email;
	/**
	 * Address opened by the web link. The link's visible text comes from a string resource
	 * instead, so the two must be changed together.
	 */
	Uri websitead=Uri.parse("http://www.winemaker.example");


	/**
	 * Kept public with no arguments because the framework re-creates fragments through this
	 * constructor when restoring them.
	 */
	public AboutiFavine(){
		super();


	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogHelper.i("aaaaa","onCreate about");
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The view is inflated only on the first call. Later calls reuse it, keeping the listeners
		// and text already set.
		if (v == null) {
			v = inflater.inflate(R.layout.fragment_about_calvenex, null);
			initUI(v);
			TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
			tv_title.setText(getString(R.string.about_calvenex));
			tv_title.setVisibility(View.VISIBLE);
		} 

        // A reused view may still be attached to its earlier container. Android throws when adding
        // a view that already has a parent, so it is detached before being returned.
        if (v != null) {
			ViewGroup parent = (ViewGroup) v.getParent();
			if (parent != null) {
				parent.removeView(v);
			}
		}
		return v;
	}


	private void initUI(View v) {
		tv_email1 = (TextView) v.findViewById(R.id.tv_email1);
		tv_email2 = (TextView) v.findViewById(R.id.tv_email2);
		tv_email3 = (TextView) v.findViewById(R.id.tv_email3);
		tv_email4 = (TextView) v.findViewById(R.id.tv_email4);
		tv_email1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_email2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_email3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_email4.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		btn_web = (TextView) v.findViewById(R.id.website2);
		// The resource text is wrapped in u tags and parsed as HTML so it shows underlined,
		// matching the underline paint flag on the email lines.
		btn_web.setText(Html.fromHtml(new StringBuilder().append("<u>").append(getActivity().getResources().getString(R.string.website_calvenex)).append("</u>").toString()));
		tv_support_email = (TextView) v.findViewById(R.id.email_address2);
		tv_support_email.setText(Html.fromHtml(new StringBuilder().append("<u>").append(getActivity().getResources().getString(R.string.email_address2)).append("</u>").toString()));
		btn_back = (ImageView) v.findViewById(R.id.btn_back);
		btn_right3 = (ImageView) v.findViewById(R.id.btn_right3);
		btn_back.setVisibility(View.VISIBLE);
		tv_support_email.setOnClickListener(this);
		btn_web.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_right3.setOnClickListener(this);
		tv_email1.setOnClickListener(this);
		tv_email2.setOnClickListener(this);
		tv_email3.setOnClickListener(this);
		tv_email4.setOnClickListener(this);
		v.findViewById(R.id.line1).setVisibility(View.GONE);
		v.findViewById(R.id.line2).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (btn_back == v) {
			getActivity().finish();
		} else if (btn_web == v) {
			startActivity(new Intent("android.intent.action.VIEW", websitead));
		} else if (tv_support_email == v) {
			// Uses the resource string, not the view's text, which holds the parsed HTML. The
			// other address lines send whatever text they display.
			sendEamil(getString(R.string.email_address2));
		}else if (tv_email1 == v) {
			sendEamil(tv_email1.getText().toString());
		}else if (tv_email2 == v) {
			sendEamil(tv_email2.getText().toString());
		}else if (tv_email3 == v) {
			sendEamil(tv_email3.getText().toString());
		}else if (tv_email4 == v) {
			sendEamil(tv_email4.getText().toString());
		}
	}
	private void sendEamil(String emailAddress){
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("plain/text");
		// EXTRA_EMAIL takes an array of recipients, and here it holds exactly one address. Subject
		// and body are a single space, and createChooser lets the user pick the mail app each
		// time.
		i.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { emailAddress });
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, " ");
		i.putExtra(android.content.Intent.EXTRA_TEXT, " ");
		startActivity(Intent.createChooser(i, " "));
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
