/*
 * Binds nearby merchant records to list_item_merchant rows in a RecyclerView that can also have
 * header and footer rows. For each row it sets the name, activity count and distance, caps the
 * praise count, and shows up to two bank names and logos. It shows an extra icon when the merchant
 * has more than two bank cards, and loads the store logo with Glide, falling back to default_icon.
 * The list must be given through setList before the view draws, and getItemCount reads its size.
 */
package com.lorsalia.module.nearby;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalia.R;
import com.lorsalia.framework.adapter.BaseRecyclerAdapter;
import com.lorsalia.framework.adapter.RecyclerWrapAdapter;
import com.lorsalia.module.recommend.model.BankNameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:
 * 附近商家适配器
 */

public class MerchantNearbyListAdapter extends RecyclerWrapAdapter {
    /**
     * Starts as an empty list, so getItemCount returns 0 merchant rows until setList is called.
     */
    private List<MerchantNearbyInfo> mList = new ArrayList<>();
    private Context mContext;

    public MerchantNearbyListAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder dealCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_merchant, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void dealBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Returns without binding when the list is empty or the position is past its end, so the
        // row keeps whatever it showed before.
        if (mList == null || mList.size() <= 0 || position >= mList.size()) {
            return;
        }
        final MerchantNearbyInfo data = mList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.mTitle.setText(data.getStoreName());
        viewHolder.mEventNum.setText(data.getJoinActCounts());
        String praiseCount = data.getPraiseCount();
        if (!TextUtils.isEmpty(praiseCount)) {
            // Example: "1234" shows "999+", "85" shows "85", and null or "" shows "0".
            if (praiseCount.length() > 3) {
                viewHolder.mZan.setText("999+");
            } else {
                viewHolder.mZan.setText(praiseCount);
            }
        } else {
            viewHolder.mZan.setText("0");
        }

        // show at most two banks, hide the unused slots
        List<BankNameInfo> list = data.getBankNames();
        // Example: 3 banks gives count 2, 1 bank gives count 1, and a null list gives 0.
        int size = list == null ? 0 : list.size();
        int count = size >= 2 ? 2 : size;
        for (int i = 0; i < count; i++) {
            viewHolder.mTextViews.get(i).setText(list.get(i).getBankName());
            viewHolder.mTextViews.get(i).setVisibility(View.VISIBLE);
            viewHolder.mBankLogo.get(i).setVisibility(View.VISIBLE);
            Glide.with(mContext).load(list.get(i).getBankLogo()).into(viewHolder.mBankLogo.get(i));
        }
        // Starts at size, not count. With 0 banks both slots are hidden, with 1 bank only the
        // second is hidden, and with 2 or more the loop does not run.
        for (int i = size; i < 2; i++) {
            viewHolder.mTextViews.get(i).setVisibility(View.GONE);
            viewHolder.mBankLogo.get(i).setVisibility(View.GONE);
        }

        // Stays 0 when the value is empty or parseInt throws, which keeps the more icon hidden.
        int bankCardNum = 0;
        if (!TextUtils.isEmpty(data.getBankCardNum())) {
            try {
                bankCardNum = Integer.parseInt(data.getBankCardNum());
            } catch (Exception e) {
                // not a number: keep 0
            }
        }

        // Clears any Glide load still pending on this reused view, so an older image cannot
        // replace the default icon set next.
        if (TextUtils.isEmpty(data.getLogo())) {
            Glide.clear(viewHolder.mHeadImg);
            viewHolder.mHeadImg.setImageResource(R.drawable.default_icon);
        } else {
            Glide.with(mContext).load(data.getLogo()).fitCenter().error(R.drawable.default_icon).into(viewHolder.mHeadImg);
        }
        // Uses the parsed card count, not the size of the bank list. For example, "3" shows the
        // icon and "2" hides it.
        viewHolder.mMoreImg.setVisibility(bankCardNum > 2 ? View.VISIBLE : View.GONE);
        viewHolder.sDistance.setText(data.getDistance());
    }

    @Override
    public int getItemCount() {
        // Adds the header and footer counts from RecyclerWrapAdapter to the number of merchants.
        return getHeadersCount() + getFootersCount() + mList.size();
    }

    /**
     * Puts the two bank name views and the two logo views into parallel lists, so index i in
     * dealBindViewHolder refers to the same bank slot in both.
     */
    public class ViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        private List<TextView> mTextViews = new ArrayList<>();
        private List<ImageView> mBankLogo = new ArrayList<>();

        public TextView mTitle = (TextView) findView(R.id.title);
        public ImageView mHeadImg = (ImageView) findView(R.id.head_img);
        public TextView mEventNum = (TextView) findView(R.id.event_num);
        public ImageView mMoreImg = (ImageView) findView(R.id.more_icon);
        public TextView sDistance = (TextView) findView(R.id.shop_distance);
        private TextView mFirstBank, mSecondBank;
        private ImageView mFirstLogo, mSecondLogo;
        private TextView mZan;

        /**
         * Fills the lists in first-then-second order, so index 0 is the first bank slot and index
         * 1 is the second.
         */
        protected ViewHolder(View mView) {
            super(mView);
            sDistance.setVisibility(View.VISIBLE);
            mFirstBank = (TextView) mView.findViewById(R.id.first_bank);
            mSecondBank = (TextView) mView.findViewById(R.id.second_bank);
            mFirstLogo = (ImageView) mView.findViewById(R.id.first_logo);
            mSecondLogo = (ImageView) mView.findViewById(R.id.second_logo);
            mTextViews.add(mFirstBank);
            mTextViews.add(mSecondBank);
            mBankLogo.add(mFirstLogo);
            mBankLogo.add(mSecondLogo);
            mZan = (TextView) findView(R.id.zan_count);
        }
    }

    public List<MerchantNearbyInfo> getList() {
        return mList;
    }

    /**
     * Keeps the caller's list reference. It does not itself tell the RecyclerView to redraw.
     */
    public void setList(List<MerchantNearbyInfo> list) {
        this.mList = list;
    }
}
