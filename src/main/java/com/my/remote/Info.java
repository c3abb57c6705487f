/*
 * Shows the signed-in user's profile screen. On creation it fetches avatar, nickname, post and
 * time from the server by the cached phone number, and sets the shop entry text and `layout`
 * visibility by whether the cached type is "1". Tapping the avatar opens `DialogShow`; its camera
 * or gallery result comes back through `onActivityResult`, goes to cropping (request 3), and the
 * cropped bitmap is uploaded. The share entry shows `ShareAvtivity`, whose flag 1 starts Weibo
 * authorization in `sendSina`; the auth callback shares through the Weibo app or falls back to
 * `sendMultiMessage`, and `onResponse` reports the result and finishes the activity.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.my.remote.utils.AccessTokenKeeper;
import com.my.remote.utils.Config;
import com.my.remote.utils.DialogShow;
import com.my.remote.utils.ImageTools;
import com.my.remote.utils.MyApplycation;
import com.my.remote.utils.PictureUtil;
import com.my.remote.utils.ShareAvtivity;
import com.my.remote.utils.UpLoadImg;
import com.my.remote.utils.UriToUri;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements `IWeiboHandler.Response` so that `handleWeiboResponse`, called from `sendSina` and
 * `onNewIntent`, can deliver share results to `onResponse`.
 */
public class Info extends Activity implements IWeiboHandler.Response {
	/**
	 * Visible only when the cached type is "1", hidden otherwise.
	 */
	@ViewInject(R.id.info_layout)
	private LinearLayout layout;
	@ViewInject(R.id.my_shop_id)
	private TextView shop_id;
	@ViewInject(R.id.info_img)
	private ImageView info_img;
	@ViewInject(R.id.info_name)
	private TextView info_name;
	@ViewInject(R.id.info_post)
	private TextView info_post;
	@ViewInject(R.id.info_credit)
	private TextView info_credit;

	@ViewInject(R.id.account_id)
	private LinearLayout account_id;
	@ViewInject(R.id.money_id)
	private LinearLayout money_id;
	@ViewInject(R.id.task_id)
	private LinearLayout task_id;
	@ViewInject(R.id.appraise_id)
	private LinearLayout appraise_id;
	@ViewInject(R.id.order_id)
	private LinearLayout order_id;
	@ViewInject(R.id.my_hire)
	private LinearLayout my_hire;
	@ViewInject(R.id.my_share)
	private LinearLayout my_share;
	@ViewInject(R.id.my_shop)
	private LinearLayout my_shop;

	/**
	 * Photo picker dialog; its `getBitmap` callback stores the camera file path in `photopath`,
	 * which request code 1 in `onActivityResult` reads.
	 */
	private DialogShow dialogShow;
	private String photopath;
	/**
	 * Both are set in `sendSina` and read later by `shareToWeiBo`; until then they keep their
	 * defaults of false and 0.
	 */
	private boolean isInstalledWeibo;
	private int supportApiLevel;


