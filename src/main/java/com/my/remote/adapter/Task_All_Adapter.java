/*
 * Fills task_all_adapter rows from HallDraft_Classs2 items and marks at most one row as chosen.
 * The chosen position is kept in temp and set through onChange, which rebinds the list. getView
 * compares each position with temp to pick the checked or unchecked image. Each item's flag then
 * decides whether the row shows a result badge or that check image. The item's image path, if it
 * has one, is loaded into the draft icon.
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
import com.my.remote.bean.HallDraft_Classs2;

import java.util.ArrayList;

public class Task_All_Adapter extends BaseAdapter {

	private Context context;
	private ArrayList<HallDraft_Classs2> arrayList;
	/**
	 * Position of the chosen row. It starts at -1, which matches no position, so every row starts
	 * unchecked.
	 */
	private int temp = -1;

	public Task_All_Adapter(Context context,
			ArrayList<HallDraft_Classs2> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}
	/**
	 * Passing 3, for example, checks row 3 and unchecks the previously chosen row on the rebind.
	 * Passing -1 clears the choice.
	 */
	public void onChange(int temp){
		this.temp=temp;
		this.notifyDataSetChanged();
	};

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
		ViewHolder viewHolder;
		// A view is inflated only when there is none to reuse, and its holder is stored in the tag
		// so later binds skip the lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.task_all_adapter, null);
			viewHolder.draft_img = (ImageView) convertView
					.findViewById(R.id.draft_icon);
			viewHolder.select_img = (ImageView) convertView
					.findViewById(R.id.select);
			viewHolder.nick = (TextView) convertView
					.findViewById(R.id.draft_nick);
			viewHolder.area1 = (TextView) convertView.findViewById(R.id.area_1);
			viewHolder.area2 = (TextView) convertView.findViewById(R.id.area_2);
			viewHolder.money = (TextView) convertView
					.findViewById(R.id.draft_money);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.draft_content);
			viewHolder.re_time = (TextView) convertView
					.findViewById(R.id.re_time);
			viewHolder.time = (TextView) convertView.findViewById(R.id.draft_time);
			viewHolder.img_check=(ImageView) convertView.findViewById(R.id.img_check);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The checked image is set before the flag step, which may then hide it, so a chosen row
		// shows the check only when its flag allows.
		if(temp == position){
			viewHolder.img_check.setImageResource(R.drawable.checked);
		}else{
			viewHolder.img_check.setImageResource(R.drawable.unchecked);
		}
		
		// Flags "1" and "0" show the hege or fail badge and hide the check image. Flag "2" hides
		// the badge and shows the check image, so only flag-2 rows can show a choice. Any other
		// flag keeps the visibility that a reused view last had.
		if("1".equals(arrayList.get(position).getFlag())){
			viewHolder.select_img.setImageResource(R.drawable.hege);
			viewHolder.select_img.setVisibility(View.VISIBLE);
			viewHolder.img_check.setVisibility(View.GONE);
		}else if("0".equals(arrayList.get(position).getFlag())){
			viewHolder.select_img.setImageResource(R.drawable.fail);
			viewHolder.select_img.setVisibility(View.VISIBLE);
			viewHolder.img_check.setVisibility(View.GONE);
		}else if("2".equals(arrayList.get(position).getFlag())){
			viewHolder.select_img.setVisibility(View.GONE);
			viewHolder.img_check.setVisibility(View.VISIBLE);
		}
		viewHolder.draft_img.setTag(arrayList.get(position).getImage());
		// With no image path the view is cleared, so a recycled view keeps no other row's picture.
		if (!TextUtils.isEmpty(arrayList.get(position).getImage())
				&& viewHolder.draft_img.getTag().equals(
						arrayList.get(position).getImage())) {
			// The image URL is the site host with the item's image path appended.
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.display(viewHolder.draft_img,
					"http://www.logistics.example/"
							+ arrayList.get(position).getImage());
		} else {
			viewHolder.draft_img.setImageDrawable(null);
		}
		// Text fields are set on every bind, so a reused view never keeps another item's text.
		viewHolder.nick.setText(arrayList.get(position).getNick());
		viewHolder.area1.setText(arrayList.get(position).getArea1());
		viewHolder.area2.setText(arrayList.get(position).getArea2());
		viewHolder.money.setText(arrayList.get(position).getMoney());
		viewHolder.content.setText(arrayList.get(position).getContent());
		viewHolder.re_time.setText(arrayList.get(position).getRe_time());
		viewHolder.time.setText(arrayList.get(position).getTime());
		
		return convertView;
	}

	class ViewHolder {
		ImageView draft_img;
		ImageView select_img;
		TextView nick;
		TextView area1;
		TextView area2;
		TextView money;
		TextView content;
		TextView re_time;
		TextView time;
		ImageView img_check;
	}

}
