/*
 * Holds the parsed promotion-detail reply. The getCode call that the activity compares to "200"
 * resolves through BaseBean, and content carries the promotion itself as a Content object with a
 * getter and setter for each field. The activity reads only part of these fields and ignores the
 * rest.
 */
package com.lorsalia.module.promotion;

import com.lorsalia.model.BaseBean;

import java.util.List;

public class PromotionDetailInfo extends BaseBean {
    
    /**
     * Null when the reply has no content, in which case the activity leaves the page unchanged.
     */
    private Content content;
    
    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    /**
     * The activity reads activityId, picture, actTitle, praised, bankCards, actTime, actIntroduce,
     * actContent, joinType, pics, brands and shareUrl. No other field here is read by the
     * activity.
     */
    public class Content {
        /**
         * An empty value makes the activity show its no-data snackbar instead of filling the page.
         */
        private String activityId;
        private String bankId;
        private String bankName;
        private String ategory;

        private String actTitle;
        private String actIntroduce;
        private String actStartTime;
        private String actEndTime;
        /**
         * Shown as one ready-made string. The separate start and end times are not read by the
         * activity.
         */
        private String actTime;
        private String actCountry;
        private String actProvince;
        /**
         * HTML text. The activity parses it with Html.fromHtml and reroutes its links to the
         * in-app link page.
         */
        private String actContent;
        private String activityStatus;
        private String offerLimit;
        private String joinType;
        private String remarks;
        /**
         * A URL loaded into the header image. When empty, a random default picture is shown
         * instead.
         */
        private String picture;
        
        /**
         * Passed to the share popup together with actTitle.
         */
        private String shareUrl;
        /**
         * "Y" means the user may still praise. Any other value shows the inactive button.
         */
        private String praised;
        private String praiseCount;
        
        /**
         * May be null. Null or empty hides the picture section.
         */
        private List<PictureInfo> pics;
        /**
         * May be null. Ten or more entries show the footer that opens the full vendor list.
         */
        private List<VendorInfo> brands;
        /**
         * May be null. The activity swaps null for an empty list, and more than one card enables
         * folding.
         */
        private List<BankCardInfo> bankCards;

        public String getActivityId() {
            return activityId;
        }

        public void setActivityId(String activityId) {
            this.activityId = activityId;
        }

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public String getActTitle() {
            return actTitle;
        }

        public void setActTitle(String actTitle) {
            this.actTitle = actTitle;
        }

        public String getActIntroduce() {
            return actIntroduce;
        }

        public void setActIntroduce(String actIntroduce) {
            this.actIntroduce = actIntroduce;
        }

        public String getActStartTime() {
            return actStartTime;
        }

        public void setActStartTime(String actStartTime) {
            this.actStartTime = actStartTime;
        }

        public String getActEndTime() {
            return actEndTime;
        }

        public void setActEndTime(String actEndTime) {
            this.actEndTime = actEndTime;
        }

        public String getActTime() {
            return actTime;
        }

        public void setActTime(String actTime) {
            this.actTime = actTime;
        }

        public String getActCountry() {
            return actCountry;
        }

        public void setActCountry(String actCountry) {
            this.actCountry = actCountry;
        }

        public String getActProvince() {
            return actProvince;
        }

        public void setActProvince(String actProvince) {
            this.actProvince = actProvince;
        }

        public String getActContent() {
            return actContent;
        }

        public void setActContent(String actContent) {
            this.actContent = actContent;
        }

        public String getRemarks() {
            return remarks;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public String getPicture() {
            return picture;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public List<PictureInfo> getPics() {
            return pics;
        }

        public void setPics(List<PictureInfo> pics) {
            this.pics = pics;
        }

        public List<VendorInfo> getBrands() {
            return brands;
        }

        public void setBrands(List<VendorInfo> brands) {
            this.brands = brands;
        }

        public String getBankId() {
            return bankId;
        }

        public void setBankId(String bankId) {
            this.bankId = bankId;
        }

        public List<BankCardInfo> getBankCards() {
            return bankCards;
        }

        public void setBankCards(List<BankCardInfo> bankCards) {
            this.bankCards = bankCards;
        }

        public String getOfferLimit() {
            return offerLimit;
        }

        public void setOfferLimit(String offerLimit) {
            this.offerLimit = offerLimit;
        }

        public String getAtegory() {
            return ategory;
        }

        public void setAtegory(String ategory) {
            this.ategory = ategory;
        }

        public String getActivityStatus() {
            return activityStatus;
        }

        public void setActivityStatus(String activityStatus) {
            this.activityStatus = activityStatus;
        }

        public String getJoinType() {
            return joinType;
        }

        public void setJoinType(String joinType) {
            this.joinType = joinType;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public void setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
        }

        public String getPraised() {
            return praised;
        }

        public void setPraised(String praised) {
            this.praised = praised;
        }

        public String getPraiseCount() {
            return praiseCount;
        }

        public void setPraiseCount(String praiseCount) {
            this.praiseCount = praiseCount;
        }
    }
}
