/*
 * Reply for a comment list, with the comments one level down in content.itemList.
 */
package com.lorsalia.module.comments;

import com.lorsalia.model.BaseBean;

import java.util.ArrayList;

/**
 * 评论列表的返回结果
 */
public class Comments extends BaseBean {

    private Content content;

    public ArrayList<Comment> getContentAll() {
        // Null when the reply has no content; otherwise the list itself, which may also be null.
        return content == null ? null : content.itemList;
    }

    private static class Content {
        private ArrayList<Comment> itemList;
    }
}
