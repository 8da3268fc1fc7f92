/*
 * Refilters the installer list as the search text changes, capping the query at 100 characters.
 */
package com.lanretro.monitor;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
    final ApkInstaller installer;

    SearchTextWatcher(ApkInstaller apkInstaller) {
        installer = apkInstaller;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void afterTextChanged(Editable s) {
        int len = s.length();
        // Cutting the text fires afterTextChanged again with exactly 100 characters. That pass
        // runs filterList, so the list is filtered with the shortened text.
        if (len > 100) {
            // Only a max of 100 characters allowed
            s.delete(100, len);
        } else {
            installer.filterList();
        }
    }
}
