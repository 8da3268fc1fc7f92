/*
 * On any message, refreshes the volume view's silent-mode flag and its cached ringer and media
 * levels. The message's contents are not read.
 */
package com.lanretro.monitor;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanretro.monitor.utils.AudioHelper;
import com.lanretro.monitor.utils.VolumeControl;

final class VolumeUpdateHandler extends Handler {
    final VolumeSeekBarView view;

    VolumeUpdateHandler(VolumeSeekBarView volumeSeekBarView) {
        view = volumeSeekBarView;
    }

    @Override
    public final void handleMessage(Message msg) {
        view.silentMode = AudioHelper.isRingerNotNormal(view);
        // While the ringer is not in normal mode, the stored initial ringer volume is kept instead
        // of the current level.
        if (view.silentMode) {
            view.ringerVolume = view.initialRingerVolume;
        } else {
            view.ringerVolume = AudioHelper.getVolume(view);
        }
        view.mediaVolume = VolumeControl.getVolume(view);
        Log.d("HouseKeeper", " " + view.ringerVolume + "---" + view.mediaVolume);
    }
}
