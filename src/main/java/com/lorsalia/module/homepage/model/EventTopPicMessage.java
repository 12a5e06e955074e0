/*
 * Result of the homepage first-event query: the BaseBean fields plus an EventTopPicContent that
 * carries the EventTopPicInfo item list.
 */
package com.lorsalia.module.homepage.model;

import com.lorsalia.model.BaseBean;

/**
 * 查询首页活动，第一个
 */
public class EventTopPicMessage extends BaseBean {
    private EventTopPicContent content;

    public EventTopPicContent getContent() {
        return content;
    }

    public void setContent(EventTopPicContent content) {
        this.content = content;
    }
}
