/*
 * Shows a paged list of comments for one content item and lets a logged-in user post a top-level
 * comment or a reply. The first page chains two GET requests: the hot-comments request, on success
 * or failure, triggers the latest-comments request, and both results are merged into mCommentList
 * for the adapter. Later pages skip the hot request. On a successful post, a locally built Comment
 * is inserted at the start of the latest section, so it appears without a reload. The reply target
 * is set by the adapter callback and cleared by any scroll-state change or a successful post.
 */
package com.lorsalia.module.comments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.lorsalia.R;
import com.lorsalia.connect.GsonRequest;
import com.lorsalia.connect.VolleyErrorListener;
import com.lorsalia.connect.VolleyUtil;
import com.lorsalia.framework.BaseActivity;
import com.lorsalia.module.login.LoginActivity;
import com.lorsalia.module.login.LoginManager;
import com.lorsalia.module.setting.AccountInfo;
import com.lorsalia.module.setting.AccountPool;
import com.lorsalia.util.SharedPreferencesUtil;
import com.lorsalia.util.ToastUtil;
import com.lorsalia.view.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 评论
 * 
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SwipeListView.OnLoadMoreListener, AbsListView.OnScrollListener, CommentAdapter.OnReplyCommListerner {

    private static final String TAG = "CommentActivity";

    private SwipeListView mLvComments;
    private TextView mTvNoMore;

    private ArrayList<Comment> mCommentList;
    private CommentAdapter mCommentAdapter;
    /**
     * 1-based page counter; onRefresh resets it to 1, and fillContent clears the list only when it
     * is 1.
     */
    private int mPageNo = 1;

    /**
     * Set once both responses of a load come back empty; while true, onLoadMore shows a toast
     * instead of requesting another page.
     */
    public boolean mNoMore = false;
    private String mNickName;
    private String mUsername;
    private String mUserImg = "";

    private String mContentId;
    private int mMessageType;

    private Button mBtCommit;
    private EditText mEtWrite;
    /**
     * Index in mCommentList where the latest section starts, equal to the number of hot comments
     * on page 1; local submissions are inserted here.
     */
    private int mLatestPosition;

    private InputMethodManager im;
    /**
     * -1 means no reply target; both positions are set by onReplyComm and reset at the end of
     * showSubmitCatchData.
     */
    private int mReplyGroupPosition = -1;
    private int mReplyChildPosition = -1;

    private Context mContext;

    /**
     * Empty for a top-level comment, otherwise the id of the comment being replied to; sent as the
     * parentId parameter.
     */
    private String mParentId = "";
    PopupWindow pop;

    private Toolbar mToolbar;
    private TextView mToolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        setContentView(R.layout.act_comments);
        // initData must run before initView, because the adapter is constructed with mMessageType.
        initData();
        initView();
        // Posted to the list's queue so the refresh indicator is switched on in a later UI pass;
        // the request below is issued immediately.
        mLvComments.post(new Runnable() {
            @Override
            public void run() {
                mLvComments.setRefreshing(true);
            }
        });
        setData(mPageNo);

    }

    private void initData() {
        Intent intent = getIntent();
        mContentId = intent.getStringExtra("contentId");
        // The type arrives as a string extra; when it is absent or empty, mMessageType keeps its
        // default of 0, and a non-numeric value makes Integer.valueOf throw.
        if (!TextUtils.isEmpty(intent.getStringExtra("messageType"))) {
            mMessageType = Integer.valueOf(intent.getStringExtra("messageType"));
        }
        mPageNo = 1;
        mNoMore = false;

    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_header);
        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(R.string.str_comment);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mLvComments = (SwipeListView) findViewById(R.id.listview_comments);
        mTvNoMore = (TextView) findViewById(R.id.no_comment);
        mTvNoMore.setVisibility(View.GONE);
        mBtCommit = (Button) findViewById(R.id.bt_commit_comment);
        mEtWrite = (EditText) findViewById(R.id.et_write_comment);
        mBtCommit.setOnClickListener(this);

        mCommentList = new ArrayList<Comment>();
        mCommentAdapter = new CommentAdapter(mContext, mCommentList, this, mMessageType);
        mLvComments.setAdapter(mCommentAdapter);

        mLvComments.setOnRefreshListener(this);
        mLvComments.setOnLoadMoreListener(this);
        mLvComments.setOnScrollListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void setData(int page) {

        // The same parameter map, with 20 items per page, is sent to both the hot and the latest
        // endpoints.
        final Map<String, String> map = new HashMap<String, String>();
        map.put("activityId", mContentId);
        map.put("pageNo", String.valueOf(page));
        map.put("pageSize", "20");

        // Slot 0 holds the hot response and slot 1 the latest response; the array lets the nested
        // callbacks share results.
        final Comments[] commentss = new Comments[2];
        if (page <= 1) {
            GsonRequest<Comments> request = new GsonRequest<>(Method.GET, "http://svc.sample-host.example/credit/comment/getCommentsHot.htm", map, Comments.class, new Response.Listener<Comments>() {
                @Override
                public void onResponse(final Comments response) {
                    commentss[0] = response;
                    getLatestComment(map, commentss);
                }
            }, new VolleyErrorListener(true, new VolleyErrorListener.OnErrRespListener() {
                @Override
                public void onErrorResponsed(String msg) {
                    // A failed hot request still loads the latest comments, leaving slot 0 null.
                    getLatestComment(map, commentss);

                }
            }));
            VolleyUtil.addToRequestQueue(request);
        } else {
            getLatestComment(map, commentss);
        }

    }

    private void getLatestComment(Map<String, String> map, final Comments[] commentss) {
        GsonRequest<Comments> request = new GsonRequest<>(Method.GET, "http://svc.sample-host.example/credit/comment/getComments.htm", map, Comments.class, new Response.Listener<Comments>() {
            @Override
            public void onResponse(Comments response) {
                commentss[1] = response;
                // If either slot has a non-empty list, the page is shown and more loading stays
                // enabled. For example, on page 3 slot 0 is never filled, so an empty latest list
                // sets mNoMore.
                if (commentss[0] != null && commentss[0].getContentAll() != null && commentss[0].getContentAll().size() > 0 || commentss[1] != null && commentss[1].getContentAll() != null
                        && commentss[1].getContentAll().size() > 0) {
                    fillContent(commentss);
                    mLvComments.setHasMore(true);
                } else {
                    mNoMore = true;
                    // The empty hint appears only when nothing was loaded before, so an empty
                    // later page keeps the existing list visible.
                    if (mCommentList.size() == 0)// 没有任何评论时显示提示文本
                        mTvNoMore.setVisibility(View.VISIBLE);
                }

                mLvComments.setRefreshing(false);
            }
        }, new VolleyErrorListener(true, new VolleyErrorListener.OnErrRespListener() {

            @Override
            public void onErrorResponsed(String msg) {
                // On error only the spinner stops; mNoMore and the list stay unchanged.
                mLvComments.setRefreshing(false);
            }
        }));
        VolleyUtil.addToRequestQueue(request);
    }

    public void fillContent(Comments[] result) {
        // Page 1 replaces the list; later pages append to it.
        if (mPageNo == 1) {
            mCommentList.clear();
        }
        for (int i = 0; i < result.length; i++) {
            ArrayList<Comment> commentList;
            Comments comments = result[i];
            if (comments != null && comments.getContentAll() != null) {
                commentList = comments.getContentAll();
                if (mPageNo == 1) {
                    // On page 1, the first hot comment gets type 1 and the first latest comment
                    // gets type 2, marking where each group starts. For example, 3 hot and 20
                    // latest give 23 items, mLatestPosition 3, type 1 at index 0 and type 2 at
                    // index 3.
                    if (i == 0) {// 第一个plitter下是热门的id为1
                        mLatestPosition = commentList.size();
                        if (commentList.size() > 0) {
                            commentList.get(0).setCommentType(1);
                        }
                    } else if (i == 1) {// 第一个plitter下是最新的id为2
                        if (commentList.size() > 0) {
                            commentList.get(0).setCommentType(2);
                        }
                    }
                }
                mCommentList.addAll(commentList);
            }
        }
        if (mCommentList != null) {

            mCommentAdapter.setList(mCommentList);
            mCommentAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_commit_comment: // 提交评论
            // Uses whatever parent id the last onReplyComm or reset left, so the same button posts
            // both top-level comments and replies.
            submitComm(mParentId);
            break;
        }
    }

    /*
     * 回复其他人评论
     */
    @Override
    public void onReplyComm(int groupPosition, int childPosition, String parentId, String replyName) {
        // The positions are remembered so showSubmitCatchData can rebuild the reply chain locally.
        // The text is cleared and the hint becomes the reply prompt plus the target's name.
        mReplyGroupPosition = groupPosition;
        mReplyChildPosition = childPosition;
        setEditState(parentId, "", getString(R.string.reply_comment) + replyName);
        showSoftInput();
    }

    /*
     * 提交主评论和子评论
     */
    private void submitComm(final String parentId) {
        // A user who is not logged in is sent to LoginActivity and nothing is posted.
        if (LoginManager.getInstance().hasLogin()) {
            // More than 1000 characters shows a toast with the limit appended and aborts;
            // whitespace-only text is ignored silently.
            if (mEtWrite.getText().length() > 1000) {
                ToastUtil.showToast(getString(R.string.comment_submit_tips) + 1000);
                return;
            }
            final String content = mEtWrite.getText().toString();
            if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
                return;
            }
            Map<String, String> map = new HashMap<String, String>();
            // The stored "tk" value goes with the post, or an empty string if none is stored.
            map.put("tk", SharedPreferencesUtil.readString("tk", ""));
            map.put("activityId", mContentId);
            map.put("content", content);
            map.put("parentId", parentId);
            map.put("shareToWb", "0");
            GsonRequest<CommentSubmitResp> request = new GsonRequest<CommentSubmitResp>(Method.POST, "https://svc.sample-host.example/credit/comment/adComment.xhtm", map, CommentSubmitResp.class, new Response.Listener<CommentSubmitResp>() {
                @Override
                public void onResponse(CommentSubmitResp result) {
                    handleSubmitResult(result, parentId, content);
                }
            }, new VolleyErrorListener(true));
            VolleyUtil.addToRequestQueue(request);
            // The keyboard closes as soon as the request is queued, without waiting for the
            // response.
            closeSoftInput();
        } else {
            this.jumpActivity(LoginActivity.class);
        }
    }

    private void handleSubmitResult(CommentSubmitResp result, final String parentId, final String content) {
        // Only code "200" counts as success. It hides the empty hint, resets the input to a
        // top-level comment and inserts the comment locally.
        if (result != null && "200".equals(result.getCode())) {
            mTvNoMore.setVisibility(View.GONE);
            setEditState("", "", getString(R.string.write_comment));
            ToastUtil.showToast(R.string.comment_submit_success);
            showSubmitCatchData(parentId, content);
        } else {
            if (result != null) {
                // Code "302" opens LoginActivity and still falls through to the toast below, which
                // shows the server message, or the code if there is no message.
                if (result.getCode().equals("302")) {
                    this.jumpActivity(LoginActivity.class);
                }
                if (!TextUtils.isEmpty(result.getMessage())) {
                    ToastUtil.showToast(getString(R.string.comment_prompt) + result.getMessage());
                } else {
                    ToastUtil.showToast(getString(R.string.comment_prompt) + result.getCode());
                }
            } else {
                ToastUtil.showToast(getString(R.string.comment_submit_failed));
            }

        }
    }

    /*
     * 提交后直接显示本地缓存
     */
    private void showSubmitCatchData(String parentId, String content) {
        if (mCommentList != null) {
            // User fields are refreshed from the account pool on each post; if no account is
            // found, the values from an earlier post are reused.
            AccountInfo accountInfo = AccountPool.getInstance().getAccount(LoginManager.getInstance().getUserId());
            if (accountInfo != null) {
                mUsername = accountInfo.getUserName();
                mNickName = accountInfo.getNickName();
                mUserImg = accountInfo.getAvatar();
            }
            Comment comment = new Comment();
            // Type 2 because the new comment becomes the head of the latest section.
            comment.setCommentType(2);
            String nickName = mNickName;
            // An empty nickname falls back to the username.
            if (TextUtils.isEmpty(nickName)) {
                nickName = mUsername;
            }
            comment.setNickName(nickName);
            comment.setUserImgUrl(mUserImg);
            comment.setCommentTime(String.valueOf(System.currentTimeMillis()));
            comment.setContent(content);

            // A reply chain is built only when the post was a reply and the remembered group index
            // still fits the list.
            if (!TextUtils.isEmpty(parentId) && mReplyGroupPosition != -1 && mReplyGroupPosition < mCommentList.size()) {
                Comment groupComment = mCommentList.get(mReplyGroupPosition);
                comment.setParent(new ArrayList<Comment>());
                // Replying to the group comment itself: the chain is the group's own parents
                // followed by the group.
                if (parentId.equals(groupComment.getCommentId())) {

                    if (groupComment.getParent() != null) {
                        comment.getParent().addAll(groupComment.getParent());
                    }
                    comment.getParent().add(groupComment);
                } else if (mReplyChildPosition != -1 && groupComment.getParent() != null && mReplyChildPosition < groupComment.getParent().size()
                        && parentId.equals(groupComment.getParent().get(mReplyChildPosition).getCommentId())) {
                    // 对原评论的子回复
                    for (int i = 0; i <= mReplyChildPosition; i++) {
                        comment.getParent().add(groupComment.getParent().get(i));
                    }
                }
            }

            // Inserted at the latest-section start. The comment that was the section head moves to
            // mLatestPosition + 1 and gets type -1, so only one item carries type 2. For example,
            // with mLatestPosition 3 the old head moves from index 3 to 4.
            mCommentList.add(mLatestPosition, comment);
            if (mCommentList.size() > mLatestPosition + 1) {
                mCommentList.get(mLatestPosition + 1).setCommentType(-1);
            }
            mCommentAdapter.setList(mCommentList);
            mCommentAdapter.notifyDataSetChanged();
        }
        mReplyGroupPosition = -1;
        mReplyChildPosition = -1;

    }

    /**
     * Also empties the input text, so resetting the state discards any draft.
     */
    private void setEditState(String parentId, String text, String hint) {
        mParentId = parentId;
        mEtWrite.setText(text);
        mEtWrite.setHint(hint);
    }

    private void jumpActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        this.startActivity(intent);
    }

    public void showSoftInput() {
        if (im != null) {
            // toggleSoftInput hides the keyboard if it is already showing, rather than always
            // opening it.
            im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void closeSoftInput() {
        if (im != null) {
            im.hideSoftInputFromWindow(mEtWrite.getWindowToken(), 0);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any scroll-state change, including returning to idle, closes the keyboard and drops the
        // reply parent id; the remembered positions are left as they are.
        closeSoftInput();
        setEditState("", "", getString(R.string.write_comment));
        // The adapter's scroll flag is true while the list is flung or touch-scrolled and false
        // once it is idle.
        switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            mCommentAdapter.setScrollFlag(true);
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            mCommentAdapter.setScrollFlag(true);
            break;
        default:
            mCommentAdapter.setScrollFlag(false);
            break;
        }

    }

    @Override
    public void onLoadMore() {
        // The page counter advances before the request, whether or not that page later loads.
        if (!mNoMore) {
            mPageNo++;
            setData(mPageNo);
        } else {
            ToastUtil.showToast(R.string.comments_nomore);
        }
    }

    @Override
    public void onRefresh() {
        // Resets paging and the end flag; the list itself is cleared only when the page-1 response
        // reaches fillContent.
        mPageNo = 1;
        mNoMore = false;
        setData(mPageNo);
    }

}
