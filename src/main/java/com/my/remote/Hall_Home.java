/*
 * Shows a paged list of hall items fetched from the server and lets the user narrow it with four
 * filter boxes: region, class, category and sort order. Picking a value in any filter menu stores
 * it in one of the filter fields, sets page to 0, empties arraylist and calls getinit. getinit
 * sends every filter plus the page number and appends the returned items to arraylist.
 * Pull-to-refresh and load-more come in through the ReFlashListView callbacks and move the shared
 * page counter before the same request is sent again.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.my.remote.adapter.Hall_Home_List_Adapter;
import com.my.remote.bean.HallHome_Class;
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

/**
 * Registers itself with the list view as both the refresh and the load-more listener, so onReflash
 * and onLoad below are driven by list gestures.
 */
public class Hall_Home extends Activity implements ReFlashListView.IReflashListener, ReFlashListView.ILoadListener
{
	
	PopupWindow popupWindow;
	
	private ReFlashListView hall_listview_id;
	
	private Hall_Home_List_Adapter list_adapter;
	
	private ArrayList<HallHome_Class> arraylist;
	
	/**
	 * Region filter sent as the "city" parameter; an empty string sends no region, and it starts
	 * from the cached address id.
	 */
	private String city_id = "";
	
	/**
	 * Class filter sent as "type"; empty until a value is picked in the rb2 menu.
	 */
	private String class2_id = "";
	
	private String twm_cat = "";
	
	/**
	 * Sort choice sent as "order"; the ids come from class4_list.
	 */
	private String order = "";
	
	/**
	 * Zero-based page index sent as start_page; 0 means the list is rebuilt from scratch when the
	 * response arrives.
	 */
	private int page = 0;
	
	
	private ImageView release_id;
	private LinearLayout line_menu,hall_home_id;
	
	private ShowPopUtil.RadioButtonLintener radioLintener;
	
	private GetAddress.proviceLinteren linteren;
	
	private GetAddress.cityLinteren city_linteren;
	
	/**
	 * The four filter boxes, handed to the popup helpers so they can clear the checks together.
	 */
	private ArrayList<CheckBox> radioButtons;
	
	private ArrayList<Item> address_provice;
	private ArrayList<Item> address_city;
	private ArrayList<Item> class2_list;
	private ArrayList<Item> class3_list;
	private ArrayList<Item> class4_list;

	int flag;
	
	@ViewInject(R.id.rb1)
	private CheckBox rb1;
	
	@ViewInject(R.id.rb2)
	private CheckBox rb2;
	
	@ViewInject(R.id.rb3)
	private CheckBox rb3;
	
