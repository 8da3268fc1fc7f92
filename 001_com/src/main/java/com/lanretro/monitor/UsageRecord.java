package com.lanretro.monitor;

/** When an app was last used. */
final class UsageRecord {
    long lastUsed;
}
