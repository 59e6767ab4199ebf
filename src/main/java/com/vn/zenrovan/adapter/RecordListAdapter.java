/*
 * Binds a list of Recorder items to rows inflated from custom_single_item, keeping a ViewHolder in
 * each row's tag so that recycled rows skip the view lookups. getView puts the row's holder into
 * the shared holder field and then calls setData, which reads that field, so setData must run
 * right after getView has set it. Each row shows a background image, the account avatar, a cup
 * marker, the nickname, the song name, a view count and a score. Taps pass the row position out:
 * the play icon goes to PlayVideo and the audio area goes to ClickPlaySong.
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

public class RecordListAdapter extends BaseAdapter {
    private Context mContext;
    private List<Recorder> recorders;
    private ClickPlaySong clickPlaySong;
    private PlayVideo playVideo;
    /**
     * Holder of the row that most recently went through getView; getView and setData share it
     * instead of passing it as an argument.
     */
    private ViewHolder holder;

    /**
     * The list is stored by reference, so changes the caller makes appear after
     * notifyDataSetChanged.
     */
    public RecordListAdapter(Context mContext, List<Recorder> recorders,
                            PlayVideo onPlayVideo, ClickPlaySong clickPlaySong) {
        this.mContext = mContext;
        this.recorders = recorders;
        this.playVideo = onPlayVideo;
        this.clickPlaySong = clickPlaySong;
    }

    @Override
    public int getCount() {
        return recorders.size();
    }

    @Override
    public Object getItem(int location) {
        return recorders.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id matches the same item only while the list order
        // is unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        // A null convertView means there is no recycled row; the new row stores its holder as the
        // tag so later reuse can fetch it without findViewById.
        if (convertView == null) {
            // Passing parent with attachToRoot false applies the root's layout params but leaves
            // adding the row to the AdapterView.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.custom_single_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // setData indexes the list directly, so a negative position would throw there.
        if (position >= 0) {
            setData(position);
        }
        return convertView;
    }

    private void setData(final int position) {

        Recorder recordObj = recorders.get(position);

        VTApp.getImageLoader().displayImage(
                recordObj.getAvatar_recorder(), holder.imBgRecord);
        // A null or empty account avatar falls back to a local drawable, so a recycled row does
        // not keep the previous user's picture.
        if (recordObj.getAvatarAccount() != null
                && !recordObj.getAvatarAccount().equals("")) {
            VTApp.getImageLoader().displayImage(recordObj.getAvatarAccount(),
                    holder.imAvatarUser);
        } else {
            holder.imAvatarUser
                    .setImageResource(R.drawable.bg_edt_input_infor);
        }
        // Both branches set visibility because a recycled row may still show the cup from an
        // earlier item.
        if (recordObj.isFirstItem()) {
            holder.imCup.setVisibility(View.VISIBLE);
        } else {
            holder.imCup.setVisibility(View.GONE);
        }
        holder.txtNickName.setText(recorders.get(position).getNickname());
        holder.songName.setText(recorders.get(position).getSongName());
        // Counts go through String.valueOf because setText with an int would be read as a resource
        // id.
        holder.txtTotalView.setText(String.valueOf(recorders.get(position).getTotalReview()));
        holder.txtPoint.setText(String.valueOf(recorders.get(position).getScore()));

        holder.txtNickName.setTypeface(VTApp.typeface);
        holder.songName.setTypeface(VTApp.typefaceHome);
        holder.txtTotalView.setTypeface(VTApp.typeface);
        holder.txtPoint.setTypeface(VTApp.typeface);

        // Listeners are set again on every bind so that a recycled row reports its current
        // position, which the final parameter captures.
        holder.imPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo.playVideo(position);
            }
        });
        holder.relPlayAudio.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                clickPlaySong.clickPlaySong(position);
            }

            @Override
            public void onDoubleClick(View v) {

            }
        });


    }

    /**
     * Static, so it holds no reference to the adapter; one is built per inflated row.
     */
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

        public ViewHolder(View convertView) {
            txtNickName = (TextView) convertView
                    .findViewById(R.id.txt_username);
            songName = (TextView) convertView
                    .findViewById(R.id.txt_title);
            txtTotalView = (TextView) convertView
                    .findViewById(R.id.txt_total_view);
            txtPoint = (TextView) convertView
                    .findViewById(R.id.txt_point);

            imCup = (ImageView) convertView
                    .findViewById(R.id.im_cup);

            imPlay = (ImageView) convertView
                    .findViewById(R.id.im_play);
            imBgRecord = (ImageView) convertView
                    .findViewById(R.id.im_bg_record);

            imAvatarUser = (RoundedImageView) convertView
                    .findViewById(R.id.im_avatar);

            relPlayAudio = (RelativeLayout) convertView
                    .findViewById(R.id.rel_play_audio);
        }
    }
}
