/*
 * List preference with a custom radio-button dialog. Construction picks a default selection index
 * from the key, and for the three alert keys it switches the title to the dialog title. It then
 * replaces the index with the position of the stored value among the entry values. showDialog
 * gives the entries and that index to a RadioButtonAdapter and shows it in a non-cancelable dialog
 * sized to the shorter screen side. Item clicks and key events go to listener objects that receive
 * this preference.
 */
package com.lanretro.monitor.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanretro.monitor.AppStorageAdapter;
import com.lanretro.monitor.R;
import com.lanretro.monitor.model.RadioButtonAdapter;

public class ListPreferenceAdapter extends ListPreference {

    private CharSequence[] mEntries = null;
    CharSequence[] mEntryValues = null;
    private int width = 0;
    int mClickedDialogEntryIndex = 0;
    private int dialogWidth = 0;
    private int margin = 0;
    String key = null;
    private String title = null;
    
    public ListPreferenceAdapter(Context context) {
        super(context);
        mCalledFromConstructor(context);
    }

    public ListPreferenceAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCalledFromConstructor(context);
    }

    /**
     * Key defaults: widget_second_button starts at 1, internal_storage_alert at 4, usage_alert and
     * roamingUsageAlert at 3, and the other listed keys at 0. An unlisted key keeps the field's
     * initial 0. The key must be non-null, since equals is called on it.
     */
    private void mCalledFromConstructor(Context context) {
        key = getKey();
        title = getTitle().toString();
        mEntries = getEntries();
        mEntryValues = getEntryValues();
        if(key.equals("widget_second_button")){
            mClickedDialogEntryIndex = 1;
        }else if(key.equals("widget_first_button")){
            mClickedDialogEntryIndex = 0;
        }else if(key.equals("panel_1")){
            mClickedDialogEntryIndex = 0;
        }else if(key.equals("panel_2")){
            mClickedDialogEntryIndex = 0;
        }else if(key.equals("panel_4")){
            mClickedDialogEntryIndex = 0;
        }else if(key.equals("alert_sound_profile")){
            mClickedDialogEntryIndex = 0;
        }else if(key.equals("internal_storage_alert")){
            mClickedDialogEntryIndex = 4;
            title = getDialogTitle().toString();
        }else if(key.equals("billingStart")){
            mClickedDialogEntryIndex = 0;
        }       
        else if(key.equals("usage_alert")){
            mClickedDialogEntryIndex = 3;
            title = getDialogTitle().toString();
        }
        else if(key.equals("roamingUsageAlert")){
            mClickedDialogEntryIndex = 3;
            title = getDialogTitle().toString();
        }
        int portraitWidth = MonitorUtils.getScreenWidth(context); 
        int portraitHeight = MonitorUtils.getScreenHeight(context); 
        float density = context.getResources().getDisplayMetrics().density;
        if(portraitWidth > portraitHeight)
            width = portraitHeight;
        else
            width = portraitWidth;
        dialogWidth = (int)(density*270+0.5f);
        margin =(int)(density*40+0.5f);
        // The stored value beats the key default when it matches an entry, and the loop stops at
        // the first match, so duplicate entry values select the earliest. With entry values 10, 20
        // and 30 and a stored 20, the index becomes 1; a stored value not in the list leaves the
        // default.
        String selectedValue = SettingsStore.getStringPref(context, key);
        for(int i = 0; i < mEntryValues.length; i++){
            if(mEntryValues[i].equals(selectedValue)){
                mClickedDialogEntryIndex = i;
                break;
            }   
        }
    }
    
    @Override
    protected void showDialog(Bundle state) {
        RadioButtonAdapter adapter = new RadioButtonAdapter(getContext());
        adapter.setSelectedIndex(mClickedDialogEntryIndex);
        adapter.setCharItems(mEntries);
        Dialog dialog = new Dialog(getContext());
        LinearLayout popUpRadioBtn = null;
        if(MonitorUtils.isAmazonDevice() && AppStorageAdapter.getSdkVersion() < 11){
            popUpRadioBtn = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.popup_dialog_radio_button_layout_kindle, null);
        }else{
            popUpRadioBtn = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.popup_dialog_radio_button_layout, null);
        }
        
        // Width is the shorter screen side minus 40dp, for example 720 minus 80 gives 640 pixels
        // at density 2; height follows the content.
        LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(width-margin, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Requested before setContentView because Android throws if a window feature is requested
        // after content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if(popUpRadioBtn != null)
            dialog.setContentView(popUpRadioBtn, params);
        
        dialog.setCancelable(false);
        TextView titleView = (TextView)dialog.findViewById(R.id.popUpDialogTitle);
        titleView.setText(title);
        // The layout holds two lists: data_list is hidden, and data_list_gone is shown and bound
        // to the adapter, so the dialog works through the second one.
        ListView list = (ListView) dialog.findViewById(R.id.data_list);
        list.setVisibility(View.GONE);
        list = (ListView) dialog.findViewById(R.id.data_list_gone);
        list.setVisibility(View.VISIBLE);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ListPreferenceItemClickListener(this, dialog));
        dialog.setOnKeyListener(new ListPreferenceKeyListener(this));
        dialog.show();
    }
}
