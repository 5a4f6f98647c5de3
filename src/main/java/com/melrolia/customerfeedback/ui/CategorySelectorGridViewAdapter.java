/*
 * Adapter that shows one row per category string, with a fixed icon chosen by the row's position.
 * Recycled rows are reused through a ViewHolder stored as each row's tag, so inflation and view
 * lookups happen once per row view. The icon mapping depends on the order of the category strings
 * passed in: position 0 gets the suggestion icon and position 7 the application-comment icon.
 */
package com.melrolia.customerfeedback.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolia.customerfeedback.R;

public class CategorySelectorGridViewAdapter extends BaseAdapter {
    private Activity activity = null;
    /**
     * May be null, in which case getCount reports zero rows.
     */
    private String[] categoryItemList = null;
    private LayoutInflater inflater = null;
    /**
     * Shared field that is overwritten on every getView call. It only holds the holder of the row
     * being bound at that moment.
     */
    private ViewHolder holder;

    public CategorySelectorGridViewAdapter(Activity _activity,
            String[] _categoryList) {
        activity = _activity;
        categoryItemList = _categoryList;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return (categoryItemList != null) ? categoryItemList.length : 0;
    }

    /**
     * Returns the position itself rather than the category string, so callers that need the label
     * read their own array.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A null convertView means a fresh row. It is inflated, its two views are looked up once,
        // and the row is tagged with the holder so later reuse skips findViewById.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.category_gridview_row, null);
            holder = new ViewHolder();
            if (holder != null && vi != null) {
                holder.CategoryItemTextView = (TextView) vi
                        .findViewById(R.id.MediaTypeTextView);
                holder.CategoryItemIconImageView = (ImageView) vi
                        .findViewById(R.id.MediaIconImageView);
            }
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        holder.CategoryItemTextView.setText(categoryItemList[position]);

        // Only positions 0 to 7 set an icon here, so the case order must match the order of the
        // category array supplied by the caller.
        switch (position) {
            case 0: // suggestion
                holder.CategoryItemIconImageView
                        .setImageResource(R.drawable.icon_suggestion);
                break;
            case 1: // power consumption
                holder.CategoryItemIconImageView
                        .setImageResource(R.drawable.icon_power_consumption);
                break;
            case 2: // system reboot
                holder.CategoryItemIconImageView
                        .setImageResource(R.drawable.icon_system_reboot);
                break;
            case 3: // internet issue
                holder.CategoryItemIconImageView
                        .setImageResource(R.drawable.icon_internet_issue);
                break;
            case 4: // phone call issue
                holder.CategoryItemIconImageView
                        .setImageResource(R.drawable.icon_phone_call_issue);
                break;
            case 5: // data lost
                holder.CategoryItemIconImageView
                        .setImageResource(R.drawable.icon_data_lose);
                break;
            case 6: // application other
                holder.CategoryItemIconImageView
                        .setImageResource(R.drawable.icon_app_other);
                break;
            case 7: // Application comment
                holder.CategoryItemIconImageView
                        .setImageResource(R.drawable.icon_application_comment);
                break;
        }

        return vi;
    }

    public static class ViewHolder {
        public TextView CategoryItemTextView = null;
        public ImageView CategoryItemIconImageView = null;
    }
}
