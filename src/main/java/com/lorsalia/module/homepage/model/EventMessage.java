/*
 * Result of an event query: the BaseBean fields plus an EventContent whose itemList holds the
 * EventInfo entries.
 */
package com.lorsalia.module.homepage.model;

import com.lorsalia.model.BaseBean;

/**
 * 查询活动，返回结果
 */
public class EventMessage extends BaseBean {
    private EventContent content;

    public EventContent getContent() {
        return content;
    }

    public void setContent(EventContent content) {
        this.content = content;
    }
}
