package com.lanretro.smrs.collector.runtime;

import java.util.regex.Pattern;

/**
 * Patterns for the /proc files the runtime info is read from.
 */
public interface RuntimeInfoConstants {
    // /proc/stat: cpu user nice system idle iowait irq softirq
    Pattern total_cpu_pattern = Pattern.compile("^(cpu)\\s+(\\d+)\\s+(\\d+)\\s+(\\d+)\\s+(\\d+)\\s+(\\d+)\\s+(\\d+)\\s+(\\d+)");
    // /proc/stat: btime seconds
    Pattern boot_time_pattern = Pattern.compile("^btime\\s+(\\d+)");
    // /proc/meminfo, in kB
    Pattern total_mem_pattern = Pattern.compile("^MemTotal:\\s+(\\d+)");
    Pattern total_free_mem_pattern = Pattern.compile("^MemFree:\\s+(\\d+)");
    Pattern total_cache_mem_pattern = Pattern.compile("^Cached:\\s+(\\d+)");
    Pattern total_buffers_mem_pattern = Pattern.compile("^Buffers:\\s+(\\d+)");
    // /proc/net/tcp: sl local remote st tx:rx tr:when retrnsmt uid
    Pattern tcp_pattern = Pattern.compile("^\\s*(\\d+):\\s+([0-9A-Fa-f]+:[0-9A-Fa-f]+)\\s+([0-9A-Fa-f]+:[0-9A-Fa-f]+)\\s+([0-9A-Fa-f]{2})\\s+(\\S+\\s+\\S+\\s+\\S+)\\s+(\\d+)");
    // /proc/<pid>/stat: pid (comm) state, ten fields, utime stime cutime cstime priority nice threads itrealvalue starttime
    Pattern cpu_pattern = Pattern.compile("^(\\d+)\\s+\\((.*)\\)\\s+(\\S)\\s+((?:-?\\d+\\s+){10})(\\d+)\\s+(\\d+)\\s+(-?\\d+)\\s+(-?\\d+)\\s+(-?\\d+)\\s+(-?\\d+)\\s+(\\d+)\\s+(-?\\d+)\\s+(\\d+)");
    // /proc/<pid>/cmdline of an application process: a package name, maybe with a process suffix
    Pattern package_name_pattern = Pattern.compile("^[A-Za-z]\\w*(\\.\\w+)+(:[\\w.]+)?\\u0000*$");
    // /proc/<pid>/status: Uid: real effective saved fs
    Pattern uid_pattern = Pattern.compile("(Uid):\\s+(\\d+)");
    // /proc/<pid>/statm: size resident shared text lib data, in pages
    Pattern mem_pattern = Pattern.compile("^(\\d+)\\s+(\\d+)\\s+(\\d+)\\s+(\\d+)\\s+(\\d+)\\s+(\\d+)");
}
