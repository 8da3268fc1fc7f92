package com.lanretro.monitor.utils;

import android.content.Context;
import android.media.AudioManager;

public final class VolumeControl 
{
    public static int getVolume(Context context)
    {
        AudioManager audioManager = 
                (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
    
    public static int getMaxVolume(Context context)
    {
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }
    
    public static void setVolume(Context context, int volume)
    {
        AudioManager audioManager = 
                (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        if( volume > getMaxVolume(context) )
            volume = getMaxVolume(context);
        else if( volume < 0 )
            volume = 0;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 
                                     volume, 
                                     0);
    }
}
