/*
 * Samples system memory on each setup call, keeps the last 25 used-memory readings in a shifting
 * history, and draws them as gradient bars with the current used figure as text to their right.
 * setup must succeed at least once before drawContent gives meaningful bars, because bar heights
 * are scaled by the total that setup records. The constructor picks text sizes from the
 * screen-density bucket (other densities use 13 and 26), and getMaxValue sets the chart height.
 */
package com.lanretro.monitor.surfaceview.graphic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Shader;
import android.util.DisplayMetrics;

import com.lanretro.memory.MemoryInfo;
import com.lanretro.memory.ProcessStatsReader;
import com.lanretro.monitor.R;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.NumberFormatUtils;

public final class MemoryUsageGraphic extends BaseGraphic {
	private final int MAX_VALUE_CUSTOMIZE = 50;
	private final int TRUNK_COUNT = 25;
    private long usedMemoryMb = 0;
    private double totalMemory;
    private String freeText = new String(), usedText = new String();
    private long lastUsedTotal = 0, lastTotalMemory = 0, usedMemoryBytes = 0;
    private MemoryInfo memInfo;

    protected float chartBottom;
    protected int graphWidth;
    protected int graphTop;
    
    private int valueTextSize = 20, labelTextSize = 40;
    
    private Paint trunkPaint; 
    
    /**
     * History of used amounts, with the oldest at index 0 and the newest at the end; drawContent
     * renders it from left to right.
     */
    private long[] usedMemoryArray = new long[TRUNK_COUNT];
    
    public MemoryUsageGraphic(Context context) {
    	
        super(context);
        
        trunkPaint = new Paint(); 
        trunkPaint.setAntiAlias(true); 
        trunkPaint.setStrokeWidth(3f);
        trunkPaint.setColor(context.getResources().getColor(R.color.nortoncolor));
        // Vertical gradient from pie_color_2 at y 100 to pie_color_1 at y 0. MIRROR tiling
        // reflects it beyond that band, so bars taller than 100 px keep alternating between the
        // two colours.
        trunkPaint.setShader(new LinearGradient(0, 100, 0, 0, 
				new int[]{context.getResources().getColor(R.color.pie_color_2),
                context.getResources().getColor(R.color.pie_color_1)}, 
                null, Shader.TileMode.MIRROR));
        trunkPaint.setStyle(Style.FILL); 
        
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        mDisplayMetrics  = context.getResources().getDisplayMetrics();
        
        if(mDisplayMetrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT){
        	valueTextSize = 13;
        	labelTextSize = 26;
        }else if(mDisplayMetrics.densityDpi == DisplayMetrics.DENSITY_HIGH){
        	valueTextSize = 18;
        	labelTextSize = 37;
        }else if(mDisplayMetrics.densityDpi == DisplayMetrics.DENSITY_LOW){
        	valueTextSize = 9;
        	labelTextSize = 19;
        }else if(mDisplayMetrics.densityDpi == DisplayMetrics.DENSITY_XHIGH){
        	valueTextSize = 21;
        	labelTextSize = 44;
        }else{
        	valueTextSize = 13;
        	labelTextSize = 26;
        }
        
        label = context.getResources().getString(R.string.sys_monitor_mem_usage);
        graphWidth = MonitorUtils.getScreenWidth(context);
        graphTop = getMaxValue();
        textPaint.setAntiAlias(true);
    }
    
    @Override
    public int getMaxValue() {
    
    	// 50 dp rounded to the nearest pixel; for example, 75.0 at density 1.5 becomes 75.
    	return (int) (MAX_VALUE_CUSTOMIZE  * density + 0.5);
    }
    
