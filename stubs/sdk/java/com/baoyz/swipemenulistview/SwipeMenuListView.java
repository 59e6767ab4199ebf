// A small replacement of SwipeMenuListView (com.baoyz.swipemenulistview): swipe a row left to show its menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }

    private final int slop;
    private SwipeMenuCreator creator;
    private OnMenuItemClickListener itemListener;
    private OnSwipeListener swipeListener;
    private OnMenuStateChangeListener stateListener;
    private Row touched, opened;
    private float downX, downY, startX;
    private boolean swiping, eaten;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        itemListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        swipeListener = listener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
        stateListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new Wrapper(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swiping = eaten = false;
                downX = ev.getX();
                downY = ev.getY();
                View v = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                touched = v instanceof Row ? (Row) v : null;
                if (opened != null && (touched != opened || downX < opened.getWidth() - opened.menu.getWidth())) {
                    close(opened);
                    return eaten = true;
                }
                startX = touched == null ? 0 : touched.menu.getTranslationX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!eaten && !swiping && touched != null && touched.menu.getWidth() > 0
                        && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (swipeListener != null) swipeListener.onSwipeStart(getPositionForView(touched));
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) touched.slide(startX + dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    // In this stub, any swipe that ends left of its down point opens the menu
                    // fully, and any other swipe closes it. The library opens only past half the
                    // menu's width or on a fling.
                    if (ev.getX() < downX) {
                        touched.slide(-touched.menu.getWidth());
                        opened = touched;
                        if (stateListener != null) stateListener.onMenuOpen(getPositionForView(touched));
                    } else {
                        close(touched);
                    }
                    if (swipeListener != null) swipeListener.onSwipeEnd(getPositionForView(touched));
                }
                break;
        }
        return eaten || swiping || super.dispatchTouchEvent(ev);
    }

    private void close(Row row) {
        row.slide(0);
        if (opened == row) {
            opened = null;
            if (stateListener != null) stateListener.onMenuClose(getPositionForView(row));
        }
    }

    private View itemView(final Row row, final int index) {
        SwipeMenuItem item = row.swipeMenu.getMenuItem(index);
        LinearLayout view = new LinearLayout(getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        view.setBackground(item.background);
        if (item.icon != 0) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(item.icon);
            view.addView(icon);
        }
        if (item.title != null) {
            TextView title = new TextView(getContext());
            title.setText(item.title);
            // Titles are always white here. The library colours them from the item's title color
            // setting.
            title.setTextColor(Color.WHITE);
            view.addView(title);
        }
        view.setOnClickListener(x -> {
            if (itemListener == null || !itemListener.onMenuItemClick(getPositionForView(row), row.swipeMenu, index)) {
                close(row);
            }
        });
        return view;
    }

    private static class Row extends ViewGroup {
        final LinearLayout menu;
        View content;
        SwipeMenu swipeMenu;

        Row(Context context) {
            super(context);
            menu = new LinearLayout(context);
            addView(menu);
        }

        /**
         * Moves the content and menu at once. The library animates opening and closing with a
         * scroller.
         */
        void slide(float x) {
            x = Math.max(-menu.getWidth(), Math.min(0, x));
            content.setTranslationX(x);
            menu.setTranslationX(x);
        }

        @Override
        protected LayoutParams generateDefaultLayoutParams() {
            return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            measureChild(content, widthSpec, heightSpec);
            int h = content.getMeasuredHeight();
            menu.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthSpec), h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            content.layout(0, 0, r - l, b - t);
            menu.layout(r - l, 0, r - l + menu.getMeasuredWidth(), b - t);
        }
    }

    private class Wrapper implements WrapperListAdapter {
        private final ListAdapter adapter;

        Wrapper(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView == null ? new Row(getContext()) : (Row) convertView;
            View content = adapter.getView(position, row.content, parent);
            if (content != row.content) {
                if (row.content != null) row.removeView(row.content);
                row.addView(row.content = content, 0);
            }
            int type = adapter.getItemViewType(position);
            if (row.swipeMenu == null || row.swipeMenu.getViewType() != type) {
                row.swipeMenu = new SwipeMenu(type);
                if (creator != null) creator.create(row.swipeMenu);
            }
            row.menu.removeAllViews();
            for (int i = 0; i < row.swipeMenu.items.size(); i++) {
                row.menu.addView(itemView(row, i), new LinearLayout.LayoutParams(
                        row.swipeMenu.getMenuItem(i).width, LayoutParams.MATCH_PARENT));
            }
            if (opened == row) opened = null;
            row.slide(0);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
