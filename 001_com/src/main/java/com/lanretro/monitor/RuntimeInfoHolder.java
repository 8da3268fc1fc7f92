package com.lanretro.monitor;

/** The runtime figures of a running app, as the details screen shows them. */
final class RuntimeInfoHolder {
    String processName;
    String pid;
    String status;
    String started;
    String totalCpuTime;
    String systemTime;
    String userTime;
    String resident;
    String shared;
    String effective;

    final AppDetailsView view;

    RuntimeInfoHolder(AppDetailsView view) {
        this.view = view;
    }
}
