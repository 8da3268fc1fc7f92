/*
 * Builds a settings screen with two tabs, each hosting its own activity (Settings and
 * UsageStatsSettings) through the inherited tab host, and styles the tab indicators so the current
 * tab stands out. onCreate adds the tabs, sets indicator heights and colours, then selects the tab
 * whose index came in the launching intent. onTabChanged repeats the styling whenever the
 * selection moves. Tapping the back layout closes the screen.
 */
package com.lanretro.monitor;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;
import com.lanretro.monitor.utils.MonitorUtils;

public class SettingsTabView extends TabBaseView implements  OnClickListener, OnTabChangeListener{

    /**
     * Assigned in onCreate and read again by onTabChanged, so tab change callbacks depend on
     * onCreate having run first.
     */
    private TabHost tabHost ;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.setttings_tab_view);
        super.initializeUI(getString(R.string.settings_txt), false);
        // Indicator height in density-independent units, converted to pixels inside the loop
        // below.
        int context_menu_tab_height = 30;
        float scale = getResources().getDisplayMetrics().density;
        int selected_index = 0;
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Bundle.getInt yields 0 when the key is absent, so a caller that passes no index
            // lands on the first tab.
            selected_index = getIntent().getExtras().getInt("tab_view_index");
        }
        tabHost = getTabHost();
        TabWidget tabWidget = tabHost.getTabWidget();
        // Tab for the application settings
        TabSpec settingsTab = tabHost.newTabSpec("tab1");
        // setting Title for the Tab, no icon
        settingsTab.setIndicator(getString(R.string.app_setting_title), null);
        Intent settingsScreen = new Intent(this, Settings.class);
        settingsTab.setContent(settingsScreen);

        TabSpec usageTab = tabHost.newTabSpec("tab2");
        usageTab.setIndicator(getString(R.string.usage_settings_title), null);
        Intent usageScreen = new Intent(this, UsageStatsSettings.class);
        usageTab.setContent(usageScreen);

        // Adding all TabSpec to TabHost
        tabHost.addTab(settingsTab); // Adding settingsTab tab
        tabHost.addTab(usageTab); // Adding usageTab tab
        // Registered before the tab is selected, so a later setCurrentTab that moves to a
        // different tab calls onTabChanged and restyles the indicators.
        tabHost.setOnTabChangedListener(this);
        
        for(int i=0;i<tabWidget.getChildCount();i++) {
            TextView title_txt;
            View v = tabWidget.getChildAt(i);
            // Converts dp to pixels with rounding: at density 1.5, 30 * 1.5 + 0.5 = 45.5, which
            // the cast truncates to 45 px.
            v.getLayoutParams().height = (int) ((context_menu_tab_height * scale + 0.5f));
            title_txt = (TextView) v.findViewById(android.R.id.title);
            MonitorUtils.styleMarqueeText(title_txt);
            title_txt.getLayoutParams().height = (int) ((context_menu_tab_height * scale + 0.5f));
            // Right after addTab the first tab is current, so this pass gives index 0 the selected
            // look.
            if (tabHost.getCurrentTab() == i) {
                title_txt.setTextColor(getResources().getColor(R.color.nortoncolor));
                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_down));
            } else {
                title_txt.setTextColor(getResources().getColor(R.color.tab_unselected_text_color));
                v.setBackgroundResource(R.drawable.tab_up);
            }
            title_txt.setGravity(Gravity.CENTER_VERTICAL);
        }
        MonitorUtils.setTabStripDrawables(tabWidget, R.drawable.transparent, R.drawable.transparent);
        // Fall back to the first tab when the requested index is past the tab count
        if (selected_index > tabWidget.getChildCount()) {
            tabHost.setCurrentTab(0);
        } else {
            tabHost.setCurrentTab(selected_index);
        }
        LinearLayout backButton = (LinearLayout)findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
       
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onTabChanged(String tabId) {
        // Restyles every indicator, not only the two whose state changed, using the same 30 dp
        // height rule as onCreate.
        TabWidget tabWidget = tabHost.getTabWidget();
        float scale = getResources().getDisplayMetrics().density;
        for(int i=0;i<tabWidget.getChildCount();i++)
        {
            TextView title_txt;
            View v = tabWidget.getChildAt(i);
            v.getLayoutParams().height = (int) ((30 * scale + 0.5f));
            title_txt = (TextView) v.findViewById(android.R.id.title);
            MonitorUtils.styleMarqueeText(title_txt);
            title_txt.getLayoutParams().height = (int) ((30 * scale + 0.5f));
            // The tab host has already updated its current tab when this callback runs, so the
            // newly chosen tab gets the selected colours and background.
            if (tabHost.getCurrentTab() == i) {
                title_txt.setTextColor(getResources().getColor(R.color.nortoncolor));
                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_down));
            } else {
                v.setBackgroundResource(R.drawable.tab_up);
                title_txt.setTextColor(getResources().getColor(R.color.tab_unselected_text_color));
            }
        }
    }
  
    @Override
    public void onClick(View view) {
        // Only the back layout is registered with this listener, and any other id falls through
        // and does nothing.
        switch (view.getId()) {
        case R.id.btn_back:
            finish();
            break;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
}
