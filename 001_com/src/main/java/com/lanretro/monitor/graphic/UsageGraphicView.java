/*
 * Draws two labelled usage meters stacked in one fixed-height view. Each meter is a dark track
 * with percent tick marks, a coloured fill for the used share and a used/total figure at the right
 * edge. The setters store each pair of amounts and recompute its whole percent. onDraw sizes both
 * fills from those percents and the screen width, then draws label, track, fill and text for the
 * first meter and again, lower down, for the second. Widths come from the screen width held in
 * static fields and from a label width picked by screen density; text goes through a
 * UsageFormatter that defaults to plain numbers.
 */
package com.lanretro.monitor.graphic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.lanretro.monitor.R;
import com.lanretro.monitor.utils.NumberFormatUtils;
import com.lanretro.monitor.utils.MonitorUtils;

public class UsageGraphicView extends View {

	/**
	 * Static, so each constructor overwrites these fields and every instance reads the last values
	 * written.
	 */
	public static float screenWidth;
	public static float screenHeight;

	private final Paint labelPaint = new Paint();
	private final Paint textPaint = new Paint();
	private final Rect trackRect = new Rect();
	private final Rect usage1Rect = new Rect();
	private final Rect usage2Rect = new Rect();
	/**
	 * Label for each meter. onDraw reads elements 0 and 1, so set at least two before the view
	 * draws.
	 */
	private String[] progressMsgs = null;

	private long used1 = 0;
	private long used2 = 0;
	private long total1 = 0;
	private long total2 = 0;
	private int percent1 = 0;
	private int percent2 = 0;
	/**
	 * Pixels left of the track that are reserved for the label; the track and the fill span the
	 * screen width minus this.
	 */
	private int labelWidth = 0;
	private int textOffset = 0;
	private int textSizeLarge = 0;
	private int textSizeSmall = 0;
	private UsageFormatter formatter;

	public UsageGraphicView(final Context context) {
		this(context, null);
	}

