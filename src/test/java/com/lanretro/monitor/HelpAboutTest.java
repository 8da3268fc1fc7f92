package com.lanretro.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class HelpAboutTest {

    @Test
    public void helpShowsTitleHeaderAndSupportLink() {
        ProductHelpView help = Robolectric.buildActivity(ProductHelpView.class).setup().get();

        TextView title = (TextView) help.findViewById(R.id.common_page_title);
        assertEquals(help.getString(R.string.product_help), title.getText().toString());
        TextView support = (TextView) help.findViewById(R.id.help_support_id);
        URLSpan[] links = ((Spannable) support.getText()).getSpans(0, support.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals(help.getString(R.string.help_support_link), links[0].getURL());
        assertTrue(help.findViewById(R.id.help_support_id).isShown());
    }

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

    @Test
    public void tabScreenMenuOpensHelp() {
        PerformanceView performance = Robolectric.buildActivity(PerformanceView.class).setup().get();

        assertEquals(performance.getString(R.string.pm_performance),
                ((TextView) performance.findViewById(R.id.common_page_title)).getText().toString());
        performance.findViewById(R.id.popup_menu_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.Help_menu));

        assertEquals(ProductHelpView.class.getName(), shadowOf(performance).getNextStartedActivity().getComponent().getClassName());
    }
}
