/*
 * Backs a ListView of channels in which each row shows a 1-based number and the channel's video
 * name, and filter narrows the rows by a case-insensitive substring match. The constructor copies
 * the starting list into a snapshot that filter reads from. The list passed in is the one shown,
 * and filter clears and refills it in place, so the caller's list changes too. getCount and
 * getView read that shown list, and notifyDataSetChanged after each filter makes the ListView
 * redraw.
 */
package com.tordabex.ptvsportslive.liveptvsportshd.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tordabex.ptvsportslive.liveptvsportshd.R;
import com.tordabex.ptvsportslive.liveptvsportshd.model.VideoDetail;

import java.util.ArrayList;
import java.util.Locale;

public class ChannelsListAdapter extends BaseAdapter {
    Context mContext;
    /**
     * arrayListChannels is the caller's own list object and is what the rows show; arrayListTemp
     * is the full snapshot, so channels added to the caller's list later are never seen by filter.
     */
    private ArrayList<VideoDetail> arrayListChannels, arrayListTemp;
    private int lastPosition = -1;


    public ChannelsListAdapter(ArrayList<VideoDetail> arrayListChannels, Context mContext) {
        this.arrayListChannels = arrayListChannels;
        this.mContext = mContext;

        arrayListTemp = new ArrayList<VideoDetail>();
        // The copy must exist before any filtering, because filter clears the shown list and
        // rebuilds it only from this snapshot.
        arrayListTemp.addAll(this.arrayListChannels);
    }

    @Override
    public int getCount() {
        return arrayListChannels.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // View holder caching the row_item views

        ViewHolder holder;
        // A new row is inflated and its two TextViews are looked up once; recycled rows reuse the
        // holder kept in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_item, parent, false);

            holder.txtName = convertView.findViewById(R.id.channel_name);
            holder.textViewChannelNumbering = convertView.findViewById(R.id.textView_channel_numbering);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Numbering follows the position in the filtered list, so the first match of a search
        // shows "1." whatever its place in the full list.
        holder.textViewChannelNumbering.setText("" + (position + 1) + ".");

        lastPosition = position;

        holder.txtName.setText(arrayListChannels.get(position).getVideoName());


        return convertView;
    }

    private static class ViewHolder {
        TextView txtName;
        TextView textViewChannelNumbering;

    }

    public void filter(String charText) {
        // Query and names are both lowercased with the default locale, so "PTV" matches "ptv
        // sports".
        charText = charText.toLowerCase(Locale.getDefault());
        arrayListChannels.clear();
        // An empty query restores every channel from the snapshot in its original order.
        if (charText.length() == 0) {
            arrayListChannels.addAll(arrayListTemp);
        } else {
            for (VideoDetail postDetail : arrayListTemp) {
                if (postDetail.getVideoName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    arrayListChannels.add(postDetail);
                }

            }

        }
        notifyDataSetChanged();
    }
}
