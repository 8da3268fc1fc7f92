package com.lanretro.monitor;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * The screens' common frame: the title header with the menu button, the options menu
 * (a popup menu from Honeycomb on, the grid menu before).
 */
public class BaseView extends Activity implements View.OnClickListener {
    HomePopupMenu mTabMenu = null;

    public void initializeUI(String title, boolean isHome) {
        addHeader(this, title, isHome);
        View popupButton = findViewById(R.id.popup_menu_button);
        if (popupButton != null) {
            popupButton.setOnClickListener(new PopupMenuClickListener(this));
        }
        View menuButton = findViewById(R.id.menu_button);
        if (menuButton != null) {
            menuButton.setOnClickListener(this);
        }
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

    final void showPopupMenu() {
        PopupMenu popup = new PopupMenu(this, findViewById(R.id.popup_menu_button));
        popup.getMenuInflater().inflate(R.menu.options_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new MenuItemClickListener(this));
        popup.show();
    }

    final void showTabMenu(View anchor) {
        if (mTabMenu == null) {
            TextMenuAdapter moreApps = new TextMenuAdapter(this,
                    new String[] {getString(R.string.menu_More_Apps)}, 14, Color.WHITE, Color.GRAY, Color.BLACK);
            mTabMenu = new HomePopupMenu(this, new TabMenuSingleItemListener(this),
                    new TabMenuItemClickListener(this), moreApps, Color.BLACK, 0);
            mTabMenu.setAdapter(new MenuItemAdapter(this, new String[] {getString(R.string.menu_About),
                    getString(R.string.menu_Help), getString(R.string.menu_Settings), getString(R.string.menu_Share)},
                    new int[] {android.R.drawable.ic_menu_info_details, android.R.drawable.ic_menu_help,
                            android.R.drawable.ic_menu_preferences, android.R.drawable.ic_menu_share}, 14, Color.WHITE));
        }
        if (mTabMenu.isShowing()) {
            mTabMenu.dismiss();
        } else {
            mTabMenu.showAsDropDown(anchor, 0, 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (Build.VERSION.SDK_INT < 11) {
            showTabMenu(findViewById(android.R.id.content));
            return false;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_button) {
            showTabMenu(v);
        }
    }
}
