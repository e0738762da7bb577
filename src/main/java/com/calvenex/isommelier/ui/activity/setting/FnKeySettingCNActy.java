/*
 * Shows the machine's six function-key presets, F1 to F6, each with a wine name and a decant
 * duration, and lets the user change one key's duration, save it, or reset it to a default.
 * onResume asks HttpGetTool for the presets; keyHandler refills the shared FnKeys list and posts
 * to handler, which translates names and fills the six rows. Tapping a row runs editWine, which
 * opens the edit panel, and selectHotKey, which records the key in modelF. Save and reset send a
 * WineBean for modelF; on success fnHandler or resetHandler patch the matching FnKeys entry and
 * post to handler again instead of fetching again.
 */
package com.calvenex.isommelier.ui.activity.setting;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.a.h;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.Hotkey;
import com.calvenex.isommelier.bean.WineBean;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.common.Constant;
import com.calvenex.isommelier.http.HttpGetTool;
import com.calvenex.isommelier.http.PullParseService;
import com.calvenex.isommelier.ui.BaseNormalActivity;
import com.calvenex.isommelier.util.AcrossDataUtils;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.MachineUtils;
import com.calvenex.isommelier.util.NetUtil;
import com.calvenex.isommelier.util.PopupDecantUtil;
import com.calvenex.isommelier.util.WineUtils;

import cn.pedant.SweetAlert.SweetAlertCustomImageDialog;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;

/**
 * 中文版和英文版F快捷键列表设置的ui
 *
 */
