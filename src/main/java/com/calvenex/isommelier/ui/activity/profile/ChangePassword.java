/*
 * Lets a signed-in user change their password by entering the old one and the new one twice.
 * Tapping the Save text calls modifyPwd, which validates the fields and checks the network. It
 * then shows a loading dialog and posts the user's id, username, token and the passwords to
 * editMember, passing mRsphandler to doApiRequest. That handler's onSuccess decodes the body and
 * calls handlerData, which closes the dialog. On status "200" it clears the stored password and
 * token, saves the session, drops the user and opens Login; on any other status it shows the
 * server's message. The dialog field is shared with the handler, so it must be shown before the
 * request goes out.
 */
package com.calvenex.isommelier.ui.activity.profile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.loopj.android.http.RequestParams;
import com.b.a.a.h;
import com.google.gson.Gson;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.UserData;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.BaseNormalActivity;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.util.NetUtil;
import com.calvenex.isommelier.util.ObjectUtil;

public class ChangePassword extends BaseNormalActivity{
	/**
	 * Built with this activity so its callbacks can reach handlerData, the dialog field and
	 * mContext.
	 */
	h mRsphandler = new ChangePasswordResponseHandler(ChangePassword.this);
	private EditText et_old_password,et_new_password,et_confirm_password;
	String old_password,new_password;
	/**
	 * Set by showLoadingDialog and dismissed by handlerData or the response handler's onFailure,
	 * so those paths rely on it having been created in modifyPwd first.
	 */
	Dialog dialog;
	private TextView tv_Done;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		initBanner(this, getString(R.string.change_password));
		bindViews();
		bindListener();
		// bindViews must run before bindListener, since bindListener uses tv_Done as found in
		// bindViews.
		init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_Done:
			modifyPwd();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void bindViews() {
		et_old_password=(EditText) findViewById(R.id.et_old_password);
		et_new_password=(EditText) findViewById(R.id.et_new_password);
		et_confirm_password=(EditText) findViewById(R.id.et_confirm_password);
		tv_Done=(TextView) findViewById(R.id.tv_Done);
		
		// The banner's Done text is reused as this screen's visible Save button.
		tv_Done.setText(getString(R.string.save));
		tv_Done.setVisibility(View.VISIBLE);
	}

	@Override
	protected void bindListener() {
		tv_Done.setOnClickListener(this);
	}

	@Override
	protected void init() {}
	
	/**
	 * Any earlier dialog is dismissed before the new one replaces it, so a second save does not
	 * leave the first dialog on screen with no reference to it.
	 */
	protected void showLoadingDialog(String msgString) {
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = DialogUtil.createLoadingDialog(ChangePassword.this, msgString, true);
		dialog.show();
	}
	
	private void modifyPwd() {
		if (!isValidate()) {
			return;
		}
		// This check runs after validation, so a field error is reported before a network error.
		if (!NetUtil.isNetConnetced(mContext)) {
			DialogUtil.showTipErrorDialog(mContext,
					getString(R.string.Notice),
					getString(R.string.network_is_disconnected), getString(R.string.ok),null);
			if (dialog != null) {
				dialog.dismiss();
			}
			return;
		}
		
		// Shown before the request so that handlerData and onFailure have a dialog to dismiss.
		showLoadingDialog(getString(R.string.loading));
		App app = mApp;
		RequestParams params = new RequestParams();
		// Id, username and token come from the saved user on App, so getUser_2() and its data must
		// be non-null when Save is tapped.
		params.put("user_id", app.getUser_2().getData().getId());
		params.put("username", app.getUser_2().getData().getUsername());
		params.put("token", app.getUser_2().getData().getToken());
		params.put("password", et_old_password.getText().toString().trim());
		params.put("password_new", et_new_password.getText().toString().trim());
		params.put("repassword", et_new_password.getText().toString().trim());
		params.put("language_code", App.Accept_Language);
		
		doApiRequest("https://api.vintner-app.example/v4/Api/App/editMember", params, "POST", mRsphandler);
	}
	
