/*
 * An Application singleton that keeps activities in two lists so they can be finished together:
 * exit() closes those registered with addActivity, and exitTask() closes those from addTask. On
 * start it also draws the logo drawable into a 96x96 PNG in internal storage, if that file is not
 * there yet. It holds the static share API objects.
 */
package com.my.remote.utils;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.my.remote.R;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 应用：登记打开的界面，以便退出登录或发布完成时一并关闭
 */
public class MyApplycation extends Application {

	/**
	 * Set in onCreate, so getInstence returns null until the application has been created.
	 */
	private static MyApplycation instence;
	public static File file_logo; // 分享用的应用图标文件
	public static IWXAPI api = new IWXAPI(); // 微信
	public static Tencent mTencent = new Tencent(); // QQ
	public static IWeiboShareAPI mWeiboShareAPI = new IWeiboShareAPI(); // 新浪微博

	private ArrayList<Activity> activities = new ArrayList<Activity>();
	private ArrayList<Activity> tasks = new ArrayList<Activity>(); // 发布事务的各步界面

	@Override
	public void onCreate() {
		super.onCreate();
		instence = this;
		file_logo = new File(getFilesDir(), "logo.png");
		// Rendered only once; later starts reuse the existing file.
		if (file_logo.exists())
			return;
		Drawable logo = getResources().getDrawable(R.drawable.logo);
		Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		logo.setBounds(0, 0, 96, 96);
		logo.draw(new Canvas(bitmap));
		try {
			FileOutputStream out = new FileOutputStream(file_logo);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static MyApplycation getInstence() {
		return instence;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// Cleared after finishing so the list holds no closed activities and a later exit does not
		// finish them again.
		activities.clear();
	}

	public void addTask(Activity activity) {
		tasks.add(activity);
	}

	public void exitTask() {
		for (Activity activity : tasks) {
			activity.finish();
		}
		tasks.clear();
	}
}
