/*
 * Reply for an event's store list; content wraps the total count and the returned stores, each a
 * SellerInfo.
 */
package com.lorsalia.module.promotion;

import com.lorsalia.model.BaseBean;

import java.util.List;

/**
 * 适用门店列表的返回结果
 */
public class StoresInfo extends BaseBean {

    private Content content;

    /**
     * Null when the reply has no content, so callers check it before reading the list.
     */
    public Content getContent() {
        return content;
    }

    public static class Content {
        /**
         * 门店总数
         */
        private String storeCount;
        private List<SellerInfo> itemList;

        public String getStoreCount() {
            return storeCount;
        }

        public List<SellerInfo> getItemList() {
            return itemList;
        }
    }
}
