package com.lanretro.monitor;

import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

public class ProductHelpView extends BaseView {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_help_view);
        super.initializeUI(getString(R.string.product_help), false);

        TextView supportView = (TextView) findViewById(R.id.help_support_id);
        supportView.setText(getString(R.string.help_support_link));
        Linkify.addLinks(supportView, Linkify.WEB_URLS);
    }
}
