/*
 * Adapter that shows a list of text rows, each with a button drawn as a selected or unselected
 * radio mark. Text comes from the String array when one is set and from the CharSequence array
 * otherwise, so one of the two setters has to be called before the list asks for rows. Each
 * getView call reads the selected index and the radio visibility, so setter changes show on rows
 * bound after them.
 */
package com.lanretro.monitor.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lanretro.monitor.R;

public final class RadioButtonAdapter extends BaseAdapter {
	/**
	 * The value -1 marks no row as selected, because positions start at 0.
	 */
	private int selectedIndex = -1;

	private boolean radioVisible = true;
	private String[] items = null;
	private CharSequence[] charItems = null;
	private LayoutInflater inflater = null;
	private ViewHolder holder;

	public final int getCount() {
		return items == null ? charItems.length : items.length;

	}

	public final void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	/**
	 * The argument is never read. After this call, every row bound afterwards hides its button,
	 * and nothing turns the button back on.
	 */
	public final void disableRadio(boolean includeDefault) {
		radioVisible = false;
	}

	public final void setItems(String[] items) {
		this.items = items;
	}

	public final void setCharItems(CharSequence[] charItems) {
		this.charItems = charItems;
	}

	public final Object getItem(int position) {
		return items == null ? charItems[position] : items[position];
	}

	public final long getItemId(int position) {
		return (long) position;
	}

	public final View getView(int currentPosition, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			// Inflating without a parent keeps the inflated row detached; the list attaches it
			// once it is returned.
			convertView = inflater.inflate(
					R.layout.popup_dialog_radio_button_item, null);
			// The holder lives in a field and is replaced on every call, so it only reflects the
			// row bound last.
			holder = new ViewHolder(this);

			holder.text = (TextView) convertView.findViewById(R.id.time_out);
			holder.button = (Button) convertView
					.findViewById(R.id.time_check_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.text.setText(items == null ? charItems[currentPosition]
				: items[currentPosition]);

		// With selectedIndex 2, row 2 gets radio_selected and every other row gets
		// radio_unselected.
		if (radioVisible) {
			if (currentPosition == selectedIndex) {
				holder.button.setBackgroundResource(R.drawable.radio_selected);
			} else {
				holder.button.setBackgroundResource(R.drawable.radio_unselected);
			}

		} else {
			holder.button.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Public constructor
	 * 
	 * @param context
	 */
	public RadioButtonAdapter(Context context) {
		super();
		inflater = LayoutInflater.from(context);
	}

}
