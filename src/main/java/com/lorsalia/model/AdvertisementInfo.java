/*
 * Plain data holder for one advertisement. It has a title, an image address split into prefix and
 * suffix parts, and a link for the action to take on a tap. Each field is read and written through
 * a getter and setter with no checks.
 */
package com.lorsalia.model;

public class AdvertisementInfo {
    //标题
    private String title;
    //图片地址前缀
    private String img_url_prefix;
    //图片地址后缀
    private String img_url_suffix;
    //点击触发动作链接
    private String action_url;

    /**
     * Every field starts null until its setter is called.
     */
    public AdvertisementInfo() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg_url_prefix() {
        return img_url_prefix;
    }

    public void setImg_url_prefix(String img_url_prefix) {
        this.img_url_prefix = img_url_prefix;
    }

    public String getImg_url_suffix() {
        return img_url_suffix;
    }

    public void setImg_url_suffix(String img_url_suffix) {
        this.img_url_suffix = img_url_suffix;
    }

    public String getAction_url() {
        return action_url;
    }

    public void setAction_url(String action_url) {
        this.action_url = action_url;
    }

}
