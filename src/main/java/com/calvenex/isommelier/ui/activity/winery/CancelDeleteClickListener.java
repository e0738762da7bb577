/*
 * Closes the winery list's delete popup without deleting anything.
 */
package com.calvenex.isommelier.ui.activity.winery;

import android.view.View;

final class CancelDeleteClickListener implements View.OnClickListener {
	final WineryList activity;
	CancelDeleteClickListener (WineryList a){
	activity=a;
	}
	@Override
		public void onClick(View v) {
			activity.closePopupWindow();
		}
}
