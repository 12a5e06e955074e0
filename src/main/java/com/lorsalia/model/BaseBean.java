package com.lorsalia.model;

/**
 * The reply envelope {"code":"200","message":...,"content":...}; code "200" means success.
 * Subclasses add their own content.
 */
public class BaseBean {

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

}
