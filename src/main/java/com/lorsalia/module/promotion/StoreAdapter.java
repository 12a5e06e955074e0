/*
 * Binds the store list into a RecyclerView that always has one extra footer row at the end, which
 * shows either a loading view or an empty-list text. When the footer is bound, its two views are
 * stored in adapter fields, and toggleLoadFooter, toggleEmptyFooter and isLoadingMore act on those
 * fields. Until the footer has been bound once, these methods do nothing or report that nothing is
 * loading. Tapping a store row opens its detail screen.
 */
package com.lorsalia.module.promotion;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalia.R;

import java.util.List;

public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.ViewHolder> {

	private Context mContext;
	/**
	 * Can be swapped through setList; the caller must notify the adapter after any change.
	 */
	private List<SellerInfo> mList;
	// 最后一项为底部加载view，其余为门店view
	private static final int TYPE_FOOTER = 2;
	private static final int TYPE_NORMAL = 1;
	/**
	 * Footer views taken from the most recently bound footer holder; both are null until then.
	 */
	private LinearLayout mLayoutMore;
	private TextView mTvEmpty;

	/**
	 * One holder class serves both row types; onCreateViewHolder fills only the fields of its own
	 * type and leaves the others null.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		TextView tvStoreName, tvStoreAddress, tvStoreDistance;
		LinearLayout layoutMore;
		TextView tvEmpty;

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

	public StoreAdapter(Context context, List<SellerInfo> storeList) {
		mContext = context;
		mList = storeList;
	}

	public void setList(List<SellerInfo> list) {
		mList = list;
	}

	// 最后一项为footer，其余为普通view
	@Override
	public int getItemViewType(int position) {
		int itemType = TYPE_NORMAL;
		// With 3 stores the count is 4, so position 3 is the footer; with no list, the single
		// position 0 is the footer.
		if (position == getItemCount() - 1) {
			itemType = TYPE_FOOTER;
		}
		return itemType;
	}

	@Override
	public int getItemCount() {
		// 最后一个item设置为footerView
		return mList != null ? mList.size() + 1 : 1;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		if (getItemViewType(position) == TYPE_FOOTER) {
			mLayoutMore = holder.layoutMore;
			mTvEmpty = holder.tvEmpty;
		} else {
			// Binding any store row hides the loading footer, so it goes away once new rows are
			// drawn.
			toggleLoadFooter(false);
			final SellerInfo store = mList.get(position);
			if (store != null) {
				holder.tvStoreName.setText(store.getStoreName());
				holder.tvStoreAddress.setText(store.getAddress());
				holder.tvStoreDistance.setText(store.getDistance());
				holder.itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, SellerDetailActivity.class);
						intent.putExtra("tag", 1);
						intent.putExtra("storeId", store.getStoreId());
						intent.putExtra("activityId", store.getActivityId());
						intent.putExtra("distince", store.getDistance());
						intent.putExtra("hideOther", true);
						mContext.startActivity(intent);
					}
				});
			}
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		ViewHolder vh = null;
		View view;
		if (viewType == TYPE_FOOTER) {
			view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_footer, null);
			vh = new ViewHolder(view);
			vh.layoutMore = (LinearLayout) view.findViewById(R.id.layout_more);
			vh.tvEmpty = (TextView) view.findViewById(R.id.tv_empty);
		} else {
			view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_store_view, null);
			vh = new ViewHolder(view);
			vh.tvStoreName = (TextView) view.findViewById(R.id.tv_store_name);
			vh.tvStoreAddress = (TextView) view.findViewById(R.id.tv_store_address);
			vh.tvStoreDistance = (TextView) view.findViewById(R.id.tv_store_distance);
		}
		return vh;
	}

	public void toggleLoadFooter(boolean show) {
		if (mLayoutMore != null) {
			if (show) {
				// Showing the loader hides the empty text so the two never show together.
				toggleEmptyFooter(false);
				mLayoutMore.setVisibility(View.VISIBLE);
			} else {
				mLayoutMore.setVisibility(View.GONE);
			}
		}
	}

	public void toggleEmptyFooter(boolean show) {
		if (mLayoutMore != null && mTvEmpty != null) {
			if (show) {
				mLayoutMore.setVisibility(View.GONE);
				mTvEmpty.setVisibility(View.VISIBLE);
			} else {
				mTvEmpty.setVisibility(View.GONE);
			}
		}
	}

	public boolean isLoadingMore() {
		// footer尚未绑定时视为未在加载
		return mLayoutMore != null && mLayoutMore.getVisibility() == View.VISIBLE;
	}
}
