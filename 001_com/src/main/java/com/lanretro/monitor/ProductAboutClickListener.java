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
        KillAlertDialog dialog = new KillAlertDialog(view);
        dialog.show();
        dialog.setupLayout();
        dialog.setIconResource(android.R.drawable.ic_dialog_alert);
        dialog.setMessageResource(R.string.open_source_licenses_content);
        dialog.hideCheckbox();
        dialog.hidePositiveButton();
        dialog.hideNegativeButton();
        dialog.setOnKeyListener(new ProductAboutKeyListener(this));
    }
}
