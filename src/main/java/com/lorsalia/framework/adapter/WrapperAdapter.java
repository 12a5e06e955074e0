/*
 * Implemented by adapters that wrap another RecyclerView.Adapter, to expose the inner one.
 */
package com.lorsalia.framework.adapter;

import android.support.v7.widget.RecyclerView;

public interface WrapperAdapter {
    public RecyclerView.Adapter getWrappedAdapter();
}
