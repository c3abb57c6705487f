/*
 * Builds a bottom share sheet in a Dialog and routes each tapped target to a share call. The QQ
 * friend and Qzone rows fill a Bundle and post the QQ SDK call to the main thread through
 * ThreadManager. The two WX rows build a SendMessageToWX.Req and pass it to MyApplycation.api,
 * while the sina row only calls back the caller's sinaLintener with code 1. Title, summary and
 * link are the same fixed strings for every target. show() must run before any share happens,
 * because it creates the views, wires their listeners and assigns the dialog field that those
 * listeners dismiss.
 */
package com.my.remote.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.my.remote.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class ShareAvtivity {

	private LinearLayout qqLayout;

	private LinearLayout qzoneLayout;

	private LinearLayout weixinLayout;

	private LinearLayout momentsLayout;

	private LinearLayout sinaLayout;

	private Activity context;

	private Dialog dialog;

	/**
	 * Passed to QQ as req_type for Qzone; with 1 shareToQzone() calls doShareToQzone, with any other
	 * value doPublishToQzone.
	 */
	private int share_type = 1;// 分享的类型

	/**
	 * Receives code 1 when the sina row is tapped; may be null, in which case that tap does
	 * nothing.
	 */
	private sinaLintener lintener;

	private Button cancelButton;

	public ShareAvtivity(Activity context, sinaLintener lintener) {
		this.context = context;
		this.lintener = lintener;
	}

	public interface sinaLintener {
		void onLintener(int code);
	}

	// 分享给QQ好友
	private void shareToQQ() {
		Bundle params = new Bundle();
		params.putString("title", "应用示例安卓客户端");
		params.putString("summary", "应用示例是一款网络办事化的APP软件");
		params.putString("targetUrl",
				"http://www.app-download.example/Info/wapappDownload.html");
		// The image given here is the absolute path of the local logo file held by MyApplycation.
		params.putString("imageUrl",
				MyApplycation.file_logo.getAbsolutePath());
		doShareToQQ(params);
	}

	// 分享到QQ空间，类型为1时分享图文，否则发表说说
	private void shareToQzone() {
		Bundle params = new Bundle();
		params.putInt("req_type", share_type);
		params.putString("title", "应用示例安卓客户端");
		params.putString("summary", "应用示例是一款网络办事化的APP软件");
		params.putString("targetUrl",
				"http://www.app-download.example/Info/wapappDownload.html");
		// Qzone takes images as a list, so the single logo path is wrapped in an ArrayList under
		// the same imageUrl key that QQ takes as a single string.
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(MyApplycation.file_logo.getAbsolutePath());
		params.putStringArrayList("imageUrl", imageUrls);
		if (share_type == 1) {
			doShareToQzone(params);
		} else {
			doPublishToQzone(params);
		}
	}

	// 分享给微信好友
	private void sendWeixin() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://www.app-download.example/Info/wapappDownload.html";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "应用示例安卓客户端";
		msg.description = "应用示例是一款网络办事化的APP软件";
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// No scene is set here, so the request keeps its default scene, unlike sendFriend which
		// sets scene 1.
		MyApplycation.api.sendReq(req);
	}

	// 分享到微信朋友圈
	private void sendFriend() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://www.app-download.example/Info/wapappDownload.html";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "应用示例安卓客户端";
		msg.description = "应用示例是一款网络办事化的APP软件";
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.logo_01);
		// The bundled logo is shrunk to a 90 by 90 thumbnail before ImageTools turns it into the
		// bytes used as thumbData; sendWeixin sends no thumbnail at all.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 90, 90, true);
		bmp.recycle();
		msg.thumbData = ImageTools.bitmapToBytes(thumbBmp);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = 1;// 1 是朋友圈
		MyApplycation.api.sendReq(req);
	}

	// 分享后的回调
	IUiListener qZoneShareListener = new IUiListener() {
		@Override
		public void onCancel() {

		}

		@Override
		public void onError(UiError error) {

		}

		@Override
		public void onComplete(Object response) {

		}
	};

	// 分享QQ内容
	private void doShareToQQ(final Bundle params) {
		// 在主线程中分享
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				// This runs later on the main thread from the posted Runnable; if mTencent is null
				// at that moment, the share is skipped without any callback.
				if (null != MyApplycation.mTencent) {
					MyApplycation.mTencent.shareToQQ(context, params,
							qZoneShareListener);
				}
			}
		});
	}

	// 分享到QQ空间
	private void doShareToQzone(final Bundle params) {
		// 在主线程中分享
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (null != MyApplycation.mTencent)
					MyApplycation.mTencent.shareToQzone(context, params,
							qZoneShareListener);
			}
		});
	}

	// 分享到QQ空间如果是说说
	private void doPublishToQzone(final Bundle params) {
		// 在主线程中分享
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (null != MyApplycation.mTencent)
					MyApplycation.mTencent.publishToQzone(context, params,
							qZoneShareListener);
			}
		});
	}

	/**
	 * Each call inflates a fresh sheet and a new Dialog, overwriting the view and dialog fields;
	 * the click listeners read the dialog field only when tapped, after it is assigned below.
	 */
	public void show() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.share_activity, null);
		qqLayout = (LinearLayout) view.findViewById(R.id.share_qq);
		qzoneLayout = (LinearLayout) view.findViewById(R.id.share_qqzone);
		weixinLayout = (LinearLayout) view.findViewById(R.id.share_wx);
		momentsLayout = (LinearLayout) view.findViewById(R.id.share_friend);
		sinaLayout = (LinearLayout) view.findViewById(R.id.share_sina);
		cancelButton = (Button) view.findViewById(R.id.quxiao);
		qqLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareToQQ();// QQ好友
				// For the QQ rows the SDK call is still queued on the main handler at this point,
				// so it runs after this dismiss.
				dialog.dismiss();

			}
		});
		qzoneLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareToQzone();// QQ空间
				dialog.dismiss();
			}
		});

		weixinLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendWeixin();// 微信好友
				dialog.dismiss();
			}
		});

		momentsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendFriend();// 微信朋友圈
				dialog.dismiss();
			}
		});

		sinaLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the other rows, this leaves the dialog open and hands control to the
				// caller with code 1.
				if (lintener != null) {
					lintener.onLintener(1);
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT));
		// 设置显示动画
		dialog.getWindow().setWindowAnimations(R.style.AnimBottom);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// 设置显示位置
		wl.y = context.getWindowManager().getDefaultDisplay().getHeight();
		// 设置窗口宽度为充满全屏
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		// 设置窗口高度为充满全屏
		wl.height = WindowManager.LayoutParams.MATCH_PARENT;
		// 将属性设置给窗体
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
		dialog.show();
	}

}
