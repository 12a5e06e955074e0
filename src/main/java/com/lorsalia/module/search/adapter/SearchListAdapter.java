/*
 * Renders mixed search results (offers, brands and stores) as rows. Each row shows a name, a
 * praise count, up to two bank names with logos, a head image and a tap target that opens the
 * matching detail screen. It extends RecyclerWrapAdapter: getItemCount adds header and footer
 * counts to the data size, and the deal methods create and bind the data rows. Each bind sets or
 * resets every visibility it touches, so a recycled holder shows nothing left over from its
 * earlier item.
 */
package com.lorsalia.module.search.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalia.R;
import com.lorsalia.framework.adapter.BaseRecyclerAdapter;
import com.lorsalia.framework.adapter.RecyclerWrapAdapter;
import com.lorsalia.module.promotion.PromotionDetailActivity;
import com.lorsalia.module.promotion.SellerDetailActivity;
import com.lorsalia.module.recommend.model.BankNameInfo;
import com.lorsalia.module.search.model.SearchContentInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends RecyclerWrapAdapter {
    //1优惠，2品牌，3门店
    private static final String TYPE_EVENT = "1";
    private static final String TYPE_MERCHANT = "2";
    /**
     * Checked only in the click handler; when labelling, binding treats any type other than 1 or 2
     * as a store.
     */
    private static final String TYPE_STORE = "3";

    private Context mContext;

    /**
     * Starts empty so getItemCount works before setList is called; any list passed to setList must
     * be non-null, because getItemCount calls size() on it.
     */
    private List<SearchContentInfo> mList = new ArrayList<>();

    public SearchListAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder dealCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_search, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void dealBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A position at or beyond mList.size() is skipped, so that holder keeps whatever it last
        // displayed.
        if (null != mList && mList.size() > 0 && position < mList.size()) {
            final SearchContentInfo data = mList.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.mTitle.setText(data.getName());
            // type and data are final so the anonymous listener below can read them; a new
            // listener is attached on every bind, so a tap always refers to the item currently
            // bound.
            final String type = data.getType();
            String praiseCount = data.getPraiseCount();
            if (!TextUtils.isEmpty(praiseCount)){
                // Anything longer than three characters shows as "999+", so "1000" becomes "999+"
                // and "999" stays as is. An empty count shows "0".
                if (praiseCount.length() > 3) {
                    viewHolder.mZan.setText("999+");
                } else {
                    viewHolder.mZan.setText(praiseCount);
                }
            } else {
                viewHolder.mZan.setText("0");
            }
            // Offers hide the activity-count section, while brands and every other type show it
            // with the item's activity number.
            if (TYPE_EVENT.equals(type)) {
                //优惠活动，没有动态
                viewHolder.mEventLayout.setVisibility(View.GONE);
                viewHolder.mSearchTyep.setText(R.string.event_title);
            } else if (TYPE_MERCHANT.equals(type)) {
                //商户
                viewHolder.mEventLayout.setVisibility(View.VISIBLE);
                viewHolder.mEventNum.setText(data.getActivityNum());
                viewHolder.mSearchTyep.setText(R.string.str_seller_title);
            } else {
                //门店
                viewHolder.mEventLayout.setVisibility(View.VISIBLE);
                viewHolder.mEventNum.setText(data.getActivityNum());
                viewHolder.mSearchTyep.setText(R.string.str_store_title);
            }
            // getBankNames must return a non-null list, since size() is called on it directly; an
            // empty list hides both bank slots below.
            final List<BankNameInfo> list = data.getBankNames();
            //银行卡数量
            int count = list.size();
            int bankNum = 0;
            // bankNum stays 0 when the value is empty or not numeric, because the parse failure is
            // caught and ignored: "5" gives 5 and "abc" gives 0.
            if (!TextUtils.isEmpty(data.getBankNum())) {
                try {
                    bankNum = Integer.parseInt(data.getBankNum());
                } catch (Exception e) {
                }
            }
            //设置银行名称
            for (int i = 0; i < (count >= 2 ? 2 : count); i++) {
                viewHolder.mTextViews.get(i).setText(list.get(i).getBankName());
                viewHolder.mTextViews.get(i).setVisibility(View.VISIBLE);
                viewHolder.mBankLogo.get(i).setVisibility(View.VISIBLE);
                Glide.with(mContext).load(list.get(i).getBankLogo()).into(viewHolder.mBankLogo.get(i));
            }
            //如果卡的数量 < 2  隐藏多余的银行
            for (int i = count; i < 2; i++) {
                viewHolder.mTextViews.get(i).setVisibility(View.GONE);
                viewHolder.mBankLogo.get(i).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(data.getLogo())) {
                Glide.with(mContext).load(data.getLogo()).fitCenter().error(R.drawable.default_icon).into(viewHolder.mHeadImg);
            } else {
                // Clearing first cancels any pending Glide load into this recycled view, so an
                // earlier item's logo cannot arrive later and replace the default icon.
                Glide.clear(viewHolder.mHeadImg);
                viewHolder.mHeadImg.setImageResource(R.drawable.default_icon);
            }
            // The indicator follows the parsed bankNum, not the list size: bankNum 3 shows it even
            // when only two banks were sent, and bankNum 0 hides it whatever the list holds.
            viewHolder.mMoreImg.setVisibility(bankNum > 2 ? View.VISIBLE : View.GONE);
            // Type 1 opens the offer detail with activityId, type 2 the seller detail with
            // brandId, and type 3 the seller detail with tag 1 and storeId; any other type does
            // nothing on tap, though binding labelled it as a store.
            viewHolder.mLayoutEvent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TYPE_EVENT.equals(type)) {
                        Intent intent = new Intent(mContext, PromotionDetailActivity.class);
                        intent.putExtra("activityId", data.getId());
                        mContext.startActivity(intent);
                    } else if (TYPE_MERCHANT.equals(type)) {
                        Intent intent = new Intent(mContext, SellerDetailActivity.class);
                        intent.putExtra("brandId", data.getId());
                        mContext.startActivity(intent);
                    } else if (TYPE_STORE.equals(type)) {
                        Intent intent = new Intent(mContext, SellerDetailActivity.class);
                        intent.putExtra("tag", 1);
                        intent.putExtra("storeId", data.getId());
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // For example, one header, no footer and 10 results give 11.
        return getHeadersCount() + getFootersCount() + mList.size();
    }


    public List<SearchContentInfo> getList() {
        // Returns the live list itself, so changes made through it appear on the next bind.
        return mList;
    }

    public void setList(List<SearchContentInfo> list) {
        // Only the reference is swapped and no notify call is made here, so the caller has to
        // refresh the adapter for rows to change.
        this.mList = list;
    }

    /**
     * Holds the row's views; the two bank name views and the two bank logos are also kept in
     * parallel lists so the bind loops can reach slot i by index.
     */
    public class ViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        private List<TextView> mTextViews = new ArrayList<>();
        private List<ImageView> mBankLogo = new ArrayList<>();
        public TextView mTitle;
        public ImageView mHeadImg;
        private TextView mSearchTyep;
        public TextView mEventNum;
        public ImageView mMoreImg;
        private TextView mFirstBank;
        private TextView mSecondBank;
        private ImageView mFirstLogo;
        private ImageView mSecondLogo;
        private View mLayoutEvent;
        private RelativeLayout mEventLayout;
        private TextView mZan;

        protected ViewHolder(View mView) {
            super(mView);
            mLayoutEvent = findView(R.id.layout_event);

            mTitle = (TextView) findView(R.id.title);
            mHeadImg = (ImageView) findView(R.id.head_img);
            mSearchTyep = (TextView) findView(R.id.search_type);
            mEventNum = (TextView) findView(R.id.event_num);
            mMoreImg = (ImageView) findView(R.id.more_icon);
            mFirstBank = (TextView) findView(R.id.first_bank);
            mSecondBank = (TextView) findView(R.id.second_bank);
            mFirstLogo = (ImageView) findView(R.id.first_logo);
            mSecondLogo = (ImageView) findView(R.id.second_logo);

            // The order of these adds fixes slot order: index 0 is the first bank name and logo,
            // index 1 the second.
            mTextViews.add(mFirstBank);
            mTextViews.add(mSecondBank);
            mBankLogo.add(mFirstLogo);
            mBankLogo.add(mSecondLogo);
            mEventLayout = (RelativeLayout) findView(R.id.event_layout);
            mZan = (TextView) findView(R.id.zan_count);
        }
    }
}
