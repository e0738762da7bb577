/*
 * Static helpers that open SimpleBackActivity, passing the page value under "BUNDLE_KEY_PAGE" and,
 * in the variants that take args, a Bundle under "BUNDLE_KEY_ARGS". The ForResult variants start
 * it from a Fragment or an Activity with a request code, and the showSimpleBack variants start it
 * without expecting a result.
 */
package com.calvenex.isommelier.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calvenex.isommelier.ui.SimpleBackActivity;
import com.calvenex.isommelier.ui.SimpleBackPage;

public class UIHelper {

	/**
	 * Built from the fragment's activity, so the fragment must be attached. Starting through the
	 * fragment sends the result to the fragment's own onActivityResult.
	 */
	public static void showSimpleBackForResult(Fragment fragment, int requestCode, SimpleBackPage page, Bundle args) {
		Intent intent = new Intent(fragment.getActivity(), SimpleBackActivity.class);
		intent.putExtra("BUNDLE_KEY_PAGE", page.getValue());
		intent.putExtra("BUNDLE_KEY_ARGS", args);
		fragment.startActivityForResult(intent, requestCode);
	}
	
	public static void showSimpleBackForResult(Activity cxt, int requestCode, SimpleBackPage page, Bundle args) {
		Intent intent = new Intent(cxt, SimpleBackActivity.class);
		intent.putExtra("BUNDLE_KEY_PAGE", page.getValue());
		intent.putExtra("BUNDLE_KEY_ARGS", args);
		cxt.startActivityForResult(intent, requestCode);
	}

	/**
	 * No args extra is added, so the started activity finds nothing under "BUNDLE_KEY_ARGS".
	 */
	public static void showSimpleBackForResult(Activity cxt, int requestCode, SimpleBackPage page) {
		Intent intent = new Intent(cxt, SimpleBackActivity.class);
		intent.putExtra("BUNDLE_KEY_PAGE", page.getValue());
		cxt.startActivityForResult(intent, requestCode);
	}
	
	public static void showSimpleBack(Context context, SimpleBackPage page) {
		Intent intent = new Intent(context, SimpleBackActivity.class);
		intent.putExtra("BUNDLE_KEY_PAGE", page.getValue());
		context.startActivity(intent);
	}

	/**
	 * The order of the two extras does not matter, because they use different keys.
	 */
	public static void showSimpleBack(Context context, SimpleBackPage page, Bundle args) {
		Intent intent = new Intent(context, SimpleBackActivity.class);
		intent.putExtra("BUNDLE_KEY_ARGS", args);
		intent.putExtra("BUNDLE_KEY_PAGE", page.getValue());
		context.startActivity(intent);
	}

}
