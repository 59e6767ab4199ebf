/*
 * Builds the song tab screen: a rotating cover-image pager on top, a collapsible header, and a tab
 * pager of song lists for the first program. Data comes from the shared lists on VTApp, copied
 * into fields by setData before initView and setViewPageCover use them. The view is inflated once
 * and reused on later onCreateView calls. The cover pager advances through a Handler loop started
 * in onStart and stopped in onStop or while the user drags it. As the list of the current tab
 * scrolls, onScroll slides the header up, clamped so the tab strip stays visible.
 */
package com.vn.zenrovan.main.song;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.viewpagerindicator.TabPageIndicator;
import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;
import com.vn.zenrovan.activity.ViewPagerStyleActivity;
import com.vn.zenrovan.adapter.TabSongsAdapter;
import com.vn.zenrovan.adapter.ViewPagerImageAdapter;
import com.vn.zenrovan.common.CommonActivity;
import com.vn.zenrovan.main.search.SearchFragment;
import com.vn.zenrovan.model.ImageCover;
import com.vn.zenrovan.model.TabMenuObj;
import com.vn.zenrovan.model.TabObj;
import com.vn.zenrovan.model.TypeMenuObj;
import com.vn.zenrovan.scroll.ScrollTabHolder;
import com.vn.zenrovan.untilview.ReplaceFragment;

import java.util.ArrayList;
import java.util.List;

