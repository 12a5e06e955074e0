/*
 * Holds the EventTopPicInfo items returned as the content when querying the first homepage event.
 */
package com.lorsalia.module.homepage.model;

import java.util.List;

/**
 * 查询首页活动，第一个，返回结果的content
 */
public class EventTopPicContent {
    private List<EventTopPicInfo> itemList;

    public List<EventTopPicInfo> getItemList() {
        return itemList;
    }

    public void setItemList(List<EventTopPicInfo> itemList) {
        this.itemList = itemList;
    }
}
