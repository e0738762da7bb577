/*
 * Shows the wines of one winery, passed in by intent, as a paged list that loads 20 items per page
 * each time the user pulls up. Each server page is appended to data_list, which the adapter
 * shares, and the page counter only advances when a page brings items. The add and edit screens
 * report back with result code 10, and their changes are applied to data_list directly without a
 * reload. A delete asks for confirmation in a popup, stores the row index in delePosition, and
 * removes that row once the server answers with status "200". The add button and the error layout
 * swap visibility with the list, depending on whether anything has loaded yet.
 */
package com.calvenex.isommelier.ui.activity.winery;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.b.a.a.h;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.adapter.WineListAdapter;
import com.calvenex.isommelier.bean.WineInfo;
import com.calvenex.isommelier.bean.WineListData;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.BaseNormalActivity;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.LocationUtil;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.view.EmptyLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;

public class WineList extends BaseNormalActivity {
	/**
	 * Request codes that tell onActivityResult whether the result came from the add screen or from
	 * the wine profile screen.
	 */
	private final static int REQ_WINE_ADD = 100;
	private final static int REQ_WINE_EDIT = 200;
	PullToRefreshListView mListView;
	WineListAdapter adapter;
	/**
	 * The same list object is handed to the adapter, so every append, edit or removal here is
	 * followed by notifyDataSetChanged or setData.
	 */
	List<WineInfo> data_list;
	EmptyLayout mEmptyLayout;
	private Button btn_add_wine;
	String winery_id;
	private String country;
	private String city;
	private String winery_name;
	Dialog dialog;
	private Button btn_ok;
	private Button btn_cancel;
	private PopupWindow popupWindow;
	private ImageView iv_add;
	/**
	 * Index into data_list of the wine last returned from the profile screen, worked out in
	 * onActivityResult as the returned position minus one.
	 */
	private int position = 0;
	/**
	 * Next page to request, starting at 1. It only grows after a non-empty page, so a failed,
	 * empty or unparsable response leaves the same page to be asked for again.
	 */
	private int pageNum = 1;
	/**
	 * Row to remove once a delete succeeds. It is set only when the user confirms, and it tracks a
	 * single pending delete.
	 */
	int delePosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wine_list);
		initBanner(this, getString(R.string.wine_list));
		Intent intent = getIntent();
		winery_id = intent.getStringExtra("winery_id");
		winery_name = intent.getStringExtra("winery_name");
		country = intent.getStringExtra("country");
		city = intent.getStringExtra("city");
		// Must exist before init(), which hands it to the adapter, and before any response handler
		// checks its size.
		data_list = new ArrayList<WineInfo>();
		// Views are looked up before listeners attach to them, and init() runs last because its
		// setRefreshing starts the first load.
		bindViews();
		bindListener();
		init();
	}

	/**
	 * Reads the same four keys that onSaveInstanceState writes.
	 */
	protected void onRestoreIntanceState(Bundle savedInstanceState) {
		winery_id = savedInstanceState.getString("winery_id");
		winery_name = savedInstanceState.getString("winery_name");
		country = savedInstanceState.getString("country");
		city = savedInstanceState.getString("city");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("winery_id", winery_id);
		outState.putString("winery_name", winery_name);
		outState.putString("country", country);
		outState.putString("city", city);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_plus_sign:
			openAddWine();
			break;
		}
	}

	@Override
	protected void bindViews() {
		mListView = (PullToRefreshListView) findViewById(R.id.lv_wine_list);
		iv_add = (ImageView) findViewById(R.id.iv_plus_sign);
		mEmptyLayout = (EmptyLayout) findViewById(R.id.error_layout);
		// The add button sits inside the empty layout, so it is looked up there and not in the
		// activity.
		btn_add_wine = (Button) mEmptyLayout.findViewById(R.id.btn_add);
	}

	@Override
	protected void bindListener() {
		iv_add.setVisibility(View.VISIBLE);
		mListView.setOnItemClickListener(lvItemClick);
		iv_add.setOnClickListener(this);
		mListView.setOnItemClickListener(lvItemClick);
		// Only pull-up loading is used, and it always fetches the next page; the pull-down
		// callback is left empty.
		mListView.setMode(Mode.PULL_UP_TO_REFRESH);
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				requestWineList();
			}

		});
		// Tapping the error or empty view shows the list again and restarts a refresh, which
		// reaches requestWineList through the refresh listener and retries the current pageNum.
		mEmptyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListView.setVisibility(View.VISIBLE);
				mEmptyLayout.setVisibility(View.GONE);
				mListView.setRefreshing();
			}

		});
		btn_add_wine.setOnClickListener(listener);
	}

	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			openAddWine();
		}
	};

	@Override
	protected void init() {
		adapter = new WineListAdapter(this, mListView);
		mListView.setAdapter(adapter);
		adapter.setData(data_list);
		// Starting a refresh by code fires onPullUpToRefresh, which is what loads page 1.
		mListView.setRefreshing();
	}

	/**
	 * Sends the user id, token, winery, page number, page size 20 and device language, and passes
	 * mRsphandler to receive the answer. For example, after two non-empty pages the next call
	 * sends page=3.
	 */
	final void requestWineList() {
		final App mApp = this.mApp;
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Assumes a logged-in user, because getUser_2().getData() is dereferenced without a check.
		params.add(new BasicNameValuePair("user_id", mApp.getUser_2().getData()
				.getId()));
		params.add(new BasicNameValuePair("token", mApp.getUser_2().getData()
				.getToken()));
		params.add(new BasicNameValuePair("winery_id", winery_id));
		params.add(new BasicNameValuePair("page", String.valueOf(pageNum)));
		params.add(new BasicNameValuePair("pagesize", "20"));
		params.add(new BasicNameValuePair("language_code", LocationUtil
				.getLocationLanguge(getApplicationContext())));
		doApiRequest("https://api.cellar.example/v4/Api/App/wineList", params, "POST",
				mRsphandler);
	}

	h mRsphandler = new h() {
		
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			// If UTF-8 decoding throws, result stays null and falls into the no-data branch below.
			String result = null;
			try
	        {
				result = new String(responseBody,"UTF-8");
	        } catch (Exception e)
	        {
	        	e.printStackTrace();
	            logMsg("test", "result:Exception");
	        }
			logMsg("test", "wine result:" + result);
			// A blank body, or one of these literal error strings, counts as no data. With nothing
			// shown yet the error layout appears (type 1); otherwise the user only gets a "no
			// more" toast.
			if (result == null || result.trim().equals("") || result.equals("Read Data Exception") || result.equals("Request Timeout") || result.equals("Exception" )) {
				if (data_list.size() <= 0) {
					mListView.setVisibility(View.GONE);
					mEmptyLayout.setVisibility(View.VISIBLE);
					mEmptyLayout.setErrorType(1);
				} else
					showToast(getString(R.string.no_more_wine));
			} else
				handlerData(result);
			// Runs on every path so the pull-up spinner always stops.
			mListView.onRefreshComplete();
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			logMsg("test", "onFailure:" + statusCode);
			String result = null;
			try
	        {
				result = new String(responseBody,"UTF-8");
	            logMsg("test", "result:Exception"+result);
	        } catch (Exception e)
	        {
	        	e.printStackTrace();
	            logMsg("test", "result:Exception");
	        }
			// A failed request hides the list only when nothing was loaded; rows already shown
			// stay, and pageNum is untouched so the next pull retries.
			if (data_list.size() <= 0) {
				mListView.setVisibility(View.GONE);
				mEmptyLayout.setVisibility(View.VISIBLE);
				mEmptyLayout.setErrorType(1);
			}
			mListView.onRefreshComplete();
		}
	};

	/**
	 * Parses the body as WineListData. A null list, an empty list or a parse exception gives the
	 * empty layout (type 8) when nothing is shown yet; an empty list or an exception gives a toast
	 * otherwise. A non-empty list appends the new wines and advances pageNum.
	 */
	final void handlerData(String result) {
		Gson gson = new Gson();
		Type type = new TypeToken<WineListData>() {
		}.getType();
		try {
			WineListData wineListData = gson.fromJson(result, type);
			if (wineListData.getList() != null) {
				if (wineListData.getList().size() <= 0) {
					if (data_list.size() <= 0) {
						mListView.setVisibility(View.GONE);
						mEmptyLayout.setVisibility(View.VISIBLE);
						mEmptyLayout.setErrorType(8);
					} else
						showToast(getString(R.string.no_more_wine));
				} else {
					mListView.setVisibility(View.VISIBLE);
					mEmptyLayout.setVisibility(View.GONE);
					// A wine added here is already shown, and the server's pages have shifted by it.
					for (WineInfo info : wineListData.getList()) {
						boolean shown = false;
						for (WineInfo old : data_list) {
							// A match needs equal non-null vintage ids. For example, with A and B
							// shown (B added locally) and a page holding B and C, only C is
							// appended. A wine with a null vintage_id is never treated as shown.
							shown |= old.getVintage_id() != null && old.getVintage_id().equals(info.getVintage_id());
						}
						if (!shown) {
							data_list.add(info);
						}
					}
					adapter.setData(data_list);
					adapter.notifyDataSetChanged();
					// Advances even when every item on the page was a duplicate, because the
					// server still served that page.
					pageNum++;
				}
			} else if (data_list.size() <= 0) {
				mListView.setVisibility(View.GONE);
				mEmptyLayout.setVisibility(View.VISIBLE);
				mEmptyLayout.setErrorType(8);
			} 
		} catch (Exception e) {
			if (data_list.size() <= 0) {
				mListView.setVisibility(View.GONE);
				mEmptyLayout.setVisibility(View.VISIBLE);
				mEmptyLayout.setErrorType(8);
			} else
				showToast(getString(R.string.no_more_wine));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both child screens report success with result code 10; a null intent or any other code
		// changes nothing.
		if (data != null) {
			// A newly added wine is appended locally and pageNum is not touched; when a later page
			// brings the same vintage_id again, the duplicate check in handlerData skips it.
			if (requestCode == REQ_WINE_ADD && resultCode == 10) {
				String wine_name = data.getStringExtra("wine_name");
				String vintage = data.getStringExtra("vintage");
				String wine_image = data.getStringExtra("wine_image");
				String wine_id = data.getStringExtra("wine_id");
				String color = data.getStringExtra("color");
				// These locals hide the fields of the same name, so the winery fields keep the
				// values from the launching intent.
				String winery_name = data.getStringExtra("winery_name");
				String country = data.getStringExtra("country");
				String city = data.getStringExtra("city");
				String winery_image = data.getStringExtra("winery_image");
				String vintage_id = data.getStringExtra("vintage_id");
				String language_code = data.getStringExtra("language_code");
				WineInfo wineInfo = new WineInfo();
				wineInfo.setWine_name(wine_name);
				wineInfo.setVintage(vintage);
				wineInfo.setWine_id(wine_id);
				wineInfo.setImage(wine_image);
				wineInfo.setColor(color);
				wineInfo.setWinery_name(winery_name);
				wineInfo.setCountry(country);
				// The returned city is stored in the wine's address field.
				wineInfo.setAddress(city);
				wineInfo.setWineryImage(winery_image);
				wineInfo.setVintage_id(vintage_id);
				wineInfo.setLanguage_code(language_code);
				if (wineInfo != null) {
					LogHelper.i("test", "addRunnable==" + vintage_id);
					mListView.setVisibility(View.VISIBLE);
					mEmptyLayout.setVisibility(View.GONE);
					data_list.add(wineInfo);
					adapter.notifyDataSetChanged();

				}
			}
			// Each field is overwritten only when the profile screen returned a non-empty value,
			// and only for the row named by the position extra.
			if (requestCode == REQ_WINE_EDIT && resultCode == 10) {
				String vintage = data.getStringExtra("vintage");
				String wine_name = data.getStringExtra("wine_name");
				String image = data.getStringExtra("cover_url");
				String wine_id = data.getStringExtra("wine_id");
				String position = data.getStringExtra("position");
				String color = data.getStringExtra("color");
				String winery_name = data.getStringExtra("winery_name");
				if (!BaseUtil.isNull(position)) {
					// the returned position counts the list header row
					this.position = Integer.parseInt(position) - 1;
					if (!BaseUtil.isNull(wine_name) && !wine_name.equals("")) {
						data_list.get(this.position).setWine_name(wine_name);
					}
					if (!BaseUtil.isNull(vintage) && !vintage.equals("")) {
						data_list.get(this.position).setVintage(vintage);
					}
					if (!BaseUtil.isNull(image) && !image.equals("")) {
						LogHelper.i("test", "editRunnable==" + image);
						data_list.get(this.position).setImage(image);
					}
					if (!BaseUtil.isNull(wine_id) && !wine_id.equals("")) {
						data_list.get(this.position).setWine_id(wine_id);
					}
					if (!BaseUtil.isNull(winery_name)
							&& !winery_name.equals("")) {
						data_list.get(this.position).setWinery_name(winery_name);
					}
					if (!BaseUtil.isNull(color)
							&& !color.equals("")) {
						data_list.get(this.position).setColor(color);
					}					
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	private final AdapterView.OnItemClickListener lvItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			LogHelper.i("test", "position==" + position);
			LogHelper.i("test", "adapterCount==" + adapter.getCount());
			// list positions are offset by the pull-to-refresh header
			WineInfo info = adapter.getItem(position - 1);
			Intent it = new Intent(WineList.this, WineProfile.class);
			it.putExtra("winery_id", winery_id);
			it.putExtra("wine_id", info.getWine_id());
			it.putExtra("vintage_id", info.getVintage_id());
			it.putExtra("wine_name", info.getWine_name());
			it.putExtra("language_code", info.getLanguage_code());
			// Sent as a string so the profile screen can return it unchanged in its "position"
			// extra.
			it.putExtra("position", position + "");
			startActivityForResult(it, REQ_WINE_EDIT);
		}
	};

	/**
	 * Shows a blocking loading dialog first, then posts the user, token, wine id and
	 * App.Accept_Language; mRsphandlerDelete receives the answer.
	 */
	public void deleteWine(String wine_id, App app) {
		showLoadingDialog(getString(R.string.loading));
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", app.getUser_2().getData()
				.getId()));
		params.add(new BasicNameValuePair("token", app.getUser_2().getData()
				.getToken()));
		params.add(new BasicNameValuePair("wine_id", wine_id));
		params.add(new BasicNameValuePair("language_code",
				App.Accept_Language));
		doApiRequest("https://api.cellar.example/v4/Api/App/deleteWine", params, "POST",
				mRsphandlerDelete);
	}
	h mRsphandlerDelete = new h() {
		
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			String result = null;
			try
	        {
				result = new String(responseBody,"UTF-8");
	        } catch (Exception e)
	        {
	        	e.printStackTrace();
	            logMsg("test", "result:Exception");
	        }			
			logMsg("test", "winery result:" + result);
			// The decoded body goes on to handlerDataDelete only when decoding succeeded.
			if (result != null) {
				handlerDataDelete(result);
			} 
			mListView.onRefreshComplete();
			
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			// On failure the dialog closes and data_list is left unchanged.
			if (dialog != null) {
				dialog.dismiss();
			}
			adapter.setData(data_list);
			mListView.onRefreshComplete();
		}
	};

	/**
	 * Closes the loading dialog before parsing. The row is removed only on status "200", and it is
	 * removed by index, so data_list must not have shifted since the user confirmed.
	 */
	final void handlerDataDelete(String result) {
		if (dialog != null) {
			dialog.dismiss();
		}
		Gson gson = new Gson();

		try {
			WineListData wineData = gson.fromJson(result,
					new TypeToken<WineListData>() {
					}.getType());

			if (wineData != null && "200".equals(wineData.getStatus())) {
				data_list.remove(delePosition);
				adapter.setData(data_list);
				mListView.onRefreshComplete();
			}
		} catch (Exception e) {
			mListView.onRefreshComplete();
		}
	}

	/**
	 * Does nothing when no popup was created or the popup is already hidden.
	 */
	final void closePopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Any earlier dialog is dismissed before the field is replaced, so it cannot be left showing
	 * without a reference.
	 */
	protected void showLoadingDialog(String message) {
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = DialogUtil.createLoadingDialog(this, message, true);
		dialog.show();

	}

	/**
	 * Closes any open popup, then shows a full-screen focusable confirmation anchored at the top
	 * of the list. index must be the data_list position of wine_id; it is stored only when OK is
	 * pressed, so Cancel leaves delePosition alone.
	 */
	public void showDeleteWine(final int index, final String wine_id, final App app) {
		closePopupWindow();
		View view = LayoutInflater.from(this).inflate(
				R.layout.popwindow_delete_decanting_record, null);
		btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				delePosition = index;
				deleteWine(wine_id, app);
				closePopupWindow();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closePopupWindow();
			}
		});
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindow.showAtLocation(mListView, Gravity.TOP, 0, 0);
	}

	/**
	 * Passes the winery context to the add screen; its result arrives in onActivityResult under
	 * REQ_WINE_ADD.
	 */
	final void openAddWine() {
		Intent it = new Intent(this, WineAdd.class);
		it.putExtra("winery_id", winery_id);
		it.putExtra("winery_name", winery_name);
		it.putExtra("country", country);
		it.putExtra("city", city);
		startActivityForResult(it, REQ_WINE_ADD);
	}

}
