package com.calvenex.isommelier.ui.activity.profile;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.calvenex.isommelier.util.SPUtil;

/**
 * This is the login activity, if you want to login ,you can enter the email and the password, then submit it to server, 
 * after success,it will be return the user info,we should save this info to local for using
 * easily
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Login extends BaseNormalActivity implements View.OnClickListener {

	/***
	 * input the email
	 */
	private EditText et_name;

	/***
	 * input the right password
	 */
	EditText et_passwd;

	/***
	 * if forget the password,you can click this button to forget password
	 * activity
	 */
	private TextView tv_forget;

	/***
	 * if the user has not sign up ,you can click this button to sign up
	 * activity
	 */
	private TextView tv_sign;

	/***
	 * if there is a password ,you can click this button to submit the request
	 * to server
	 */
	private Button btn_login;

	/***
	 * after input the password ,if you want to verify the password is correct,
	 * you can click this image button
	 */
	private ImageView iv_show_passwd_switch;

	/***
	 * if you want to show the password ,you can set this variable to true
	 */
	private boolean isShowPasswdSwitch = false;

	/***
	 * the image button to remove the contents of email address
	 */
	ImageView iv_clear_name;

	/***
	 * the image button to remove the contents of password
	 */
	ImageView iv_clear_passwd;

	/**
	 * Defines a broadcastreceiver, after the user is Registered, this activity
	 * need to close
	 */
	BroadcastReceiver myReceiver;

	/** this variable to save the account and the password */
	SharedPreferences sp_passwrod_save;

	/** if the user want to save account and password, use the checkbox */
	CheckBox cb_remember_me;

	private Dialog dialog;

	/** dialog to show the loading message */
	protected Dialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_login);
		bindViews();
		bindListener();
		initBanner(this, getString(R.string.login));
		init();

		myReceiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"com.calvenex.Regist_Success");
		registerReceiver(myReceiver, intentFilter);
	}

	@Override
	public void onClick(View v) {
		if (btn_login == v) {
			if (checkInput()) {
				login();
			}
		} else if (tv_sign == v) {
			Intent go = new Intent(mContext, Register.class);
			startActivity(go);
		} else if (tv_forget == v) {
			Intent go = new Intent(mContext, ForgetPassword.class);
			startActivity(go);
		} else if (v == iv_clear_name) {
			et_name.setText("");
		} else if (v == iv_clear_passwd) {
			et_passwd.setText("");
		} else if (v == iv_show_passwd_switch) {
			if (isShowPasswdSwitch) {
				iv_show_passwd_switch.setImageResource(R.drawable.login_open);
				et_passwd
						.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				iv_show_passwd_switch.setImageResource(R.drawable.login_close);
				et_passwd
						.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
								| InputType.TYPE_CLASS_TEXT);
			}
			isShowPasswdSwitch = !isShowPasswdSwitch;
		}

	}

	/***
	 * check the input before uplink server
	 * 
	 * @return true if both the email and the password are filled in
	 */
	private boolean checkInput() {
		if (BaseUtil.isNull(et_name.getText().toString().trim())) {
			DialogUtil.showTipErrorDialog(mContext,
					getString(R.string.Notice),
					getString(R.string.please_enter_email),
					getString(R.string.ok), null);
			return false;
		}

		if (BaseUtil.isNull(et_passwd.getText().toString().trim())) {
			DialogUtil.showTipErrorDialog(mContext,
					getString(R.string.Notice),
					getString(R.string.please_enter_password),
					getString(R.string.ok), null);
			return false;
		}

		return true;
	}

	/**
	 * Response handler for http request and response
	 */
	h mRsphandler = new LoginResponseHandler(
			this);

	/**
	 * Sends the login request to the server
	 */
	private void login() {

		if (!NetUtil.isNetConnetced(mContext)) {
			DialogUtil.showTipErrorDialog(mContext,
					getString(R.string.Notice), getResources()
							.getString(R.string.network_is_disconnected),
					getResources().getString(R.string.ok), null);
			return;
		}

		RequestParams params = new RequestParams();

		String email = et_name.getText().toString().trim();
		String password = et_passwd.getText().toString().trim();

		params.put("username", email);
		params.put("password", password);
		params.put("language_code", App.Accept_Language);

		showLoadingDialog(getString(R.string.loading));
		
		doApiRequest("https://api.service.example/v4/Api/App/login", params,
				"POST", mRsphandler);
	}

	/**
	 * when the call back, this is for the call handler function
	 */
	final void handlerData(String str) {

		LogHelper.i("test", "Login==" + str);
		Gson gson = new Gson();
		UserData userData_2 = null;
		try {
			userData_2 = gson.fromJson(str, UserData.class);
		} catch (Exception e) {
			e.printStackTrace();
			progressDialog.dismiss();
			DialogUtil.showTipErrorDialog(mContext,
					getString(R.string.Notice),
					getResources().getString(R.string.server_err),
					getResources().getString(R.string.ok), null);
			return;
		}

		progressDialog.dismiss();
		if (userData_2 != null) {
			if ("200".equals(userData_2.getStatus())) {

				// Save user data for using easily
				userData_2.getData().setPassword(
						et_passwd.getText().toString());
				mApp.setUser(userData_2);

				if (cb_remember_me.isChecked()) {
					// Encode to base64
					String encodedString = Base64.encodeToString(et_passwd
							.getText().toString().getBytes(), Base64.DEFAULT);
					// Save user data
					ObjectUtil.userDataSaveSession(userData_2, mContext);
					// Save the encoded password
					SPUtil.getInstance().writeString("LOGINPASS", encodedString);
				} else {
					// Clear the saved password and user data
					SPUtil.getInstance().writeString("LOGINPASS", "");
					UserData empty = new UserData();
					empty.setData(null);
					ObjectUtil.userDataSaveSession(empty, mContext);
				}
				DialogUtil.dismissTipDialog();
				
				Intent intent1 = new Intent(mContext, ShowHeadImageActivity.class);
				startActivity(intent1);
				finish();
				DialogUtil.showTextToast(getString(R.string.login_successfully), mContext);

			} else {
				DialogUtil.showTipErrorDialog(mContext,
						getString(R.string.Notice), userData_2.getMsg(),
						getResources().getString(R.string.ok), null);
			}

		} else {
			DialogUtil.showTipErrorDialog(mContext,
					getString(R.string.Notice),
					getString(R.string.the_request_to_server_has_failed),
					getString(R.string.ok), null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
	}

	@Override
	protected void bindViews() {
		et_name = (EditText) findViewById(R.id.et_name);
		et_passwd = (EditText) findViewById(R.id.et_passwd);
		tv_forget = (TextView) findViewById(R.id.tv_forget);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_sign = (TextView) findViewById(R.id.tv_sign_up);
		tv_sign.setVisibility(View.VISIBLE);

		iv_clear_name = (ImageView) findViewById(R.id.iv_del);

		iv_show_passwd_switch = (ImageView) findViewById(R.id.iv_passwd);
		iv_clear_passwd = (ImageView) findViewById(R.id.iv_del_passwd);

		cb_remember_me = (CheckBox) findViewById(R.id.cb_remember_me);
	}

	@Override
	protected void bindListener() {
		iv_clear_name.setOnClickListener(this);
		tv_forget.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		tv_sign.setOnClickListener(this);
		iv_show_passwd_switch.setOnClickListener(this);
		iv_clear_passwd.setOnClickListener(this);

		cb_remember_me.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences.Editor sp_editer = sp_passwrod_save.edit();
				if (cb_remember_me.isChecked()) {
					// On login_password_save saved password
					sp_editer.putBoolean("isSave", true);
				} else {
					
					sp_editer.putBoolean("isSave", false);
				}
				sp_editer.commit();
			}
		});

		et_passwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = et_passwd.getText().toString();
				String str_2 = BaseUtil.stringFilter(str.toString());
				if (!str.equals(str_2)) {
					et_passwd.setText(str_2);
					et_passwd.setSelection(str_2.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (BaseUtil.isNull(s.toString().trim()))
					iv_clear_passwd.setVisibility(View.GONE);
				else
					iv_clear_passwd.setVisibility(View.VISIBLE);
			}
		});

		et_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (BaseUtil.isNull(s.toString().trim()))
					iv_clear_name.setVisibility(View.GONE);
				else
					iv_clear_name.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	protected void init() {

		// save password
		sp_passwrod_save = getSharedPreferences("login_password_save",
				MODE_PRIVATE);
		boolean isSave = sp_passwrod_save.getBoolean("isSave", true);
		cb_remember_me.setChecked(isSave);

		// If an another activity has Logged in
		App app = (App) this.getApplication();
		if (null != app.getUser_2() && null != app.getUser_2().getData()) {
			String account = app.getUser_2().getData().getUsername();
			String password = app.getUser_2().getData().getPassword();

			et_name.setText(null == account ? "" : account);
			et_passwd.setText(null == password ? "" : password);
		} else {

			UserData userData = ObjectUtil.userDataReadSession(mContext);
			if (null != userData && null != userData.getData()) {
				String account = userData.getData().getUsername();
				String password = userData.getData().getPassword();
				et_name.setText(null == account ? "" : account);
				et_passwd.setText(null == password ? "" : password);

			}

		}

		// Set saved password
		if (isSave) {
			// Decode with base64
			String encodedString = SPUtil.getInstance().readString("LOGINPASS");
			String encodedString_2 = new String(Base64.decode(encodedString,
					Base64.DEFAULT));
			et_passwd.setText(encodedString_2);
		}

	}

	/**
	 * Broadcastreceiver: closes this activity after a user has signed up
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Login.this.finish();

		}
	}

	protected void showLoadingDialog(String waitTaskName) {
		if (null != progressDialog) {
			progressDialog.dismiss();
		}
		progressDialog = DialogUtil.createLoadingDialog(this, waitTaskName, true);
		progressDialog.show();
	}
}
