package com.lorsalia.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.lorsalia.framework.adapter.RecyclerWrapAdapter;

import java.util.ArrayList;

/**
 * RecyclerView with header and footer views. The lists are handed to the RecyclerWrapAdapter given
 * to setWrapAdapter, which wraps itself; later changes to the lists reach it because it keeps the
 * same list instances.
 */
public class WrapRecyclerView extends RecyclerView {

    private ArrayList<View> mHeaderViews = new ArrayList<>();
    private ArrayList<View> mFootViews = new ArrayList<>();

    public WrapRecyclerView(Context context) {
        super(context);
    }

    public WrapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A view already added as header is not added again.
     */
    public void addHeaderView(View view) {
        if (!mHeaderViews.contains(view)) {
            mHeaderViews.add(view);
            notifyAdapter();
        }
    }

    /**
     * Removes all header views.
     */
    public void removeHeaderView() {
        if (!mHeaderViews.isEmpty()) {
            mHeaderViews.clear();
            notifyAdapter();
        }
    }

    public void addFootView(View view) {
        if (!mFootViews.contains(view)) {
            mFootViews.add(view);
            notifyAdapter();
        }
    }

    public void setWrapAdapter(RecyclerWrapAdapter adapter) {
        adapter.addView(mHeaderViews, mFootViews, adapter);
        setAdapter(adapter);
    }

    private void notifyAdapter() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }
}
