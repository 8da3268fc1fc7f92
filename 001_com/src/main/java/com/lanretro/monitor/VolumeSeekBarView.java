/*
 * Dialog-styled activity with seek bars for the ringer and media volumes. It starts from the
 * current system levels; when the ringer mode is not normal, it instead uses the ringer_volume
 * extra and hides the ringer row. A new level is applied when the user lifts a finger from a bar,
 * and a sample sound is played at that level. OK keeps the chosen levels and sets vibrate mode.
 * Cancel and Back write back the starting ringerVolume, mediaVolume and silentMode. Each exit path
 * broadcasts a finish action.
 */
package com.lanretro.monitor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.lanretro.monitor.utils.AudioHelper;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.VolumeControl;

public class VolumeSeekBarView extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    SeekBar ringerSeekBar = null;
    SeekBar mediaSeekBar = null;
    /**
     * The sample sound currently playing, if any. It is stopped before a new one starts, so only
     * one plays at a time.
     */
    Ringtone ringtone = null;
    int ringerVolume = 0;
    /**
     * Set only in onCreate from the intent extra when the ringer mode is not normal.
     * refreshVolumeViews reuses it while that mode lasts.
     */
    int initialRingerVolume = 0;
    int mediaVolume = 0;
    boolean silentMode = false;
    /**
     * Set to null after unregistering in onDestroy, so it is unregistered only once.
     */
    private BroadcastReceiver volumeReceiver = new VolumeReceiver(this);
    Handler handler = new VolumeUpdateHandler(this);

    // Reloads the current ringer mode and volumes into the seek bars
    void refreshVolumeViews() {
        // Re-reads the levels into the fields as well as the bars. After this call, Cancel and
        // Back restore the refreshed values, not those from onCreate.
        silentMode = AudioHelper.isRingerNotNormal(this);
        if (silentMode) {
            ringerVolume = initialRingerVolume;
        } else {
            ringerVolume = AudioHelper.getVolume(this);
        }
        ringerSeekBar.setProgress(ringerVolume);
        mediaVolume = VolumeControl.getVolume(this);
        mediaSeekBar.setProgress(mediaVolume);

        LinearLayout ringerLayout = (LinearLayout) findViewById(R.id.ringer_volume_linearlayout);
        if (silentMode) {
            ringerLayout.setVisibility(View.GONE);
        } else {
            ringerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView sv = null;
        LayoutInflater inflater = LayoutInflater.from(this);
        // The alternate layout is chosen only when the device check passes and the SDK level is
        // below 11. Both layouts must contain the ids looked up below.
        if (MonitorUtils.isAmazonDevice() && AppStorageAdapter.getSdkVersion() < 11) {
            sv = (ScrollView) inflater.inflate(R.layout.volume_seekbar_view_layout_kindle, null);
        } else {
            sv = (ScrollView) inflater.inflate(R.layout.volume_seekbar_view_layout, null);
        }

        int screenWidth = MonitorUtils.getScreenWidth(this);
        int screenHeight = MonitorUtils.getScreenHeight(this);
        float density = this.getResources().getDisplayMetrics().density;
        int baseWidth = screenWidth > screenHeight ? screenHeight : screenWidth;
        int tailorWidth = 40;
        // Example: a 720x1280 screen at density 2 gives a margin of (int)(80.5) = 80 and a width
        // of 640.
        int dialogWidth = baseWidth - (int) (tailorWidth * density + 0.5f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dialogWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Must precede setContentView, or Android throws because content already exists.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (sv != null) {
            setContentView(sv, layoutParams);
        }

        Bundle bundle = getIntent().getExtras();
        silentMode = AudioHelper.isRingerNotNormal(this);
        if (silentMode) {
            // getInt returns 0 when the key is absent. The intent must carry extras here, since
            // getExtras returns null otherwise.
            ringerVolume = initialRingerVolume = bundle.getInt("ringer_volume");
        } else {
            ringerVolume = AudioHelper.getVolume(this);
        }
        mediaVolume = VolumeControl.getVolume(this);

        ringerSeekBar = (SeekBar) findViewById(R.id.ringer_volume_seekbar);
        // The max is set before the progress, so the progress counts volume steps of that stream.
        ringerSeekBar.setMax(AudioHelper.getMaxVolume(this));
        ringerSeekBar.setOnSeekBarChangeListener(this);
        ringerSeekBar.setProgress(ringerVolume);

        mediaSeekBar = (SeekBar) findViewById(R.id.media_volume_seekbar);
        mediaSeekBar.setMax(VolumeControl.getMaxVolume(this));
        mediaSeekBar.setOnSeekBarChangeListener(this);
        mediaSeekBar.setProgress(mediaVolume);

        LinearLayout ringerLayout = (LinearLayout) findViewById(R.id.ringer_volume_linearlayout);
        if (silentMode) {
            ringerLayout.setVisibility(View.GONE);
        } else {
            ringerLayout.setVisibility(View.VISIBLE);
        }

        Button okButton = (Button) findViewById(R.id.ok_btn);
        okButton.setOnClickListener(this);
        Button cancelButton = (Button) findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);

        new IntentFilter();
        IntentFilter otherFilter = new IntentFilter();
        otherFilter.addAction("com.lanretro.monitor.settings.modified.outside");
        // Registered here and unregistered in onDestroy, keeping the registration tied to the
        // activity's lifetime.
        this.registerReceiver(volumeReceiver, otherFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the sample so it does not keep sounding after the activity leaves the screen.
        if ((null != ringtone) && ringtone.isPlaying()) {
            ringtone.stop();
            ringtone = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Posts message 1 to VolumeUpdateHandler 700 ms after the activity comes back.
        Message msg = handler.obtainMessage();
        msg.what = 1;
        handler.sendMessageDelayed(msg, 700);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != volumeReceiver) {
            unregisterReceiver(volumeReceiver);
            volumeReceiver = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AudioHelper.setVolume(this, ringerVolume);
        VolumeControl.setVolume(this, mediaVolume);
        AudioHelper.setVibrateMode(this, silentMode);
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Levels are written only here, when a drag ends. onProgressChanged does nothing, so dragging
     * alone changes no system volume.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        if ((null != ringtone) && ringtone.isPlaying()) {
            ringtone.stop();
            ringtone = null;
        }

        switch (seekBar.getId()) {
            case R.id.ringer_volume_seekbar:
                AudioHelper.setVolume(this, ringerSeekBar.getProgress());

                // The ringer bar plays the default ringtone on the ring stream. The media bar
                // plays the default alarm sound on the music stream. getRingtone can return null,
                // hence the checks.
                ringtone = RingtoneManager.getRingtone(this, Settings.System.DEFAULT_RINGTONE_URI);
                if (null != ringtone) {
                    ringtone.setStreamType(AudioManager.STREAM_RING);
                    ringtone.play();
                }
                break;

            case R.id.media_volume_seekbar:
                VolumeControl.setVolume(this, mediaSeekBar.getProgress());

                ringtone = RingtoneManager.getRingtone(this, Settings.System.DEFAULT_ALARM_ALERT_URI);
                if (null != ringtone) {
                    ringtone.setStreamType(AudioManager.STREAM_MUSIC);
                    ringtone.play();
                }
                break;
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok_btn:
                if (null != ringtone) {
                    ringtone.stop();
                }

                // The seek bar value replaces this default only while the ringer row is shown.
                // When the row is hidden, the ringer level is left as it is and vibrate mode is
                // switched on.
                int volume = 5;
                LinearLayout ringerLayout = (LinearLayout) findViewById(R.id.ringer_volume_linearlayout);
                if (ringerLayout.getVisibility() != View.GONE) {
                    volume = ringerSeekBar.getProgress();
                    AudioHelper.setVolume(this, volume);
                }
                VolumeControl.setVolume(this, mediaSeekBar.getProgress());

                // Determine if need to set to vibrate/silent mode
                if (ringerLayout.getVisibility() == View.GONE) {
                    AudioHelper.setVibrateMode(this, true);
                } else {
                    // From SDK 14, a ringer level of 0 turns vibrate mode on. For example, the bar
                    // at 0 on SDK 16 calls setVibrateMode(true), while the same bar on SDK 10
                    // calls setVibrateMode(false).
                    if (Build.VERSION.SDK_INT >= 14) {
                        // Only for ICS and later
                        if (0 == volume) {
                            AudioHelper.setVibrateMode(this, true);
                        } else {
                            AudioHelper.setVibrateMode(this, false);
                        }
                    } else {
                        AudioHelper.setVibrateMode(this, false);
                    }
                }

                // The finish broadcast goes out before finish(), on every exit path.
                Intent finishIntent = new Intent("com.lanretro.monitor.VOLUME_SEEKBAR_FINISH");
                this.sendBroadcast(finishIntent);
                finish();
                break;

            case R.id.cancel_btn:
                if (null != ringtone) {
                    ringtone.stop();
                }
                // Cancel writes back the starting values kept in the fields, undoing levels
                // applied during dragging.
                AudioHelper.setVolume(this, ringerVolume);
                VolumeControl.setVolume(this, mediaVolume);
                AudioHelper.setVibrateMode(this, silentMode);

                Intent finishIntentForCancel = new Intent("com.lanretro.monitor.VOLUME_SEEKBAR_FINISH");
                this.sendBroadcast(finishIntentForCancel);
                finish();
                break;
        }
    }

    /**
     * Back restores the starting values and broadcasts finish but does not call finish() itself.
     * Closing is left to super.onKeyUp, whose default back handling finishes the activity.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (null != ringtone) {
                ringtone.stop();
            }
            AudioHelper.setVolume(this, ringerVolume);
            VolumeControl.setVolume(this, mediaVolume);
            AudioHelper.setVibrateMode(this, silentMode);

            Intent finishIntent = new Intent("com.lanretro.monitor.VOLUME_SEEKBAR_FINISH");
            this.sendBroadcast(finishIntent);
        } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || // Volume down
                    (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) { // Volume up
            if (null != ringtone) {
                ringtone.stop();
            }

            // Get current system volume
            int ringerVolume = AudioHelper.getVolume(this);
            boolean silentMode = AudioHelper.isRingerNotNormal(this);
            AudioHelper.setVolume(this, ringerVolume);
            ringerSeekBar.setProgress(ringerVolume);

            ringtone = RingtoneManager.getRingtone(this, Settings.System.DEFAULT_RINGTONE_URI);
            if (null != ringtone) {
                ringtone.setStreamType(AudioManager.STREAM_RING);
                ringtone.play();
            }

            // The ringer row's visibility follows the ringer mode read just now, as in onCreate.
            LinearLayout ringerLayout = (LinearLayout) findViewById(R.id.ringer_volume_linearlayout);
            if (silentMode) {
                ringerLayout.setVisibility(View.GONE);
            } else {
                ringerLayout.setVisibility(View.VISIBLE);
            }
        }
        return super.onKeyUp(keyCode, event);
    }
}
