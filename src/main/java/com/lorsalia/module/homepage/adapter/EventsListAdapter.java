/*
 * Lists events and advertisements in a RecyclerView, built on a wrapper adapter whose item count
 * adds header and footer counts. An item of type "0" shows a title, a capped like count, up to two
 * bank names with logos, a picture and a more icon. An item of type "1" shows an ad title and
 * image. Tapping an event opens PromotionDetailActivity with its activity id plus the city and
 * district set through the setters. Tapping an ad opens LinkTextActivity with its url and title.
 * setList only swaps the list reference, and the city and district are read at click time, not at
 * bind time.
 */
package com.lorsalia.module.homepage.adapter;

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
import com.lorsalia.module.recommend.model.BankNameInfo;
import com.lorsalia.module.homepage.model.EventInfo;
import com.lorsalia.module.promotion.LinkTextActivity;
import com.lorsalia.module.promotion.PromotionDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class EventsListAdapter extends RecyclerWrapAdapter {

    /**
     * Used both for Glide loads and for starting activities from click listeners.
     */
    private Context mContext;
    /**
     * Starts empty so getItemCount works before setList, and setList must not be given null
     * because getItemCount calls size on it.
     */
    private List<EventInfo> mList = new ArrayList<>();
    /**
     * Read inside the click listener, so a setCity after binding still applies to the next tap.
     */
    private String mCity;
    private String mDistrict;

    public EventsListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Items whose type matches neither code leave the holder's views as they were and ignore taps.
     */
    private static final String EVENT_TYPE = "0";
    private static final String ADVERTISEMENT_TYPE = "1";

    @Override
    public RecyclerView.ViewHolder dealCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the view the parent's layout
        // params, while RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_events,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void dealBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (null != mList && mList.size() > 0) {
            // Positions at or past the list size bind nothing.
            if (position < mList.size()) {
                final EventInfo data = mList.get(position);
                ViewHolder viewHolder = (ViewHolder) holder;

                final String type = data.getType();

                if (EVENT_TYPE.equals(type)) {
                    viewHolder.mEventView.setVisibility(View.VISIBLE);
                    viewHolder.mAdvertisementView.setVisibility(View.GONE);
                    viewHolder.mTitle.setText(data.getActTitle());
                    String praiseCount = data.getPraiseCount();
                    if (!TextUtils.isEmpty(praiseCount)) {
                        // The cap goes by string length, so "1000" shows "999+" and "999" shows as
                        // is; null or empty shows "0".
                        if (praiseCount.length() > 3) {
                            viewHolder.mZan.setText("999+");
                        } else {
                            viewHolder.mZan.setText(praiseCount);
                        }
                    } else {
                        viewHolder.mZan.setText("0");
                    }


                    List<BankNameInfo> list = data.getBankNames();
                    // getBankNames must return a non-null list because size is called on it
                    // directly.
                    int size = list.size();
                    // The first loop fills min(size, 2) slots and the second hides slots from size
                    // up to 1. For example, size 1 fills slot 0 and hides slot 1, size 0 hides
                    // both, and size 3 fills both and hides none. Both loops are needed because
                    // holders are recycled.
                    for (int i = 0; i < (size >= 2 ? 2 : size); i++) {
                        viewHolder.mTextViews.get(i).setText(list.get(i).getBankName());
                        viewHolder.mTextViews.get(i).setVisibility(View.VISIBLE);
                        viewHolder.mBankLogo.get(i).setVisibility(View.VISIBLE);
                        Glide.with(mContext).load(list.get(i).getBankLogo()).into(viewHolder.mBankLogo.get(i));
                    }
                    for (int i = size; i < 2; i++) {
                        viewHolder.mTextViews.get(i).setVisibility(View.GONE);
                        viewHolder.mBankLogo.get(i).setVisibility(View.GONE);
                    }

                    // Without a picture, clearing first cancels any pending load for the recycled
                    // view so it cannot later replace the default icon.
                    if (!TextUtils.isEmpty(data.getPicture())) {
                        Glide.with(mContext).load(data.getPicture()).centerCrop()
                                .error(R.drawable.default_icon).into(viewHolder.mHeadImg);
                    } else {
                        Glide.clear(viewHolder.mHeadImg);
                        viewHolder.mHeadImg.setImageResource(R.drawable.default_icon);
                    }



                    // An empty or non-numeric bank total leaves 0, which hides the more icon. For
                    // example, "5" shows it and "2" hides it, since only totals beyond the two
                    // shown names need it.
                    int total = 0;
                    if (!TextUtils.isEmpty(data.getBankTotal())) {
                        try{
                            total = Integer.parseInt(data.getBankTotal());
                        }catch (Exception e){
                        }
                    }

                    viewHolder.mMoreImg.setVisibility(total > 2 ? View.VISIBLE : View.GONE);
                } else if(ADVERTISEMENT_TYPE.equals(type)){
                    viewHolder.mEventView.setVisibility(View.GONE);
                    viewHolder.mAdvertisementView.setVisibility(View.VISIBLE);
                    viewHolder.mAdvertisementTitle.setText(data.getAdvertising());
                    if(!TextUtils.isEmpty(data.getAdverAddress())){
                        Glide.with(mContext).load(data.getAdverAddress()).fitCenter().into(viewHolder.mAdvertisementImg);
                    } else {
                        // clears the earlier advertisement's picture and any pending load of it
                        Glide.clear(viewHolder.mAdvertisementImg);
                    }
                }

                // A new listener is set on every bind and captures this item's data and type, so a
                // recycled holder acts for the item it currently shows.
                viewHolder.mLayoutEvent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(EVENT_TYPE.equals(type)){
                            // An event without an activity id ignores the tap, and city and
                            // district are added only when non-empty.
                            if(!TextUtils.isEmpty(data.getActivityId())){
                                Intent intent = new Intent(mContext, PromotionDetailActivity.class);
                                intent.putExtra("activityId", data.getActivityId());
                                if (!TextUtils.isEmpty(mCity)) {
                                    intent.putExtra("city", mCity);
                                }
                                if (!TextUtils.isEmpty(mDistrict)) {
                                    intent.putExtra("district", mDistrict);
                                }
                                mContext.startActivity(intent);
                            }
                        }else if(ADVERTISEMENT_TYPE.equals(type)){
                            // The ad url and title are passed as they are, even when empty.
                            Intent intent = new Intent(mContext, LinkTextActivity.class);
                            intent.putExtra("url", data.getAdvertiseUrl());// 跳转的链接
                            intent.putExtra("title", data.getAdvertising()); // 标题
                            mContext.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Field initializers run right after super(mView), so findView can already reach the item
     * view. The constructor then adds first before second, making them slots 0 and 1 used in
     * binding.
     */
    public class ViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {

        private List<TextView> mTextViews = new ArrayList<>();
        private List<ImageView> mBankLogo = new ArrayList<>();
        private View mLayoutEvent = findView(R.id.layout_event);
        private TextView mTitle = (TextView) findView(R.id.title);
        private ImageView mHeadImg = (ImageView) findView(R.id.head_img);
        private ImageView mMoreImg = (ImageView) findView(R.id.more_icon);
        private TextView mFirstBank = (TextView) findView(R.id.first_bank);
        private TextView mSecondBank = (TextView) findView(R.id.second_bank);
        private ImageView mFirstLogo = (ImageView) findView(R.id.first_logo);
        private ImageView mSecondLogo = (ImageView) findView(R.id.second_logo);

        private TextView mAdvertisementTitle;
        private ImageView mAdvertisementImg;

        private RelativeLayout mEventView;
        private RelativeLayout mAdvertisementView;
        private TextView mZan;

        protected ViewHolder(View mView) {
            super(mView);
            mTextViews.add(mFirstBank);
            mTextViews.add(mSecondBank);
            mBankLogo.add(mFirstLogo);
            mBankLogo.add(mSecondLogo);

            mAdvertisementTitle = (TextView) findView(R.id.advertisement_title);
            mAdvertisementImg = (ImageView) findView(R.id.advertisement_img);

            mEventView = (RelativeLayout) findView(R.id.event_view);
            mAdvertisementView = (RelativeLayout) findView(R.id.advertisement_view);

            mZan = (TextView) findView(R.id.zan_count);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<EventInfo> getList() {
        return mList;
    }

    /**
     * Only stores the reference and does not refresh any views itself.
     */
    public void setList(List<EventInfo> list) {
        mList = list;
    }

    @Override
    public int getItemCount() {
        // For example, one header, no footers and five events give 6.
        return getHeadersCount() + getFootersCount() + mList.size();
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public void setDistrict(String district) {
        mDistrict = district;
    }
}
