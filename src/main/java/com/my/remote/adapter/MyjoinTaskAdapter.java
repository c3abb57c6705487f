/*
 * Binds MyJoinTaskBean rows to the my_join_task layout, showing title, money, time, a name, and an
 * icon loaded by image path. A status label comes from zt. For zt of 2 or more, tte_sh decides
 * which of two images, task_bt or task_img, is visible. Rows have no click handling here.
 * onDataChange replaces the list reference and redraws, and recycled row views keep their child
 * references in a tagged ViewHolder.
 */
package com.my.remote.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.my.remote.R;
import com.my.remote.bean.MyJoinTaskBean;

import java.util.ArrayList;

public class MyjoinTaskAdapter extends BaseAdapter {

	private ArrayList<MyJoinTaskBean> arrayList;
	private Context context;

	public MyjoinTaskAdapter(Context context,
			ArrayList<MyJoinTaskBean> arrayList) {

		this.arrayList = arrayList;
		this.context = context;
	}

	public void onDataChange(ArrayList<MyJoinTaskBean> arrayList) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are found only when a row is inflated. Recycled rows reuse the tagged
		// holder, so any view not reset below shows the previous row's state.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_join_task, null);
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
			holder.task_name = (TextView) convertView
					.findViewById(R.id.task_name);

			holder.task_bt = (ImageView) convertView
					.findViewById(R.id.task_bt);
			holder.task_img = (ImageView) convertView
					.findViewById(R.id.task_img);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Because the tag was just set to the same path, only an empty or null path reaches the
		// fallback app_70 drawable.
		holder.task_icon.setTag(arrayList.get(position).getImage());
		if (!TextUtils.isEmpty(arrayList.get(position).getImage())
				&& holder.task_icon.getTag().equals(
						arrayList.get(position).getImage())) {
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			// Appends the image path to the fixed host prefix and loads it with a new BitmapUtils
			// on each bind.
			bitmapUtils.display(holder.task_icon, "http://www.task-portal.example/"
					+ arrayList.get(position).getImage());
		} else {
			holder.task_icon.setImageResource(R.drawable.app_70);
		}

		// zt is parsed as an int, so it must be a numeric string, and null or non-numeric text
		// throws NumberFormatException. For zt of 2 or more, tte_sh 0 shows task_bt and tte_sh 1
		// shows task_img. Any other tte_sh leaves both as the recycled row had them. Example: zt 3
		// with tte_sh 1 parses to 3, which is at least 2, so task_img is shown and task_bt is
		// hidden.
		if (Integer.parseInt(arrayList.get(position).getZt()) >= 2) {
			if ("0".equals(arrayList.get(position).getTte_sh())) {
				holder.task_bt.setVisibility(View.VISIBLE);
				holder.task_img.setVisibility(View.GONE);
			} else if ("1".equals(arrayList.get(position).getTte_sh())) {
				holder.task_bt.setVisibility(View.GONE);
				holder.task_img.setVisibility(View.VISIBLE);
			}
		} else {
			holder.task_bt.setVisibility(View.GONE);
			holder.task_img.setVisibility(View.GONE);

		}

		// zt 0 to 4 each set a label and an opaque ARGB text color. Any other value sets nothing,
		// so the label stays as the reused view last had it.
		if ("0".equals(arrayList.get(position).getZt())) {
			holder.task_flag.setText("待支付");
			holder.task_flag.setTextColor(0xff666666);
		} else if ("1".equals(arrayList.get(position).getZt())) {
			holder.task_flag.setText("等待投标");
			holder.task_flag.setTextColor(0xff42bbf1);
		} else if ("2".equals(arrayList.get(position).getZt())) {
			holder.task_flag.setText("已选中标");
			holder.task_flag.setTextColor(0xffbbbbbb);
		} else if ("3".equals(arrayList.get(position).getZt())) {
			holder.task_flag.setText("正在办理");
			holder.task_flag.setTextColor(0xffbbbbbb);
		} else if ("4".equals(arrayList.get(position).getZt())) {
			holder.task_flag.setText("已完成");
			holder.task_flag.setTextColor(0xffbbbbbb);
		}

		holder.task_title.setText(arrayList.get(position).getTitle());
		holder.task_money.setText(arrayList.get(position).getMoney());
		holder.task_time.setText(arrayList.get(position).getTime());
		// The name field is filled from the bean's getFbr value.
		holder.task_name.setText(arrayList.get(position).getFbr());
		return convertView;
	}

	class ViewHolder {

		TextView task_title;
		TextView task_money;
		TextView task_time;
		TextView task_name;
		TextView task_flag;
		ImageView task_icon;

		ImageView task_bt;
		ImageView task_img;

	}
}
