/*
 * Form for publishing the user's shop. On start it loads the category list (action job_class) into
 * a grid of ShopBean items that the user toggles. A DialogShow lets the user take or pick a photo,
 * which onActivityResult crops and encodes into icon_str. Publishing first rebuilds range from the
 * toggled items. upData then posts the fields with action my_shop and the cached phone, and does
 * so only when name, keyword, description and range are all non-empty. A status-1 reply stores
 * type "1" through Config and closes the screen.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.my.remote.adapter.MyShopAdapter;
import com.my.remote.bean.ShopBean;
import com.my.remote.utils.Config;
import com.my.remote.utils.DialogShow;
import com.my.remote.utils.ImageTools;
import com.my.remote.utils.PictureUtil;
import com.my.remote.utils.UriToUri;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的店铺
 * 
 * 
 */
public class MyShop extends Activity {
	@ViewInject(R.id.back)
	private LinearLayout back; // 返回视图
	@ViewInject(R.id.up_shop)
	private Button upshop; // 立即发布
	@ViewInject(R.id.shop_icon)
	private ImageView icon; // 图片
	@ViewInject(R.id.shop_name)
	private EditText name; // 名称
	@ViewInject(R.id.shop_keyword)
	private EditText keyword; // 关键字
	@ViewInject(R.id.shop_content)
	private EditText content; // 描述
	@ViewInject(R.id.shop_list)
	private GridView list; // 范围列表
	private MyShopAdapter adapter; // 范围适配器
	private ArrayList<ShopBean> arrayList; // 范围数据
	/**
	 * Set by the DialogShow callback, and read when the camera result arrives under request code
	 * 1.
	 */
	private String photopath; // 图片地址
	/**
	 * Stays empty until a crop returns. It is sent as the icon parameter either way, so a shop can
	 * be posted without a picture.
	 */
	private String icon_str = ""; // 后台上传图片str
	/**
	 * Comma-separated ids of the toggled categories with a trailing comma. For example, selecting
	 * ids 3 and 7 gives "3,7,".
	 */
	private String range = ""; // 适合范围
	private DialogShow dialogShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_shop);
		ViewUtils.inject(this);
		getData();
		// The dialog reports the camera file path through getBitmap. That path is kept for the
		// camera branch of onActivityResult.
		dialogShow = new DialogShow(new DialogShow.DialogListenter() {
			@Override
			public void getBitmap(String photopath) {
				MyShop.this.photopath = photopath;
			}
		}, MyShop.this);
	}

	@OnClick({ R.id.up_shop, R.id.shop_icon, R.id.back })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.up_shop:
			// Must run before upData, because upData rejects an empty range.
			getRange();
			upData();
			break;
		case R.id.shop_icon:
			dialogShow.show();
			break;
		case R.id.back:
			MyShop.this.finish();
			break;
		default:
			break;
		}
	}

	// 提交数据
	private void upData() {
		// An empty range means no category is toggled. That case falls to the same "fill in
		// everything" toast as an empty text field.
		if (!TextUtils.isEmpty(name.getText().toString())
				&& !TextUtils.isEmpty(keyword.getText().toString())
				&& !TextUtils.isEmpty(content.getText().toString())
				&& !TextUtils.isEmpty(range)) {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("action", "my_shop");
			params.put("phone", Config.getCachedPhone(MyShop.this));
			params.put("name", name.getText().toString());
			params.put("keyword", keyword.getText().toString());
			params.put("icon", icon_str);
			params.put("content", content.getText().toString());
			params.put("range", range);
			client.post("http://img.remote-app.example:8000/api/AppHandler.ashx", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							try {
								int status = response.getInt("status");
								switch (status) {
								case 0:
									Toast.makeText(MyShop.this,
											response.getString("msg"),
											Toast.LENGTH_SHORT).show();
									break;
								case 1:
									Toast.makeText(MyShop.this,
											response.getString("msg"),
											Toast.LENGTH_SHORT).show();
									Config.cacheType(MyShop.this, "1");
									MyShop.this.finish();
									break;
								default:
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {

							Toast.makeText(MyShop.this.getApplicationContext(),
									"服务器接收数据出错，请重试", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
						}

					});
		} else {
			Toast.makeText(MyShop.this, "请填写完整信息", Toast.LENGTH_SHORT).show();
		}
	}

	// 获取范围数据
	private void getRange() {
		// Reset first, so pressing publish twice does not list the same ids twice.
		range = "";
		for (int i = 0; i < arrayList.size(); i++) {
			if (arrayList.get(i).isFlag()) {
				range += arrayList.get(i).getId() + ",";
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1: 拍照, 2: 相册, 3: 裁剪
		if (requestCode == 1) {
			// A cancelled capture deletes the temporary file. A confirmed one is added to the
			// gallery and then sent to the crop step.
			if (resultCode == RESULT_OK) {
				PictureUtil.galleryAddPic(MyShop.this, photopath);
				File file = new File(photopath);
				dialogShow.startPhotoZoom(Uri.fromFile(file));
			} else {
				PictureUtil.deleteTempFile(photopath);
			}
		} else if (requestCode == 2) {
			if (data != null) {
				// The gallery returns a content Uri. It is turned into an absolute path so the
				// crop step receives a file Uri, as it does for the camera branch.
				String path = UriToUri.getImageAbsolutePath(MyShop.this,
						data.getData());
				File file = new File(path);
				dialogShow.startPhotoZoom(Uri.fromFile(file));
			}
		} else if (requestCode == 3) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// The cropped image comes back as a Bitmap under the "data" extra. It is shown
					// and also encoded to the string that upData sends.
					Bitmap photo = bundle.getParcelable("data");
					icon.setImageBitmap(photo);
					icon_str = ImageTools.bitmapToString(photo);
				}
			}
		}
	}

	// 获取数据
	private void getData() {
		// Created before the request, so a publish before the categories arrive iterates an empty
		// list and leaves range empty.
		arrayList = new ArrayList<ShopBean>();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("action", "job_class");
		client.get("http://img.remote-app.example:8000/api/AppHandler.ashx", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int status = response.getInt("status");
					switch (status) {
					case 0:
						Toast.makeText(MyShop.this, response.getString("msg"),
								Toast.LENGTH_SHORT).show();
						break;
					case 1:
						JSONArray array = response.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							// Every category starts unselected, so range is empty until the user
							// taps at least one.
							arrayList.add(new ShopBean(object.getString("id"),
									object.getString("name"), false));
						}
						adapter = new MyShopAdapter(arrayList, MyShop.this);
						list.setAdapter(adapter);
						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Each tap flips the item's flag. onChange then redraws the grid,
								// so tapping twice deselects the item.
								arrayList.get(position).setFlag(
										!arrayList.get(position).isFlag());
								adapter.onChange(arrayList);
							}
						});
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {

				Toast.makeText(MyShop.this.getApplicationContext(),
						"服务器接收数据出错，请重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Forwards to the string overload, so both failure kinds show the same toast.
				onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
			}

		});

	}

}
