/*
 * Shows the final preview of a release before it is sent, using the HallReleaseBean passed in the
 * starting Intent. setData fills the text fields, totals the costs plus any gold or reward amount,
 * and appends that amount as an extra cost row. setImage builds thumbnails and encoded strings for
 * up to three images. The end button shows a waiting dialog and posts every field as a form; a
 * success opens Hall_Step_End with the server's JSON, and both failure paths only show a toast and
 * close the dialog.
 */
package com.my.remote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.my.remote.adapter.CostAdapter;
import com.my.remote.adapter.NewUsenetAdapter;
import com.my.remote.bean.Cost;
import com.my.remote.bean.HallReleaseBean;
import com.my.remote.utils.MyApplycation;
import com.my.remote.utils.PictureUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class Hall_Last extends Activity 
{
	@ViewInject(R.id.hall_last_id)
	private ImageView hall_last_back;
	
	@ViewInject(R.id.hall_name)
	private Button hall_name;
	
	@ViewInject(R.id.show_title)
	private TextView show_title;
	
	@ViewInject(R.id.show_content)
	private TextView show_content;
	
	@ViewInject(R.id.show_address)
	private TextView show_address;
	
	@ViewInject(R.id.show_time)
	private TextView show_time;
	
	@ViewInject(R.id.show_phone)
	private TextView show_phone;
	
	@ViewInject(R.id.agreement_id)
	private TextView aggreement;//协议
	
	@ViewInject(R.id.hall_money)
	private TextView hall_money;
	
	@ViewInject(R.id.hall_scrool)
	private ScrollView scrollView;
	
	@ViewInject(R.id.show_img)
	private GridView show_img;
	
	private NewUsenetAdapter imgadapter;
	
	@ViewInject(R.id.cost_list)
	private ListView cost_list;
	
	@ViewInject(R.id.step_end_btn)
	private Button step_end_btn;
	
	private CostAdapter adapter;
	
	private ArrayList<Cost> costs;
	
	/**
	 * Encoded image strings sent as img1 to img3; each stays empty when the bean has no path for
	 * that slot.
	 */
	private String img1 = "";
	private String img2 = "";
	private String img3 = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hall_last);
		MyApplycation.getInstence().addTask(this);
		ViewUtils.inject(this);
		scrollView.smoothScrollTo(0, 0);
		// The activity must be started with a Parcelable extra under the key "User"; bean is read
		// here before setData and setImage use it.
		bean = getIntent().getExtras().getParcelable("User");
		// Built once here so the end button can show it, and each upload callback can dismiss it.
		dialog=new AlertDialog.Builder(this).setTitle("正在上传，请稍后...").setMessage("请稍后...").create();
		setData();
		setImage();
	}
	private Dialog dialog;
	private void setImage() 
	{
		// Only non-empty paths add a thumbnail, so the grid holds 0 to 3 images in slot order with
		// blanks skipped.
		ArrayList<Bitmap> list = new ArrayList<Bitmap>();
		if (!TextUtils.isEmpty(bean.getImg1())) {
			Bitmap bitmap1 = PictureUtil.getSmallBitmap(bean.getImg1());
			list.add(bitmap1);
			img1 = PictureUtil.bitmapToString(bean.getImg1());
		}
		
		if (!TextUtils.isEmpty(bean.getImg2())) {
			Bitmap bitmap2 = PictureUtil.getSmallBitmap(bean.getImg2());
			list.add(bitmap2);
			img2 = PictureUtil.bitmapToString(bean.getImg2());
		}
		
		if (!TextUtils.isEmpty(bean.getImg3())) {
			Bitmap bitmap3 = PictureUtil.getSmallBitmap(bean.getImg3());
			list.add(bitmap3);
			img3 = PictureUtil.bitmapToString(bean.getImg3());
		}
		
		imgadapter = new NewUsenetAdapter(this, list);
		show_img.setAdapter(imgadapter);
		
	}
	private void setData() 
	{
		hall_name.setText(bean.getClass_type()+"|"+bean.getType_name());
		show_title.setText(bean.getTitle());
		show_content.setText(bean.getContent());
		show_address.setText(bean.getAddress());
		show_time.setText(bean.getTime());
		show_phone.setText(bean.getPhone());
		
		double money_num = 0;
		// Every cost's money must parse as a double, or parseDouble throws; an empty cost list
		// gives 0.
		for (int i = 0; i < bean.getArrayList().size(); i++) {
			money_num = money_num+Double.parseDouble(bean.getArrayList().get(i).getMoney());
		}
		
		// Gold is checked before money, so money is used only when gold is empty; for example
		// costs "10" and "5.5" with gold "20" show 35.5.
		if (!TextUtils.isEmpty(bean.getGold())) {
			
			hall_money.setText(Double.parseDouble(bean.getGold())+money_num+"");
			// The row is appended after the sum, so it is not counted twice, yet it still appears
			// in the cost list.
			bean.getArrayList().add(new  Cost("", "事务办理预付诚意金", "发布时需要预先支付，事务完成时多退少补", bean.getGold()));
			
		}
		else if (!TextUtils.isEmpty(bean.getMoney())) {
			
			hall_money.setText(Double.parseDouble(bean.getMoney())+money_num+"");
			
			bean.getArrayList().add(new  Cost("", "事务办理悬赏金", "事务悬赏金，发布时需支付托管", bean.getMoney()));
		}
		else { 
			
			hall_money.setText(money_num+"");
		}
		
		adapter = new CostAdapter(this,bean.getArrayList());
		cost_list.setAdapter(adapter);
	}
	
	/**
	 * xUtils binds this handler to the three ids, so it can stay private.
	 */
	@OnClick({R.id.agreement_id,R.id.hall_last_id,R.id.step_end_btn})
	private void onClick(View v)
	{
		switch (v.getId()) 
		{
		
		case R.id.agreement_id:
			startActivity(new Intent(this, ApplyGreenment.class));
			break;
			
		case R.id.hall_last_id:
			finish();
			break;
			
		case R.id.step_end_btn:
			// The dialog goes up before sending, and each callback below closes it.
			dialog.show();
			upData();
			break;

		default:
			break;
		}
	}
	
	private HallReleaseBean bean;
	
	private void upData() 
	{
		// Sent as a form POST; empty img fields go out as empty strings, and gold and money are
		// sent as they are, even when empty.
		AsyncHttpClient client = new AsyncHttpClient();
		
		RequestParams params = new RequestParams();
		params.put("action", "hall_release");
		params.put("class_id", bean.getClass_type_id());
		params.put("address", bean.getAddress_id());
		params.put("title",bean.getTitle());
		params.put("time", bean.getTime());
		params.put("content", bean.getContent());
		params.put("phone", bean.getPhone());
		
		params.put("img1", img1);
		params.put("img2", img2);
		params.put("img3", img3);
		params.put("type", bean.getType());
		params.put("budget", bean.getBudget());
		params.put("gold", bean.getGold());
		params.put("money", bean.getMoney());
		params.put("service", bean.getService());
		
		client.post("http://host.example:8000/api/AppHandler.ashx", params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The whole JSON response goes to the next screen as the "result" string, and this
				// activity stays on the back stack.
				Intent intent = new Intent(Hall_Last.this,Hall_Step_End.class);
				intent.putExtra("result", response.toString());
				startActivity(intent);
				dialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) 
			{
				// Handles failures that arrive with a plain-text body.
				Toast.makeText(getApplicationContext(), "服务器接收数据出错，请重试", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}

			// A failure without a body (no network, a timeout) or with a JSON body comes here.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) 
			{
				Toast.makeText(getApplicationContext(), "服务器接收数据出错，请重试", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
			
		});
	}
	
}
