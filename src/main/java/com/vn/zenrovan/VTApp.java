/*
 * Application subclass that, on process start, sets up crash reporting, analytics, a Volley
 * request queue, default preferences, fonts, a database handler and version values. It publishes
 * them through static fields that activities read directly. These fields only hold real values
 * after onCreate has run, and the program, cover and tab lists start empty here. The image loader
 * is built lazily on first request, using the stored instance as its context. Analytics trackers
 * are created on demand per TrackerName and cached in a map.
 */
package com.vn.zenrovan;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.vn.zenrovan.helper.DataHelper;
import com.vn.zenrovan.helper.DatabaseHandler;
import com.vn.zenrovan.model.ImageCover;
import com.vn.zenrovan.model.News;
import com.vn.zenrovan.model.TabObj;
import com.vn.zenrovan.model.TypeMenuObj;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VTApp extends MultiDexApplication {
	private static VTApp sInstance;
	public static RequestQueue mRequestQueue;
	public static String gToken = "";
	public static String gAccountId;
	public static String gVersionName;
	public static String gAndroidId;
	public static News[] gNewses;
	public static DatabaseHandler dbHandler;
	public static SharedPreferences mSharedPreferences;
	public static List<ImageCover> imageCovers;
	public static List<TypeMenuObj> listPrograms;
	public static List<TabObj> tabMenus;
	public static int programId;// id program dang o
	private static ImageLoader sImageLoader;
	public static Typeface typeface;
	public static Typeface typefaceHome;
	/**
	 * Cache of loaded typefaces keyed by asset file name; only successful loads are stored, so a
	 * failed font is retried on the next call.
	 */
	private HashMap<String, Typeface> fontMap = new HashMap<String, Typeface>();
	public static int numberShowAds = 0;
	public static int limitShowAds = 1;
	public static int mVersionApp;
	private static DataHelper sDataHelper;

	public static GoogleAnalytics analytics;
	public static Tracker tracker;

	public static int minTimeReview = 15;
	@Override
	public void onCreate() {
		super.onCreate();
		Fabric.with(this, new Crashlytics());
		MultiDex.install(this);
		addGoogleAnalytics();
		sDataHelper = new DataHelper();

		// getImageLoader passes sInstance to its configuration, so it must not be called before
		// this assignment.
		sInstance = this;
		mRequestQueue = Volley.newRequestQueue(this);
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Missing keys fall back to empty strings, which stand for no saved token or account id.
		gToken = mSharedPreferences.getString("ZENROVAN_IDOL_TOKEN_USER", "");
		gAccountId = mSharedPreferences.getString("ZENROVAN_IDOL_USER_ID", "");
		// getFont returns null when an asset cannot be loaded, so either typeface can be null for
		// the activities that apply them.
		typeface = getFont("VNF-Futura Regular.ttf");
		typefaceHome = getFont("FtraBd__.ttf");
		gAndroidId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);

		listPrograms = new ArrayList<TypeMenuObj>();

		imageCovers = new ArrayList<ImageCover>();

		tabMenus = new ArrayList<TabObj>();

		// Starts as "1.0" and is replaced by the package's versionName when the lookup succeeds
		// and returns info.
		gVersionName = "1.0";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo( getPackageName(), 0 );
			if( pInfo != null ) {
				gVersionName = pInfo.versionName;
			}
		} catch( PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
		}

		dbHandler = new DatabaseHandler(this);

		// Holds the package versionCode, or 0 if the lookup fails.
		mVersionApp = getVersion();
	}

	public static DataHelper getDataHelper() {
		return sDataHelper;
	}

	/**
	 * Builds a tracker for the requested name on first call and caches it in mTrackers. It is
	 * synchronized so concurrent first calls don't each create one. APP_TRACKER uses a property id
	 * string, GLOBAL_TRACKER the global XML config, and any other value, including
	 * ECOMMERCE_TRACKER and null, the ecommerce XML config.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t;
			if (trackerId == TrackerName.APP_TRACKER) {
				t= analytics.newTracker("UA-00000000-1");
			} else if (trackerId == TrackerName.GLOBAL_TRACKER) {
				t= analytics.newTracker(R.xml.global_tracker);
			} else {
				t= analytics.newTracker(R.xml.ecommerce_tracker);
			}
			mTrackers.put(trackerId, t);

		}
		return mTrackers.get(trackerId);
	}

	/**
	 * An instance initializer that runs at construction, before onCreate, so getTracker can use it
	 * even though it is declared after the method.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	/**
	 * Sets up the static tracker, separate from the mTrackers cache, with local dispatch every
	 * 1800 seconds (30 minutes), exception reporting, advertising id collection and automatic
	 * activity tracking.
	 */
	private void addGoogleAnalytics() {
		analytics= GoogleAnalytics.getInstance(this);
		analytics.setLocalDispatchPeriod(1800);

		tracker = analytics.newTracker("UA-00000000-1");
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);
	}

	/**
	 * Returns 0 when the package lookup throws; the exception is swallowed.
	 */
	public int getVersion() {
		int v = 0;
		try {
			v = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return v;
	}

	/**
	 * Returns the cached typeface, or loads "fonts/<name>" from assets and caches it. On any
	 * exception it logs and returns null.
	 */
	public Typeface getFont(String font) {
		Typeface tf = this.fontMap.get(font);
		// This if governs the whole try/catch statement, so a cached font skips loading entirely.
		if (tf == null)
			try {
				tf = Typeface.createFromAsset(getResources().getAssets(),
						"fonts/" + font);

				this.fontMap.put(font, tf);
			} catch (Exception e) {
				Log.e("FontFactory", "Could not get typeface: "
						+ e.getMessage() + " with name: " + font);
				tf = null;
			}
		return tf;
	}

	/**
	 * Builds and initializes the shared ImageLoader on first call, then returns the same one. Its
	 * defaults cache in memory and on disk, decode as RGB_565 (2 bytes per pixel), downsample by
	 * powers of two, clear the view before loading and show bgr_for on failure.
	 */
	public static ImageLoader getImageLoader() {
		if (sImageLoader == null) {
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
					.displayer(new SimpleBitmapDisplayer()).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(null)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.resetViewBeforeLoading(true)
					.showImageOnFail(R.drawable.bgr_for)
					.build();
			// Five loader threads run tasks in LIFO order, so the most recently requested image
			// starts first.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					sInstance)
					.threadPoolSize(5)
					.defaultDisplayImageOptions(defaultOptions)
					.memoryCache(new LruMemoryCache(10 * 1024 * 1024))
					.memoryCache(new WeakMemoryCache())
					.tasksProcessingOrder(QueueProcessingType.LIFO).build();

			sImageLoader = ImageLoader.getInstance();
			sImageLoader.init(config);
		}
		return sImageLoader;
	}
}
