/*
 * Reads the external storage volume with StatFs when it is mounted. It turns the volume's size and
 * free space into used and free percentages, a pie sweep angle and a free-size string, and
 * broadcasts when the free space changes. When no volume is mounted, only title3 is set, to a
 * not-mounted message.
 */
package com.lanretro.monitor.surfaceview.graphic;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;

import com.lanretro.monitor.R;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.NumberFormatUtils;

public class SdCardStorageView extends SdCardPieGraphic {

    /**
     * Null unless the storage state is exactly MEDIA_MOUNTED. It is evaluated once, after super()
     * returns, which is why the constructor calls setup only in its body.
     */
    protected String label2 = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
            ? Environment.getExternalStorageDirectory().getPath() : null;
    
    public SdCardStorageView(Context context, String label1, int _surfaceHeight) {
    	super(context,label1,_surfaceHeight);
		this.label = context.getResources().getString(R.string.sys_monitor_internal_storage,
				MonitorUtils.formatSizeTwoDecimals(context, (long) MonitorUtils.getDataPartitionSize()));
    	setup(context);
    }

    @Override
    protected final void setup(Context context) { 
        if (this.label2 == null) {
        	this.title3 = context.getResources().getString(R.string.sd_card_not_mounted);
            return;
        }
       
        if (this.label2 != null) {
            StatFs statFs = new StatFs(this.label2);
            long blockCount = statFs.getBlockCount();
            long blockSize = statFs.getBlockSize();
            long availBlocks = statFs.getAvailableBlocks();
            this.free = availBlocks * blockSize;
            this.value = blockCount * blockSize;
            
            if (this.lastValue != this.free) {
                // From this point value is in MiB while free stays in bytes, and usedPercent holds
                // used MiB rather than a percentage. Example: 34,359,738,368 bytes is 32768 MiB;
                // with free at 34,288,435,200 bytes (32700 MiB), used is 68 MiB.
                this.value = (this.value / 1024D / 1024D);
                double usedPercent = (this.value - this.free / 1024D / 1024D);
                
                double out = usedPercent / this.value * 100D;
                if (MonitorUtils.isInvalidValue(out)) {
                	out = 0;
                }
                // A share between 0 and 1 is shown as 1. In the example, 68 of 32768 is about
                // 0.21%, so title1 shows 1.0, while title2, computed from the unraised fraction,
                // shows 99.8.
                if (0 < out && out < 1) {
                	out = 1;
                }
                this.title1 = NumberFormatUtils.formatPercentWithPattern(out, "##0.0");
                out = usedPercent / this.value;
                if (MonitorUtils.isInvalidValue(out)) {
                	out = 0;
                }
                out = (1 - out) * 100D; 
                this.title2 = NumberFormatUtils.formatPercentWithPattern(out, "##0.0");
                // The sweep also uses the unraised fraction, about 0.75 degrees in that example.
                this.sweepAngle = (float) (usedPercent / this.value) * 360f;
                this.title3 = context.getResources().getString(R.string.sys_monitor_sdcard_available);
                // free is still in bytes here, so the size string formats the free bytes and
                // appends the available label.
                this.valueStr = MonitorUtils.formatSizeTwoDecimals(context, (long) this.free) + " " + this.title3;
                this.lastValue = this.free;
                context.sendBroadcast(new Intent("com.lanretro.monitor.sdcard_free_size_changed"));
            }
        }
    }
}
