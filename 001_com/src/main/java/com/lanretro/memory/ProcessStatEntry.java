package com.lanretro.memory;

/** One process: times in clock ticks from /proc/pid/stat, sizes in kB from /proc/pid/statm. */
public final class ProcessStatEntry {
    public long startTime;
    public long systemTime;
    public long userTime;
    public long residentSize;
    public long sharedSize;
}
