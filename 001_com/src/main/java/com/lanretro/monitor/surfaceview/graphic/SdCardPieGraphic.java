/*
 * Draws a storage pie with a used/free legend. The constructor builds a gradient fill paint for
 * the wedge, applies density-dependent layout constants through pieSetData, and then sizes the arc
 * bounds from the resulting radius. drawContent first paints a background circle, then the wedge
 * from the top sweeping sweepAngle degrees, then the legend swatches, labels and a value line.
 * Each of these steps runs in its own translated canvas state. title1, title2 and sweepAngle are
 * plain fields drawn as they stand, so they need values before drawContent runs; the value scale
 * is fixed at 100.
 */
package com.lanretro.monitor.surfaceview.graphic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.DisplayMetrics;

import com.lanretro.monitor.R;

public abstract class SdCardPieGraphic extends BaseGraphic
{
    protected RectF arcBounds = new RectF();
    protected double usedPct = 0;
    protected double freePct = 0;    
    protected double   value = 0;
    protected double        lastValue       = -1;
    /**
     * Degrees of the wedge, measured clockwise from the top; at 0 only the background circle
     * shows, and 90 covers a quarter of it.
     */
    protected float             sweepAngle       = 0;   
    protected String            valueStr;
    protected String            title1;
    protected String            title2;
    protected String            title3;
    protected long              capacity   = -1;
    protected long              free     = -1;    
    
    protected int labelTextSize = 12;
    protected int valueTextSize = 14;
    protected int freeLeftOffset = 0;
    protected int leftPadding = 0;
    protected int rigtLeftOffset = 0;
    protected int radius = 0;
    protected int textX = 0;
    protected int center_x = 0;
    protected int center_y = 0;
    protected int textValAdjust = 0;
    protected int dim = 0;
    private Paint arcPaint = new Paint();
    protected int nortoncolor;    
    protected String menuTitle;
    
    public SdCardPieGraphic(Context context, String name, int radius) {
        super(context);

        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(3f);
        arcPaint.setColor(context.getResources().getColor(R.color.nortoncolor));
        
        // Vertical gradient from pie_color_2 at y=100 to pie_color_1 at y=0, mirrored beyond that
        // span; the shader takes over from the solid color set just above when the wedge is
        // filled.
        arcPaint.setShader(new LinearGradient(0, 100, 0, 0, new int[] {
            context.getResources().getColor(R.color.pie_color_2),
            context.getResources().getColor(R.color.pie_color_1)
        }, null, Shader.TileMode.MIRROR));
        arcPaint.setStyle(Paint.Style.FILL);
        
        menuTitle  = name;
        this.radius=radius;
        // Layout constants must be applied before arcBounds is set, because pieSetData may replace
        // the radius: with radius 0 at 160 dpi it becomes 40, and the bounds become 0,0,80,80,
        // matching the background circle centered at 40,40.
        pieSetData(context);
        arcBounds.set(0, 0, this.radius*2, this.radius*2);
        
        nortoncolor = context.getResources().getColor(R.color.nortoncolor);      
    }
    
    @Override
    public final int getMaxValue() {
       // Values are percentages, so the maximum is 100 and final keeps subclasses from changing
       // it.
       return 100;
    }
    
