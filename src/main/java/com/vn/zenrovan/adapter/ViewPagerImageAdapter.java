/*
 * Pages through a list of image links, one center-cropped ImageView per page, loaded by the
 * app-wide image loader. The page object is the view itself, which is why isViewFromObject
 * compares by identity and destroyItem removes that object.
 */
package com.vn.zenrovan.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vn.zenrovan.VTApp;

import java.util.ArrayList;

public class ViewPagerImageAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<String> links;

    public ViewPagerImageAdapter(Context context, ArrayList<String> links) {
        this.context = context;
        this.links = links;
    }

    @Override
    public int getCount() {
        return links.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is built each time the pager asks for a page, and none is reused.
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        VTApp.getImageLoader().displayImage(links.get(position), imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