	public UsageGraphicView(final Context context, final AttributeSet attrs) {

		super(context, attrs);
		screenWidth = MonitorUtils.getScreenWidth(getContext());
		screenHeight = MonitorUtils.getScreenHeight(getContext());
		progressMsgs = null;
		used1 = 0;
		used2 = 0;
		total1 = 0;
		total2 = 0;
		percent1 = 0;
		percent2 = 0;
		labelWidth = 0;
		textOffset = 0;
		textSizeLarge = 0;
		textSizeSmall = 0;
		textSizeLarge = NumberFormatUtils.parseInt(context.getResources()
				.getString(R.string.text_size_16));
		textSizeSmall = NumberFormatUtils.parseInt(context.getResources()
				.getString(R.string.text_size_14));

		setFocusable(true);

		labelPaint.setAntiAlias(true);
		labelPaint.setTextSize(textSizeLarge);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setPathEffect(new CornerPathEffect(2f));

		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSizeLarge);
		textPaint.setTextAlign(Paint.Align.CENTER);

		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		// Medium, low and high density each map to a fixed label width and text offset; any other
		// density uses the medium values of 120 and 90.
		if (dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {

			labelWidth = 120;
			textOffset = 90;
		} else if (dm.densityDpi == DisplayMetrics.DENSITY_HIGH) {

			labelWidth = 140;
			textOffset = 110;
		} else if (dm.densityDpi == DisplayMetrics.DENSITY_LOW) {

			labelWidth = 100;
			textOffset = 70;
		} else {
			labelWidth = 120;
			textOffset = 90;

		}

		// The track is 10 pixels high. The fills are 8 high and drawn one pixel lower, leaving a
		// one-pixel border above and below.
		trackRect.set(0, 0, (int) screenWidth - labelWidth, 10);

		// The amounts are zero here, so both percents start at 0.
		percent1 = computePercent(used1, total1);
		percent2 = computePercent(used2, total2);
		usage1Rect.set(0, 0, ((int) screenWidth - labelWidth) * percent1 / 100,
				8);
		usage2Rect.set(0, 0, ((int) screenWidth - labelWidth) * percent2 / 100,
				8);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		// Ignores the measure specs: the size is always the screen width less 20, by 110 pixels.
		setMeasuredDimension((int) screenWidth - 20, 110);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		if (formatter == null) {
			formatter = new DefaultUsageFormatter(this);
		}
		// Fill widths round down: a 360-pixel track at 34% gives 122 pixels.
		usage1Rect.set(0, 0, ((int) screenWidth - labelWidth) * percent1 / 100,
				8);
		usage2Rect.set(0, 0, ((int) screenWidth - labelWidth) * percent2 / 100,
				8);

		canvas.save();
		// First meter: the label baseline is at y 20 and the text ends 10 pixels left of the
		// track, which starts at textOffset.
		canvas.translate(textOffset - 10, 20f);
		drawLabel(canvas, textPaint, progressMsgs[0]);
		canvas.restore();

		canvas.save();
		canvas.translate(textOffset, 10f);
		drawGrid(canvas, trackRect, labelPaint);
		canvas.restore();

		canvas.save();
		canvas.translate(textOffset, 11f);
		drawUsageBar(canvas, usage1Rect, labelPaint, percent1);
		canvas.restore();

		canvas.save();
		canvas.translate(textOffset - 10, 75f);
		drawLabel(canvas, textPaint, progressMsgs[1]);
		canvas.restore();

		canvas.save();
		canvas.translate(textOffset, 65f);
		drawGrid(canvas, trackRect, labelPaint);
		canvas.restore();

		canvas.save();
		canvas.translate(textOffset, 66f);
		drawUsageBar(canvas, usage2Rect, labelPaint, percent2);
		canvas.restore();

		final String used1Text = formatter.formatUsed(used1);
		final String total1Text = formatter.formatTotal(total1);
		final String used2Text = formatter.formatUsed(used2);
		final String total2Text = formatter.formatTotal(total2);

		final Paint.Align align = labelPaint.getTextAlign();
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setTextSize(textSizeLarge);
		// Each figure's width is the used text at the large size plus the slash and total at the
		// small size. Translating by getWidth() minus that width minus 10 puts the figure's right
		// edge 10 pixels from the view's edge.
		float len1 = textPaint.measureText(used1Text);
		textPaint.setTextSize(textSizeSmall);
		final float widthtotal1 = len1
				+ textPaint.measureText(getResources().getString(
						R.string.specialSlash)
						+ total1Text);

		textPaint.setTextSize(textSizeLarge);
		float len2 = textPaint.measureText(used2Text);
		textPaint.setTextSize(textSizeSmall);
		final float widthtotal2 = len2
				+ textPaint.measureText(getResources().getString(
						R.string.specialSlash)
						+ total2Text);
		canvas.save();
		canvas.translate(getWidth() - widthtotal1 - 10, 48);

		textPaint.setTextSize(textSizeLarge);

		textPaint.setColor(colorForPercent(percent1));

		// The used amount takes the meter's colour; the slash and total follow in white, starting
		// where the used text ends.
		canvas.drawText(used1Text, 0, 0, textPaint);

		textPaint.setTextSize(textSizeSmall);

		textPaint.setColor(Color.WHITE);

		canvas.drawText(
				getResources().getString(R.string.specialSlash) + total1Text,
				len1, 0, textPaint);

		canvas.restore();

		canvas.save();
		canvas.translate(getWidth() - widthtotal2 - 10, 103);

		textPaint.setColor(colorForPercent(percent2));

		textPaint.setTextSize(textSizeLarge);

		canvas.drawText(used2Text, 0, 0, textPaint);

		textPaint.setTextSize(textSizeSmall);

		textPaint.setColor(Color.WHITE);

		canvas.drawText(
				getResources().getString(R.string.specialSlash) + total2Text,
				len2, 0, textPaint);

		canvas.restore();
		// Leaves textPaint centred, using the alignment read from labelPaint.
		textPaint.setTextAlign(align);

	}

