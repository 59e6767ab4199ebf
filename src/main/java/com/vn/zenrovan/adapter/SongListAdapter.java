/*
 * Binds songs to rows that show an artist, a title, cover art and a play or pause icon. getView
 * inflates or reuses a row and sets the shared holder field, which setData then fills. The icon
 * first follows the song's own playing flag, then is overridden by the song the DataHelper holds,
 * and taps on the cover report the row position to ClickPlaySong.
 */
package com.vn.zenrovan.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;
import com.vn.zenrovan.common.DoubleClickListener;
import com.vn.zenrovan.common.callback.ClickPlaySong;
import com.vn.zenrovan.helper.DataHelper;
import com.vn.zenrovan.model.SongObj;

import java.util.ArrayList;

public class SongListAdapter extends BaseAdapter {

    ArrayList<SongObj> songObjs;
    /**
     * Shared by all rows. It points at the row being bound only between getView's assignment and
     * its setData call.
     */
    ViewHolder holder = null;
    private Activity activity;
    ClickPlaySong clickPlaySong;

    public SongListAdapter(Activity activity, ArrayList<SongObj> songObjs, ClickPlaySong clickPlaySong) {
        this.activity = activity;
        this.songObjs = songObjs;
        this.clickPlaySong = clickPlaySong;
    }

    @Override
    public int getCount() {
        return songObjs.size();
    }

    @Override
    public Object getItem(int location) {
        return songObjs.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {
        TextView tvArtist;
        TextView tvSongName;
        ImageView avatarSong;
        ImageView imPlayPause;
        ImageView imSing;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        if (vi == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.song_item, null);
            holder = new ViewHolder();

            holder.tvArtist = (TextView) vi.findViewById(R.id.tvArtist);
            holder.tvSongName = (TextView) vi.findViewById(R.id.tvSongName);
            holder.avatarSong = (ImageView) vi.findViewById(R.id.avatarSong);
            holder.imPlayPause = (ImageView) vi.findViewById(R.id.imPlayPause);
            holder.imSing = (ImageView) vi.findViewById(R.id.imSing);

            vi.setTag(holder);

        } else {
            holder = (ViewHolder) vi.getTag();
        }

        setData(position);

        return vi;
    }

    private void setData(final int position) {

        SongObj songObj = songObjs.get(position);
        holder.tvArtist.setText(songObj.getArtist());
        holder.tvSongName.setText(songObj.getSongName());
        // Artist and title use two different app typefaces, typeface and typefaceHome.
        holder.tvArtist.setTypeface(VTApp.typeface);
        holder.tvSongName.setTypeface(VTApp.typefaceHome);
        VTApp.getImageLoader().displayImage(songObj.getAvatar(), holder.avatarSong);

        // This first choice is the final one only when the DataHelper holds no song.
        if (songObj.isPlaySong()) {
            holder.imPlayPause.setImageResource(R.drawable.pause_ic);
        } else {
            holder.imPlayPause.setImageResource(R.drawable.play_ic);
        }

        // set list data pause
        DataHelper dataHelper = VTApp.getDataHelper();
        SongObj songObjHelper = dataHelper.getSongObj();
        if (songObjHelper != null) {
            if (songObjHelper.getId() == songObj.getId()) {
                if (songObjHelper.isPlaySong()) {
                    holder.imPlayPause.setImageResource(R.drawable.pause_ic);
                } else {
                    holder.imPlayPause.setImageResource(R.drawable.play_ic);
                }
            } else {
                holder.imPlayPause.setImageResource(R.drawable.play_ic);
            }
        }


        // Click image play
        holder.avatarSong.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                clickPlaySong.clickPlaySong(position);
            }

            @Override
            public void onDoubleClick(View v) {
            }
        });

    }


}
