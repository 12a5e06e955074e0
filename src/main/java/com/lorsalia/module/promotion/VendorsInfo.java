/*
 * Reply for an event's brand list, with the brands one level down in content.brands; either level
 * may be null.
 */
package com.lorsalia.module.promotion;

import com.lorsalia.model.BaseBean;

import java.util.List;

/**
 * 活动的品牌列表的返回结果
 */
public class VendorsInfo extends BaseBean {

    private Content content;

    public Content getContent() {
        return content;
    }

    public static class Content {
        private List<VendorInfo> brands;

        public List<VendorInfo> getBrands() {
            return brands;
        }
    }
}