	private void drawGrid(final Canvas canvas, final Rect bar,
			final Paint paint) {

		int color = getResources().getColor(R.color.dkgray);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(bar, paint);

		// draw grid
		color = getResources().getColor(R.color.gray);
		paint.setColor(color);
		paint.setStrokeWidth(1f);

		// Draws 101 ticks from 0% to 100% inclusive; every fifth tick is 10 pixels long and the
		// rest are 4, and all start at the track's bottom edge. With a 360-pixel track the ticks
		// are 3.6 pixels apart, so tick 50 sits at x 180.
		for (int i = 0; i < 101; i++) {
			if (i % 5 != 0) {
				canvas.drawLine(i * ((screenWidth - labelWidth) / 100), 10,
						i * ((screenWidth - labelWidth) / 100), 14, paint);
			} else {
				canvas.drawLine(i * ((screenWidth - labelWidth) / 100), 10,
						i * ((screenWidth - labelWidth) / 100), 20, paint);
			}
		}
	}

	private int colorForPercent(final int percent) {

		// Up to 85% uses the colour resource, 86 to 95 a fixed RGB colour, and above 95 red; the
		// text and the fill share this colour.
		return percent <= 85 ? getResources().getColor(R.color.nortoncolor)
				: percent <= 95 ? Color.rgb(0xe5, 0x61, 0) : Color.RED;
	}

	private void drawUsageBar(final Canvas canvas, final Rect bar,
			final Paint paint, final int percent) {

		paint.setColor(colorForPercent(percent));
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(bar, paint);
	}

	/**
	 * Same rounding as the progress bar: it rounds up except from 99, so 1 of 3 gives 34 and 995
	 * of 1000 stays 99. A zero quota gives 0, and results are capped at 100.
	 */
	private static int computePercent(final long used, final long quota) {
		int percent;
		if (quota == 0) {
			percent = 0;
		} else {
			final long numerator = used * 100;
			percent = (int) (numerator / quota);
			if (numerator % quota != 0 && percent != 99) {
				percent++;
			}

			percent = (percent > 100) ? 100 : percent;
		}
		return percent;
	}

	private void drawLabel(final Canvas canvas, final Paint paint,
			final String label) {
		// Draws the label right-aligned so that it ends at the origin, then puts the paint's
		// alignment back; the text size and colour stay changed.
		final Paint.Align align = paint.getTextAlign();
		paint.setTextAlign(Paint.Align.RIGHT);

		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSizeSmall);
		canvas.drawText(label, 0, 0, paint);

		paint.setTextAlign(align);
	}

	public void setProgressMsg(final String[] msg) {

		this.progressMsgs = msg;
	}

	/**
	 * Each amount setter recomputes its meter's percent from the stored pair, so used and total
	 * may be set in either order. The new value shows at the next draw.
	 */
	public void setUsed1(final long used1) {

		this.used1 = used1;
		this.percent1 = computePercent(this.used1, this.total1);
	}

	public void setUsed2(final long used2) {

		this.used2 = used2;
		this.percent2 = computePercent(this.used2, this.total2);
	}

	public void setTotal1(final long total1) {

		this.total1 = total1;
		this.percent1 = computePercent(this.used1, this.total1);
	}

	public void setTotal2(final long total2) {

		this.total2 = total2;
		this.percent2 = computePercent(this.used2, this.total2);
	}

	public void setFormatter(final UsageFormatter f) {

		this.formatter = f;
	}

	/**
	 * Overrides the computed percent until the next setUsed1 or setTotal1.
	 */
	public void setmUsagePercents1(final int mUsagePercent1) {
		this.percent1 = mUsagePercent1;
	}

	public void setmUsagePercents2(final int mUsagePercent2) {
		this.percent2 = mUsagePercent2;
	}

}
