package com.lanretro.monitor.utils;

public final class DateConstants {
    // year, month (0-based, as Calendar takes it), day
    public static final int[] RELEASE_DATE = {2012, 5, 28};
}
