/*
 * Supplies one list row per bank card, filling a name label and up to three optional detail labels
 * (level, brand, product) from that card. Rows are recycled through a holder stored as the view
 * tag, so each bind sets every visibility it could have changed earlier. The detail container is
 * hidden at the start of each bind and shown again as soon as any one of the three values is
 * non-empty.
 */
package com.lorsalia.module.promotion;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalia.R;

import java.util.List;

public class CardTypeAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Held by reference; setList swaps it, and a null list yields zero rows.
     */
    private List<BankCardInfo> mList;

    public CardTypeAdapter(Context context,List<BankCardInfo> mCardTypeList) {
        this.mContext = context;
        this.mList = mCardTypeList;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    public void setList(List<BankCardInfo> list) {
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
            convertView = mLayoutInflater.inflate(R.layout.item_bankcard_view, null);
            holder = new ViewHolder();
            holder.tvCardName = (TextView)convertView.findViewById(R.id.tv_card_name);
            holder.layoutCardInfo = (LinearLayout)convertView.findViewById(R.id.layout_card_info);
            holder.tvCardLevel = (TextView)convertView.findViewById(R.id.tv_card_level);
            holder.tvCardBrand = (TextView)convertView.findViewById(R.id.tv_card_brand);
            holder.tvCardProduct = (TextView)convertView.findViewById(R.id.tv_card_product);
            // Storing the holder as the tag lets a recycled row skip the findViewById lookups in
            // the else branch.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Precondition: position is below getCount, so mList is non-null here.
        final BankCardInfo cardInfo = mList.get(position);
        holder.tvCardName.setText(cardInfo.getBankCardName());
        // Reset first because a recycled row may still show details of an earlier card; e.g. a
        // card with only a brand ends with the container and brand visible, level and product
        // gone.
        holder.layoutCardInfo.setVisibility(View.GONE);
        if (TextUtils.isEmpty(cardInfo.getCardLevel())) {
            holder.tvCardLevel.setVisibility(View.GONE);
        } else {
            holder.layoutCardInfo.setVisibility(View.VISIBLE);
            holder.tvCardLevel.setVisibility(View.VISIBLE);
            holder.tvCardLevel.setText(cardInfo.getCardLevel());
        }

        if (TextUtils.isEmpty(cardInfo.getCardBrand())) {
            holder.tvCardBrand.setVisibility(View.GONE);
        } else {
            holder.layoutCardInfo.setVisibility(View.VISIBLE);
            holder.tvCardBrand.setVisibility(View.VISIBLE);
            holder.tvCardBrand.setText(cardInfo.getCardBrand());
        }

        if (TextUtils.isEmpty(cardInfo.getCardProduct())) {
            holder.tvCardProduct.setVisibility(View.GONE);
        } else {
            holder.layoutCardInfo.setVisibility(View.VISIBLE);
            holder.tvCardProduct.setVisibility(View.VISIBLE);
            holder.tvCardProduct.setText(cardInfo.getCardProduct());
        }
        
        return convertView;
    }

    /**
     * Caches the five child views of one inflated row so binding does not search the hierarchy
     * again.
     */
    class ViewHolder {

        TextView tvCardName;
        LinearLayout layoutCardInfo;
        TextView tvCardLevel;
        TextView tvCardBrand;
        TextView tvCardProduct;
    }
}
