/*
 * Binds MerchantInfo entries to RecyclerView rows inside RecyclerWrapAdapter, which supplies
 * header and footer counting. Each row shows the brand name, activity count, a capped praise
 * count, up to two bank names with logos, and a logo image, plus an extra icon when the card count
 * exceeds three. Tapping the row's event layout opens SellerDetailActivity with the brand id and,
 * when set, the city and district. The owner fills the list through setList or getList and the
 * location through setCity and setDistrict, which the click handler reads at tap time.
 */
package com.lorsalia.module.recommend.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalia.R;
import com.lorsalia.framework.adapter.RecyclerWrapAdapter;
import com.lorsalia.module.promotion.SellerDetailActivity;
import com.lorsalia.module.recommend.model.BankNameInfo;
import com.lorsalia.module.recommend.model.MerchantInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 逛商户列表adapter
 */
public class MerchantListAdapter extends RecyclerWrapAdapter {



    /**
     * Starts empty so getItemCount works before setList is called.
     */
    private List<MerchantInfo> mList = new ArrayList<>();
    private Context mContext;

    public MerchantListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder dealCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false keeps the row's layout params
        // without adding the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_merchant, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void dealBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // Positions at or beyond the data size return without binding, since getItemCount also
        // counts headers and footers.
        if (mList == null || mList.size() <= 0 || position >= mList.size()){
            return ;
        }

        final MerchantInfo data = mList.get(position);
        ViewHolder mHolder = (ViewHolder) viewHolder;
        mHolder.mTitle.setText(data.getBrandName());
        mHolder.mEventNum.setText(data.getJoinActivities());

        // Praise counts longer than three characters show as 999+, so "1500" becomes 999+ while
        // "42" shows as is; an empty or null value shows 0.
        String zan = data.getPraiseCount();
        if (!TextUtils.isEmpty(zan)){
            if (zan.length() > 3){
                mHolder.mZan.setText("999+");
            }else {
                mHolder.mZan.setText(zan);
            }
        } else {
            mHolder.mZan.setText("0");
        }

        int cardNum = 0;
        List<BankNameInfo> bankNames = data.getBankCardName();
        int nameNum = bankNames.size();
        // Only two bank slots exist; with three names, just the first two are shown.
        int num = nameNum >=2 ? 2 :nameNum;
        for (int k = 0 ; k < num ; k++){
            mHolder.mTextViews.get(k).setText(bankNames.get(k).getBankName());
            mHolder.mTextViews.get(k).setVisibility(View.VISIBLE);
            mHolder.mBankLogo.get(k).setVisibility(View.VISIBLE);
            Glide.with(mContext).load(bankNames.get(k).getBankLogo()).into(mHolder.mBankLogo.get(k));
        }

        // Slots from nameNum up to the second are hidden: one name hides slot 1, none hides both,
        // and two or more skip this loop. Without it, a recycled row would keep its earlier banks.
        for (int k = nameNum ; k < 2 ; k++){
            mHolder.mTextViews.get(k).setVisibility(View.GONE);
            mHolder.mBankLogo.get(k).setVisibility(View.GONE);
        }

        // A card count that is empty or not a number leaves cardNum at 0, which keeps the more
        // icon hidden.
        if (!TextUtils.isEmpty(data.getBankCardNum())){
            try {
                cardNum = Integer.parseInt(data.getBankCardNum());
            }catch (Exception e){

            }
        }

        if (TextUtils.isEmpty(data.getLogo())){
            // A pending load of the row's earlier logo is cancelled, so it cannot replace the icon.
            Glide.clear(mHolder.mHeadImg);
            mHolder.mHeadImg.setImageResource(R.drawable.default_icon);
        }else{
            // The logo is fitted inside the view, and a failed load falls back to the default
            // icon.
            Glide.with(mContext).load(data.getLogo()).fitCenter().error(R.drawable.default_icon).into(mHolder.mHeadImg);
        }

        // The more icon appears only above three cards: "5" shows it and "3" hides it.
        mHolder.mMoreImg.setVisibility(cardNum > 3 ? View.VISIBLE : View.GONE);

        mHolder.mLayoutEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /**
                 * 进入商铺详情
                 */
                Intent intent = new Intent(mContext, SellerDetailActivity.class);

                intent.putExtra("brandId", data.getBrandId());

                //将城市信息传给商家详情
                if (!TextUtils.isEmpty(mCity)){
                    intent.putExtra("city", mCity);
                }

                if (!TextUtils.isEmpty(mDistrict)){
                    intent.putExtra("district", mDistrict);
                }

                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Header and footer rows are counted alongside the data rows.
        return getHeadersCount() + getFootersCount() + mList.size();
    }

    public List<MerchantInfo> getList() {
        return mList;
    }

    public void setList(List<MerchantInfo> mList) {
        this.mList = mList;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String mCity) {
        this.mCity = mCity;
    }

    private String mCity;

    public String getDistrict() {
        return mDistrict;
    }

    public void setDistrict(String mDistrict) {
        this.mDistrict = mDistrict;
    }

    private String mDistrict;


    /**
     * The two bank text views and two logo views are also kept in index-matched lists, so binding
     * can fill slot k by position.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        private View mLayoutEvent;
        public TextView mTitle;
        public ImageView mHeadImg;
        public TextView mEventNum;
        public ImageView mMoreImg;
        private TextView mFirstBank, mSecondBank;
        private ImageView mFirstLogo, mSecondLogo;
        private List<TextView> mTextViews = new ArrayList<>();
        private List<ImageView> mBankLogo = new ArrayList<>();
        private TextView mZan;

        protected ViewHolder(View itemView) {
            super(itemView);
            mLayoutEvent = itemView.findViewById(R.id.layout_event);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mHeadImg = (ImageView) itemView.findViewById(R.id.head_img);
            mEventNum = (TextView) itemView.findViewById(R.id.event_num);
            mMoreImg = (ImageView) itemView.findViewById(R.id.more_icon);
            mFirstBank = (TextView) itemView.findViewById(R.id.first_bank);
            mSecondBank = (TextView) itemView.findViewById(R.id.second_bank);
            mFirstLogo = (ImageView) itemView.findViewById(R.id.first_logo);
            mSecondLogo = (ImageView) itemView.findViewById(R.id.second_logo);
            mTextViews.add(mFirstBank);
            mTextViews.add(mSecondBank);
            mBankLogo.add(mFirstLogo);
            mBankLogo.add(mSecondLogo);
            mZan = (TextView) itemView.findViewById(R.id.zan_count);
        }
    }






}
