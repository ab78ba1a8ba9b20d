// Stand-in for the old WeChat SDK's message (com.tencent.mm.sdk.openapi.WXMediaMessage): a text or
// image object with a description and a thumbnail.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	/** What a message carries: WXTextObject or WXImageObject. */
	public interface IMediaObject {
	}

	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;
}
