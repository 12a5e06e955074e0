/*
 * Read-only holder for one card type an event accepts, given by name, level, brand and product;
 * SellerInfo.Promotion lists these for each event.
 */
package com.lorsalia.module.promotion;

/**
 * 活动适用的卡种
 */
public class BankCardInfo {

    private String bankCardName;

    private String cardLevel;

    private String cardBrand;

    private String cardProduct;

    public String getBankCardName() {
        return bankCardName;
    }

    public String getCardLevel() {
        return cardLevel;
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public String getCardProduct() {
        return cardProduct;
    }
}
