package com.lanretro.monitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private Application app;
    private TelephonyManager telephony;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Test
    public void deviceInfoShowsTheBuildAndPhoneValuesAndFollowsTheServiceState() throws Exception {
        ShadowBuild.setManufacturer("Lanretro");
        ShadowBuild.setModel("LR-7");
        shadowOf(telephony).setNetworkOperatorName("Example Mobile");
        shadowOf(telephony).setIsNetworkRoaming(true);
        shadowOf(telephony).setDeviceId("356938035643809");
        shadowOf(telephony).setSubscriberId("310150123456789");

        ActivityController<DeviceInfoView> controller = Robolectric.buildActivity(DeviceInfoView.class).setup();
        final DeviceInfoView info = controller.get();
        PerfTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(info, R.id.device_info_manufacturer).endsWith("Lanretro");
            }
        });
        assertEquals(info.getString(R.string.device_info_model) + ": LR-7", text(info, R.id.device_info_model));
        assertEquals(info.getString(R.string.telephony_info_operator) + ": Example Mobile",
                text(info, R.id.telephony_info_operator));
        assertEquals(info.getString(R.string.telephony_info_roaming) + ": "
                + info.getString(R.string.telephony_info_value_roaming), text(info, R.id.telephony_info_roaming));
        assertEquals(info.getString(R.string.telephony_info_imei) + ": 356938035643809", text(info, R.id.telephony_info_imei));
        assertEquals(info.getString(R.string.telephony_info_imsi) + ": 310150123456789", text(info, R.id.telephony_info_imsi));

        PhoneStateListener listener = shadowOf(telephony).getListener();
        ServiceState state = new ServiceState();
        state.setState(ServiceState.STATE_IN_SERVICE);
        listener.onServiceStateChanged(state);
        assertEquals(info.getString(R.string.telephony_info_in_service), text(info, R.id.telephony_info_service_state));
        state.setState(ServiceState.STATE_OUT_OF_SERVICE);
        listener.onServiceStateChanged(state);
        assertEquals(info.getString(R.string.telephony_info_out_service), text(info, R.id.telephony_info_service_state));
        assertEquals("0", text(info, R.id.telephony_info_signal_strength));
        controller.pause().stop().destroy();
    }

    private static String text(DeviceInfoView info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }
}
