/*
 * Shows mobile signal strength and service state in DeviceInfoView as the telephony system reports
 * changes. GSM readings arrive in ASU and are converted to dBm, while CDMA readings arrive in dBm
 * and are converted to ASU. Both values are written to signalView, dBm first. Other phone types
 * leave the text untouched.
 */
package com.lanretro.monitor;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.widget.TextView;

final class TelephonyStateListener extends PhoneStateListener {

	final DeviceInfoView infoView;
	private int signalStrength = 0;
	
	TelephonyStateListener(DeviceInfoView view) {
		infoView = view;
	}

	@Override
	public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
		super.onSignalStrengthsChanged(signalStrength);
		if (infoView.telephonyManager != null && signalStrength != null) {
			if (infoView.telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
				this.signalStrength = signalStrength.getGsmSignalStrength();
				// Example: 20 ASU gives 20 * 2 - 113 = -73 dBm, shown as -73 dBm followed by 20
				// ASU.
				int dbm = (this.signalStrength * 2) - 113; // -> dBm
				infoView.signalView.setText(String.valueOf(dbm) + infoView.getResources().getString(R.string.unit_dbm) + "  " + String.valueOf(this.signalStrength) + infoView.getResources().getString(R.string.unit_asu));  
			} else if (infoView.telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
				this.signalStrength = signalStrength.getCdmaDbm();
				// The inverse mapping, with integer division truncating toward zero: -85 dBm gives
				// (-85 + 113) / 2 = 14 ASU.
				int dbm = (this.signalStrength + 113) / 2;
				infoView.signalView.setText(String.valueOf(this.signalStrength) + infoView.getResources().getString(R.string.unit_dbm) + "  " + String.valueOf(dbm) + infoView.getResources().getString(R.string.unit_asu));
			}
		}
	}

	@Override
	public final void onServiceStateChanged(ServiceState serviceState) {
		super.onServiceStateChanged(serviceState);
		TextView tv = (TextView)infoView.findViewById(R.id.telephony_info_service_state);
		if (serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
			tv.setText(R.string.telephony_info_in_service);
		} else if (serviceState.getState() == ServiceState.STATE_OUT_OF_SERVICE) {
			// Out of service is the only state that also replaces the signal text, setting it to
			// 0. The other states leave the last reading shown.
			infoView.signalView.setText("0");
			tv.setText(R.string.telephony_info_out_service);
		} else if (serviceState.getState() == ServiceState.STATE_EMERGENCY_ONLY) {
			tv.setText(R.string.telephony_info_emergency_only);
		} else if (serviceState.getState() == ServiceState.STATE_POWER_OFF) {
			tv.setText(R.string.telephony_info_power_off);
		}	
	}
}
