package com.lanretro.monitor.surfaceview.graphic;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.lanretro.monitor.SimpleStorageUsageViewAttributes;

/**
 * A small pie of the used internal storage or SD card, drawn by the pie graphics.
 */
public class SimpleStorageUsageView extends View {

    private final int type;
    private final int radius;
    private SdCardPieGraphic graphic;
    private Bitmap bitmap;

    public SimpleStorageUsageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                SimpleStorageUsageViewAttributes.SimpleStorageUsageView);
        type = a.getInt(SimpleStorageUsageViewAttributes.SimpleStorageUsageView_type, 0);
        radius = a.getDimensionPixelSize(SimpleStorageUsageViewAttributes.SimpleStorageUsageView_pie_radius, 0);
        a.recycle();
    }

    /** Reads the storage sizes again and redraws the pie. */
    public void start() {
        if (graphic == null) {
            if (type == 0) {
                graphic = new InternalStoragePieView(getContext(), null, radius);
            } else {
                graphic = new SdCardPieView(getContext(), null, radius);
            }
        } else {
            graphic.setup(getContext());
        }
        recycleBitmaps();
        if (graphic.title1 == null) {
            return; // no storage to show
        }
        bitmap = Bitmap.createBitmap(graphic.radius * 2 + 1, graphic.radius * 2 + 1, Bitmap.Config.ARGB_8888);
        graphic.drawContent(getContext(), new Canvas(bitmap));
        invalidate();
    }

    public void recycleBitmaps() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }
}
