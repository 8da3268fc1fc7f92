package com.lanretro.procmem;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads a process's memory from /proc/&lt;pid&gt;/statm (sizes in 4 kB pages).
 */
public final class ProcessMemory {

    public static ProcessMemoryInfo read(int pid) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/statm"), 256);
        try {
            String line = reader.readLine();
            if (line == null) {
                return null;
            }
            String[] pages = line.trim().split("\\s+");
            ProcessMemoryInfo info = new ProcessMemoryInfo(pid);
            info.ranges.add(new MemoryRange(Long.parseLong(pages[2]) * 4, Long.parseLong(pages[1]) * 4));
            return info;
        } finally {
            reader.close();
        }
    }
}
