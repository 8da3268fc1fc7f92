package com.lanretro.monitor;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The screens' common frame: the title header with the menu button, the options menu
 * (a popup menu from Honeycomb on, the grid menu before).
 */
public class BaseView extends Activity {

    public void initializeUI(String title, boolean isHome) {
        addHeader(this, title, isHome);
    }

    // puts the title header above the screen's own layout
    static void addHeader(Activity activity, String title, boolean isHome) {
        int header;
        if (Build.VERSION.SDK_INT >= 11) {
            header = isHome ? R.layout.header_gt_hcmb_homepage : R.layout.header_title_bar_gt_hcmb;
        } else {
            header = R.layout.header_title_bar_lt_hcmb;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View page = content.getChildAt(0);
        content.removeView(page);
        LinearLayout frame = new LinearLayout(activity);
        frame.setOrientation(LinearLayout.VERTICAL);
        activity.getLayoutInflater().inflate(header, frame);
        frame.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        activity.setContentView(frame);
        ((TextView) activity.findViewById(R.id.common_page_title)).setText(title);
    }
}
