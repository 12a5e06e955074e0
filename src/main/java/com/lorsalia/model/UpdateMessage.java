/*
 * A BaseBean carrying one UpdateContent payload through a plain getter and setter; content stays
 * null until set.
 */
package com.lorsalia.model;

public class UpdateMessage extends BaseBean {

    private UpdateContent content;

    public UpdateContent getContent() {
        return content;
    }

    public void setContent(UpdateContent content) {
        this.content = content;
    }

}
