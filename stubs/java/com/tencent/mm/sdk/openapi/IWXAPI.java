// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi, old single-package version):
// the share service handle. The service is not rebuilt: see WXAPIFactory.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean isWXAppInstalled();

    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);
}
