// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi, old single-package version):
// a shared message: title, description, thumbnail bytes and the shared object.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    /** What a message carries: a web page or an image. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
