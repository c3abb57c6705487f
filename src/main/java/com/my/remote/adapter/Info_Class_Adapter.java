/*
 * Shows category names in one of two text colors, depending on each entry's flag. The flags live
 * on the Information_class objects themselves, so after they change, onDataChange or
 * notifyDataSetChanged redraws the highlight.
 */
package com.my.remote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.remote.R;
import com.my.remote.bean.Information_class;

import java.util.ArrayList;

/**
 * 资讯分类适配器，选中的分类高亮
 */
public class Info_Class_Adapter extends BaseAdapter {

	private ArrayList<Information_class> arrayList;
	private Context context;

	public Info_Class_Adapter(ArrayList<Information_class> arrayList, Context context) {
		this.arrayList = arrayList;
		this.context = context;
	}

	/**
	 * Replaces the held list reference, which may be the same list, then asks the view to rebind
	 * every visible row.
	 */
	public void onDataChange(ArrayList<Information_class> arrayList) {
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
					R.layout.class_adapter, null);
			holder.class_name = (TextView) convertView.findViewById(R.id.class_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.class_name.setText(arrayList.get(position).getName());
		// Both branches set a color because a recycled row keeps the color of the category it last
		// showed. Without the else branch, a row that was once flagged would stay highlighted.
		if (arrayList.get(position).isFlag()) {
			holder.class_name.setTextColor(0xfff68400);
		} else {
			holder.class_name.setTextColor(0xff666666);
		}
		return convertView;
	}

	class ViewHolder {
		TextView class_name;
	}
}
