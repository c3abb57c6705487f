/*
 * Shows the details of one joined task, fetched from the server, with two step bars: the first
 * tracks the task's stage and the second tracks this user's own work. The user can start or finish
 * the work, open the price change screen and post messages. onCreate reads the task id, runs init,
 * starts the detail request and draws the bars with their starting positions. The detail response
 * later overwrites number and number_id and redraws the bars. Successful start and end requests
 * move the bars and swap buttons locally, while posting a message clears the message list and
 * reloads all details.
 */
package com.my.remote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.anton46.stepsview.StepsView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.my.remote.adapter.Hall_Action_Adapter;
import com.my.remote.bean.Message_Class;
import com.my.remote.utils.Config;
import com.my.remote.utils.SpaceImageDetailActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJoinTaskDetail extends Activity {

	/**
	 * Shared by showPopwin, which builds a new window on each call, and by sendMessage's callback,
	 * which dismisses it after a successful post.
	 */
	PopupWindow popupWindow;
	
	@ViewInject(R.id.task_image)
	private ImageView image;
	@ViewInject(R.id.task_title)
	private TextView title;
	@ViewInject(R.id.task_money)
	private TextView money;
	@ViewInject(R.id.task_time)
	private TextView time;
	@ViewInject(R.id.task_nick)
	private TextView nick;
	@ViewInject(R.id.task_release_time)
	private TextView release_time;
	@ViewInject(R.id.area_1)
	private TextView province;
	@ViewInject(R.id.area_2)
	private TextView city;
	@ViewInject(R.id.task_need)
	private TextView need;
	@ViewInject(R.id.many_money)
	private TextView bid_money;
	@ViewInject(R.id.task_type)
	private TextView type;
	@ViewInject(R.id.draft_img1)
	private ImageView img1;
	@ViewInject(R.id.draft_img2)
	private ImageView img2;
	@ViewInject(R.id.draft_img3)
	private ImageView img3;
	@ViewInject(R.id.start_job)
	private Button start;
	@ViewInject(R.id.end_job)
	private Button end;
	@ViewInject(R.id.detail_linear)
	private LinearLayout detail_linear;
	@ViewInject(R.id.change_job)
	private Button change;
	
	/**
	 * Task id from the launching intent. It is sent as the id query parameter by every request
	 * here and is passed on to the price change screen.
	 */
	private String id;
	/**
	 * Read from the "tte_sh" extra. init shows detail_linear for "1" and hides it for "0".
	 */
	private String tth_sh;
	private ListView hall_action_list;
	private LinearLayout task_message;
	/**
	 * Filled by getData from the response "list". It must be emptied before a reload, as
	 * sendMessage does, because getData only appends to it.
	 */
	private ArrayList<Message_Class> message_list;
	private Hall_Action_Adapter adapter;
	private LinearLayout bid_liner;
	
	private StepsView stepsView;
	private StepsView stepsView2;
	
	/**
	 * Five steps for the first bar. setCompletedPosition(number) marks how far along the bar is.
	 */
	private final String[] labels = {"发任务托管", "投标", "选中标",
		      "中标交易", "支付酬金完成"};
	
	/**
	 * Four steps for the second bar, positioned by number_id.
	 */
	private final String[] labels2 = {"事务已领取", "已中标", "事务办理中",
      "事务已完成"};
	
	private int number;//进度条第一
	private int number_id;//进度条第二
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// ViewUtils.inject must run before init, which reads detail_linear. init must run before
		// getData, whose response fills message_list and bid_liner. The bars drawn here use number
		// 1 from init and number_id 0, its default, until the detail response redraws them.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_join_detail);
		ViewUtils.inject(this);
		id = getIntent().getStringExtra("id");
		tth_sh = getIntent().getStringExtra("tte_sh");
		init();
		getData();
		initstepview();
	}
	
	/**
	 * Looks up both bars and redraws them from the current number and number_id. It is called
	 * again after each change to those fields, because a bar shows only the values given before
	 * drawView.
	 */
	private void initstepview() {
		stepsView = (StepsView) findViewById(R.id.stepsView);
		stepsView.setLabels(labels)
		  .setBarColorIndicator(0xFFDDDDDD)
		  .setProgressColorIndicator(0xFF6ABF3D)
		  .setLabelColorIndicator(0xFFBBBBBB)
		  .setCompletedPosition(number).drawView();
		stepsView2 = (StepsView) findViewById(R.id.stepsView2);
		stepsView2.setLabels(labels2)
		  .setBarColorIndicator(0xFFDDDDDD)
		  .setProgressColorIndicator(0xFF6ABF3D)
		  .setLabelColorIndicator(0xFFBBBBBB)
		  .setCompletedPosition(number_id).drawView();
	}

	@OnClick({R.id.start_job,R.id.end_job,R.id.change_job})
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.start_job:
			startJob();
			break;
		case R.id.end_job:
			endJob();
			break;
		case R.id.change_job:
			// The price change screen gets the same task id.
			startActivity(new Intent(MyJoinTaskDetail.this,ChangeJobPrise.class).putExtra("id",id));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends start_job for this task. On status 1 the second bar jumps to 2 and the first bar
	 * advances one step, for example from 2 to 3. That is the state in which getData shows the end
	 * button. Status 0 only shows the server message, and other statuses are ignored.
	 */
	private void startJob() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "start_job");
		params.addQueryStringParameter("id", id);
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://img.tasks.example:8000/api/AppHandler.ashx", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(MyJoinTaskDetail.this, msg+error.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject object;
				try {
					object = new JSONObject(responseInfo.result);
					switch (object.getInt("status")) {
					case 0:
						Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
						number_id = 2;
						number++;
						initstepview();
						// This matches getData's case of schedule 3 with tte_cpt 2, where only the
						// end button is visible.
						start.setVisibility(View.GONE);
						end.setVisibility(View.VISIBLE);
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
	
	/**
	 * Sends end_job. On status 1 the second bar moves to 3 and both buttons are hidden, while the
	 * first bar stays where it was.
	 */
	private void endJob() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "end_job");
		params.addQueryStringParameter("id", id);
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://img.tasks.example:8000/api/AppHandler.ashx", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(MyJoinTaskDetail.this, msg+error.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject object ;
				try {
					object = new JSONObject(responseInfo.result);
					switch (object.getInt("status")) {
					case 0:
						Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
						number_id = 3;
						initstepview();
						start.setVisibility(View.GONE);
						end.setVisibility(View.GONE);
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

	/**
	 * Loads the task fields, the thumbnails and the message list. Cached responses for this client
	 * expire after 1000 ms.
	 */
	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configDefaultHttpCacheExpiry(1000);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "halldetail_task");
		params.addQueryStringParameter("id", id);
		httpUtils.send(HttpRequest.HttpMethod.GET,"http://img.tasks.example:8000/api/AppHandler.ashx" , params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(MyJoinTaskDetail.this, msg+error.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject object;
				try {
					object = new JSONObject(responseInfo.result);
					switch (object.getInt("status")) {
					case 0:
						Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						// An empty image name shows the bundled placeholder drawable instead of
						// loading from the server.
						if (!TextUtils.isEmpty(object.getString("image"))) {
							BitmapUtils bitmapUtils = new BitmapUtils(MyJoinTaskDetail.this);
							bitmapUtils.display(image,"http://www.tasks.example/"+object.getString("image"));
						}else {
							image.setImageResource(R.drawable.app_76);
						}
						title.setText(object.getString("title"));
						money.setText(object.getString("money"));
						bid_money.setText(object.getString("bid-money"));
						time.setText(object.getString("time"));
						nick.setText(object.getString("release_nick"));
						release_time.setText(object.getString("release_time"));
						province.setText(object.getString("area_province"));
						city.setText(object.getString("area_city"));
						need.setText(object.getString("describe"));
						// A reward_type of "1" hides the bid amount row, and any other value shows
						// it.
						if ("1".equals(object.getString("reward_type"))) {
							type.setText("悬赏");
							bid_liner.setVisibility(View.GONE);
						}else {
							type.setText("诚意金");
							bid_liner.setVisibility(View.VISIBLE);
						}
						String sch = object.getString("schedule");
						// schedule and tte_cpt arrive as strings and are parsed as decimal
						// integers.
						number = Integer.parseInt(sch);
						String tte_cpt = object.getString("tte_cpt");
						number_id = Integer.parseInt(tte_cpt);
						initstepview();
						// Button choice: schedule 2 shows start, schedule 3 with tte_cpt 2 shows
						// end, and schedule 1 shows change. Any other pair leaves the buttons as
						// the layout or an earlier call set them; for example, schedule 3 with
						// tte_cpt 3 changes nothing.
						if (number == 2) {
							start.setVisibility(View.VISIBLE);
							end.setVisibility(View.GONE);
						} else if (number == 3 && number_id == 2) {
							start.setVisibility(View.GONE);
							end.setVisibility(View.VISIBLE);
						} else if (number == 1) {
							change.setVisibility(View.VISIBLE);
						}
						// An empty name hides the thumbnail. Otherwise the image loads from the
						// site root plus the name and opens the viewer when tapped.
						if (!"".equals(object.getString("img1"))) {
							BitmapUtils bitmapUtils = new BitmapUtils(MyJoinTaskDetail.this);
							bitmapUtils.display(img1,"http://www.tasks.example/"+object.getString("img1"));
							setOnClick(img1,"http://www.tasks.example/"+object.getString("img1"));
						}else {
							img1.setVisibility(View.GONE);
						}
						if (!"".equals(object.getString("img2"))) {
							BitmapUtils bitmapUtils = new BitmapUtils(MyJoinTaskDetail.this);
							bitmapUtils.display(img2,"http://www.tasks.example/"+object.getString("img2"));
							setOnClick(img2,"http://www.tasks.example/"+object.getString("img2"));
						}else {
							img2.setVisibility(View.GONE);
						}
						if (!"".equals(object.getString("img3"))) {
							BitmapUtils bitmapUtils = new BitmapUtils(MyJoinTaskDetail.this);
							bitmapUtils.display(img3,"http://www.tasks.example/"+object.getString("img3"));
							setOnClick(img3,"http://www.tasks.example/"+object.getString("img3"));
						}else {
							img3.setVisibility(View.GONE);
						}
						// Gson turns the array into Message_Class objects, which are appended to
						// message_list. A new adapter over that list is set on every successful
						// load.
						JSONArray array = object.getJSONArray("list");
						Type listType = new TypeToken<LinkedList<Message_Class>>() {}.getType();
						Gson gson = new Gson();
						LinkedList<Message_Class> linkedList = gson.fromJson(array.toString(), listType);
						for (int i = 0; i < linkedList.size(); i++) {
							message_list.add(linkedList.get(i));
						}
						adapter = new Hall_Action_Adapter(getApplicationContext(), message_list);
						hall_action_list.setAdapter(adapter);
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
	
	/**
	 * Opens the image viewer for one URL and passes the thumbnail's on-screen position and size.
	 * overridePendingTransition(0, 0) turns off the default activity animation.
	 */
	private void setOnClick(final ImageView iv, final String url) {
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyJoinTaskDetail.this, SpaceImageDetailActivity.class);
				// 传递当前点击的位置给图片浏览器
				int[] location = new int[2];
				iv.getLocationOnScreen(location);
				intent.putExtra("locationX", location[0]);
				intent.putExtra("locationY", location[1]);
				intent.putExtra("images", url);
				intent.putExtra("width", iv.getWidth());
				intent.putExtra("height", iv.getHeight());
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		});
	}

	private void init() {
		// The first bar starts at position 1 until the detail response supplies the real schedule.
		number = 1;
		bid_liner = (LinearLayout) findViewById(R.id.many_per);
		// The tte_sh extra must be present, since equals is called on it. Values other than "0"
		// and "1" leave detail_linear as inflated.
		if (tth_sh.equals("0")) {
			detail_linear.setVisibility(View.GONE);
		} else if (tth_sh.equals("1")) {
			detail_linear.setVisibility(View.VISIBLE);
		}
		hall_action_list = (ListView) findViewById(R.id.hall_action_list);
		task_message = (LinearLayout) findViewById(R.id.task_message);
		task_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopwin(v);
			}
		});
		// Created here once, so that reloads can clear and refill the same list.
		message_list = new ArrayList<>();
	}
	
	@SuppressLint("NewApi")
	public void showPopwin(View v) {
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		final View contentView = mLayoutInflater.inflate(R.layout.hall_detail_message, null);
		final EditText edit_tv = (EditText) contentView.findViewById(R.id.edit_id);
		Button message = (Button) contentView.findViewById(R.id.task_message_id);
		LinearLayout pop_ll_close = (LinearLayout) contentView.findViewById(R.id.pop_ll_close);
		pop_ll_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);// 设置弹出窗体可点击
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		backgroundAlpha(0.7f);
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		popupWindow.setOnDismissListener(new poponDismissListener());//popupWindow关闭监听器，使其屏幕正常
		message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text only shows a prompt, and nothing is sent.
				if (TextUtils.isEmpty(edit_tv.getText().toString())) {
					Toast.makeText(MyJoinTaskDetail.this, "请输入留言内容", Toast.LENGTH_SHORT).show();
				}
				else {
					sendMessage(edit_tv.getText().toString());
				}
			}
		});
	}

	/**
	 * Restores full opacity whenever the popup closes, whether from the close row or after a
	 * successful send.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}
	
	//留言
		private void sendMessage(String message) {
			// Posts the message with the task id in the query string, and with the cached phone
			// and the content in the body. On status 1 it closes the popup, empties message_list
			// and calls getData, which refills the list and sets a new adapter. Without the clear,
			// every earlier message would appear twice.
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("action", "send_message");
			params.addQueryStringParameter("id", id);
			params.addBodyParameter("phone",Config.getCachedPhone(this));
			params.addBodyParameter("content", message);
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://img.tasks.example:8000/api/AppHandler.ashx", params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(MyJoinTaskDetail.this, msg+error.getMessage(), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					JSONObject object;
					try {
						object = new JSONObject(responseInfo.result);
						switch (object.getInt("status")) {
						case 0:
							Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
							break;
						case 1:
							Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
							popupWindow.dismiss();
							message_list.clear();
							getData();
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
		
	public void backgroundAlpha(float bgAlpha)//设置添加屏幕的背景透明度
    {
        // These attributes belong to this activity's window, so the whole screen behind the popup
        // dims together.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }
}
