/*
 * Shows a collapsing header that holds an auto-rotating cover image pager, above a tabbed pager of
 * child lists. Its data comes from static lists on VTApp, and the first program's id picks both
 * the cover URLs and the tab menus (those with screen 1). Each child tab reports its list scroll
 * through onScroll, and the current tab's offset moves the header up, clamped so the tab strip
 * stays on screen. On a tab change, the newly selected tab is told the header's offset through
 * adjustScroll. A Handler runnable advances the covers every 5 seconds; it runs between onStart
 * and onStop and pauses while the user touches the covers.
 */
package com.vn.zenrovan.main.communication;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.view.ViewHelper;
import com.viewpagerindicator.TabPageIndicatorCommon;
import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;
import com.vn.zenrovan.activity.ViewPagerStyleActivity;
import com.vn.zenrovan.adapter.TabRecordAdapter;
import com.vn.zenrovan.adapter.ViewPagerImageAdapter;
import com.vn.zenrovan.common.CommonActivity;
import com.vn.zenrovan.model.ImageCover;
import com.vn.zenrovan.model.TabMenuObj;
import com.vn.zenrovan.model.TabObj;
import com.vn.zenrovan.model.TypeMenuObj;
import com.vn.zenrovan.scroll.ScrollTabHolder;

import java.util.ArrayList;
import java.util.List;

