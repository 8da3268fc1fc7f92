/*
 * Pie-style external storage view that takes its figures from SdCardStorageView. It draws the pie,
 * a dark disc over its middle, and the used share as whole-number digits with a half-size percent
 * sign, plus a caption. pieSetData centres the pie at (radius, radius) and picks the digit size
 * from the density bucket. drawContent stops after the disc when title1 is null.
 */
package com.lanretro.monitor.surfaceview.graphic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.DisplayMetrics;

import com.lanretro.monitor.R;
import com.lanretro.monitor.utils.NumberFormatUtils;

import java.text.DecimalFormat;

public final class SdCardPieView extends SdCardStorageView {
	
	public SdCardPieView(Context context, String label1, int _surfaceHeight) {
		super(context,label1,_surfaceHeight);
	}

	@Override
	protected final void pieSetData(Context context) {
		this.center_x = this.radius;
		this.center_y = this.radius;
		this.leftPadding = 0;
		
		 DisplayMetrics mDisplayMetrics = new DisplayMetrics();
	        mDisplayMetrics  = context.getResources().getDisplayMetrics();
	        
	        // Densities other than the four listed use 17, the same as the default bucket.
	        if(mDisplayMetrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT){
	        	this.labelTextSize = 17;
	        }else if(mDisplayMetrics.densityDpi == DisplayMetrics.DENSITY_HIGH){
	        	this.labelTextSize = 26;
	        }else if(mDisplayMetrics.densityDpi == DisplayMetrics.DENSITY_LOW){
	        	this.labelTextSize = 13;
	        }else if(mDisplayMetrics.densityDpi == DisplayMetrics.DENSITY_XHIGH){
	        	this.labelTextSize = 39;
	        }else{
	        	this.labelTextSize = 17;
	        }
	}

	@Override
	public void drawContent(Context context, Canvas canvas) {
		 // The layers are drawn in order, each under its own save/restore so that the leftPadding
		 // translation does not carry over.
		 canvas.save();
		    canvas.translate(this.leftPadding, 0);
		    drawBackground(context, canvas);
	        canvas.restore();
	        
	        canvas.save();
	        canvas.translate(this.leftPadding, 0);
	        drawSpinner(canvas);
	        canvas.restore();
	        
	        //center circle
	        canvas.save();
	        canvas.translate(this.leftPadding, 0);
	    	textPaint.setStrokeWidth(1);
	    	textPaint.setColor(Color.DKGRAY);
	    	textPaint.setStyle(Style.FILL);
	        // The radius is 8 dp less than the pie's, which leaves an 8 dp band of the spinner
	        // visible around the disc.
	        canvas.drawCircle(this.center_x, this.center_y, this.radius - 8 * density , textPaint);
	        canvas.restore();
	        
	        canvas.save();
	        canvas.translate(0, center_y);
	        // title1 is assigned only in setup's update branch. If it is still null, for example
	        // because no storage was mounted, only the disc is drawn, and the restore before
	        // returning keeps the canvas save stack balanced.
	        if (title1 == null) {
	        	canvas.restore();
	        	return;
	        }
	        
	        textPaint.setTextAlign(Paint.Align.LEFT);
    	        textPaint.setColor(context.getResources().getColor(R.color.pie_text_color));
    	        textPaint.setStyle(Style.FILL);  
    	        textPaint.setTextSize(labelTextSize); 
    	        DecimalFormat df = new DecimalFormat( "##0" );
    	        // Removes the percent symbol, then reparses and reformats without decimals, so a
    	        // title1 of 99.6 followed by the symbol is drawn as "100".
    	        String temp=df.format(NumberFormatUtils.parseDouble(title1.replace(context.getResources().getString(R.string.percent_symbol), "")));
    	        float dLen=textPaint.measureText(temp);
		 textPaint.setTextSize(labelTextSize / 2);   
    	        float per=textPaint.measureText(context.getString(R.string.percent_symbol));
    	        // Centres the digits plus the half-size symbol horizontally over the pie's width.
    	        // With radius 90, digits 60 wide and a symbol 12 wide, left is (180 − 60 − 12) / 2
    	        // = 54.
    	        float left= (radius*2-dLen-per)/2;
		 textPaint.setTextSize(labelTextSize);   
    	        canvas.drawText(temp, left, 0, textPaint);  
    	        textPaint.setTextSize(labelTextSize / 2);   
    	        canvas.drawText(context.getString(R.string.percent_symbol),left+dLen, 0,textPaint);  
    	        textPaint.setColor(Color.GRAY);  
    	        textPaint.setTextAlign(Paint.Align.CENTER);
    	        textPaint.setTextSize(labelTextSize / 2);  
    	        // The caption is centred under the digits, radius/2 below the centre line.
    	        canvas.drawText(context.getResources().getString(R.string.sys_monitor_sdcard_used),this.center_x, this.radius/2, textPaint); 
	        canvas.restore();
	}
}
