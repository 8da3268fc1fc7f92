/*
 * Builds menu cells in code from parallel arrays of labels and icon resource ids, one cell per
 * label, with no layout inflation. Each cell is a vertical column on the menu item background: a
 * top border, a 40 dp icon, a 50 dp label and a bottom border. A horizontal container around it
 * adds 1 pixel black borders between neighbouring cells. Both getView and getItem build a fresh
 * cell on each call, so views are never recycled.
 */
package com.lanretro.monitor;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class MenuItemAdapter extends BaseAdapter {

private Context context;
	
	private String[] labels;
	/**
	 * Indexed in step with labels, so it must be at least as long as labels.
	 */
	private int[] iconIds;
	private int textSize;
	private int textColor;
	private int count;
	
	public MenuItemAdapter(final Context context, final String[] labels, final int[] iconIds, final int textSize, final int textColor) {
		this.context = context;
		// Label text is always white at size 14.
		this.textColor = Color.WHITE;
		this.labels = labels;
		this.textSize = 14;
		this.iconIds = iconIds;
		// Used to spot the last cell, which gets no right border.
		this.count = labels.length;
	}

    @Override
    public final int getCount() {
        return labels.length;
    }

    @Override
    public final Object getItem(int index) {
        return createItemView(index);
    }

    @Override
    public final long getItemId(int index) {
        return index;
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
    	TextView leftSeparator = new TextView(context);
    	leftSeparator.setBackgroundColor(Color.BLACK);
    	TextView bottomSeparator = new TextView(context);
    	bottomSeparator.setBackgroundColor(Color.BLACK);
    	TextView rightSeparator = new TextView(context);
    	rightSeparator.setBackgroundColor(Color.BLACK);
    	LinearLayout.LayoutParams sepParams = new LinearLayout.LayoutParams(1, LayoutParams.FILL_PARENT);
    	ViewGroup.LayoutParams horizontalSepParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, 1);
    	LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    	
    	ImageView imageView = new ImageView(context);
    	imageView.setBackgroundResource(iconIds[index]);
    	layout.addView(topSeparator, horizontalSepParams);
    	// Sizes are dp scaled by screen density. At density 2.0 the icon is 80 by 80 pixels and
    	// the label row is 100 pixels high. The int cast truncates, so density 1.5 gives a 60
    	// pixel icon.
    	layout.addView(imageView, new LinearLayout.LayoutParams(new ViewGroup.LayoutParams((int)(40 * context.getResources().getDisplayMetrics().density), (int)(40 * context.getResources().getDisplayMetrics().density))));    	
    	layout.addView(textView, new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, (int)(50 * context.getResources().getDisplayMetrics().density))));
    	layout.addView(bottomSeparator, horizontalSepParams);
    	layout.setBackgroundResource(R.drawable.home_menu_item_background);
    	
    	// A left border is added only after the first cell and a right border only before the
    	// last. Interior neighbours therefore show two 1 pixel lines, the outer edges show none,
    	// and a single label gets neither.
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
    public final View getView(int index, View view, ViewGroup parent) {
    	return createItemView(index);
    }

}
