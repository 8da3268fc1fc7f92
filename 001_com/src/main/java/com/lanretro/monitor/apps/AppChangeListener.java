/*
 * Callback that receives a package name when an app change is reported.
 */
package com.lanretro.monitor.apps;

public interface AppChangeListener {
    void onAppChanged(String packageName);
}
