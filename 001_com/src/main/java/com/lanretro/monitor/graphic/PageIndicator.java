/*
 * Shows a strip of up to five app icons, taken from the "pkg_name" column of a cursor, and marks
 * the current row by giving its icon the first icon's layout params while the others get the
 * second's. After setCursor and an optional setPosition, setImageViewsVisible fills the slots
 * starting at position. advance and retreat then step position and the marked slot together,
 * wrapping each by the row count and slot count. When the mark wraps past either end, loadIcons
 * refills every slot so the new row lands in slot 0 going forward or in the last slot going back.
 */
package com.lanretro.monitor.graphic;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanretro.monitor.R;

/** Custom view to indicate the position of the fling view */

public class PageIndicator extends LinearLayout{

    /**
     * Index 0 holds the selected icon's params and index 1 those for every other icon; both are
     * read from the inflated views.
     */
    LayoutParams[] layoutParams;
    ImageView[] icons;
    Context context;
    /**
     * Slot whose icon now carries the selected params; it is reset before the mark moves.
     */
    int currentIndex = 0;
    /**
     * Cursor row of the marked icon, wrapped back into 0..count-1 by moveIcons.
     */
    int position = 0;
    int slotIndex = 0;
    int visibleCount = 0;
    Cursor cursor;
    final int maxVisible = 5;

    public PageIndicator(Context context) {
        super(context);
               
        this.context = getContext();
        layoutParams = new LayoutParams[2];
        
        
    }
    
    
    
    public PageIndicator(Context context, AttributeSet attrs){
        super(context, attrs);
        
        this.context = getContext();
        layoutParams = new LayoutParams[2];
               
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LayoutInflater layoutInflater;

        // The cast needs the view to live in an Activity; the layout must supply fling_icon0 to
        // fling_icon4.
        layoutInflater = ((Activity)context).getLayoutInflater();
        layoutInflater.inflate(R.layout.app_detail_fling_indicator, this);

    }




	 /**
	  * Needs setCursor first and at least one row, since icons[0] is read. With 7 rows
	  * visibleCount becomes 5, with 3 rows it becomes 3.
	  */
	 public void setImageViewsVisible() {

	     //only show up to maxVisible icons
	     if (cursor.getCount() >= maxVisible) {

	    	 icons = new ImageView[maxVisible]; 
	    	 visibleCount = maxVisible;
	    	  
	     }   
	     else {

	    	 icons = new ImageView[cursor.getCount()];
	    	 visibleCount = cursor.getCount();
	     }
	     
     
	     // Fills icons[] from the layout views before they are touched below; slot 0 shows the row
	     // at position.
	     loadIcons(1);
	     for (int index = 0; index < visibleCount; index++) {
	    	 icons[index].setVisibility(View.VISIBLE);
	     }
	     
	     //layout params for the selected (0) and the other (1) icons
	     layoutParams[0] = (LayoutParams)icons[0].getLayoutParams();
	     // With a single icon both entries share its params.
	     layoutParams[1] = (LayoutParams)icons[icons.length < 2 ? 0 : 1].getLayoutParams();
	
	    
    }
	 