	private ShareAvtivity shareAvtivity;
	/**
	 * Callback from the share panel; it is created before `shareAvtivity`, which receives it in
	 * its constructor.
	 */
	private ShareAvtivity.sinaLintener lintener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before `setContentView`, or the window feature cannot be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info);
		MyApplycation.getInstence().addActivity(this);
		// Must follow `setContentView`, because it resolves the `@ViewInject` fields from the
		// inflated layout; the type check below already uses `shop_id` and `layout`.
		ViewUtils.inject(this);

		if (Config.getCachedType(this).equals("1")) {
			shop_id.setText("修改我的店铺");
			layout.setVisibility(View.VISIBLE);
		} else {
			shop_id.setText("申请成为服务商");
			layout.setVisibility(View.GONE);
		}
		// Starts an asynchronous request, so the profile views are filled only when the reply
		// arrives.
		getData();

		// 初始化dialog
		dialogShow = new DialogShow(new DialogShow.DialogListenter() {
			@Override
			public void getBitmap(String path) {
				// Kept so that the camera result (request 1) can be added to the gallery and
				// cropped on success, or deleted on cancel.
				photopath = path;
			}
		}, this);
		lintener = new ShareAvtivity.sinaLintener() {
			@Override
			public void onLintener(int flag) {
				// Only flag 1 starts the Weibo flow; any other flag is ignored here.
				if (flag == 1) {
					sendSina();
				}
			}
		};
		shareAvtivity = new ShareAvtivity(this, lintener);
	}

	/**
	 * xUtils binds each listed view id to this private method during `ViewUtils.inject`.
	 */
	@OnClick({ R.id.info_img, R.id.account_id, R.id.money_id, R.id.task_id,
			R.id.appraise_id, R.id.order_id, R.id.my_hire, R.id.my_shop,
			R.id.my_share })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_img:
			dialogShow.show();
			break;
		case R.id.account_id:
			startActivity(new Intent(getApplicationContext(), Account.class));
			break;
		case R.id.money_id:
			startActivity(new Intent(getApplicationContext(), Money.class));
			break;
		case R.id.task_id:
			startActivity(new Intent(getApplicationContext(), TaskManage.class));
			break;
		case R.id.appraise_id:
			startActivity(new Intent(getApplicationContext(), AppraiseTab.class));
			break;
		case R.id.order_id:
			// Type "1" opens `OrderManage`; any other type opens `MyPersonServer` with the
			// bought-services title and action "buy_server".
			if (Config.getCachedType(this).equals("1")) {
				startActivity(new Intent(getApplicationContext(),
						OrderManage.class));
			} else {
				startActivity(new Intent(getApplicationContext(),
						MyPersonServer.class).putExtra("name", "我购买的服务")
						.putExtra("action", "buy_server"));
			}
			break;
		case R.id.my_hire:
			if (Config.getCachedType(this).equals("1")) {
				startActivity(new Intent(getApplicationContext(),
						HireManage.class));
			} else {
				// Non-"1" accounts reuse `MyPersonServer` with action "demand" instead of a
				// dedicated screen.
				startActivity(new Intent(getApplicationContext(),
						MyPersonServer.class).putExtra("name", "我的雇佣").putExtra(
						"action", "demand"));
			}
			break;
		case R.id.my_shop:
			if (Config.getCachedType(this).equals("1")) {// 服务商
				startActivity(new Intent(getApplicationContext(),
						ChangeMyShop.class));
			} else {
				// An empty or null cached address id blocks the application screen and only shows
				// a toast, since `TextUtils.isEmpty` treats null as empty.
				if (TextUtils.isEmpty(Config.getCachedAddressId(this))) {
					Toast.makeText(this, "请到个人设置中选择地区，再重试",
							Toast.LENGTH_SHORT).show();
				}else{
					startActivity(new Intent(getApplicationContext(),
							MyShop.class));
				}
			}
			break;
		case R.id.my_share:
			shareAvtivity.show();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri uri;
		// Codes above 3 are treated as the SSO authorize result once `mSsoHandler` exists, and the
		// activity then finishes. `finish()` only schedules closing, so the checks below still
		// run, but none of them match a code above 3.
		if (mSsoHandler != null && requestCode > 3) {// 1-3: 下面的拍照、相册、裁剪
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			finish();
		}
		if (requestCode == 1) {// 拍摄照片
			// On success the photo already sits at `photopath`, so it is registered with the
			// gallery and passed to cropping as a file Uri.
			if (resultCode == Activity.RESULT_OK) {
				// 把照片添加到相册library
				PictureUtil.galleryAddPic(this, photopath);
				File file = new File(photopath);
				uri = Uri.fromFile(file);
				dialogShow.startPhotoZoom(uri);
			} else {
				PictureUtil.deleteTempFile(photopath);
			}
		} else if (requestCode == 2) {// 选择相册照片回来
			// `data` is null when the user backs out of the gallery. Otherwise the content Uri is
			// resolved to an absolute path and rewrapped as a file Uri before cropping.
			if (data != null) {
				Uri uri1 = data.getData();
				String path = UriToUri.getImageAbsolutePath(this, uri1);
				File file = new File(path);
				uri = Uri.fromFile(file);
				dialogShow.startPhotoZoom(uri);
			}
		} else if (requestCode == 3) {// 调用裁剪系统裁剪过照片回来
			if (data != null) {
				// The crop returns the bitmap in the "data" extra. It is shown at once, then
				// compressed by `ImageTools.comp` and uploaded under the cached phone number.
				Bundle extras = data.getExtras();
				// 调用上传图片方法
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					info_img.setImageBitmap(photo);
					// 上传图片服务器
					UpLoadImg.sendImage(Config.getCachedPhone(this),
							ImageTools.comp(photo), this);
				}
			}
		}
	}

	/**
	 * Requests action `user_info` for the cached phone. Status 0 shows the server's message,
	 * status 1 fills the views, and any other status changes nothing.
	 */
	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "user_info");
		params.addQueryStringParameter("phone",
				Config.getCachedPhone(this));
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://img.apphost.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(Info.this, msg + error.getMessage(),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(arg0.result);
							switch (jsonObject.getInt("status")) {
							case 0:
								Toast.makeText(getApplicationContext(),
										jsonObject.getString("msg"),
										Toast.LENGTH_SHORT).show();
								break;
							case 1:
								// An empty "img" leaves the current avatar; otherwise the relative
								// path is appended to the site base and loaded into `info_img` by
								// `BitmapUtils`.
								if (!TextUtils.isEmpty(jsonObject
										.getString("img"))) {
									BitmapUtils bitmapUtils = new BitmapUtils(
											Info.this);
									bitmapUtils.display(info_img,
											"http://www.apphost.example/"
													+ jsonObject
															.getString("img"));
								}

								// `getString` throws when a key is missing, so fields set before a
								// missing key stay updated and later ones are skipped.
								info_name.setText(jsonObject.getString("nick"));// 用户名称
								info_post.setText(jsonObject.getString("post"));// 职业
								info_credit.setText(jsonObject
										.getString("time"));// 时间
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	};

	// 新浪微博
	private AuthInfo mAuthInfo;
	/**
	 * Set from the authorize result in `AuthListener.onComplete`.
	 */
	private Oauth2AccessToken mAccessToken;
	/**
	 * Non-null only after `sendSina` has run; `onActivityResult` relies on this to tell authorize
	 * results from the photo flow.
	 */
	private SsoHandler mSsoHandler;

	/**
	 * Builds auth info from the app key and redirect URL, then starts SSO authorization with
	 * `AuthListener`. The result returns later through `onActivityResult`, so the installed flag
	 * and API level read here are ready before `shareToWeiBo` runs.
	 */
	private void sendSina() {
		mAuthInfo = new AuthInfo(Info.this, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html", null);
		mSsoHandler = new SsoHandler(Info.this, mAuthInfo);
		mSsoHandler.authorize(new AuthListener());
		// Passes the launching intent to the share API so that any share response it carries
		// reaches `onResponse`.
		MyApplycation.mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		isInstalledWeibo = MyApplycation.mWeiboShareAPI.isWeiboAppInstalled();
		supportApiLevel = MyApplycation.mWeiboShareAPI.getWeiboAppSupportAPI();
	}

	/**
	 * Receives the authorize outcome. Only a valid session is saved and leads to sharing; a cancel
	 * or an error shows a toast.
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// An invalid session is only logged, and nothing is shared.
			if (mAccessToken.isSessionValid()) {

				AccessTokenKeeper.writeAccessToken(Info.this, mAccessToken);

				shareToWeiBo();

			} else {
				System.out.println("认证失败");
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(Info.this, "取消", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(Info.this, "Auth exception : " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Three gates guard the in-app share: the app is installed, it supports the share API, and its
	 * level is at or above 10351. When the app is installed but its level is lower, nothing
	 * happens. When the app is missing, a toast is shown and `sendMultiMessage` is used instead.
	 */
	private void shareToWeiBo() {
		if (isInstalledWeibo) {
			// 3. 检查微博客户端是否支持发送分享微博请求，如果用户要分享图片文字混合的消息。
			if (MyApplycation.mWeiboShareAPI.isWeiboAppSupportAPI()) {
				if (supportApiLevel >= 10351) {

					// 1. 初始化微博的分享消息
					WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

					TextObject textObject = new TextObject();
					textObject.text = "56异地网：56异地是一款网络办事化的APP软件";
					weiboMessage.textObject = textObject;

					WebpageObject mediaObject = new WebpageObject();
					// A new GUID for each share gives every web page object its own identity.
					mediaObject.identify = Utility.generateGUID();
					mediaObject.description = "56异地是一款网络办事化的APP软件";
					mediaObject.title = "56异地安卓客户端";
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.logo_01); // 设置缩略图。
					mediaObject.setThumbImage(bitmap);
					mediaObject.actionUrl = "http://www.apphost.example/Info/wapappDownload.html";
					mediaObject.defaultText = "56异地";
					weiboMessage.mediaObject = mediaObject;

					// 初始化从第三方到微博的消息请求
					SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest(); // 用transaction唯一标识一个请求
					request.transaction = String.valueOf(System
							.currentTimeMillis());
					request.multiMessage = weiboMessage;

					// 3. 发送请求消息到微博，唤起微博分享界面
					MyApplycation.mWeiboShareAPI.sendRequest(this, request);
				}
			} else {
				Toast.makeText(this, "SDK不支持", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "没有安装新浪微博客户端", Toast.LENGTH_LONG).show();
			sendMultiMessage();// 直接网页授权
		}
	}

	/**
	 * Builds the same text and web page message as `shareToWeiBo`, but sends it with auth info and
	 * the stored token, so the API can authorize through the web. A token returned on completion
	 * replaces the stored one; errors and cancel are ignored.
	 */
	private void sendMultiMessage() {

		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		TextObject textObject = new TextObject();
		textObject.text = "56异地网：56异地是一款网络办事化的APP软件";
		weiboMessage.textObject = textObject;

		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.description = "56异地是一款网络办事化的APP软件";
		mediaObject.title = "56异地安卓客户端";
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.logo_01); // 设置缩略图。
		mediaObject.setThumbImage(bitmap);
		mediaObject.actionUrl = "http://www.apphost.example/Info/wapappDownload.html";
		mediaObject.defaultText = "56异地";
		weiboMessage.mediaObject = mediaObject;

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html", null);
		Oauth2AccessToken accessToken = AccessTokenKeeper
				.readAccessToken(getApplicationContext());
		// Stays empty when no token has been stored yet.
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}

		MyApplycation.mWeiboShareAPI.sendRequest(this, request, authInfo, token,
				new WeiboAuthListener() {

					@Override
					public void onWeiboException(WeiboException arg0) {
					}

					@Override
					public void onComplete(Bundle bundle) {
						// Saves the token from this exchange so later shares reuse it.
						Oauth2AccessToken newToken = Oauth2AccessToken
								.parseAccessToken(bundle);
						AccessTokenKeeper.writeAccessToken(
								getApplicationContext(), newToken);
					}

					@Override
					public void onCancel() {
					}
				});
	}

	/**
	 * The Weibo app returns its share result as a new intent to this activity. It is handed to the
	 * share API, which calls `onResponse`, and then the screen closes.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		MyApplycation.mWeiboShareAPI.handleWeiboResponse(intent, this);
		finish();
	}

	/**
	 * Each of the three handled codes shows a toast and finishes the activity; any other code
	 * leaves the screen open.
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			Toast.makeText(this, "成功", Toast.LENGTH_LONG).show();
			finish();
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			Toast.makeText(this, "取消", Toast.LENGTH_LONG).show();
			finish();
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			Toast.makeText(this, "失败" + baseResp.errMsg, Toast.LENGTH_LONG)
					.show();
			finish();
			break;
		}
	}

}
