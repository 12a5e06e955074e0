/*
 * Wraps the list of nearby merchants that a response carries as its content.
 */
package com.lorsalia.module.nearby;

import java.util.List;

/**
 * Description:
 * 附近商家content
 */

public class MerchantNearbyContent {
    /**
     * May be null if never set; the adapter gets this list through its own setList.
     */
    private List<MerchantNearbyInfo> itemList;

    public List<MerchantNearbyInfo> getItemList() {
        return itemList;
    }

    public void setItemList(List<MerchantNearbyInfo> itemList) {
        this.itemList = itemList;
    }
}
