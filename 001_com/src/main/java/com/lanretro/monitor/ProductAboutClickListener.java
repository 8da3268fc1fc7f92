/*
 * Click handler that opens a CheckBoxDialog showing the open source licenses text with an alert
 * icon. The checkbox and all buttons are hidden, and Back handling goes to
 * ProductAboutKeyListener.
 */
package com.lanretro.monitor;

import android.view.View;

final class ProductAboutClickListener implements View.OnClickListener
{
    final ProductAboutView view;
    ProductAboutClickListener(ProductAboutView view)
    {
        super();
        this.view = view;
    }

    @Override
    public void onClick(View v)
    {
        CheckBoxDialog dialog = new CheckBoxDialog(view);
        dialog.show();
        dialog.showAlertIcon(android.R.drawable.ic_dialog_alert);
        dialog.setLicenseContent(R.string.open_source_licenses_content);
        dialog.hideCheckBox();
        dialog.hideOkButton();
        dialog.hideCancelButton();
        dialog.setOnKeyListener(new ProductAboutKeyListener(this));
    }
}
