/*
 * Limits a numeric settings field to six digits with no leading zero by editing the text in place
 * after each change. The other two callbacks only log the text.
 */
package com.lanretro.monitor;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

final class DigitLimitWatcher implements TextWatcher {
    final UsageStatsSettings settings;

    DigitLimitWatcher(UsageStatsSettings settingsView) {
        settings = settingsView;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.e("HouseKeeper", "s=" + s);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.e("HouseKeeper", "s=" + s);
    }

    @Override
    public final void afterTextChanged(Editable s) {
        Log.e("HouseKeeper", "s=" + s);

        if (s.length() > 0) {
            // Each pass removes one leading zero, but the deletion fires afterTextChanged again,
            // so "007" becomes "07" and then "7".
            if (s.charAt(0) == '0') {
                // If the first digit is 0, Do not allow that
                s.delete(0, 1);
            }
        }

        int len = s.length();
        // For example, "1234567" is cut to "123456".
        if (len > 6) {
            // Do not allow more than 6 digits
            s.delete(6, len);
        }
    }
}
