/*
 * Fills list rows from a list of Application records, each row showing an icon, a name and a
 * description. A new row is inflated once, and its three child views are cached in a ViewHolder
 * stored as the row's tag. Recycled rows reuse that holder, so findViewById runs only when a row
 * is first inflated. Every getView call also starts a DownloadImageTask that loads the record's
 * icon URL into the row's image view.
 */
package com.rallerel.chat;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ApplicationFragmentAdapter extends ArrayAdapter<Application> {

    private final Context context;
    private final ArrayList<Application> appArrayList;

    public ApplicationFragmentAdapter(Context context, ArrayList<Application> appArrayList) {
        super(context, R.layout.fragment_application, appArrayList);
        this.context = context;
        this.appArrayList = appArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row already carries its ViewHolder tag, so only a null convertView needs
        // inflating and binding.
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.fragment_application, parent, false);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) rowView.findViewById(R.id.app_icon);
            viewHolder.text = (TextView) rowView.findViewById(R.id.app_name);
            viewHolder.desc = (TextView) rowView.findViewById(R.id.app_desc);
            rowView.setTag(viewHolder);
        }

        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();
        // Any exception from starting the icon load is only logged, so the row still gets its text
        // filled below.
        try {
            new DownloadImageTask((holder.image)).execute(appArrayList.get(position).getIconURL());
        } catch (Exception e) {
            Log.e("Icon", "Failure to get drawable id.", e);
        }
        holder.text.setText(appArrayList.get(position).getAppName());
        holder.desc.setText(appArrayList.get(position).getInfo());

        return rowView;
    }


    static class ViewHolder {
        public ImageView image;
        public TextView text;
        public TextView desc;
    }

}
