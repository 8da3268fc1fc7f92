package com.lanretro.monitor.utils;

/** The value type of AppIconCache's name and icon cache. */
public final class AppNameAndIcon {
}
