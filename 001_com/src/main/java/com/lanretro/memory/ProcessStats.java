package com.lanretro.memory;

import java.util.ArrayList;
import java.util.List;

public final class ProcessStats {
    public List<ProcessStatEntry> entries = new ArrayList<ProcessStatEntry>();
}
