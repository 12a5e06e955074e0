/*
 * Lists promotions as tappable cards with alternating backgrounds; each row shows the title, the
 * period and details of only the first bank card, with a marker when more than one card applies.
 * Rows are recycled through a holder kept in the view tag, so each bind sets the visibility of
 * every optional part again. A new click listener is attached on each bind, capturing that row's
 * promotion, and a tap opens PromotionDetailActivity with its id.
 */
package com.lorsalia.module.promotion;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.R;

import java.util.List;

/**
 * 
 * @ClassName: PromotionAdapter 
 * @Description: 优惠信息适配器
 */
public class PromotionAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Held by reference; setList swaps it, and a null list gives zero rows.
     */
    private List<SellerInfo.Promotion> mList;

    public PromotionAdapter(Context context, List<SellerInfo.Promotion> sellerList) {
        this.mContext = context;
        this.mList = sellerList;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    public void setList(List<SellerInfo.Promotion> list) {
        this.mList = list;
    }


    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_promotion_view, null);
            holder = new ViewHolder();
            holder.layoutPromotion = (LinearLayout)convertView.findViewById(R.id.layout_item_promotion);
            holder.tvPromotionTitle = (TextView)convertView.findViewById(R.id.tv_promotion_title);
            holder.layoutPeriod = (RelativeLayout)convertView.findViewById(R.id.layout_period);
            holder.tvPromotionPeriod = (TextView)convertView.findViewById(R.id.tv_promotion_period);
            holder.layoutCardType = (RelativeLayout)convertView.findViewById(R.id.layout_card_type);
            holder.tvPromotionCardType = (TextView)convertView.findViewById(R.id.tv_promotion_card_type);
            holder.tvCardLevel = (TextView)convertView.findViewById(R.id.tv_card_level);
            holder.tvCardBrand = (TextView)convertView.findViewById(R.id.tv_card_brand);
            holder.tvCardProduct = (TextView)convertView.findViewById(R.id.tv_card_product);
            holder.ivEtc = (ImageView)convertView.findViewById(R.id.iv_etc);
            // Storing the holder lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        final SellerInfo.Promotion promotion = mList.get(position);
        holder.tvPromotionTitle.setText(promotion.getActTitle());

        String period = promotion.getActTime();
        // The text is set even when empty; INVISIBLE then hides the period row while it keeps its
        // space in the layout, unlike GONE.
        holder.tvPromotionPeriod.setText(period);
        if (TextUtils.isEmpty(period)) {
            holder.layoutPeriod.setVisibility(View.INVISIBLE);
        } else {
            holder.layoutPeriod.setVisibility(View.VISIBLE);            
        }

        List<BankCardInfo> bankCards = promotion.getBankCards();
        // The marker needs two or more cards; e.g. 3 cards show the marker plus the first card's
        // details, 1 card shows no marker.
        if (bankCards != null && bankCards.size() > 1) {
            holder.ivEtc.setVisibility(View.VISIBLE);
        } else {
            holder.ivEtc.setVisibility(View.GONE);
        }

        if (bankCards != null && bankCards.size() > 0) {
            // Only the first card is shown; any others are stood for by the marker.
            BankCardInfo cardInfo = bankCards.get(0);
            
            String cardType = cardInfo.getBankCardName();
            holder.tvPromotionCardType.setText(cardType);
            if (TextUtils.isEmpty(cardType)) {
                holder.layoutCardType.setVisibility(View.INVISIBLE);
            } else {
                holder.layoutCardType.setVisibility(View.VISIBLE);
            }
            
            // Each detail label is hidden or shown on its own here, with no shared container to
            // toggle.
            if (TextUtils.isEmpty(cardInfo.getCardLevel())) {
                holder.tvCardLevel.setVisibility(View.GONE);
            } else {
                holder.tvCardLevel.setVisibility(View.VISIBLE);
                holder.tvCardLevel.setText(cardInfo.getCardLevel());
            }

            if (TextUtils.isEmpty(cardInfo.getCardBrand())) {
                holder.tvCardBrand.setVisibility(View.GONE);
            } else {
                holder.tvCardBrand.setVisibility(View.VISIBLE);
                holder.tvCardBrand.setText(cardInfo.getCardBrand());
            }

            if (TextUtils.isEmpty(cardInfo.getCardProduct())) {
                holder.tvCardProduct.setVisibility(View.GONE);
            } else {
                holder.tvCardProduct.setVisibility(View.VISIBLE);
                holder.tvCardProduct.setText(cardInfo.getCardProduct());
            }
        } else {
            // Without cards the card row is hidden, as for a card without a name.
            holder.layoutCardType.setVisibility(View.INVISIBLE);
        }
        
        // Even positions use the first background and odd ones the second; positions 0, 1, 2 give
        // first, second, first.
        int resId = getBgRes(position);
        holder.layoutPromotion.setBackgroundResource(resId);

        // Replaces any listener left on a recycled row, so a tap always uses the promotion bound
        // at this position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PromotionDetailActivity.class);
                intent.putExtra("activityId", promotion.getActId());
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    private int getBgRes(int position) {
        int mod = position % 2;
        return mod == 0 ? R.drawable.ic_bg_promotion1 : R.drawable.ic_bg_promotion2;
    }

    /**
     * Joins every card name in order with the separator only between names; e.g. cards A, B, C
     * give "A、B、C", one card gives just its name, and a null or empty list gives "".
     */
    private String getCardType(List<BankCardInfo> bankCards) {
        StringBuilder strCardType = new StringBuilder();
        if (bankCards != null) {
            for (int i = 0; i < bankCards.size(); i++) {
                strCardType.append(bankCards.get(i).getBankCardName());
                if (i < bankCards.size() - 1) {
                    strCardType.append("、");
                }
            }
        }
        return strCardType.toString();
    }

    /**
     * Caches the ten views of one row so binding does not search the hierarchy again.
     */
    private class ViewHolder {

        LinearLayout layoutPromotion;
        TextView tvPromotionTitle;
        RelativeLayout layoutPeriod;
        TextView tvPromotionPeriod;
        RelativeLayout layoutCardType;
        TextView tvPromotionCardType;
        TextView tvCardLevel;
        TextView tvCardBrand;
        TextView tvCardProduct;
        ImageView ivEtc;
    }
}
