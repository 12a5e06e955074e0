/*
 * Holds one nearby merchant as plain get/set pairs: id, name, logo link, praise count, activity
 * count, address, distance, bank list and bank card count. Every value except the bank list is
 * kept as a string. MerchantNearbyListAdapter reads these strings and turns them into what each
 * list row shows.
 */
package com.lorsalia.module.nearby;

import com.lorsalia.module.recommend.model.BankNameInfo;
import java.util.List;

/**
 * Description:
 * 商家详细信息
 */

public class MerchantNearbyInfo {
    /**
     * storeId : 226053    store_id
     * storeName : 神秘商店    商家名称
     * storeLogo : 商家logo链接
     * joinActCounts : 2    store_count
     * bankCardNum : 3
     * bankNames : [{"bankName":"华夏银行","bankLogo":"..."},
     * {"bankName":"中国农业银行","bankLogo":"..."},
     * {"bankName":"招商银行","bankLogo":"..."}]    银行卡信息
     */

    private String storeId = "";  //商家id
    /**
     * Unlike storeId, joinActCounts, address and distance, which start as empty strings,
     * storeName, storeLogo, praiseCount and bankCardNum start as null.
     */
    private String storeName;   //商家名称
    private String storeLogo; //logo链接
    /**
     * Kept as text; the adapter shows "999+" once it is longer than three characters.
     */
    private String praiseCount;//赞数
    private String joinActCounts = ""; //参加活动数
    private String address = ""; //商家地址
    private String distance = ""; //距离
    /**
     * Only the first two entries are shown in a row.
     */
    private List<BankNameInfo> bankNames;  //银行信息
    /**
     * The adapter parses this with Integer.parseInt and uses 0 when it is empty or not a number.
     */
    private String bankCardNum;  //银行卡数量

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getJoinActCounts() {
        return joinActCounts;
    }

    public void setJoinActCounts(String joinActCounts) {
        this.joinActCounts = joinActCounts;
    }

    public List<BankNameInfo> getBankNames() {
        return bankNames;
    }

    /**
     * Sets the same bankNames field that getBankNames returns, even though the setter has a
     * different name.
     */
    public void setBankCardName(List<BankNameInfo> names) {
        bankNames = names;
    }


    /**
     * Reads and writes the storeLogo field under the shorter name logo.
     */
    public String getLogo() {
        return storeLogo;
    }

    public void setLogo(String logo) {
        this.storeLogo = logo;
    }

    public String getBankCardNum() {
        return bankCardNum;
    }

    public void setBankCardNum(String bankCardNum) {
        this.bankCardNum = bankCardNum;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(String praiseCount) {
        this.praiseCount = praiseCount;
    }
}
