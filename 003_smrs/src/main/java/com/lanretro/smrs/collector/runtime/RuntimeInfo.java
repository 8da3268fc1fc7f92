package com.lanretro.smrs.collector.runtime;

import java.util.Hashtable;

public class RuntimeInfo {
    public DeviceRuntimeInfo DeviceRuntimeInfo;
    public Hashtable<String, UidRuntimeInfo> UidRuntimeInfos;
}
