/*
 * Shows a grid of square picture thumbnails capped at a maximum count, and opens the full picture
 * viewer when a cell is tapped. The cell size is computed once from the screen width in the
 * constructor and applied to each newly inflated cell. When the list holds more pictures than the
 * cap, the last visible cell shows a "more" image instead of its picture. A tap hands the whole
 * list and the title from setTitle to PicturesActivity.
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

import com.bumptech.glide.Glide;
import com.lorsalia.R;
import com.lorsalia.util.DisplayUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * @ClassName: PicAdapter 
 * @Description: 优惠图片预览适配器
 */
public class PicAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<PictureInfo> mList;
    private int mMax;
    private int mWidth;
    private String mTitle;

    public PicAdapter(Context context, List<PictureInfo> mPics, int max) {
        this.mContext = context;
        this.mList = mPics;
        this.mMax = max;
        this.mLayoutInflater = LayoutInflater.from(context);
        // Three columns with four spacings subtracted; e.g. a 1080 px screen and 12 px spacing
        // give (1080 - 48) / 3 = 344 px per side.
        this.mWidth = (DisplayUtil.getScreenWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.grid_spacing) * 4) / 3;
    }

    public void setList(List<PictureInfo> mPics) {
        this.mList = mPics;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    @Override
    public int getCount() {
        int size = 0;
        if (mList != null) {
            size = mList.size();
            // Caps the cell count; e.g. 12 pictures with max 9 give 9 cells, and a null list gives
            // none.
            if (size > mMax) {
                size = mMax;
            }
        }
        return size;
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
            convertView = mLayoutInflater.inflate(R.layout.item_promotion_pic_view, null);
            holder = new ViewHolder();
            holder.ivPic = (ImageView)convertView.findViewById(R.id.iv_pic);
            holder.ivMore = (ImageView)convertView.findViewById(R.id.iv_more);
            ViewGroup.LayoutParams params = holder.ivPic.getLayoutParams();
            // Width and height take the same value so each cell is square, and both images share
            // these params.
            params.width = mWidth;
            params.height = mWidth;
            holder.ivPic.setLayoutParams(params);
            holder.ivMore.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        PictureInfo pictureInfo = mList.get(position);
        // Only when pictures are cut off does the last cell become the "more" marker; with 12
        // pictures and max 9, index 8 shows it while indices 0 to 7 show pictures.
        if (mList.size() > mMax && position == (mMax - 1)) {
            holder.ivMore.setVisibility(View.VISIBLE);
            holder.ivPic.setVisibility(View.GONE);
        } else {
            holder.ivMore.setVisibility(View.GONE);
            holder.ivPic.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(pictureInfo.getPic())) {
                // The URL is trimmed before loading, and the default icon covers both the loading
                // time and a failed load.
                Glide.with(mContext.getApplicationContext()).load(pictureInfo.getPic().trim()).placeholder(R.drawable.default_icon).error(R.drawable.default_icon).into(holder.ivPic);
            } else {
                holder.ivPic.setImageResource(R.drawable.default_icon);
            }
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PicturesActivity.class);
                // The cast means the list passed in must itself be Serializable.
                intent.putExtra("pics", (Serializable)mList);
                intent.putExtra("title", mTitle);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    private class ViewHolder {
        ImageView ivPic;
        ImageView ivMore;
    }
}
