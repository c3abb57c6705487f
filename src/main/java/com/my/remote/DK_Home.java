/*
 * Shows a paged list of clients that can be filtered by region, industry, user type and a
 * recommend/quality screen, and opens a detail page when a row is tapped. onCreate reads the
 * cached address id, registers the pull-to-refresh and load-more callbacks, fires the first list
 * request, wires the four filter check boxes and builds the option lists. Every filter choice and
 * every refresh sets page back to 0, clears dklist_bean and calls getdk_list again; load-more
 * raises page and appends. getdk_list sends the four filter ids plus page to the server and pushes
 * the parsed rows into the adapter. The industry options come from a separate request made once at
 * startup.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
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
import com.my.remote.adapter.DK_Home_Adapter;
import com.my.remote.bean.DKHome_Bean;
import com.my.remote.bean.Item;
import com.my.remote.utils.Config;
import com.my.remote.utils.GetAddress;
import com.my.remote.utils.ReFlashListView;
import com.my.remote.utils.ShowPopUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 大客首页
public class DK_Home extends Activity implements ReFlashListView.IReflashListener, ReFlashListView.ILoadListener {
    /**
     * Province selection callback built in addData; it is handed to GetAddress.showSheng when rb1
     * becomes checked.
     */
    private GetAddress.proviceLinteren linteren;
    /**
     * Passed to GetAddress.getAddCity2 from the province callback. It is assigned after linteren,
     * but linteren only reads it when called, so it is already set by then.
     */
    private GetAddress.cityLinteren city_linteren;// 点击后展示市的接口
    /**
     * One field shared by rb2, rb3 and rb4. Each of their change listeners overwrites it, so it
     * always holds the callback of the box that changed last.
     */
    private ShowPopUtil.RadioButtonLintener radioLintener;
    /**
     * Province options. A "全国" entry with id "-1" is inserted at index 0 in addData.
     */
    private ArrayList<Item> address_provice;
    private ArrayList<Item> address_city;
    private ArrayList<Item> screen;
    /**
     * Starts empty and is filled asynchronously by getClasses. rb2 shows it in its popup.
     */
    private ArrayList<Item> classes;// 所有行业
    private ArrayList<Item> type;
    /**
     * Rows gathered across pages. Load-more appends to it, and a new filter or a refresh clears
     * it. The adapter and the item click handler both index into this list.
     */
    private ArrayList<DKHome_Bean> dklist_bean;// 代客列表
    /**
     * The four filter boxes in order rb1 to rb4. They are passed to the popup helpers and to
     * ShowPopUtil.cleanCheck so the check state can be managed as a group.
     */
    private ArrayList<CheckBox> radioButtons;

    @ViewInject(R.id.xianshi_id)
    private LinearLayout xianshi_id;
    @ViewInject(R.id.dk_list)
    private ReFlashListView dk_list;
    @ViewInject(R.id.rb1)
    private CheckBox rb1;
    @ViewInject(R.id.rb2)
    private CheckBox rb2;
    @ViewInject(R.id.rb3)
    private CheckBox rb3;
    @ViewInject(R.id.rb4)
    private CheckBox rb4;

    /**
     * These four ids go out as query parameters on every list request. They stay empty until the
     * matching filter is chosen, except address_id, which starts from the cached address.
     */
    private String address_id = "";// 地区id
    private String classes_id = "";// 行业的id
    private String type_id = "";// 用户类型的id
    private String screen_id = "";// 筛选的id

    /**
     * start_page sent with each list request. It is reset to 0 by filters and refresh, raised by
     * onLoad and lowered again when a request fails or returns a status other than 1.
     */
    private int page = 0;// 页面
    private DK_Home_Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dk_home);
        ViewUtils.inject(this);
        // Set before getdk_list runs, so the very first list request is already filtered by the
        // cached address.
        address_id = Config.getCachedAddressId(this);// 初始化为当前地址
        rb1.setText(Config.getCachedAddress(DK_Home.this));
        // init must come before getdk_list because the request's success callback appends into
        // dklist_bean.
        init();
        getdk_list();
        findinit();
        addData();
    }

    private void init() {
        dklist_bean = new ArrayList<DKHome_Bean>();
        // Registers this activity as both the pull-to-refresh listener and the load-more listener,
        // which are onReflash and onLoad.
        dk_list.setInterface(this);
        dk_list.setLoadInterface(this);
    }

    private void addData() {
        linteren = new GetAddress.proviceLinteren() {//点击省后的接口
            @Override
            public void Lintener(String id) {
                // "-1" is the "全国" entry added below. Choosing it drops the region filter by
                // sending an empty address and unchecks all four boxes.
                if (id.equals("-1")) {
                    page = 0;
                    address_id = "";
                    dklist_bean.clear();
                    getdk_list();
                    ShowPopUtil.cleanCheck(radioButtons);
                } else if (TextUtils.equals(id, "1") || TextUtils.equals(id, "2")
                        || TextUtils.equals(id, "9") || TextUtils.equals(id, "22")) {
                    // For these four ids the list reloads with the new region and no city popup is
                    // opened.
                    page = 0;
                    dklist_bean.clear();
                    address_id = id;
                    getdk_list();
                } else {
                    // Any other province also reloads the list, then asks getAddCity2 for its
                    // cities. The list it returns replaces address_city.
                    page = 0;
                    dklist_bean.clear();
                    address_id = id;
                    getdk_list();
                    address_city = GetAddress.getAddCity2(DK_Home.this, id, xianshi_id,
                            rb1, address_city, city_linteren, radioButtons);
                }
            }
        };
        city_linteren = new GetAddress.cityLinteren() {//点击市后的内容
            @Override
            public void Lintener(String id) {
                // A city choice replaces the province id in address_id, so only the narrower
                // region is sent.
                page = 0;
                address_id = id;
                dklist_bean.clear();
                getdk_list();
                ShowPopUtil.cleanCheck(radioButtons);
            }
        };
        address_provice = GetAddress.getAddProvience(this);
        // Index 0 puts the "全国" option first in the province popup.
        address_provice.add(0, new Item("-1", "全国"));//省中没有该选项，需手动添加
        // The request is asynchronous, so classes may still be empty if rb2 is opened right away.
        getClasses();// 行业的地址也是后台提供的，先做个预存

        // User type and screen options are fixed two-entry lists. The "0" or "1" ids become
        // type_id or screen_id.
        type = new ArrayList<Item>();
        type.add(new Item("0", "个人"));
        type.add(new Item("1", "企业"));

        screen = new ArrayList<Item>();
        screen.add(new Item("0", "推荐"));
        screen.add(new Item("1", "优质"));

        // Built after the listeners in findinit are set, but those listeners only read
        // radioButtons when a box changes.
        radioButtons = new ArrayList<CheckBox>();
        radioButtons.add(rb1);
        radioButtons.add(rb2);
        radioButtons.add(rb3);
        radioButtons.add(rb4);
    }

    // 获得所有的行业
    private void getClasses() {
        // The list is created before the request so rb2 always has a non-null list to show.
        classes = new ArrayList<Item>();
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("action", "job_class");
        http.send(HttpRequest.HttpMethod.GET, "http://img.remote-app.example:8000/api/AppHandler.ashx", params,
                new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Toast.makeText(getApplicationContext(), arg1, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject job = new JSONObject(arg0.result);
                    // Status 0 shows the server message, status 1 carries the list, and any other
                    // status is ignored.
                    int status = job.getInt("status");
                    switch (status) {
                        case 0:
                            Toast.makeText(DK_Home.this, job.getString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            JSONArray array = job.getJSONArray("list");
                            // A TypeToken is needed because Gson cannot recover the element type
                            // of a generic LinkedList on its own.
                            Type listType = new TypeToken<LinkedList<Item>>() {
                            }.getType();
                            Gson gson = new Gson();
                            LinkedList<Item> items = gson.fromJson(array.toString(), listType);
                            for (int i = 0; i < items.size(); i++) {
                                classes.add(items.get(i));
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

    // 获得大客列表
    public void getdk_list() {

        HttpUtils http = new HttpUtils();
        // Sets the default HTTP cache expiry of this HttpUtils instance to 1000 ms.
        http.configDefaultHttpCacheExpiry(1000L);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("action", "helper_list");
        params.addQueryStringParameter("address", address_id);
        params.addQueryStringParameter("classes", classes_id);
        params.addQueryStringParameter("type", type_id);
        params.addQueryStringParameter("screen", screen_id);
        // page is sent as a decimal string, for example page 2 goes out as start_page=2.
        params.addQueryStringParameter("start_page", page + "");
        http.send(HttpRequest.HttpMethod.GET, "http://img.remote-app.example:8000/api/AppHandler.ashx", params,
                new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                page--; // the next load asks for this page again
                Toast.makeText(DK_Home.this, arg1 + arg0.getMessage(), Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject jsonObject = new JSONObject(arg0.result);
                    switch (jsonObject.getInt("status")) {
                        case 1:
                            JSONArray array = jsonObject.getJSONArray("list");
                            Type listType = new TypeToken<LinkedList<DKHome_Bean>>() {
                            }.getType();
                            Gson gson = new Gson();
                            LinkedList<DKHome_Bean> helpers = gson.fromJson(array.toString(),
                                    listType);
                            for (int i = 0; i < helpers.size(); i++) {
                                dklist_bean.add(helpers.get(i));
                            }
                            // On the first page, or before any adapter exists, a new adapter is
                            // bound. Later pages hand the grown list to the existing adapter.
                            if (page == 0 || adapter == null) {
                                adapter = new DK_Home_Adapter(DK_Home.this, dklist_bean);
                                dk_list.setAdapter(adapter);
                            } else {
                                adapter.onChangeData(dklist_bean);
                            }

                            break;

                        default:
                            // Any status other than 1 rolls page back as well, so the next
                            // load-more asks for the same page again.
                            page--;
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error leaves page and dklist_bean unchanged and only shows a retry
                    // message.
                    Toast.makeText(DK_Home.this, "获取服务器数据故障，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Re-registered on every list request. It reads dklist_bean at click time, so it always
        // sees the current rows.
        dk_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent(DK_Home.this, DK_Detail.class);
                // The row position is shifted down by one before indexing, so position 1 opens the
                // first bean. The bean id is passed to DK_Detail as "id".
                intent.putExtra("id", dklist_bean.get(arg2 - 1).getId());
                startActivity(intent);
            }
        });
    }

    private void findinit() {
        rb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // The province popup opens only when rb1 becomes checked. Unchecking does nothing
                // here.
                if (arg1) {
                    GetAddress.showSheng(arg0, DK_Home.this, xianshi_id, rb1, address_provice,
                            linteren, radioButtons);
                }
            }
        });
        rb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // The callback is rebuilt on every change, including unchecking, but the popup
                // opens only on checking.
                radioLintener = new ShowPopUtil.RadioButtonLintener() {

                    @Override
                    public void radiobuttonLintener(String id) {
                        // An industry choice restarts from page 0 with the new classes_id. The
                        // other filters are kept.
                        page = 0;
                        classes_id = id;
                        dklist_bean.clear();
                        getdk_list();
                    }
                };
                if (arg1) {
                    ShowPopUtil.showA(rb2, xianshi_id, classes, DK_Home.this, radioButtons,
                            radioLintener);
                }
            }
        });
        rb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                radioLintener = new ShowPopUtil.RadioButtonLintener() {

                    @Override
                    public void radiobuttonLintener(String id) {
                        // The user-type choice ("0" or "1") restarts the list from page 0.
                        page = 0;
                        type_id = id;
                        dklist_bean.clear();
                        getdk_list();
                    }
                };
                if (arg1) {
                    ShowPopUtil.showA(rb3, xianshi_id, type, DK_Home.this, radioButtons,
                            radioLintener);
                }
            }
        });
        rb4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                radioLintener = new ShowPopUtil.RadioButtonLintener() {

                    @Override
                    public void radiobuttonLintener(String id) {
                        // The screen choice ("0" or "1") restarts the list from page 0.
                        page = 0;
                        screen_id = id;
                        dklist_bean.clear();
                        getdk_list();
                    }
                };
                if (arg1) {
                    ShowPopUtil.showA(rb4, xianshi_id, screen, DK_Home.this, radioButtons,
                            radioLintener);
                }
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    public void onLoad() {
        // After a 2 second delay, page goes up by one and the next page is requested. For example,
        // page 0 becomes a request with start_page=1. loadComplete is called as soon as the
        // request has been sent.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                page++;
                getdk_list();
                dk_list.loadComplete();
            }
        }, 2000);
    }

    @Override
    public void onReflash() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // After a 2 second delay the list is rebuilt from page 0. The filter ids are not
                // changed.
                page = 0;
                dklist_bean.clear();
                getdk_list();
                dk_list.reflashComplete();

            }
        }, 2000);
    }
}
