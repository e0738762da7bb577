// Stands in for the app's SweetAlert variant cn.pedant.SweetAlert.SweetAlertDialogSmall (not in
// SweetAlert 1.6.2): a small progress dialog, a spinner beside the content text, its layout built in
// code.
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SweetAlertDialogSmall extends Dialog {

    private final TextView contentText;

    /** @param alertType SweetAlertDialog.PROGRESS_TYPE; this dialog has no other look */
    public SweetAlertDialogSmall(Context context, int alertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.addView(new ProgressBar(context));
        contentText = new TextView(context);
        contentText.setPadding(pad, 0, 0, 0);
        contentText.setVisibility(View.GONE);
        root.addView(contentText);

        setContentView(root);
        setCanceledOnTouchOutside(false);
    }

    public SweetAlertDialogSmall setContentText(String text) {
        contentText.setText(text);
        contentText.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }
}
