package com.lanretro.ping;

import android.app.IntentService;
import android.content.Intent;

public class NortonPingService extends IntentService {
    public NortonPingService() {
        super("NortonPingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
                PingHelper.schedulePings(this);
            } else if ("android.intent.action.PACKAGE_REPLACED".equals(intent.getAction())) {
                String str = intent.getDataString();
                // skip the "package:" prefix of the data string
                if (str != null)
                    if (str.substring(8).equals(getPackageName()))
                        PingHelper.pingOnPackageReplaced(this, new PingTarget("Example Toolkit App", "12098"), true, true);
            } else if (!"android.intent.action.TIME_SET".equals(intent.getAction())) {
                PingHelper.sendFirstPing(this, new PingTarget("Example Toolkit App", "12098"));
                PingHelper.sendSecondPing(this, new PingTarget("Example Toolkit App", "12098"));
                PingHelper.sendThirdPing(this, new PingTarget("Example Toolkit App", "12098"));
                PingHelper.sendFourthPing(this, new PingTarget("Example Toolkit App", "12098"));
                PingRegistrar.register(this, new PingTarget("Example Toolkit App", "12098"));
            }
            PingHelper.schedulePings(this);
        } catch (Throwable e) {
        }
    }
}
