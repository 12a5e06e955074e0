/*
 * Mutable holder for what gets shared: a title, a link, a summary and a picture path. Only title
 * and link have setters; summary and picPath keep the values the object was built or deserialized
 * with, null by default.
 */
package com.lorsalia.module.promotion;

import java.io.Serializable;

/**
 * 分享的内容（随 Intent 传给分享编辑页，所以可序列化）
 */
public class ShareInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String shareUrl;
    private String summary;
    private String picPath;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getSummary() {
        return summary;
    }

    public String getPicPath() {
        return picPath;
    }
}
