// Stands in for the app's SweetAlert variant cn.pedant.SweetAlert.SweetAlertCustomImageDialog (not in
// SweetAlert 1.6.2): a dialog with a custom image, title, content and confirm/cancel buttons, its
// layout built in code.
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SweetAlertCustomImageDialog extends Dialog implements View.OnClickListener {

    private final ImageView customImage;
    private final TextView titleText;
    private final TextView contentText;
    private final Button cancelButton;
    private final Button confirmButton;
    private OnSweetClickListener cancelClickListener;
    private OnSweetClickListener confirmClickListener;

    public interface OnSweetClickListener {
        void onClick(SweetAlertCustomImageDialog sweetAlertDialog);
    }

    /** @param alertType SweetAlertDialog.CUSTOM_IMAGE_TYPE; this dialog has no other look */
    public SweetAlertCustomImageDialog(Context context, int alertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);

        customImage = new ImageView(context);
        customImage.setVisibility(View.GONE);
        root.addView(customImage);

        titleText = new TextView(context);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextSize(19);
        titleText.setVisibility(View.GONE);
        root.addView(titleText);

        contentText = new TextView(context);
        contentText.setGravity(Gravity.CENTER);
        contentText.setVisibility(View.GONE);
        root.addView(contentText);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(this);
        buttons.addView(cancelButton);
        confirmButton = new Button(context);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setOnClickListener(this);
        buttons.addView(confirmButton);
        root.addView(buttons);

        setContentView(root);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public SweetAlertCustomImageDialog setTitleText(String text) {
        titleText.setText(text);
        titleText.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public SweetAlertCustomImageDialog setContentText(String text) {
        contentText.setText(text);
        contentText.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public SweetAlertCustomImageDialog setCustomImage(int resourceId) {
        customImage.setImageResource(resourceId);
        customImage.setVisibility(View.VISIBLE);
        return this;
    }

    public SweetAlertCustomImageDialog setCancelText(String text) {
        if (text != null) {
            cancelButton.setText(text);
        }
        return this;
    }

    public SweetAlertCustomImageDialog setConfirmText(String text) {
        if (text != null) {
            confirmButton.setText(text);
        }
        return this;
    }

    public SweetAlertCustomImageDialog showCancelButton(boolean isShow) {
        cancelButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertCustomImageDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelClickListener = listener;
        return this;
    }

    public SweetAlertCustomImageDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    /** A button without a listener closes the dialog. */
    @Override
    public void onClick(View v) {
        OnSweetClickListener listener = v == cancelButton ? cancelClickListener : confirmClickListener;
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismiss();
        }
    }
}
