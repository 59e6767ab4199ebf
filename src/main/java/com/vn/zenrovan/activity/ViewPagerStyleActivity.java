/*
 * Shows the intro pager screen and, on a device's first launch, reports the device to a server
 * once. onCreate builds the pager and its page-dot row, attaches the page listener, then sends the
 * device-log request unless a stored flag says it already succeeded. The button, single taps and
 * swipes all move the shared mIndex, and each of them repaints the dots through setImAction. The
 * device-log flag is shared between onCreate, the Volley callbacks and onStop, which together
 * decide whether a later launch sends the request again.
 */
package com.vn.zenrovan.activity;

import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;
import com.vn.zenrovan.adapter.ViewPagerAdapter;
import com.vn.zenrovan.common.CommonActivity;
import com.vn.zenrovan.common.CustomRequest;
import com.vserv.android.trackingengine.VservTrackingManager;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewPagerStyleActivity extends FragmentActivity {
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private SharedPreferences mSharedPref;
    private ViewPager _mViewPager;
    //intro
    private int mIndex;
    private LinearLayout lnView;
    private ImageView imv1, imv2, imv3, imv4, imv5;
    Button btnTiepTuc;
    private GestureDetector tapGestureDetector;
    /**
     * True only while the device-log request is in flight, so onStop knows whether to clear the
     * stored flag.
     */
    private boolean isLoggingDevice;
    /**
     * Static, so it stays readable after this activity is gone. isSony() writes it on every
     * onCreate.
     */
    public static Boolean isSony = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_viewpager_style);

        // Runs before setupView, so the flag is set before any page is built.
        isSony();
        setupView();
        setTab();

        if (mSharedPref.getString("ZENROVAN_IDOL_GCM_TOKEN", "").equals("")) {
            registrationIntentService();
        }

        // The flag is written as true before the request goes out, so a second onCreate does not
        // send a duplicate. The error and parse-failure paths, and onStop while it is unanswered,
        // write false again so a later launch retries.
        if (!getIsLogDevice()) {
            putLogDevice(true);
            isLoggingDevice = true;
            logDevice();
        }

        VservTrackingManager.disableAndroidIdFallbackOnNoAdvertisementId(false);

        // Initialize vServ SDK
        VservTrackingManager.process(this);

    }

    /**
     * Reads VTApp.mSharedPreferences, while putLogDevice writes to mSharedPref.
     */
    private boolean getIsLogDevice() {
        return VTApp.mSharedPreferences.getBoolean("ZENROVAN_IDOL_LOG_DEVICE", false);
    }

    /**
     * Posts the stored push token, Build.MODEL, the OS release string and the fixed value
     * "android". An empty string is sent when no token is stored.
     */
    private void logDevice() {
        String mGCMToken = VTApp.mSharedPreferences.getString("ZENROVAN_IDOL_GCM_TOKEN", "");
        String deviceName = Build.MODEL;
        String os_version = android.os.Build.VERSION.RELEASE;
        HashMap<String, String> postParam = new HashMap<>();
        postParam.put("deviceToken", mGCMToken);
        postParam.put("deviceName", deviceName);
        postParam.put("device_os", "android");
        postParam.put("os_version", os_version);
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, "http://api.singer-app.example/SystemAll/logDevice", postParam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        isLoggingDevice = false;
                        convertJSLogDevice(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ViewPagerStyleActivity", "logDevice VolleyError: " + error);
                isLoggingDevice = false;
                putLogDevice(false);
            }
        });
        // The tag lets onStop cancel this request. Volley delivers neither callback for a
        // cancelled request, so onStop clears the flag itself.
        jsObjRequest.setTag("ViewPagerStyleActivity");
        VTApp.mRequestQueue.add(jsObjRequest);
    }

    /**
     * Expects a body shaped like {"result":{"success":true}} and stores that boolean. A missing
     * "result" or "success" key throws JSONException, which stores false, so the next launch tries
     * again.
     */
    private void convertJSLogDevice(JSONObject response) {
        try {

            JSONObject result = response.getJSONObject("result");
            boolean success = result.getBoolean("success");
            putLogDevice(success);
        } catch (JSONException e) {
            e.printStackTrace();
            putLogDevice(false);
        }

    }

    private void putLogDevice(boolean logged) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean("ZENROVAN_IDOL_LOG_DEVICE", logged);
        editor.apply();
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    private void setupView() {

        imv1 = (ImageView) findViewById(R.id.imv1);
        imv2 = (ImageView) findViewById(R.id.imv2);
        imv3 = (ImageView) findViewById(R.id.imv3);
        imv4 = (ImageView) findViewById(R.id.imv4);
        imv5 = (ImageView) findViewById(R.id.imv5);

        lnView = (LinearLayout) findViewById(R.id.lnView);
        lnView.setVisibility(View.GONE);

        btnTiepTuc = (Button) findViewById(R.id.btnTiepTuc);
        btnTiepTuc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mIndex steps 0,1,2,3,4,5 and then wraps to 0. At 5 the pager stays on its last
                // page, so the dots follow the page shown.
                if (mIndex == 5) {
                    mIndex = 0;
                } else {
                    mIndex++;
                }
                _mViewPager.setCurrentItem(mIndex);
                setImAction(_mViewPager.getCurrentItem());
            }
        });

        _mViewPager = (ViewPager) findViewById(R.id.viewpager);
        int countPage;
        // The intro-shown flag is written straight away in the first branch. Any later launch
        // therefore gets the one-page pager with the dots hidden, even if this launch closes
        // before the intro is read.
        boolean introShown = CommonActivity.getBoolean("PEPSI_KARA_INTRO_FIRST");
        if (!introShown) {
            btnTiepTuc.setVisibility(View.GONE);
            countPage = 5;
            CommonActivity.putBoolen("PEPSI_KARA_INTRO_FIRST", true);
            mIndex = 0;
            lnView.setVisibility(View.VISIBLE);
            // Paints dot 1 as active, because mIndex is 0 here.
            setImAction(mIndex);
        } else {
            btnTiepTuc.setVisibility(View.GONE);
            // mIndex keeps its default of 0, so the single page is the one shown.
            countPage = 1;
            lnView.setVisibility(View.GONE);

        }

        // countPage is 5 on a first run and 1 otherwise, and is passed to the adapter together
        // with the fragment manager.
        ViewPagerAdapter _adapter = new ViewPagerAdapter(getApplicationContext(), getSupportFragmentManager(), countPage);
        _mViewPager.setAdapter(_adapter);
        _mViewPager.setCurrentItem(mIndex);

        // For detect when tap to ViewPager
        tapGestureDetector = new GestureDetector(ViewPagerStyleActivity.this, new TapGestureListener());
        _mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector only watches the touch. Returning false lets the ViewPager still
                // handle the event, so swipes keep working alongside taps.
                tapGestureDetector.onTouchEvent(event);
                return false;
            }
        });

    }

    private void setTab() {
        // Set tab
        _mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }


            @Override
            public void onPageSelected(int i) {
                mIndex = i;
                setImAction(mIndex);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /**
     * Resets all five dots to the plain image first, so only one is ever active. An index outside
     * 0 to 4 leaves them all plain.
     */
    private void setImAction(int index) {
        imv1.setImageResource(R.drawable.im_intro_item);
        imv2.setImageResource(R.drawable.im_intro_item);
        imv3.setImageResource(R.drawable.im_intro_item);
        imv4.setImageResource(R.drawable.im_intro_item);
        imv5.setImageResource(R.drawable.im_intro_item);
        switch (index) {
            case 0:
                imv1.setImageResource(R.drawable.im_intro_item_play);
                break;
            case 1:
                imv2.setImageResource(R.drawable.im_intro_item_play);
                break;
            case 2:
                imv3.setImageResource(R.drawable.im_intro_item_play);
                break;
            case 3:
                imv4.setImageResource(R.drawable.im_intro_item_play);
                break;
            case 4:
                imv5.setImageResource(R.drawable.im_intro_item_play);
                break;

        }
    }

    private void registrationIntentService() {
    }

    @Override
    public void onStop() {
        // Unregister receiver on stop
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(mRegistrationBroadcastReceiver);
        // Cancelling first means no Volley callback runs after this point to overwrite the false
        // written below.
        VTApp.mRequestQueue.cancelAll("ViewPagerStyleActivity");
        if (isLoggingDevice) {
            putLogDevice(false);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check avoids unregistering an object that was never registered with the bus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        VservTrackingManager.invalidate();

    }

    /**
     * Sets the static isSony flag true only when the display reports exactly 720 by 1208 pixels,
     * and false for every other size. Both dimensions are logged.
     */
    private void isSony() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        Log.d("ViewPagerStyleActivity", Integer.toString(w));
        Log.d("ViewPagerStyleActivity", Integer.toString(h));
        if (w == 720 && h == 1208) {
            isSony = true;

        } else {
            isSony = false;
        }
    }

    /**
     * Fires only for confirmed single taps, not for taps that form part of a double tap. It
     * advances exactly as the button does.
     */
    class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            if (mIndex == 5) {
                mIndex = 0;
            } else {
                mIndex++;
            }
            _mViewPager.setCurrentItem(mIndex);
            // Uses getCurrentItem rather than mIndex, because the pager may refuse an index past
            // its last page. Example: with 5 pages, mIndex 5 keeps the pager on page 4, so dot 5
            // stays lit, and the next tap wraps to 0.
            setImAction(_mViewPager.getCurrentItem());
            return false;
        }
    }

}
