package com.lanretro.procmem;

import java.util.ArrayList;
import java.util.List;

/**
 * The memory of one process: the first range runs from its shared to its resident size, so its
 * length is the private resident memory.
 */
public final class ProcessMemoryInfo {
    public final int pid;
    public final List<MemoryRange> ranges = new ArrayList<MemoryRange>();

    ProcessMemoryInfo(int pid) {
        this.pid = pid;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (MemoryRange range : ranges) {
            text.append(pid).append(": ").append(range.start).append("-").append(range.end).append(" kB\n");
        }
        return text.toString();
    }
}
