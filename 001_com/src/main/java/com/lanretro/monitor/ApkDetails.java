/*
 * Shows a dialog-sized screen listing the stored apk files kept for one package, and lets the user
 * install, share or delete the selected one. onCreate reads the package name and size from the
 * launching intent and loads that package's entries from PackageDataCache. It drops entries whose
 * files are gone, sorts the rest, selects the highest versionCode and builds one label per entry.
 * data, choices and dataIndex are shared state: choices holds one label per data entry at the same
 * index, and each button acts on data.get(dataIndex). refreshChoices rebuilds the list later and
 * needs the adapter that onCreate creates.
 */
package com.lanretro.monitor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanretro.monitor.apps.PackageData;
import com.lanretro.monitor.apps.PackageDataCache;
import com.lanretro.monitor.utils.MonitorUtils;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ApkDetails extends Activity implements View.OnClickListener, Comparator {

	private Button installButton;
	private Button emailButton;
    private Button deleteButton;
	/**
	 * Shows the trimmed file path of the entry selected in onCreate.
	 */
	TextView choiceText;
    
    
    PackageDataCache ds;   
    /**
     * Null until onCreate loads it; afterwards it holds only entries whose files existed when last
     * checked.
     */
    List<PackageData> data = null;
    private ImageView iconView = null;
    
    private ListView dataList = null;
    private TextView headerTitle;
    private TextView apkTitle;
    /**
     * Read from the "size" extra and used only as part of the icon cache lookup.
     */
    private long apkSize;
    private String pkg;
    private Intent intent = null;
    /**
     * Set to 1 when the delete dialog opens; while it is non-zero, further delete clicks open no
     * new dialog.
     */
    int deleteInProgress = 0;   

    private PackageInfo installPackage;
    ApkDetailsAdapter adapter = null;
    
    ArrayList<String> choices = null;
    /**
     * Index into data of the entry that the install, share and delete buttons act on.
     */
    int dataIndex = 0;

    // Drops apks whose files are gone, rebuilds the choice list and selects the newest version again.
    void refreshChoices() {
    	// Cleared before rebuilding so that each label keeps the same index as its data entry.
    	choices.clear();
    	Iterator<PackageData> iter = data.iterator();
    	while (iter.hasNext()) {
    		PackageData item = iter.next();
    		if (!new File(item.file).exists())
    			iter.remove();
    	}
    	if (data.size() == 0) {
    		finish();
    	}

    	PackageData latest = null;
    	StringBuffer buf = new StringBuffer();
    	for (int index = 0; index < data.size(); index ++) {
    		buf.delete(0, buf.length());
    		PackageData item = data.get(index);
    		// Only a strictly greater versionCode replaces the pick, so on ties the earliest entry
    		// wins; for versionCodes [5, 7, 7] dataIndex ends at 1.
    		if (latest == null) {
    			dataIndex = index;
    			latest = item;
    		} else if (item.versionCode > latest.versionCode) {
    			dataIndex = index;
    			latest = item;
    		}

    		File file = new File(item.file);
    		Date lastModDate = new Date(file.lastModified());
    		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this);

    		// The label is the versionName followed by the formatted file size and the locale date
    		// of the file's last change, for example "1.2 (<size>, <date>)".
    		buf.append(item.versionName).append(" (")
    			.append(MonitorUtils.formatBytes(this, file.length())).append(", ")
    			.append(dateFormat.format(lastModDate)).append(")");

    		choices.add(buf.toString());
    	}
    	adapter.notifyDataSetChanged();
    }
    
	/**
	 * Orders entries newest first: a higher versionCode comes first, and equal versionCodes put
	 * the more recently modified file first.
	 */
	public int compare(Object arg0, Object arg1) {
		int result;

    	PackageData left = (PackageData)arg0;
    	PackageData right = (PackageData)arg1;

    	// Example: a left entry with versionCode 3 and a right entry with 5 give 2, which is
    	// positive, so the left entry sorts after the right one.
    	result = right.versionCode - left.versionCode; 
    	if (result == 0) {
        	File f0 = new File(left.file);
        	File f1 = new File(right.file);
        	result = (int)(f1.lastModified() - f0.lastModified());
        	
    	}
    	return result;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater mInflater = LayoutInflater.from(this);
        
        int dialogWidth, dialogHeight;
        int screenWidthPixel = MonitorUtils.getScreenWidth(this);
 	   	int screenHeightPixel = MonitorUtils.getScreenHeight(this);
 	    float scale = this.getResources().getDisplayMetrics().density;
 	    
 	    // The dialog is as wide as the shorter screen side minus 40dp, and 270dp high. For a
 	    // 720x1280 screen at density 2, that is 720 - 80 = 640 px wide and 540 px high.
 	    int maxSize = screenWidthPixel > screenHeightPixel ?
 	    		screenHeightPixel: screenWidthPixel; 	    
 	    dialogWidth = maxSize - (int) (40 * scale + 0.5f);
 	    dialogHeight = (int) (270 * scale);  	
        
        LinearLayout lv;
        // Amazon devices below SDK 11 get their own layout; every other device uses the standard
        // one.
        if (MonitorUtils.isAmazonDevice() && AppStorageAdapter.getSdkVersion() < 11) {
        	lv   = (LinearLayout) mInflater.inflate(R.layout.apk_details_kindle, null);
        } else {
        	lv   = (LinearLayout) mInflater.inflate(R.layout.apk_details, null);
        }
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dialogWidth , dialogHeight);  
        
        // requestFeature must come before setContentView, because Android rejects window features
        // once content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
        if (lv != null) {
            setContentView(lv, layoutParams);
        } 
        

        iconView = (ImageView) findViewById(R.id.icon);
        choiceText = (TextView) findViewById(R.id.choice);
        headerTitle = (TextView) findViewById(R.id.header_title);
        apkTitle = (TextView) findViewById(R.id.apk_title);

    	installButton =  (Button) findViewById(R.id.install_apk);
    	deleteButton = (Button) findViewById(R.id.delete_apk);
    	emailButton = (Button) findViewById(R.id.email_apk);
    	
    	emailButton.setOnClickListener(this);
    	
    	installButton.setOnClickListener(this);
    	deleteButton.setOnClickListener(this);
    	
    	ds = PackageDataCache.getInstance(this);
    	choices = new ArrayList<String>();
    	
    	intent = getIntent();
    	// The result stays OK unless the cache has no list for the package.
    	this.setResult(RESULT_OK, intent);
    	// The launching intent must carry a "data" bundle holding "size" and "package".
    	Bundle arg = intent.getBundleExtra("data");
	   	apkSize = arg.getLong("size");
	   	pkg = arg.getString("package");

	   	data = ds.getPackageDataList(pkg);
	   	if (data == null) {
	   	 	setResult(RESULT_CANCELED, intent);
	   		finish();
	   		return;
	   	}
	   	
	    // remove apks that have been deleted.
	   	Iterator<PackageData> iter = data.iterator();
		while (iter.hasNext()) {
			PackageData item = iter.next();
	        File apkFile = new File(item.file);	
	        if(!apkFile.exists())
	           iter.remove();			        
		}			
	   	
	   	// With no files left, the screen closes and the result stays RESULT_OK.
	   	if (data.size() == 0) {
	   		finish();
	   		return;
	   	}

	   	// This puts the highest versionCode first, so the scan below normally ends with dataIndex
	   	// at 0.
	   	Collections.sort(data, this);

	   	// NameNotFoundException leaves installPackage null, and the title then reports that the
	   	// app is not installed.
	   	try {
	   		installPackage = getPackageManager().getPackageInfo(pkg, 0);
	   	} catch (PackageManager.NameNotFoundException e) {     			
	   	}

	   	if (installPackage == null) {
        	apkTitle.setText(R.string.app_not_installed);
	   	} else {
	   		String vn = installPackage.versionName;
	   		// When the installed versionName is null or empty, the numeric versionCode is shown
	   		// instead.
	   		if (vn == null || vn.equals("")) {
	   			apkTitle.setText(getString(R.string.app_installed, installPackage.versionCode));
	   		} else {
	   			apkTitle.setText(getString(R.string.app_installed, vn));
	   		}
	   	}
	   	
	   	if (data != null) {	   		
	   		PackageData latest = null;
	   		StringBuffer buf = new StringBuffer();

	   		// Works like refreshChoices but also sets the header. With one entry the header is the
	   		// package name. With two or more, each later pass overwrites it with the label of the
	   		// best entry so far.
	   		for (int index = 0; index < data.size(); index ++) {
	   			buf.delete(0, buf.length());
	   			PackageData item = data.get(index);
	   			if (latest == null) {
	   				dataIndex = index;
	   				headerTitle.setText(pkg);
	   				latest = item;
	   			} else {
	   				if (item.versionCode > latest.versionCode) {
	   					dataIndex = index;
	   					latest = item;
	   				}
	   				headerTitle.setText(latest.label);
	   			}

    	  		File file = new File(item.file);
    	  		Date lastModDate = new Date(file.lastModified());      	  		
    	  		java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this);
    	  		
    	  		buf.append(item.versionName).append(" (")
    	  			.append(MonitorUtils.formatBytes(this, file.length())).append(", ")
    	  			.append(dateFormat.format(lastModDate)).append(")");
    	  		
	    		choices.add(buf.toString());

	   		}

	    	// The icon is looked up by package, the selected versionCode and apkSize; if no
	    	// drawable can be made from that path, the default app icon is used.
	    	Drawable pkgIcon = Drawable.createFromPath(PackageDataCache.getInstance(this).getIconPath(pkg, latest.versionCode, apkSize));
		    if(pkgIcon == null) {
		    	pkgIcon = this.getResources().getDrawable(R.drawable.default_app_icon); 
		    }
		    iconView.setImageDrawable(pkgIcon);
		    choiceText.setText(data.get(dataIndex).file.trim());
	    }
	   				    
        // The adapter is created only after choices is filled, and refreshChoices depends on it.
        adapter = new ApkDetailsAdapter(this, this);
	    
        int numItems = 3;
        
	    // Three or fewer labels go into the data_list_gone view, which is made visible while
	    // data_list is hidden. Four or more go into data_list; for example, 3 choices use
	    // data_list_gone and 4 use data_list.
	    if (choices.size() <= numItems) {
	        findViewById(R.id.data_list_gone).setVisibility(View.VISIBLE);
		    findViewById(R.id.data_list).setVisibility(View.GONE);
	        dataList = (ListView) findViewById(R.id.data_list_gone);	    
	    } else {
	        dataList = (ListView) findViewById(R.id.data_list);
	    }

	    dataList.setAdapter(adapter);
	    dataList.setOnItemClickListener(new ApkDetailsItemClickListener(this));
    }
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }    

    public void onClick(View view) {
	   	final PackageData item;
	   	// Does nothing when dataIndex no longer points inside data, for example after entries were
	   	// removed.
	   	if (dataIndex >= data.size()) {
	   		return;
	   	} else {
	   		item = data.get(dataIndex);
	   	}
	   	
	    if (view.getId() == R.id.install_apk) {
	    	// Asks the system to open the apk with the package-archive MIME type. Any exception,
	    	// such as having no handler, is only printed, and the screen closes either way.
	    	try {
	            Intent installIntent = new Intent(Intent.ACTION_VIEW);
	            installIntent.setDataAndType(Uri.fromFile(new File(item.file)), 
		        	                     "application/vnd.android.package-archive");
	            startActivity(installIntent);
	    	} 
	    	catch (Exception e) {
	    		e.printStackTrace();	    		
	    	}
	    	finish();
	    } else if (view.getId() == R.id.email_apk) {
	    	// Shares the apk file as a stream attachment through a chooser, with a subject built
	    	// from the label and versionName, then closes the screen.
	    	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
	        emailIntent.putExtra (android.content.Intent.EXTRA_SUBJECT, getString(R.string.email_subject, item.label + "(" + item.versionName+ ")"));               
	        emailIntent.putExtra (android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.email_body_1) 
	        		+ getResources().getString(R.string.email_body_link) + getResources().getString(R.string.email_body_2));
	        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(item.file)));
	        emailIntent.setType("application/vnd.android.package-archive");
	        startActivity(Intent.createChooser(emailIntent, getString(R.string.send_out_app)));
		    finish();

	    } else if (view.getId() == R.id.delete_apk) {
	    	String titlemsg = getString(R.string.delete_alert, item.label,  item.versionName);
	    	// The confirm dialog is built only when no delete is already in progress. Its OK
	    	// listener receives the selected item and the dialog, and Cancel and key presses are
	    	// handled by their own listeners.
	    	if (deleteInProgress == 0) {
	    		deleteInProgress = 1;
	    		final CheckBoxDialog dlg = new CheckBoxDialog(this);
	    		dlg.show();
	    		dlg.setTitleText(titlemsg);
	    		dlg.showAlertIcon(android.R.drawable.ic_dialog_alert);
	    		dlg.hideContent();
	    		dlg.hideCheckBox();
	    		dlg.setOkButton(R.string.btn_ok, new OkClickListener(this, item, dlg));
	    		dlg.setCancelButton(R.string.btn_cancel, new ApkDetailsCancelListener(this, dlg));
	    		dlg.setOnKeyListener(new KeyListener(this)); 
	    		
	    	}
	    }
	    
    }
}
