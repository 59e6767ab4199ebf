/*
 * Shows the about layout with its title in VTApp.typefaceHome and its body in VTApp.typeface, and
 * closes when the back image is tapped. The typefaces come from static fields set in
 * VTApp.onCreate and may be null if those fonts failed to load.
 */
package com.vn.zenrovan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;

public class AboutActivity extends Activity implements OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView tvAboutTitle = (TextView) this.findViewById(R.id.tvAboutTitle);
        TextView tvAboutContent = (TextView) this.findViewById(R.id.tvAboutContent);
        ImageView imBack = (ImageView) this.findViewById(R.id.imBack);
        imBack.setOnClickListener(this);
        tvAboutTitle.setTypeface(VTApp.typefaceHome);
        tvAboutContent.setTypeface(VTApp.typeface);
    }

    @Override
    public void onClick(View v) {
        // Only the back image is given this listener, so other ids fall through to the default
        // branch.
        switch (v.getId()) {
            case R.id.imBack:
                finish();
                break;
            default:
                break;
        }
    }
}
