/*
 * Shows the privacy policy layout as a plain activity whose title is drawn in the nortoncolor
 * resource colour.
 */
package com.lanretro.monitor;

import android.app.Activity;
import android.os.Bundle;

public class PrivacyPolicyDisplayView extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy_display_view_layout);
        setTitleColor(getResources().getColor(R.color.nortoncolor));
    }
}