	@ViewInject(R.id.rb4)
	private CheckBox rb4;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 取消标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hall_home);
		ViewUtils.inject(this);
		// ViewUtils.inject must run first because rb1 is an injected field; city_id is set before
		// getinit so the first request is already filtered by the cached region.
		city_id = Config.getCachedAddressId(this);
		rb1.setText(Config.getCachedAddress(this));
		// init has to run before getinit, which uses arraylist and hall_listview_id.
		init();
		initjump();
		getinit();
		findinit();
		// The listeners and lists built here are read only when a filter box becomes checked, so
		// creating them after findinit still works.
		addclass();
	}
	
	private void addclass() {
		
		linteren = new GetAddress.proviceLinteren() {
			
			@Override
			public void Lintener(String id) {
				// "-1" is the id of the entry inserted at index 0 of the province list; it empties
				// city_id so the request carries no region, and it unchecks all filter boxes.
				if (id.equals("-1")) 
				{
					page = 0;
					city_id = "";
					arraylist.clear();
					getinit();
					ShowPopUtil.cleanCheck(radioButtons);
					
				}
				else {
					// these ids load directly without a city sub-menu
					if (TextUtils.equals(id, "1")||TextUtils.equals(id, "2")||TextUtils.equals(id, "9")||TextUtils.equals(id, "22")) 
					{
						page = 0;
						arraylist.clear();
						city_id = id;
						getinit();
					}
					else
					{
						page = 0;
						arraylist.clear();
						city_id = id;
						getinit();
						// Other provinces load at once and also open a city sub-menu; a city
						// picked there replaces city_id through city_linteren.
						address_city = GetAddress.getAddCity2(Hall_Home.this, id, line_menu, rb1, address_city,city_linteren,radioButtons);
					}
				}
			}
		};
		
		city_linteren = new GetAddress.cityLinteren() {
			
			@Override
			public void Lintener(String id) {
				page = 0;
				city_id = id;
				arraylist.clear();
				getinit();
				ShowPopUtil.cleanCheck(radioButtons);
			}
		};
		
		address_provice = GetAddress.getAddProvience(this);
		// Front entry whose id "-1" is handled in the province listener above.
		address_provice.add(0, new Item("-1", "全国"));
		
		// The request is asynchronous, so class2_list fills later and the rb2 menu shows only the
		// items that have arrived so far.
		getClasses();
		
		// Fixed ids for the rb3 menu (sent as twm_cat) and the rb4 menu (sent as order).
		class3_list = new ArrayList<Item>();
		class4_list = new ArrayList<Item>();
		class3_list.add(new Item("1","悬赏"));
		class3_list.add(new Item("2","招标"));
		class4_list.add(new Item("1","截止时间从高到低"));
		class4_list.add(new Item("2","截止时间从低到高"));
		class4_list.add(new Item("3","发布时间从高到低"));
		class4_list.add(new Item("4","发布时间从低到高"));
		
		
		radioButtons = new ArrayList<CheckBox>();
		radioButtons.add(rb1);
		radioButtons.add(rb2);
		radioButtons.add(rb3);
		radioButtons.add(rb4);
	}

	private void initjump() {
		
		release_id.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Hall_Home.this, Hall_Release.class));
			}
		});
		
		hall_home_id.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getClasses() 
	{
		// The list is created before the request, so rb2 always has a list, which stays empty on
		// failure or a non-1 status.
		class2_list = new ArrayList<Item>();
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "job_class");
		utils.send(HttpRequest.HttpMethod.GET, "http://host.example:8000/api/AppHandler.ashx", params, new RequestCallBack<String>() {
			

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(getApplicationContext(), arg1,Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try 
				{
					JSONObject object = new JSONObject(arg0.result);
					
					// Status 0 carries a message in "msg", status 1 carries the items in "list",
					// and other values are ignored.
					switch (object.getInt("status")) {
					
					case 0:
						Toast.makeText(Hall_Home.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
						break;
						
					case 1:
						JSONArray array = object.getJSONArray("list");
						Type listType = new TypeToken<LinkedList<Item>>() {}.getType();  
						Gson gson = new Gson();  
						LinkedList<Item> items = gson.fromJson(array.toString(), listType); 
						for (int i = 0; i < items.size(); i++) 
						{
							class2_list.add(items.get(i));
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

	private void getinit() {
		HttpUtils utils = new HttpUtils();
		// Expiry 0 keeps the xUtils cache from answering a repeated query, so a refresh with the
		// same filters still reaches the server.
		utils.configDefaultHttpCacheExpiry(0);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action","hallhome_list");
		
		// All filters go out on every call, unset ones as empty strings; for example a refresh
		// followed by two load-mores sends start_page "2".
		params.addQueryStringParameter("city", city_id);
		params.addQueryStringParameter("type", class2_id);
		params.addQueryStringParameter("twm_cat", twm_cat);
		params.addQueryStringParameter("order", order);
		params.addQueryStringParameter("start_page", page+"");
		
		utils.send(HttpRequest.HttpMethod.GET, "http://host.example:8000/api/AppHandler.ashx", params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				page--; // the next load asks for this page again
				Toast.makeText(getApplicationContext(), arg1+arg0.getMessage(),Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try 
				{
					JSONObject object = new JSONObject(arg0.result);
					
					switch (object.getInt("status")) {
					
					case 0:
						// Status 0 steps page back the same way a network failure does, so a later
						// load-more asks for the same page again.
						page--;
						Toast.makeText(Hall_Home.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
						break;
						
					case 1:
						
						JSONArray array = object.getJSONArray("list");
						Type listType = new TypeToken<LinkedList<HallHome_Class>>() {}.getType();  
						Gson gson = new Gson();  
						LinkedList<HallHome_Class> tasks = gson.fromJson(array.toString(), listType); 
						// Appends to arraylist, which still holds earlier pages unless a filter
						// change or refresh cleared it.
						for (int i = 0; i < tasks.size(); i++) {
							arraylist.add(tasks.get(i));
						}
						
						// Page 0 replaces the adapter so the list restarts, and a page that
						// arrives before any adapter makes one. Later pages only tell the
						// existing adapter that arraylist has grown.
						if (page == 0 || list_adapter == null) {
							list_adapter = new Hall_Home_List_Adapter(arraylist, Hall_Home.this);
							hall_listview_id.setAdapter(list_adapter);
						}
						else {
							list_adapter.onChangeData(arraylist);
						}
						
						break;

					default:
						break;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(Hall_Home.this, "获取服务器数据故障，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// The click listener is set again on each request; it reads arraylist when the row is
		// clicked.
		hall_listview_id.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					Intent intent = new Intent(Hall_Home.this,Hall_Detail.class);
					// position counts the list header
					intent.putExtra("id", arraylist.get(position-1).getId());
					startActivity(intent);
				
			}
		});
	}


	private void init() {
		arraylist = new ArrayList<HallHome_Class>();
		release_id = (ImageView) findViewById(R.id.release_id);
		hall_listview_id = (ReFlashListView) findViewById(R.id.hall_listview_id);
		line_menu = (LinearLayout) findViewById(R.id.line_menu);
		hall_home_id = (LinearLayout) findViewById(R.id.hall_home_id);
		hall_listview_id.setInterface(this);
		hall_listview_id.setLoadInterface(this);
	}
	
	
	private void findinit()
	{
		// The province menu opens only when rb1 becomes checked; unchecking does nothing here.
		rb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					GetAddress.showSheng(buttonView,Hall_Home.this, line_menu, rb1, address_provice,linteren,radioButtons);
				}
			}
		});	
		
		rb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A new listener replaces the shared radioLintener on every change, checked or
				// not; only a check opens the menu with it.
				radioLintener = new ShowPopUtil.RadioButtonLintener() {
					
					@Override
					public void radiobuttonLintener(String id) {
						page = 0;
						class2_id = id;
						arraylist.clear();
						getinit();
					}
				};
				if (isChecked) {
					ShowPopUtil.showA(rb2,line_menu,class2_list,Hall_Home.this,radioButtons,radioLintener);
				}
			}
		});
		
		rb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				radioLintener = new ShowPopUtil.RadioButtonLintener() {
					
					@Override
					public void radiobuttonLintener(String id) {
						page = 0;
						twm_cat = id;
						arraylist.clear();
						getinit();
					}
				};
				if (isChecked) {
					ShowPopUtil.showA(rb3,line_menu,class3_list,Hall_Home.this,radioButtons,radioLintener);
				}
			}
		});
		
		rb4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				radioLintener = new ShowPopUtil.RadioButtonLintener() {
					
					@Override
					public void radiobuttonLintener(String id) {
						page = 0;
						order = id;
						arraylist.clear();
						getinit();
					}
				};
				if (isChecked) 
				{
					ShowPopUtil.showA(rb4,line_menu,class4_list,Hall_Home.this,radioButtons,radioLintener);
				}
			}
		});
	}



	@Override
	public void onLoad() {
		// After a 2000 ms delay page is raised before getinit so the request asks for the next
		// page; loadComplete is called right after sending, not when the response arrives.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				page++;
				getinit();
				hall_listview_id.loadComplete();
			}
		}, 2000);		
	}

	@Override
	public void onReflash() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() 
			{
				// Resetting page to 0 and clearing the list makes a successful response build a
				// fresh adapter.
				page = 0;
				arraylist.clear();
				getinit();
				hall_listview_id.reflashComplete();				
			}
		}, 2000);
	}

}
