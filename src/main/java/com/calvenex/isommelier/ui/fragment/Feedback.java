/*
 * Collects free-text feedback and posts it, with the signed-in user's name, to a fixed API
 * address. onClick checks the trimmed text, and sendFeedbackMsg shows a loading dialog and sends
 * the request. The callbacks in mRsphandler then close that dialog and show a success or error
 * dialog. The dialog field is shared between the sending side and the callbacks, which is how the
 * callbacks find the dialog to dismiss.
 */
package com.calvenex.isommelier.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.a.h;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.http.ApiClientHelper;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Feedback extends Fragment implements OnClickListener {
	private EditText edt_feedback;
	private Button	 btn_feedback;
	private ImageView btn_back, btn_right3;
	View v;
	Dialog dialog;
	
	public Feedback(){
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
		
		// Inflated and wired once. Later calls return the same view, with any typed text still in
		// it.
		if (v == null) {
			v = inflater.inflate(R.layout.fragment_about_feedback, null);
			initHead(v);
			TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
			tv_title.setText(getString(R.string.send_feedback));
			tv_title.setVisibility(View.VISIBLE);
			edt_feedback=(EditText) v.findViewById(R.id.edt_feedback);
			btn_feedback=(Button) v.findViewById(R.id.btn_feedback_send);
			btn_feedback.setOnClickListener(this);
		} 
			
		// A cached view may still belong to its old container and must be detached before it is
		// returned.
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
		btn_right3 = (ImageView) v.findViewById(R.id.btn_right3);
		v.findViewById(R.id.line1).setVisibility(View.GONE);
		v.findViewById(R.id.line2).setVisibility(View.GONE);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		btn_right3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (btn_back == v) {
			getActivity().finish();
		} else if(btn_feedback == v){
			String content = edt_feedback.getText().toString().trim();
            // Text made only of whitespace trims to empty and is refused with a hint dialog, so no
            // request is sent.
            if (content.equals("")) {
                DialogUtil.showTipErrorDialog(getActivity(), getString(R.string.Notice),
                        getString(R.string.feedback_hint), getString(R.string.ok), null);
            } else {
                sendFeedbackMsg(content);
            }
		}
	}

	private void sendFeedbackMsg(String content) {
		dialog = DialogUtil.createLoadingDialog(getActivity(), getString(R.string.submiting), false);
        dialog.show();
		App application=(App) getActivity().getApplication();
		// Stays empty when there is no user or no user data, so the feedback is still sent with a
		// blank user_id.
		String userId = "";
		if (application.getUser_2() != null
				&& application.getUser_2().getData() != null) {
			userId = application.getUser_2().getData().getUsername();
		}
		List<BasicNameValuePair> arrayList = new ArrayList<BasicNameValuePair>();
		arrayList.add(new BasicNameValuePair("user_id", userId));
		arrayList.add(new BasicNameValuePair("content", content));
		// Sent as a POST with user_id and content as name-value pairs, and mRsphandler receives
		// the result.
		ApiClientHelper.doApiRequest("https://api.winemaker.example/v4/Api/App/feedback",
				arrayList, "POST", mRsphandler);
	}

	/**
	 * Both callbacks dismiss the loading dialog first, so it does not stay on screen after a reply
	 * or a failure.
	 */
	h mRsphandler = new h() {
		@Override
		public void onSuccess(int statusCode,
				org.apache.http.Header[] headers, byte[] responseBody) {
			if (dialog != null) {
                dialog.dismiss();
            }
			String result = null;
			try {
				// If decoding fails, result stays null and no result dialog is shown.
				result = new String(responseBody, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				LogHelper.i("test", "result:Exception");
			}
			LogHelper.i("test", "wine result:" + result);
			
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Counts as success only when the JSON field status is the string 200, as in
					// {"status":"200"}. Any other value shows the failure dialog.
					if (jsonObject.getString("status").equals("200")) {
						DialogUtil.showTipSuccessDialog(getActivity(), getString(R.string.Notice),
								getString(R.string.feedback_success), getString(R.string.ok), null);
					}else{
						DialogUtil.showTipErrorDialog(getActivity(), getString(R.string.Notice),
								getString(R.string.the_request_to_server_has_failed), getString(R.string.ok), null);
					}
				} catch (JSONException e) {
					// Reached when the body is not JSON or lacks a status field, since getString
					// throws for a missing key. It shows the same failure dialog.
					e.printStackTrace();
					DialogUtil.showTipErrorDialog(getActivity(), getString(R.string.Notice),
							getString(R.string.the_request_to_server_has_failed), getString(R.string.ok), null);
				}
			}
		}

		@Override
		public void onFailure(int statusCode,
				org.apache.http.Header[] headers, byte[] responseBody,
				Throwable error) {
			if (dialog != null) {
                dialog.dismiss();
            }
			// Network or HTTP errors get the same generic failure message as a bad reply.
			DialogUtil.showTipErrorDialog(getActivity(), getString(R.string.Notice),
					getString(R.string.the_request_to_server_has_failed), getString(R.string.ok), null);
		}

	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
