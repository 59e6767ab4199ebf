/*
 * Intro slide page: each instance shows one of four drawables, chosen by the page index that
 * newInstance stores in the arguments bundle.
 */
package com.vn.zenrovan.main.splash;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vn.zenrovan.R;

public class LayoutIntro extends Fragment {

    public static Fragment newInstance(int position) {
        LayoutIntro frag = new LayoutIntro();
        Bundle args = new Bundle();
        // The index must be 0 to 3 to match the four entries of imagePaths in onCreateView.
        args.putInt("PAGE_INDEX", position);
        frag.setArguments(args);
        return frag;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating with a null root means the layout's root layout parameters are not applied.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.introduce_activity, null);

        int index = getArguments().getInt("PAGE_INDEX");

        ImageView image = (ImageView)rootView.findViewById(R.id.image); 
        int[] imagePaths = new int[]{R.drawable.slide1, R.drawable.slide2,
        		                     R.drawable.slide3, R.drawable.slide4};
        image.setBackgroundResource(imagePaths[index]);
        return rootView;
    }
}
