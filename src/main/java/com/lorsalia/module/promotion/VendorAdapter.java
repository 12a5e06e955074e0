/*
 * Binds a list of VendorInfo entries to list rows and opens SellerDetailActivity for the tapped
 * vendor; each row shows a logo, a name and a store-count line. The owning screen hands in the
 * list through the constructor or setList, and the activity id, city and district through their
 * setters. getView reads the list while binding, but the click handler reads the three strings
 * only when a row is tapped, so values set after binding still reach the detail screen. Rows are
 * recycled through a ViewHolder kept in each view's tag.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalia.R;

import java.util.List;

public class VendorAdapter extends BaseAdapter
{
    private List<VendorInfo> mList;

    private Context mContext;

    private LayoutInflater mLayoutInflater;

    /**
     * Caches the three child views found on first inflation, so recycled rows skip findViewById.
     */
    private class ViewHolder
    {
        ImageView ivVendorLogo;

        TextView tvVendorName;

        TextView tvStoreCount;
    }

    public VendorAdapter(Context context, List<VendorInfo> list)
    {
        mContext = context;
        mList = list;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public String getActivityId()
    {
        return mActivityId;
    }

    public void setCity(String city)
    {
        mCity = city;
    }

    protected String mCity;

    public void setDistrict(String district)
    {
        mDistrict = district;
    }

    protected String mDistrict;

    public void setActivityId(String id)
    {
        this.mActivityId = id;
    }

    private String mActivityId;

    @Override
    public int getCount()
    {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int pos)
    {
        return null;
    }

    @Override
    public long getItemId(int pos)
    {
        return 0;
    }

    public void setList(List<VendorInfo> list)
    {
        this.mList = list;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent)
    {
        ViewHolder vh = null;
        // A null convertView means no row is free for reuse; otherwise the holder stored by setTag
        // at inflation is read back.
        if (convertView == null)
        {
            convertView = mLayoutInflater.inflate(R.layout.item_vendor_view,
                    null);
            vh = new ViewHolder();
            vh.ivVendorLogo = (ImageView) convertView
                    .findViewById(R.id.iv_vendor_logo);
            vh.tvVendorName = (TextView) convertView
                    .findViewById(R.id.tv_vendor_name);
            vh.tvStoreCount = (TextView) convertView
                    .findViewById(R.id.tv_store_count);
            convertView.setTag(vh);
        } else
        {
            vh = (ViewHolder) convertView.getTag();
        }
        final VendorInfo brand = mList.get(pos);
        if (brand != null)
        {
            // An empty or null logo URL skips Glide and sets the default icon directly.
            if (!TextUtils.isEmpty(brand.getBrandLogo()))
            {
                // Glide is given the application context, so the load follows the application's
                // lifecycle rather than the adapter's context; the default icon shows while
                // loading and on failure.
                Glide.with(mContext.getApplicationContext())
                        .load(brand.getBrandLogo())
                        .placeholder(R.drawable.default_icon)
                        .error(R.drawable.default_icon)
                        .into(vh.ivVendorLogo);
            } else
            {
                vh.ivVendorLogo.setImageResource(R.drawable.default_icon);
            }
            vh.tvVendorName.setText(brand.getBrandName());
            // The store line is built as prefix string, store count, suffix string; for example, a
            // count of 12 yields the str_store text, then 12, then the str_store_count text.
            StringBuilder strStoreCount = new StringBuilder(
                    mContext.getString(R.string.str_store));

            strStoreCount.append(brand.getActivityStores()).append(
                    mContext.getString(R.string.str_store_count));

            vh.tvStoreCount.setText(strStoreCount.toString());
            // Each bind sets a new listener that replaces the row's earlier one, so a recycled row
            // opens the vendor it now shows.
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(mContext,
                            SellerDetailActivity.class);
                    intent.putExtra("brandId", brand.getBrandId());
                    intent.putExtra("activityId", mActivityId);
                    intent.putExtra("city", mCity);
                    intent.putExtra("district", mDistrict);
                    mContext.startActivity(intent);
                }
            });
        }
        return convertView;
    }

}
