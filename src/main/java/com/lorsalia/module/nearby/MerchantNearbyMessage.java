/*
 * Server reply for nearby merchants: BaseBean fields plus a content object holding the merchant
 * list.
 */
package com.lorsalia.module.nearby;

import com.lorsalia.model.BaseBean;

/**
 * Description:
 * 附近商家返回数据
 */

public class MerchantNearbyMessage extends BaseBean {
    private MerchantNearbyContent content;

    public MerchantNearbyContent getContent() {
        return content;
    }

    public void setContent(MerchantNearbyContent content) {
        this.content = content;
    }
}
