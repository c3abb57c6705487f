/*
 * Shows Item names in the pop_list_style layout, one text row each, with the row background set to
 * white when the row is first inflated. The public pos field holds a position that change sets and
 * that every getItemId call also overwrites. Row views are recycled through a ViewHolder kept in
 * the view tag.
 */
package com.my.remote.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.remote.R;
import com.my.remote.bean.Item;

import java.util.ArrayList;

public class PopWinAdapter extends BaseAdapter {

	Context context;
	/**
	 * Written by change and by each getItemId call, so it holds whichever of the two ran last.
	 */
	public int pos;
	private ArrayList<Item> arrayList;

	ViewHolder viewholder;

	public PopWinAdapter(Context context, ArrayList<Item> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
	}

	public void onDataChange(ArrayList<String> classList) {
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
		// Records the queried position in pos as a side effect before returning it as the id.
		pos = position;
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A holder is allocated on every call, but for a recycled row it is replaced by the tagged
		// one. The background is set only at inflation, so it carries over unchanged to reused
		// rows.
		viewholder = new ViewHolder();

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.pop_list_style, null);
			viewholder.tv = (TextView) convertView.findViewById(R.id.tv_info);
			viewholder.rl = (RelativeLayout) convertView
					.findViewById(R.id.rl_info);
			viewholder.rl.setBackgroundColor(Color.parseColor("#ffffff"));
			convertView.setTag(viewholder);

		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.tv.setText(arrayList.get(position).getName());
		return convertView;
	}

	/** 动态的改变状态 **/
	public void change(int i) {
		// Only stores the index and does not notify observers, so no row is redrawn by this call
		// alone.
		pos = i;
	}

	class ViewHolder {
		TextView tv;
		RelativeLayout rl;
	}
}
