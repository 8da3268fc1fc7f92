/*
 * Shows a dialog with a header, an icon, a message, a check box and two buttons, inflated from one
 * of two layouts. Its width is the narrower screen side less a margin. The dialog must be created,
 * for example by show(), before any setter, hide method or isCheckBoxChecked is called. Those
 * methods use view fields that stay null until onCreate fills them. Callers set the texts and
 * listeners, then read the check box in a button listener.
 */
package com.lanretro.monitor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanretro.monitor.utils.MonitorUtils;

/**
 * A dialog with a title, an icon, a message, a check box and ok/cancel buttons,
 * laid out like an AlertDialog.
 */
public final class CheckBoxDialog extends Dialog {
    private TextView titleView = null;
    private ImageView iconView = null;
    private TextView contentView = null;
    private CheckBox checkBox = null;
    private Button okButton = null;
    private Button cancelButton = null;

    public CheckBoxDialog(final Context context) {
        super(context);
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Compute the dialog width from the smaller screen side
        int screenWidth = MonitorUtils.getScreenWidth(getContext());
        int screenHeight = MonitorUtils.getScreenHeight(getContext());
        float density = getContext().getResources().getDisplayMetrics().density;
        int baseWidth = screenWidth <= screenHeight ? screenWidth : screenHeight;
        int tailorWidth = 40;
        // Example: a 480x800 screen at density 1.5 gives a base of 480, a margin of
        // (int)(40*1.5+0.5) = 60 and a width of 420. The added 0.5 rounds the margin to the
        // nearest pixel.
        int dialogWidth = baseWidth - (int) (tailorWidth * density + 0.5f);
        LinearLayout layout = null;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The alternate layout is used only when the device check passes and the SDK level is
        // below 11. Both layouts must define every id looked up below.
        if (MonitorUtils.isAmazonDevice() && SdkVersion.getSdkVersion() < 11) {
            layout = (LinearLayout) inflater.inflate(R.layout.alertdialog_with_checkbox_layout_kindle, null);
        } else {
            layout = (LinearLayout) inflater.inflate(R.layout.alertdialog_with_checkbox_layout, null);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dialogWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // requestFeature has to come before setContentView; Android throws if content has already
        // been added.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (layout != null) {
            this.setContentView(layout, layoutParams);
        }

        // The fields are only filled here, which is why every other method depends on onCreate
        // having run.
        titleView = (TextView) layout.findViewById(R.id.dialog_title);
        iconView = (ImageView) layout.findViewById(R.id.dialog_icon);
        contentView = (TextView) layout.findViewById(R.id.dialog_content);
        checkBox = (CheckBox) layout.findViewById(R.id.checkbox_btn);
        okButton = (Button) layout.findViewById(R.id.ok_btn);
        cancelButton = (Button) layout.findViewById(R.id.cancel_btn);
    }

    public final void hideOkButton() {
        okButton.setVisibility(View.GONE);
    }

    /**
     * The text is always the standard OK string. The listener replaces any earlier one, and
     * clicking the button does not dismiss the dialog unless the listener does so.
     */
    public final void setOkButton(final int num, final View.OnClickListener okListener) {
        okButton.setText(R.string.btn_ok);
        okButton.setOnClickListener(okListener);
    }

    public final void setCancelButton(final int num, final View.OnClickListener cancleListener) {
        cancelButton.setText(R.string.btn_cancel);
        cancelButton.setOnClickListener(cancleListener);
    }

    public final void hideCancelButton() {
        cancelButton.setVisibility(View.GONE);
    }

    public final void hideHeader() {
        // Looks the header up through the dialog's content view, so this also works only after
        // onCreate.
        findViewById(R.id.dialog_header).setVisibility(View.GONE);
    }

    public final void hideCheckBox() {
        checkBox.setVisibility(View.GONE);
    }

    public final void setTitleResId(final int resId) {
        titleView.setText(resId);
    }

    public final void setTitleText(final String text) {
        titleView.setText(text);
    }

    public final void setTitleStyle(final int textColor, final float textSize) {
        titleView.setTextColor(textColor);
        titleView.setTextSize(25.0F);
    }

    public final void showAlertIcon(final int num) {
        iconView.setImageResource(android.R.drawable.ic_dialog_alert);
    }

    public final void setLicenseContent(final int resId) {
        contentView.setText(R.string.open_source_licenses_content);
    }

    public final void setContentText(final String text) {
        contentView.setText(text);
    }

    public final void hideContent() {
        contentView.setVisibility(View.GONE);
    }

    public final boolean isCheckBoxChecked() {
        return this.checkBox.isChecked();
    }
}
