/*
 * Resets a password with a verification code for the username passed in the launching Intent's
 * "username" extra. Tapping btn_save calls changePassword, which checks the network and then the
 * fields. It shows a loading dialog and posts the username, code and new password to
 * changePasswordByIdentified, passing mRsphandler. ChangePasswordByCodeResponseHandler decodes the
 * reply and calls handlerData, which parses it as GetVerificationCode. On status "200" it shows
 * the server's message and then opens Login. The dialog field is shared with that handler.
 */
package com.calvenex.isommelier.ui.activity.profile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.loopj.android.http.RequestParams;
import com.b.a.a.h;
import com.google.gson.Gson;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.GetVerificationCode;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.BaseNormalActivity;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.util.NetUtil;

public class ChangePasswordByCode extends BaseNormalActivity {
	/**
	 * Holds this activity so its callbacks can call handlerData and dismiss the dialog.
	 */
	h mRsphandler = new ChangePasswordByCodeResponseHandler(ChangePasswordByCode.this);
	private EditText et_verification_code,et_new_password,et_confirm_password;
	private Button btn_save;		
	/**
	 * Set once in init from the Intent extra; it stays null if the caller gave no "username"
	 * extra.
	 */
	private String username;
	Dialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword_byidentified);
		initBanner(this, getString(R.string.change_password));
		bindViews();
		bindListener();
		init();
	}

	@Override
	public void onClick(View v) {
		// Matched by reference against the bound button rather than by view id.
		if (v == btn_save) {
			changePassword();
		}
	}
	
	@Override
	protected void bindViews() {	
		et_verification_code = (EditText) findViewById(R.id.et_verification_code);
		et_new_password=(EditText) findViewById(R.id.et_new_password);
		et_confirm_password=(EditText) findViewById(R.id.et_confirm_password);
		// In this layout the save button's id is btn_change.
		btn_save=(Button) findViewById(R.id.btn_change);
	}

	@Override
	protected void bindListener() {
		btn_save.setOnClickListener(this);
	}
	

	@Override
	protected void init() {	
		// Runs in onCreate before any click is possible, so username is set by the time
		// changePassword reads it.
		username = getIntent().getStringExtra("username");
	}
	
	private void changePassword() {
		// Here the network check comes before field validation, so an offline user sees the
		// network tip even when the fields are empty.
		if (!NetUtil.isNetConnetced(mContext)) {
			DialogUtil.showTipErrorDialog(mContext,
					getString(R.string.Notice),
					getString(R.string.network_is_disconnected),
					getString(R.string.ok),null);
			return;
		}
        if(!isValidate()){
        	return;
        }
		// Shown before the request so that handlerData and onFailure have a dialog to dismiss.
		showLoadingDialog(getString(R.string.loading));

		RequestParams params = new RequestParams();

		params.put("username", username);
		// The code is trimmed before it is sent.
		params.put("verify_code", et_verification_code.getText().toString()
				.trim());
		// The value sent is trimmed, and the length check also uses the trimmed text. Example:
		// "secret1 " is checked and sent as "secret1".
		params.put("password", et_new_password.getText().toString().trim());
		params.put("language_code", App.Accept_Language);

		doApiRequest("https://api.vintner-app.example/v4/Api/App/changePasswordByIdentified", params, "POST",
				mRsphandler);
	}
	
	/**
	 * Parsing and the status checks share one try block, so an exception from any of them, not
	 * only from Gson, ends in the server_err tip. A null parse result also shows server_err.
	 */
	final void handlerData(String data) {
		LogHelper.i("test", "ChangePasswordByCode==" + data);
		Gson gson = new Gson();
		GetVerificationCode mGetVerificationCode = null;
		try {
			mGetVerificationCode = gson.fromJson(data,
					GetVerificationCode.class);
			dialog.dismiss();
			if (mGetVerificationCode != null) {
				if ("200".equals(mGetVerificationCode.getStatus())) {
					// The success text is the server's msg, not a local string.
					ShowSweetSuccessAlertDialog(null,
							mGetVerificationCode.getMsg(),
							getString(R.string.ok),
							new SweetAlertDialog.OnSweetClickListener() {

								@Override
								public void onClick(
										SweetAlertDialog sweetAlertDialog) {
									DialogUtil.dismissTipDialog();
									// finish only schedules the close, so the startActivity call
									// after it still runs from this activity.
									finish();
									startActivity(new Intent(mContext,
											Login.class));
								}
							});

				} else {
					dialog.dismiss();
					DialogUtil.showTipErrorDialog(mContext,
							getString(R.string.Notice),
							mGetVerificationCode.getMsg(),
							getResources().getString(R.string.ok),null);
				}
			} else {
				dialog.dismiss();
				DialogUtil.showTipErrorDialog(mContext,
						getString(R.string.Notice),
						getString(R.string.server_err), getString(R.string.ok),null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			dialog.dismiss();
			DialogUtil.showTipErrorDialog(mContext,
					getString(R.string.Notice),
					getString(R.string.server_err), getString(R.string.ok),null);
		}
	}
	
	/**
	 * Stops at the first failing check: code present; new password present and at least 6 long
	 * after trimming; confirmation present and at least 6 long untrimmed; both entries identical
	 * untrimmed. There is no upper length limit and no old-password comparison. Example: new
	 * "pass12" with confirm "pass12 " passes every length check but fails the equality check.
	 */
	private boolean isValidate() {
		if (BaseUtil.isNull(et_verification_code.getText().toString())) {
			// 显示无效错误提示框
			DialogUtil.showTipErrorDialog(mContext,
					getString(R.string.Notice),
					getString(R.string.please_enter_verification_code),
					getString(R.string.ok),null);
			// setFocusable only lets the field take focus; it does not move focus to it.
			et_verification_code.setFocusable(true);
			return false;
		}
		
		if (BaseUtil.isNull(et_new_password.getText().toString())) {
			// 显示无效错误提示框
			DialogUtil.showTipErrorDialog(mContext,
					getString(R.string.Notice),
					getString(R.string.please_enter_password), getString(R.string.ok),null);
			et_new_password.setFocusable(true);
			return false;
		}
		if (et_new_password.getText().toString().trim().length() < 6) {
			// 显示无效错误提示框
			DialogUtil.showTipErrorDialog(mContext,
					getString(R.string.Notice),
					getString(R.string.password_length_6), getString(R.string.ok),null);
			et_new_password.setFocusable(true);
			return false;
		}
		if (BaseUtil.isNull(et_confirm_password.getText().toString())) {
			// 显示无效错误提示框
			DialogUtil.showTipErrorDialog(mContext,
					getString(R.string.Notice),
					getString(R.string.please_enter_confirm_password),
					getString(R.string.ok),null);
			et_confirm_password.setFocusable(true);
			return false;
		}
		
		if (et_confirm_password.getText().toString().length() < 6) {
			// 显示无效错误提示框
			DialogUtil.showTipErrorDialog(mContext,
					getString(R.string.Notice),
					getString(R.string.confirm_password_length),
					getString(R.string.ok),null);
			et_confirm_password.setFocusable(true);
			return false;
		}
		if (!et_new_password.getText().toString()
				.equals(et_confirm_password.getText().toString())) {
			DialogUtil
					.showTipErrorDialog(mContext,
							getString(R.string.Notice),
							getString(R.string.the_two_passwords_differs),
							"ok",null);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Any earlier dialog is dismissed first, so dialog always holds the newest one, which
	 * handlerData and the handler close.
	 */
	protected void showLoadingDialog(String msgString) {
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = DialogUtil.createLoadingDialog(ChangePasswordByCode.this,
				msgString, true);
		dialog.show();
	}
}
