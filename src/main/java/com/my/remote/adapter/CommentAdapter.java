/*
 * Shows each Comment_Model as a row with the commenter's name and the comment text. The adapter
 * holds the caller's list, so changes to that list appear only after notifyDataSetChanged is
 * called.
 */
package com.my.remote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.remote.R;
import com.my.remote.bean.Comment_Model;

import java.util.ArrayList;

/**
 * 帖子下的评论列表适配器
 */
public class CommentAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Comment_Model> arrayList;

	public CommentAdapter(Context context, ArrayList<Comment_Model> arrayList) {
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
		// The position doubles as the row id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated and has its two TextViews looked up. A recycled row reuses
		// the holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.remark_content, null);
			holder.name = (TextView) convertView.findViewById(R.id.review_person);
			holder.content = (TextView) convertView
					.findViewById(R.id.eng_readatper_contentid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(arrayList.get(position).getName());
		holder.content.setText(arrayList.get(position).getContent());
		return convertView;
	}

	class ViewHolder {
		TextView name, content;
	}
}
