/*
 * Extends GridView so views given to addHeaderView appear above the adapter's items. When any
 * header exists, setAdapter wraps the adapter in HeaderAdapter, which reserves a full row of cells
 * per header ahead of the wrapped items. It shifts every later position back by that count. The
 * column count is read on each call, so the reserved cells follow the grid's current column count.
 */
package com.vn.zenrovan.untilview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView whose header views (added before setAdapter) each fill a whole row: the header sits in
 * the row's first cell, measured to the grid's width, and invisible fillers of its height take the
 * other cells.
 */
public class GridViewWithHeaderAndFooter extends GridView {
    /**
     * Each entry is the FrameLayout wrapper around one header, not the header view itself; getView
     * hands these wrappers out as row cells.
     */
    private final ArrayList<View> mHeaders = new ArrayList<View>();

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View v) {
        FrameLayout row = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                GridView grid = GridViewWithHeaderAndFooter.this;
                // Measures the header at the grid's inner width, which is the width minus left and
                // right padding and never below 0, instead of one cell's width, so the header
                // spans the row.
                super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(0, grid.getMeasuredWidth()
                        - grid.getPaddingLeft() - grid.getPaddingRight()), MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        };
        row.addView(v);
        mHeaders.add(row);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With no headers the adapter is passed through unwrapped.
        super.setAdapter(mHeaders.isEmpty() ? adapter : new HeaderAdapter(adapter));
    }

    private int headerCells() {
        // For example, 2 headers in a 3-column grid take 6 cells; a column count below 1 counts as
        // 1.
        return mHeaders.size() * Math.max(1, getNumColumns());
    }

    private class HeaderAdapter extends BaseAdapter {
        final ListAdapter wrapped;

        HeaderAdapter(ListAdapter wrapped) {
            this.wrapped = wrapped;
            // Passes the wrapped adapter's change and invalidation events on, so the grid relays
            // out when the real data changes.
            wrapped.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return headerCells() + wrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            // Header cells have no item and id -1; later positions map back to the wrapped adapter
            // by subtracting the header cells.
            return position < headerCells() ? null : wrapped.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : wrapped.getItemId(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return wrapped.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Header cells use ITEM_VIEW_TYPE_IGNORE, so the grid does not recycle them or hand
            // the header wrappers to the wrapped adapter as convertView.
            return position < headerCells() ? ITEM_VIEW_TYPE_IGNORE : wrapped.getItemViewType(position - headerCells());
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header cells are never enabled, so not all items are.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && wrapped.isEnabled(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells())
                return wrapped.getView(position - headerCells(), convertView, parent);
            int cols = Math.max(1, getNumColumns());
            // For example, with 3 columns, position 4 belongs to header 1 and is its second cell,
            // so it gets a filler.
            final View row = mHeaders.get(position / cols);
            if (position % cols == 0)
                return row;
            View filler = new View(getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // Takes the header's measured height so the filler cells keep the row as tall
                    // as the header.
                    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), row.getMeasuredHeight());
                }
            };
            filler.setVisibility(INVISIBLE);
            return filler;
        }
    }
}