public class CommonTabFragment extends Fragment implements ViewPager.OnPageChangeListener,
        ScrollTabHolder {

    /**
     * Header height in pixels; it sets the collapse limit and is added to getScrollY once the
     * first row has scrolled past.
     */
    private int mHeaderHeight;
    private View mHeader;
    private ViewPager mViewPager, mViewPagerImage;
    private TabRecordAdapter pagerAdapter;
    /**
     * isSetData is cleared in onPause so that the next onResume reads the static VTApp lists
     * again.
     */
    private boolean isSetData, isPageSelected;
    private int idProgram;

    /**
     * Index of the cover the runnable shows next; it wraps to 0 after the last cover.
     */
    int indexPage = 0;
    final Handler handler = new Handler();
    private View view;
    /**
     * Negative limit for the header's translationY: the header can move up by at most its height
     * minus the tab strip height.
     */
    private int mMinHeaderTranslation;
    List<TabObj> tabMenus;
    List<TypeMenuObj> listPrograms;
    List<ImageCover> imageCovers;
    private ArrayList<String> mLinkCovers;
    ArrayList<TabMenuObj> tabMenuObjs;

    /**
     * Shows indexPage, advances it and reposts itself. With 3 covers it shows 0, 1, 2, 0, and so
     * on. The first run shows 0, which is already current, so the first visible change comes after
     * 6 seconds.
     */
    final Runnable runnable = new Runnable() {
        @Override
        public void run() {

            mViewPagerImage.setCurrentItem(indexPage);

            indexPage++;
            if (indexPage > mLinkCovers.size() - 1) {
                indexPage = 0;
            }

            handler.postDelayed(this, 5000L);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (!isSetData)
            setData();
    }

    private void setData(){
        isSetData = true;
        listPrograms = VTApp.listPrograms;
        tabMenus = VTApp.tabMenus;
        imageCovers = VTApp.imageCovers;
    }

    @Override
    public void onPause() {
        super.onPause();
        isSetData = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is cached. On a later call it is detached from its old parent before
        // being returned, because a View can have only one parent.
        if (view == null) {
            view = inflater
                    .inflate(R.layout.activity_view_pager, container, false);

            // setData must run before getTabMenu and initView, which read listPrograms and
            // tabMenus. getTabMenu appends to tabMenuObjs, so it needs a fresh list.
            tabMenuObjs = new ArrayList<>();
            setData();
            tabMenuObjs = getTabMenu();

            initView(view);
            immplementAnalytics();
            // This must follow the assignment to view, because setViewPageImage looks up the cover
            // pager in that field.
            setViewPageCover(savedInstanceState);

        // Matches the 55dp tab strip height that initView uses on these devices when it computes
        // the collapse limit.
        if (ViewPagerStyleActivity.isSony){
            TabPageIndicatorCommon tabs = (TabPageIndicatorCommon) view.findViewById(R.id.viewpagertab);
            ViewGroup.LayoutParams lp = tabs.getLayoutParams();
            lp.height = dptoInt(55);
            tabs.setLayoutParams(lp);
        }

        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }

        return view;
    }

    private void setViewPageCover(Bundle savedInstanceState) {
        // The cover URLs must be resolved before the adapter is built. The auto-scroll starts only
        // if a cover pager was created.
        getListCover(savedInstanceState);

        setViewPageImage(view);
        autoViewPageImage();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // State is saved only when covers exist, so a restored bundle may lack these keys.
        if (mLinkCovers != null && mLinkCovers.size() > 0) {
            outState.putStringArrayList("LinkCovers", mLinkCovers);
            outState.putInt("idProgram", idProgram);
            outState.putParcelableArrayList("TabMenuObj", tabMenuObjs);
        }
    }

    private void immplementAnalytics() {
        try {
            Tracker tracker = ((VTApp) getActivity().getApplication()).getTracker(VTApp.TrackerName.APP_TRACKER);
            tracker.setScreenName("Social");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no programs, covers and id are restored from the bundle if one is given, then the
     * activity is finished and a no-data toast is shown. Code after this call still runs.
     */
    private void getListCover(Bundle savedInstanceState) {

        if (listPrograms.size() > 0) {
            idProgram = listPrograms.get(0).getId();
            mLinkCovers = getLinkCover(imageCovers, idProgram);
        } else {
            if(savedInstanceState != null){
                idProgram = savedInstanceState.getInt("idProgram");
                mLinkCovers = savedInstanceState.getStringArrayList("LinkCovers");
            }

            getActivity().finish();
            CommonActivity.showToast(getActivity(), getString(R.string.noData));
        }
    }

    /**
     * Collects the image URLs of every cover whose id equals the program id, in list order.
     * Returns an empty list when none match.
     */
    private ArrayList<String> getLinkCover(List<ImageCover> imageCovers,
                                           int idProgram) {
        ArrayList<String> mLinkCovers = new ArrayList<>();
        int len = imageCovers.size();

        for (int i = 0; i < len; i++)
            if (imageCovers.get(i).getId() == idProgram) {
                mLinkCovers.add(imageCovers.get(i).getUrlImage());
                Log.d("SongTabFragment", " position : " + i + ", link = "
                        + imageCovers.get(i).getUrlImage());
            }

        return mLinkCovers;
    }

    private void autoViewPageImage() {
        // Only auto-scroll when the cover pager was set up; a chain already running is restarted
        handler.removeCallbacks(runnable);
        if (mViewPagerImage != null)
            handler.postDelayed(runnable, 1000);
    }

    private void setViewPageImage(View view) {

        // With no covers, mViewPagerImage stays null and autoViewPageImage never posts the
        // runnable.
        if (mLinkCovers != null && mLinkCovers.size() > 0) {
            ViewPagerImageAdapter mCustomPagerAdapter = new ViewPagerImageAdapter(
                    getActivity(), mLinkCovers);
            mViewPagerImage = (ViewPager) view.findViewById(R.id.viewpagerimage);
            mViewPagerImage.setAdapter(mCustomPagerAdapter);
            mViewPagerImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // A drag cancels rotation, and lifting the finger resumes it after 8 seconds.
                    // Returning false lets the pager still handle the swipe.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            handler.removeCallbacks(runnable);
                            handler.postDelayed(runnable, 8000);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            handler.removeCallbacks(runnable);
                            break;
                    }

                    return false;
                }
            });
        }
    }

    private void initView(View view) {
        mHeaderHeight = getResources().getDimensionPixelSize(
                R.dimen.tab_pager_height_header);
        int tabstrip_height = getResources().getDimensionPixelSize(
                R.dimen.tab_pager_height_tab);

        mHeader = view.findViewById(R.id.header);

        // On these devices the header is fixed at 400 pixels and the tab strip at 55dp, overriding
        // the dimension resources.
        if (ViewPagerStyleActivity.isSony) {
            ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
            lp.height = 400;
            mHeader.setLayoutParams(lp);

            mHeaderHeight = lp.height;
            tabstrip_height = dptoInt(55);
        }

        // For example, a 300 px header with a 50 px strip gives a minimum height of 250 and a
        // translation limit of -250.
        int mMinHeaderHeight = mHeaderHeight - tabstrip_height;
        mMinHeaderTranslation = -mMinHeaderHeight;

        final TabPageIndicatorCommon pagerTabStrip = (TabPageIndicatorCommon) view
                .findViewById(R.id.viewpagertab);

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mViewPager.setOffscreenPageLimit(3);

        // The adapter is created only when tabs exist; otherwise pagerAdapter stays null.
        if (tabMenuObjs.size() > 0) {
            pagerAdapter = new TabRecordAdapter(getChildFragmentManager(),
                    tabMenuObjs);

            pagerAdapter.setTabHolderScrollingContent(this);
            mViewPager.setAdapter(pagerAdapter);
            pagerTabStrip.setViewPager(mViewPager);
            pagerTabStrip.setOnPageChangeListener(this);
        }
    }

    /**
     * Keeps the tab menus whose parent is the first program and whose screen is 1, in list order.
     * It returns the list it filled, so it is empty when there are no programs.
     */
    private ArrayList<TabMenuObj> getTabMenu() {
        if (listPrograms.size() > 0) {
            int idParent = listPrograms.get(0).getId();
            int len = tabMenus.size();
            for (int i = 0; i < len; i++) {
                if (idParent == tabMenus.get(i).getIdParent()
                        && tabMenus.get(i).getScreen() == 1) {
                    int id = tabMenus.get(i).getId();
                    String name = tabMenus.get(i).getName();
                    TabMenuObj tabMenuObj = new TabMenuObj(id, name, idParent);
                    tabMenuObjs.add(tabMenuObj);
                }
            }
        }

        return tabMenuObjs;
    }

    /**
     * Estimates the list's scroll offset by treating every row as tall as the first visible child.
     * For example, position 2, top -30, row height 100 and header 300 give 30 + 200 + 300 = 530.
     * It returns 0 with no children or when detached from an activity.
     */
    public int getScrollY(AbsListView view) {
        View c = view.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;
        if (getActivity() != null) {
            if (firstVisiblePosition >= 1) {
                headerHeight = mHeaderHeight;
            }

            return -top + firstVisiblePosition * c.getHeight() + headerHeight;
        }

        return 0;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Log.d("SongTabFragment", "onPageScrollStateChanged - state : " + state);
        //state of the tab view pager changed, for example:
        //from scrolling to idle
        //from scrolling to dragging
        if (state == ViewPager.SCROLL_STATE_IDLE)
            isPageSelected = false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Log.d("SongTabFragment", "onPageSelected - position : " + position);
        isPageSelected = true;

        SparseArrayCompat<ScrollTabHolder> scrollTabHolders = pagerAdapter
                .getScrollTabHolders();

        // valueAt takes an index, not a key. It matches the position only while the holders are
        // stored with contiguous keys starting at 0.
        ScrollTabHolder currentHolder = scrollTabHolders.valueAt(position);

        if (mHeader != null && currentHolder != null) {
            // fix header aborted when change tab
            currentHolder.adjustScroll((int) (mHeader.getHeight() - ViewHelper
                    .getTranslationY(mHeader)));
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount, int pagePosition) {

        // Only the visible tab moves the header. Offscreen tabs kept alive by the offscreen limit
        // of 3 also report scrolls and are ignored.
        if (mViewPager.getCurrentItem() == pagePosition) {

            int scrollY = getScrollY(view);
            // For example, with scrollY 400 and a limit of -250, the header stops at -250, leaving
            // the tab strip visible.
            ViewHelper.setTranslationY(mHeader,
                    Math.max(-scrollY, mMinHeaderTranslation));
        }

    }

    @Override
    public void adjustScroll(int scrollHeight) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts rotation after onStop cancelled it, as long as the cover pager exists.
        autoViewPageImage();
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(runnable);
    }

    /**
     * Converts using the horizontal physical dpi over 160, not the display density. For example,
     * an xdpi of 320 turns 55dp into 110 pixels.
     */
    private int dptoInt(int dp) {
        DisplayMetrics displaymetrics = getContext().getResources().getDisplayMetrics();
        return Math.round(dp * (displaymetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
}
