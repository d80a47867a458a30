/*
 * Fills grid tiles from the list given at construction, by position. getView inflates the row
 * layout only when the grid offers no recycled row. The two child views are looked up once per row
 * and kept in its tag, and later calls only rebind text and bitmap. The constructor's Context must
 * be an Activity, since getView casts it to reach the layout inflater.
 */
package com.ixnevio.rahbar_appliction.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevio.rahbar_appliction.CustomClass.Item;
import com.ixnevio.rahbar_appliction.R;

import java.util.ArrayList;

/**
 * Binds each Item to one grid tile: title text and a bitmap. Rows keep their child views in a
 * RecordHolder stored in the row's tag, as Custom does.
 */
public class CustomGridViewAdapter extends ArrayAdapter<Item> {
    /**
     * Cast to Activity in getView, so passing any other Context fails at the first inflate.
     */
    Context context;
    int layoutResourceId;
    /**
     * The constructor replaces this empty list with the caller's list, and getView indexes it by
     * position.
     */
    ArrayList<Item> data = new ArrayList<Item>();

    public CustomGridViewAdapter(@NonNull Context context, int resource, @NonNull ArrayList<Item> objects) {
        super(context, resource, objects);
        this.layoutResourceId = resource;
        this.context = context;
        this.data = objects;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View row = convertView;
        RecordHolder holder = null;
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // attachToRoot is false because the grid adds the returned row itself.
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new RecordHolder();
            holder.txtTitle = row.findViewById(R.id.item_text);
            holder.imageItem = row.findViewById(R.id.item_image);
            row.setTag(holder);
        } else {
            // A recycled row already carries the holder set in the branch above, so no
            // findViewById runs again.
            holder = (RecordHolder) row.getTag();
        }
        Item item = data.get(position);
        // Both fields are overwritten on every call, so a reused row never keeps the previous
        // item's title or image.
        holder.txtTitle.setText(item.getTitle());
        holder.imageItem.setImageBitmap(item.getImage());
        return row;
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    static class RecordHolder {
        TextView txtTitle;
        ImageView imageItem;
    }
}
