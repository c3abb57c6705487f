/*
 * Shows a list of Cost entries, each row holding a name, a description and a price, and recycles
 * rows through a ViewHolder kept in the view's tag.
 */
package com.my.remote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.remote.R;
import com.my.remote.bean.Cost;

import java.util.ArrayList;

/**
 * 发布事务的费用列表适配器
 */
public class CostAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The wildcard type lets callers pass lists of Cost subtypes, as PayDetailAdapter does with
	 * PayDetailBean. The adapter only reads from the list.
	 */
	private ArrayList<? extends Cost> arrayList;

	public CostAdapter(Context context, ArrayList<? extends Cost> arrayList) {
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
					R.layout.cost_adapter, null);
			holder.name = (TextView) convertView.findViewById(R.id.cost_name);
			holder.content = (TextView) convertView.findViewById(R.id.cost_content);
			holder.money = (TextView) convertView.findViewById(R.id.cost_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(arrayList.get(position).getName());
		holder.content.setText(arrayList.get(position).getContent());
		// getMoney returns a String, so setText shows it exactly as given. An int passed here
		// would be read as a resource id instead.
		holder.money.setText(arrayList.get(position).getMoney());
		return convertView;
	}

	class ViewHolder {
		TextView name, content, money;
	}
}
