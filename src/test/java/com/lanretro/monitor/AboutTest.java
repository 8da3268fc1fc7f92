package com.lanretro.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsVersionReleaseDateCollectorOptInAndLicences() {
        ProductAboutView about = Robolectric.buildActivity(ProductAboutView.class).setup().get();

        assertEquals(about.getString(R.string.product_about),
                ((TextView) about.findViewById(R.id.common_page_title)).getText().toString());
        assertEquals(about.getString(R.string.product_about_version, "1.0"),
                ((TextView) about.findViewById(R.id.product_about_version)).getText().toString());
        String expired = ((TextView) about.findViewById(R.id.product_about_expired_date)).getText().toString();
        assertTrue(expired, expired.startsWith(about.getString(R.string.product_about_expired)) && expired.contains("2012"));

        CheckBox optIn = (CheckBox) about.findViewById(R.id.allow_collector_check_box);
        assertFalse(optIn.isChecked());
        optIn.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(about).getBoolean("allow_collector", false));
        optIn.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(about).getBoolean("allow_collector", true));

        about.findViewById(R.id.open_source_licenses).performClick();
        Dialog licences = ShadowDialog.getLatestDialog();
        assertTrue(licences.isShowing());
        assertEquals(about.getString(R.string.open_source_licenses_content),
                ((TextView) licences.findViewById(R.id.dialog_content)).getText().toString());
        assertEquals(View.GONE, licences.findViewById(R.id.ok_btn).getVisibility());
    }
}
