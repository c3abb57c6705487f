/*
 * Shows one task's details for the current user, loaded by the id passed in the launching intent,
 * and lets the user post a message on it. onCreate wires the views, then getData fetches the task,
 * and its success callback fills the text fields, images and message list, picks which action
 * buttons appear and redraws the two step views from the parsed schedule values. The shared
 * message_list is appended to on every load, so each reload path clears it first. Reloads happen
 * after a result code of 1 from the edit or completion screens, and after a message is posted. The
 * message popup dims the window while open, and its dismiss listener restores it.
 */
package com.my.remote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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

public class MyApplyTaskDetail extends Activity{

	/**
	 * Task id from the "id" intent extra; it is sent with every request and forwarded to the edit
	 * and completion screens.
	 */
	private String id;
	
	@ViewInject(R.id.task_image) private ImageView image;
	@ViewInject(R.id.task_title) private TextView title;
	@ViewInject(R.id.task_money) private TextView money;
	@ViewInject(R.id.many_money) private TextView bid_money;
	
	@ViewInject(R.id.task_time) private TextView time;
	@ViewInject(R.id.task_nick) private TextView nick;
	@ViewInject(R.id.task_release_time) private TextView release_time;
	@ViewInject(R.id.area_1) private TextView province;
	@ViewInject(R.id.area_2) private TextView city;

	@ViewInject(R.id.task_need) private TextView need;
	@ViewInject(R.id.task_type) private TextView type;
	
	/**
	 * Backs the message adapter; init creates it and getData appends to it, so each reload clears
	 * it first to avoid duplicate entries.
	 */
	private ArrayList<Message_Class> message_list;
	
	@ViewInject(R.id.change_task) private Button change_task;
	@ViewInject(R.id.draft_img1) private ImageView img1;
	@ViewInject(R.id.draft_img2) private ImageView img2;
	@ViewInject(R.id.draft_img3) private ImageView img3;
	
	@ViewInject(R.id.comfir_comple) private Button complete;
	
	private StepsView stepsView;
	private StepsView stepsView2;
	/**
	 * Holds the most recently shown popup so the close row and the send callback can dismiss it.
	 */
	PopupWindow popupWindow;
	/**
	 * Completed position for the first step view, parsed from "schedule"; init sets it to 1 until
	 * the first reply arrives.
	 */
	private int number;
	/**
	 * Completed position for the second step view, parsed from "tte_cpt"; it stays 0 until the
	 * first successful load.
	 */
	private int number_id;
	/**
	 * Five labels for the first step view; setCompletedPosition(number) indexes into them.
	 */
	private final String[] labels = {"发任务托管","投标","选中标","中标交易","支付酬金完成"};
	/**
	 * Four labels for the second step view, indexed by number_id.
	 */
	private final String[] labels2 = {"事务已领取","已中标","事务办理中","事务已完成"};
	
