/*
 * Read-only pair of a bank's name and logo address, embedded in list items such as EventInfo and
 * SearchContentInfo.
 */
package com.lorsalia.module.recommend.model;

/**
 * 银行名称和logo（活动、商户、附近、搜索列表共用）
 */
public class BankNameInfo {

    private String bankName;

    private String bankLogo;

    public String getBankName() {
        return bankName;
    }

    public String getBankLogo() {
        return bankLogo;
    }
}
