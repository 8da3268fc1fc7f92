package com.lanretro.smrs.collector.data;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.net.TrafficStats;
import android.os.Build;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.lanretro.smrs.collector.inventory.InventoryGenerator;
import com.lanretro.smrs.collector.runtime.PackageRuntimeInfo;
import com.lanretro.smrs.collector.runtime.PowerUsageSummary;
import com.lanretro.smrs.collector.runtime.PowerUsageSummary.PowerSummary;
import com.lanretro.smrs.collector.runtime.PowerUsageSummary.ProcPowerUsage;
import com.lanretro.smrs.collector.runtime.PowerUsageSummary.SensorPowerUsage;
import com.lanretro.smrs.collector.runtime.PowerUsageSummary.UidPowerUsage;
import com.lanretro.smrs.collector.runtime.RuntimeInfoGenerator;
import com.lanretro.smrs.collector.util.CollectorUtils;
import com.lanretro.smrs.model.SmrsData.AppPackage;
import com.lanretro.smrs.model.SmrsData.DeviceInfo;
import com.lanretro.smrs.model.SmrsData.RuntimeInfo;
import com.lanretro.smrs.model.SmrsData.RuntimeInfo.Crash;
import com.lanretro.smrs.model.SmrsData.RuntimeInfo.UIDRuntimeInfo;
import com.lanretro.smrs.model.SmrsData.RuntimeInfo.UIDRuntimeInfo.ProcessRuntimeInfo;
import com.lanretro.smrs.model.SmrsData.RuntimeInfo.UIDRuntimeInfo.SensorUsage;
import com.lanretro.smrs.model.extra.StringIndexHelper;
import com.lanretro.smrs.util.BatteryStatsProxy;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DataBuilder {

    public static DeviceInfo createDeviceInfo(Context ct){
        return InventoryGenerator.queryDeviceInfo(ct);
    }

    public static AppPackage createInventoryData(PackageInfo pInfo, Context ct) {
	    return InventoryGenerator.createPackageInfo(pInfo, ct, false, true);
    }

    private static UIDRuntimeInfo createDiffUidRuntimeInfo(Context ct, UIDRuntimeInfo lastItem, UIDRuntimeInfo uidItem){
        UIDRuntimeInfo.Builder ub = UIDRuntimeInfo.newBuilder(uidItem);

        ub.setSendBytes(uidItem.getSendBytes() - lastItem.getSendBytes());
        ub.setRecvBytes(uidItem.getRecvBytes() - lastItem.getRecvBytes());
        ub.setPower(uidItem.getPower() - lastItem.getPower());

        if (ub.getSendBytes() == 0) {
        	ub.clearSendBytes();
        } else if (ub.getSendBytes() < 0) {
        	return null;
        }

        if (ub.getRecvBytes() == 0) {
        	ub.clearRecvBytes();
        } else if (ub.getRecvBytes() < 0) {
        	return null;
        }

        ub.clearProcessInfos();
        ub.clearSensors();

        // filter-out no-datas items
        boolean validData = (ub.hasSendBytes() || ub.hasRecvBytes()) || ub.getRemoteIPsCount() > 0;

        for (ProcessRuntimeInfo prInfo : uidItem.getProcessInfosList()){
            String name = null;
            if (prInfo.hasName())
            	name = prInfo.getName();

            // find the matching item
            ProcessRuntimeInfo lastProcess = null;
            for (ProcessRuntimeInfo lastpItem : lastItem.getProcessInfosList())
            	if (lastpItem.hasName() && lastpItem.getName().equals(name)
            			|| !lastpItem.hasName() && name == null /* main proc name is pname == NULL */) {
            		lastProcess = lastpItem;
            		break;
            	}

            if (lastProcess == null) {
            	ub.addProcessInfos(prInfo);
            	continue;
            }
            if (prInfo.getForegroundTime() == lastProcess.getForegroundTime()
            		&& prInfo.getCpuTime() == lastProcess.getCpuTime())
            	continue;			// filter out this process info

            ProcessRuntimeInfo.Builder pb =
            	UIDRuntimeInfo.ProcessRuntimeInfo.newBuilder(prInfo);
            pb.clearCpuTimesBySpeed();

            pb.setForegroundTime(prInfo.getForegroundTime() - lastProcess.getForegroundTime());
            if (pb.getForegroundTime() == 0)
            	pb.clearForegroundTime();
            pb.setCpuTime(prInfo.getCpuTime() - lastProcess.getCpuTime());
            if (pb.getCpuTime() == 0)
            	pb.clearCpuTime();
            pb.setPower(prInfo.getPower() - lastProcess.getPower());
            if (pb.getPower() <= 0)
            	pb.clearPower();
            pb.setStartCount(prInfo.getStartCount() - lastProcess.getStartCount());
            if (pb.getStartCount() == 0)
            	pb.clearStartCount();

            int numSpeedSteps = lastProcess.getCpuTimesBySpeedCount();
            if (numSpeedSteps > 1) {
                for (int i = 0; i < numSpeedSteps; i++) {
                    int cputimeDiff = prInfo.getCpuTimesBySpeed(i)
                    - lastProcess.getCpuTimesBySpeed(i);
                    pb.addCpuTimesBySpeed(cputimeDiff);
                }
            }
            ub.addProcessInfos(pb.build());
        }

        // update validData
        if (validData || ub.getProcessInfosCount() > 0 )
        	validData = true;
        else
        	validData = false;

        for (SensorUsage sInfo : uidItem.getSensorsList()){

            int type = sInfo.getType();

            // find matching
            SensorUsage lastSensor = null;
            for (SensorUsage lastsItem : lastItem.getSensorsList())
            	if (lastsItem.getType() == type) {
            		lastSensor = lastsItem;
            		break;
            	}

            if (lastSensor == null)
            	ub.addSensors(sInfo);
            else {
            	if (lastSensor.getTime() != sInfo.getTime()
            			|| lastSensor.getPower() != sInfo.getPower()) {
		        	SensorUsage.Builder sb = UIDRuntimeInfo.SensorUsage.newBuilder();
		        	String sName = getSensorName(type);
		        	if (sName != null) {	// skip invalid data
			        	sb.setType(type);
			        	sb.setTime(sInfo.getTime() - lastSensor.getTime());
			        	sb.setPower(sInfo.getPower() - lastSensor.getPower());
			        	sb.setSensorName(sName);
			        	if (sb.getPower() <= 0)
			        		sb.clearPower();
			        	ub.addSensors(sb.build());
		        	}
            	}
            }
        }

        // update validData
        if (validData || ub.getSensorsCount() > 0 )
        	validData = true;
        else
        	validData = false;

        UIDRuntimeInfo uidInfo = null;
        boolean canGetPName = ct.checkCallingOrSelfPermission(Manifest.permission.GET_PACKAGE_SIZE)
			== PackageManager.PERMISSION_GRANTED;
        if (validData){
        	if (canGetPName){
				try {
	        		PackageManager pm = ct.getPackageManager();
		            final String[] packages = pm.getPackagesForUid(ub.getUid());
		            if (packages != null && packages.length == 1){
	            		long[] size = new long[4];
	            		if (CollectorUtils.getPackageSize(pm, packages[0], size))
	            		{
	            			if (size[0] > 0 )
	            				ub.setCodeSize(size[0]);
	            			if (size[1] > 0 )
	            				ub.setDataSize(size[1]);
	            			if (size[2] > 0 )
	            				ub.setCacheSize(size[2]);
	            		}

	            	}
				} catch (Exception e) {
					Log.w("Smrs", "", e);
				}
        	}
			uidInfo = ub.build();
        }

    	return uidInfo;
    }

    public static RuntimeInfo createDiffRuntime(Context ct, RuntimeInfo lastInfo, RuntimeInfo runtimeInfo){
        RuntimeInfo.Builder rb = RuntimeInfo.newBuilder(runtimeInfo);

        rb.setUptime(rb.getUptime() - lastInfo.getUptime());
        rb.setRealtime(rb.getRealtime() - lastInfo.getRealtime());

        rb.setBatteryUptime ( rb.getBatteryUptime () - lastInfo.getBatteryUptime  ());
        rb.setBatteryRealtime ( rb.getBatteryRealtime () - lastInfo.getBatteryRealtime  ());

        // sanity check for uptime/realtime and battery-time, allow 100ms of gap
        RuntimeInfo newRuntime = null;
        if (rb.getRealtime() + 100 < rb.getUptime() || rb.getBatteryRealtime() + 100 < rb.getBatteryUptime())
        	return newRuntime;

        rb.setTotalPower(rb.getTotalPower() - lastInfo.getTotalPower());

        rb.setSendBytes(rb.getSendBytes() - lastInfo.getSendBytes());
        rb.setRecvBytes(rb.getRecvBytes() - lastInfo.getRecvBytes());
        rb.setMobileRecvBytes(rb.getMobileRecvBytes() - lastInfo.getMobileRecvBytes());
        rb.setMobileSendBytes(rb.getMobileSendBytes() - lastInfo.getMobileSendBytes());

        if (rb.getUptime() < 0 || rb.getRealtime() < 0 || rb.getBatteryRealtime() < 0
        		|| rb.getBatteryUptime() < 0
        		|| rb.getSendBytes() < 0 || rb.getRecvBytes() < 0
        		|| rb.getMobileRecvBytes() < 0 || rb.getMobileSendBytes() < 0)
        	return newRuntime;
        if (runtimeInfo.getUidRuntimeInfosCount() < lastInfo.getUidRuntimeInfosCount())
        {
        	// Something abnormal happens: the number of uidRuntimeInfos decreased
        	return newRuntime;
        }

        rb.clearAccumulated();
        List<UIDRuntimeInfo> uidInfos = runtimeInfo.getUidRuntimeInfosList();
        List<UIDRuntimeInfo> lastUidList = lastInfo.getUidRuntimeInfosList();
        rb.clearUidRuntimeInfos();

        // both UIDRuntimeInfo lists are ordered by UID
        Iterator<UIDRuntimeInfo> itA = uidInfos.iterator();
        Iterator<UIDRuntimeInfo> itB = lastUidList.iterator();
        UIDRuntimeInfo itemA = (itA.hasNext()? itA.next(): null);
        UIDRuntimeInfo itemB = (itB.hasNext()? itB.next(): null);

        // create output
        while (itemA != null && itemB != null) {

        	int iUidA = itemA.getUid();
        	int iUidB = itemB.getUid();

        	if (iUidA == iUidB) {
            	UIDRuntimeInfo uidItem = createDiffUidRuntimeInfo(ct, itemB, itemA);
                if (uidItem != null)  // null means a negative or empty difference
            		rb.addUidRuntimeInfos(uidItem);

            	// go next items
        		itemA = (itA.hasNext()? itA.next(): null);
        		itemB = (itB.hasNext()? itB.next(): null);
        		continue;
        	}
        	if (iUidA > iUidB) {
        		itemB = (itB.hasNext()? itB.next(): null);
        		continue;
        	}
        	itemA = (itA.hasNext()? itA.next(): null);
        }

        while (itemA != null) {
        	// UIDs past the end of lastInfo are added as they are
        	rb.addUidRuntimeInfos(itemA);
        	itemA = (itA.hasNext()? itA.next(): null);
        }
        newRuntime = rb.build();

        return newRuntime;
    }

    public static RuntimeInfo createRuntimeData(Context ct) throws RemoteException {
    	int which = BatteryStatsProxy.STATS_TOTAL;
        long now = System.currentTimeMillis();
    	BatteryStatsProxy bsi = new BatteryStatsProxy(which);

        RuntimeInfo.Builder builder = RuntimeInfo.newBuilder();

        long uptimeCur = SystemClock.uptimeMillis();
        long realTimeCur = SystemClock.elapsedRealtime();

        builder.setCollectingTime(now);
        builder.setDeviceElapsedRealTime(realTimeCur);
        builder.setDeviceUptime(uptimeCur);
        builder.setAccumulated(true);
        int smsrecv = CollectorUtils.readSettingLong(ct, "sms_incoming_COUNT", 0L).intValue();
        int smssend = CollectorUtils.readSettingLong(ct, "sms_out_going_COUNT", 0L).intValue();
        if (smssend>0)
        	builder.setSmsSend(smssend);
        if (smsrecv>0)
        	builder.setSmsRecv(smsrecv);

        int totalogcall = CollectorUtils.readSettingLong(ct, "call_outgoing_COUNT", 0L).intValue();
        int totalincall = CollectorUtils.readSettingLong(ct, "call_incoming_COUNT", 0L).intValue();

        if (totalincall>0)
        	builder.setIncomingCalls(totalincall);

        if (totalogcall>0)
        	builder.setOutgoingCalls(totalogcall);

        long temp=0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
        	temp = TrafficStats.getMobileRxBytes();
        }else{
        	temp= bsi.getMobileTcpBytesReceived(which);
        }
        if (temp >0)
        	builder.setMobileRecvBytes(temp);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
        	temp = TrafficStats.getMobileTxBytes();
        }else{
        	temp = bsi.getMobileTcpBytesSent(which);
        }
        if (temp >0)
        	builder.setMobileSendBytes(temp);

        temp = bsi.getTotalTcpBytesReceived(which);
        if (temp >0)
	        builder.setRecvBytes(temp);

        temp = bsi.getTotalTcpBytesSent(which);
        if (temp >0)
	        builder.setSendBytes(temp);

        temp = bsi.computeBatteryRealtime(realTimeCur*1000, which)/1000;
        if (temp >0)
        	builder.setBatteryRealtime(temp);

        temp = bsi.computeBatteryUptime(uptimeCur*1000, which)/1000;
        if (temp >0)
        	builder.setBatteryUptime(temp);

        temp = bsi.computeUptime(uptimeCur*1000, which)/1000;
        if (temp >0)
        	builder.setUptime(temp);

        temp = bsi.computeRealtime(realTimeCur*1000, which)/1000;
        if (temp >0)
        	builder.setRealtime(temp);


    	PowerUsageSummary pus = new PowerUsageSummary();
        PowerSummary ps = pus.processAppUsage(ct, bsi);

        builder.setTotalPower(ps.mTotalPower);

        HashMap<String, Set<String>> uidRemoteAddresses = new HashMap<String, Set<String>>();
        RuntimeInfoGenerator.getTcpConnectionInfo(uidRemoteAddresses);

        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = null;
        ActivityManager am = (ActivityManager)ct.getSystemService(Context.ACTIVITY_SERVICE);
        boolean canReadProcessMemory =
        	(ct.checkCallingOrSelfPermission(Manifest.permission.GET_TASKS)
					== PackageManager.PERMISSION_GRANTED);

		if (canReadProcessMemory)
			runningAppProcesses = am.getRunningAppProcesses();

		PackageManager pm = ct.getPackageManager();

        // sort the list if its UIDs are not in ascending order
        for (int i=1; i<ps.UidPowerUsages.size(); ++i){
        	UidPowerUsage uidUsage = ps.UidPowerUsages.get(i);
        	UidPowerUsage prevUidUsage = ps.UidPowerUsages.get(i-1);

        	int uid = (uidUsage.Uid == null ? 0 : uidUsage.Uid.getUid());
        	int prevUid = (prevUidUsage.Uid == null ? 0 : prevUidUsage.Uid.getUid());

        	if (uid >= prevUid)
        		continue;
        	Collections.sort(ps.UidPowerUsages);
        	break;
        }
        for(final UidPowerUsage upu :ps.UidPowerUsages){
            if (upu.Uid == null || isUidNotCollected(upu.Uid.getUid())){
            	continue;
            }
            UIDRuntimeInfo.Builder ub = UIDRuntimeInfo.newBuilder();
            temp = upu.Uid.getTcpBytesReceived(which);
            if (temp >0)
            	ub.setRecvBytes(temp);
            temp = upu.Uid.getTcpBytesSent(which);
            if (temp >0)
            	ub.setSendBytes(temp);
            ub.setUid(upu.Uid.getUid());
            ub.setPower(upu.Power);

            String uidString = String.valueOf(upu.Uid.getUid());
            if (uidRemoteAddresses.containsKey(uidString)){
            	ub.addAllRemoteIPs(uidRemoteAddresses.get(uidString));
            }

            Set<Integer> keys = upu.SensorTimes.keySet();
            for(Integer sensor_type : keys){
                SensorUsage.Builder sb = UIDRuntimeInfo.SensorUsage.newBuilder();
                SensorPowerUsage spu = upu.SensorTimes.get(sensor_type);
                sb.setPower(spu.Power);
                sb.setType(sensor_type);
                sb.setTime(spu.SensorTime);
                ub.addSensors(sb.build());
            }

            Set<String> pKeys = upu.ProcessPowerUsages.keySet();
            String packageName = getPackageFromUid(pm, upu.Uid.getUid());
            if (packageName != null && packageName.equals(ct.getPackageName())){
            	// this is the monitor app itself, share its own power usage
            	pus.mMonitorUsage.host = upu.Power;
            	pus.mMonitorUsage.total = builder.getTotalPower();
            	pus.mMonitorUsage.batterytime = builder.getBatteryRealtime();
            	pus.ShareMonitorPower(ct);
            }

            if (packageName != null) {
	            try {
	        		PackageInfo pInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
	        		if (pInfo != null) {
	        			String[] digests = CollectorUtils.getDigests(pInfo, ct);
	        			if (digests != null && digests.length == 2){
	        				ub.setDigestIndex(StringIndexHelper.getIndex(digests[0], ct));
	        				ub.setSfHashIndex(StringIndexHelper.getIndex(digests[1], ct));
	        			}
	        		}
	        	} catch (Exception e) {
	        		Log.w("Smrs", "", e);
	        	}
            }

            for (String pname: pKeys){
            	ProcPowerUsage ppu = upu.ProcessPowerUsages.get(pname);

            	ProcessRuntimeInfo.Builder pb = UIDRuntimeInfo.ProcessRuntimeInfo.newBuilder();
                if (pname != null && !pname.equals(packageName))
                	pb.setName(pname);
                if (ppu.CpuFgTime > 0)
                	pb.setForegroundTime(ppu.CpuFgTime);
                if (ppu.CpuTime > 0)
                	pb.setCpuTime(ppu.CpuTime);
                if (ppu.Power > 0){
	                pb.setPower(ppu.Power);

	                for (int i=0; i<ppu.CpuTimesBySpeed.length; ++i)
	                	pb.addCpuTimesBySpeed((int)ppu.CpuTimesBySpeed[i]);

                }

                int cnt = ppu.Proc.getStarts(which);
	            if (cnt > 0)
	            	pb.setStartCount(cnt);

            	PackageRuntimeInfo info = new PackageRuntimeInfo();
	            int pid = getPid(runningAppProcesses, upu.Uid.getUid(), pname);
	            if (pid > 0) {
	            	RuntimeInfoGenerator.updateProcessMemoryInfo(pid, info);
	            	pb.setEffectiveMemory(info.effective_memory);
	            	pb.setResidentMemory(info.resident_memory);
	            	pb.setSharedMemory(info.shared_memory);
	            }
	            ub.addProcessInfos(pb.build());
        	}

            builder.addUidRuntimeInfos(ub.build());
        }

		Collection crashes = CollectorUtils.getAllLoggedItems(ct);
		if (crashes != null && !crashes.isEmpty()) {
			for(final Object obj: crashes)
			{
				try {
					String[] parts = obj.toString().split(";");
					String pkgDigest = parts[0];
					int minusIndex = pkgDigest.indexOf("-");
					String pkgName = pkgDigest.substring(0, minusIndex);
					// 1. 1st try to get digests from the digests cache
					String[] digests = CollectorUtils.getDigestsCache(pkgName, ct);
					Crash.Builder crash = Crash.newBuilder();
					if(parts[0].equals(digests[0]))
					{
						crash.setDigestIndex(StringIndexHelper.getIndex(digests[0], ct));
						crash.setSfHashIndex(StringIndexHelper.getIndex(digests[1], ct));
					}
					else
					{
						crash.setDigestIndex(StringIndexHelper.getIndex(parts[0], ct));
					}
					crash.setCrashCount(Integer.parseInt(parts[1]));
					builder.addCrashes(crash.build());

				} catch (Exception e) {
					Log.e("Smrs",e.getClass().getName()+": check the string:"+obj);
					Log.w("Smrs","",e);
				}
			}
		}	// end if(crashes...)

        return builder.build();
    }

    private static ConcurrentHashMap<Integer, String> mUidNotCollectMap =
    	new ConcurrentHashMap<Integer,  String>();
    private static final String[] mUsersNotCollect = {"root", "system", "radio", "media", "wifi", "bluetooth",
    	 "vpn", "keystore", "dhcp","compass", "gps", "nfc", "shell"};
    private static boolean isUidNotCollected(int uid){
    	if (mUidNotCollectMap.size() == 0){
    		for (String user : mUsersNotCollect)
    			try {
    				mUidNotCollectMap.put(android.os.Process.getUidForName(user), user);
    			}
    			catch (Exception e){
    				Log.w("Smrs", "get unknown exception:" + e);
    			}
    	}
    	return mUidNotCollectMap.containsKey(uid);
    }

    private static String getPackageFromUid(PackageManager pm, int uid){
    	if (uid > 0) {
	        String[] pkgs = pm.getPackagesForUid(uid);
	        if (pkgs != null && pkgs.length == 1)
	        	return pkgs[0];
    	}
        return null;
    }

    private static int getPid(List<RunningAppProcessInfo> runningAppProcesses, int uid, String pname){
    	if (runningAppProcesses == null)
    		return -1;

        for (RunningAppProcessInfo rap : runningAppProcesses){
        	if (rap.processName.equals(pname))
        		return rap.pid;

        	if (rap.pkgList != null && rap.pkgList.length > 0) {
        		for (String pk : rap.pkgList)
        			if (pk.equals(pname))
        				return rap.pid;
        	}
        }
        return 0;
    }
    private static HashMap<Integer, String> mapSensorTypeName = null;
    private static String getSensorName(int type) {
    	if (mapSensorTypeName == null) {
    		mapSensorTypeName = new HashMap<Integer, String>();

    		mapSensorTypeName.put(Sensor.TYPE_ACCELEROMETER, "TYPE_ACCELEROMETER");
    		mapSensorTypeName.put(Sensor.TYPE_MAGNETIC_FIELD, "TYPE_MAGNETIC_FIELD");
    		mapSensorTypeName.put(Sensor.TYPE_ORIENTATION, "TYPE_ORIENTATION");
    		mapSensorTypeName.put(Sensor.TYPE_GYROSCOPE, "TYPE_GYROSCOPE");
    		mapSensorTypeName.put(Sensor.TYPE_LIGHT, "TYPE_LIGHT");
    		mapSensorTypeName.put(Sensor.TYPE_PRESSURE, "TYPE_PRESSURE");
    		mapSensorTypeName.put(Sensor.TYPE_TEMPERATURE, "TYPE_TEMPERATURE");
    		mapSensorTypeName.put(Sensor.TYPE_PROXIMITY, "TYPE_PROXIMITY");
    		mapSensorTypeName.put(Sensor.TYPE_GRAVITY, "TYPE_GRAVITY");
    		mapSensorTypeName.put(Sensor.TYPE_LINEAR_ACCELERATION, "TYPE_LINEAR_ACCELERATION");
    		mapSensorTypeName.put(Sensor.TYPE_ROTATION_VECTOR, "TYPE_ROTATION_VECTOR");
    		mapSensorTypeName.put(Sensor.TYPE_RELATIVE_HUMIDITY, "TYPE_RELATIVE_HUMIDITY");
    		mapSensorTypeName.put(Sensor.TYPE_AMBIENT_TEMPERATURE, "TYPE_AMBIENT_TEMPERATURE");
    	}
    	return mapSensorTypeName.get(type);
    }
}
