// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.SendMessageToWX: the share request.
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

	public static class Req {

		public String transaction;

		public WXMediaMessage message;

		// 0 聊天，1 朋友圈
		public int scene;
	}
}
