/*
 * Turns the growth of two cumulative traffic counters between setup calls into speeds, and keeps
 * 25 bar heights for each in shifting histories. It draws them as two mirrored strip charts: the
 * first grows upward from its baseline and the second hangs downward beneath it. Each chart shows
 * its current speed, unit and direction label to the right. The constructor seeds the previous
 * counter values so that the first setup measures a delta rather than the whole counter. setup
 * stores heights in pixels against a fixed 2048 ceiling, so drawContent only places rectangles.
 */
package com.lanretro.monitor.surfaceview.graphic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.lanretro.monitor.R;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.NetHelper;

public final class NetworkUsageGraphic extends BaseGraphic {
    private final int TRUNK_COUNT = 25;
    private final int X_LABEL_GAP = 40;
    private final int BAR_GAP = 40;
    private final int MAX_NET_KB_VALUE = 2048;
    private long rxBytes = 0, txBytes = 0, rxSpeedKb = 0, txSpeedKb = 0,
    			 lastRxBytes = 0, lastTxBytes = 0;
    private String rxSpeedText = new String(), txSpeedText = new String(),
    		       rxSpeedUnit = new String(), txSpeedUnit = new String();
    
    private long[] rxArray = new long[TRUNK_COUNT], txArray = new long[TRUNK_COUNT];
    private long rxBarHeight = 0, txBarHeight = 0;
    
    /**
     * These defaults are replaced in the constructor. Densities other than default, high and low,
     * extra-high included, use 26 and 12.
     */
    private int valueTextSize = 48, labelTextSize = 24;