@SuppressLint({"HandlerLeak", "NewApi"})
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FnKeySettingCNActy extends BaseNormalActivity {

	TextView tv_save;
	LinearLayout ly_fnKeys, ly_fnKeys_modify;
	private LinearLayout ly_wine_duration;
	// Assigned in onResume, so onClick's getSsid check depends on onResume having run first.
	private App APP;
	private LinearLayout layout_F1, layout_F2, layout_F3, layout_F4,
					layout_F5, layout_F6;
	private ImageView iv_F1, iv_F2, iv_F3, iv_F4, iv_F5, iv_F6;//钥匙
	TextView tv_name1, tv_name2, tv_name3, tv_name4, tv_name5, tv_name6,
					tv_duration1, tv_duration2, tv_duration3, tv_duration4, tv_duration5, tv_duration6, tv_Hour, tv_Min, tv_title;
	private Button iv_reset_zh;
	private ImageView btn_back;
	private PopupDecantUtil pDecantUtil;

	// Key number 1 to 6 being edited; selectHotKey sets it, and saving, resetting and both result
	// handlers read it. It starts at 1, so onResume highlights F1 on first entry.
	int modelF = 1;
	// Loading dialog shown by getFnKeys and dismissed by both keyHandler callbacks.
	Dialog progressDialog;
	// Same list object as App.FnKeys when the activity is built, so clearing or patching it
	// changes that shared list in place.
	ArrayList<Hotkey> FnKeys = App.FnKeys;
	// Last bean sent by saveFnKeys; fnHandler copies its fields into FnKeys once the save
	// succeeds.
	WineBean wine;
	// Loading dialog created by saveFnKeys; fnHandler and resetHandler dismiss it.
	Dialog dialog;//重置dialog

	// setContentView must run before bindViews because findViewById needs the inflated layout, and
	// bindListener must follow bindViews because it registers on those views.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_fn_key_zh);
		initBanner(this, getString(R.string.Function_Keys_Setting));
		bindViews();
		bindListener();
		init();
	}

	@Override
	protected void bindViews() {
		tv_title = (TextView) findViewById(R.id.tv_head_sub_title);
		layout_F1 = (LinearLayout) findViewById(R.id.layout_F1);
		iv_F1 = (ImageView) findViewById(R.id.iv_F1);
		tv_name1 = (TextView) findViewById(R.id.tv_name1);
		tv_duration1 = (TextView) findViewById(R.id.tv_duration1);

		layout_F2 = (LinearLayout) findViewById(R.id.layout_F2);
		iv_F2 = (ImageView) findViewById(R.id.iv_F2);
		tv_name2 = (TextView) findViewById(R.id.tv_name2);
		tv_duration2 = (TextView) findViewById(R.id.tv_duration2);
		layout_F3 = (LinearLayout) findViewById(R.id.layout_F3);
		iv_F3 = (ImageView) findViewById(R.id.iv_F3);
		tv_name3 = (TextView) findViewById(R.id.tv_name3);
		tv_duration3 = (TextView) findViewById(R.id.tv_duration3);
		layout_F4 = (LinearLayout) findViewById(R.id.layout_F4);
		iv_F4 = (ImageView) findViewById(R.id.iv_F4);
		tv_name4 = (TextView) findViewById(R.id.tv_name4);
		tv_duration4 = (TextView) findViewById(R.id.tv_duration4);
		layout_F5 = (LinearLayout) findViewById(R.id.layout_F5);
		iv_F5 = (ImageView) findViewById(R.id.iv_F5);
		tv_name5 = (TextView) findViewById(R.id.tv_name5);
		tv_duration5 = (TextView) findViewById(R.id.tv_duration5);
		layout_F6 = (LinearLayout) findViewById(R.id.layout_F6);
		iv_F6 = (ImageView) findViewById(R.id.iv_F6);
		tv_name6 = (TextView) findViewById(R.id.tv_name6);
		tv_duration6 = (TextView) findViewById(R.id.tv_duration6);

		iv_reset_zh = (Button) findViewById(R.id.iv_retset);
		tv_save = (TextView) findViewById(R.id.tv_Done);
		ly_fnKeys = (LinearLayout) findViewById(R.id.ly_fnkeys);
		ly_fnKeys_modify = (LinearLayout) findViewById(R.id.ly_fnkeys_modify);
		ly_wine_duration = (LinearLayout) findViewById(R.id.ly_wine_duration);
		btn_back = (ImageView) findViewById(R.id.iv_head_sub_back);
		tv_Hour = (TextView) findViewById(R.id.tv_hour);
		tv_Min = (TextView) findViewById(R.id.tv_min);
	}

	@Override
	protected void bindListener() {
		layout_F1.setOnClickListener(this);
		layout_F2.setOnClickListener(this);
		layout_F3.setOnClickListener(this);
		layout_F4.setOnClickListener(this);
		layout_F5.setOnClickListener(this);
		layout_F6.setOnClickListener(this);
		iv_reset_zh.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		ly_wine_duration.setOnClickListener(this);
		btn_back.setOnClickListener(this);
	}

	@Override
	protected void init() {
		// Blanks all twelve row texts so nothing shows until handler fills the rows from FnKeys.
		tv_name1.setText("");
		tv_duration1.setText("");
		tv_name2.setText("");
		tv_duration2.setText("");
		tv_name3.setText("");
		tv_duration3.setText("");
		tv_name4.setText("");
		tv_duration4.setText("");
		tv_name5.setText("");
		tv_duration5.setText("");
		tv_name6.setText("");
		tv_duration6.setText("");
	}

	// Every click except the back arrow must pass four gates in order: Wi-Fi is up, the app has an
	// SSID for the machine, the user did not skip in, and FnKeys is not empty. The first gate that
	// fails shows a dialog and drops the click.
	@Override
	public void onClick(View v) {
		// 没连接网络发送弹窗提示
		// 此处必须这样判断，回退键可以及时点击，否则无响应
		if (v.getId() != R.id.iv_head_sub_back) {
			if (!NetUtil.IsWiFiConnected(mContext)) {// 当wifi未连接
				DialogUtil.showMachineConnectionDialog(this);
				return;
			}
			if (APP.getSsid() == null) {// 已连接wifi，但是未连接到设备
				DialogUtil.showMachineConnectionDialog(this);
				return;
			}
			if(App.IS_SKIP_IN){
				DialogUtil.showConnectMachineDialog(this);
				return;
			}
			// An empty list means no presets were loaded, so there is no entry for editing to
			// find.
			if (FnKeys.size() <= 0) {
				DialogUtil.showConnectMachineDialog(this);
				return;
			}
		}
		if (v == tv_save) {
			saveFnKeys();
		} else if (v == iv_reset_zh) {
			resetHotkey_zh();
		}  else if (v == layout_F1) {
			// editWine runs before selectHotKey. If a decant is in progress editWine only warns,
			// but selectHotKey still moves the highlight and modelF.
			editWine(1);
			selectHotKey(1);
		} else if (v == layout_F2) {
			editWine(2);
			selectHotKey(2);
		} else if (v == layout_F3) {
			editWine(3);
			selectHotKey(3);
		} else if (v == layout_F4) {
			editWine(4);
			selectHotKey(4);
		} else if (v == layout_F5) {
			editWine(5);
			selectHotKey(5);
		} else if (v == layout_F6) {
			editWine(6);
			selectHotKey(6);
		} else if (v == btn_back) {
			// The back arrow works on two levels: from the edit panel it returns to the list and
			// restores the title; from the list it closes the activity.
			if(ly_fnKeys.getVisibility() == View.GONE){
				ly_fnKeys.setVisibility(View.VISIBLE);
				ly_fnKeys_modify.setVisibility(View.GONE);
				tv_save.setVisibility(View.GONE);
				tv_title.setText(getString(R.string.Function_Keys_Setting));
			}else {
				finish();
			}
		} else if(v == ly_wine_duration){
			//打开时隐藏键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The soft keyboard is hidden before the duration picker opens over the screen.
			imm.hideSoftInputFromWindow(ly_wine_duration.getWindowToken(), 0);
			// The picker starts from the current hour and minute texts, and its callback writes
			// the chosen pair back into tv_Hour and tv_Min, where saveFnKeys reads them.
			pDecantUtil = new PopupDecantUtil(mContext, tv_Hour.getText().toString(), tv_Min.getText().toString(), btn_back, new PopupDecantUtil.DecantTimeCallBack() {
				@Override
				public void call(String le, String ri) {
					tv_Hour.setText(le);
					tv_Min.setText(ri);
				}
			});
			pDecantUtil.showPopupDurationView();
		}
	}

	// The hardware back key mirrors the back arrow. When it leaves the edit panel it returns false
	// without calling super, so the activity stays open; otherwise it calls finish and then passes
	// the event to super.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {// 如果点击了返回按钮
			if (ly_fnKeys.getVisibility() == View.GONE) {
				ly_fnKeys.setVisibility(View.VISIBLE);
				ly_fnKeys_modify.setVisibility(View.GONE);
				tv_save.setVisibility(View.GONE);
				tv_title.setText(getString(R.string.Function_Keys_Setting));
				return retValue;
			}
			finish();
		}
		retValue = super.onKeyDown(keyCode, event);
		return retValue;

	}

	// The parameter hides the modelF field, which this method does not set. It looks up the FnKeys
	// entry whose key string equals the number; if several match, the last one wins, and if none
	// match, nothing changes. Stored minutes are split for the picker: 95 gives hour "1" and
	// minute "35", 5 gives "0" and "05". A value that does not parse shows "0" and "0".
	private void editWine(int modelF) {
		if (App.IS_WINE_DECANT) {
			DialogUtil.showWarnDialog(mContext, getString(R.string.Notice), getString(R.string.Decanting), getString(R.string.okay));
			return;
		}
		Hotkey wine = null;
		for (Hotkey f : FnKeys) {
			if (String.valueOf(modelF).equals(f.getHotkey())) {
				wine = f;
			}
		}
		if (wine != null) {
			tv_title.setText(wine.getWname());
			ly_fnKeys.setVisibility(View.GONE);
			ly_fnKeys_modify.setVisibility(View.VISIBLE);
			tv_save.setVisibility(View.VISIBLE);
			try {
				int duration = Integer.parseInt(wine.getWtime());
				int h = duration / 60;
				tv_Hour.setText(String.valueOf(h));// 从分转换为小时
				int m = duration % 60;
				String str = m <= 9 ? "0" + m : "" + m;
				tv_Min.setText(str);// 减去整形除完以后的值为分钟
			} catch (Exception e) {
				e.printStackTrace();
				tv_Hour.setText("0");
				tv_Min.setText("0");
			}
		}
	}

	// Stores the chosen key, then gives exactly one icon the active drawable and the other five
	// the off drawable. A value outside 1 to 6 still sets modelF but leaves the icons unchanged.
	private void selectHotKey(int model) {
		modelF = model;

		switch (model) {
			case 1:
				iv_F1.setImageResource(R.drawable.hotkey);
				iv_F2.setImageResource(R.drawable.hotkey_off);
				iv_F3.setImageResource(R.drawable.hotkey_off);
				iv_F4.setImageResource(R.drawable.hotkey_off);
				iv_F5.setImageResource(R.drawable.hotkey_off);
				iv_F6.setImageResource(R.drawable.hotkey_off);
				break;

			case 2:
				iv_F2.setImageResource(R.drawable.hotkey);
				iv_F1.setImageResource(R.drawable.hotkey_off);
				iv_F3.setImageResource(R.drawable.hotkey_off);
				iv_F4.setImageResource(R.drawable.hotkey_off);
				iv_F5.setImageResource(R.drawable.hotkey_off);
				iv_F6.setImageResource(R.drawable.hotkey_off);
				break;

			case 3:
				iv_F3.setImageResource(R.drawable.hotkey);
				iv_F2.setImageResource(R.drawable.hotkey_off);
				iv_F1.setImageResource(R.drawable.hotkey_off);
				iv_F4.setImageResource(R.drawable.hotkey_off);
				iv_F5.setImageResource(R.drawable.hotkey_off);
				iv_F6.setImageResource(R.drawable.hotkey_off);
				break;

			case 4:
				iv_F4.setImageResource(R.drawable.hotkey);
				iv_F2.setImageResource(R.drawable.hotkey_off);
				iv_F3.setImageResource(R.drawable.hotkey_off);
				iv_F1.setImageResource(R.drawable.hotkey_off);
				iv_F5.setImageResource(R.drawable.hotkey_off);
				iv_F6.setImageResource(R.drawable.hotkey_off);
				break;

			case 5:
				iv_F5.setImageResource(R.drawable.hotkey);
				iv_F2.setImageResource(R.drawable.hotkey_off);
				iv_F3.setImageResource(R.drawable.hotkey_off);
				iv_F4.setImageResource(R.drawable.hotkey_off);
				iv_F1.setImageResource(R.drawable.hotkey_off);
				iv_F6.setImageResource(R.drawable.hotkey_off);
				break;

			case 6:
				iv_F6.setImageResource(R.drawable.hotkey);
				iv_F2.setImageResource(R.drawable.hotkey_off);
				iv_F3.setImageResource(R.drawable.hotkey_off);
				iv_F4.setImageResource(R.drawable.hotkey_off);
				iv_F5.setImageResource(R.drawable.hotkey_off);
				iv_F1.setImageResource(R.drawable.hotkey_off);
				break;

			default:
				break;
		}
	}

	// Returns early without a context. Otherwise it optionally shows the loading dialog and sends
	// the request, whose result goes to keyHandler.
	final void getFnKeys(boolean isRunLoading) {
		if (mContext == null) {
			return;
		}
		if (isRunLoading) {
			progressDialog = DialogUtil.createLoadingDialog(mContext, getResources().getString(R.string.loading), true);
			progressDialog.show();
		}
		HttpGetTool.getinstance().getHotkey(App.controlClient, keyHandler);
	}

	// Runs only for serial numbers starting with "86". It renames entries in place, replacing
	// names found as keys of FNKEYS_ZH with the mapped value; other names are left as they are.
	final void handlerFnkeys(ArrayList<Hotkey> fnKeys) {
		if (App.SERIALNUMBER != null && App.SERIALNUMBER.startsWith("86")) {
			for (Hotkey hotkey : fnKeys) {
				String name = hotkey.getWname();
				if (Constant.FNKEYS_ZH.containsKey(name)) {
					hotkey.setWname(Constant.FNKEYS_ZH.get(name));
				}
			}
		}
	}

	// Takes a duration in minutes and writes two-digit hours and minutes with unit strings; 95
	// gives "01", Hr, "35", min. The color spans use fixed offsets: 0 to 2 covers the hour digits,
	// and 2 to 4 and 4 to 6 color whichever characters fall at those positions. If the text does
	// not parse, the row text is left as it was.
	final void setWineDuration(TextView tv_duration, String duration) {
		try {
			int s = Integer.parseInt(duration);
			int m = s % 60;// 获取分钟数余
			int h = s / 60;// 获取小时数整除
			String str_m = m <= 9 ? "0" + m : "" + m;
			String str_h = h <= 9 ? "0" + h : "" + h;
			tv_duration.setText(str_h + this.getString(R.string.Hr) + str_m + this.getString(R.string.min));
			SpannableStringBuilder builder = new SpannableStringBuilder(tv_duration.getText().toString());
			ForegroundColorSpan hourSpan = new ForegroundColorSpan(getResources().getColor(R.color.dark_red));
			ForegroundColorSpan minuteSpan = new ForegroundColorSpan(getResources().getColor(R.color.dark_red));
			ForegroundColorSpan spaceSpan = new ForegroundColorSpan(getResources().getColor(R.color.black));
			builder.setSpan(hourSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			builder.setSpan(spaceSpan, 2, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			builder.setSpan(minuteSpan, 4, 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			tv_duration.setText(builder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void saveFnKeys() {

		// The title may show a translated name. The reverse lookup below maps it back to its
		// FNKEYS_ZH key, so the machine gets the untranslated name.
		String wineName = tv_title.getText().toString().trim();
		//表示是系统预置
		if (Constant.FNKEYS_ZH.containsValue(wineName)) {
			Iterator<String> iterator = Constant.FNKEYS_ZH.keySet().iterator();
			while (iterator.hasNext()) {
				//英文
				String key = iterator.next();
				if (Constant.FNKEYS_ZH.get(key).equals(wineName)) {
					wineName = key;
					break;
				}
			}
		}


		int hour = Integer.valueOf(tv_Hour.getText().toString().trim());
		int minu = Integer.valueOf(tv_Min.getText().toString().trim());

		// A total of zero is rejected. A total under five minutes resets the minute text to "05"
		// and returns, so the user must tap save again; for example, 0 h 3 min becomes 0 h 05.
		if((hour + minu) <=0){
			ShowSweetErrorAlertDialog(null, getString(R.string.please_enter_decante_duration), getString(R.string.ok));
			return;
		}else if((hour*60 + minu) < 5){
			tv_Min.setText("05");
			DialogUtil.showWarnDialog(mContext, null, getString(R.string.decant_min_duration_tips), getString(R.string.okay));
			return;
		}

		wine = new WineBean();
		// Four spaces fill the year, the same as the reset path and resetHandler use.
		wine.wYear = "    ";
		// The time is derived from total minutes, so 1 h 30 passes 90 to getWineTime.
		wine.duration = String.valueOf(BaseUtil.getWineTime(hour * 60 + minu));

		wine.wineName = wineName;

		// The derived time is clamped to the range 5 to 1440.
		if (Integer.valueOf(wine.duration) > 1440) {
			wine.duration = "1440";
		}else if (Integer.valueOf(wine.duration) < 5) {
			wine.duration = "5";
		}

		// The decant check comes only after validation, so a bad duration is reported even while
		// decanting.
		if (App.IS_WINE_DECANT) {
			DialogUtil.showWarnDialog(mContext, getString(R.string.Notice), getString(R.string.Decanting), getString(R.string.okay));
			return;
		}
		dialog = DialogUtil.createLoadingDialog(mContext, null, true);
		dialog.show();

		// The result goes to fnHandler, which reads the wine field and modelF, so neither may
		// change before it runs.
		HttpGetTool.getinstance().setHotKey(App.controlClient, fnHandler, modelF, wine);
	}

	/*
	 * 重置按钮事件处理
	 */
	private void resetHotkey_zh() {

		// Reset checks Wi-Fi and decanting again, then asks for confirmation; only Confirm calls
		// resetFnWineData.
		if (!NetUtil.IsWiFiConnected(mContext)) {// 当wifi未连接
			DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.the_machine_has_disconnected), getString(R.string.ok), null);
			return;
		}

		if (App.IS_WINE_DECANT) {
			DialogUtil.showWarnDialog(mContext, getString(R.string.Notice), getString(R.string.Decanting), getString(R.string.okay));
			return;
		}
		ShowSweetCustomerImageChooseDialog(getString(R.string.Notice), getString(R.string.reset_fn_wine), getString(R.string.cancel), null, getString(R.string.confirm), new SweetAlertCustomImageDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertCustomImageDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
				resetFnWineData();
			}
		}, R.drawable.icon_notice);
	}

	/**
	 * 重置F键数据
	 */
	final void resetFnWineData() {
		// Key n maps to Constant.fnKeys[n - 1], and its default duration comes from
		// FNKEYS_DURATION_ZH by that name. The result goes to resetHandler.
		WineBean neWBean = null;
		String fnName_zh = "";
		switch (modelF) {
			case 1:
				fnName_zh = Constant.fnKeys[0];
				break;
			case 2:
				fnName_zh = Constant.fnKeys[1];
				break;
			case 3:
				fnName_zh = Constant.fnKeys[2];
				break;
			case 4:
				fnName_zh = Constant.fnKeys[3];
				break;
			case 5:
				fnName_zh = Constant.fnKeys[4];
				break;
			case 6:
				fnName_zh = Constant.fnKeys[5];
				break;
			default:
				break;
		}
		neWBean = new WineBean();
		neWBean.wineName = fnName_zh;
		neWBean.duration = Constant.FNKEYS_DURATION_ZH.get(fnName_zh);
		neWBean.wYear = "    ";

		HttpGetTool.getinstance().setHotKey(App.controlClient, resetHandler, modelF, neWBean);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	// Runs on every return to the screen, so presets are fetched again each time.
	// selectHotKey(modelF) restores the highlight after the fetch request is sent.
	@Override
	public void onResume() {
		super.onResume();
		APP = (App) getApplication();
		if (NetUtil.IsWiFiConnected(mContext)) {
			if (APP.getSsid() == null) {// 已连接wifi，但是未连接到设备
				DialogUtil.showMachineConnectionDialog(this);
			} else {// 正常走接口
				MachineUtils.initMachineInfo(mContext, App.controlClient);
				getFnKeys(true);
				selectHotKey(modelF);
			}
		} else {
			DialogUtil.showMachineConnectionDialog(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	h keyHandler = new h() {
		@Override
		public void onSuccess(int i, Header[] headers, byte[] bytes) {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				if (i == 2000) {
					ArrayList<Hotkey> hotkey = AcrossDataUtils.getHotkey(new String(bytes));
					if (hotkey != null && hotkey.size() > 0) {
						// FnKeys is replaced only when parsing gives a non-empty list, so a null
						// or empty result keeps the old entries.
						FnKeys.clear();
						FnKeys.addAll(hotkey);
					}
				} else {
					ArrayList<Hotkey> hotkey = PullParseService.getHotkeyByParseXml(new ByteArrayInputStream(bytes));
					if (hotkey != null && hotkey.size() > 0) {
						FnKeys.clear();
						FnKeys.addAll(hotkey);
					}
					// When MCU_VERSION is set, names from WineUtils override entries by key: key
					// "1" takes index 0, up to key "6" at index 5, and null names are skipped.
					if (App.MCU_VERSION != null) {
						String[] names = WineUtils.getHotkeyWineName(bytes);
						for (Hotkey f : FnKeys) {
							if (f.getHotkey().equals("1")) {
								if (names[0] != null)
									f.setWname(names[0]);
							} else if (f.getHotkey().equals("2")) {
								if (names[1] != null)
									f.setWname(names[1]);
							} else if (f.getHotkey().equals("3")) {
								if (names[2] != null)
									f.setWname(names[2]);
							} else if (f.getHotkey().equals("4")) {
								if (names[3] != null)
									f.setWname(names[3]);
							} else if (f.getHotkey().equals("5")) {
								if (names[4] != null)
									f.setWname(names[4]);
							} else if (f.getHotkey().equals("6")) {
								if (names[5] != null)
									f.setWname(names[5]);
							}
						}
					}

				}
				// Any exception above is caught before this line, so the rows are not redrawn for
				// that response.
				handler.obtainMessage(1).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Failure offers Cancel, which closes the activity, or Retry, which fetches again with the
		// loading dialog.
		@Override
		public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			ShowSweetChooseDialog(getString(R.string.Notice), getString(R.string.init_error), getString(R.string.cancel), new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismiss();
					finish();
				}
			}, getString(R.string.retry), new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismiss();
					getFnKeys(true);
				}
			});
		}
	};
	// Built with the no-argument constructor during activity construction, so messages are handled
	// on the main thread's looper and the view updates stay there. The message code is not
	// checked.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mContext != null) {
				// 判断是否是中文用户，翻译酒水名称
					handlerFnkeys(FnKeys);

				// Rows are matched by key string. A key absent from the list keeps its previous
				// row text, and an empty list shows a disconnection toast instead.
				if (FnKeys.size() > 0) {
					for (int i = 0; i < FnKeys.size(); i++) {
						if ("1".equals(FnKeys.get(i).getHotkey())) {
							tv_name1.setText(FnKeys.get(i).getWname() + " " + FnKeys.get(i).getWyear());
							setWineDuration(tv_duration1, FnKeys.get(i).getWtime());
						} else if ("2".equals(FnKeys.get(i).getHotkey())) {
							tv_name2.setText(FnKeys.get(i).getWname() + " " + FnKeys.get(i).getWyear());
							setWineDuration(tv_duration2, FnKeys.get(i).getWtime());
						} else if ("3".equals(FnKeys.get(i).getHotkey())) {
							tv_name3.setText(FnKeys.get(i).getWname() + " " + FnKeys.get(i).getWyear());
							setWineDuration(tv_duration3, FnKeys.get(i).getWtime());
						} else if ("4".equals(FnKeys.get(i).getHotkey())) {
							tv_name4.setText(FnKeys.get(i).getWname() + " " + FnKeys.get(i).getWyear());
							setWineDuration(tv_duration4, FnKeys.get(i).getWtime());
						} else if ("5".equals(FnKeys.get(i).getHotkey())) {
							tv_name5.setText(FnKeys.get(i).getWname() + " " + FnKeys.get(i).getWyear());
							setWineDuration(tv_duration5, FnKeys.get(i).getWtime());
						} else if ("6".equals(FnKeys.get(i).getHotkey())) {
							tv_name6.setText(FnKeys.get(i).getWname() + " " + FnKeys.get(i).getWyear());
							setWineDuration(tv_duration6, FnKeys.get(i).getWtime());
						}
					}


				} else {
					Toast.makeText(mContext, getString(R.string.the_machine_has_disconnected), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	// On success the confirmation dialog's title is "F" plus modelF, such as "F3". Only after the
	// user confirms does it return to the list and copy the saved bean into the matching entry.
	// The saved name is the untranslated key, which handlerFnkeys translates again when redrawing.
	h fnHandler = new h() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
			if (dialog != null)
				dialog.dismiss();


			ShowSweetSuccessAlertDialog(getString(R.string.save_successully), "F" + modelF, getString(R.string.ok), new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismiss();
					ly_fnKeys.setVisibility(View.VISIBLE);
					ly_fnKeys_modify.setVisibility(View.GONE);
					tv_save.setVisibility(View.GONE);
					for (Hotkey f : FnKeys) {
						if (String.valueOf(modelF).equals(f.getHotkey())) {
							f.setWname(wine.wineName);
							f.setWyear(wine.wYear);
							f.setWtime(wine.duration);
						}
					}
					tv_title.setText(getString(R.string.Function_Keys_Setting));
					handler.obtainMessage(1).sendToTarget();
				}
			});
		}

		// Retry calls saveFnKeys again, which reads the current title and time texts again.
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
			if (dialog != null)
				dialog.dismiss();
			ShowSweetChooseDialog(null, getString(R.string.operation_failure), getString(R.string.cancel), null, getString(R.string.retry), new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismiss();
					saveFnKeys();
				}
			});
		}
	};
	// On confirmation, the matching entry gets the default name, four spaces for the year, and the
	// default duration for key modelF. The rows are then redrawn without fetching from the
	// machine.
	h resetHandler = new h() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
			if (dialog != null)
				dialog.dismiss();
			ShowSweetSuccessAlertDialog(getString(R.string.Notice), getString(R.string.save_successully), getString(R.string.ok), new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismiss();
					ly_fnKeys.setVisibility(View.VISIBLE);
					ly_fnKeys_modify.setVisibility(View.GONE);
					tv_save.setVisibility(View.GONE);

					for (Hotkey f : FnKeys) {
						if (String.valueOf(modelF).equals(f.getHotkey())) {
							f.setWname(Constant.fnKeys[modelF - 1]);
							f.setWyear("    ");
							f.setWtime(Constant.FNKEYS_DURATION_ZH.get(Constant.fnKeys[modelF - 1]));
						}
					}

					handler.obtainMessage(1).sendToTarget();

					tv_title.setText(getString(R.string.Function_Keys_Setting));
				}
			});
		}

		// Retry sends the reset for the current modelF again.
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
			if (dialog != null)
				dialog.dismiss();
			ShowSweetChooseDialog(null, getString(R.string.operation_failure), getString(R.string.cancel), null, getString(R.string.retry), new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismiss();
					resetFnWineData();
				}
			});
		}
	};
}
