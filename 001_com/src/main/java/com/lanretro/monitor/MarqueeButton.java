package com.lanretro.monitor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * This is a button that always has focus - so that the marquee text on the button can scroll
 *
 */
public class MarqueeButton extends Button {

    public MarqueeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public MarqueeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public MarqueeButton(Context context) {
        super(context);
    }


    /**
     * Returning true so the marquee text on the button will scroll
     */
    @Override
    public boolean isFocused() {
        // Real focus is unchanged. Only callers of isFocused, such as the marquee drawing, see the
        // button as focused.
        return true;
    }
}
