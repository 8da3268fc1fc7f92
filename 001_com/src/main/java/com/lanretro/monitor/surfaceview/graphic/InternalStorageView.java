package com.lanretro.monitor.surfaceview.graphic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Style;
import android.os.StatFs;

import com.lanretro.monitor.R;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.NumberFormatUtils;

public class InternalStorageView extends SdCardPieGraphic {

	public InternalStorageView(Context context, String label1, int _surfaceHeight) {
		super(context,label1,_surfaceHeight);
		this.label = context.getResources().getString(R.string.sys_monitor_internal_storage,
				MonitorUtils.formatSizeTwoDecimals(context, (long) MonitorUtils.getDataPartitionSize()));
		setup(context);
	}
	
	@Override
	protected final void setup(Context context) {

		StatFs statFs = new StatFs(this.label2);
		long availableBlocks = (long) statFs.getAvailableBlocks();
		long blockSize = (long) statFs.getBlockSize();
		final long blockCount = (long) statFs.getBlockCount();

		this.freePercent = blockSize * availableBlocks;
		this.sweepRatio = blockCount * blockSize;

		if (this.lastSize != this.freePercent) { // used == storage size - avail size
			this.usedPercent = (this.sweepRatio - this.freePercent);

			double usedPercent = this.usedPercent  / this.sweepRatio * 100;

			// accent turns red once usage is no longer below 85%
			double overLimit = usedPercent - 85;
			if (!(overLimit > 1.0E-6F) && overLimit < -1.0E-6F) {
				this.accentColor = context.getResources().getColor(R.color.nortoncolor);
			} else {
				this.accentColor = Color.RED;
			}
			this.usedText = NumberFormatUtils.formatPercentWithPattern(usedPercent, "##0.0");
			this.freeText = NumberFormatUtils.formatPercentWithPattern((1 - this.usedPercent  / this.sweepRatio) * 100, "##0.0");
			this.lastSize = this.freePercent;
			this.sweepAngle = (float) (this.usedPercent / this.sweepRatio) * 360;
			context.sendBroadcast(new Intent("com.lanretro.monitor.sdcard_free_size_changed"));
		}
		this.secondaryText = context.getResources().getString(R.string.sys_monitor_sdcard_available);
		this.primaryText = MonitorUtils.formatSizeTwoDecimals(context, (long) (this.sweepRatio - this.usedPercent));
	}

	@Override
	public void drawContent(Context context, Canvas canvas) {
		canvas.save();
		canvas.translate(this.leftMargin, 5);
		drawBackground(context, canvas);
		canvas.restore();

		canvas.save();
		canvas.translate(this.leftMargin, 5);
		drawArc(canvas);
		canvas.restore();

		canvas.save();
		canvas.translate(this.rightBarLeft, 30);
		textPaint.setColor(this.accentColor);
		textPaint.setStyle(Style.FILL);
		canvas.drawRect(0, 0, 30, 15, textPaint);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(this.labelTextSize);
		canvas.drawText(context.getResources().getString(
				R.string.sys_monitor_sdcard_used), 15, 13, textPaint);
		textPaint.setTextSize(this.valueTextSize);
		canvas.drawText(this.usedText, this.valueOffset, 13, textPaint);

		textPaint.setColor(context.getResources().getColor(R.color.dkgray));
		canvas.drawRect(this.freeBarLeft, 0, this.freeBarLeft + 30, 15,
				textPaint);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(this.labelTextSize);
		canvas.drawText(context.getResources().getString(
				R.string.sys_monitor_sdcard_free),
				this.freeBarLeft + 15, 13, textPaint);
		textPaint.setTextSize(this.valueTextSize);
		canvas.drawText(this.freeText, this.freeBarLeft + this.valueOffset, 13,
				textPaint);
		textPaint.setTextSize(this.valueTextSize);
		canvas.drawText(this.primaryText, this.textX, 35, textPaint);
		canvas.restore();

	}
	
}
