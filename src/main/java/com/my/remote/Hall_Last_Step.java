/*
 * Second screen of a release flow. It takes the HallReleaseBean passed in under the "User" extra
 * and offers a radio group that switches between type "2" and type "1", showing a different input
 * section for each. It loads the selectable services from the server into a checkable list. On
 * next, it checks the fields the current type needs, writes budget, gold, money and the ticked
 * services into the bean, and forwards the bean to Hall_Last under the same key.
 */
package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.my.remote.adapter.Hall_Service_Adapter;
import com.my.remote.bean.Cost;
import com.my.remote.bean.HallReleaseBean;
import com.my.remote.utils.EdittextUtil;
import com.my.remote.utils.MyApplycation;
import com.my.remote.utils.RadioGroup;
import com.my.remote.utils.TestListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Hall_Last_Step extends Activity {
	@ViewInject(R.id.radiogroup_id)
	private RadioGroup radioGroup;
	@ViewInject(R.id.radiobutton1_id)
	private RadioButton radioButton1;
	@ViewInject(R.id.radiobutton2_id)
	private RadioButton radioButton2;
	@ViewInject(R.id.budget_01)
	private EditText budget_01;
	@ViewInject(R.id.budget_02)
	private EditText budget_02;
	@ViewInject(R.id.money)
	private EditText money;
	@ViewInject(R.id.hall_service_list)
	private TestListView service_list;
	/**
	 * Services in the order the server sent them; addservice reads adapter.mCheck by the same
	 * index, so the two must stay in step.
	 */
	private ArrayList<Cost> arrayList;
	private Hall_Service_Adapter adapter;
	@ViewInject(R.id.hall_last_id)
	private ImageView hall_last_id;
	@ViewInject(R.id.next_id)
	private Button next;
	@ViewInject(R.id.check_money)
	private CheckBox check_money;
	@ViewInject(R.id.gold)
	private EditText gold;
	@ViewInject(R.id.xuanshang_id)
	private LinearLayout xuanshang_id;
	@ViewInject(R.id.zhaobiao_id)
	private LinearLayout zhaobiao_id;
	/**
	 * Bean received from the previous screen; type, budget, gold, money and services are written
	 * into it before it is forwarded.
	 */
	private HallReleaseBean userBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hall_last_step);
		MyApplycation.getInstence().addTask(this);
		// The activity must be started with a Bundle holding a "User" parcelable; type "2" set
		// here is the same value radiobutton1 sets, so the bean has a type before any radio
		// change.
		userBean = getIntent().getExtras().getParcelable("User");
		userBean.setType("2");
		userBean.setType_name("招标模式");		
		// Injection fills every @ViewInject field and binds the @OnClick method, so no view field
		// can be used before this call.
		ViewUtils.inject(this);
		EdittextUtil.setPricePoint(budget_01);
		EdittextUtil.setPricePoint(budget_02);
		EdittextUtil.setPricePoint(gold);
		EdittextUtil.setPricePoint(money);
		// A radio change only swaps the visible section and the type code; the next button's
		// validation follows the type set here.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {;

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radiobutton1_id:
					xuanshang_id.setVisibility(View.GONE);
					zhaobiao_id.setVisibility(View.VISIBLE);
					userBean.setType("2");
					userBean.setType_name("招标模式");
					break;
				case R.id.radiobutton2_id:
					zhaobiao_id.setVisibility(View.GONE);
					xuanshang_id.setVisibility(View.VISIBLE);
					userBean.setType("1");
					userBean.setType_name("悬赏模式");
					break;
				default:
					break;
				}
			}
		});
		// The request is asynchronous; until its reply arrives the adapter stays null, which
		// addservice allows for.
		getService();
		initback();
	}

	private void getService() {
		// A fresh list on each call; the reply callback appends to the list created here.
		arrayList = new ArrayList<Cost>();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("action", "job_service");
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://img.example:8000/api/AppHandler.ashx", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							JSONObject object = new JSONObject(response.result);
							// Status 0 shows the server's msg, status 1 carries the service list,
							// and any other value is ignored; a malformed reply only prints its
							// JSONException.
							switch (object.getInt("status")) {
							case 0:
								Toast.makeText(Hall_Last_Step.this,object.getString("msg"), Toast.LENGTH_SHORT).show();
								break;
							case 1:
								JSONArray array = object.getJSONArray("list");
								// The TypeToken keeps the generic element type so Gson builds Cost
								// objects rather than maps.
								Type type = new TypeToken<LinkedList<Cost>>() {
								}.getType();
								LinkedList<Cost> costs = new Gson()
										.fromJson(array.toString(), type);
								for (int j = 0; j < costs.size(); j++) {
									arrayList.add(costs.get(j));
								}
								// The adapter is created only after the list is filled, over
								// arrayList itself, so its rows and checks share arrayList's
								// indices.
								adapter = new Hall_Service_Adapter(
										getApplicationContext(), arrayList);
								service_list.setAdapter(adapter);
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
	 * The check_money click reaches the default branch; its checked state is read later by the
	 * next button.
	 */
	@OnClick({R.id.hall_last_id, R.id.next_id, R.id.agreement_id,
			R.id.check_money })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.hall_last_id:
			finish();
			break;
		case R.id.next_id:
			// Each break inside these checks leaves the whole switch, so a failed check shows its
			// toast and skips the save and navigation below. Type "2" needs both budget bounds,
			// plus gold when check_money is ticked; type "1" needs only money.
			if(userBean.getType().equals("2")){
				if(TextUtils.isEmpty(budget_01.getText().toString())||TextUtils.isEmpty(budget_02.getText().toString())){
					Toast.makeText(this, "请完善信息之后，重试...", Toast.LENGTH_SHORT).show();					
					break;
				}else {
					if(check_money.isChecked()){
						if(TextUtils.isEmpty(gold.getText().toString())){
							Toast.makeText(this, "诚意金不能为空", Toast.LENGTH_SHORT).show();
							break;
						}
					}					
				}				
			}else if(userBean.getType().equals("1")){
				if(TextUtils.isEmpty(money.getText().toString())){
					Toast.makeText(this, "请完善信息之后，重试...", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			// Budget is stored as the two bounds joined by a dash, e.g. 100 and 500 give
			// "100-500".
			userBean.setBudget(budget_01.getText().toString() + "-" + budget_02.getText().toString());			
			// Gold is kept only for a ticked type "2"; otherwise it is set to "" so a value typed
			// earlier is not forwarded.
			if(check_money.isChecked()&&userBean.getType().equals("2")){
				userBean.setGold(gold.getText().toString());
			}else{
				userBean.setGold("");
			}
			userBean.setMoney(money.getText().toString());
			// Services must be written into the bean before it is put into the Bundle below.
			addservice();
			Intent last_intent = new Intent(this, Hall_Last.class);
			Bundle b = new Bundle();
			b.putParcelable("User", userBean);
			last_intent.putExtras(b);
			startActivity(last_intent);
			break;
		case R.id.agreement_id:
			Intent intent = new Intent(this, ApplyGreenment.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a comma-terminated id string and the matching Cost list from the ticked rows. For
	 * example, ticks on rows 0 and 2 with ids 4 and 9 give "4,9,". With nothing ticked, or no list
	 * loaded yet, both results are empty.
	 */
	private void addservice() {
		String ids = "";
		ArrayList<Cost> addlist = new ArrayList<Cost>();
		// the service list may not have loaded yet
		if (adapter != null) {
			for (int j = 0; j < adapter.mCheck.size(); j++) {
				if (adapter.mCheck.get(j)) {
					ids = ids + arrayList.get(j).getId() + ",";
					addlist.add(arrayList.get(j));
				}
			}
		}
		userBean.setService(ids);
		userBean.setArrayList(addlist);
	}
	
	private void initback(){
		hall_last_id.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