    /**
     * Sets text sizes and offsets per density bucket. 160 and 240 dpi share one set, 120 dpi gets
     * smaller text and a 35-pixel pie, and other densities reuse the 160 values. A radius passed
     * by the caller survives only in the three listed buckets; the fallback branch always sets 40.
     */
    protected void pieSetData(Context context) {
        DisplayMetrics densityDpi = new DisplayMetrics();
        densityDpi = context.getResources().getDisplayMetrics();
      if(densityDpi.densityDpi == 160){
            labelTextSize = 12;
            valueTextSize = labelTextSize+2;
            freeLeftOffset = 90;
            leftPadding = 20;
            rigtLeftOffset = 110;
            if(radius == 0)
                radius = 40;    
            textX  = 60;
            center_x = 40;
            center_y= 40;
            textValAdjust = 55;
            dim    = 100;
        }else if (densityDpi.densityDpi == 240){
            labelTextSize = 12;
            valueTextSize = labelTextSize+2;
            freeLeftOffset = 90;
            leftPadding    = 20;
            rigtLeftOffset = 110;
            if(radius == 0)
                radius = 40;
            textX  = 60;
            center_x = 40;
            center_y= 40;
            textValAdjust = 55;
            dim    = 100;  
        }else if (densityDpi.densityDpi == 120){
            labelTextSize = 10;
            valueTextSize = labelTextSize;
            freeLeftOffset = 70;
            leftPadding = 5;
            rigtLeftOffset = 80;
            if(radius == 0)
                radius = 35;    
            textX  = 50;
            center_x = 35;
            center_y= 35;
            textValAdjust = 48;
            dim    = 85;  
        }
        else{
            labelTextSize = 12;
            valueTextSize = labelTextSize+2;
            freeLeftOffset = 90;
            leftPadding = 20;
            rigtLeftOffset = 110;
            radius = 40;    
            textX  = 60;
            center_x = 40;
            center_y= 40;
            textValAdjust = 55;
            dim    = 100;
        }
    }   
    
    @Override
    public void drawContent(Context context, Canvas canvas) {
        // Each block saves and restores around its translate so the offsets never add up.
        // Background and wedge share the leftPadding shift and 5-pixel top margin, which lands the
        // wedge exactly on the circle.
        canvas.save();
        canvas.translate(leftPadding, 5);
        drawBackground(context,canvas);
        canvas.restore();
        
        canvas.save();
        canvas.translate(leftPadding, 5);
        drawSpinner(canvas);
        canvas.restore();
        
        canvas.save();
        // Legend row: at 160 dpi it starts 110 pixels right, with the used swatch spanning x 0 to
        // 30 and the free swatch 90 to 120.
        canvas.translate(rigtLeftOffset, 30);
        textPaint.setColor(nortoncolor);
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, 30, 15, textPaint);
        
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(labelTextSize);
        // textPaint is center-aligned, so x=15 centers the label on the 30-pixel swatch; the value
        // text sits at textValAdjust, 55 pixels in at 160 dpi.
        canvas.drawText(context.getResources().getString(R.string.sys_monitor_sdcard_used), 15, 13, textPaint);
        
        textPaint.setTextSize(valueTextSize);
        canvas.drawText(title1, textValAdjust, 13, textPaint);
        
        textPaint.setColor(context.getResources().getColor(R.color.dkgray));
        canvas.drawRect(freeLeftOffset, 0, freeLeftOffset+30, 15, textPaint);
        
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(labelTextSize);
        canvas.drawText(context.getResources().getString(R.string.sys_monitor_sdcard_free), freeLeftOffset+15, 13, textPaint);
        
        textPaint.setTextSize(valueTextSize);
        canvas.drawText(title2, freeLeftOffset+textValAdjust, 13, textPaint);
        //----- Texts values 
   
        textPaint.setTextSize(valueTextSize);
        // valueStr is drawn when a menu title was given and title3 otherwise, both at textX and 35
        // pixels below the legend origin.
        if(menuTitle != null)
            canvas.drawText(valueStr, textX, 35, textPaint);
        else
            canvas.drawText(title3, textX, 35, textPaint);
        canvas.restore();      
    }

    /**
     * Changes color, style and stroke width on the shared textPaint, which is why drawContent sets
     * color and style again before the legend.
     */
    protected final void drawBackground(Context context, Canvas canvas) {
        textPaint.setColor(context.getResources().getColor(R.color.pie_bkg_color));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(0.3f);
        canvas.drawCircle(center_x, center_y, radius, textPaint);
    }

    protected final void drawSpinner(Canvas canvas) {
        // Start angle 270 points straight up in canvas angles; useCenter true closes the shape to
        // the center, giving a filled wedge instead of a bare arc.
        canvas.drawArc(arcBounds, 270, sweepAngle, true, arcPaint);
    }    
}
