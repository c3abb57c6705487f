/*
 * Shows each ShopBean as a CheckBox labelled with its name and checked from its flag. onChange
 * swaps in a new list and redraws.
 */
package com.my.remote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.my.remote.R;
import com.my.remote.bean.ShopBean;

import java.util.ArrayList;

/**
 * 店铺经营范围适配器
 */
public class MyShopAdapter extends BaseAdapter {

	private ArrayList<ShopBean> arrayList;
	private Context context;

	public MyShopAdapter(ArrayList<ShopBean> arrayList, Context context) {
		this.arrayList = arrayList;
		this.context = context;
	}

	/**
	 * Stores the new list reference, then notifyDataSetChanged makes the list rebind all visible
	 * rows against it.
	 */
	public void onChange(ArrayList<ShopBean> arrayList) {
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_shop_adapter, null);
			holder.ser_check = (CheckBox) convertView.findViewById(R.id.ser_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.ser_check.setText(arrayList.get(position).getName());
		// The checked state is set on every bind, so a recycled box shows this row's flag rather
		// than the last row's. No change listener is attached here.
		holder.ser_check.setChecked(arrayList.get(position).isFlag());
		return convertView;
	}

	class ViewHolder {
		CheckBox ser_check;
	}
}