    @Override
    public void setup(Context context) {
    
    	try{
    		memInfo = ProcessStatsReader.readSystemStats(context);
    		totalMemory = NumberFormatUtils.parseDouble(memInfo.memTotal);
    		
    		double freeSize = NumberFormatUtils.parseDouble(memInfo.memFree);
    		double buffers = NumberFormatUtils.parseDouble(memInfo.buffers);
    		double cached = NumberFormatUtils.parseDouble(memInfo.cached);
    		// Sum of free, buffers and cached, which are the amounts setup does not count as used.
    		// The sum is only compared with the previous one to decide whether to recompute.
    		long usedTotal = (long) (freeSize + buffers + cached);
    		// Recomputes when that sum moves by more than 1 unit or the total changes. Otherwise
    		// the previous used values are kept and appended to the history again.
    		if (Math.abs(usedTotal - lastUsedTotal) > 1 || totalMemory != lastTotalMemory) {
    			// Example: total 2,000,000, free 500,000, buffers 100,000 and cached 400,000 give
    			// 1,000,000 used, so usedMemoryMb is 976 after dividing by 1024 and dropping the
    			// fraction.
    			usedMemoryMb = (long)((totalMemory - freeSize - buffers - cached) / 1024);
    			usedMemoryBytes = (long)(totalMemory - freeSize - buffers - cached);
    			lastUsedTotal = usedTotal;
    			lastTotalMemory  = (long) this.totalMemory;
    		
    		}
    		// usedMemoryMb is scaled back up by 1024 × 1024, so 976 is passed as 1,023,410,176.
    		// The first result part is drawn as the value and the second right after it.
    		String[] results = MonitorUtils.formatSizeParts(context,
    				usedMemoryMb * 1024 * 1024, 0);
    		usedText = results[0];
    		freeText = results[1];
    		
    		
    		// Shifts the history one slot left, dropping the oldest sample, before appending the
    		// newest. If any read or parse above throws, the catch skips this step, so the history
    		// does not advance on that call.
    		for (int i = 0; i < usedMemoryArray.length - 1; i++)
                usedMemoryArray[i] = usedMemoryArray[i+1];
    		usedMemoryArray[usedMemoryArray.length - 1] = (long) usedMemoryBytes;
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    }
    
    @Override
    public void drawContent(Context context, Canvas canvas) {

    	// Margin of 5 dp rounded to whole pixels; for example, 10 at density 2.
    	final float NUM_MARGIN = (int) (5 * density + 0.5);

        // The bars take four fifths of the screen width left after a 30 dp allowance, for example
        // (1080 − 90) × 4 / 5 = 792 px at density 3. The text starts where the bars end.
        float actualWidth = (graphWidth - 30 * density) * 4 / 5;
        this.chartBottom = this.graphTop - NUM_MARGIN;
       
        float hOffset = actualWidth;
        int vOffset = (int) (0 * density + 0.5);
        float bottom = chartBottom;
        
        canvas.save();
        int size = this.TRUNK_COUNT;
        int gap = 1;
        // Each of the 25 bars gets an equal share after a 1 px gap is reserved per bar, for
        // example (792 − 25) / 25 ≈ 30.7 px.
        float width = (actualWidth - size*gap) / this.usedMemoryArray.length;

        // Pixels per memory unit, chosen so that a sample equal to the recorded total fills the
        // full height from 0 to bottom.
        float heightScale = bottom / lastTotalMemory;
        canvas.translate(0, vOffset + NUM_MARGIN);
        
        int x = 0;
        for (long mem : usedMemoryArray) {
        	float l = x * (gap + width);
        	float h = width;
        	float t = bottom - mem * heightScale;
        	canvas.drawRect(l, t, l + h, bottom, trunkPaint);
        	// The top and bottom edge lines are skipped for zero samples, so empty slots draw
        	// nothing visible.
        	if (mem > 0) {
        		textPaint.setColor(context.getResources().getColor(R.color.shadow_line_color_top));
        		canvas.drawLine(l, t, l + h, t, textPaint);
        		textPaint.setColor(context.getResources().getColor(R.color.shadow_line_color_bottom));
        		canvas.drawLine(l, bottom, l + h, bottom, textPaint);
        	}
        	x++;
        }
        canvas.restore();

        canvas.save();
        canvas.translate(hOffset, vOffset + NUM_MARGIN);

        textPaint.setColor(context.getResources().getColor(R.color.gray));
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(this.labelTextSize);
        textPaint.setColor(context.getResources().getColor(R.color.pie_text_color));
        // The used value is drawn at the label size. The second text part then starts right after
        // its measured width at the smaller value size, and both sit on the chart's bottom
        // baseline.
        canvas.drawText(usedText,  0, this.chartBottom, textPaint);
        int usedTextLength = (int) (textPaint.measureText(usedText) + 0.5);
        textPaint.setTextSize(this.valueTextSize);
        textPaint.setTextSize(this.valueTextSize);
        canvas.drawText(this.freeText, usedTextLength, this.chartBottom, textPaint);

        canvas.restore();
       
    }
}
