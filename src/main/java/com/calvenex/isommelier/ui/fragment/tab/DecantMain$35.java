/*
 * Click listener that closes the dialog given to its constructor; onClick does not read the stored
 * DecantMain reference.
 */
package com.calvenex.isommelier.ui.fragment.tab;

import android.app.Dialog;
import android.view.View;

class DecantMain$35 implements View.OnClickListener {
	final DecantMain decantMain;
	final Dialog dialog;

	DecantMain$35(DecantMain decantMain, Dialog dialog) {
		this.decantMain = decantMain;
		this.dialog = dialog;
	}

	public void onClick(View view) {
		this.dialog.dismiss();
	}
}
