package com.lanretro.monitor;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaidFeatureListViewTest {

    @Test
    public void eachOriginListsItsPaidFeatures() {
        String[] origins = {"batterySaver", "overage", "performance", "generic", null};
        int[] features = {R.array.battery_saver_paid_features, R.array.overage_paid_features,
                R.array.performance_paid_features, R.array.generic_paid_features, R.array.generic_paid_features};
        for (int i = 0; i < origins.length; i++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaidFeatureListView.class);
            if (origins[i] != null) {
                intent.putExtra("from", origins[i]);
            }
            PaidFeatureListView view = Robolectric.buildActivity(PaidFeatureListView.class, intent).setup().get();
            LinearLayout holder = (LinearLayout) view.findViewById(R.id.description_holder);
            String[] expected = view.getResources().getStringArray(features[i]);
            assertEquals(expected.length, holder.getChildCount());
            for (int j = 0; j < expected.length; j++) {
                assertEquals(expected[j], ((TextView) holder.getChildAt(j)).getText().toString());
            }
        }
    }
}
