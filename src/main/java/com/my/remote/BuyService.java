/*
 * Lists the services the user has bought, page by page, from the buy_server request. page and
 * arrayList are shared by every fetch. onReflash resets page to 0 and clears the list, and onLoad
 * advances page. Data appends each returned page to arrayList, building a new adapter for page 0
 * and otherwise passing the grown list to the existing one. A failed fetch steps page back so the
 * next load asks for the same page again. Tapping a row opens ServiceDetail with that service's
 * id.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.my.remote.adapter.BuyServiceAdapter;
import com.my.remote.bean.ServeBean;
import com.my.remote.utils.Config;
import com.my.remote.utils.ReFlashListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//已购买的服务
public class BuyService extends Activity implements ReFlashListView.IReflashListener,ReFlashListView.ILoadListener{
	private ReFlashListView job_list;//接口访问联网数据赋值listview中
	/**
	 * Starts at 0. A failed first fetch leaves it at -1, and the next onLoad then asks for page 0
	 * again.
	 */
	private int page = 0;//当前页码数
	private BuyServiceAdapter adapter;
	/**
	 * Grows across pages and is the list the adapter shows; onReflash clears it before fetching
	 * again.
	 */
	private ArrayList<ServeBean> arrayList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_job);
		
		// init must run first, because Data uses job_list and appends to arrayList.
		init();
		Data();
	}
	
	private void Data()
	{
		HttpUtils utils = new HttpUtils();
		utils.configDefaultHttpCacheExpiry(1000);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "buy_server");//参数  第一个参数是要传的参数名   第二个是值
		params.addQueryStringParameter("start_page", page+"");
		params.addQueryStringParameter("phone", Config.getCachedPhone(BuyService.this));
		utils.send(HttpRequest.HttpMethod.GET, "http://img.app.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {//报错提示语
						page--; // the next load asks for this page again
						Toast.makeText(BuyService.this, msg+error.getMessage(), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {//接口返回的json
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);//json数据  responseInfo.result 就是数据           接口返回json对象
							int status = jsonObject.getInt("status");//通过key 获得内容
							switch (status) {//接口返回为0就 服务器出现问题  返回为1就成功
							case 0:
								// Same step back as on network failure: if page 3 is rejected,
								// page drops to 2 and the next onLoad asks for page 3 again.
								page--;
								Toast.makeText(BuyService.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
								break;
							case 1:
								JSONArray array = jsonObject.getJSONArray("list");
								//赋值
				                  Type type=new TypeToken<LinkedList<ServeBean>>(){}.getType();
				                   Gson gson=new Gson(); 
						          LinkedList<ServeBean> services=gson.fromJson(array.toString(), type);
				                   for (int i = 0; i < services.size(); i++) {
									arrayList.add(services.get(i));
								}
				                // The adapter == null check covers a later page arriving before
				                // any page 0 has succeeded; otherwise the existing adapter gets
				                // the grown list.
				                if (page == 0 || adapter == null) {
				                	adapter = new BuyServiceAdapter(BuyService.this, arrayList);
			    					job_list.setAdapter(adapter);
								}else {
									adapter.onDataChange(arrayList);
								}
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(BuyService.this, "获取服务器数据故障，请重试", Toast.LENGTH_SHORT).show();
						}
					}					
		});
		
		// The listener is set again on every fetch, and each call replaces the previous one.
		job_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(BuyService.this, ServiceDetail.class);
				// The list position is one ahead of arrayList, so position 1 opens
				// arrayList.get(0).
				intent.putExtra("id", arrayList.get(position - 1).getId());
				BuyService.this.startActivity(intent);
			}
		});
	}
	

	private void init()
	{
		job_list = (ReFlashListView) findViewById(R.id.job_list);
		job_list.setInterface(this);
		job_list.setLoadInterface(this);
		arrayList = new ArrayList<ServeBean>();
	}

	@Override
	public void onLoad() {
		Handler handler = new Handler();
		// Runs after 2000 ms on the thread that created the Handler. loadComplete is called right
		// after the request is sent, not when the response arrives.
		handler.postDelayed(new Runnable() {
			
			public void run() {
				page++;
				Data();
				job_list.loadComplete();
			}
		}, 2000);
		
	}

	@Override
	public void onReflash() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			public void run() {
				// Reset before Data so the new fetch starts from page 0 into an empty list.
				page = 0;
				arrayList.clear();
				Data();
				job_list.reflashComplete();
			}
		}, 2000);
		
	}
	
}
