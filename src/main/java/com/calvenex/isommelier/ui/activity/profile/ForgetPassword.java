/*
 * Takes a user name, checks that the network is up and the field is not blank, then posts the
 * trimmed name to a forgot-password endpoint while a loading dialog is shown. mRsphandler decodes
 * the reply as UTF-8 and hands it to handlerData, which parses it with Gson into
 * GetVerificationCode. Status "200" shows a success alert whose button opens ChangePasswordByCode
 * with the name and the returned verify_code. Any other status, an unparseable body or a failed
 * request dismisses the loader and shows an error dialog, so showLoadingDialog must run before any
 * reply can arrive.
 */
package com.calvenex.isommelier.ui.activity.profile;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.b.a.a.h;
import com.google.gson.Gson;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.GetVerificationCode;
import com.calvenex.isommelier.ui.BaseNormalActivity;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.util.NetUtil;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.apache.http.Header;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ForgetPassword extends BaseNormalActivity  implements View.OnClickListener {
	EditText et_name;
	private Button btn_send;
	protected Dialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_forget_password);
		// bindViews must run before bindListener, because the listener is attached to btn_send,
		// which stays null until bindViews looks it up.
		bindViews();
		bindListener();
		initBanner(this, getString(R.string.forget_password));
		init();
	}

	@Override
	public void onClick(View v) {
		if(v == btn_send){
			RetrievePassword();
		}
	}
	
	private void RetrievePassword() {
		// The network check runs before validation, so an offline user is told about the
		// connection even when the field is empty; both checks exit before any loader or request.
		if(!NetUtil.isNetConnetced(mContext)){
			DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getResources().getString(R.string.network_is_disconnected), getResources().getString(R.string.ok), null);
			return;
		}
		if(!isValidate()){
			return;
		}
		showLoadingDialog(getString(R.string.loading));
		final String RetrievePassword_URL = "http://api.cellarapp.example/v4/Api/App/forgotPassword";
		RequestParams params = new RequestParams();
		// The name is trimmed, so surrounding spaces are not sent; the same trimmed text is passed
		// to the next screen on success.
		params.put("username", et_name.getText().toString().trim());
		doApiRequest(RetrievePassword_URL, params, "POST", mRsphandler);
	}
	
    h mRsphandler = new h() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] rspData) {
            String result = null;
            // If decoding throws, result stays null and control falls through to onFailure with a
            // null Throwable, so the user sees the status code rather than a parse error.
            try {
                result = new String(rspData, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                logMsg("test", "result:Exception");
            }
            logMsg("test", "wine result:" + result);
            if (result != null) {
                handlerData(result);
            } else {
                onFailure(statusCode, headers, rspData, null);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            progressDialog.dismiss();
            // The dialog message is only the numeric status code as text, e.g. "500".
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), statusCode+"", getResources().getString(R.string.ok), null);
        }
    };
    
    final void handlerData(String result){
		LogHelper.i("test", "RetrievePassword==" + result);
		// Nothing is parsed or shown when mContext is null.
		if (mContext != null) {
			Gson gson = new Gson();
			final GetVerificationCode code;
			try {
				code = gson.fromJson(result,GetVerificationCode.class);
			} catch (Exception e) {
				e.printStackTrace();
				progressDialog.dismiss();
				DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getResources().getString(R.string.server_err), getResources().getString(R.string.ok), null);
				return;
			}
			if (code != null) {
				// The status must be exactly the text "200"; any other value, including a missing
				// one, takes the else branch, which shows the server's msg.
				if ("200".equals(code.getStatus())) {
						progressDialog.dismiss();
						ShowSweetSuccessAlertDialog(null, code.getMsg(), getString(R.string.ok), new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								DialogUtil.dismissTipDialog();
								Intent intent = new Intent(mContext,
										ChangePasswordByCode.class);
								intent.putExtra("username", et_name.getText()
										.toString().trim());
								intent.putExtra("verify_code",
										code.getVerify_code());
								startActivity(intent);
								// finish() after startActivity removes this screen, so pressing
								// Back on the code screen does not return here.
								finish();
							}
						});
				} else {
					progressDialog.dismiss();
					DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), code.getMsg(), getString(R.string.ok), null);
				}
			} else {
				progressDialog.dismiss();
				DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getResources().getString(R.string.the_request_to_server_has_failed), getResources().getString(R.string.ok), null);
			}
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

		@Override
		protected void bindViews() {
			et_name = (EditText)findViewById(R.id.et_name);
			btn_send = (Button)findViewById(R.id.btn_ok);
		}

		@Override
		protected void bindListener() {
			btn_send.setOnClickListener(this);
		}

		@Override
		protected void init() {

		}
		
		private boolean isValidate() {
			String name = et_name.getText().toString().trim();
			// Input made only of spaces, such as "   ", trims to "" and is rejected with the
			// enter-email prompt.
			if (name.equals("") || name == null) {
				DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.please_enter_email), getString(R.string.ok), null);
				et_name.setFocusable(true);
				return false;
			} else {
				return true;
			}
		}
		
        protected void showLoadingDialog(String msg){
        	// An earlier loader is dismissed before the reference is replaced; otherwise a second
        	// tap would leave the first dialog on screen with nothing left to close it.
        	if(progressDialog != null){
        		progressDialog.dismiss();
        	}
        	progressDialog = DialogUtil.createLoadingDialog(this, msg, true);
        	progressDialog.show();
        }
}
