/*
 * First step of publishing a task. The user fills province and city, a category from a popup list
 * fetched from the server, title, description, a contact phone prefilled from the cached phone, an
 * end date from a date picker, and up to three photos from camera or gallery. On next the fields
 * are checked and copied into a HallReleaseBean, with the photo paths in img1 to img3. The bean is
 * then passed to Hall_Last_Step under the "User" extra. The grid's bitmap list and the path list
 * img_list share the same order, with the add tile as the grid's last item.
 */
package com.my.remote;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.my.remote.adapter.NewUsenetAdapter;
import com.my.remote.adapter.Task_PopAdapter;
import com.my.remote.bean.HallReleaseBean;
import com.my.remote.bean.Item;
import com.my.remote.utils.Config;
import com.my.remote.utils.DialogShow;
import com.my.remote.utils.GetAddress;
import com.my.remote.utils.MyApplycation;
import com.my.remote.utils.PictureUtil;
import com.my.remote.utils.UriToUri;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Hall_Release extends Activity {
	@ViewInject(R.id.hall_release_id)
	private ImageView hall_release_id;
	@ViewInject(R.id.sheng_id)
	private LinearLayout sheng_id;
	@ViewInject(R.id.sheng_text)
	private TextView sheng_text;
	@ViewInject(R.id.shi_id)
	private LinearLayout shi_id;
	@ViewInject(R.id.shi_text)
	private TextView shi_text;
	@ViewInject(R.id.task_title)
	private EditText task_title;
	@ViewInject(R.id.classes_play_id)
	private LinearLayout classes_play_id;
	@ViewInject(R.id.task_class_id)
	private TextView task_class_id;
	@ViewInject(R.id.task_describe)
	private EditText task_describe;
	@ViewInject(R.id.hall_show_time)
	private TextView show_time;
	@ViewInject(R.id.task_contact)
	private EditText task_contact;
	@ViewInject(R.id.date_end)
	private LinearLayout date_end;
	@ViewInject(R.id.next_button)
	private Button next_button;
	@ViewInject(R.id.set_img)
	private GridView set_img;
	/**
	 * Grid bitmaps: the picked images followed by the add-image tile at the last index, so the
	 * image count is size() - 1.
	 */
	private ArrayList<Bitmap> arrayList;
	private NewUsenetAdapter adapter;
	private DialogShow dialogShow;
	/**
	 * Paths of the picked images, in the same order as the bitmaps before the add tile.
	 */
	private ArrayList<String> img_list;
	/**
	 * Set through DialogShow's callback before a camera capture and read when that capture's
	 * result comes back.
	 */
	private String mCurrentPhotoPath;

	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Filled asynchronously by addlist; empty until the server replies, so the category popup can
	 * open with no rows.
	 */
	private ArrayList<Item> class_list;
	private HallReleaseBean user;
	private ArrayList<Item> provience;
	/**
	 * Cities of the chosen province, loaded by the province listener, so a province must be picked
	 * first.
	 */
	private ArrayList<Item> city;
	private GetAddress.proviceLinteren linteren;
	private GetAddress.cityLinteren cLinteren;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hall_release_task);
		MyApplycation.getInstence().addTask(this);
		// Views and click bindings must be injected before init touches any of the fields.
		ViewUtils.inject(this);					
		init();
	}

	@OnClick({ R.id.hall_release_id, R.id.date_end,
			R.id.next_button, R.id.classes_play_id, R.id.shi_id ,R.id.sheng_id})
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.sheng_id:
			// The province popup calls linteren on a choice, which loads that province's cities.
			GetAddress.showSheng(view, this, sheng_id, sheng_text, provience,
					linteren,null);
			break;
		case R.id.shi_id:
			// A province is required first because the city list is only loaded after a province
			// is chosen.
			if(TextUtils.isEmpty(sheng_text.getText().toString())){
				Toast.makeText(getApplicationContext(), "请选择省份", Toast.LENGTH_SHORT).show();
				break;
			}
			GetAddress.showCity(this, shi_id, shi_text, city, cLinteren,null);
			break;
		case R.id.hall_release_id:
			finish();
			break;
		case R.id.classes_play_id:
			showpop(task_class_id, class_list);
			break;
		case R.id.date_end:
			endTime();
			break;
		case R.id.next_button:
			// All six text fields must be filled; each break exits the switch, so a failed check
			// leaves the bean untouched and stays on this screen.
			if(TextUtils.isEmpty(sheng_text.getText().toString())||TextUtils.isEmpty(shi_text.getText().toString())||TextUtils.isEmpty(task_title.getText().toString())||
					TextUtils.isEmpty(show_time.getText().toString())||TextUtils.isEmpty(task_contact.getText().toString())||TextUtils.isEmpty(task_describe.getText().toString())){
				Toast.makeText(this, "请完善信息之后，重试...", Toast.LENGTH_SHORT).show();
				break;
			}
			// Both date checks come from Config; a true result from either one blocks the step
			// with its message.
			if(Config.getDate(show_time.getText().toString())){
				Toast.makeText(this, "截至时间与当前时间不匹配，请重新选择", Toast.LENGTH_SHORT).show();
				break;
			}
			if(Config.getTime(show_time.getText().toString())){
				Toast.makeText(this, "截至时间与当前时间不得多于30天，请重新选择", Toast.LENGTH_SHORT).show();
				break;
			}
				
			// Address is the province and city texts concatenated with no separator.
			user.setAddress(sheng_text.getText().toString() + shi_text.getText()
					.toString());
			user.setTitle(task_title.getText().toString());
			user.setTime(show_time.getText().toString());
			user.setPhone(task_contact.getText().toString());
			user.setContent(task_describe.getText().toString());
			// A copy is padded with empty strings up to three so the get(0..2) calls below
			// cannot go out of range. For example, one photo gives [path, "", ""]. img_list
			// keeps only the paths, so a photo added after going back lands at its own index.
			ArrayList<String> imgs = new ArrayList<String>(img_list);
			while(imgs.size()<3){
				imgs.add("");
			}
			user.setImg1(imgs.get(0));
			user.setImg2(imgs.get(1));
			user.setImg3(imgs.get(2));
			Intent intent = new Intent(this, Hall_Last_Step.class);
			Bundle b = new Bundle();
			b.putParcelable("User", user);
			intent.putExtras(b);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the task categories with action=job_class into a fresh class_list. Status 0 shows
	 * the server's msg, statuses other than 1 are ignored, and a malformed reply only prints its
	 * JSONException.
	 */
	public void addlist() {
		class_list = new ArrayList<Item>();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "job_class");
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://img.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String msg) {
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							JSONObject object = new JSONObject(response.result);
							switch (object.getInt("status")) {
							case 0:
								Toast.makeText(Hall_Release.this, object.getString("msg"),
										Toast.LENGTH_SHORT).show();
								break;
							case 1:
								JSONArray array = object.getJSONArray("list");
								// The TypeToken keeps the generic type so Gson builds Item
								// objects.
								Type type = new TypeToken<LinkedList<Item>>() {
								}.getType();
								LinkedList<Item> classes = new Gson()
										.fromJson(array.toString(), type);
								for (int j = 0; j < classes.size(); j++) {
									class_list.add(classes.get(j));
								}
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	private void endTime() {
		// The picker opens on today's date.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR); // 获取当前年份
		mMonth = c.get(Calendar.MONTH);// 获取当前月份
		mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based and nothing is padded, so monthOfYear 8 with
						// dayOfMonth 7 ends the text in "-9-7"; this string is what the next
						// button's date checks read.
						show_time.setText(year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth);
					}
				}, mYear, mMonth, mDay);
		dialog.show();
	}

	/**
	 * Shows att_list as a drop-down under anchor, as wide as anchor. Picking a row stores that
	 * item's id and name in user, shows the name on anchor and closes the popup.
	 */
	private void showpop(final TextView anchor, final ArrayList<Item> att_list) {
		View popview = LayoutInflater.from(this).inflate(R.layout.task_class_pop, null);
		ListView class_id = (ListView) popview.findViewById(R.id.class_id);
		LinearLayout off_dis = (LinearLayout) popview
				.findViewById(R.id.off_dis);
		final Task_PopAdapter classAdapter = new Task_PopAdapter(this,
				att_list);
		class_id.setAdapter(classAdapter);
		final PopupWindow pop = new PopupWindow(popview, anchor.getWidth(),ViewGroup.LayoutParams.WRAP_CONTENT);
		// The background drawable together with focus lets a touch outside the popup or the back
		// key dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.showAsDropDown(anchor);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
		class_id.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				user.setClass_type_id(att_list.get(position).getId());
				user.setClass_type(att_list.get(position).getName());
				anchor.setText( att_list.get(position).getName());
				pop.dismiss();
			}

		});
		off_dis.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pop.dismiss();
			}
		});
	}

	/**
	 * Request code 1 is the camera result and 2 the gallery result. Each new bitmap is inserted at
	 * size() - 1, just before the add tile, and its path is appended to img_list, so both lists
	 * keep the same order.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 相机
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				PictureUtil.galleryAddPic(this, mCurrentPhotoPath);
				arrayList.add(arrayList.size() - 1,
						(PictureUtil.getSmallBitmap(mCurrentPhotoPath)));
				adapter.notifyDataSetChanged();
				img_list.add(mCurrentPhotoPath);
			} else {
				// A cancelled capture has its temporary file at mCurrentPhotoPath removed.
				PictureUtil.deleteTempFile(mCurrentPhotoPath);
			}
		}
		// 图库
		else if (requestCode == 2) {
			if (data != null) {
				// The gallery Uri is resolved to a file path, used both for the scaled bitmap and
				// for img_list.
				arrayList.add(
						arrayList.size() - 1,
						(PictureUtil.getSmallBitmap(UriToUri
								.getImageAbsolutePath(this, data.getData()))));
				adapter.notifyDataSetChanged();
				img_list.add(UriToUri.getImageAbsolutePath(this, data.getData()));
			}
		}
	}

	private void init() {
		// user, img_list and the bitmap list are all created here, before any click or picture
		// result can reach them; addlist's reply only touches class_list.
		task_contact.setText(Config.getCachedPhone(this));
		provience = GetAddress.getAddProvience(this);
		linteren = new GetAddress.proviceLinteren() {

			@Override
			public void Lintener(String id) {
		         // Each province choice replaces city with that province's list.
		         city =GetAddress.getAddCity(Hall_Release.this, id);
			}
		};
		cLinteren = new GetAddress.cityLinteren() {

			@Override
			public void Lintener(String id) {
				// Only the city choice stores an address id in user; the province id is used just
				// to load cities.
				user.setAddress_id(id);
			}
		};
		addlist();		
		user = new HallReleaseBean();
		img_list = new ArrayList<String>();
		arrayList = new ArrayList<Bitmap>();
		// The grid starts with only the add tile at index 0.
		arrayList.add(0, BitmapFactory.decodeResource(getResources(),
				R.drawable.add_image));
		adapter = new NewUsenetAdapter(this, arrayList);
		set_img.setAdapter(adapter);
		// The path DialogShow passes back becomes mCurrentPhotoPath, which the camera branch of
		// onActivityResult uses.
		dialogShow=new DialogShow(new DialogShow.DialogListenter() {
			
			@Override
			public void getBitmap(String path) {
				mCurrentPhotoPath=path;
			}
		}, this);
		set_img.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// A long press removes an image but never the trailing add tile.
				if (position != arrayList.size() - 1) {
					arrayList.remove(position);
					// keep the path list in step with the shown images
					if (position < img_list.size()) {
						img_list.remove(position);
					}
					adapter.notifyDataSetChanged();
				}
				// Returning true consumes the long press so no ordinary item click follows it.
				return true;
			}
		});
		set_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				// Only the add tile opens the picker, and only while at most two images are shown,
				// since size() counts the tile. Two images give size 3 and open it; three give
				// size 4 and show the limit toast. Tapping an existing image shows the same toast.
				if (position == arrayList.size() - 1) {
					if (arrayList.size() <= 3) {
						dialogShow.show();
					} else {
						Toast.makeText(Hall_Release.this, "最多添加3张图片",
								Toast.LENGTH_SHORT).show();				
					}
				} else {
					Toast.makeText(Hall_Release.this, "最多添加3张图片",
							Toast.LENGTH_SHORT).show();	
				}
			}
		});
	}
}
