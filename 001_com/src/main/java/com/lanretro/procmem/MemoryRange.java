package com.lanretro.procmem;

/**
 * A span of a process's memory in kilobytes.
 */
public final class MemoryRange {
    public final long start;
    public final long end;

    MemoryRange(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
