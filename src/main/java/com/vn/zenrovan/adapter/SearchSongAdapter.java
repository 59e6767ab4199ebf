/*
 * Shows song search results, one item_search_song row per SongObj, with the cover image, song name
 * and artist. Rows are recycled through convertView and rebound on every getView call. The list is
 * kept by reference, so changes to it appear only after notifyDataSetChanged.
 */
package com.vn.zenrovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;
import com.vn.zenrovan.model.SongObj;

import java.util.List;

public class SearchSongAdapter extends BaseAdapter {
    private Context context;
    private List<SongObj> songObjs;

    public SearchSongAdapter(Context context, List<SongObj> songObjs) {
        this.context = context;
        this.songObjs = songObjs;
    }

    @Override
    public int getCount() {
        return songObjs.size();
    }

    @Override
    public Object getItem(int position) {
        return songObjs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_song, parent, false);
        SongObj songObj = songObjs.get(position);
        // The image is requested on every bind, so a recycled row is pointed at the new song's
        // image.
        VTApp.getImageLoader().displayImage(songObj.getAvatar(),
                (ImageView) convertView.findViewById(R.id.im_search_song));
        ((TextView) convertView.findViewById(R.id.tv_search_song_name)).setText(songObj.getSongName());
        ((TextView) convertView.findViewById(R.id.tv_search_artist)).setText(songObj.getArtist());
        return convertView;
    }
}
