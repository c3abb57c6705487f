// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.share.BaseResponse: the Weibo client's answer.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	// WBConstants.ErrorCode
	public int errCode;

	public String errMsg;
}
