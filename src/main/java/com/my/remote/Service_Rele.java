/*
 * Publishes a new service from an empty form built on the services_rele layout, with no record id
 * and no detail fetch. onCreate binds the views, init builds the class list, the empty unit list
 * and the photo dialog, and then getUnitList fills the units asynchronously. The pop-up callbacks
 * set class_id and unit_id, and the camera, gallery and crop chain through onActivityResult sets
 * imgString. upData posts everything with action server_rele and closes the screen on status 1.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.my.remote.bean.Item;
import com.my.remote.utils.Config;
import com.my.remote.utils.DialogShow;
import com.my.remote.utils.GetClasses;
import com.my.remote.utils.ImageTools;
import com.my.remote.utils.PictureUtil;
import com.my.remote.utils.ShowPopUtil;
import com.my.remote.utils.UriToUri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//发布服务
public class Service_Rele extends Activity {

	@ViewInject(R.id.rele_title)
	private EditText title;
	@ViewInject(R.id.rele_class)
	private TextView classes;
	@ViewInject(R.id.rele_money)
	private EditText money;
	@ViewInject(R.id.rele_unit)
	private TextView unit;
	@ViewInject(R.id.rele_time)
	private EditText time;
	@ViewInject(R.id.rele_img)
	private ImageView img;
	@ViewInject(R.id.rele_content)
	private EditText content;
	@ViewInject(R.id.rele_send)
	private Button send;
	@ViewInject(R.id.show_class)
	private LinearLayout show_class;
	@ViewInject(R.id.show_unit)
	private LinearLayout show_unit;

	/**
	 * arrayList comes from GetClasses. unitList stays empty until the serve_unit reply appends to
	 * it.
	 */
	private ArrayList<Item> arrayList;
	private ArrayList<Item> unitList;
	/**
	 * The camera output path reported by DialogShow, read when request code 1 returns.
	 */
	private String photopath;
	/**
	 * Stays null until a cropped photo arrives with request code 3, and that value is what upData
	 * puts into "img".
	 */
	private String imgString;
	/**
	 * Both stay null until the user picks from the pop-ups. The text views show names, while these
	 * hold the ids that are sent.
	 */
	private String class_id;
	private String unit_id;
	private DialogShow dialogShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.services_rele);
		// Must run before init or any code that touches the view fields.
		ViewUtils.inject(this);
		init();
		// Asynchronous, so the unit pop-up shows whatever has been appended by the time it opens.
		getUnitList();
	}
	@OnClick({ R.id.rele_img, R.id.show_class, R.id.show_unit, R.id.rele_send })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.rele_img:
			// Results come back through onActivityResult as request codes 1 (camera), 2 (gallery)
			// and 3 (crop).
			dialogShow.show();
			break;
		case R.id.show_class:
			if (arrayList != null) {
				ShowPopUtil.showPop(show_class, arrayList, this, classes, new ShowPopUtil.RadioButtonLintener() {
							@Override
							public void radiobuttonLintener(String id) {
								// Replaces class_id with the id of the chosen item.
								class_id = id;
							}
						});
			}
			break;
		case R.id.show_unit:
			if (arrayList != null) {
				ShowPopUtil.showPop(show_unit, unitList, this, unit,
						new ShowPopUtil.RadioButtonLintener() {

							@Override
							public void radiobuttonLintener(String id) {
								// Replaces unit_id with the id of the chosen unit.
								unit_id = id;
							}
						});
			}
			break;
		case R.id.rele_send: // 发布
			upData();
			break;
		}
	}

	/**
	 * 拍照或图库选择或压缩的点击返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On RESULT_OK the photo is added to the gallery and cropped. Otherwise the file reserved
		// at photopath is deleted.
		if (requestCode == 1) { // 拍照
			if (resultCode == RESULT_OK) {
				PictureUtil.galleryAddPic(this, photopath);
				File file = new File(photopath);
				dialogShow.startPhotoZoom(Uri.fromFile(file));
			} else {
				PictureUtil.deleteTempFile(photopath);
			}
		} else if (requestCode == 2) {// 图库
			// A null data means the user backed out. Otherwise the content Uri is resolved to a
			// file path before cropping.
			if (data != null) {
				String path = UriToUri
						.getImageAbsolutePath(this, data.getData());
				File file = new File(path);
				dialogShow.startPhotoZoom(Uri.fromFile(file));
			}
		} else if (requestCode == 3) { // 压缩后
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The cropped bitmap under "data" is shown as is, then compressed and turned
					// into the string held in imgString.
					Bitmap photo = extras.getParcelable("data");
					Drawable drawable = new BitmapDrawable(getResources(), photo);
					img.setImageDrawable(drawable);
					Bitmap bitmap = ImageTools.comp(photo);
					imgString = ImageTools.bitmapToString(bitmap);
					// The string is also written to a file from createImageFile. An IOException is
					// only logged and does not clear imgString.
					try {
						File file = dialogShow.createImageFile();
						FileOutputStream fos = new FileOutputStream(file);
						fos.write(imgString.getBytes());
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void init() {
		unitList = new ArrayList<Item>();
		arrayList = GetClasses.getClasses(this);
		// Stores the camera path chosen by DialogShow. It must be set before the camera returns.
		dialogShow = new DialogShow(new DialogShow.DialogListenter() {

			@Override
			public void getBitmap(String string) {
				photopath = string;
			}
		}, this);
	}

	/**
	 * Status 1 turns "list" into Item objects through Gson and appends them in order, and status 0
	 * shows the server's msg.
	 */
	private void getUnitList() {
		AsyncHttpClient client = new AsyncHttpClient();// 定义异步类
		RequestParams params = new RequestParams();
		params.put("action", "serve_unit");

		client.get("http://img.service.example:8000/api/AppHandler.ashx", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int s = response.getInt("status");
					switch (s) {
					case 1:
						JSONArray array = response.getJSONArray("list");
						// The TypeToken keeps the generic element type so Gson produces Item
						// objects.
						Type listType = new TypeToken<LinkedList<Item>>() {
						}.getType();
						Gson gson = new Gson();
						LinkedList<Item> units = gson.fromJson(
								array.toString(), listType);
						// Appends into the list object the pop-up already holds, instead of
						// replacing it.
						for (int i = 0; i < units.size(); i++) {
							unitList.add(units.get(i));
						}
						break;

					case 0:
						Toast.makeText(Service_Rele.this,
								response.getString("msg"), Toast.LENGTH_SHORT)
								.show();
						break;
					}
				} catch (JSONException e) {
					// A malformed reply is only logged, leaving unitList as it was.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Toast.makeText(Service_Rele.this, "获取服务器数据故障，请重试",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(Service_Rele.this, "获取服务器数据故障，请重试",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Reads all form values at tap time and posts them with the cached phone under action
	 * server_rele.
	 */
	private void upData() {
		AsyncHttpClient client = new AsyncHttpClient();// 定义异步类
		RequestParams params = new RequestParams();
		params.put("action", "server_rele");
		params.put("phone", Config.getCachedPhone(this));
		params.put("title", title.getText().toString());
		params.put("classes", class_id);
		params.put("money", money.getText().toString());
		params.put("unit", unit_id);
		params.put("time", time.getText().toString());
		params.put("img", imgString);
		params.put("content", content.getText().toString());

		client.post("http://img.service.example:8000/api/AppHandler.ashx", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int s = response.getInt("status");
					switch (s) {
					case 1:
						Toast.makeText(Service_Rele.this,
								response.getString("msg"), Toast.LENGTH_SHORT)
								.show();
						// Status 1 closes the screen after showing msg. Status 0 keeps the form
						// open so it can be resent.
						finish();
						break;

					case 0:
						Toast.makeText(Service_Rele.this,
								response.getString("msg"), Toast.LENGTH_SHORT)
								.show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// JsonHttpResponseHandler calls one of the two overloads depending on whether the
			// error body parsed as JSON. Both show the same toast.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Toast.makeText(Service_Rele.this, "获取服务器数据故障，请重试",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(Service_Rele.this, "获取服务器数据故障，请重试",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
