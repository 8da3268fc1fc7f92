/*
 * Part of the stand-in for the platform's battery statistics (see BatteryStatsImpl).
 */
package com.android.internal.os;

import android.os.Parcel;
import android.os.Parcelable;

final class BatteryStatsImplCreator implements Parcelable.Creator<BatteryStatsImpl> {
    public BatteryStatsImpl createFromParcel(Parcel in) {
        BatteryStatsImpl stats = new BatteryStatsImpl(in.readLong(), in.readLong());
        for (int uids = in.readInt(); uids > 0; uids--) {
            int uid = in.readInt();
            for (int procs = in.readInt(); procs > 0; procs--) {
                stats.setProcess(uid, in.readString(), in.readLong(), in.readLong(), in.readLong(), in.readInt());
            }
        }
        return stats;
    }

    public BatteryStatsImpl[] newArray(int size) {
        return new BatteryStatsImpl[size];
    }
}
