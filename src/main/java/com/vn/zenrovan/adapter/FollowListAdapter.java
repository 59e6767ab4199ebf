/*
 * Binds a list of follow entries to rows that show an avatar, a nickname and a follow-state icon.
 * getView inflates or reuses a row and stores its views in the shared holder field, and setData
 * then fills that holder. Taps on the icon are passed to the FollowInterface as a row position.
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
import com.vn.zenrovan.model.FollowInterface;
import com.vn.zenrovan.model.FollowObj;
import com.vn.zenrovan.untilview.RoundedImageView;

import java.util.List;

public class FollowListAdapter extends BaseAdapter {

    List<FollowObj> followObjs;
    /**
     * Shared by all rows. It only points at the right row between getView's assignment and its
     * setData call.
     */
    ViewHolder holder = null;
    private Activity activity;
    FollowInterface followInterface;

    public FollowListAdapter(Activity activity, List<FollowObj> followObjs, FollowInterface followInterface) {
        this.activity = activity;
        this.followObjs = followObjs;
        this.followInterface = followInterface;
    }

    @Override
    public int getCount() {
        return followObjs.size();
    }

    @Override
    public Object getItem(int location) {
        return followObjs.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {
        TextView tvNickName;
        ImageView imStatusFollow;
        RoundedImageView imAvatar;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        if (vi == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each row's views are looked up once at inflation and kept in the tag, so recycled
            // rows skip findViewById.
            vi = inflater.inflate(R.layout.follow_item_friend, null);
            holder = new ViewHolder();
            holder.tvNickName = (TextView) vi.findViewById(R.id.tvNickName);
            holder.imStatusFollow = (ImageView) vi.findViewById(R.id.imStatusFollow);
            holder.imAvatar = (RoundedImageView) vi.findViewById(R.id.imAvatar);
            holder.tvNickName.setTypeface(VTApp.typeface);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        setData(position);

        return vi;
    }

    /**
     * Every branch sets both the image and the visibility, so a recycled row never keeps the
     * previous row's state.
     */
    private void setData(final int position) {
        if (followObjs.get(position).getAvatar() != null &&
                !followObjs.get(position).getAvatar().equals("")) {
            VTApp.getImageLoader().displayImage(followObjs.get(position).getAvatar(), holder.imAvatar);
        } else {
            holder.imAvatar.setImageResource(R.drawable.ic_logo);
        }
        holder.tvNickName.setText(followObjs.get(position).getNickname());

        // Only the string "1" counts as followed. Any other value shows the unfollow icon.
        if (followObjs.get(position).getIsFollow().equals("1")) {
            holder.imStatusFollow.setImageResource(R.drawable.im_followed);
        } else {
            holder.imStatusFollow.setImageResource(R.drawable.im_un_follow);
        }

        // Hides the follow icon on the user's own entry.
        if(followObjs.get(position).isItMe()){
            holder.imStatusFollow.setVisibility(View.GONE);
        }else{
            holder.imStatusFollow.setVisibility(View.VISIBLE);
        }

        // The listener is replaced on each bind, so it carries the position the row shows now. The
        // callback gets that position and must index the list itself.
        holder.imStatusFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followInterface.ActionFollow(position);
            }
        });
    }


}
