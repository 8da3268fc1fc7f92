package com.lanretro.smrs.collector.runtime;

import java.util.List;
import java.util.Set;

public class UidRuntimeInfo {
    public String uid;
    public List<PackageRuntimeInfo> runtime;
    public Set<String> remoteAddresses;
    public long recvbyte;
    public long sendbyte;
    public long sensortime;
}
