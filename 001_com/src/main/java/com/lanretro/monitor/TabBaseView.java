package com.lanretro.monitor;

import android.app.TabActivity;
import android.view.View;
import android.widget.PopupMenu;

/**
 * The tab screens' common frame: the title header with the popup menu button.
 */
public class TabBaseView extends TabActivity {

    public void initializeUI(String title, boolean isHome) {
        BaseView.addHeader(this, title, isHome);
        View popupButton = findViewById(R.id.popup_menu_button);
        if (popupButton != null) {
            popupButton.setOnClickListener(new TabClickListener(this));
        }
    }

    final void showPopupMenu() {
        PopupMenu popup = new PopupMenu(this, findViewById(R.id.popup_menu_button));
        popup.getMenuInflater().inflate(R.menu.options_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new TabMenuClickListener(this));
        popup.show();
    }
}
