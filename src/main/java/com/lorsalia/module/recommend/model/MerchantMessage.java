/*
 * Adds a MerchantContent payload to a BaseBean subclass; the content stays null until setContent
 * is called.
 */
package com.lorsalia.module.recommend.model;

import com.lorsalia.model.BaseBean;

/**
 * 商家列表信息
 */
public class MerchantMessage extends BaseBean {
    /**
     * 商家列表信息
     */
    private MerchantContent content;

    public MerchantContent getContent() {
        return content;
    }

    public void setContent(MerchantContent content) {
        this.content = content;
    }
}
