/*
 * Read-only data holder for one entry of the event list. The event fields and the three
 * advertising fields sit side by side, and type tells which set applies.
 */
package com.lorsalia.module.homepage.model;

import com.lorsalia.module.recommend.model.BankNameInfo;

import java.util.List;

/**
 * 活动列表的一项：type "0" 活动，"1" 广告
 */
public class EventInfo {

    private String activityId;

    private String type;

    private String actTitle;

    /**
     * Counts such as praiseCount and bankTotal are kept as strings, so callers parse them before
     * doing arithmetic.
     */
    private String praiseCount;

    private String picture;

    private List<BankNameInfo> bankNames;

    private String bankTotal;

    /**
     * 广告标题、图片地址、链接
     */
    private String advertising;

    private String adverAddress;

    private String advertiseUrl;

    public String getActivityId() {
        return activityId;
    }

    public String getType() {
        return type;
    }

    public String getActTitle() {
        return actTitle;
    }

    public String getPraiseCount() {
        return praiseCount;
    }

    public String getPicture() {
        return picture;
    }

    public List<BankNameInfo> getBankNames() {
        return bankNames;
    }

    public String getBankTotal() {
        return bankTotal;
    }

    public String getAdvertising() {
        return advertising;
    }

    public String getAdverAddress() {
        return adverAddress;
    }

    public String getAdvertiseUrl() {
        return advertiseUrl;
    }
}
