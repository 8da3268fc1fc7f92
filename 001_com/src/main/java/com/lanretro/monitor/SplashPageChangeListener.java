package com.lanretro.monitor;

import android.support.v4.view.ViewPager;

final class SplashPageChangeListener implements ViewPager.OnPageChangeListener {
    final SplashActivity activity;
    
    SplashPageChangeListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    
    @Override
    public final void onPageSelected(int page) {
        SplashActivity.resetDots(activity);
        SplashActivity.highlightDot(activity, page);
    }
}
