/*
 * Shows one row per month. Each row holds the month label and, beneath it, one view for each
 * Detail in that month, rebuilt inside the row's LinearLayout every time the row is bound.
 */
package com.my.remote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.remote.R;
import com.my.remote.bean.MoneyBean;

import java.util.ArrayList;

/**
 * 收支记录适配器：每行一个月份及该月的明细
 */
public class MoneyListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MoneyBean> arrayList;

	public MoneyListAdapter(Context context, ArrayList<MoneyBean> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.money_list_adapter, null);
			holder.month = (TextView) convertView.findViewById(R.id.month_id);
			holder.detail_list = (LinearLayout) convertView
					.findViewById(R.id.detail_list);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.month.setText(arrayList.get(position).getMonth());
		// A recycled row still holds the previous month's detail views. Without clearing, a month
		// with two details shown in a row that had held three would display five.
		holder.detail_list.removeAllViews();
		// getList must not be null. An empty list leaves only the month label.
		for (MoneyBean.Detail detail : arrayList.get(position).getList()) {
			// Inflating against detail_list with attachToRoot false gives the child that parent's
			// layout params; addView then attaches it.
			View view = LayoutInflater.from(context).inflate(
					R.layout.month_detail_adapter, holder.detail_list, false);
			((TextView) view.findViewById(R.id.detail_tag)).setText(detail
					.getTag());
			((TextView) view.findViewById(R.id.detail_money)).setText(detail
					.getMoney());
			holder.detail_list.addView(view);
		}
		return convertView;
	}

	class ViewHolder {
		TextView month;
		LinearLayout detail_list;
	}
}
