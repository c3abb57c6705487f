/*
 * Shows one task's details fetched from the app's HTTP handler, lets a signed-in user place a bid,
 * and lets them post a message through a popup. onCreate binds the views, reads the task id from
 * the launching intent, and starts the GET request. The success callback fills the text fields,
 * images, step progress bar and message list. Sending a message posts to the same handler, then
 * clears the list and refetches so the new message appears. The shared fields id, number,
 * message_list and popupWindow carry state between the callbacks.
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

public class Hall_Detail_Task extends Activity {
    @ViewInject(R.id.task_title)
    private TextView title;
    @ViewInject(R.id.task_money)
    private TextView money;
    @ViewInject(R.id.many_money)
    private TextView bid_money;
    @ViewInject(R.id.task_time)
    private TextView time;
    @ViewInject(R.id.task_end)
    private TextView end;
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
    @ViewInject(R.id.task_type)
    private TextView type;

    @ViewInject(R.id.task_image)
    private ImageView image;
    @ViewInject(R.id.draft_img1)
    private ImageView img1;
    @ViewInject(R.id.draft_img2)
    private ImageView img2;
    @ViewInject(R.id.draft_img3)
    private ImageView img3;
    private Button want_bid;
    private LinearLayout task_message;
    private LinearLayout bid_liner;

    /**
     * The task id taken from the intent extra "id". It is sent by getData and sendMessage and
     * passed on to Hall_Bid.
     */
    private String id;
    private ListView hall_action_list;
    private Hall_Action_Adapter adapter;
    /**
     * Holds the messages shown in hall_action_list. getData appends to it, so it must be cleared
     * before a refetch, as sendMessage does.
     */
    private ArrayList<Message_Class> message_list;
    /**
     * PopupWindow对象
     **/
    PopupWindow popupWindow;
    private StepsView stepsView;
    /**
     * The completed step index for stepsView, parsed from the response's "schedule". It stays 0
     * until the first successful response.
     */
    private int number;
    /**
     * Five step labels for stepsView. Their positions 0 to 4 are the values that number is
     * compared against.
     */
    private final String[] labels = {"发任务托管", "投标", "选中标", "中标交易", "支付酬金完成"};

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hall_detail_task);
        // Must run after setContentView, because injection looks the annotated ids up in the
        // inflated layout.
        ViewUtils.inject(this);
        id = getIntent().getStringExtra("id");
        // init must run before getData: the response callback writes to want_bid, bid_liner,
        // hall_action_list and message_list, which init creates.
        init();
        getData();
        // Draws the bar at once with number still 0. The success callback redraws it once the real
        // schedule is known.
        initstepview();

    }

    /**
     * Rebuilds the step bar from the current number. It is called twice, once in onCreate and once
     * after the data arrives, so it must stay safe to call repeatedly.
     */
    private void initstepview() {
        stepsView = (StepsView) findViewById(R.id.stepsView);
        stepsView.setLabels(labels)
                .setBarColorIndicator(0xFFDDDDDD)
                .setProgressColorIndicator(0xFF6ABF3D)
                .setLabelColorIndicator(0xFFBBBBBB)
                .setCompletedPosition(number)
                .drawView();
    }

    /**
     * Sends an asynchronous GET with action=halldetail_task and the task id. The callback runs
     * later and fills the whole screen from the JSON object.
     */
    private void getData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("action", "halldetail_task");
        params.addQueryStringParameter("id", id);
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://img.remote-app.example:8000/api/AppHandler.ashx", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Shows the library's error string followed by the exception message. The
                        // screen keeps whatever it showed before.
                        Toast.makeText(Hall_Detail_Task.this, arg1 + arg0.getMessage(), Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            JSONObject obj = new JSONObject(arg0.result);
                            // Status 0 only shows the server's msg, and status 1 fills the screen.
                            // Any other status does nothing. A missing key or non-JSON body ends
                            // in the JSONException handler below.
                            switch (obj.getInt("status")) {
                                case 0:
                                    Toast.makeText(getApplicationContext(), obj.getString("msg"), Toast.LENGTH_SHORT)
                                            .show();
                                    break;
                                case 1:
                                    // An empty "image" falls back to the bundled app_70 drawable.
                                    // Otherwise the relative path is appended to the site root and
                                    // loaded asynchronously.
                                    if (!TextUtils.isEmpty(obj.getString("image"))) {
                                        BitmapUtils bitmapUtils = new BitmapUtils(
                                                Hall_Detail_Task.this);
                                        bitmapUtils.display(image, "http://www.remote-app.example/" + obj.getString("image"));
                                    } else {
                                        image.setImageResource(R.drawable.app_70);
                                    }

                                    title.setText(obj.getString("title"));
                                    money.setText(obj.getString("money"));
                                    // The response key is literally "bid-money", with a hyphen,
                                    // unlike the underscored keys around it.
                                    bid_money.setText(obj.getString("bid-money"));
                                    time.setText(obj.getString("time"));
                                    String sch = obj.getString("schedule");
                                    // Integer.parseInt expects "schedule" to be a plain integer
                                    // string, for example "3" gives number 3.
                                    number = Integer.parseInt(sch);
                                    // Either condition hides the bid button and shows the end
                                    // label: Config.getDate returning true for the task time, or
                                    // number of 2 or more. For example, a schedule of "2" hides
                                    // bidding even if getDate returns false.
                                    if (Config.getDate(obj.getString("time"))) {
                                        want_bid.setVisibility(View.GONE);
                                        end.setVisibility(View.VISIBLE);
                                    }
                                    if (number >= 2) {
                                        want_bid.setVisibility(View.GONE);
                                        end.setVisibility(View.VISIBLE);
                                    }
                                    nick.setText(obj.getString("release_nick"));
                                    release_time.setText(obj.getString("release_time"));
                                    province.setText(obj.getString("area_province"));
                                    city.setText(obj.getString("area_city"));
                                    need.setText(obj.getString("describe"));

                                    // A reward_type of "1" hides the bid-money row. Any other
                                    // value, including an empty string, shows it.
                                    if ("1".equals(obj.getString("reward_type"))) {
                                        type.setText("悬赏");
                                        bid_liner.setVisibility(View.GONE);
                                    } else {
                                        type.setText("诚意金");
                                        bid_liner.setVisibility(View.VISIBLE);
                                    }

                                    // Each of the three draft images follows the same rule. An
                                    // empty path hides its ImageView; otherwise the image loads
                                    // and a click opens the enlarged viewer for that same URL.
                                    if (!"".equals(obj.getString("img1"))) {
                                        BitmapUtils bitmapUtils = new BitmapUtils(
                                                Hall_Detail_Task.this);
                                        bitmapUtils.display(img1, "http://www.remote-app.example/" + obj.getString("img1"));

                                        setOnClick(img1, "http://www.remote-app.example/" + obj.getString("img1"));
                                    } else {
                                        img1.setVisibility(View.GONE);
                                    }
                                    if (!"".equals(obj.getString("img2"))) {
                                        BitmapUtils bitmapUtils = new BitmapUtils(
                                                Hall_Detail_Task.this);
                                        bitmapUtils.display(img2, "http://www.remote-app.example/" + obj.getString("img2"));

                                        setOnClick(img2, "http://www.remote-app.example/" + obj.getString("img2"));
                                    } else {
                                        img2.setVisibility(View.GONE);
                                    }
                                    if (!"".equals(obj.getString("img3"))) {
                                        BitmapUtils bitmapUtils = new BitmapUtils(
                                                Hall_Detail_Task.this);
                                        bitmapUtils.display(img3, "http://www.remote-app.example/" + obj.getString("img3"));

                                        setOnClick(img3, "http://www.remote-app.example/" + obj.getString("img3"));
                                    } else {
                                        img3.setVisibility(View.GONE);
                                    }

                                    // Redraws the steps now that number holds the server's
                                    // schedule value.
                                    initstepview();

                                    JSONArray array = obj.getJSONArray("list");
                                    Type listType = new TypeToken<LinkedList<Message_Class>>() {
                                    }.getType();
                                    Gson gson = new Gson();
                                    // Gson turns the "list" JSON array into Message_Class objects
                                    // through the LinkedList type token. These are appended rather
                                    // than replacing the list, and a new adapter is set each time.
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
                            // Shown after any JSON parsing failure. Fields set before the failing
                            // key keep their new values.
                            Toast.makeText(Hall_Detail_Task.this, "获取服务器数据故障，请重试", Toast.LENGTH_SHORT).show();
                        }

                    }
                }

        );
    }

    /**
     * Binds a click on iv that opens SpaceImageDetailActivity for url. It passes the view's
     * on-screen position and size along with the image.
     */
    private void setOnClick(final ImageView iv, final String url) {
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Hall_Detail_Task.this, SpaceImageDetailActivity.class);

                // 传递5个参数，x,y,w,h是做放大效果的核心。
                int[] location = new int[2];
                // getLocationOnScreen fills location with the view's top-left x and y in screen
                // pixels.
                iv.getLocationOnScreen(location);
                intent.putExtra("locationX", location[0]);
                intent.putExtra("locationY", location[1]);
                intent.putExtra("images", url);
                intent.putExtra("width", iv.getWidth());
                intent.putExtra("height", iv.getHeight());
                startActivity(intent);

                // Passing 0 and 0 turns off the default window transition, so only the viewer's
                // own effect is visible.
                Hall_Detail_Task.this.overridePendingTransition(0, 0);
            }
        });
    }

    private void init() {
        want_bid = (Button) findViewById(R.id.want_bid);
        bid_liner = (LinearLayout) findViewById(R.id.many_per);
        hall_action_list = (ListView) findViewById(R.id.hall_action_list);
        task_message = (LinearLayout) findViewById(R.id.task_message);

        want_bid.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cached token decides the action. "0" opens Loading, "1" opens Hall_Bid with
                // this task id, and any other value does nothing. The message row below uses the
                // same rule.
                if ("0".equals(Config.getCachedToken(Hall_Detail_Task.this))) {
                    startActivity(new Intent(Hall_Detail_Task.this, Loading.class));
                } else if ("1".equals(Config.getCachedToken(Hall_Detail_Task.this))) {
                    Intent intent = new Intent(Hall_Detail_Task.this, Hall_Bid.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                }
            }
        });
        task_message.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("0".equals(Config.getCachedToken(Hall_Detail_Task.this))) {
                    startActivity(new Intent(Hall_Detail_Task.this, Loading.class));
                } else if ("1".equals(Config.getCachedToken(Hall_Detail_Task.this))) {
                    showPopwin(v);
                }

            }
        });

        // Created here, before getData, so the first response has a list to append to.
        message_list = new ArrayList<Message_Class>();
    }

    /**
     * Builds a new full-screen popup on each call and stores it in popupWindow. The close row, the
     * dismiss listener and sendMessage all act on whichever popup was shown last.
     */
    @SuppressLint("NewApi")
    public void showPopwin(View v) {
        // 加载弹出框的布局
        View contentView = LayoutInflater.from(this).inflate(R.layout.hall_detail_message, null);
        // 初始化对象
        final EditText edit_tv = (EditText) contentView.findViewById(R.id.edit_id);
        Button message_btn = (Button) contentView.findViewById(R.id.task_message_id);
        LinearLayout pop_ll_close = (LinearLayout) contentView.findViewById(R.id.pop_ll_close);
        pop_ll_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        // Gives the focusable popup a background drawable. On older Android versions this is
        // needed before outside touches and the back key will dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
        popupWindow.setTouchable(true); // 设置PopupWindow可触摸
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Dims the activity window to 70% opacity while the popup is open. The dismiss listener
        // set below restores it to 1.
        backgroundAlpha(0.7f);
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new poponDismissListener());
        message_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty input only shows a toast. Text is sent only when it is non-empty, and
                // whitespace-only text still passes this check.
                if (TextUtils.isEmpty(edit_tv.getText().toString())) {
                    Toast.makeText(Hall_Detail_Task.this, "请输入留言内容", Toast.LENGTH_SHORT).show();
                } else {
                    sendMessage(edit_tv.getText().toString());
                }

            }
        });
    }

    /**
     * POSTs the message, with action and id in the query string and phone and content in the body.
     * A status of 1 closes the popup and reloads the task.
     */
    private void sendMessage(final String content) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("action", "send_message");
        params.addQueryStringParameter("id", id);
        // The sender is identified by the phone number cached through Config.
        params.addBodyParameter("phone", Config.getCachedPhone(Hall_Detail_Task.this));
        params.addBodyParameter("content", content);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://img.remote-app.example:8000/api/AppHandler.ashx", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Toast.makeText(Hall_Detail_Task.this, arg1 + arg0.getMessage(), Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            JSONObject obj = new JSONObject(arg0.result);
                            switch (obj.getInt("status")) {
                                case 0:
                                    Toast.makeText(getApplicationContext(), obj.getString("msg"), Toast.LENGTH_SHORT)
                                            .show();
                                    break;
                                case 1:
                                    Toast.makeText(getApplicationContext(), obj.getString("msg"), Toast.LENGTH_SHORT)
                                            .show();
                                    // Dismissing also triggers poponDismissListener, which brings
                                    // the window alpha back to 1.
                                    popupWindow.dismiss();
                                    // Clearing first keeps getData's append from showing every
                                    // earlier message twice.
                                    message_list.clear();
                                    getData();
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(Hall_Detail_Task.this, "获取服务器数据故障，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

        );
    }

    /**
     * Sets the opacity of the whole activity window, from 0.0 (fully transparent) to 1.0 (opaque).
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Attached to each popup, so any way of closing it, whether the close row, back, an outside
     * touch or a successful send, undoes the dimming.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        //在dismiss中恢复透明度
        public void onDismiss() {
            backgroundAlpha(1f);
        }

    }
}
