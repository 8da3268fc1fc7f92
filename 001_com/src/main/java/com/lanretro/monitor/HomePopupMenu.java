/*
 * Builds a full-width popup whose vertical layout puts a four-column grid of home menu items above
 * an optional single-row grid filled from a TextMenuAdapter. The constructor wires both grids'
 * click listeners and sets the popup's background, animation and focus. The home grid gets its
 * adapter only later, through setAdapter. Showing through showAsDropDown and every dismiss report
 * to an optional MenuStateListener, and the inner grid closes the popup when the menu key reaches
 * it.
 */
package com.lanretro.monitor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A popup window holding a grid of home menu items and, optionally, a second grid of further options.
 */
public final class HomePopupMenu extends PopupWindow {
	/**
	 * Kept so dismiss can load the pop-down animation.
	 */
	private Context context;
    /**
     * Stays null when the constructor was given no adapter, and no lower grid is built then.
     */
    private TextMenuAdapter adapter;
    private LinearLayout rootLayout;
    private GridView gridView;
    private HomeMenuGridView homeGrid;
    
    private MenuStateListener menuStateListener;
    
	public HomePopupMenu(Context context, AdapterView.OnItemClickListener gridItemClickListener, AdapterView.OnItemClickListener homeGridItemClickListener, TextMenuAdapter adapter, int backgroundColor, int height) {
    	super(context);
    	this.context = context;

		rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		
		if (adapter != null) {
			gridView = new GridView(context);
			
			gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// One column per item keeps all items in a single row, so an adapter with 5 items
			// gives 5 columns that share the width; the count is read only here, so later changes
			// to the item count do not change the columns.
			gridView.setNumColumns(adapter.getCount());
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			
			// Hard coding spacing here.
			gridView.setVerticalSpacing(2);
			gridView.setHorizontalSpacing(2);
			
			gridView.setGravity(Gravity.CENTER);
	
			gridView.setOnItemClickListener(gridItemClickListener);
			gridView.setAdapter(adapter);
			
			// Don't display the highlighter.
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			
			this.adapter = adapter;
		}
		
		// The popup is passed in so the grid can dismiss it when the menu key is pressed.
		homeGrid = new HomeMenuGridView(this, context);
		
		homeGrid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Don't display the highlighter.
		homeGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		homeGrid.setNumColumns(4);
		homeGrid.setHorizontalSpacing(2);
		homeGrid.setVerticalSpacing(2);
		
		homeGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		
		// These calls come after the spacing of 2 set just above, so the home grid ends up with no
		// gaps between cells.
		homeGrid.setVerticalSpacing(0);
		homeGrid.setHorizontalSpacing(0);
		homeGrid.setPadding(0, 0, 0, 0);
		
		homeGrid.setGravity(Gravity.CENTER);
		homeGrid.setOnItemClickListener(homeGridItemClickListener);
		
		// So the menu key press reaches the grid and we can hide the popup when in focus
		homeGrid.setFocusableInTouchMode(true);
    	
    	// The home grid is added first, so the optional row sits beneath it.
    	rootLayout.addView(homeGrid);
    	
    	if (gridView != null) {
    		rootLayout.addView(gridView);
    	}

        this.setContentView(rootLayout);
        
        // Width as wide as the screen
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        
        this.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        this.setAnimationStyle(R.style.PopupAnimation);
        // A focusable popup takes key events, which lets the menu key reach the home grid.
        this.setFocusable(true);
    }
    
    /**
     * The home grid is built without an adapter and shows no items until this is called.
     */
    public final void setAdapter(MenuItemAdapter homeGridAdapter) {
    	homeGrid.setAdapter(homeGridAdapter);
    }
	
	@Override
	public final void dismiss() {
		// The animation is started on the content just before the window itself is removed.
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.menu_pop_down);
		rootLayout.startAnimation(animation);
		super.dismiss();
		
		// onMenuUp runs after every dismiss, including the one triggered by the menu key.
		if (menuStateListener != null) {
			menuStateListener.onMenuUp();
		}
	}
	
	@Override
	public final void showAsDropDown(final View anchor, final int xoff, final int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);
		
		// Only this show method notifies the listener; other ways of showing the popup are not
		// overridden here.
		if (menuStateListener != null) {
			menuStateListener.onMenuDown();
		}
	}
	
	public final void setMenuStateListener(MenuStateListener menuStateListener) {
		this.menuStateListener = menuStateListener;
	}
	
	public class HomeMenuGridView extends GridView {
		final HomePopupMenu owner;
		
		public HomeMenuGridView(final HomePopupMenu owner, Context context) {
			super(context);
			
			this.owner = owner;
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The menu key closes a showing popup, and the event still goes on to the normal
			// GridView handling.
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				if (owner.isShowing()) {
					owner.dismiss();
				}
			}
			
			return super.onKeyDown(keyCode, event);
		}
	}
}
