/*
 * Holds the list of EventInfo items carried as the content of an event query result.
 */
package com.lorsalia.module.homepage.model;

import java.util.List;

/**
 * 查询活动，返回结果的content
 */
public class EventContent {
    private List<EventInfo> itemList;

    public List<EventInfo> getItemList() {
        return itemList;
    }

    public void setItemList(List<EventInfo> itemList) {
        this.itemList = itemList;
    }
}
