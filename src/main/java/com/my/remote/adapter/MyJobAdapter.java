/*
 * Binds AppraiseBean rows to the job_adapter layout, showing name, icon, title, money and end
 * time. Depending on the flag, each row shows either the content and time views or the appraise_01
 * block. The appraise button in every row opens the MyAppraise activity and passes the row's id,
 * title, money and icon as intent extras. onDataChange replaces the list reference and triggers a
 * redraw. Row views are recycled through a ViewHolder stored in the view's tag.
 */
package com.my.remote.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.my.remote.MyAppraise;
import com.my.remote.R;
import com.my.remote.bean.AppraiseBean;

import java.util.ArrayList;

public class MyJobAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference and indexed directly by position, so it must be non-null and stay in step
	 * with what the list view last saw.
	 */
	private ArrayList<AppraiseBean> arrayList;

	public MyJobAdapter(Context context, ArrayList<AppraiseBean> arrayList) {

		this.context = context;
		this.arrayList = arrayList;
	}

	public void onDataChange(ArrayList<AppraiseBean> arrayList) {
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
		// Views are looked up only on first inflation. Recycled rows reuse the tagged holder, so
		// every visibility and text below is reset on each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.job_adapter, null);

			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.end_time = (TextView) convertView
					.findViewById(R.id.end_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.appraise_content);
			holder.time = (TextView) convertView.findViewById(R.id.time);

			holder.appraise_bt = (Button) convertView
					.findViewById(R.id.appraise_bt);
			holder.appraise_01 = (LinearLayout) convertView
					.findViewById(R.id.appraise_01);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Flag 0 hides content and time and shows appraise_01. Any other value, including null
		// since the literal's equals is used, shows content and time and hides appraise_01. Each
		// branch sets all three views, so a recycled row never keeps the previous row's layout.
		if ("0".equals(arrayList.get(position).getFlag())) {
			holder.content.setVisibility(View.GONE);
			holder.time.setVisibility(View.GONE);
			holder.appraise_01.setVisibility(View.VISIBLE);

		} else {
			holder.appraise_01.setVisibility(View.GONE);
			holder.content.setVisibility(View.VISIBLE);
			holder.time.setVisibility(View.VISIBLE);
		}

		holder.name.setText(arrayList.get(position).getName());
		// The tag is set to the same value it is then compared with, so an icon loads whenever the
		// path is non-empty. A null or empty path shows the app_70 drawable instead.
		holder.icon.setTag(arrayList.get(position).getIcon());
		if (!TextUtils.isEmpty(arrayList.get(position).getIcon())
				&& holder.icon.getTag().equals(
						arrayList.get(position).getIcon())) {
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			// The icon path is appended to the fixed image host prefix, using a fresh BitmapUtils
			// per bind.
			bitmapUtils.display(holder.icon,
					"http://www.task-portal.example/" + arrayList.get(position).getIcon());
		} else {
			holder.icon.setImageResource(R.drawable.app_70);

		}
		holder.title.setText(arrayList.get(position).getTitle());
		holder.money.setText(arrayList.get(position).getMoney());
		holder.end_time.setText(arrayList.get(position).getEnd_time());
		holder.content.setText(arrayList.get(position).getContent());
		holder.time.setText(arrayList.get(position).getTime());

		// Rebound on each getView so a recycled button opens the appraisal for the row currently
		// displayed, not the one it was created for.
		holder.appraise_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Extras are looked up by key on the receiving side, so the names id, title, money
				// and icon are part of the contract with MyAppraise.
				Intent intent = new Intent();
				intent.setClass(context, MyAppraise.class);
				intent.putExtra("id", arrayList.get(position).getId());
				intent.putExtra("title", arrayList.get(position).getTitle());
				intent.putExtra("money", arrayList.get(position).getMoney());
				intent.putExtra("icon", arrayList.get(position).getIcon());
				context.startActivity(intent);

			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView title;
		TextView money;
		TextView end_time;
		TextView content;
		TextView time;
		ImageView icon;
		Button appraise_bt;
		LinearLayout appraise_01;

	}

}
