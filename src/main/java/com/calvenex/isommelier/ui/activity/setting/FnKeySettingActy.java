/*
 * Shows and edits the six function keys F1 to F6 of a connected machine, each holding a wine name,
 * vintage and decanting time in minutes. On each resume it fetches the keys through HttpGetTool
 * into FnKeys, which is the same list object as App.FnKeys, and a Handler message then fills the
 * six rows. Tapping a row opens an edit panel filled from that key and records the key number in
 * modelF. Save sends a new WineBean for modelF, and delete sends a "No Wine" placeholder. On
 * success the matching entry in FnKeys is updated and the rows are redrawn, while back first
 * closes the edit panel and then the screen.
 */
package com.calvenex.isommelier.ui.activity.setting;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.calvenex.isommelier.ui.fragment.tab.DecantMain;
import com.calvenex.isommelier.util.AcrossDataUtils;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.MachineUtils;
import com.calvenex.isommelier.util.NetUtil;
import com.calvenex.isommelier.util.PopupDecantUtil;
import com.calvenex.isommelier.util.PopupVintageUtil;
import com.calvenex.isommelier.util.WineUtils;

import cn.pedant.SweetAlert.SweetAlertCustomImageDialog;
import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.Header;

@SuppressLint({"HandlerLeak","NewApi"})
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FnKeySettingActy extends BaseNormalActivity {

	// ly_fnKeys is the list of six rows and ly_fnKeys_modify the edit panel; the code always
	// toggles them as a pair, and ly_fnKeys being GONE is how both back paths know the editor is
	// open.
	LinearLayout ly_fnKeys,ly_fnKeys_modify;
	// Key number 1 to 6 of the selected function key, set only by selectHotKey; saveFnKeys, del,
	// clearWineData and the two result handlers all act on it, so it must still hold the edited
	// key when a response arrives.
	int modelF = 1;
	private EditText et_wine_name;
	private ImageView btn_back,iv_clear_name,iv_clear_year;
	TextView tv_save,tv_duration1, tv_name1, tv_duration2, tv_name2, tv_duration3, tv_name3,tv_duration4, tv_name4,tv_duration5, tv_name5,tv_duration6, tv_name6;
	private TextView tv_wine_vintage;
	private ImageView iv_F1,iv_F2,iv_F3,iv_F4,iv_F5,iv_F6;
	private Button iv_del;
	private LinearLayout layout_F1,layout_F2,layout_F3,layout_F4,layout_F5,layout_F6,ly_wine_duration;
	// Last wine built by saveFnKeys; fnHandler copies it into FnKeys and updateWineName reads it,
	// so both depend on a save having run first.
	WineBean wine;
	private PopupDecantUtil pDecantUtil;
	private PopupVintageUtil pVintageUtil;
	// Same list instance as App.FnKeys, so clear and addAll in keyHandler and the setters in the
	// result handlers change the app-wide list too.
	ArrayList<Hotkey> FnKeys = App.FnKeys ;
	TextView tv_Hour,tv_Min;
	// Placeholder sent by clearWineData to empty a key; its fields are set in init and rebuilt
	// before each clear.
	WineBean wineEmpty = new WineBean();
	// dialog is shown by saveFnKeys, progressDialog by getFnKeys when it is asked to show loading.
	Dialog dialog,progressDialog;
	// Assigned in onResume; onClick reads it, so it is non-null only once onResume has run.
	private App APP;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: bindViews must fill the view fields before bindListener and init use
		// them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_fn_key);
		initBanner(this, getString(R.string.Function_Keys_Setting));
		bindViews();
		bindListener();
		init();
	}

	protected void bindViews() {
		// Each key has a container that takes clicks, an icon that shows selection, and name and
		// duration texts that the handler fills.
		layout_F1 =(LinearLayout)findViewById(R.id.layout_F1);
		iv_F1 = (ImageView) findViewById(R.id.iv_F1);
		tv_name1 = (TextView) findViewById(R.id.tv_name1);
		tv_duration1 = (TextView) findViewById(R.id.tv_duration1);
		
		layout_F2 =(LinearLayout)findViewById(R.id.layout_F2);
		iv_F2 = (ImageView) findViewById(R.id.iv_F2);
		tv_name2 = (TextView) findViewById(R.id.tv_name2);
		tv_duration2 = (TextView) findViewById(R.id.tv_duration2);
		
		layout_F3 =(LinearLayout)findViewById(R.id.layout_F3);
		iv_F3 = (ImageView) findViewById(R.id.iv_F3);
		tv_name3 = (TextView) findViewById(R.id.tv_name3);
		tv_duration3 = (TextView) findViewById(R.id.tv_duration3);
		
		
		layout_F4 =(LinearLayout)findViewById(R.id.layout_F4);
		iv_F4 = (ImageView) findViewById(R.id.iv_F4);
		tv_name4 = (TextView) findViewById(R.id.tv_name4);
		tv_duration4 = (TextView) findViewById(R.id.tv_duration4);
		
		layout_F5 =(LinearLayout)findViewById(R.id.layout_F5);
		iv_F5 = (ImageView) findViewById(R.id.iv_F5);
		tv_name5 = (TextView) findViewById(R.id.tv_name5);
		tv_duration5 = (TextView) findViewById(R.id.tv_duration5);
		
		layout_F6 =(LinearLayout)findViewById(R.id.layout_F6);
		iv_F6 = (ImageView) findViewById(R.id.iv_F6);
		tv_name6 = (TextView) findViewById(R.id.tv_name6);
		tv_duration6 = (TextView) findViewById(R.id.tv_duration6);
		

		iv_del = (Button) findViewById(R.id.iv_del);
		tv_save = (TextView) findViewById(R.id.tv_Done);
		ly_fnKeys = (LinearLayout)findViewById(R.id.ly_fnkeys);
		ly_fnKeys_modify = (LinearLayout)findViewById(R.id.ly_fnkeys_modify);
		et_wine_name = (EditText) findViewById(R.id.et_wine_name);
		tv_wine_vintage = (TextView) findViewById(R.id.tv_wine_vintage);
		ly_wine_duration = (LinearLayout) findViewById(R.id.ly_wine_duration);
		btn_back = (ImageView) findViewById(R.id.iv_head_sub_back);
		tv_Hour = (TextView) findViewById(R.id.tv_hour);
		tv_Min = (TextView) findViewById(R.id.tv_min);
		iv_clear_name = (ImageView) findViewById(R.id.iv_clear_name);
		iv_clear_year = (ImageView) findViewById(R.id.iv_clear_year);
	}

	protected void bindListener() {
		// The activity itself is the listener for every view; onClick tells them apart by id and
		// by reference.
		layout_F1.setOnClickListener(this);
		layout_F2.setOnClickListener(this);
		layout_F3.setOnClickListener(this);
		layout_F4.setOnClickListener(this);
		layout_F5.setOnClickListener(this);
		layout_F6.setOnClickListener(this);
		
		iv_del.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		tv_wine_vintage.setOnClickListener(this);
		ly_wine_duration.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		iv_clear_name.setOnClickListener(this);
		iv_clear_year.setOnClickListener(this);
	}

	/**
	 *数据初始化
	 */
	protected void init() {
		// Blanks all six rows until the handler fills them after a fetch.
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
		// Built once here and reused for every edit, unlike the duration popup, which is made
		// fresh on each tap.
		pVintageUtil = new PopupVintageUtil(mContext, tv_wine_vintage, btn_back);
		// Values written to a key to empty it: the name "No Wine", duration "0" and a year of four
		// spaces.
		wineEmpty.wineName = "No Wine";
		wineEmpty.duration = "0";
		wineEmpty.wYear = "    ";
	}

	/**
	 *点击事件的处理
	 *监听器的回调处理
	 */
	public void onClick(View v) {
		// Only the back arrow skips the gate below; every other view first needs Wi-Fi, a known
		// SSID, IS_SKIP_IN false and at least one fetched key, otherwise a connection dialog is
		// shown and the click is dropped.
		switch (v.getId()) {
			case R.id.iv_head_sub_back:
				break;
			default:
				if (!NetUtil.IsWiFiConnected(mContext)) {
					DialogUtil.showMachineConnectionDialog(FnKeySettingActy.this);
					return;
				}
				if (APP.getSsid() == null) {
					DialogUtil.showMachineConnectionDialog(FnKeySettingActy.this);
					return;
				}
				if (App.IS_SKIP_IN) {
					DialogUtil.showConnectMachineDialog(this);
					return;
				}
				if (FnKeys.size() <= 0) {
					DialogUtil.showConnectMachineDialog(this);
					return;
				}
				break;
		}


		// After the gate, the view is matched by reference to pick the action.
		if (v == tv_save){
			saveFnKeys();
		}else if (v == iv_del){
			del();
		}else if (v == layout_F1){
			// editWine uses its own argument, so it and selectHotKey can run in either order;
			// selectHotKey runs even when editWine only shows the decanting warning, so modelF and
			// the highlighted icon change without the editor opening.
			editWine(1);
			selectHotKey(1);
		}else if (v == layout_F2){
			editWine(2);
			selectHotKey(2);
		}else if (v == layout_F3){
			editWine(3);
			selectHotKey(3);
		}else if (v == layout_F4){
			editWine(4);
			selectHotKey(4);
		}else if (v == layout_F5){
			editWine(5);
			selectHotKey(5);
		}else if (v == layout_F6){
			editWine(6);
			selectHotKey(6);
		}else if(v == btn_back){
			// While the edit panel is open the back arrow only returns to the list and hides Save;
			// otherwise it closes the screen.
			if (ly_fnKeys.getVisibility() == View.GONE) {
				ly_fnKeys.setVisibility(View.VISIBLE);
				ly_fnKeys_modify.setVisibility(View.GONE);
				tv_save.setVisibility(View.GONE);
			} else {
				finish();
			}
		}else if(v == tv_wine_vintage){
			// The soft keyboard from et_wine_name is hidden so it does not cover the popup.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(tv_wine_vintage.getWindowToken(), 0);
			pVintageUtil.showPopupVintageView();
		}else if (v == ly_wine_duration){
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(ly_wine_duration.getWindowToken(), 0);
			// The popup is seeded with the current hour and minute texts; its callback writes the
			// picked values back, and saveFnKeys later parses those texts.
			pDecantUtil = new PopupDecantUtil(mContext, tv_Hour.getText().toString(), tv_Min.getText().toString(), btn_back, new PopupDecantUtil.DecantTimeCallBack() {
				@Override
				public void call(String hours, String minutes) {
					tv_Hour.setText(hours);
					tv_Min.setText(minutes);
				}
			});
			pDecantUtil.showPopupDurationView();

		}else if (v == iv_clear_name){
			// Clearing fields only changes the edit panel; nothing is sent until Save.
			et_wine_name.setText("");
		}else if (v == iv_clear_year){
			tv_wine_vintage.setText("");
		}

	}

	// Mirrors the back arrow: with the edit panel open it returns false without calling super, so
	// the press only switches back to the list; otherwise it finishes and still passes the event
	// to super.
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ly_fnKeys.getVisibility() == View.GONE) {
				ly_fnKeys.setVisibility(View.VISIBLE);
				ly_fnKeys_modify.setVisibility(View.GONE);
				tv_save.setVisibility(View.GONE);
				return result;
			}
			finish();
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}

	// Fills the edit panel from the Hotkey whose id equals the key number as a string, for example
	// 3 matches "3"; if several match the last one wins, and if none match the panel stays closed.
	// Nothing is shown while App.IS_WINE_DECANT is set.
	private void editWine(int modelF){
		Hotkey wine = null;
		if (App.IS_WINE_DECANT) {
			DialogUtil.showWarnDialog(mContext, getString(R.string.Notice),
					getString(R.string.Decanting),
					getString(R.string.okay));
		} else {

			for (Hotkey w : FnKeys) {
				if(String.valueOf(modelF).equals(w.getHotkey())){
					wine = w;
				}
			}
			if(wine!= null){
				ly_fnKeys.setVisibility(View.GONE);
				ly_fnKeys_modify.setVisibility(View.VISIBLE);
				tv_save.setVisibility(View.VISIBLE);
				String wineName = wine.getWname();
				// A null or "No Wine" name leaves the field empty and shows that name as the hint
				// instead.
				if (wineName == null || wineName.equalsIgnoreCase("No Wine")) {
					et_wine_name.setText(null);
					et_wine_name.setHint(wineName);
				} else {
					et_wine_name.setText(wineName);
				}
				try {
					// Stored time is minutes, split into hours and zero-padded minutes, for
					// example 135 gives 2 and "15", 65 gives 1 and "05"; a non-numeric time falls
					// back to 0 and 0.
					int time = Integer.parseInt(wine.getWtime());
					int tempTime = time % 60;
					tv_Hour.setText(String.valueOf(time / 60));
					tv_Min.setText(tempTime <= 9 ? ("0" + tempTime)
							: (tempTime + ""));
				} catch (Exception e) {
					e.printStackTrace();
					tv_Hour.setText("0");
					tv_Min.setText("0");
				}
				tv_wine_vintage.setText(wine.getWyear());
				// Focus goes to the name field so typing starts there.
				et_wine_name.requestFocus();
				et_wine_name.findFocus();
			}
		}
	}
	/**
	 * 选择F1--F6
	 */
	private void selectHotKey(int model){
		// Records the key and lights only its icon; a value outside 1 to 6 still sets modelF but
		// leaves all icons as they were.
		modelF = model;
		switch(modelF){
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
		}
	}

	
  // Starts the hotkey fetch, whose reply goes to keyHandler. Returns early with no context, and
  // shows a loading dialog only when asked, which keyHandler dismisses in both outcomes.
  final void getFnKeys(boolean isShowLoading){
	  	if (mContext == null)
			return;
	  	if (isShowLoading){
			progressDialog = DialogUtil.createLoadingDialog(mContext, getResources().getString(R.string.loading), true);
			progressDialog.show();
		}
	   HttpGetTool.getinstance().getHotkey(App.controlClient, keyHandler);
  }      
 // Passed to getHotkey in getFnKeys; its onSuccess replaces FnKeys and asks handler to redraw, its
 // onFailure offers cancel or retry.
 h keyHandler = new h() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			try {
				if (progressDialog != null && progressDialog.isShowing())progressDialog.dismiss();
				// A status of 2000 selects parsing the body as text with AcrossDataUtils; any
				// other success status parses it as XML with PullParseService.
				if (statusCode == 2000) {
					ArrayList<Hotkey> list = AcrossDataUtils .getHotkey(new String(response));
					// FnKeys is replaced only by a non-empty result, so an empty or unparsed reply
					// keeps the keys already held.
					if (list != null && list.size()>0) {
						FnKeys.clear();
						FnKeys.addAll(list);
					}
				} else {
					ByteArrayInputStream in = new ByteArrayInputStream(response);
					ArrayList<Hotkey> list = PullParseService .getHotkeyByParseXml(in);
					if (list != null && list.size()>0) {
						FnKeys.clear();
						FnKeys.addAll(list);
					}
					// 已知MCU版本时，用响应数据中的酒名覆盖各功能键的酒名
					if(App.MCU_VERSION!=null){
						// Names are taken by position: index 0 goes to key "1" up to index 5 for
						// key "6", and a null entry keeps the parsed name. A shorter array throws,
						// and the catch below skips the redraw.
						String[] fnkeysWineName = WineUtils.getHotkeyWineName(response);
						for (Hotkey hotkey : FnKeys) {
							if(hotkey.getHotkey().equals("1")){
								if(fnkeysWineName[0] != null) hotkey.setWname(fnkeysWineName[0]);
							}else if(hotkey.getHotkey().equals("2")){
								if(fnkeysWineName[1] != null) hotkey.setWname(fnkeysWineName[1]);
							}else if(hotkey.getHotkey().equals("3")){
								if(fnkeysWineName[2] != null) hotkey.setWname(fnkeysWineName[2]);
							}else if(hotkey.getHotkey().equals("4")){
								if(fnkeysWineName[3] != null) hotkey.setWname(fnkeysWineName[3]);
							}else if(hotkey.getHotkey().equals("5")){
								if(fnkeysWineName[4] != null) hotkey.setWname(fnkeysWineName[4]);
							}else if(hotkey.getHotkey().equals("6")){
								if(fnkeysWineName[5] != null) hotkey.setWname(fnkeysWineName[5]);
							}
						}
							
					}
				}
				// Sent on both status paths, even when FnKeys was kept; handleMessage ignores the
				// what value.
				handler.obtainMessage(0x001).sendToTarget();
				return;

			} catch (Exception e) {
				// Any parse error ends here without a redraw, so the rows keep their old text.
				e.printStackTrace();
				return;
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable e) {
			if (progressDialog != null && progressDialog.isShowing())progressDialog.dismiss();
			// Cancel closes the screen and retry refetches with the loading dialog shown again.
			ShowSweetChooseDialog(
					getString(R.string.Notice),
					getString(R.string.init_error),
					getString(R.string.cancel),
					new OnSweetClickListener() {
						
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
							FnKeySettingActy.this.finish();
						}
					},
					getString(R.string.retry),
					new OnSweetClickListener() {
						
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
							getFnKeys(true);
						}
					});
		}
	};
	// Redraws the six rows from FnKeys; it runs after each fetch and after each save or clear is
	// confirmed.
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (mContext == null)
				return;
			// Display names are swapped before the rows are written, and handlerFnkeys changes the
			// shared Hotkey objects themselves.
			handlerFnkeys(FnKeys);
			if(FnKeys.size() >0 ){
			for (int i = 0; i < FnKeys.size(); i++) {
					// Each entry goes to the row matching its id, so list order does not matter;
					// ids outside "1" to "6" are skipped and rows with no entry keep their text.
					// Name and year are joined with a space, so a cleared key shows "No Wine"
					// followed by spaces.
					if ("1".equals(FnKeys.get(i).getHotkey())) {
						tv_name1.setText(FnKeys.get(i).getWname()+" "+FnKeys.get(i).getWyear());
						setWineDuration(tv_duration1, FnKeys.get(i).getWtime());
					} else if ("2".equals(FnKeys.get(i).getHotkey())) {
						tv_name2.setText(FnKeys.get(i).getWname()+" "+FnKeys.get(i).getWyear());
						setWineDuration(tv_duration2, FnKeys.get(i).getWtime());
					} else if ("3".equals(FnKeys.get(i).getHotkey())) {
						tv_name3.setText(FnKeys.get(i).getWname()+" "+FnKeys.get(i).getWyear());
						setWineDuration(tv_duration3, FnKeys.get(i).getWtime());
					} else if ("4".equals(FnKeys.get(i).getHotkey())) {
						tv_name4.setText(FnKeys.get(i).getWname()+" "+FnKeys.get(i).getWyear());
						setWineDuration(tv_duration4, FnKeys.get(i).getWtime());
					} else if ("5".equals(FnKeys.get(i).getHotkey())) {
						tv_name5.setText(FnKeys.get(i).getWname()+" "+FnKeys.get(i).getWyear());
						setWineDuration(tv_duration5, FnKeys.get(i).getWtime());
					} else if ("6".equals(FnKeys.get(i).getHotkey())) {
						tv_name6.setText(FnKeys.get(i).getWname()+" "+FnKeys.get(i).getWyear());
						setWineDuration(tv_duration6, FnKeys.get(i).getWtime());
					}
				}
			}else{
				// An empty list is reported as a lost machine with a toast only.
				Toast.makeText(mContext, getString(R.string.the_machine_has_disconnected), Toast.LENGTH_SHORT).show();
			}
			
		};
	};
	// Only for serial numbers beginning with "86": each name found as a key of FNKEYS_ZH is
	// replaced by its mapped value, and other names stay.
	final void handlerFnkeys(ArrayList<Hotkey> l){
		if(App.SERIALNUMBER != null && App.SERIALNUMBER.startsWith("86")){
			for (Hotkey hotkey : l) {
				if(Constant.FNKEYS_ZH.containsKey(hotkey.getWname())){
					hotkey.setWname(Constant.FNKEYS_ZH.get(hotkey.getWname()));
				}
			}
		}
	}
	
	// Writes minutes as hours and minutes with two-digit parts, for example 75 gives "01", then
	// R.string.Hr, then "15", then R.string.min. The three spans colour fixed character ranges 0
	// to 2, 2 to 4 and 4 to 6, so they line up with the digits only when the Hr text is two
	// characters and the hour has two digits. A non-numeric time throws before any text is set;
	// text under six characters throws in setSpan, leaving the plain text.
	final void setWineDuration(TextView txt,String time){
		try {
			   int l = Integer.parseInt(time);
				 int min = l%60;
				 int hour = l/60;
		     	 String strMin = min <= 9 ? "0" + min : "" + min;
		     	 String strHour = hour <= 9 ? "0" + hour : "" + hour;
				 txt.setText(strHour + getString(R.string.Hr)  + strMin + getString(R.string.min));
			 	SpannableStringBuilder builder = new SpannableStringBuilder(txt.getText().toString());   
	      		ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.dark_red));
	      		ForegroundColorSpan redSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.dark_red));
	      		ForegroundColorSpan redSpan3 = new ForegroundColorSpan(getResources().getColor(R.color.black)); 
	      		builder.setSpan(redSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);   
	      		builder.setSpan(redSpan3, 2, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
	      		builder.setSpan(redSpan2, 4, 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
	      		txt.setText(builder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
  final void saveFnKeys(){
	   // With "86" serials a localized name from FNKEYS_ZH is mapped back to its key before
	   // sending, the year is forced to four spaces, and the name is not checked; other serials
	   // must give a name other than empty or "No Wine" in any case.
	   String str = et_wine_name.getText().toString().trim();
	   String year = tv_wine_vintage.getText().toString().trim();
	   if(App.SERIALNUMBER != null && App.SERIALNUMBER.startsWith("86")){
		   if(Constant.FNKEYS_ZH.containsValue(str)){
				Set<String> set = Constant.FNKEYS_ZH.keySet();
				 Iterator<String> iter = set.iterator();
				 while(iter.hasNext()){
					 String key = iter.next();
					 if(Constant.FNKEYS_ZH.get(key).equals(str)){
						 str = key;
						 break;
					 }
				 }
				 year = "    ";
			}else{
				year = "    ";
			}
	   }else{
		   if (str.equals("") || str.toUpperCase().equalsIgnoreCase("NO WINE")) {
			   ShowSweetErrorAlertDialog(null,
					getString(R.string.please_enter_wine_name),getString(R.string.ok));
				return;
		  }
	   }

		// Both texts must be integers or Integer.valueOf throws; they come from editWine or the
		// duration popup.
		int hour = Integer.valueOf(tv_Hour.getText().toString().trim());
		int min = Integer.valueOf(tv_Min.getText().toString().trim());
		// 0 h 0 min is rejected outright; anything under 5 minutes in total, such as 0 h 3 min,
		// sets the minutes to "05" and stops, so the user must press Save again.
		if(hour + min <= 0) {
			ShowSweetErrorAlertDialog(null,
					getString(R.string.please_enter_decante_duration),getString(R.string.ok));
			return;
		}if(hour * 60 + min < 5){
			tv_Min.setText("05");
			DialogUtil.showWarnDialog(mContext, null,
					getString(R.string.decant_min_duration_tips),getString(R.string.okay));
			return;
		}

			// The minutes pass through BaseUtil.getWineTime and are then clamped into 5 to 1440,
			// so the value sent lies in that range.
			wine = new WineBean();
			wine.wYear = year;
			wine.duration = (BaseUtil.getWineTime(hour * 60
					+ min)) + "";
			wine.wineName = str;

		if (Integer.valueOf(wine.duration) > 1440) {
			wine.duration = "1440";
		} else if (Integer.valueOf(wine.duration) < 5) {
			wine.duration = "5";
		}

     // While a decant runs nothing is sent; otherwise the loading dialog is shown and fnHandler
     // gets the result for key modelF.
     if (App.IS_WINE_DECANT) {
		 DialogUtil.showWarnDialog(mContext, getString(R.string.Notice),
				 getString(R.string.Decanting),
				 getString(R.string.okay));
	 } else {
		 dialog = DialogUtil.createLoadingDialog(mContext, null, true);
		 dialog.show();
		 HttpGetTool.getinstance().setHotKey(App.controlClient, fnHandler,
				  modelF, wine);
		 }
  }

	// Reads the selected row's text to decide whether the key is already empty; the row holds name
	// and year, so a cleared key trims to "No Wine" and matches regardless of case.
	private void del(){
		String name = "";
		switch(modelF){
		case 1:
			name = tv_name1.getText().toString().trim();
			break;
		case 2:
			name = tv_name2.getText().toString().trim();
			break;
		case 3:
			name = tv_name3.getText().toString().trim();
			break;
		case 4:
			name = tv_name4.getText().toString().trim();
			break;
		case 5:
			name = tv_name5.getText().toString().trim();
			break;
		case 6:
			name = tv_name6.getText().toString().trim();
			break;
		}
		// Checks run in order: key already empty, no Wi-Fi, decant running; only when all pass is
		// the confirm dialog shown, and only confirm calls clearWineData.
		if (!name.equals("")
				&& name.toUpperCase().equals("NO WINE")) {
			DialogUtil.showTipErrorDialog(mContext,
					getString(R.string.Notice),
					getString(R.string.function_not_available),
					getString(R.string.ok), null);
		} else if (!NetUtil
				.IsWiFiConnected(mContext)) {
			DialogUtil
					.showTipErrorDialog(
							mContext,
							getString(R.string.Notice),
							getString(R.string.the_machine_has_disconnected),
							getString(R.string.ok), null);
		} else if (App.IS_WINE_DECANT) {
			DialogUtil.showWarnDialog(mContext, getString(R.string.Notice),
					getString(R.string.Decanting),
					getString(R.string.okay));
		} else {
			ShowSweetCustomerImageChooseDialog(
					getString(R.string.Notice),
					getString(R.string.clear_data),
					getString(R.string.cancel),
					null,
					getString(R.string.confirm),
					new SweetAlertCustomImageDialog.OnSweetClickListener() {

						@Override
						public void onClick(
								SweetAlertCustomImageDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
							clearWineData();

						}
					}, R.drawable.icon_delete);
		}
	}
	 
  // Rebuilds the placeholder and sends it for the current modelF, with clearHandler taking the
  // result; the retry in clearHandler calls this again.
  final void clearWineData(){
  		wineEmpty = new WineBean();
  		wineEmpty.wineName = "No Wine";
		wineEmpty.duration = "0";
		wineEmpty.wYear = "    ";
		HttpGetTool.getinstance().setHotKey(App.controlClient, clearHandler, modelF, wineEmpty);
  }
  
  // Result of saveFnKeys. Success shows the key label such as "F3"; FnKeys and the rows change
  // only when the user taps OK, and then updateWineName pushes the name to DecantMain.
  h fnHandler = new h() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			if (dialog != null)
				dialog.dismiss();
			String dues = getString(R.string.save_successully);
			ShowSweetSuccessAlertDialog(dues,"F"+modelF,getString(R.string.ok),
					new OnSweetClickListener() {

						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
							ly_fnKeys.setVisibility(View.VISIBLE);
			            	ly_fnKeys_modify.setVisibility(View.GONE);
							tv_save.setVisibility(View.GONE);
							// Copies the sent wine into the entry for modelF so the redraw shows
							// it without a new fetch.
							for (Hotkey w : FnKeys) {
								if(String.valueOf(modelF).equals(w.getHotkey())){
									w.setWname(wine.wineName);
									w.setWyear(wine.wYear);
									w.setWtime(wine.duration);
								}
							}
							handler.obtainMessage(0x001).sendToTarget();
							updateWineName();
						}
					});

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable error) {
			if (dialog != null)
				dialog.dismiss();
			// Cancel just closes the dialog; retry reruns saveFnKeys, which reads the panel again
			// and repeats its checks.
			ShowSweetChooseDialog(
					null,
					getString(R.string.operation_failure),
					getString(R.string.cancel), null, getString(R.string.retry),
					new OnSweetClickListener() {

						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
							saveFnKeys();
						}
					});

		}
	};
	  
 // Result of clearWineData; on OK the entry for modelF takes the placeholder values and the rows
 // are redrawn.
 h clearHandler = new h() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			if (dialog != null)
				dialog.dismiss();
			String dues = getString(R.string.save_successully);
			ShowSweetSuccessAlertDialog(getString(R.string.Notice),dues,getString(R.string.ok),
					new OnSweetClickListener() {

						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
							ly_fnKeys.setVisibility(View.VISIBLE);
							ly_fnKeys_modify.setVisibility(View.GONE);
							tv_save.setVisibility(View.GONE);
							for (Hotkey w : FnKeys) {
								if(String.valueOf(modelF).equals(w.getHotkey())){
									w.setWname(wineEmpty.wineName);
									w.setWyear(wineEmpty.wYear);
									w.setWtime(wineEmpty.duration);
								}
							}
							handler.obtainMessage(0x001).sendToTarget();
						}
					});

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable error) {
			if (dialog != null)
				dialog.dismiss();
			// Retry sends the placeholder again for the same modelF.
			ShowSweetChooseDialog(
					null,
					getString(R.string.operation_failure),
					getString(R.string.cancel), null, getString(R.string.retry),
					new OnSweetClickListener() {

						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
							clearWineData();
						}
					});

		}
	};

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set before any network check so that onClick can read it.
		APP = (App) getApplication();
		if (NetUtil.IsWiFiConnected(mContext)) {
			if (APP.getSsid() == null) {
				DialogUtil.showMachineConnectionDialog(FnKeySettingActy.this);
			} else {
				// Each resume refetches, so keys changed elsewhere show up; selectHotKey restores
				// the highlight for modelF, which starts at 1.
				MachineUtils.initMachineInfo(mContext, App.controlClient);
				getFnKeys(true);
				selectHotKey(modelF);
			}
		} else {
			DialogUtil.showMachineConnectionDialog(FnKeySettingActy.this);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	final void updateWineName() {
		// Skipped when DecantMain.instance is null; otherwise it passes the name and year from the
		// last save.
		if (DecantMain.instance != null)
			DecantMain.instance.updateWine(wine.wineName, wine.wYear);
	}
}
