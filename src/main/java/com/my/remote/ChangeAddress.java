/*
 * Lets the user pick a province and then a city, and saves the city as the account address. The
 * province list is loaded once in onCreate. Choosing a province through linteren records its id,
 * loads that province's cities and clears any earlier city; choosing a city through cLinteren
 * records cityid. Submitting sends cityid as the address, and on status 1 the city name and id are
 * cached through Config, result code 100 is set, and the screen closes.
 */
package com.my.remote;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.my.remote.bean.Item;
import com.my.remote.utils.Config;
import com.my.remote.utils.GetAddress;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

//更新地址
public class ChangeAddress extends Activity {
	  @ViewInject(R.id.sheng_id)
      private LinearLayout sheng_id;//省份
      @ViewInject(R.id.shi_id)
      private LinearLayout shi_id;//城市
      @ViewInject(R.id.provience_id)
      private TextView provience_id;//省份名
      @ViewInject(R.id.city_id)
      private TextView city_id;//城市名
      @ViewInject(R.id.upaddress)
      private Button upaddress;
      
      /**
       * Province list loaded once in onCreate and handed to the province picker.
       */
      private ArrayList<Item> provience;//省集合
  	  /**
  	   * Reloaded each time a province is picked and null until then; the city button only opens
  	   * the picker once the province text is filled.
  	   */
  	  private ArrayList<Item> city;//市集合
  	  private GetAddress.proviceLinteren linteren;
  	  private GetAddress.cityLinteren cLinteren;
  	  
  	  private String provineceid;//获取省份id
  	  private String cityid;//获取城市id
  	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_address);
		ViewUtils.inject(this);
		provience = GetAddress.getAddProvience(this);
		linteren = new GetAddress.proviceLinteren() {
			
			@Override
			public void Lintener(String id) {
				provineceid = id;
				city = GetAddress.getAddCity(ChangeAddress.this, provineceid);
				// Clearing the city id and name here means a city from an earlier province is
				// never submitted.
				cityid = null;
				city_id.setText("");
			}
		};
		
		cLinteren = new GetAddress.cityLinteren() {
			
			@Override
			public void Lintener(String id) {
				cityid = id;
			}
		};
		initBack();
	}
	
	
	@OnClick({R.id.sheng_id,R.id.shi_id,R.id.upaddress})
	private void onClick(View view)
	{
		switch (view.getId()) {
		case R.id.sheng_id://省
			GetAddress.showSheng(view, this, sheng_id, provience_id,provience,linteren, null);
			break;
		case R.id.shi_id://城市
			// The check reads the province text view, which is passed to showSheng, rather than
			// provineceid.
			if (TextUtils.isEmpty(provience_id.getText().toString())) {
				Toast.makeText(getApplicationContext(), "请选择省份", Toast.LENGTH_SHORT).show();
			}else {
				GetAddress.showCity(this,shi_id,city_id,city,cLinteren,null);
			}
			
			break;
		case R.id.upaddress://提交地址
			upData();
			break;
		default:
			break;
		}
	}
	
	private void upData()
	{
		//访问接口
        HttpUtils utils = new HttpUtils();
  	      RequestParams params = new RequestParams();
  	      params.addQueryStringParameter("action", "change_address");//参数  第一个参数是要传的参数名   第二个是值
  	      params.addQueryStringParameter("phone", Config.getCachedPhone(ChangeAddress.this));//参数  第一个参数是要传的参数名   第二个是值
  	      // The address parameter carries the city id, not its name; it is null if no city has
  	      // been picked since the last province change.
  	      params.addQueryStringParameter("address", cityid);//参数  第一个参数是要传的参数名   第二个是值
  	      utils.send(HttpRequest.HttpMethod.POST, "http://img.app.example:8000/api/AppHandler.ashx", params,
  	    		  new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {//报错提示语
						Toast.makeText(ChangeAddress.this, msg+error.getMessage(), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {//接口返回的json
						try {
							JSONObject json = new JSONObject(responseInfo.result);//json数据  responseInfo.result 就是数据           接口返回json对象
							int status = json.getInt("status");//通过key 获得内容
							switch (status) {//接口返回为0就 服务器出现问题  返回为1就成功
							case 0:
								Toast.makeText(ChangeAddress.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
								break;
							case 1:
								Toast.makeText(ChangeAddress.this, json.getString("msg"), Toast.LENGTH_SHORT).show();//提示语句
								// The name is read from the city view when the response arrives
								// and is stored with the id, so both cached values describe the
								// submitted city.
								Config.cacheAddress(ChangeAddress.this, city_id.getText().toString());
								Config.cacheAddressId(ChangeAddress.this, cityid);
								// Result code 100 goes back to the activity that started this one
								// for a result; a failed or rejected submit sets no result and
								// stays open.
								setResult(100);
								ChangeAddress.this.finish();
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
	 * Back closes the screen without setting a result, so the caller gets the default cancelled
	 * code.
	 */
	private void initBack()
	{
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
