package com.lanretro.memory;

import android.content.Context;
import android.os.RemoteException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the system and process figures from /proc.
 */
public final class ProcessStatsReader {
    static File procDir = new File("/proc");

    public static MemoryInfo readSystemStats(Context context) throws RemoteException {
        MemoryInfo info = new MemoryInfo();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(new File(procDir, "meminfo")), 1024);
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.split("[:\\s]+");
                    if (parts.length < 2) {
                        continue;
                    }
                    if (parts[0].equals("MemTotal")) {
                        info.memTotal = parts[1];
                    } else if (parts[0].equals("MemFree")) {
                        info.memFree = parts[1];
                    } else if (parts[0].equals("Buffers")) {
                        info.buffers = parts[1];
                    } else if (parts[0].equals("Cached")) {
                        info.cached = parts[1];
                    }
                }
            } finally {
                reader.close();
            }
            reader = new BufferedReader(new FileReader(new File(procDir, "stat")), 1024);
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("cpu ")) {
                        String[] parts = line.trim().split("\\s+");
                        info.cpuTimeUser = parts[1];
                        info.cpuTimeNice = parts[2];
                        info.cpuTimeSystem = parts[3];
                        info.cpuTimeIdle = parts[4];
                        info.cpuTimeIowait = parts[5];
                        info.cpuTimeIrq = parts[6];
                        info.cpuTimeSoftIrq = parts[7];
                        break;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            RemoteException re = new RemoteException();
            re.initCause(e);
            throw re;
        } catch (ArrayIndexOutOfBoundsException e) {
            RemoteException re = new RemoteException();
            re.initCause(e);
            throw re;
        }
        return info;
    }

    public static ProcessStats read(int pid) throws RemoteException {
        ProcessStats stats = new ProcessStats();
        File dir = new File(procDir, String.valueOf(pid));
        try {
            ProcessStatEntry entry = new ProcessStatEntry();
            String stat = readLine(new File(dir, "stat"));
            // the name in brackets may hold spaces: count the fields after it
            String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split("\\s+");
            entry.userTime = Long.parseLong(fields[11]);
            entry.systemTime = Long.parseLong(fields[12]);
            entry.startTime = Long.parseLong(fields[19]);
            String[] pages = readLine(new File(dir, "statm")).trim().split("\\s+");
            entry.residentSize = Long.parseLong(pages[1]) * 4;
            entry.sharedSize = Long.parseLong(pages[2]) * 4;
            stats.entries.add(entry);
        } catch (IOException e) {
            RemoteException re = new RemoteException();
            re.initCause(e);
            throw re;
        } catch (RuntimeException e) {
            RemoteException re = new RemoteException();
            re.initCause(e);
            throw re;
        }
        return stats;
    }

    private static String readLine(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file), 1024);
        try {
            String line = reader.readLine();
            if (line == null) {
                throw new IOException("empty " + file);
            }
            return line;
        } finally {
            reader.close();
        }
    }
}
