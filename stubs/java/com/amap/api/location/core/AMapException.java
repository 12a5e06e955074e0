// Stand-in for the AMap location SDK (com.amap.api.location, old LocationManagerProxy API):
// the error attached to an AMapLocation. Code 0 means the fix is good.
package com.amap.api.location.core;

public class AMapException extends Exception {

    public static final int CODE_OK = 0;
    public static final int CODE_NO_PERMISSION = 12;
    public static final int CODE_NO_LOCATION = 13;

    private final int mErrorCode;

    public AMapException(int errorCode, String errorMessage) {
        super(errorMessage);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
