/*
 * Reply to a like request; the count is read back as an int and is zero until set.
 */
package com.lorsalia.module.comments;

import com.lorsalia.model.BaseBean;

/**
 * 评论点赞的返回结果，content 是点赞后的赞数
 */
public class CommentUpResp extends BaseBean {

    private int content;

    public int getContent() {
        return content;
    }
}
