/*
 * Wraps another RecyclerView.Adapter so header and footer views are shown around its items.
 * Positions run as headers first, then the wrapped items, then footers. getItemViewType encodes
 * which header or footer a position is, and onCreateViewHolder decodes that type back into the
 * view. Binding and item ids for item positions are forwarded to the wrapped adapter with the
 * header count subtracted. addView sets the wrapped adapter and both view lists.
 */
package com.lorsalia.framework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RecyclerWrapAdapter extends RecyclerView.Adapter {

    /**
     * Header types are TYPE_HEADER or lower and footer types are TYPE_FOOTER or higher. Every
     * wrapped item reports TYPE_ITEM, so the wrapped adapter's onCreateViewHolder always receives
     * 1.
     */
    protected static final int TYPE_HEADER = 0;
    protected static final int TYPE_ITEM = 1;
    protected static final int TYPE_FOOTER = 2;

    /**
     * Shared by every instance that was given null in addView. A view added to it would appear for
     * all of them.
     */
    private static final ArrayList<View> EMPTY_INFO_LIST =
            new ArrayList<>();

    private RecyclerView.Adapter mAdapter;
    protected ArrayList<View> mHeaderViews = new ArrayList<>();
    private ArrayList<View> mFootViews = new ArrayList<>();

    /**
     * The lists are stored by reference, so later changes to the caller's lists change what is
     * shown once the RecyclerView is notified.
     */
    public void addView(ArrayList<View> headerViews, ArrayList<View> footViews, RecyclerView.Adapter adapter) {
        mAdapter = adapter;
        if(headerViews == null) {
            this.mHeaderViews = EMPTY_INFO_LIST;
        } else {
            this.mHeaderViews = headerViews;
        }

        if(footViews == null) {
            this.mFootViews = EMPTY_INFO_LIST;
        } else {
            this.mFootViews = footViews;
        }

    }

    /**
     * Zero for a null or empty list, otherwise its size.
     */
    public int getHeadersCount() {
        return (mHeaderViews != null && mHeaderViews.size() > 0) ? mHeaderViews.size() : 0;
    }

    public int getFootersCount() {
        return (mFootViews != null && mFootViews.size() > 0) ? mFootViews.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each header or footer view has its own type (see getItemViewType), so each is wrapped in
        // its own holder.
        if(viewType <= TYPE_HEADER) {
            // viewType 0 maps to header 0, -1 to header 1, and so on; for viewType -2, TYPE_HEADER
            // - viewType gives index 2.
            return new HeaderViewHolder(mHeaderViews.get(TYPE_HEADER - viewType));
        } else if(viewType >= TYPE_FOOTER) {
            // viewType 3 maps to footer 1. Footers reuse HeaderViewHolder, which only holds the
            // given view.
            return new HeaderViewHolder(mFootViews.get(viewType - TYPE_FOOTER));
        }

        return dealCreateViewHolder(parent, viewType);
    }

    /**
     * Override point for creating item holders; by default it delegates to the wrapped adapter.
     */
    public RecyclerView.ViewHolder dealCreateViewHolder(ViewGroup parent, int viewType){
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int numHeaders = getHeadersCount();
        // Header views arrive already built and need no binding; positions past the item range
        // also fall through without binding.
        if(position < numHeaders) {
            return;
        }

        // For example, with 2 headers, position 5 binds wrapped item 3.
        final int adjPosition = position - numHeaders;
        if(mAdapter != null) {
            int adapterCount = mAdapter.getItemCount() - getFootersCount() - getHeadersCount();
            if(adjPosition < adapterCount) {
                dealBindViewHolder(holder, adjPosition);
            }
        }
    }

    /**
     * Override point for binding items; adjPosition already has the headers subtracted.
     */
    public void dealBindViewHolder(RecyclerView.ViewHolder holder, final int adjPosition){
        mAdapter.onBindViewHolder(holder, adjPosition);

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        int numHeaders = getHeadersCount();
        // Header i is TYPE_HEADER - i and footer j is TYPE_FOOTER + j.
        if(position < numHeaders) {
            // For example, position 1 gives type -1, which onCreateViewHolder maps back to header
            // 1.
            return TYPE_HEADER - position;
        } else {
            final int adjPosition = position - numHeaders;
            int adapterCount = 0;
            if(mAdapter != null) {
                adapterCount = mAdapter.getItemCount() - getFootersCount() - getHeadersCount();
                if(adjPosition < adapterCount) {
                    return TYPE_ITEM;
                }
            }
            // Footer index is adjPosition - adapterCount. With 2 headers and adapterCount 3,
            // position 5 is adjPosition 3, so the type is 2 + 3 - 3 = 2, the first footer. With no
            // adapter set, adapterCount stays 0.
            return TYPE_FOOTER + adjPosition - adapterCount;
        }
    }

    @Override
    public long getItemId(int position) {
        int numHeaders = getHeadersCount();
        if(mAdapter != null && position >= numHeaders) {
            final int adjPosition = position - numHeaders;
            int adapterCount = mAdapter.getItemCount() - getFootersCount() - getHeadersCount();
            if(adjPosition < adapterCount) {
                return mAdapter.getItemId(adjPosition);
            }
        }

        // Header and footer positions, and every position when no adapter is set, report NO_ID.
        return RecyclerView.NO_ID;
    }


    //Header定义
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public ArrayList<View> getHeaderViews() {
        return mHeaderViews != null ? mHeaderViews : null;
    }

    /**
     * Replaces the list reference without notifying the RecyclerView.
     */
    public void setHeaderViews(ArrayList<View> headerViews) {
        this.mHeaderViews = headerViews;
    }

    public ArrayList<View> getFootViews() {
        return mFootViews;
    }

    /**
     * Replaces the list reference without notifying the RecyclerView.
     */
    public void setFootViews(ArrayList<View> footViews) {
        this.mFootViews = footViews;
    }
}
