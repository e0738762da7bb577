package com.calvenex.isommelier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvenex.isommelier.R;

/**
 * Stand-in shown in place of a list while it loads, after a failed request or when there is
 * nothing to show. Error types used by the screens:
 * 1 network error (with the router-settings button), 2 loading, 3 nothing found,
 * 7 no wineries and 8 no wines (both with the add button), 9 no favourite wines,
 * 10 no favourite wineries, 11 no decant records.
 * A tap on the layout, except while loading, goes to the listener of setOnLayoutClickListener.
 */
public class EmptyLayout extends LinearLayout implements View.OnClickListener {

	private static final int NETWORK_ERROR = 1;
	private static final int NETWORK_LOADING = 2;

	private ProgressBar mLoading;
	private TextView tv_error;
	private Button btn_setting_router;
	private Button btn_add;
	private OnClickListener listener;
	private int mErrorState;

	public EmptyLayout(Context context) {
		this(context, null);
	}

	public EmptyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		View.inflate(context, R.layout.view_empty_layout, this);
		mLoading = (ProgressBar) findViewById(R.id.empty_layout_progress);
		tv_error = (TextView) findViewById(R.id.empty_layout_text);
		btn_setting_router = (Button) findViewById(R.id.btn_setting_router);
		btn_setting_router.setText(R.string.Network_Settings);
		btn_add = (Button) findViewById(R.id.btn_add);
		setOnClickListener(this);
		showState(NETWORK_LOADING);
	}

	@Override
	public void onClick(View v) {
		if (mErrorState != NETWORK_LOADING && listener != null) {
			listener.onClick(v);
		}
	}

	public void setOnLayoutClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	/** Replaces the text of the current state. */
	public void setErrorMessage(String msg) {
		tv_error.setText(msg);
	}

	/** Shows the layout in the given state (see the class comment). */
	public void setErrorType(int i) {
		setVisibility(View.VISIBLE);
		showState(i);
	}

	private void showState(int i) {
		mErrorState = i;
		mLoading.setVisibility(i == NETWORK_LOADING ? View.VISIBLE : View.GONE);
		btn_setting_router.setVisibility(i == NETWORK_ERROR ? View.VISIBLE : View.GONE);
		btn_add.setVisibility(i == 7 || i == 8 ? View.VISIBLE : View.GONE);
		switch (i) {
		case NETWORK_ERROR:
			tv_error.setText(R.string.network_error);
			break;
		case NETWORK_LOADING:
			tv_error.setText(R.string.loading);
			break;
		case 3:
		case 9:
			tv_error.setText(R.string.wine_not_found);
			break;
		case 7:
			tv_error.setText(R.string.winery_not_found);
			btn_add.setText(R.string.add_winery);
			break;
		case 8:
			tv_error.setText(R.string.wine_not_found);
			btn_add.setText(R.string.ADD_WINE);
			break;
		case 10:
			tv_error.setText(R.string.winery_not_found);
			break;
		case 11:
			tv_error.setText(R.string.no_more_wine);
			break;
		default:
			tv_error.setText("");
			break;
		}
	}
}
