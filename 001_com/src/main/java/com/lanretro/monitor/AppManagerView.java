package com.lanretro.monitor;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanretro.monitor.utils.CrashHandler;

/**
 * The app manager: the installed apps and the APK installer as tabs, with
 * the clear cache, batch move and batch uninstall buttons.
 */
public class AppManagerView extends TabBaseView implements View.OnClickListener {

    private TabHost tabHost;
    private BroadcastReceiver appNumberReceiver = new AppNumberReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_manager_view_layout);
        super.initializeUI(getString(R.string.help_app_manager_title), false);
        CrashHandler.install(this);

        ((Button) findViewById(R.id.clear_cache_btn)).setOnClickListener(this);
        ((Button) findViewById(R.id.batch_move_app_to_sdcard_btn)).setOnClickListener(this);
        ((Button) findViewById(R.id.batch_uninstall_btn)).setOnClickListener(this);

        tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec("Apps")
                .setIndicator(getString(R.string.pm_apps), null)
                .setContent(new Intent().setClass(this, AppListView.class)));
        tabHost.addTab(tabHost.newTabSpec("Installer")
                .setIndicator(getString(R.string.pm_installer), null)
                .setContent(new Intent().setClass(this, ApkInstaller.class)));

        registerReceiver(appNumberReceiver,
                new IntentFilter("com.lanretro.monitor.update_app_number_text"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (appNumberReceiver != null) {
            unregisterReceiver(appNumberReceiver);
            appNumberReceiver = null;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.clear_cache_btn:
                intent.setClass(this, ClearCacheView.class);
                break;
            case R.id.batch_move_app_to_sdcard_btn:
                intent.setClass(this, MoveToSdcardView.class);
                break;
            case R.id.batch_uninstall_btn:
                intent.setClass(this, UninstallAppView.class);
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    /** Shows the number of listed apps on the apps tab. */
    final void updateAppNumber(int number) {
        TextView title = (TextView) tabHost.getTabWidget().getChildAt(0)
                .findViewById(android.R.id.title);
        title.setText(getString(R.string.pm_apps) + " (" + number + ")");
    }
}
