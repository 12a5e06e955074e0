/*
 * Binds a list of Comment objects to list rows, each showing author, avatar, relative time, text
 * and the chain of parent comments as framed "floors". Tapping a row or a floor opens a popup with
 * like, reply and copy actions. Reply goes to the OnReplyCommListerner, copy goes to the
 * clipboard, and like sends a GET request through Volley. The popup keeps the chosen id in
 * mCommentId and its like button and label in the btUp and tvAddOne fields, so the request
 * callbacks and playAnim act on the views of the most recently opened popup. mUpMap marks ids
 * already liked or in flight, blocking repeat likes until a failure removes the entry.
 */
package com.lorsalia.module.comments;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.lorsalia.R;
import com.lorsalia.connect.GsonRequest;
import com.lorsalia.connect.VolleyErrorListener;
import com.lorsalia.connect.VolleyUtil;
import com.lorsalia.module.login.LoginManager;
import com.lorsalia.util.CircleTransform;
import com.lorsalia.util.StringUtil;
import com.lorsalia.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CommentAdapter extends BaseAdapter {

    private static final String TAG = "NewsCommentAdapter";
    /**
     * Durations in milliseconds, compared against the age of a comment in getTime.
     */
    private static final long ONE_HOUR = 60 * 60 * 1000;
    private static final long ONE_DAY = ONE_HOUR * 24;
    private static final long ONE_MINUTE = 60 * 1000;
    private static final long ONE_SECOND = 1000;
    private ArrayList<Comment> mList;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * When true, neither rows nor floors get listeners, so no options popup can open.
     */
    private boolean mNoPop;
    private OnReplyCommListerner mOnReplyCommListerner;
    private TextView tvAddOne;
    private ClipboardManager cbm;
    private int mMessageType;
    protected String mCommentId;
    private Button btUp;
    /**
     * Comment id to true once a like is sent or has succeeded; a missing or false entry means the
     * like button may be enabled.
     */
    public HashMap<String, Boolean> mUpMap;
    /**
     * Set by the caller while the list scrolls; floors then pass touches on instead of consuming
     * them.
     */
    private boolean mScrollFlag;
    /**
     * Keeps the caller's list itself rather than a copy; the clipboard manager and inflater are
     * fetched once here and reused for every row and popup.
     */
    public CommentAdapter(Context context, ArrayList<Comment> list, OnReplyCommListerner onReplyCommListerner, int messageType) {
        mContext = context;
        mList = list;
        mMessageType = messageType;
        mOnReplyCommListerner = onReplyCommListerner;
        cbm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        inflater = LayoutInflater.from(context);
        mUpMap = new HashMap<String, Boolean>();
    }

    public ArrayList<Comment> getList() {
        return mList;
    }

    public void setList(ArrayList<Comment> list) {
        this.mList = list;
    }

    public void setNoPop(boolean noPop) {
        this.mNoPop = noPop;
    }
    
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Comment getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * Caches a row's child views and is stored as the row's tag so recycled rows skip the
     * findViewById lookups.
     */
    class ViewHolder {
        TextView tvCommentHead;
        ImageView imgUserIcon;
        TextView tvUsername;
        TextView tvAddr;
        TextView tvTime;
        TextView tvComment;
        LinearLayout layoutFloor;
        LinearLayout layoutComment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_comment_view, null);
            holder.tvCommentHead = (TextView) convertView.findViewById(R.id.tv_comment_head);
            holder.imgUserIcon = (ImageView) convertView.findViewById(R.id.img_comment_usericon);
            holder.tvUsername = (TextView) convertView.findViewById(R.id.tv_comment_username);
            holder.tvAddr = (TextView) convertView.findViewById(R.id.tv_comment_addr);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_comment_time);
            holder.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.layoutComment = (LinearLayout) convertView.findViewById(R.id.layout_comment);
            holder.layoutFloor = (LinearLayout) convertView.findViewById(R.id.layout_comment_floors);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row still holds the previous comment's floors, so they are cleared before
            // new ones are added.
            holder.layoutFloor.removeAllViews();
        }
        final Comment comment = mList.get(position);
        // Comment type 1 or 2 marks the first row of a section and shows a header; any other type
        // hides it.
        if (comment.getCommentType() == 1) {
            holder.tvCommentHead.setVisibility(View.VISIBLE);
            holder.tvCommentHead.setText("热门评论");
        } else if (comment.getCommentType() == 2) {
            holder.tvCommentHead.setVisibility(View.VISIBLE);
            holder.tvCommentHead.setText("最新评论");
        } else {
            holder.tvCommentHead.setVisibility(View.GONE);
        }
        holder.tvUsername.setText(comment.getNickName());
        holder.tvAddr.setText(comment.getIpInfo());
        // The right padding spaces the address from the time and is dropped when there is no
        // address, so no gap is left.
        if (TextUtils.isEmpty(comment.getIpInfo())) {
        	holder.tvAddr.setPadding(0, 0, 0, 0);
        } else {
        	holder.tvAddr.setPadding(0, 0, 10, 0);
        }
        holder.tvTime.setText(getTime(comment.getCommentTime()));
        holder.tvComment.setText(StringUtil.getComplexPicStr(mContext, comment.getContent(), holder.tvComment.getTextSize()));
        // The row passes child position -1 to the popup, which tells the reply listener the
        // top-level comment was chosen.
        if (!mNoPop) {
            holder.layoutComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOptionsWindow(v, position, -1, comment);
                }
            });
        }
        String url = comment.getUserImgUrl();
        // A URL gives a circle-cropped avatar with the default icon as placeholder and on error;
        // without one the default icon is shown uncropped.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(mContext.getApplicationContext())
                    .load(url)
                    .placeholder(R.drawable.user_icon_default)
                    .error(R.drawable.user_icon_default)
                    .transform(new CircleTransform(mContext))
                    .into(holder.imgUserIcon);
        } else {
            Glide.with(mContext.getApplicationContext())
                    .load(R.drawable.user_icon_default)
                    .fitCenter()
                    .into(holder.imgUserIcon);
        }
        ArrayList<Comment> commentParents = comment.getParent();
        // Parents are passed with floorNum equal to their count, so makeFloor starts from the last
        // parent and works down to the first.
        if (commentParents != null && commentParents.size() > 0) {
            holder.layoutFloor.addView(makeFloor(position, commentParents.size(), commentParents));
        }
        return convertView;
    }

    /**
     * Parses the time as epoch milliseconds. Example: an age of 150000 ms gives 150000 / 60000 = 2
     * minutes, and an age of 5 hours gives 5 with the hours suffix.
     */
    private String getTime(String commentTime) {
        String time = "";
        if (TextUtils.isEmpty(commentTime)) {
            time = "";
        } else {
            try {
                long times = Long.valueOf(commentTime);
                long timeOffset = System.currentTimeMillis() - times;
                // Every bound is strict, so an age of exactly one minute, hour or day, a zero age
                // or a time in the future falls to the plain date.
                if (timeOffset < ONE_MINUTE && timeOffset > 0) {
                    time = "刚刚";
                } else if (timeOffset > ONE_MINUTE && timeOffset < ONE_HOUR) {
                    time = String.valueOf(timeOffset / ONE_MINUTE) + "分钟前";
                } else if (timeOffset > ONE_HOUR && timeOffset < ONE_DAY) {
                    time = String.valueOf(timeOffset / ONE_HOUR) + "小时前";
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = new Date(times);
                    time = sdf.format(date);
                }
            } catch (Exception e) {
            }
        }
        return time;
    }

    /**
     * Builds the floors recursively: each recursion level wraps the lower floors in a new framed
     * layout and appends floor floorNum below them, so higher floors sit in fewer frames.
     */
    private LinearLayout makeFloor(int position, int floorNum, ArrayList<Comment> commentParents) {
        LinearLayout floors = new LinearLayout(mContext);
        floors.setOrientation(LinearLayout.VERTICAL);
        floors.setBackgroundResource(R.drawable.comment_frame);
        floors.setPadding(5, 5, 5, 5);
        int size = commentParents.size();
        // Up to five parents nest down to floor 1. Beyond five, only the top four nest. Example
        // with 7: floors 7, 6, 5 and 4 recurse, and floorNum 3 takes the flat branch.
        if ((size <= 5 && floorNum > 1) || (size > 5 && floorNum > size - 4)) {
            LinearLayout floor = makeEachFloor(position, floorNum, commentParents);
            floorNum--;
            floors.addView(makeFloor(position, floorNum, commentParents));
            floors.addView(floor);
        } else {
            // The flat branch builds floors floorNum down to 1 in one frame, inserting each at
            // index 0 so they read in ascending order.
            int num = floorNum;
            while (floorNum > 0) {
                LinearLayout floor = makeEachFloor(position, floorNum, commentParents);
                if (floorNum != num) {
                    // Every flat floor except the topmost shows its divider; with three flat
                    // floors, floors 1 and 2 show it.
                    floor.findViewById(R.id.divider_comment).setVisibility(View.VISIBLE);
                }
                floors.addView(floor, 0);
                floorNum--;
            }
        }
        return floors;
    }

    /**
     * Inflates one floor for a 1-based floor number, taking its comment from index floorNum - 1 of
     * the parents.
     */
    private LinearLayout makeEachFloor(final int position, int floorNum, ArrayList<Comment> commentParents) {
        final LinearLayout floor = (LinearLayout) inflater.inflate(R.layout.floor_item_comment_view, null);
        final Comment commentParent = commentParents.get(floorNum - 1);
        TextView tvFloorUsername = (TextView) floor.findViewById(R.id.tv_floor_comment_username);
        TextView tvFloorNumber = (TextView) floor.findViewById(R.id.tv_floor_comment_num);
        TextView tvFloorComment = (TextView) floor.findViewById(R.id.tv_floor_comment);
        tvFloorUsername.setText(commentParent.getNickName());
        final String floorNumberStr = String.valueOf(floorNum);
        tvFloorNumber.setText(floorNumberStr);
        tvFloorComment.setText(StringUtil.getComplexPicStr(mContext, commentParent.getContent(), tvFloorComment.getTextSize()));
        final int childPosition = floorNum - 1;
        if (!mNoPop) {

            floor.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While not scrolling, the floor consumes the whole gesture so the row's own
                    // click listener does not also fire, and opens the popup only on finger up.
                    if (!mScrollFlag) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            showOptionsWindow(floor, position, childPosition, commentParent);
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
        return floor;
    }

    /**
     * Each call builds a new popup and replaces mCommentId, btUp and tvAddOne, which the like
     * callbacks read later.
     */
    private void showOptionsWindow(View v, final int groupPosition, final int childPosition, final Comment comment) {
        mCommentId = comment.getCommentId();
        View view = inflater.inflate(R.layout.view_comment_options_pop, null);
        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        // Together with an outside-touchable setting, a background drawable lets a tap outside the
        // popup dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the id on dismiss makes getCommentId report no selection once the popup
                // is gone.
                mCommentId = "";
            }
        });
        btUp = (Button) view.findViewById(R.id.bt_comment_up);
        tvAddOne = (TextView) view.findViewById(R.id.tv_add_one);
        Button btReply = (Button) view.findViewById(R.id.bt_comment_reply);
        Button btCopy = (Button) view.findViewById(R.id.bt_comment_copy);
        tvAddOne.setVisibility(View.INVISIBLE);
        // Liking needs a non-empty id that is not yet marked in mUpMap; replying only needs a
        // non-empty id.
        if (!TextUtils.isEmpty(mCommentId) && (mUpMap == null || mUpMap.get(mCommentId) == null || mUpMap.get(mCommentId).booleanValue() == false)) {
            btUp.setEnabled(true);
        } else{
            btUp.setEnabled(false);
        }
        if (TextUtils.isEmpty(mCommentId)) {
            btReply.setEnabled(false);
        } else {
            btReply.setEnabled(true);
        }
        String upAmount = String.valueOf(comment.getUpAmount());
        // Counts of 10000 and above display as "9999+"; 9999 still shows as is.
        if (comment.getUpAmount() >= 10000) {
            upAmount = "9999+";
        }
        btUp.setText(upAmount + mContext.getString(R.string.comment_up));
        btUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginManager.getInstance().hasLogin()) {
                    // The id is marked and the button disabled before the request goes out, so
                    // quick repeated taps send only one like.
                    if (mUpMap == null || mUpMap.get(mCommentId) == null || mUpMap.get(mCommentId).booleanValue() == false) {
                        mUpMap.put(mCommentId, true);
                        btUp.setEnabled(false);
                        commentUp(comment);
                    }
                } else {
                    ToastUtil.showToast(R.string.str_up_no_login);
                }
            }
        });
        btReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
                // The id is set again because dismissing the popup just before cleared it.
                mCommentId = comment.getCommentId();
                if (mOnReplyCommListerner != null) {
                    mOnReplyCommListerner.onReplyComm(groupPosition, childPosition, mCommentId, comment.getNickName());
                }
            }
        });
        btCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
                cbm.setText(comment.getContent());
                ToastUtil.showToast(R.string.comment_copy_success);
            }
        });
        // Offsets move the popup up over the item by an amount that depends on its height: 60 px
        // gives -240, 100 px gives -(150 + 40) = -190, and 200 px gives -240, all shifted right by
        // a sixth of the width.
        int itemHeight = v.getHeight();
        if (itemHeight < 80) {
            pop.showAsDropDown(v, v.getWidth() / 6, -itemHeight * 4);
        } else if (itemHeight >= 80 && itemHeight < 150) {
            pop.showAsDropDown(v, v.getWidth() / 6, -(itemHeight * 3 / 2 + 40));
        }else {
            pop.showAsDropDown(v, v.getWidth() / 6, -(itemHeight + 40));
        }
    }

    /**
     * Sends the like for the comment's id and, on success, writes the returned count into the
     * model and onto the popup's button.
     */
    protected void commentUp(final Comment comment) {
        Map<String,String> map = new HashMap<String, String>();
        map.put("commentId", comment.getCommentId());
        GsonRequest<CommentUpResp> request = new GsonRequest<CommentUpResp>(Request.Method.GET, "http://api.comments.example/credit/comment/commentUp.xhtm", map, CommentUpResp.class,
                new Response.Listener<CommentUpResp>() {
                    @Override
                    public void onResponse(CommentUpResp commentUp) {
                        // Only code "200" counts as success; its content is the new like count.
                        if (commentUp != null && commentUp.getCode().equals("200")) {
                            updateCommUpAmount(comment.getNewsId(), comment.getCommentId(), commentUp.getContent());
                            playAnim();
                            btUp.setText(commentUp.getContent() + mContext.getString(R.string.comment_up));
                        } else {
                            if (commentUp != null) {
                                ToastUtil.showToast(commentUp.getMessage());
                            }
                            // Failure removes the mark and re-enables the button, so the user can
                            // try again.
                            mUpMap.remove(comment.getCommentId());
                            btUp.setEnabled(true);
                        }
                    }
                }, new VolleyErrorListener(true, new VolleyErrorListener.OnErrRespListener() {
                    @Override
                    public void onErrorResponsed(String errorMsg) {
                        // A network error rolls back the same way as a refused like.
                        mUpMap.remove(comment.getCommentId());
                        btUp.setEnabled(true);
                    }
                }));
        VolleyUtil.addToRequestQueue(request);
    }

    /**
     * 根据点赞的返回体，刷新本地数据状态
     */
    private void updateCommUpAmount(String nodeId, String commentId, int commCount) {
        // Scans every row and each row's parents, because the same comment can appear as its own
        // row and as a floor quoted in other rows; every match gets the new count.
        for (int i = 0; i < mList.size(); i++) {
            updateDetailAmount(nodeId, commentId, commCount, mList.get(i));
            if (mList.get(i).getParent() != null) {
                for (int j = 0; j < mList.get(i).getParent().size(); j++) {
                    updateDetailAmount(nodeId, commentId, commCount, mList.get(i).getParent().get(j));
                }
            }
        }
    }

    /**
     * 根据点赞的返回信息，查找当前点赞的展开项，更新点赞数
     */
    private void updateDetailAmount(String nodeId, String commentId, int commCount, Comment comm) {
        // A match needs both the news id, compared in string form, and the comment id.
        if (nodeId.equals(String.valueOf(comm.getNewsId())) && commentId.equals(comm.getCommentId())) {
            comm.setUpAmount(commCount);
        }
    }
    
    public void setCommentId(String commentId) {
        this.mCommentId = commentId;
    }
    /**
     * 点赞动画
     */
    public void playAnim() {
        // Floats the "+1" label up by twice its own height while fading it, over 500 ms.
        tvAddOne.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(false);
        // 相对自身向上移动
        Animation transAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                (float) -2.0);
        transAnimation.setDuration(500);
        transAnimation.setInterpolator(new AccelerateInterpolator(0.2f));
        Animation alphaAnimation = new AlphaAnimation(1.9f, 0.2f);
        alphaAnimation.setDuration(500);
        animationSet.addAnimation(transAnimation);
        animationSet.addAnimation(alphaAnimation);
        tvAddOne.startAnimation(animationSet);
        tvAddOne.setVisibility(View.INVISIBLE);
    }
    /**
     * Returns the id of the comment whose popup is open, or the empty string once it has been
     * dismissed.
     */
    public String getCommentId(){
        return this.mCommentId;
    }
    
    public interface OnReplyCommListerner {
        /**
         * Child position is -1 for a top-level row and the floor's list index for a quoted parent.
         */
        void onReplyComm(int groupPosition, int ChildPosition, String id, String username);
    }

    public void setScrollFlag(boolean scrollFlag) {
        this.mScrollFlag = scrollFlag;
    }
}
