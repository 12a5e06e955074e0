/*
 * Binds MessageRootContent items to rows of a wrapping recycler adapter that also counts header
 * and footer views. The activity hands it a list through setList and then notifies it of changes.
 * Each bound row shows the message text, time, title and a picture loaded with Glide. Tapping a
 * row opens PromotionDetailActivity with the message's activityId.
 */
package com.lorsalia.module.mymessage;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalia.R;
import com.lorsalia.framework.adapter.BaseRecyclerAdapter;
import com.lorsalia.framework.adapter.RecyclerWrapAdapter;
import com.lorsalia.module.promotion.PromotionDetailActivity;
import com.lorsalia.module.promotion.SellerDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class MyMessageAdapter extends RecyclerWrapAdapter {
    private Context mContext;
    private List<MessageRootContent> mList;

    public MyMessageAdapter(Context context) {
        mList = new ArrayList<MessageRootContent>();
        mContext = context;
    }

    @Override
    public ViewHolder dealCreateViewHolder(ViewGroup parent, int ViewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_mymsg_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void dealBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions at or past headers plus items belong to footers and are left untouched. For
        // example, with 1 header and 3 items, positions 1 to 3 bind items 0 to 2.
        if (mList != null && mList.size() > 0 && position < (mHeaderViews.size() + mList.size())) {
            final MessageRootContent infor = mList.get(position - mHeaderViews.size());
            final ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.content.setText(infor.messageInfo.content);
            viewHolder.time.setText(infor.createTime);
            viewHolder.bankName.setText(infor.messageInfo.title);
            Glide.with(mContext).load(infor.messageInfo.picture).centerCrop().into(viewHolder.bankIcon);

            viewHolder.mLayoutEvent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {				
					Intent intent = new Intent(mContext, SellerDetailActivity.class);
					// String.valueOf turns a null activityId into the text "null" rather than
					// failing.
					intent.putExtra("activityId", String.valueOf(infor.messageInfo.activityId));
					// setClass replaces the component set in the constructor, so
					// PromotionDetailActivity is the one started.
					intent.setClass(mContext, PromotionDetailActivity.class);
					mContext.startActivity(intent);
				}
			});
        }
    }

    public List<MessageRootContent> getList() {
        return mList;
    }

    public void setList(List<MessageRootContent> mList) {
        // Stores the given list itself, not a copy, so later changes to the caller's list show
        // here after a notify.
        this.mList = mList;
    }

    @Override
    public int getItemCount() {
        // The row count covers headers, footers and every item; mList must be non-null because its
        // size is read directly.
        return getHeadersCount() + getFootersCount() + mList.size();
    }

    private class ViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        public TextView bankName;// 银行名称
        public TextView content;// 内容
        public TextView time;// 时间
        public ImageView bankIcon;// icon
        /**
         * Field initializers run after the superclass constructor and before the assignments in
         * the constructor body.
         */
        private View mLayoutEvent = findView(R.id.msg_item);

        public ViewHolder(View itemView) {
            super(itemView);
            bankName = (TextView) itemView.findViewById(R.id.bank_name);
            content = (TextView) itemView.findViewById(R.id.msg_content);
            time = (TextView) itemView.findViewById(R.id.push_time);
            bankIcon = (ImageView) itemView.findViewById(R.id.msg_pic);
        }
    }

}
