/*
 * Binds a list of Recorder entries to item_search_account rows, each showing the account avatar
 * through the app-wide image loader, the nickname and the song name. The adapter keeps the list it
 * was given, so the caller must call notifyDataSetChanged after changing that list.
 */
package com.vn.zenrovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;
import com.vn.zenrovan.model.Recorder;
import com.vn.zenrovan.untilview.RoundedImageView;

import java.util.List;

public class SearchAccountAdapter extends BaseAdapter {
    private Context context;
    private List<Recorder> recorders;

    public SearchAccountAdapter(Context context, List<Recorder> recorders) {
        this.context = context;
        this.recorders = recorders;
    }

    @Override
    public int getCount() {
        return recorders.size();
    }

    @Override
    public Object getItem(int position) {
        return recorders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its index, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and every field below is set again so it shows
        // nothing from its previous item.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_account, parent, false);
        Recorder recorder = recorders.get(position);
        VTApp.getImageLoader().displayImage(recorder.getAvatarAccount(),
                (RoundedImageView) convertView.findViewById(R.id.im_search_account));
        ((TextView) convertView.findViewById(R.id.tv_search_nickname)).setText(recorder.getNickname());
        ((TextView) convertView.findViewById(R.id.tv_search_record_song)).setText(recorder.getSongName());
        return convertView;
    }
}
