package com.lanretro.monitor;

import android.content.Intent;
import android.util.Log;
import android.view.View;

final class SmsClickListener implements View.OnClickListener
{
    private final BaseUsageStats stats;

    SmsClickListener(final BaseUsageStats stats)
    {
        this.stats = stats;
    }

    @Override
    public final void onClick(final View v)
    {
        try
        {
            final Intent intent = new Intent(Intent.ACTION_VIEW, null);
            intent.setType("vnd.android-dir/mms-sms");
            stats.startActivity(intent);
        }
        catch (Exception e)
        {
            Log.e("HouseKeeper", "No messaging app to show the text messages", e);
        }
    }
}
