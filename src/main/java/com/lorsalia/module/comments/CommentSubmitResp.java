package com.lorsalia.module.comments;

import com.lorsalia.model.BaseBean;

/**
 * 发表评论的返回结果："200" 成功，"302" 未登录
 */
public class CommentSubmitResp extends BaseBean {
}
