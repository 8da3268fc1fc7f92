/*
 * Opens the phone's call log when clicked by starting a view intent for the call list content type
 * from the BaseUsageStats activity.
 */
package com.lanretro.monitor;

import android.content.Intent;
import android.util.Log;
import android.view.View;

final class CallLogClickListener implements View.OnClickListener
{
    private final BaseUsageStats stats;

    CallLogClickListener(final BaseUsageStats stats)
    {
        this.stats = stats;
    }

    @Override
    public final void onClick(final View v)
    {
        // Any exception, such as no app handling the intent, is logged, and the click has no other
        // effect.
        try
        {
            final Intent intent = new
                Intent(Intent.ACTION_VIEW, null);
            intent.setType("vnd.android.cursor.dir/calls");
            stats.startActivity(intent);
        } 
        // CHECKSTYLE:OFF
        catch (Exception e)
        // CHECKSTYLE:ON
        {
            Log.e("HouseKeeper", "General catch caught a specific " +
            		"exception. Please put the specific exception here instead.", e);
        }
    }
}
