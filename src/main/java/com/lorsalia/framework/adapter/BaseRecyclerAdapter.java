/*
 * Bridges `RecyclerView`'s two-argument callbacks to subclass hooks. `onCreateViewHolder` passes
 * an inflater for the parent's context to `createViewHolder` and attaches one click listener to
 * each holder. `onBindViewHolder` looks up the item at the position and hands it to the
 * three-argument bind. The list may be null, which counts as empty.
 */
package com.lorsalia.framework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter over a list. Subclasses build holders with
 * createViewHolder(LayoutInflater, ViewGroup, int) and bind one item with
 * onBindViewHolder(holder, position, item). A click on an item view goes to the
 * OnItemClickListener with the holder's position.
 */
public abstract class BaseRecyclerAdapter<VH extends BaseRecyclerAdapter.BaseRecyclerViewHolder, T>
        extends RecyclerView.Adapter<VH> {

    private List<T> mList;
    private OnItemClickListener mOnItemClickListener;

    public BaseRecyclerAdapter(List<T> list) {
        mList = list;
    }

    public abstract VH createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH holder, int position, T data);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        final VH holder = createViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
        // The listener is attached once, when the holder is created, not on every bind. It reads
        // the position at click time because the holder is later reused for other items.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `getAdapterPosition` gives `NO_POSITION` while an item is being removed or is
                // waiting for a layout, and the guard drops clicks in that state.
                int position = holder.getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    // This id comes from `getItemId`, which gives `RecyclerView.NO_ID` unless a
                    // subclass overrides it.
                    mOnItemClickListener.onItemClick(v, position, getItemId(position));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // `mList` is never null here, because a null list makes `getItemCount` return 0 and then
        // no bind happens.
        onBindViewHolder(holder, position, mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * This only swaps the list. Callers must still call one of the notify methods before the view
     * shows the new items.
     */
    public void setDatalist(List<T> list) {
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, long id);
    }

    public static class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

        public BaseRecyclerViewHolder(View itemView) {
            super(itemView);
        }

        protected View findView(int id) {
            return itemView.findViewById(id);
        }
    }
}
