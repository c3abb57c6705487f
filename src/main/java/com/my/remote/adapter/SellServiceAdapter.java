/*
 * Shows a list of ServeBean orders in rows built from the sell_service layout, and lets the user
 * accept an order that has not been accepted yet. getView reuses row views through a ViewHolder
 * stored in each view's tag, then fills in the icon, status label, name, phone and money, and sets
 * the first button to call receive. receive sends a GET request with the "receive" action and the
 * order id. If the JSON reply has status 1, receive sets that bean's tag to "1" and refreshes the
 * list, so the next bind hides the button. The same list field is read by getView, the click
 * handler and receive, and onDataChange replaces it as a whole.
 */
package com.my.remote.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.my.remote.R;
import com.my.remote.bean.ServeBean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SellServiceAdapter extends BaseAdapter {

	/**
	 * The list behind the rows; it is read on every bind and every click, and onDataChange swaps
	 * the reference.
	 */
	private ArrayList<ServeBean> arrayList;
	private Context context;

	public SellServiceAdapter(Context context, ArrayList<ServeBean> arrayList) {
		this.arrayList = arrayList;
		this.context = context;
	}

	/**
	 * Replaces the list reference and rebinds the visible rows from the new list.
	 */
	public void onDataChange(ArrayList<ServeBean> arrayList) {
		this.arrayList = arrayList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so after onDataChange the same id can name a different order.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflation and the findViewById lookups run once per row view; a recycled view gets its
		// holder back from the tag instead.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sell_service, null);
			viewHolder.sell_flag = (TextView) convertView
					.findViewById(R.id.sell_flag);
			viewHolder.sell_icon = (ImageView) convertView
					.findViewById(R.id.sell_icon);
			viewHolder.sell_name = (TextView) convertView
					.findViewById(R.id.sell_name);
			viewHolder.sell_phone = (TextView) convertView
					.findViewById(R.id.sell_phone);
			viewHolder.sell_money = (TextView) convertView
					.findViewById(R.id.sell_money);
			viewHolder.sell_temp_01 = (Button) convertView
					.findViewById(R.id.sell_temp_01);
			viewHolder.sell_temp_02 = (Button) convertView
					.findViewById(R.id.sell_temp_02);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.sell_icon.setTag(arrayList.get(position).getImg());
		// A non-empty image path is loaded from the site host joined with the path. An empty or
		// null path shows the app_70 drawable, which replaces whatever picture a recycled view
		// held.
		if (!TextUtils.isEmpty(arrayList.get(position).getImg())
				&& viewHolder.sell_icon.getTag().equals(
						arrayList.get(position).getImg())) {
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.display(viewHolder.sell_icon, "http://www.logistics.example/"
					+ arrayList.get(position).getImg());
		} else {
			viewHolder.sell_icon.setImageResource(R.drawable.app_70);
		}
		// Tag "0" shows the not-accepted label and the accept button. Tags "1" and "2" show the
		// accepted and done labels with both buttons hidden. Any other tag leaves the label and
		// the buttons as the recycled view last had them.
		if ("0".equals(arrayList.get(position).getTag())) {
			viewHolder.sell_flag.setText("未受理");
			viewHolder.sell_temp_01.setVisibility(View.VISIBLE);
			viewHolder.sell_temp_02.setVisibility(View.GONE);
		} else if ("1".equals(arrayList.get(position).getTag())) {
			viewHolder.sell_flag.setText("已受理");
			viewHolder.sell_temp_01.setVisibility(View.GONE);
			viewHolder.sell_temp_02.setVisibility(View.GONE);
		} else if ("2".equals(arrayList.get(position).getTag())) {
			viewHolder.sell_flag.setText("完成");
			viewHolder.sell_temp_01.setVisibility(View.GONE);
			viewHolder.sell_temp_02.setVisibility(View.GONE);
		}

		viewHolder.sell_name.setText(arrayList.get(position).getName());
		viewHolder.sell_phone.setText(arrayList.get(position).getPhone());
		viewHolder.sell_money.setText(arrayList.get(position).getMoney());

		// The listener is set again on each bind, so a recycled button acts for its current
		// position; the order id is read from the list at click time.
		viewHolder.sell_temp_01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				receive(arrayList.get(position).getId(), position);
			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView sell_flag;
		ImageView sell_icon;
		TextView sell_name;
		TextView sell_phone;
		TextView sell_money;
		Button sell_temp_01;
		Button sell_temp_02;
	}

	// Accepts the order on the server and marks the item as accepted on success
	private void receive(String id, final int position) {
		final ServeBean bean = arrayList.get(position);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		// Sent as query parameters, for example action=receive&id=42 for an order whose id is
		// "42".
		requestParams.addQueryStringParameter("action", "receive");
		requestParams.addQueryStringParameter("id", id);
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://img.logistics.example:8000/api/AppHandler.ashx",
				requestParams, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(context, arg1, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							// Status 0 only shows the server's msg, and any other status besides 1
							// is ignored. A missing field or a body that is not JSON raises
							// JSONException, which shows the retry toast.
							switch (jsonObject.getInt("status")) {
							case 0:
								Toast.makeText(context,
										jsonObject.getString("msg"),
										Toast.LENGTH_SHORT).show();
								break;
							case 1:
								Toast.makeText(context,
										jsonObject.getString("msg"),
										Toast.LENGTH_SHORT).show();
								// Marks the order taken at click time, even if the list was
								// replaced meanwhile.
								bean.setTag("1");
								// Rebinding redraws this row as accepted and hides its accept
								// button.
								notifyDataSetChanged();
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, "获取服务器数据故障，请重试", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

}
