/*
 * Plain data holder for one brand entry: its ID, name, logo, bank list and counts. Every field
 * except the bank list is kept as a string, and the getter and setter pairs store values without
 * any checks.
 */
package com.lorsalia.module.recommend.model;

import java.util.List;

/**
 * 商家
 */
public class MerchantInfo {

    /**
     * 品牌ID
     */
    private String brandId;

    /**
     * 品牌名称
     */
    private String brandName;

    /**
     * Starts as an empty string, as brandId does, so it reads as "" rather than null before any
     * setter is called.
     */
    private String joinActivities;

    /**
     * 银行名称列表
     */
    private List<BankNameInfo> bankCardName;

    /**
     * Logo
     */
    private String logo;

    /**
     * 银行卡数量
     */
    private String bankCardNum;

    /**
     * Kept as text like bankCardNum, with no numeric check here.
     */
    private String praiseCount;

    /**
     * Only brandId and joinActivities start as empty strings; brandName, logo, bankCardNum,
     * praiseCount and the bank list stay null until set.
     */
    public MerchantInfo() {
        super();
        this.brandId = "";
        this.joinActivities = "";
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getJoinActivities() {
        return joinActivities;
    }

    public void setJoinActivities(String joinActivities) {
        this.joinActivities = joinActivities;
    }

    public List<BankNameInfo> getBankCardName() {
        return bankCardName;
    }

    public void setBankCardName(List<BankNameInfo> bankCardName) {
        this.bankCardName = bankCardName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBankCardNum() {
        return bankCardNum;
    }

    public void setBankCardNum(String bankCardNum) {
        this.bankCardNum = bankCardNum;
    }

    public String getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(String praiseCount) {
        this.praiseCount = praiseCount;
    }
}
