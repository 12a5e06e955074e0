/*
 * Read-only holder for one brand in an event's brand list: its id, name, logo address, store count
 * and offerId.
 */
package com.lorsalia.module.promotion;

/**
 * 参与活动的品牌；offerId 是品牌列表的翻页游标
 */
public class VendorInfo {

    private String brandId;

    private String brandName;

    private String brandLogo;

    /**
     * 参与活动的门店数
     */
    private String activityStores;

    private String offerId;

    public String getBrandId() {
        return brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getBrandLogo() {
        return brandLogo;
    }

    /**
     * A count kept as a string, so it must be parsed before arithmetic.
     */
    public String getActivityStores() {
        return activityStores;
    }

    public String getOfferId() {
        return offerId;
    }
}
