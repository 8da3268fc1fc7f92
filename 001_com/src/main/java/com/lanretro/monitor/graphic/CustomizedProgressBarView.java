/*
 * Draws a thin horizontal usage bar: a full-width gray track with a coloured fill whose length is
 * the used share of the plan, in whole percent. Callers set the used amount and the plan total,
 * then call updateProgress, which turns them into usagePercent and asks for a redraw. onDraw
 * paints from that percent and from the width captured in onLayout. A ProgressFormatter turns the
 * two amounts into text for getUsedText and getTotalText; if none is set, onDraw installs a
 * default that prints plain numbers.
 */
package com.lanretro.monitor.graphic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.lanretro.monitor.R;

public class CustomizedProgressBarView extends View {

    /**
     * Width in pixels. It is zero until onLayout runs, so the fill has no length before the first
     * layout.
     */
    int viewWidth;
    int viewHeight;

	private final Paint			barPaint	= new Paint();
	private final Paint			textPaint	= new Paint();
	private final Rect			backgroundRect	= new Rect();
	private final Rect 			progressRect	= new Rect();
	protected float density = 1.0f;

    private long				usedData		= 0;
    private long				totalPlan		= 0;
    private ProgressFormatter	formatter;
    /**
     * Whole percent from 0 to 100, set by computePercent or setmUsagePercents. onDraw reads only
     * this value, not the raw amounts.
     */
    private int                 usagePercent    = 0;

    public CustomizedProgressBarView(final Context context)
    {
            this(context, null);

    }

    public CustomizedProgressBarView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        viewWidth = viewHeight = 0;


        setFocusable(true);
        density = context.getResources().getDisplayMetrics().density;

        barPaint.setAntiAlias(true);
        barPaint.setTextSize(16f);
        barPaint.setTextAlign(Paint.Align.CENTER);
        barPaint.setPathEffect(new CornerPathEffect(2f));

        textPaint.setAntiAlias(true);
        textPaint.setTextSize(16f);
        textPaint.setTextAlign(Paint.Align.CENTER);



        viewWidth = getWidth();
        viewHeight = getHeight();

        computePercent();

    }

    public final void updateProgress() {

        computePercent();

        // Bar height is 2dp rounded to pixels: density 1.5 gives (int)(3.0 + .5) = 3.
        progressRect.set(0, 0, viewWidth*usagePercent/100, (int)(2 * density + .5));

        postInvalidate();
    }

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
	  
        // The default formatter is only created here, so getUsedText and getTotalText need
        // setFormatter or an earlier draw.
        if(formatter == null) {
            formatter = new DefaultProgressFormatter(this);
        }

		final Paint paint = barPaint;
        final Rect rect = backgroundRect;

        canvas.save();
        canvas.translate(0, 0);

		rect.set(0, 0, viewWidth, (int)(2 * density + .5));
        paint.setColor(getResources().getColor(R.color.gray));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paint);

        canvas.restore();
        canvas.save();
        canvas.translate(0, 0);

        // Fill width rounds down: a width of 300 at 34% gives 102 pixels.
        progressRect.set(0, 0, viewWidth*usagePercent/100, (int)(2 * density + .5));
        // Up to 85% uses the green resource, 86 to 95 a fixed RGB colour, and anything higher red.
        paint.setColor(usagePercent <= 85 ? getResources().getColor(R.color.overage_progress_bar_green)
                : (usagePercent <= 95 ? Color.rgb(0xe5, 0x61, 0) : Color.RED));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(progressRect, paint);

        canvas.restore();
	}
	
	
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right,
            final int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        viewWidth = getWidth();
        viewHeight = getHeight();

    }
    
    
    private void computePercent(){

    	int percent;
		// Rounds up to the next whole percent, except that 99 never rounds up to 100, so only a
		// full plan reads 100. For example, 1 of 3 gives 33 remainder 1, so 34, while 995 of 1000
		// stays 99. A zero total gives 0, and over-use is capped at 100.
		if (totalPlan == 0) {
			percent = 0;
		} else {
			long numerator = usedData * 100;
			percent = (int)(numerator / totalPlan);
			if (numerator % totalPlan != 0 && percent != 99) 
                percent++;

			percent = (percent > 100) ? 100 : percent;
		}
		
		this.usagePercent = percent;
		
    	
    }

    public final long getUsedData() {
        return usedData;
    }

    /**
     * Does not recompute the percent; call updateProgress afterwards, and the same holds for
     * setTotalPlan.
     */
    public void setUsedData(long mUsedData) {
        this.usedData = mUsedData;
    }

    public final long getTotalPlan() {
        return totalPlan;
    }

    public void setTotalPlan(long mTotalPlan) {
        this.totalPlan = mTotalPlan;
    }

    public void setFormatter(ProgressFormatter formatter) {

        this.formatter = formatter;
    }

    /**
     * Overrides the computed percent until the next updateProgress.
     */
    public void setmUsagePercents(int mUsagePercents) {
        this.usagePercent = mUsagePercents;
    }

    public final String getUsedText() {
        return formatter.formatUsed(usedData);
    }

    public final String getTotalText() {
        return formatter.formatTotal(totalPlan);
    }

}
