package com.lanretro.smrs.collector.runtime;

public class DeviceRuntimeInfo {
    public String usertime;
    public String nicetime;
    public String systemtime;
    public String idletime;
    public String iowait;
    public String irq;
    public String softirq;
    public String totalmem;
    public String totalfreemem;
    public String totalcachemem;
    public String totalbuffersmem;
    public long mobilerecv;
    public long mobilesend;
    public long totalrecv;
    public long totalsend;
    public int smsrecv;
    public int smssend;
    public int totalogcall;
    public int totalincall;
}
