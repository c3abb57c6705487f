/*
 * Binds each Message_Class to a row of name, content and time, and reuses recycled rows through a
 * ViewHolder stored as the view's tag.
 */
package com.my.remote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.remote.R;
import com.my.remote.bean.Message_Class;

import java.util.ArrayList;

/**
 * 事务留言列表适配器
 */
public class Hall_Action_Adapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list is used directly, and getCount reads its size on each call, so the list
	 * must not be null.
	 */
	private ArrayList<Message_Class> arrayList;

	public Hall_Action_Adapter(Context context, ArrayList<Message_Class> arrayList) {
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
		// Only a newly inflated row looks up its three TextViews. Later binds fetch them from the
		// tag, which avoids repeated findViewById calls while scrolling.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.hall_action_adapter, null);
			holder.name = (TextView) convertView.findViewById(R.id.message_name);
			holder.content = (TextView) convertView
					.findViewById(R.id.message_content);
			holder.time = (TextView) convertView.findViewById(R.id.message_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All three texts are set on every bind, so a recycled row never keeps text from the
		// message it showed before.
		holder.name.setText(arrayList.get(position).getName());
		holder.content.setText(arrayList.get(position).getContent());
		holder.time.setText(arrayList.get(position).getTime());
		return convertView;
	}

	class ViewHolder {
		TextView name, content, time;
	}
}
