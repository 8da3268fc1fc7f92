package com.lanretro.monitor.surfaceview.graphic;

import android.content.Context;
import android.content.Intent;
import android.os.StatFs;

import com.lanretro.monitor.R;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.NumberFormatUtils;

public class SdCardStorageView extends SdCardPieGraphic {
    
    public SdCardStorageView(Context context, String label1, int _surfaceHeight) {
    	super(context,label1,_surfaceHeight);
		this.label = context.getResources().getString(R.string.sys_monitor_internal_storage,
				MonitorUtils.formatSizeTwoDecimals(context, (long) MonitorUtils.getDataPartitionSize()));
    	setup(context);
    }

    @Override
    protected final void setup(Context context) { 
        if (this.label2 == null) {
        	this.secondaryText = context.getResources().getString(R.string.sd_card_not_mounted);
            return;
        }
       
        if (this.label2 != null) {
            StatFs statFs = new StatFs(this.label2);
            long blockCount = statFs.getBlockCount();
            long blockSize = statFs.getBlockSize();
            long availBlocks = statFs.getAvailableBlocks();
            this.freePercent = availBlocks * blockSize;
            this.sweepRatio = blockCount * blockSize;
            
            if (this.lastSize != this.freePercent) {
                this.sweepRatio = (this.sweepRatio / 1024D / 1024D);
                double usedPercent = (this.sweepRatio - this.freePercent / 1024D / 1024D);
                
                double out = usedPercent / this.sweepRatio * 100D;
                if (MonitorUtils.isInvalidValue(out)) {
                	out = 0;
                }
                if (0 < out && out < 1) {
                	out = 1;
                }
                this.usedText = NumberFormatUtils.formatPercentWithPattern(out, "##0.0");
                out = usedPercent / this.sweepRatio;
                if (MonitorUtils.isInvalidValue(out)) {
                	out = 0;
                }
                out = (1 - out) * 100D; 
                this.freeText = NumberFormatUtils.formatPercentWithPattern(out, "##0.0");
                this.sweepAngle = (float) (usedPercent / this.sweepRatio) * 360f;
                this.secondaryText = context.getResources().getString(R.string.sys_monitor_sdcard_available);
                this.primaryText = MonitorUtils.formatSizeTwoDecimals(context, (long) this.freePercent) + " " + this.secondaryText;
                this.lastSize = this.freePercent;
                context.sendBroadcast(new Intent("com.lanretro.monitor.sdcard_free_size_changed"));
            }
        }
    }
}
