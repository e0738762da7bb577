/*
 * Click handler that closes the authority and tip dialogs, shows a loading dialog and asks the
 * device for control authority through authHandler.
 */
package com.calvenex.isommelier.ui.fragment.tab;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.http.HttpGetTool;
import com.calvenex.isommelier.util.DialogUtil;

class DecantMain$32 implements SweetAlertDialog.OnSweetClickListener {
	final DecantMain decantMain;

	DecantMain$32(DecantMain decantMain) {
		this.decantMain = decantMain;
	}

	public void onClick(SweetAlertDialog sweetAlertDialog) {
		this.decantMain.authDialog.dismiss();
		DialogUtil.dismissTipDialog();
		// The loading dialog is stored in decantMain.dialog, the field DecantMain$33 dismisses on
		// both failure and success.
		this.decantMain.dialog = DialogUtil.createLoadingDialog(
				this.decantMain.getActivity(),
				this.decantMain.getString(R.string.get_authority), true);
		this.decantMain.dialog.show();
		HttpGetTool.getinstance().getAuthority(App.controlClient,
				this.decantMain.authHandler);
	}
}
