/*
 * Click handler that abandons the device. It closes both dialogs, stops status polling, destroys
 * any existing scan helpers and shows the pairing panel.
 */
package com.calvenex.isommelier.ui.fragment.tab;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.util.DialogUtil;

class DecantMain$31 implements SweetAlertDialog.OnSweetClickListener {
	final DecantMain decantMain;

	DecantMain$31(DecantMain decantMain) {
		this.decantMain = decantMain;
	}

	public void onClick(SweetAlertDialog sweetAlertDialog) {
		DialogUtil.dismissTipDialog();
		this.decantMain.authDialog.dismiss();
		DecantMain.isQuerying = false;
		// IS_SKIP_IN set to true blocks DecantMain$34 from showing the main layout later.
		this.decantMain.CURRENT_LOST_COUNT = 0;
		App.IS_SKIP_IN = true;
		if (this.decantMain.udpScanHelper != null)
			this.decantMain.udpScanHelper.onDestroy();
		if (this.decantMain.udpScanHelperNew != null)
			this.decantMain.udpScanHelperNew.onDestroy();
		// 8 is View.GONE and 0 is View.VISIBLE, so the main panel is hidden and the pairing panel
		// is shown.
		this.decantMain.ly_decant_main.setVisibility(8);
		this.decantMain.ly_decant_pair.setVisibility(0);
	}
}
