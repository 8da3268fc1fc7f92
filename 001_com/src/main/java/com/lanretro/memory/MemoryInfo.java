package com.lanretro.memory;

/**
 * System memory (kB, from /proc/meminfo) and CPU times (ticks, from /proc/stat).
 */
public final class MemoryInfo {
    public String memTotal = "0";
    public String memFree = "0";
    public String buffers = "0";
    public String cached = "0";
    public String cpuTimeUser = "0";
    public String cpuTimeSystem = "0";
    public String cpuTimeNice = "0";
    public String cpuTimeIdle = "0";
    public String cpuTimeIowait = "0";
    public String cpuTimeIrq = "0";
    public String cpuTimeSoftIrq = "0";
}