public class SongTabFragment extends Fragment implements ViewPager.OnPageChangeListener,
        ScrollTabHolder {

    private TabSongsAdapter pagerAdapter;

    private View mHeader;
    private int mHeaderHeight;
    private int mMinHeaderTranslation;
    private boolean isPageSelected;
    private boolean isSetData;
    private View mViewSong;

    private ViewPager mViewPager;
    private ViewPager mViewPagerImage;
    List<ImageCover> imageCovers;
    List<TypeMenuObj> listPrograms;
    List<TabObj> tabMenus;
    List<TabMenuObj> tabMenuObjs;
    private int indexPage;
    private ArrayList<String> mLinkCovers = new ArrayList<String>();
    final Handler handler = new Handler();
    int programId;

    @Override
    public void onResume() {
        super.onResume();
        // isSetData is cleared in onPause, so each resume after a pause re-reads the VTApp lists.
        if (!isSetData) {
            setData();
        }
    }

    private void setData() {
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
        // The inflated view is cached in mViewSong. On a later call it is detached from its old
        // parent, because a View can only have one parent.
        if (mViewSong == null) {
            mViewSong = inflater.inflate(R.layout.fragment_song_tab,
                    container, false);
            // setData must run before initView and setViewPageCover, which read listPrograms,
            // tabMenus and imageCovers.
            setData();
            initView(mViewSong);
            setViewPageCover(savedInstanceState);
        } else {
            ViewGroup parent = (ViewGroup) mViewSong.getParent();
            if (parent != null)
                parent.removeView(mViewSong);
        }
        return mViewSong;
    }

    private void setViewPageCover(Bundle savedInstanceState) {
        // With programs, the first program's id is published to VTApp and stored with
        // CommonActivity.putInt. Otherwise programId ends up as the value read back with
        // CommonActivity.getInt.
        if (listPrograms.size() > 0) {
            programId = listPrograms.get(0).getId();
            VTApp.programId = programId;
            CommonActivity.putInt("programId", programId);
        } else {
            if (savedInstanceState != null) {
                programId = savedInstanceState.getInt("programId");
            }
            programId = CommonActivity.getInt("programId");
        }
        getListCover();
        setViewPageImage(mViewSong);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("programId", programId);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    private void getListCover() {
        // With no covers, the activity is finished and an error toast shown, and mLinkCovers keeps
        // its current contents.
        if (imageCovers.size() == 0) {
            getActivity().finish();
            CommonActivity.showToast(getActivity(),
                    getString(R.string.app_err));
        } else {
            mLinkCovers = getLinkCover(imageCovers, programId);
        }
    }

    /**
     * Lay anh theo idcategory
     * 
     * @param imageCovers
     * @param idProgram
     * @return danh sach link anh
     */
    private ArrayList<String> getLinkCover(List<ImageCover> imageCovers,
            int idProgram) {
        // Appends the URL of every cover whose id equals idProgram to the mLinkCovers field and
        // returns that same list, so the adapter and the runnable share it.
        int len = imageCovers.size();
        for (int i = 0; i < len; i++) {
            if (imageCovers.get(i).getId() == idProgram) {
                mLinkCovers.add(imageCovers.get(i).getUrlImage());
                Log.d("SongTabFragment", " position : " + i + ", link = "
                        + imageCovers.get(i).getUrlImage());
            }
        }
        return mLinkCovers;
    }

    private void autoViewPageImage() {
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Shows indexPage, then advances it and wraps to 0 past the last cover, and reschedules itself
     * every 6 s. With 3 covers the pages shown are 0, 1, 2, 0, … With no covers the size check is
     * against -1, so indexPage resets to 0.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            mViewPagerImage.setCurrentItem(indexPage);
            indexPage++;
            if (indexPage > mLinkCovers.size() - 1)
                indexPage = 0;
            handler.postDelayed(this, 6000);
        }
    };

    private void setViewPageImage(View view) {
        ViewPagerImageAdapter mCustomPagerAdapter = new ViewPagerImageAdapter(
                getActivity(), mLinkCovers);

        mViewPagerImage = (ViewPager) view.findViewById(R.id.viewpager);
        mViewPagerImage.setAdapter(mCustomPagerAdapter);
        // Dragging cancels the pending tick; lifting the finger restarts the loop after 5 s.
        // Returning false lets the ViewPager still handle the swipe itself.
        mViewPagerImage.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    handler.removeCallbacks(runnable);
                    break;
                case MotionEvent.ACTION_UP:
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 5000);
                    break;
                }
                return false;
            }
        });
        mViewPagerImage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps indexPage in step with the page the user swiped to, so the loop continues
                // from there.
                indexPage = position;
            }
        });
    }

    /*
     * Ham khoi tao view
     */
    private void initView(View view) {
        Resources res = getResources();
        mHeaderHeight = res.getDimensionPixelSize(R.dimen.header_height);
        mHeader = view.findViewById(R.id.header);

        // When ViewPagerStyleActivity.isSony is set, the header is forced to 400 px and that value
        // replaces the dimension resource.
        if (ViewPagerStyleActivity.isSony) {
            ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
            lp.height = 400; // Set header height
            mHeader.setLayoutParams(lp);
            mHeaderHeight = lp.height;
        }
        // The header may slide up by its height minus the tab height. For example, header 300 and
        // tabs 48 give a minimum translation of -252.
        int mMinHeaderHeight = mHeaderHeight
                - res.getDimensionPixelSize(R.dimen.tab_height);
        mMinHeaderTranslation = -mMinHeaderHeight;

        TabPageIndicator pagerTabStrip = (TabPageIndicator) view
                .findViewById(R.id.pagertitle);
        mViewPager = (ViewPager) view.findViewById(R.id.pager);

        setAdapterTabPage(pagerTabStrip);

        LinearLayout lnSearch = (LinearLayout) view
                .findViewById(R.id.ln_search_btn);
        lnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity()
                        .getSupportFragmentManager();
                ReplaceFragment replaceFragment = new ReplaceFragment();
                replaceFragment.replace(fragmentManager, new SearchFragment(),
                        null);
            }
        });
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setTypeface(VTApp.typeface);
    }

    private void setAdapterTabPage(TabPageIndicator pagerTabStrip) {
        tabMenuObjs = new ArrayList<TabMenuObj>();
        // getTabMenu appends to tabMenuObjs, so the field must hold a list before this call. Tabs
        // are built only for program 0.
        tabMenuObjs = getTabMenu(0);

        // With no programs or no matching tabs, no adapter or listener is set, so pagerAdapter
        // stays null.
        if (tabMenuObjs != null && tabMenuObjs.size() > 0) {
            pagerAdapter = new TabSongsAdapter(getChildFragmentManager(),
                    tabMenuObjs);
            pagerAdapter.setTabHolderScrollingContent(this);
            mViewPager.setAdapter(pagerAdapter);
            // Keeps three pages on each side of the current one alive, so their lists and scroll
            // positions persist.
            mViewPager.setOffscreenPageLimit(3);
            pagerTabStrip.setViewPager(mViewPager);
            pagerTabStrip.setOnPageChangeListener(this);
        }
    }

    /**
     * Lay danh sach Tabmenu [id, name, id_cha] voi
     * ID_CHA = ID(LISTPROGRAMS[POSITION])
     * 
     * @return List<TabMenuObj>, null neu khong co program
     */
    private List<TabMenuObj> getTabMenu(int position) {
        // Keeps tab menus whose screen is 0 and whose parent id equals the id of
        // listPrograms[position]. It returns null when there are no programs.
        if (listPrograms.size() <= 0)
            return null;
        int idPa = listPrograms.get(position).getId(); // Position: vi tri
                                                       // category menu cha
        int len = tabMenus.size();
        for (int i = 0; i < len; i++) {
            if (tabMenus.get(i).getScreen() == 0) {
                if (idPa == (tabMenus.get(i).getIdParent())) {
                    int id = tabMenus.get(i).getId();
                    String name = tabMenus.get(i).getName();
                    TabMenuObj tabMenuObj = new TabMenuObj(id, name, idPa);
                    tabMenuObjs.add(tabMenuObj);
                }
            }
        }
        return tabMenuObjs;
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // nothing
    }

    /**
     * Estimates the list's scroll offset from the first visible child, taking every row as the
     * height of that child. It adds the header height once the first row has scrolled out.
     * Example: first visible 2, row height 100, top -30, header 300 give 30 + 200 + 300 = 530.
     */
    public int getScrollY(AbsListView view) {
        View c = view.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();

        if (getActivity() == null) {
            return 0;
        }
        int headerHeight = 0;
        if (firstVisiblePosition >= 1) {
            headerHeight = mHeaderHeight;
        }
        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Ends the page-switch phase, so onScroll may move the header again.
        if (state == android.support.v4.view.ViewPager.SCROLL_STATE_IDLE) {
            isPageSelected = false;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        // nothing
    }

    @Override
    public void onPageSelected(int position) {
        // While a page switch is under way, isPageSelected makes onScroll ignore scroll events.
        // The new page's holder is told how much header is still visible (height plus translation,
        // e.g. 300 + -100 = 200).
        isPageSelected = true;
        SparseArrayCompat<ScrollTabHolder> scrollTabHolders = pagerAdapter
                .getScrollTabHolders();
        ScrollTabHolder currentHolder = scrollTabHolders.valueAt(position);
        if (mHeader != null && currentHolder != null) {
            currentHolder.adjustScroll((int) (mHeader.getHeight() + ViewHelper
                    .getTranslationY(mHeader)));
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount, int pagePosition) {

        // Only the list of the currently shown page moves the header. Translation is -scrollY
        // clamped to mMinHeaderTranslation: scrollY 100 gives -100, while 530 with a minimum of
        // -252 gives -252.
        if (!isPageSelected && mViewPager.getCurrentItem() == pagePosition) {
            int scrollY = getScrollY(view);
            ViewHelper.setTranslationY(mHeader,
                    Math.max(-scrollY, mMinHeaderTranslation));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first cover advance happens 1 s after start.
        autoViewPageImage();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the pending tick so the cover loop stops while the fragment is not visible.
        handler.removeCallbacks(runnable);
    }
}
