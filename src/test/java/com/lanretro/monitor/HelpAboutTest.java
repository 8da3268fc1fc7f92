package com.lanretro.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spannable;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
