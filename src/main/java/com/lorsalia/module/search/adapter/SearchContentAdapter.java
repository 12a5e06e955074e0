/*
 * Shows each SearchInfo as a one-line text row in a RecyclerView, built on BaseRecyclerAdapter,
 * which receives the list in the constructor. createViewHolder inflates the row layout and returns
 * this file's ViewHolder, and onBindViewHolder writes the item's search content into its title
 * view.
 */
package com.lorsalia.module.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsalia.R;
import com.lorsalia.framework.adapter.BaseRecyclerAdapter;
import com.lorsalia.module.search.model.SearchInfo;

import java.util.List;

public class SearchContentAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, SearchInfo> {
    private Context mContext;

    public SearchContentAdapter(Context context, List<SearchInfo> list) {
        super(list);
        mContext = context;
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_search_content, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, final int position, final SearchInfo data) {
        // The cast holds because createViewHolder only ever returns this ViewHolder type.
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.mTitle.setText(data.getSearchContent());
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type means all rows share one layout, so any recycled holder fits any
        // position.
        return 0;
    }

    public class ViewHolder extends BaseRecyclerViewHolder {
        public TextView mTitle;
        private View mLayoutEvent;
        protected ViewHolder(View mView) {
            super(mView);
            mLayoutEvent = findView(R.id.item_layout);
            mTitle = (TextView) findView(R.id.search_content);
        }
    }
}
