// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.share.IWeiboHandler: receives the Weibo client's answer.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
