/*
 * Reads the data partition's size and free space with StatFs and turns them into used and free
 * percentages, a pie sweep angle, an accent colour and a free-size string. It then draws a legend
 * of coloured squares beside the pie. setup runs from the constructor and can run again later. It
 * recomputes the derived fields only when the free byte count has changed, and then sends a
 * broadcast announcing the change. drawContent only reads the fields that setup leaves behind.
 */
package com.lanretro.monitor.surfaceview.graphic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Style;
import android.os.Environment;
import android.os.StatFs;

import com.lanretro.monitor.R;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.NumberFormatUtils;

public class InternalStorageView extends SdCardPieGraphic {

	/**
	 * Path of the data directory; StatFs in setup reads the partition that contains it.
	 */
	protected String label2 = Environment.getDataDirectory().getPath();

	public InternalStorageView(Context context, String label1, int _surfaceHeight) {
		super(context,label1,_surfaceHeight);
		this.label = context.getResources().getString(R.string.sys_monitor_internal_storage,
				MonitorUtils.formatSizeTwoDecimals(context, (long) MonitorUtils.getDataPartitionSize()));
		// label2 only gets its value from the field initializer after super() returns, so setup
		// has to run here in the body for StatFs to receive the path.
		setup(context);
	}
	
	@Override
	protected final void setup(Context context) {

		StatFs statFs = new StatFs(this.label2);
		long availableBlocks = (long) statFs.getAvailableBlocks();
		long blockSize = (long) statFs.getBlockSize();
		final long blockCount = (long) statFs.getBlockCount();

		// Example: a block size of 4096 with 1,000,000 blocks, 200,000 of them available, gives
		// value 4,096,000,000 bytes and free 819,200,000 bytes.
		this.free = blockSize * availableBlocks;
		this.value = blockCount * blockSize;

		if (this.lastValue != this.free) { // used == storage size - avail size
			// Despite its name, usedPct holds used bytes (total minus free). In the example above
			// that is 3,276,800,000, which gives 80% used, 20% free and a sweep of 288 degrees.
			this.usedPct = (this.value - this.free);

			double usedPercent = this.usedPct  / this.value * 100;

			// accent turns red once usage is no longer below 85%
			double overLimit = usedPercent - 85;
			// The resource accent is kept only when usage is more than a tiny epsilon below 85. At
			// 80% overLimit is −5, so the accent stays; exactly 85.0% turns it red.
			if (!(overLimit > 1.0E-6F) && overLimit < -1.0E-6F) {
				this.nortoncolor = context.getResources().getColor(R.color.nortoncolor);
			} else {
				this.nortoncolor = Color.RED;
			}
			this.title1 = NumberFormatUtils.formatPercentWithPattern(usedPercent, "##0.0");
			this.title2 = NumberFormatUtils.formatPercentWithPattern((1 - this.usedPct  / this.value) * 100, "##0.0");
			// Remembering free makes later calls skip the recomputation and the broadcast until
			// the free byte count moves.
			this.lastValue = this.free;
			this.sweepAngle = (float) (this.usedPct / this.value) * 360;
			context.sendBroadcast(new Intent("com.lanretro.monitor.sdcard_free_size_changed"));
		}
		this.title3 = context.getResources().getString(R.string.sys_monitor_sdcard_available);
		// This runs on every call; value minus the used bytes equals the free space in bytes.
		this.valueStr = MonitorUtils.formatSizeTwoDecimals(context, (long) (this.value - this.usedPct));
	}

	@Override
	public void drawContent(Context context, Canvas canvas) {
		canvas.save();
		canvas.translate(this.leftPadding, 5);
		drawBackground(context, canvas);
		canvas.restore();

		canvas.save();
		canvas.translate(this.leftPadding, 5);
		drawSpinner(canvas);
		canvas.restore();

		canvas.save();
		// Legend row, offset 30 px down: a 30×15 accent square with the used label and percentage,
		// then a dark gray square at freeLeftOffset with the free label and percentage, then the
		// free size on a lower baseline at 35.
		canvas.translate(this.rigtLeftOffset, 30);
		textPaint.setColor(this.nortoncolor);
		textPaint.setStyle(Style.FILL);
		canvas.drawRect(0, 0, 30, 15, textPaint);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(this.labelTextSize);
		canvas.drawText(context.getResources().getString(
				R.string.sys_monitor_sdcard_used), 15, 13, textPaint);
		textPaint.setTextSize(this.valueTextSize);
		canvas.drawText(this.title1, this.textValAdjust, 13, textPaint);

		textPaint.setColor(context.getResources().getColor(R.color.dkgray));
		canvas.drawRect(this.freeLeftOffset, 0, this.freeLeftOffset + 30, 15,
				textPaint);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(this.labelTextSize);
		canvas.drawText(context.getResources().getString(
				R.string.sys_monitor_sdcard_free),
				this.freeLeftOffset + 15, 13, textPaint);
		textPaint.setTextSize(this.valueTextSize);
		canvas.drawText(this.title2, this.freeLeftOffset + this.textValAdjust, 13,
				textPaint);
		textPaint.setTextSize(this.valueTextSize);
		canvas.drawText(this.valueStr, this.textX, 35, textPaint);
		canvas.restore();

	}
	
}
