/*
 * Numeric text preference with its own dialog. Construction reads the key, the title and the
 * stored string, and computes dialog dimensions from the screen size and density. onBindView lets
 * every text view in the preference row wrap onto several lines. showDialog builds a
 * non-cancelable dialog with a number field and a checkbox tied to the unlimited string resource.
 * Typing, saving, cancelling and key handling go to separate listener objects that receive this
 * instance; key and mValue are package-visible.
 */
package com.lanretro.monitor.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanretro.monitor.AppStorageAdapter;
import com.lanretro.monitor.R;

public class EditTextPreferenceAdapter  extends EditTextPreference{

    private int width = 0;
    private int height = 0;
    private int margin = 0;
    String key = null;
    private String title = null;
    String mValue = null;
    private int buttonHeight = 0;
    
    public EditTextPreferenceAdapter(Context context) {
        super(context);
        checkParamsForDialogLayout(context);
    }

    public EditTextPreferenceAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkParamsForDialogLayout(context);
    }

    public EditTextPreferenceAdapter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        checkParamsForDialogLayout(context);
    }

    /**
     * Width is the shorter screen side, so the dialog keeps one size in either orientation. dp
     * values round with +0.5f: at density 1.5, 150dp gives 225 pixels and 40dp gives 60. Buttons
     * get 40dp below SDK 11 and 20dp from 11 on.
     */
    private void checkParamsForDialogLayout(Context context) {
        key = getKey();
        title = getTitle().toString();
        // Read once at construction; showDialog reads the stored preference again for the checkbox
        // test but fills the field from this copy.
        mValue = SettingsStore.getStringPref(getContext(), key);
        int portraitWidth = MonitorUtils.getScreenWidth(context); 
        int portraitHeight = MonitorUtils.getScreenHeight(context); 
        float density = context.getResources().getDisplayMetrics().density;
        if(portraitWidth > portraitHeight)
            width = portraitHeight;
        else
            width = portraitWidth;
        height=(int)(density*150+0.5f);
        margin = (int)(density*40+0.5f);
        if(AppStorageAdapter.getSdkVersion() < 11)
            buttonHeight = (int)(density*40+0.5f); 
        else
            buttonHeight = (int)(density*20+0.5f);
    }
    
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        applyTextStyle(view);
    }
    
    /**
     * Depth-first walk over every descendant of a ViewGroup. Each leaf TextView, including
     * subclasses such as EditText and Button, loses single-line mode and ellipsizing.
     */
    private void applyTextStyle(View view)
    {
        // recursively step into ViewGroup
        if (view instanceof ViewGroup) 
        {
            ViewGroup viewGroup = (ViewGroup) view;

            for (int i = 0; i < viewGroup.getChildCount(); i++) 
            {
                applyTextStyle(viewGroup.getChildAt(i));
            }
        } 
        // allow text to wrap over multiple lines
        else 
        {
            if (view instanceof TextView) 
            {
                TextView textView = (TextView) view;
                textView.setSingleLine(false);
                textView.setEllipsize(null);
            }
        }
    }
    
    @Override
    protected void showDialog(Bundle state) {
        Dialog dialog = new Dialog(getContext());
        LinearLayout popUpRadioBtn = null;
        // Amazon devices below SDK 11 get their own layout; every other device uses the standard
        // one.
        if(MonitorUtils.isAmazonDevice() && AppStorageAdapter.getSdkVersion() < 11){
            popUpRadioBtn = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.battery_profile_create_dialog_kindle, null);
        }else{   
            popUpRadioBtn = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.battery_profile_create_dialog, null);
        }
        View checkBoxWrapperForNetUsage = popUpRadioBtn.findViewById(R.id.checkBoxwrapper);
        checkBoxWrapperForNetUsage.setVisibility(View.VISIBLE);
        // Width is the shorter screen side minus the 40dp margin; height adds the button area to
        // the 150dp content height.
        LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(width-margin, height+buttonHeight);
        // Android requires requestFeature before setContentView and throws otherwise, so this call
        // has to stay first.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
        if(popUpRadioBtn != null)
            dialog.setContentView(popUpRadioBtn, params);
        // Not cancelable, so the back key and outside touches do not dismiss the dialog by
        // themselves; key events go to BackKeyListener.
        dialog.setCancelable(false);
        EditText mEditText = (EditText) dialog.findViewById(R.id.profileName);
        mEditText.setKeyListener(new NumericKeyListener(this));
        mEditText.setOnEditorActionListener(new KeyboardHider(this, mEditText));
        // At most six characters, so typing only digits allows values up to 999999.
        mEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
        mEditText.addTextChangedListener(new DigitLimitWatcher(this));
        
        TextView titleView = (TextView)dialog.findViewById(R.id.title);
        titleView.setText(title);
        CheckBox valueSet = (CheckBox) dialog.findViewById(R.id.checkBox1);
        // A stored value exactly equal to the unlimited string checks the box and empties and
        // disables the field. Otherwise the field shows mValue, but a case variant of unlimited is
        // blanked there too.
        if(SettingsStore.getStringPref(getContext(), key).equals(getContext().getResources().getString(R.string.unlimited))){
            valueSet.setChecked(true);
            mEditText.setText("");
            mEditText.setEnabled(false);
        }else{
            mEditText.setText(mValue);
            if(mValue.equalsIgnoreCase(getContext().getResources().getString(R.string.unlimited)))
                mEditText.setText("");
            valueSet.setChecked(false);
            mEditText.setEnabled(true);
        }
        
        valueSet.setOnCheckedChangeListener(new ToggleEditListener(this, mEditText));
        View saveButton = dialog.findViewById(R.id.save);
        saveButton.setOnClickListener(new SaveClickListener(this, valueSet, mEditText, dialog));
        View cancelButton = dialog.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new CancelClickListener(this, dialog));
        dialog.setOnKeyListener(new BackKeyListener(this));
        dialog.show();
    }
    
    /**
     * True whenever Double.parseDouble accepts the string: 12.5 and 5d give true, abc gives false.
     * The parser trims surrounding whitespace, and a null argument raises NullPointerException,
     * which this catch does not handle.
     */
    static boolean isNumeric(String str){
      boolean isNumber = false;
      try{
          Double.parseDouble(str);
          isNumber = true;
      } catch(NumberFormatException e){
              // not a number
      }

      return isNumber;
    }
}
