/*
 * Part of the stand-in for the platform's battery statistics (see BatteryStatsImpl).
 */
package com.android.internal.os;

import android.os.Parcel;
import android.os.Parcelable;

final class BatteryStatsImplCreator implements Parcelable.Creator<BatteryStatsImpl> {
    public BatteryStatsImpl createFromParcel(Parcel in) {
        return new BatteryStatsImpl(in.readLong(), in.readLong());
    }

    public BatteryStatsImpl[] newArray(int size) {
        return new BatteryStatsImpl[size];
    }
}
