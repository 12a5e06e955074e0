/*
 * Plain data holder for one comment. Every field is read through a getter, and some can also be
 * overwritten through setters, including the quoted parent chain and the client-only commentType.
 */
package com.lorsalia.module.comments;

import java.util.ArrayList;

/**
 * 一条评论；parent 是它引用的上级评论（最早的在前）
 */
public class Comment {

    private String commentId;
    private String newsId;
    private String nickName;
    private String userImgUrl;
    private String ipInfo;
    /**
     * 评论时间，毫秒
     */
    private String commentTime;
    private String content;
    private int upAmount;
    /**
     * Null when the comment quotes nothing. getParent hands out this list itself, so changes made
     * through it change the comment.
     */
    private ArrayList<Comment> parent;
    /**
     * 只在客户端使用：1 热门评论的第一条，2 最新评论的第一条，-1 其他
     */
    private int commentType;

    public String getCommentId() {
        return commentId;
    }

    public String getNewsId() {
        return newsId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserImgUrl() {
        return userImgUrl;
    }

    public void setUserImgUrl(String userImgUrl) {
        this.userImgUrl = userImgUrl;
    }

    public String getIpInfo() {
        return ipInfo;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getUpAmount() {
        return upAmount;
    }

    public void setUpAmount(int upAmount) {
        this.upAmount = upAmount;
    }

    public ArrayList<Comment> getParent() {
        return parent;
    }

    public void setParent(ArrayList<Comment> parent) {
        this.parent = parent;
    }

    /**
     * Zero until set, the int default, which is none of the documented values 1, 2 or -1.
     */
    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }
}
