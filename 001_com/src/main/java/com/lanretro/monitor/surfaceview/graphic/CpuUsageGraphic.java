package com.lanretro.monitor.surfaceview.graphic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lanretro.monitor.R;
import com.lanretro.monitor.utils.MonitorUtils;

/**
 * Bars of the CPU load of the last samples, with the latest percentage beside them.
 */
public final class CpuUsageGraphic extends BaseGraphic {
    private final int TRUNK_COUNT = 25;
    private final long[] cpuArray = new long[TRUNK_COUNT];
    private final Paint trunkPaint;
    private final int graphWidth;
    private final int graphTop;

    public CpuUsageGraphic(Context context) {
        super(context);
        trunkPaint = new Paint();
        trunkPaint.setAntiAlias(true);
        trunkPaint.setColor(context.getResources().getColor(R.color.nortoncolor));
        label = context.getResources().getString(R.string.sys_monitor_cpu_usage);
        graphWidth = MonitorUtils.getScreenWidth(context);
        graphTop = getMaxValue();
    }

    @Override
    public int getMaxValue() {
        return (int) (50 * density + 0.5);
    }

    @Override
    protected void setup(Context context) {
        long percent = MonitorUtils.getCpuUsagePercent(context);
        for (int i = 0; i < cpuArray.length - 1; i++) {
            cpuArray[i] = cpuArray[i + 1];
        }
        cpuArray[cpuArray.length - 1] = Math.max(0, Math.min(100, percent));
    }

    @Override
    public void drawContent(Context context, Canvas canvas) {
        final float margin = (int) (5 * density + 0.5);
        float actualWidth = (graphWidth - 30 * density) * 4 / 5;
        float bottom = graphTop - margin;
        float width = (actualWidth - TRUNK_COUNT) / TRUNK_COUNT;

        canvas.save();
        canvas.translate(0, margin);
        for (int i = 0; i < cpuArray.length; i++) {
            float l = i * (1 + width);
            canvas.drawRect(l, bottom - cpuArray[i] * bottom / 100, l + width, bottom, trunkPaint);
        }
        canvas.restore();

        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(titleSize * density);
        textPaint.setColor(context.getResources().getColor(R.color.pie_text_color));
        canvas.drawText(cpuArray[cpuArray.length - 1] + context.getString(R.string.percent_symbol), actualWidth,
                bottom + margin, textPaint);
    }
}
