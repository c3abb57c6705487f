/*
 * Binds MyServiceBean rows to the my_service layout, with an icon loaded by image path, a name, a
 * time and a money value. Each row's my_temp button reports the row's id, with type 1, to the
 * backLintener supplied at construction. onDataChange swaps the list reference and triggers a
 * redraw, and row views are reused through a ViewHolder kept in the view tag.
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

import com.lidroid.xutils.BitmapUtils;
import com.my.remote.R;
import com.my.remote.bean.MyServiceBean;

import java.util.ArrayList;

public class MyServiceAdapter extends BaseAdapter {

	private ArrayList<MyServiceBean> arrayList;
	private Context context;
	/**
	 * Optional callback. When it is null, button taps do nothing.
	 */
	private backLintener lintener;

	public MyServiceAdapter(Context context,
			ArrayList<MyServiceBean> arrayList, backLintener lintener) {

		this.arrayList = arrayList;
		this.context = context;
		this.lintener = lintener;
	}

	public void onDataChange(ArrayList<MyServiceBean> arrayList) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Lookups run only for newly inflated rows. A recycled row returns its tagged holder, so
		// the icon, texts and click listener are all rebound below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_service, null);

			holder.my_icon = (ImageView) convertView
					.findViewById(R.id.my_icon);
			holder.my_name = (TextView) convertView
					.findViewById(R.id.my_name);
			holder.my_time = (TextView) convertView
					.findViewById(R.id.my_time);
			holder.my_money = (TextView) convertView
					.findViewById(R.id.my_money);
			holder.flag_01 = (LinearLayout) convertView
					.findViewById(R.id.flag_01);
			holder.my_temp = (Button) convertView.findViewById(R.id.my_temp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The tag equals the path just assigned, so the check reduces to whether the path is
		// non-empty. A null or empty path shows the bundled app_70 drawable.
		holder.my_icon.setTag(arrayList.get(position).getImg());
		if (!TextUtils.isEmpty(arrayList.get(position).getImg())
				&& holder.my_icon.getTag().equals(
						arrayList.get(position).getImg())) {
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			// The image path is appended to the fixed host prefix. For example, a path of s.jpg
			// loads the prefix followed by s.jpg.
			bitmapUtils.display(holder.my_icon,
					"http://www.task-portal.example/" + arrayList.get(position).getImg());
		} else {
			holder.my_icon.setImageResource(R.drawable.app_70);

		}
		holder.my_name.setText(arrayList.get(position).getName());
		holder.my_time.setText(arrayList.get(position).getTime());
		holder.my_money.setText(arrayList.get(position).getMoney());
		// This adapter always sends type 1 together with the id of the row whose button was
		// tapped. The listener is replaced on every bind so recycled buttons report the correct
		// row.
		holder.my_temp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (lintener != null)
					lintener.onLintener(1, arrayList.get(position).getId());
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView my_icon;
		LinearLayout flag_01;
		TextView my_name;
		TextView my_time;
		TextView my_money;
		Button my_temp;
	}

	/**
	 * Callback for row button taps, taking a type code and the row's id.
	 */
	public interface backLintener {
		void onLintener(int type, String id);
	}

}
