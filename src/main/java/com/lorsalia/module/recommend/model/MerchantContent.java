/*
 * Holds a list of MerchantInfo entries; the list is null until setItemList stores the caller's
 * reference.
 */
package com.lorsalia.module.recommend.model;

import java.util.List;

/**
 * 商家列表
 */
public class MerchantContent {

    /**
     * 商家列表
     */
    private List<MerchantInfo> itemList;

    public List<MerchantInfo> getItemList() {
        return itemList;
    }

    public void setItemList(List<MerchantInfo> itemList) {
        this.itemList = itemList;
    }
}
