/*
 * Read-only holder used both for a brand or store detail and for one row of the store list, so a
 * given reply fills only some of its fields. Phone numbers, pictures and the seller's events are
 * nested lists. Each event in turn lists the card types it accepts as BankCardInfo.
 */
package com.lorsalia.module.promotion;

import java.util.List;

/**
 * 品牌或门店：商家详情的 content，也是门店列表的一项
 */
public class SellerInfo {

    private String brandId;
    private String brandName;
    private String storeId;
    private String storeName;
    private String activityId;
    /**
     * "Y" 表示还可以点赞
     */
    private String praised;
    private String logo;
    private String address;
    /**
     * Distance, coordinates and store count are strings; lat and lon must be parsed before use as
     * numbers.
     */
    private String distance;
    private String lat;
    private String lon;
    /**
     * Each phone number is wrapped in its own Tel object, not held as a plain string.
     */
    private List<Tel> tels;
    private String shopHours;
    /**
     * 门店数
     */
    private String stores;
    private String brandDesc;
    private List<PictureInfo> pics;
    private List<Promotion> activitys;

    public String getBrandId() {
        return brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getPraised() {
        return praised;
    }

    public String getLogo() {
        return logo;
    }

    public String getAddress() {
        return address;
    }

    public String getDistance() {
        return distance;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public List<Tel> getTels() {
        return tels;
    }

    public String getShopHours() {
        return shopHours;
    }

    public String getStores() {
        return stores;
    }

    public String getBrandDesc() {
        return brandDesc;
    }

    public List<PictureInfo> getPics() {
        return pics;
    }

    public List<Promotion> getActivitys() {
        return activitys;
    }

    /**
     * 电话
     */
    public static class Tel {
        private String tel;

        public String getTel() {
            return tel;
        }
    }

    /**
     * 商家参与的活动
     */
    public static class Promotion {
        private String actId;
        private String actTitle;
        /**
         * The event time is kept as display text, with no date parsing here.
         */
        private String actTime;
        private List<BankCardInfo> bankCards;

        public String getActId() {
            return actId;
        }

        public String getActTitle() {
            return actTitle;
        }

        public String getActTime() {
            return actTime;
        }

        public List<BankCardInfo> getBankCards() {
            return bankCards;
        }
    }
}