	private LinearLayout bid_liner;
	private ListView hall_action_list;
	private Hall_Action_Adapter adapter;
	private LinearLayout task_message;
	@ViewInject(R.id.task_id) private LinearLayout task_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_task_detail);
		// Injection must follow setContentView, because the annotated ids are looked up in the
		// inflated layout.
		ViewUtils.inject(this);
		id = getIntent().getStringExtra("id");
		// init must run before getData, because the success callback appends to message_list and
		// uses bid_liner and hall_action_list, which init creates.
		init();
		getData();
		// Runs before the asynchronous request returns, so the steps first draw with number 1 and
		// number_id 0; getData redraws them once the server values arrive.
		initstepview();
	}

	private void initstepview() {
		stepsView = (StepsView)findViewById(R.id.stepsView);
		stepsView.setLabels(labels)
				 .setBarColorIndicator(Color.rgb(0xDD, 0xDD, 0xDD))
				 .setProgressColorIndicator(Color.rgb(0x6A, 0xBF, 0x3D))
				 .setLabelColorIndicator(Color.rgb(0xBB, 0xBB, 0xBB))
				 .setCompletedPosition(number)
				 .drawView();
		stepsView2 = (StepsView)findViewById(R.id.stepsView2);
		stepsView2.setLabels(labels2)
				 .setBarColorIndicator(Color.rgb(0xDD, 0xDD, 0xDD))
				 .setProgressColorIndicator(Color.rgb(0x6A, 0xBF, 0x3D))
				 .setLabelColorIndicator(Color.rgb(0xBB, 0xBB, 0xBB))
				 .setCompletedPosition(number_id)
				 .drawView();
	}
	/**
	 * Both buttons start a screen with the task id under request code 1; onActivityResult looks
	 * only at the result code.
	 */
	@OnClick({R.id.change_task,R.id.comfir_comple}) private void onClick(View v){
		switch (v.getId()) {
		case R.id.change_task:
			Intent intent = new Intent(this, ChangeTask.class);
			intent.putExtra("id", id);
			startActivityForResult(intent, 1);
			break;
		case R.id.comfir_comple:
			Intent intent1 = new Intent(this, Ace.class);
			intent1.putExtra("id", id);
			startActivityForResult(intent1, 1);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Only a result code of 1 reloads the page; any other result, such as a cancelled screen,
		 // leaves it unchanged.
		 switch(resultCode){
         case 1:
                 message_list.clear();
                 getData();
                 // Runs before the asynchronous reply arrives, so the reply can show the button
                 // again if schedule and tte_cpt are both still 3.
                 complete.setVisibility(View.GONE);
                 break;
         }
	}
	//访问网络数据
	private void getData() {
		HttpUtils utils = new HttpUtils();
		// Sets the default HTTP cache expiry to 1000 ms, so a reload within a second may receive
		// the cached reply.
		utils.configDefaultHttpCacheExpiry(1000);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "halldetail_task");
		params.addQueryStringParameter("id", id);
		utils.send(HttpRequest.HttpMethod.GET, "http://server.example:8000/api/AppHandler.ashx", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(MyApplyTaskDetail.this, arg1+arg0.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject object = new JSONObject(arg0.result);
					// Status 0 shows the server's msg, status 1 carries the task, and any other
					// status is ignored.
					switch (object.getInt("status")) {
					case 0:
						Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						// An empty image path falls back to a bundled drawable instead of a
						// network load.
						if(!TextUtils.isEmpty(object.getString("image"))){
							BitmapUtils bitmapUtils = new BitmapUtils(MyApplyTaskDetail.this);
							bitmapUtils.display(image, "http://www.site.example/" + object.getString("image"));
						}else{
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
						
						// A reward_type of "1" hides the bid-amount section; any other value shows
						// it.
						if("1".equals(object.getString("reward_type"))){
							type.setText("悬赏");
							bid_liner.setVisibility(View.GONE);
						}else{
							type.setText("诚意金");
							bid_liner.setVisibility(View.VISIBLE);
						}
						
						String sch = object.getString("schedule");
						number = Integer.parseInt(sch);
						String tte_cpt = object.getString("tte_cpt");
						number_id = Integer.parseInt(tte_cpt);
						// Trace: schedule "3" with tte_cpt "3" shows task_id and the complete
						// button; schedule "2" shows only task_id; schedule "1" shows only
						// change_task.
						if(number >=2){
							task_id.setVisibility(View.VISIBLE);
						}
						if(number == 3 && Integer.parseInt(tte_cpt)==3){
							complete.setVisibility(View.VISIBLE);
						}else if(number == 1){
							change_task.setVisibility(View.VISIBLE);
						}
						
						// Redraws both step views now that number and number_id hold the parsed
						// values.
						initstepview();
						// Each of the three draft images is either loaded and made tappable, or
						// hidden when its path is empty.
						if(!"".equals(object.getString("img1"))){
							BitmapUtils bitmapUtils = new BitmapUtils(MyApplyTaskDetail.this);
							bitmapUtils.display(img1, "http://www.site.example/" + object.getString("img1"));
							setOnClick(img1,"http://www.site.example/" + object.getString("img1"));
						}else{
							img1.setVisibility(View.GONE);
						}
						if(!"".equals(object.getString("img2"))){
							BitmapUtils bitmapUtils = new BitmapUtils(MyApplyTaskDetail.this);
							bitmapUtils.display(img2, "http://www.site.example/" +object.getString("img2"));
							setOnClick(img2,"http://www.site.example/" + object.getString("img2"));
						}else{
							img2.setVisibility(View.GONE);
						}
						if(!"".equals(object.getString("img3"))){
							BitmapUtils bitmapUtils = new BitmapUtils(MyApplyTaskDetail.this);
							bitmapUtils.display(img3, "http://www.site.example/" +object.getString("img3"));
							setOnClick(img3,"http://www.site.example/" + object.getString("img3"));
						}else{
							img3.setVisibility(View.GONE);
						}
						
						// The "list" array is parsed by Gson into Message_Class objects and
						// appended to message_list, and a new adapter is bound on every load.
						JSONArray array = object.getJSONArray("list");
						Type listType = new TypeToken<LinkedList<Message_Class>>(){}.getType();
						Gson gson = new Gson();
						LinkedList<Message_Class> messages = gson.fromJson(array.toString(), listType);
						for (int i = 0; i < messages.size(); i++) {
							message_list.add(messages.get(i));
						}
						adapter = new Hall_Action_Adapter(getApplicationContext(), message_list);
						hall_action_list.setAdapter(adapter);
						
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * A tap opens SpaceImageDetailActivity with the view's on-screen position, size and image URL;
	 * overridePendingTransition(0, 0) turns off the default activity transition.
	 */
	private void setOnClick(final ImageView iv,final String url) {
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyApplyTaskDetail.this, SpaceImageDetailActivity.class);
				// getLocationOnScreen fills the array with the view's top-left x and y in screen
				// coordinates.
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
		// This is the step position drawn by the first initstepview call, before the server reply.
		number =1;
		bid_liner = (LinearLayout)findViewById(R.id.many_per);
		hall_action_list = (ListView)findViewById(R.id.hall_action_list);
		task_message = (LinearLayout)findViewById(R.id.task_message);
		task_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopwin(v);
			}
		});
		message_list = new ArrayList<Message_Class>();
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void showPopwin(View v) {
		// Inflated with no parent, so the PopupWindow's own size settings decide the layout.
		View contentView = LayoutInflater.from(this).inflate(R.layout.hall_detail_message, null);
		final EditText edit_tv = (EditText)contentView.findViewById(R.id.edit_id);
		Button message = (Button)contentView.findViewById(R.id.task_message_id);
		LinearLayout pop_ll_close = (LinearLayout) contentView.findViewById(R.id.pop_ll_close);
		pop_ll_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// Full-screen and focusable so the EditText can take keyboard input;
		// SOFT_INPUT_ADJUST_RESIZE lets the content resize above the keyboard.
		popupWindow = new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Dims the activity to 70 percent; poponDismissListener restores it however the popup is
		// closed.
		backgroundAlpha(0.7f);
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		popupWindow.setOnDismissListener(new poponDismissListener());
		message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text only shows a prompt and sends nothing; text of only spaces is not
				// empty and is sent.
				if(TextUtils.isEmpty(edit_tv.getText().toString())){
					Toast.makeText(MyApplyTaskDetail.this, "请输入留言内容", Toast.LENGTH_SHORT).show();
				}else{
					sendMessage(edit_tv.getText().toString());
				}
			}
		});
	}

	/**
	 * Posts the typed message for this task: action and id go in the query string, while phone and
	 * content go in the body.
	 */
	private void sendMessage(String content) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "send_message");
		params.addQueryStringParameter("id", id);
		params.addBodyParameter("phone", Config.getCachedPhone(this));
		params.addBodyParameter("content", content);
		utils.send(HttpRequest.HttpMethod.POST, "http://server.example:8000/api/AppHandler.ashx", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(MyApplyTaskDetail.this, arg1+arg0.getMessage(), Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject object = new JSONObject(arg0.result);
					switch (object.getInt("status")) {
					case 0:
						Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
						// Dismissing restores the window alpha through the dismiss listener; the
						// clear and reload then show the new message in the list.
						popupWindow.dismiss();
						message_list.clear();
						getData();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}
	
	/**
	 * Changes the alpha of the activity's own window; the popup is a separate window.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * Restores full opacity after any dismissal of the message popup.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}

}
