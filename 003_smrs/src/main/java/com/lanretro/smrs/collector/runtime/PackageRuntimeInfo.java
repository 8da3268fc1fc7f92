package com.lanretro.smrs.collector.runtime;

public class PackageRuntimeInfo {
    public String packagename;
    public String pid;
    public String usertime;
    public String systemtime;
    public String cusertime;
    public String csystemtime;
    public String memusage;
    public long starttime;
    public int resident_memory;
    public int shared_memory;
    public int effective_memory;
}
