/*
 * Binds recordings to grid cells that show a background image, the uploader's avatar, nickname,
 * song name, view count and points. getView inflates or reuses a cell through a ViewHolder and
 * then calls setData, which reads the shared holder field. The play icon and the audio area report
 * the cell position to two different callbacks.
 */
package com.vn.zenrovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;
import com.vn.zenrovan.common.DoubleClickListener;
import com.vn.zenrovan.common.callback.ClickPlaySong;
import com.vn.zenrovan.model.PlayVideo;
import com.vn.zenrovan.model.Recorder;
import com.vn.zenrovan.untilview.RoundedImageView;

import java.util.List;

public class RecordGridAdapter extends BaseAdapter {

    private Context mContext;
    private List<Recorder> recorders;
    private ClickPlaySong clickPlaySong;
    private PlayVideo playVideo;
    /**
     * Shared by all cells. setData reads it right after getView has assigned it for the cell being
     * bound.
     */
    private ViewHolder holder;


    public RecordGridAdapter(Context c, List<Recorder> items, PlayVideo playVideo, ClickPlaySong clickPlaySong) {
        mContext = c;
        this.recorders = items;
        this.playVideo = playVideo;
        this.clickPlaySong = clickPlaySong;
    }

    /**
     * A null list counts as empty rather than throwing.
     */
    public int getCount() {
        if (recorders != null)
            return recorders.size();
        else
            return 0;
    }

    /**
     * Returns null for a negative index, a null list or an index at or past the count. Example:
     * with 3 items, positions 3 and -1 both give null.
     */
    public Object getItem(int position) {
        return ((position >= 0) && (recorders != null) &&
                (position < getCount())) ? recorders.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (null == v) {
            // Inflating against the parent with attachToRoot false keeps the grid's layout params
            // and leaves adding the cell to the grid.
            v = LayoutInflater.from(mContext).inflate(R.layout.record_item_grid, parent, false);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder)v.getTag();
        }

        if (position >= 0) {
            setData(position);
        }

        return v;
    }

    private void setData(final int position) {

        // Both image URLs are passed to the shared image loader as they are, with no fallback
        // image here.
        Recorder recordObj = recorders.get(position);
        VTApp.getImageLoader().displayImage(recordObj.getAvatar_recorder(), holder.imBgRecord);
        VTApp.getImageLoader().displayImage(recordObj.getAvatarAccount(), holder.imAvatarUser);

        // Only an item flagged as first shows the cup. The GONE branch clears a cup left on a
        // recycled cell.
        if(recordObj.isFirstItem()){
            holder.imCup.setVisibility(View.VISIBLE);
        }else{
            holder.imCup.setVisibility(View.GONE);
        }

        holder.txtNickName.setText(recorders.get(position).getNickname());
        holder.songName.setText(recorders.get(position).getSongName());
        // Both numbers are turned into text with String.valueOf before display.
        holder.txtTotalView.setText(String.valueOf(recorders.get(position).getTotalReview()));
        holder.txtPoint.setText(String.valueOf(recorders.get(position).getPoint()));

        // The typeface is set again on every bind, not only when the cell is first inflated.
        holder.txtNickName.setTypeface(VTApp.typeface);
        holder.songName.setTypeface(VTApp.typeface);
        holder.txtTotalView.setTypeface(VTApp.typeface);
        holder.txtPoint.setTypeface(VTApp.typeface);

        // A tap on the play icon goes to PlayVideo, while a tap on the audio area goes to
        // ClickPlaySong. Both receive only the position.
        holder.imPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo.playVideo(position);
            }
        });


        // Click play song
        holder.relPlayAudio.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                clickPlaySong.clickPlaySong(position);
            }

            // Double clicks on the audio area are ignored, so only single clicks start playback.
            @Override
            public void onDoubleClick(View v) {
            }
        });


    }

    private static class ViewHolder {
        public TextView txtNickName;
        public TextView songName;
        public TextView txtTotalView;
        public TextView txtPoint;
        private ImageView imCup;
        private ImageView imPlay;
        private ImageView imBgRecord;
        private RoundedImageView imAvatarUser;
        private RelativeLayout relPlayAudio;

        /**
         * Each lookup runs once per inflated cell. The avatar view is found under the id imAvatar.
         */
        public ViewHolder(View view) {
            txtNickName = (TextView) view.findViewById(R.id.txtNickname);
            songName = (TextView) view.findViewById(R.id.txtNameSong);
            txtTotalView = (TextView) view.findViewById(R.id.txtTotalView);
            txtPoint = (TextView) view.findViewById(R.id.txtPoint);
            imCup = (ImageView) view.findViewById(R.id.imCup);
            imPlay = (ImageView) view.findViewById(R.id.imPlay);
            imBgRecord = (ImageView) view.findViewById(R.id.imBgRecord);
            imAvatarUser = (RoundedImageView) view.findViewById(R.id.imAvatar);
            relPlayAudio = (RelativeLayout) view.findViewById(R.id.relPlayAudio);
        }
    }
}
