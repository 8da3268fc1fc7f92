/*
 * Shows the license text layout and sets the title color from the nortoncolor resource.
 */
package com.lanretro.monitor;

import android.app.Activity;
import android.os.Bundle;

public class EulaDisplayView extends Activity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.eula_display_view_layout);
		
		//set title bar color
		this.setTitleColor(getResources().getColor(R.color.nortoncolor));
    }
}