    protected NetworkUsageGraphic(Context context) {
    	
        super(context);
        
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        mDisplayMetrics  = context.getResources().getDisplayMetrics();
        
        if(mDisplayMetrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT){
        	valueTextSize = 26;
        	labelTextSize = 12;
        }else if(mDisplayMetrics.densityDpi == DisplayMetrics.DENSITY_HIGH){
        	valueTextSize = 40;
        	labelTextSize = 18;
        }else if(mDisplayMetrics.densityDpi == DisplayMetrics.DENSITY_LOW){
        	valueTextSize = 20;
        	labelTextSize = 9;
        }else{
        	valueTextSize = 26;
        	labelTextSize = 12;
        }
        
        label = context.getResources().getString(R.string.sys_monitor_network);
        this.graphWidth = MonitorUtils.getScreenWidth(context);
        this.graphHeight = getMaxValue();
        // Both bar extents work out to 40 dp rounded to whole pixels, for example 80 at density 2.
        // setup uses them to cap a bar's height, and drawContent uses them to set each layer's
        // height.
        barWidth = (int) (4 * density * X_LABEL_GAP / 4 + 0.5f);
        barHeight = (int) (4 * density * X_LABEL_GAP / 4 + 0.5f);
        
        try{
        	// The seeds follow the same pairing as setup. lastTxBytes and txBytes both come from
        	// getTotalRxBytes, and lastRxBytes and rxBytes both come from getTotalTxBytes, so
        	// changing one side alone would compare different counters. A reading of 0 or less
        	// leaves its seed at 0.
        	long totalRxBytes = NetHelper.getTotalRxBytes(context);
        	if (totalRxBytes > 0) {
        		lastTxBytes = totalRxBytes;
        	}
        	long totalTxBytes = NetHelper.getTotalTxBytes(context);
        	if (totalTxBytes > 0) {
        		lastRxBytes = totalTxBytes;
        	}
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    	textPaint.setAntiAlias(true);
    }

    protected int graphWidth;
    protected int graphHeight;
    protected int barWidth;
    protected int barHeight;

    @Override
    public int getMaxValue() {
    	// 87 dp rounded to whole pixels, the space both layers and the gap between them need.
    	return (int) (87 * density   + 0.5); 
    }
    
    @Override
    protected void setup(Context context) {
    	try{
    	    txBytes = NetHelper.getTotalRxBytes(context);
    	    rxBytes = NetHelper.getTotalTxBytes(context);
    
    	    if (lastRxBytes != rxBytes) {
    	    	// Both counters are floored to whole 1024-byte units before subtracting, and the
    	    	// long difference is then halved and multiplied by 8. For example, 10,485,760
    	    	// against 10,240,000 gives 10240 − 10000 = 240, then 120, then 960.
    	    	rxSpeedKb = (int) ((rxBytes/1024 - lastRxBytes/1024) /2 * 8);
    	    	if (rxSpeedKb >= 0) {
    	    		// Height is proportional to the 2048 ceiling. 960 with a barWidth of 80 gives
    	    		// 37.5, truncated to 37; any value at or above 2048 is capped to the full
    	    		// barWidth.
    	    		rxBarHeight = (int) ((float) rxSpeedKb * barWidth /MAX_NET_KB_VALUE);
    	    		rxBarHeight = rxBarHeight > barWidth? barWidth: rxBarHeight;
    	    		// The previous value advances only for a non-negative delta. After a counter
    	    		// drop the old reference stays, and that sample reads 0.
    	    		lastRxBytes = rxBytes;
    	    	} else {
    	    		rxSpeedKb = 0;
    		    	rxBarHeight = 0;
    	    	}
    	    } else {
		    	rxSpeedKb = 0;
		    	rxBarHeight = 0;
	    	}

    	    // The speed is multiplied back by 1024 before formatting. The first result part
    	    // becomes the number text and the second the unit.
    	    String[] results = MonitorUtils.formatSpeedParts(context, rxSpeedKb * 1024, 0);
    	    rxSpeedText = results[0];
    	    rxSpeedUnit = results[1];
    	    
    	    // The oldest sample drops out of slot 0 and the newest goes into the last slot, which
    	    // drawContent puts at the right end.
    	    for (int i = 0; i < rxArray.length - 1; i++)
    	    	rxArray[i] = rxArray[i+1];
    	    rxArray[rxArray.length - 1] = rxBarHeight;
    	  
    	    if (lastTxBytes != txBytes) {
    	    	// Unlike the first counter, the byte difference is taken before dividing by 1024,
    	    	// so the result can differ by one unit. For example, 245,760 bytes gives 240, then
    	    	// 120, then 960.
    	    	txSpeedKb = (int) ((txBytes - lastTxBytes) /1024 /2 * 8);
    	    	if (txSpeedKb >= 0) {
    	    		txBarHeight = (int) ((float) txSpeedKb * barHeight /MAX_NET_KB_VALUE);
    	    		// This height is also clamped at 0, which keeps it within 0 to barHeight.
    	    		txBarHeight = txBarHeight > barHeight? barHeight: (txBarHeight < 0? 0: txBarHeight);
    	    		lastTxBytes = txBytes;
    	    	} else {
    	    		txSpeedKb = 0;
			    	txBarHeight = 0;
    	    	}
    	    } else {
		    	txSpeedKb = 0;
		    	txBarHeight = 0;
	    	}
    	    
    	    results = MonitorUtils.formatSpeedParts(context, txSpeedKb * 1024, 0);
    	    txSpeedText = results[0];
    	    txSpeedUnit = results[1];
    	    
    	    for (int i = 0; i < txArray.length - 1; i++)
    	    	txArray[i] = txArray[i+1];
    	    txArray[txArray.length - 1] = txBarHeight;

    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    @Override
    public void drawContent(Context context, Canvas canvas) {
    	final float num_margin = (int) (5 * density + 0.5);
    	// The charts use three quarters of the width left after 10 px, for example (1080 − 10) × 3
    	// / 4 = 802.5. The text column begins at that x.
    	float window_width = (graphWidth - (10))* 3f/4;
    	float x = window_width;
    	float y = 0;
    	int w = (int) this.barWidth;
        int vOffset = (int) (0 * density + 0.5);

        canvas.save();
        int length = this.TRUNK_COUNT;
        int gap = 1;
        // Each bar gets an equal width after 1 px gaps, for example (802.5 − 25) / 25 ≈ 31.1 px.
        float width = (window_width - length*gap) / this.rxArray.length;
               
        canvas.translate(0, vOffset + num_margin);
        int index = 0;
        for (long speed2 : rxArray) {
        	float l = index * (width + gap);
        	// Stored heights are in pixels, so a bar's top is the layer's bottom edge w minus its
        	// height, and the bars grow upward.
        	float t = y + w - speed2;
        	textPaint.setColor(getGraphColor(context));
        	canvas.drawRect(l, t, (l + width), y + w, textPaint);
        	index++;
        }
        canvas.restore();
        
        canvas.save();
        canvas.translate(x, vOffset + num_margin);
       
        textPaint.setColor(context.getResources().getColor(R.color.gray));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(this.valueTextSize);

        textPaint.setColor(getGraphColor(context));
      
        float rxSpeedLength = textPaint.measureText("123"); // fixed sample text keeps both layers equally wide
        float rxTextBottom = barHeight - 2 * density;
        // Centre alignment at half the sample width centres the speed text in a column as wide as
        // "123" at the value size.
        canvas.drawText(rxSpeedText, rxSpeedLength/2, rxTextBottom, textPaint);
        
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(this.labelTextSize);
        textPaint.setColor(Color.GRAY);
        float labelTextHeight = measureTextHeight("123", this.labelTextSize); 
        // The unit sits one label-text height above the speed baseline, and the direction string
        // sits 2 dp below it. Both start at the column's right edge.
        canvas.drawText(rxSpeedUnit, rxSpeedLength, rxTextBottom - labelTextHeight, textPaint);
        canvas.drawText(
        		context.getString(R.string.up), rxSpeedLength, rxTextBottom + 2 * density, textPaint);
        canvas.restore();
    
       
	    //second layer
	    canvas.save();
	    // Shifts the second layer down by one bar extent plus 2 dp. The save just above is undone
	    // by the final restore.
	    canvas.translate(0, barWidth + 2 * density); 
        int vOffset2 = (int) (0 * density + 0.5);

        canvas.save();
        int length2 = this.TRUNK_COUNT;
        int gap2 = 1;
        float width2 = (window_width - length2*gap2) / this.txArray.length;
               
        canvas.translate(0, vOffset2 + num_margin);
        int index2 = 0;
        for (long speed2 : txArray) {
        	float l2 = index2 * (width2 + gap2);
        	float t2 = y;
        	textPaint.setColor(getGraphColor(context));
        	// These bars start at y 0 and extend downward by their stored height, mirroring the
        	// first layer.
        	canvas.drawRect(l2, t2, (l2 + width2), t2 + speed2, textPaint);
        	index2++;
        }
        canvas.restore();
        // speed label
        canvas.save();
        canvas.translate(x, vOffset2 + num_margin);
       
        textPaint.setColor(context.getResources().getColor(R.color.gray));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(this.valueTextSize);

        textPaint.setColor(getGraphColor(context));
        float txSpeedLength = textPaint.measureText("123"); // fixed sample text keeps both layers equally wide
        float valueTextHeight2 = measureTextHeight("123", this.valueTextSize);
        // Here the baseline is one value-text height plus 2 dp below the layer's top, so this
        // layer's text hangs from the top instead of resting on a bottom edge.
        float txTextBottom = valueTextHeight2 + 2 * density;
        canvas.drawText(txSpeedText, txSpeedLength/2, txTextBottom, textPaint);
         
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(this.labelTextSize);
        textPaint.setColor(Color.GRAY);
        float labelTextHeight2 = measureTextHeight("123", this.labelTextSize); 
        canvas.drawText(txSpeedUnit, txSpeedLength, txTextBottom - labelTextHeight2, textPaint);
        canvas.drawText(
        		context.getString(R.string.down), txSpeedLength, txTextBottom + 2 * density, textPaint);
        canvas.restore();
        

        canvas.restore();
    }

    /**
     * The colour is resolved from resources on each call.
     */
    private static int getGraphColor(Context context){
    	return context.getResources().getColor(R.color.nortoncolor);
    }
}
