/*
 * Adapts a list of Item2 records to list rows: getView inflates the row layout given to the
 * constructor, or reuses a recycled row, then fills its two text views and its image from the
 * record at that position. A RecordHolder stored as the row's tag caches the three child views, so
 * a reused row skips the findViewById lookups.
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

import com.ixnevio.rahbar_appliction.CustomClass.Item2;
import com.ixnevio.rahbar_appliction.R;

import java.util.ArrayList;

public class Custom extends ArrayAdapter<Item2> {
    Context context;
    int layoutResourceId;
    ArrayList<Item2> data=new ArrayList<Item2>();

    public Custom(@NonNull Context context, int resource, @NonNull ArrayList<Item2> objects) {
        super(context, resource, objects);
        this.layoutResourceId=resource;
        this.context=context;
        // The same list is handed to the superclass, so getCount and getView both read this one
        // list.
        this.data=objects;

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View row=convertView;
        RecordHolder holder=null;
        if (row==null){
            // The context must be an Activity; any other kind of Context fails this cast.
            LayoutInflater inflater=((Activity)context).getLayoutInflater();
            row=inflater.inflate(layoutResourceId,parent,false);
            holder=new RecordHolder();
            holder.txtTitle=row.findViewById(R.id.item_text);
            holder.txtName=row.findViewById(R.id.item);
            holder.image=row.findViewById(R.id.item_image);
            row.setTag(holder);
        }else {
            holder=(RecordHolder)row.getTag();

        }
        Item2 item2 =data.get(position);
        holder.txtTitle.setText(item2.getTitle());
        holder.txtName.setText(item2.getName());
        holder.image.setImageBitmap(item2.getImage());
        return row;
    }

    static class RecordHolder{
        TextView txtName;
        TextView txtTitle;
        ImageView image;
    }
}
