// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (share to a WeChat chat or Moments):
// no WeChat client and no network here; each share request is accepted.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class IWXAPI {

	public boolean sendReq(SendMessageToWX.Req req) {
		return true;
	}
}