	 @Override
	 protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	 
		 super.onSizeChanged(w, h, oldw, oldh);
	 }
	 

  public final void advance(){

	 slotIndex++;
	 position++;
	 
	 // With 7 rows and 5 slots, after slot 4 the slot wraps to 0 while position goes on to 5.
	 if(slotIndex >= visibleCount)
		 slotIndex -= visibleCount;
	
	 
	 moveIcons(slotIndex, 1);
	  
  }  
  
 private void moveIcons(int slotIndex, int direction){

	 
	 if(direction == 1){

		 if(position >= cursor.getCount())
			  position -= cursor.getCount();
	 

		 // Reaching slot 0 going forward means every slot has been shown, so all are refilled from
		 // position: with 7 rows and position 5 they show rows 5, 6, 0, 1, 2.
		 if(this.slotIndex == 0)
			 //all icons are moved to the right, we gotta load new icons in
			 loadIcons(1);


		 // The old slot is cleared before the new one is set, so when both are the same slot it
		 // ends up selected.
		 icons[currentIndex].setLayoutParams(layoutParams[1]);
		 icons[slotIndex].setLayoutParams(layoutParams[0]);
	
	
		 currentIndex = slotIndex;
	
	 }
	 else{
	
		 if(position < 0)
			 position += cursor.getCount();
			 
		 
		 // Tests the field, which retreat left at -1, not the parameter already shifted by
		 // visibleCount.
		 if(this.slotIndex == -1){
			 
			 this.slotIndex += visibleCount;		 
			 // Fills backward so the last slot shows position: with position 4 and 5 slots, slots
			 // 4 down to 0 show rows 4 down to 0.
			 loadIcons(-1);
		 }
		 
		 icons[currentIndex].setLayoutParams(layoutParams[1]);
		 icons[slotIndex].setLayoutParams(layoutParams[0]);
		 
		
		 currentIndex = slotIndex;  
	 }
 }

 public final void retreat(){
	 
	 slotIndex--;
	 position--;
	 
	 // The shifted slot is passed while the field stays negative, so moveIcons can detect the
	 // wrap.
	 if(slotIndex<0){
		
		 //all icons are moved to the left, we gotta load new icons in	
		 moveIcons(slotIndex + visibleCount, -1);
	 }
	 else
		 moveIcons(slotIndex, -1);


	
 }
 
 public void setCursor(Cursor cursor){
	 this.cursor = cursor;
 }
 
 public void setPosition(int position){
	 this.position = position;
 }
 
 /**
  * A selection of 1 fills slots left to right from position; any other value fills them right to
  * left ending at position. Rows wrap around the cursor's count, and the cursor is put back on
  * position afterwards.
  */
 private void loadIcons(int selection){

	 
	 String pkgName;  
     PackageManager pm = context.getPackageManager();
     PackageInfo packageInfo;
     ApplicationInfo appInfo;
     int  columnIndex = cursor.getColumnIndex("pkg_name");
     int pos = position;
     

     
	 if(selection == 1){
        	 
        	 for(int icon = 0; icon < visibleCount; icon++){
        		
	        		 pos = position + icon;
	        		 if(pos >= cursor.getCount())
	        			 pos -= cursor.getCount();
	        	
	        		cursor.moveToPosition(pos);
	        		 
	        		 switch(icon){
	        		 
	        		 	case 0:
	        		 		icons[icon] = (ImageView) findViewById(R.id.fling_icon0);
	        		 		break;
	        		 	case 1:
	        		 		icons[icon] = (ImageView) findViewById(R.id.fling_icon1);
	        		 		break;
	        		 	case 2:
	        		 		icons[icon] = (ImageView) findViewById(R.id.fling_icon2);
	        		 		break;
	        		 	case 3:
	        		 		icons[icon] = (ImageView) findViewById(R.id.fling_icon3);
	        		 		break;
	        		 	case 4:
	        		 		icons[icon] = (ImageView) findViewById(R.id.fling_icon4);
	        		 		break;
	        		 		
	        		 }
	        		 pkgName = cursor.getString(columnIndex);
        	        	
	            	     
	        		 try{
	        		 packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS|PackageManager.GET_META_DATA);
	                  
	                 appInfo = packageInfo.applicationInfo;
	            	 icons[icon].setImageDrawable(appInfo.loadIcon(pm));
	        		 }
	        		 catch(PackageManager.NameNotFoundException nfe){
	        		 	// A package that cannot be found keeps the slot's previous drawable.
	        		 	nfe.printStackTrace();
	        		 }
            	 
        		 
        	 }
        	 
        	 cursor.moveToPosition(position);
        	
     }
     else{
    		 
    		 for(int icon = 0; icon < visibleCount; icon++){
        		
        		 pos = position - icon;
        		 if(pos < 0)
        			 pos += cursor.getCount();
      
        		 cursor.moveToPosition(pos);
        		 
        		 // The slot counts down from the last one as icon counts up.
        		 switch(visibleCount - 1 - icon){
        		 
	        		 case 0:
	        		 	icons[visibleCount - 1 - icon] = (ImageView) findViewById(R.id.fling_icon0);
	        		 	break;
	        		 case 1:
	        			icons[visibleCount - 1 - icon] = (ImageView) findViewById(R.id.fling_icon1);
	        		 	break;
	        		 case 2:
	        			icons[visibleCount - 1 - icon] = (ImageView) findViewById(R.id.fling_icon2);
	        		 	break;
	        		 case 3:
	        			icons[visibleCount - 1 - icon] = (ImageView) findViewById(R.id.fling_icon3);
	        		 	break;
	        		 case 4:
	        			icons[visibleCount - 1 - icon] = (ImageView) findViewById(R.id.fling_icon4);
	        		 	break;
	        		 		
        		 }
        		 pkgName = cursor.getString(columnIndex);
    	        	
            	     
        		 try{
        		 packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS|PackageManager.GET_META_DATA);
                  
                 appInfo = packageInfo.applicationInfo;
        		 icons[visibleCount - icon - 1].setImageDrawable(appInfo.loadIcon(pm));
        		 }
        		 catch(PackageManager.NameNotFoundException ne){
        		 	ne.printStackTrace();
        		 }
        		 
        	 
    		 }
    		 cursor.moveToPosition(position);

     }

  }
    	
}
