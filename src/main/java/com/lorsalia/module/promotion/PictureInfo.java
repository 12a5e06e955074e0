/*
 * Holds one picture address, read through getPic. The fixed serialVersionUID keeps serialized
 * copies readable while the fields stay the same.
 */
package com.lorsalia.module.promotion;

import java.io.Serializable;

/**
 * 图片（随 Intent 传给大图浏览，所以可序列化）
 */
public class PictureInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String pic;

    public String getPic() {
        return pic;
    }
}
