/*
 * Fills a list with task rows, each showing title, money, time, count, creator name, an icon
 * fetched by image path, and a status label with one of three flag layouts chosen from the sta and
 * zt codes. getView reuses row views through a ViewHolder kept in the view tag, so every bind has
 * to overwrite what the previous row left behind. The gopay button posts an asynchronous request
 * carrying the row's id and the cached phone. On success it passes the JSON reply, as text, to the
 * MyTaskLintener given at construction. onDataChange swaps the whole list reference and asks
 * attached views to rebind.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.my.remote.R;
import com.my.remote.bean.TaskBean;
import com.my.remote.utils.Config;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyApplyTaskAdapter extends BaseAdapter {

	/**
	 * getCount, getItem and getView index straight into this list, so it must not be null. It is
	 * held by reference, so edits to the caller's list appear on the next redraw.
	 */
	private ArrayList<TaskBean> arrayList;
	private Context context;
	/**
	 * Gets the gopay reply. It may be null, in which case a successful reply is dropped silently.
	 */
	private MyTaskLintener lintener;

	public MyApplyTaskAdapter(Context context, ArrayList<TaskBean> arrayList,
			MyTaskLintener lintener) {

		this.arrayList = arrayList;
		this.context = context;
		this.lintener = lintener;
	}

	/**
	 * Replaces the list reference rather than copying its contents, then notifies observers so
	 * visible rows rebind against the new data.
	 */
	public void onDataChange(ArrayList<TaskBean> arrayList) {
		this.arrayList = arrayList;
		notifyDataSetChanged();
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
		// The position doubles as the id, so an id names a slot, not a task, and changes when the
		// list is replaced or reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Child lookups happen only when a row is first inflated. A recycled row brings back its
		// holder from the tag, so any field not reset below keeps the previous row's value.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_apply_task, null);

			holder.task_flag = (TextView) convertView
					.findViewById(R.id.task_flag);
			holder.task_icon = (ImageView) convertView
					.findViewById(R.id.task_icon);
			holder.task_title = (TextView) convertView
					.findViewById(R.id.task_title);
			holder.task_money = (TextView) convertView
					.findViewById(R.id.task_money);
			holder.task_time = (TextView) convertView
					.findViewById(R.id.task_time);
			holder.task_num = (TextView) convertView
					.findViewById(R.id.task_number);
			holder.task_name = (TextView) convertView
					.findViewById(R.id.task_name);

			holder.flag_00 = (LinearLayout) convertView
					.findViewById(R.id.flag_00);
			holder.flag_01 = (LinearLayout) convertView
					.findViewById(R.id.flag_01);
			holder.flag_02 = (LinearLayout) convertView
					.findViewById(R.id.flag_02);

			holder.gopay = (Button) convertView.findViewById(R.id.gopay);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The tag is set to the same path it is then compared with, so the equals check passes
		// whenever the path is non-empty. A null or empty path falls back to the bundled app_70
		// drawable, and isEmpty short-circuits before equals can see a null tag.
		holder.task_icon.setTag(arrayList.get(position).getImage());
		if (!TextUtils.isEmpty(arrayList.get(position).getImage())
				&& holder.task_icon.getTag().equals(
						arrayList.get(position).getImage())) {
			// A new BitmapUtils is built on each bind. The image path is appended to the fixed
			// host prefix, so a path of a.png loads the prefix followed by a.png.
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.display(holder.task_icon, "http://www.task-portal.example/"
					+ arrayList.get(position).getImage());
		} else {
			holder.task_icon.setImageResource(R.drawable.app_70);

		}

		// Status comes from sta first, then from zt. With sta 0: zt 0 hides all three flags, zt 1
		// shows flag_00, and zt 2 to 4 show flag_02. sta 1 hides all flags and sta -1 shows
		// flag_01. getSta must be non-null because equals is called on it. Any sta or zt outside
		// these codes sets nothing, so a recycled row keeps the former row's label, color and
		// flags.
		if (arrayList.get(position).getSta().equals("0")) {
			if ("0".equals(arrayList.get(position).getZt())) {
				holder.flag_00.setVisibility(View.GONE);
				holder.flag_01.setVisibility(View.GONE);
				holder.flag_02.setVisibility(View.GONE);
				holder.task_flag.setText("正在进行中");
				holder.task_flag.setTextColor(0xff666666);
			} else if ("1".equals(arrayList.get(position).getZt())) {
				// When Config.getDate returns true for the row's time, a zt 1 row gets the same
				// hidden flags and faded color as a cancelled row instead of showing flag_00.
				if (Config.getDate(arrayList.get(position).getTime())) {
					holder.task_flag.setText("已结束");
					holder.flag_00.setVisibility(View.GONE);
					holder.flag_02.setVisibility(View.GONE);
					holder.flag_01.setVisibility(View.GONE);
					holder.task_flag.setTextColor(0xffbbbbbb);
				} else {
					holder.flag_00.setVisibility(View.VISIBLE);
					holder.flag_01.setVisibility(View.GONE);
					holder.flag_02.setVisibility(View.GONE);
					holder.task_flag.setText("等待投标");
					holder.task_flag.setTextColor(0xfff68400);
				}

			} else if ("2".equals(arrayList.get(position).getZt())) {
				holder.flag_00.setVisibility(View.GONE);
				holder.flag_01.setVisibility(View.GONE);
				holder.flag_02.setVisibility(View.VISIBLE);
				holder.task_flag.setText("已选中标");
				holder.task_flag.setTextColor(0xffbbbbbb);
			} else if ("3".equals(arrayList.get(position).getZt())) {
				holder.flag_00.setVisibility(View.GONE);
				holder.flag_01.setVisibility(View.GONE);
				holder.flag_02.setVisibility(View.VISIBLE);
				holder.task_flag.setText("正在办理");
				holder.task_flag.setTextColor(0xffbbbbbb);
			} else if ("4".equals(arrayList.get(position).getZt())) {
				holder.flag_00.setVisibility(View.GONE);
				holder.flag_01.setVisibility(View.GONE);
				holder.flag_02.setVisibility(View.VISIBLE);
				holder.task_flag.setText("已完成");
				holder.task_flag.setTextColor(0xffbbbbbb);
			}
		} else if (arrayList.get(position).getSta().equals("1")) {
			holder.task_flag.setText("已撤销");
			holder.flag_00.setVisibility(View.GONE);
			holder.flag_02.setVisibility(View.GONE);
			holder.flag_01.setVisibility(View.GONE);
			holder.task_flag.setTextColor(0xffbbbbbb);
		} else if (arrayList.get(position).getSta().equals("-1")) {
			holder.task_flag.setText("未付款");
			holder.flag_00.setVisibility(View.GONE);
			holder.flag_02.setVisibility(View.GONE);
			holder.flag_01.setVisibility(View.VISIBLE);
			holder.task_flag.setTextColor(0xffbbbbbb);
		}

		holder.task_title.setText(arrayList.get(position).getTitle());
		holder.task_money.setText(arrayList.get(position).getMoney());
		holder.task_time.setText(arrayList.get(position).getTime());
		// getCount here is TaskBean's own field, separate from this adapter's getCount row total.
		holder.task_num.setText(arrayList.get(position).getCount());
		holder.task_name.setText(arrayList.get(position).getCjr());
		// A new listener is set on every bind, so a recycled button acts on the row now shown.
		// position is final so the anonymous class can capture it.
		holder.gopay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				goPay(arrayList.get(position).getId());
			}
		});

		return convertView;
	}

	class ViewHolder {

		TextView task_title;
		TextView task_money;
		TextView task_time;
		TextView task_name;

		TextView task_num;
		TextView task_flag;

		ImageView task_icon;

		Button gopay;

		LinearLayout flag_00;
		LinearLayout flag_01;
		LinearLayout flag_02;

	}

	/**
	 * Sends a form with action gopay, the task id and the phone from Config.getCachedPhone. The
	 * call returns at once and one of the handlers below runs when the reply arrives, so the
	 * adapter's context must still be usable then for the toasts.
	 */
	private void goPay(String id) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("action", "gopay");
		params.put("id", id);
		params.put("phone", Config.getCachedPhone(context));

		client.post("http://img.task-portal.example:8000/api/AppHandler.ashx", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode,
					Header[] headers,
					JSONObject response) {

				// The whole JSON object is forwarded as a string, and its meaning is left to the
				// listener.
				if (lintener != null)
					lintener.onLintener(response.toString());

			}

			@Override
			public void onFailure(int statusCode,
					Header[] headers, String responseString,
					Throwable throwable) {
				// Failures whose body is not JSON arrive in this overload. Both failure paths show
				// the same short toast and do not call the listener.
				Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode,
					Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				// No body (a network error) or a JSON error body arrives here.
				Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Implemented by the host to receive the gopay reply string.
	 */
	public interface MyTaskLintener {
		void onLintener(String arg);
	}

}
