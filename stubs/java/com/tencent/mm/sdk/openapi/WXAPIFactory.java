// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi, old single-package version):
// makes the share service handle. The WeChat app is taken as installed, registering succeeds,
// and a sent request is kept in lastReq (where a test reads it) instead of going to WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    /** The last request given to sendReq by any handle. */
    public static volatile SendMessageToWX.Req lastReq;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean registerApp(String registerAppId) {
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                lastReq = req;
                return true;
            }
        };
    }
}
