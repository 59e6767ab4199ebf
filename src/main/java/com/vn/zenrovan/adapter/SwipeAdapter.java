/*
 * Binds Recorder items to rows inflated from custom_item_swipe. Each row shows text counters, a
 * relative creation time, a cover image, a private marker and a play or pause icon. As in the
 * other list adapter, getView stores the row's holder in the shared holder field and setData then
 * reads it, so the two calls must run back to back. The icon is set first from the item's own flag
 * and then overridden from the record held by the app's DataHelper, so the tracked record wins
 * whenever one is set. A single tap on the cover reports the row position to ClickPlaySong.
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
import com.vn.zenrovan.common.TimeUtils;
import com.vn.zenrovan.common.callback.ClickPlaySong;
import com.vn.zenrovan.helper.DataHelper;
import com.vn.zenrovan.model.Recorder;

import java.util.List;

public class SwipeAdapter extends BaseAdapter {
    private List<Recorder> recorderObjs;
    private Activity activity;
    private ViewHolder holder;
    private ClickPlaySong clickPlaySong;

    public SwipeAdapter(Activity activity, List<Recorder> recorderObjs,
                        ClickPlaySong clickPlaySong) {
        this.activity = activity;
        this.recorderObjs = recorderObjs;
        this.clickPlaySong = clickPlaySong;

    }

    @Override
    public int getCount() {
        return recorderObjs.size();

    }

    @Override
    public Object getItem(int position) {

        return recorderObjs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the layout_ attributes on the layout's root are ignored.
            convertView = inflater.inflate(R.layout.custom_item_swipe, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        setData(position);

        return convertView;
    }

    private void setData(final int position) {

        Recorder recordObj = recorderObjs.get(position);

        holder.tvNickName.setText(recordObj.getNickname());
        holder.tvSongName.setText(recordObj.getSongName());
        holder.totalPoint.setText(String.valueOf(recordObj.getScore()));
        holder.totalLike.setText(String.valueOf(recordObj.getTotalLike()));
        holder.totalReview.setText(String.valueOf(recordObj.getTotalReview()));
        // A missing creation date stays 0 and is passed as it is to TimeUtils.timeAgo; a
        // non-numeric string makes Long.parseLong throw NumberFormatException.
        long dateCreate = 0;
        if (recordObj.getDateCreate() != null) {
            dateCreate = Long.parseLong(recordObj.getDateCreate());
        }


        holder.createDate.setText(TimeUtils.timeAgo(activity, dateCreate));

        holder.tvNickName.setTypeface(VTApp.typeface);
        holder.tvSongName.setTypeface(VTApp.typefaceHome);
        holder.totalPoint.setTypeface(VTApp.typeface);
        holder.totalLike.setTypeface(VTApp.typeface);
        holder.totalReview.setTypeface(VTApp.typeface);
        holder.createDate.setTypeface(VTApp.typeface);

        VTApp.getImageLoader().displayImage(recordObj.getAvatar_recorder(),
                holder.avatarSong);

        // Only the exact string "0" shows the private marker; any other value hides it, which also
        // clears the marker on recycled rows.
        if (recordObj.getPublicNumber().equals("0")) {
            holder.imPrivate.setVisibility(View.VISIBLE);
        } else {
            holder.imPrivate.setVisibility(View.GONE);
        }

        if (recordObj.isPlayRecord()) {
            holder.imPlayPause
                    .setImageResource(R.drawable.icon_home_btn_pause_sel);
        } else {
            holder.imPlayPause
                    .setImageResource(R.drawable.icon_home_btn_play_sel);
        }

        DataHelper dataHelper = VTApp.getDataHelper();
        Recorder recordObjHelper = dataHelper.getRecordObj();
        // When DataHelper holds a record, that record decides the icon: the row with the same id
        // takes its play flag, and every other row shows play. For example, if the held record has
        // id "7" and is playing, row "7" shows pause, while row "8" shows play even if its own
        // flag is true. With no held record, the item's own flag from above stays.
        if (recordObjHelper != null) {
            if (recordObjHelper.getId().equals(recordObj.getId())) {
                if (recordObjHelper.isPlayRecord()) {
                    holder.imPlayPause
                            .setImageResource(R.drawable.icon_home_btn_pause_sel);
                } else {
                    holder.imPlayPause
                            .setImageResource(R.drawable.icon_home_btn_play_sel);
                }
            } else {
                holder.imPlayPause
                        .setImageResource(R.drawable.icon_home_btn_play_sel);
            }
        }

        // A single tap on the cover sends the row position to ClickPlaySong; a double tap does
        // nothing here.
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

    /**
     * Inner class created once per inflated row and kept as that row's tag.
     */
    class ViewHolder {
        TextView tvNickName, tvSongName, totalPoint, totalLike, totalReview,
                createDate;
        ImageView avatarSong, imPlayPause, imPrivate;

        public ViewHolder(View view) {
            createDate = (TextView) view.findViewById(R.id.create_date);
            tvNickName = (TextView) view.findViewById(R.id.textNickName);
            tvSongName = (TextView) view.findViewById(R.id.textSongName);
            totalPoint = (TextView) view.findViewById(R.id.textTotalPoint);
            totalLike = (TextView) view.findViewById(R.id.textNumberLike);
            totalReview = (TextView) view.findViewById(R.id.textNumberReview);

            avatarSong = (ImageView) view.findViewById(R.id.avtSinger);
            imPlayPause = (ImageView) view.findViewById(R.id.imPlayPause);
            imPrivate = (ImageView) view.findViewById(R.id.imPrivate);

        }
    }

    /**
     * The public number string is parsed as the view type, so it must be an integer from 0 to 2 to
     * fit the 3 types declared below. Rows of different types are never recycled into each other;
     * for example, "0" and "1" give types 0 and 1.
     */
    @Override
    public int getItemViewType(int position) {
        return Integer.parseInt(recorderObjs.get(position).getPublicNumber());
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }
}
