/*
 * Holds the picture address of one top banner; TopPagerAdapter loads it into a page.
 */
package com.lorsalia.module.homepage.model;

/**
 * 首页顶部轮播图的一项
 */
public class EventTopPicInfo {

    /**
     * 图片地址
     */
    private String picture;

    public String getPicture() {
        return picture;
    }
}
