/*
 * Shows an intro wizard made of a pager of intro pages fed by IntroPagerAdapter, a row of five
 * indicator dots and a close button. onCreate reads the launch source from the intent and locks
 * large and extra-large screens to landscape. It then connects the pager to a page change listener
 * and the close button to a click listener, and both listeners receive this activity. The static
 * dot helpers take the activity as a parameter, so code outside the instance can update the
 * indicator. Pressing back returns result code 1 to the caller and finishes.
 */
package com.lanretro.monitor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;

public class SplashActivity extends Activity {

    /**
     * Stays 0 unless the launching intent carries a launch_from extra, and it is package-visible,
     * so classes in this package that hold the activity can read it.
     */
    int launchSource = 0;

    /**
     * Marks the page indicator dot of the given page as selected.
     */
    static void highlightDot(SplashActivity activity, int position) {
        // Positions 0 to 4 map to the five dots, and any other value changes nothing. Other dots
        // keep their current image, so resetDots is needed to clear an earlier highlight.
        if (position == 0) {
            ((ImageView) activity.findViewById(R.id.dots)).setImageResource(R.drawable.page_indicator_orange);
        } else if (position == 1) {
            ((ImageView) activity.findViewById(R.id.dots_1)).setImageResource(R.drawable.page_indicator_orange);
        } else if (position == 2) {
            ((ImageView) activity.findViewById(R.id.dots_2)).setImageResource(R.drawable.page_indicator_orange);
        } else if (position == 3) {
            ((ImageView) activity.findViewById(R.id.dots_3)).setImageResource(R.drawable.page_indicator_orange);
        } else if (position == 4) {
            ((ImageView) activity.findViewById(R.id.dots_4)).setImageResource(R.drawable.page_indicator_orange);
        }
    }

    /**
     * Resets all page indicator dots to the unselected state.
     */
    static void resetDots(SplashActivity activity) {
        ((ImageView) activity.findViewById(R.id.dots)).setImageResource(R.drawable.page_indicator_grey);
        ((ImageView) activity.findViewById(R.id.dots_1)).setImageResource(R.drawable.page_indicator_grey);
        ((ImageView) activity.findViewById(R.id.dots_2)).setImageResource(R.drawable.page_indicator_grey);
        ((ImageView) activity.findViewById(R.id.dots_3)).setImageResource(R.drawable.page_indicator_grey);
        ((ImageView) activity.findViewById(R.id.dots_4)).setImageResource(R.drawable.page_indicator_grey);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.splash_wizard);

        // Get the launchSource
        if (getIntent() != null && getIntent().getExtras() != null) {
            launchSource = getIntent().getExtras().getInt("launch_from");
        }

        // The mask keeps only the size bits of screenLayout and drops the other flags packed into
        // the same int.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        boolean largeScreen = false;

        switch (screenSize) {

        case Configuration.SCREENLAYOUT_SIZE_LARGE:
            largeScreen = true;
            break;

        case Configuration.SCREENLAYOUT_SIZE_SMALL:
            largeScreen = false;
            break;

        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            largeScreen = false;
            break;

        // Covers undefined sizes as well as extra-large, and here largeScreen is set only for an
        // extra-large value on a platform above FROYO.
        default:
            // XLARGE is only reported on platform versions above FROYO
            if (SdkVersion.getSdkVersion() > Build.VERSION_CODES.FROYO) {
                if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    largeScreen = true;
                }

            }

            break;
        }
        if (largeScreen) {
            if (SdkVersion.getSdkVersion() > Build.VERSION_CODES.FROYO) {
                // Sensor landscape lets the device turn between both landscape directions, while
                // older platforms fall back to the fixed landscape orientation.
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        // lookup the pager
        ViewPager pager = (ViewPager) this.findViewById(R.id.splash_view_pager);
        pager.setOnPageChangeListener(pageChangeListener);
        // add a page change listener to the page

        IntroPagerAdapter adapter = new IntroPagerAdapter(this);

        // assign the adapter to the pager
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);

        Button btnClose = (Button) this.findViewById(R.id.close_btn);
        btnClose.setOnClickListener(new SplashButtonListener(this));

    }

    /**
     * Initialised as a field, so the listener already exists when onCreate registers it with the
     * pager.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new SplashPageChangeListener(this);

    /**
     * Handles the back key by returning a result to the caller and finishing
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        // A repeat count of 0 limits this to the first key-down of a press and ignores
        // auto-repeated events from a held key.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
            final Intent settingsIntent = new Intent();
            // Result code 1 with an empty intent, so the caller receives only the code and no
            // extras.
            setResult(1, settingsIntent);
            finish();
        }
        // Still passes the event to the superclass after finishing, so default key handling runs
        // as well.
        return super.onKeyDown(keyCode, event);
    }
}
