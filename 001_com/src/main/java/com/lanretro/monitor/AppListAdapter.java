/*
 * Binds rows of the app list from a cursor with pkg_name, app_label, is_running and is_excluded
 * columns. Each row shows the app's icon and label. It shows an end button only for running apps,
 * plus a status line built from the excluded flag and whether the app sits on the SD card. Icons,
 * SD-card checks and the button's click handling all go back to the owning AppListView.
 */
package com.lanretro.monitor;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

public final class AppListAdapter extends ResourceCursorAdapter 
{
    /**
     * Column indexes are looked up once in the constructor and reused for every row, so any cursor
     * this adapter reads must keep the same column layout.
     */
    private int pkgNameColumn = 0;
    private int appLabelColumn = 0;
    private int runningColumn = 0;
    private int excludedColumn = 0;
    private final AppListView listView;

    public AppListAdapter(AppListView listView, Context context,
            int layout, Cursor cursor) 
    {
        // Rows always use R.layout.app_list_item, and the false flag turns off automatic requery,
        // so new data shows only when a new cursor is supplied.
        super(context, R.layout.app_list_item, cursor, false);
        this.listView = listView;
        // Get the column indexes for the cursor.
        pkgNameColumn = cursor.getColumnIndex("pkg_name");
        appLabelColumn = cursor.getColumnIndex("app_label");
        runningColumn = cursor.getColumnIndex("is_running");
        excludedColumn = cursor.getColumnIndex("is_excluded");
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) 
    {
        // Get the image view and the text view, then set their contents.
        ImageView imageView = (ImageView) view.findViewById(R.id.app_img);
        TextView labelView = (TextView) view.findViewById(R.id.app_name);
        Button button = (Button) view.findViewById(R.id.end_running_btn);
        TextView excludedView = (TextView)
                view.findViewById(R.id.app_exclude_view);
        String packageName = cursor.getString(pkgNameColumn);
        imageView.setImageDrawable(listView.loadIcon(listView, packageName));
        labelView.setText(cursor.getString(appLabelColumn));
        // Only the value 1 counts as running. The package name goes into the button's tag so the
        // shared listener can read which app the row holds.
        if (cursor.getInt(runningColumn) == 1) 
        {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(listView);
            button.setTag(packageName);
        } else
        {
            // INVISIBLE keeps the button's space, so rows stay aligned whether or not the app
            // runs.
            button.setVisibility(View.INVISIBLE);
        }
        String excludedText = "";
        int excludedColumnValue = cursor.getInt(excludedColumn);
        // Excluded values 1 and 2 both show the same excluded label; any other value leaves it
        // blank.
        if (excludedColumnValue == 2
                || excludedColumnValue == 1)
        {
            excludedText = (listView.getResources().getString(
                    R.string.app_excluded));
        }
        // If the app is installed on sd-Card, add this message too.
        final boolean isAppOnSD = listView.isOnSdcard(packageName);
        if (isAppOnSD)
        {
            // A comma joins the two labels only when both apply, so an excluded app on the SD card
            // shows the excluded label, a comma, then the SD card label.
            if (!excludedText.equals(""))
            {
                excludedText += ",";
            }
            excludedText += (listView.getResources().getString(
                    R.string.OnSdCard));
        }
        excludedView.setText(excludedText);
    }

    @Override
    public final View getView(final int position, final View view,
            final ViewGroup parent)
    {
        // Defers to the cursor adapter, which builds or reuses the row and then calls bindView.
        final View retval = super.getView(position, view, parent);
        return retval;
    }
}
