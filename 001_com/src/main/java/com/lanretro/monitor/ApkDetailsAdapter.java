/*
 * Feeds the text choices of an ApkDetails object into a list view, one row per choice. The row
 * whose position equals details.dataIndex gets the selected radio background, and every other row
 * gets the unselected one.
 */
package com.lanretro.monitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

final class ApkDetailsAdapter extends BaseAdapter {

	final ApkDetails details;
	private LayoutInflater inflater;
	private ApkDetailsViewHolder holder;
	
	public ApkDetailsAdapter(ApkDetails details, Context context) {
		this.details = details;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public final int getCount() {
		return details.choices.size();
	}

	@Override
	public final Object getItem(int pos) {
		return details.choices.get(pos);
	}
	
	@Override
	public final long getItemId(int pos) {
		return pos;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent. The holder is stored as the tag so that a recycled row
			// can skip the findViewById lookups.
			convertView = inflater.inflate(R.layout.apk_details_item, null);
			holder = new ApkDetailsViewHolder(this);
			holder.titleView = (TextView)convertView.findViewById(R.id.apk_detail);
			holder.actionButton = (Button)convertView.findViewById(R.id.check_btn);
			convertView.setTag(holder);
		} else {
			holder = (ApkDetailsViewHolder)convertView.getTag();
		}
		holder.titleView.setText(details.choices.get(position));
		// A dataIndex outside 0..count-1, such as -1, leaves no row selected. With dataIndex 2,
		// only the third row is marked.
		if (position == details.dataIndex) {
			holder.actionButton.setBackgroundResource(R.drawable.radio_selected);
		} else {
			holder.actionButton.setBackgroundResource(R.drawable.radio_unselected);
		}
		return convertView;
	}

}
