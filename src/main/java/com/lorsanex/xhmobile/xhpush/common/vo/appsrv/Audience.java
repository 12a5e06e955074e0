/*
 * Serializable value holding a target tag. The static tag factory is shorthand for the
 * one-argument constructor, and the no-argument constructor leaves tag null.
 */
package com.lorsanex.xhmobile.xhpush.common.vo.appsrv;

import java.io.Serializable;

public class Audience implements Serializable {
    private String tag;

    public Audience() {
    }

    public Audience(String tag) {
        this.tag = tag;
    }

    public static Audience tag(String tag){
        return new Audience(tag);
    }

    public String getTag() {
        return tag;
    }
}
