// Stand-in for the unserved old WeChat SDK (com.tencent.mm.sdk): a message to share, with its thumbnail and content.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
