/*
 * Builds text-only menu cells in code from an array of labels, using the given text size and font
 * color on the menu item background. Each cell puts a 1 pixel black top border above a 50 dp
 * label, with no bottom border. A horizontal container adds 1 pixel left and right borders between
 * neighbouring cells. The constructor also prebuilds one padded TextView per label, but getView
 * and getItem build fresh cells on each call, so the prebuilt views only supply the count and the
 * item ids.
 */
package com.lanretro.monitor;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class TextMenuAdapter extends BaseAdapter {
	
	private Context context;
	
	private String[] labels;
	private TextView[] views;
	private int textSize;
	private int textColor;
	private int count;
	private int dividerColor;
	private int selectedIndex;
	
	public TextMenuAdapter(final Context context, final String[] labels, final int textSize, final int fontColor, final int selectedFillColor, final int sepColor) {
		this.context = context;
		this.textColor = fontColor;
		this.dividerColor = Color.LTGRAY;
		this.selectedIndex = -1;
		
		// Sized from labels, so getCount always equals labels.length.
		this.views = new TextView[labels.length];
		this.textSize = textSize;
		this.labels = labels;
		this.count = labels.length;
		
		for (int i = 0; i < labels.length; i++) {
			this.views[i] = new TextView(this.context);
	    	this.views[i].setText(labels[i]);
	    	this.views[i].setTextSize(textSize);
	    	this.views[i].setTextColor(this.textColor);
	    	this.views[i].setGravity(Gravity.CENTER);
	    	// Padding is in pixels, 10 on each side.
	    	this.views[i].setPadding(10, 10, 10, 10);
		}
	}

    @Override
    public final int getCount() {
        return views.length;
    }

    @Override
    public final Object getItem(int index) {
        return createItemView(index);
    }

    @Override
    public final long getItemId(int index) {
        // The prebuilt views are never given an id, so getId returns View.NO_ID, which is -1, for
        // every row.
        return (long)views[index].getId();
    }
    
    private LinearLayout createItemView(int index) {
    	LinearLayout container = new LinearLayout(context);
    	container.setOrientation(LinearLayout.HORIZONTAL);
    	container.setGravity(Gravity.CENTER);
    	LinearLayout layout = new LinearLayout(context);    	
    	layout.setOrientation(LinearLayout.VERTICAL);
    	layout.setGravity(Gravity.CENTER);
    	TextView textView = new TextView(context);    	
    	textView.setText(labels[index]);
    	textView.setTextSize(textSize);
    	textView.setTextColor(textColor);
    	textView.setGravity(Gravity.CENTER);
    	
    	// draw borders
    	TextView topSeparator = new TextView(context);
    	topSeparator.setBackgroundColor(Color.BLACK);
    	TextView bottomSeparator = new TextView(context);
    	bottomSeparator.setBackgroundColor(Color.BLACK);
    	TextView leftSeparator = new TextView(context);
    	leftSeparator.setBackgroundColor(Color.BLACK);
    	TextView rightSeparator = new TextView(context);
    	rightSeparator.setBackgroundColor(Color.BLACK);
    	
    	LinearLayout.LayoutParams sepParams = new LinearLayout.LayoutParams(1, LayoutParams.FILL_PARENT);
    	LinearLayout.LayoutParams horizontalSepParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
    	LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

    	layout.addView(topSeparator, horizontalSepParams);
    	// 50 dp scaled by density and truncated: density 1.5 gives 75 pixels.
    	layout.addView(textView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)(50 * context.getResources().getDisplayMetrics().density)));
    	layout.setBackgroundResource(R.drawable.home_menu_item_background);
    	
    	// The first cell gets no left border and the last gets no right border, so a single label
    	// gets neither.
    	if (index != 0) {
    		container.addView(leftSeparator, sepParams);
    	}    	
    	container.addView(layout, fillParams);
    	if (index != count - 1) {    		
    		container.addView(rightSeparator, sepParams);
    	}
    	
    	return container;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {    
    	return createItemView(position);
    }

}
