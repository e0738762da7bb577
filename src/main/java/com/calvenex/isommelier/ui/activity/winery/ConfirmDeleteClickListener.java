/*
 * Confirms a deletion from the popup. It holds the chosen winery's id, its row index and the App
 * session, asks the list to delete that winery, then closes the popup.
 */
package com.calvenex.isommelier.ui.activity.winery;

import android.view.View;

import com.calvenex.isommelier.common.App;

final class ConfirmDeleteClickListener  implements  View.OnClickListener {
	final WineryList activity;
	final int index;
	final String wineryId;
	final App app;
	ConfirmDeleteClickListener(WineryList a,String wineryId,int index,App app){
		activity=a;
		this.wineryId=wineryId;
		this.index=index;
		this.app=app;
	}
	@Override
		public void onClick(View v) {
			
			activity.deleteWinery(wineryId, index, app);
			activity.closePopupWindow();
		}
}
