/*
 * Shows a news image in a borderless popup sized to 93% of the screen's width and height. It walks
 * VTApp.gNewses, and for each entry of type "1" with an image link it swaps the link's last path
 * segment for a fixed file name chosen by screen density, then loads that image through the shared
 * ImageLoader. With no news, or a type-1 entry with an empty link, the activity finishes.
 */
package com.vn.zenrovan.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;

public class DialogNotiActivity extends Activity implements OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Resources resources = this.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Sizes are truncated to whole pixels, e.g. a 1080×1920 screen gives 1004×1785.
        int width = (int) (metrics.widthPixels * 0.93);
        int heigh = (int) (metrics.heightPixels * 0.93);
        setContentView(R.layout.activity_dialog_noti);

        getWindow().setLayout(width, heigh);
        // Color 0 is fully transparent, so only the layout's own content shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        ImageView imNoti = (ImageView) this.findViewById(R.id.imNoti);
        if (VTApp.gNewses != null && VTApp.gNewses.length > 0) {
            int len = VTApp.gNewses.length;
            // Every matching entry loads into the same view, so later entries replace earlier
            // ones.
            for (int i = 0; i < len; i++) {
                if (VTApp.gNewses[i].getType().equals("1")) {
                    String linkImage = VTApp.gNewses[i].getLinkImage();
                    if (linkImage != null && !linkImage.equals("")) {
                        // Keeps everything before the final slash, e.g. "a/b/c.png" becomes "a/b".
                        // A link with no slash makes lastIndexOf return -1, and substring throws.
                        String imageUrl = linkImage.substring(0, linkImage.lastIndexOf("/"));
                        int dpiType = this.getResources().getDisplayMetrics().densityDpi;

                        // Low and medium density use the _s file, xhigh, xxhigh and xxxhigh the _l
                        // file, and high and any unlisted density the _m file.
                        switch (dpiType) {

                            case DisplayMetrics.DENSITY_LOW:
                                imageUrl = imageUrl + "/news_04_02_2016_a_s.png";
                                break;
                            case DisplayMetrics.DENSITY_HIGH:
                                imageUrl = imageUrl + "/news_04_02_2016_a_m.png";
                                break;
                            case DisplayMetrics.DENSITY_MEDIUM:
                                imageUrl = imageUrl + "/news_04_02_2016_a_s.png";
                                break;
                            case DisplayMetrics.DENSITY_XXHIGH:
                                imageUrl = imageUrl + "/news_04_02_2016_a_l.png";
                                break;
                            case DisplayMetrics.DENSITY_XXXHIGH:
                                imageUrl = imageUrl + "/news_04_02_2016_a_l.png";
                                break;
                            case DisplayMetrics.DENSITY_XHIGH:
                                imageUrl = imageUrl + "/news_04_02_2016_a_l.png";
                                break;
                            default:
                                imageUrl = imageUrl + "/news_04_02_2016_a_m.png";
                                break;
                        }
                        VTApp.getImageLoader().displayImage(imageUrl, imNoti);
                    } else {
                        // finish only schedules closing, so the loop and the listener setup below
                        // still run.
                        finish();
                    }

                }
            }
        } else {
            finish();
        }

        ImageView imClose = (ImageView) this.findViewById(R.id.imClose);
        // imNoti gets this listener but has no case in onClick, so taps on it do nothing.
        imNoti.setOnClickListener(this);
        imClose.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imClose:
                finish();
                break;
            default:
                break;
        }

    }
}