	/**
	 * Receives the decoded reply from ChangePasswordResponseHandler.onSuccess. A parse exception
	 * shows server_err and a null result shows the request-failed tip. Status "200" logs the user
	 * out and leads to Login, and any other status shows the server's msg.
	 */
	final void handlerData(String data) {
		LogHelper.i("test", "Runnable==" + data);
		Gson gson = new Gson();
		UserData mUserData = null;
		try {
			// Gson returns null for empty input, and that case reaches the final else branch
			// instead of the catch.
			mUserData = gson.fromJson(data, UserData.class);
		} catch (Exception e1) {
			e1.printStackTrace();
			dialog.dismiss();
			DialogUtil.showTipErrorDialog(mContext,
					getString(R.string.Notice),
					getString(R.string.server_err), getString(R.string.ok),null);
			return;
		}
		dialog.dismiss();
		if (mUserData != null) {
			// Only a status equal to the string "200" counts as success.
			if ("200".equals(mUserData.getStatus())) {
				// Password and token are blanked in the persisted session before the in-memory
				// user is cleared, so the saved copy keeps the other fields but not these two.
				mApp.getUser_2().getData().setPassword("");
				mApp.getUser_2().getData().setToken("");
				ObjectUtil.userDataSaveSession(mApp.getUser_2(),
						mContext);
				mApp.setUser(null);
				final Intent intent = new Intent(mContext, Login.class);

				// Login opens only when the alert's button is pressed, not as soon as the reply
				// arrives.
				ShowSweetSuccessAlertDialog(null,
						getString(R.string.change_succeed),
						getString(R.string.ok),
						new SweetAlertDialog.OnSweetClickListener() {

							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								DialogUtil.dismissTipDialog();
								startActivity(intent);
								finish();
							}
						});
			} else {
				dialog.dismiss();
				DialogUtil.showTipErrorDialog(mContext,
						getString(R.string.Notice), mUserData.getMsg(),
						getString(R.string.ok),null);
			}
		} else {
			dialog.dismiss();
			DialogUtil.showTipErrorDialog(mContext,
					getString(R.string.Notice),
					getString(R.string.the_request_to_server_has_failed),
					getString(R.string.ok),null);

		}
	}
	
	/**
	 * Stops at the first failure and shows one tip for it. The checks are: old password present
	 * and at least 6 long; new password present and at least 6 long after trimming; confirmation
	 * present and 6 to 20 long; new equal to confirmation; old different from new after trimming.
	 * Example: old "abc123" with new and confirm both "abc123 " passes the equality test but fails
	 * the last check, since both trim to "abc123".
	 */
	private boolean isValidate() {
		if (BaseUtil.isNull(et_old_password.getText().toString())) {
			// 显示无效错误提示框
			DialogUtil.showTipErrorDialog(mContext,
					getString(R.string.Notice),
					getString(R.string.please_enter_password), getString(R.string.ok),null);
			et_old_password.setFocusable(true);
			return false;
		}
		if (et_old_password.getText().toString().length() < 6) {
			// 显示无效错误提示框
			DialogUtil.showTipErrorDialog(mContext,
					getString(R.string.Notice),
					getString(R.string.password_length_6), getString(R.string.ok),null);
			et_old_password.setFocusable(true);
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
		if (et_confirm_password.getText().toString().length() < 6
				|| et_confirm_password.getText().toString().length() > 20) {
			DialogUtil.showTipErrorDialog(mContext,
					getString(R.string.Notice),
					getString(R.string.confirm_password_length),
					getString(R.string.ok),null);
			et_confirm_password.setFocusable(true);
			return false;
		}
		// Compared without trimming, so "secret1" and "secret1 " count as different.
		if (!et_new_password.getText().toString()
				.equals(et_confirm_password.getText().toString())) {
			DialogUtil
					.showTipErrorDialog(mContext,
							getString(R.string.Notice),
							getString(R.string.the_two_passwords_differs),
							"ok",null);
			return false;
		}
		if (et_old_password.getText().toString().trim().equals(et_new_password.getText().toString().trim())) {
			DialogUtil
					.showTipErrorDialog(mContext,
							getString(R.string.Notice),
							getString(R.string.password_not_changed),
							getString(R.string.ok),null);
			return false;
		}
		return true;
	}
	
}
