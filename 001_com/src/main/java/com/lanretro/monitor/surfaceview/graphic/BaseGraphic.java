/*
 * Abstract base for drawn graphics. The constructor reads the display metrics once to pick a title
 * size and to record the density and screen size. It also prepares one anti-aliased,
 * center-aligned text paint at size 16 for subclasses to reuse. initialize only calls the abstract
 * setup, while drawContent and getMaxValue are empty defaults, the latter returning 0, that
 * subclasses may override.
 */
package com.lanretro.monitor.surfaceview.graphic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.lanretro.monitor.utils.MonitorUtils;

/**
 * The base class for all the graphics
 */
public abstract class BaseGraphic {

    /**
     * Shared by every drawing step of a subclass, so each step must set the color, style and size
     * it needs rather than rely on what an earlier step left.
     */
    protected Paint textPaint;
    protected float screenWidth, screenHeight;
    protected BaseGraphic(Context context) {
        textPaint = new Paint();
        screenWidth=0.0f;
        screenHeight=0.0f;
        density = 1.0f;
        
        DisplayMetrics densityDpi = new DisplayMetrics();
        densityDpi = context.getResources().getDisplayMetrics();
        // Maps densityDpi to a title size: 160 gives 18, 240 gives 22, 120 gives 14, and any other
        // density falls back to 18.
        if(densityDpi.densityDpi == 160)
            titleSize = 18;
        else if (densityDpi.densityDpi == 240)
            titleSize = 22;
        else if (densityDpi.densityDpi == 120)
            titleSize = 14;
        else
            titleSize = 18;
        
        density = context.getResources().getDisplayMetrics().density;
        screenWidth = MonitorUtils.getScreenWidth(context);
        screenHeight =  MonitorUtils.getScreenHeight(context);
        
        // set default constraints
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(16);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    protected float density;
    protected String label;
    protected int titleSize;

    protected void drawContent(Context context, Canvas canvas) {
    }
     
    public int getMaxValue() {
        return 0;
    }
    
    /**
     * The height is the vertical extent of the glyphs' pixel bounds at the given size, not the
     * font's full ascent plus descent; a new Paint is used so the shared textPaint keeps its
     * settings.
     */
    public static float measureTextHeight(String text, float textSize) {
        Paint textPaint  = new Paint();
        textPaint.setTextSize(textSize); // set the text size into the textPaint
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length() - 1, bounds); // the rect for your text
        float textHeight = Math.abs(bounds.bottom - bounds.top);
        return textHeight;
    }
    
    /**
     * Forwards to setup only; savedInstanceState is not used.
     */
    protected void initialize(Context context, Bundle savedInstanceState) {
        setup(context);
    }

    protected abstract void setup(Context context);
}
