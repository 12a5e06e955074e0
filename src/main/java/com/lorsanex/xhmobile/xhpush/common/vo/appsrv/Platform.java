/*
 * Serializable value holding a platform name string. Two static factories produce the fixed names
 * "andriod" and "ios", spelled exactly that way, and the no-argument constructor leaves the name
 * null.
 */
package com.lorsanex.xhmobile.xhpush.common.vo.appsrv;

import java.io.Serializable;

public class Platform implements Serializable {
    private String platform;

    public Platform() {
    }

    public Platform(String platform) {
        this.platform = platform;
    }

    public static Platform andriod(){
        return new Platform("andriod");
    }

    public static Platform ios(){
        return new Platform("ios");
    }

    public String getPlatform() {
        return platform;
    }
}
