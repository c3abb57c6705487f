package com.my.remote;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.my.remote.adapter.Hall_Home_List_Adapter;
import com.my.remote.bean.HallHome_Class;
import com.my.remote.utils.Config;
import com.my.remote.utils.MyApplycation;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面：首页、资讯、消息、我的
 */
public class Home_PageTab extends TabActivity {
	private TabHost host;
	private RadioGroup rg;
	private View home;
	private ListView newesttast_listviewid;
	private ArrayList<HallHome_Class> arraylist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.homepagetab);
		MyApplycation.getInstence().addActivity(this);
		initHome();
		initTabHost();
		rg = (RadioGroup) findViewById(R.id.group);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				switch (arg1) {
				case R.id.select_01:
					host.setCurrentTabByTag("TAB1");
					break;
				case R.id.select_02:
					host.setCurrentTabByTag("TAB2");
					break;
				case R.id.select_03:
					host.setCurrentTabByTag("TAB3");
					break;
				case R.id.select_04:
					host.setCurrentTabByTag("TAB4");
					break;
				}
			}
		});
	}

	private void initTabHost() {
		host = getTabHost();
		host.addTab(host.newTabSpec("TAB1").setIndicator("A").setContent(new TabHost.TabContentFactory() {

			@Override
			public View createTabContent(String tag) {
				return home;
			}
		}));
		host.addTab(TabAddView("TAB2", "B", new Intent(this, Information.class)));
		host.addTab(TabAddView("TAB3", "C", new Intent(this, Home_Message.class)));
		host.addTab(TabAddView("TAB4", "D", new Intent(this, Info.class)));
	}

	private TabHost.TabSpec TabAddView(String tag, String label, Intent intent) {
		return host.newTabSpec(tag).setIndicator(label).setContent(intent);
	}

	/**
	 * 首页
	 */
	private void initHome() {
		home = LayoutInflater.from(this).inflate(R.layout.home_page, null);
		((TextView) home.findViewById(R.id.diquid)).setText(Config.getCachedAddress(this));
		int[] ids = { R.id.hall_id, R.id.more_hall, R.id.dike_id, R.id.job, R.id.information_id,
				R.id.community_id, R.id.search_id, R.id.safeguard, R.id.complain_id,
				R.id.greenhand_id, R.id.apply_job, R.id.weizhi };
		for (int id : ids) {
			home.findViewById(id).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Class<?> cls = null;
					switch (v.getId()) {
					case R.id.hall_id:
					case R.id.more_hall:
						cls = Hall_Home.class;
						break;
					case R.id.dike_id:
						cls = DK_Home.class;
						break;
					case R.id.job:
						cls = AllService_01.class;
						break;
					case R.id.information_id:
						cls = Information.class;
						break;
					case R.id.community_id:
						cls = LoveHlep.class;
						break;
					case R.id.search_id:
						cls = SearchThing.class;
						break;
					case R.id.safeguard:
						cls = Safeguard.class;
						break;
					case R.id.complain_id:
						cls = MainActivity.class;
						break;
					case R.id.greenhand_id:
						cls = GreenHard.class;
						break;
					case R.id.apply_job:
						cls = Hall_Release.class;
						break;
					case R.id.weizhi:
						cls = Location.class;
						break;
					}
					startActivity(new Intent(Home_PageTab.this, cls));
				}
			});
		}
		newesttast_listviewid = (ListView) home.findViewById(R.id.newesttast_listviewid);
		newesttast_listviewid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Home_PageTab.this, Hall_Detail.class);
				intent.putExtra("id", arraylist.get(position).getId());
				startActivity(intent);
			}
		});
		getData();
	}

	/**
	 * 最新任务
	 */
	private void getData() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "hallhome_list");
		params.addQueryStringParameter("city", Config.getCachedAddressId(this));
		params.addQueryStringParameter("type", "");
		params.addQueryStringParameter("twm_cat", "");
		params.addQueryStringParameter("order", "3");
		params.addQueryStringParameter("start_page", "0");
		utils.send(HttpRequest.HttpMethod.GET, "http://host.example:8000/api/AppHandler.ashx", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(getApplicationContext(), arg1 + arg0.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject object = new JSONObject(arg0.result);
					switch (object.getInt("status")) {
					case 0:
						Toast.makeText(Home_PageTab.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Type listType = new TypeToken<ArrayList<HallHome_Class>>() {
						}.getType();
						arraylist = new Gson().fromJson(object.getJSONArray("list").toString(), listType);
						newesttast_listviewid.setAdapter(new Hall_Home_List_Adapter(arraylist, Home_PageTab.this));
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
