/*
 * Touch handler for a hotkey. WINE_NAME is cleared on every touch.
 */
package com.calvenex.isommelier.ui.fragment.tab;

import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.interf.OnMyTouchListener;

class DecantMain$9 implements OnMyTouchListener {
	final DecantMain decantMain;

	DecantMain$9(DecantMain decantMain) {
		this.decantMain = decantMain;
	}

	public void onTouch(int keyId) {
		DecantMain.WINE_NAME = null;
		// During a wine decant, nothing else happens. Otherwise it queries status, hides
		// tv_status, turns off customer decant, stores keyId in KeyId_Fn, then calls
		// selectHotKey(false) and updatViewStatues(1).
		if (!App.IS_WINE_DECANT) {
			this.decantMain.queryStatus();
			this.decantMain.tv_status.setVisibility(8);
			DecantMain.IS_CUSTOMER_DECANT = false;
			this.decantMain.KeyId_Fn = keyId;
			this.decantMain.selectHotKey(false);
			this.decantMain.updatViewStatues(1);
		}
	}
}
