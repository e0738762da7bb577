package com.calvenex.isommelier.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.util.LogHelper;

/**
 * Hosts one sub-page fragment chosen by the "BUNDLE_KEY_PAGE" extra (SimpleBackPage value), with
 * the optional "BUNDLE_KEY_ARGS" bundle as its arguments. Each page draws its own title bar and
 * finishes this activity from its back button.
 */
public class SimpleBackActivity extends BaseNormalActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_back);
		// After a restart the fragment manager restores the page itself.
		if (savedInstanceState == null) {
			init();
		}
	}

	@Override
	protected void init() {
		SimpleBackPage page = SimpleBackPage.getPageByValue(getIntent().getIntExtra("BUNDLE_KEY_PAGE", 0));
		try {
			Fragment fragment = (Fragment) page.getClz().newInstance();
			Bundle args = getIntent().getBundleExtra("BUNDLE_KEY_ARGS");
			if (args != null) {
				fragment.setArguments(args);
			}
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.simple_back_container, fragment, page.name()).commit();
		} catch (Exception e) {
			LogHelper.i("SimpleBackActivity", "page " + page + ": " + e);
			finish();
		}
	}

	@Override
	protected void bindViews() {
	}

	@Override
	protected void bindListener() {
	}

	@Override
	public void onClick(View v) {
	}
}
