/*
 * Shows a grid of Bitmaps that are already decoded, one ImageView per cell, and recycles cells
 * through a ViewHolder.
 */
package com.my.remote.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.my.remote.R;

import java.util.ArrayList;

/**
 * 事务图片网格适配器
 */
public class NewUsenetAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holds the caller's list, and getItem returns the Bitmap itself. After images are added or
	 * removed, notifyDataSetChanged must be called for the grid to update.
	 */
	private ArrayList<Bitmap> arrayList;

	public NewUsenetAdapter(Context context, ArrayList<Bitmap> arrayList) {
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
					R.layout.gridviewadapter, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The bitmap is displayed as it is, with no scaling or decoding here, so its size is
		// whatever the caller produced.
		holder.image.setImageBitmap(arrayList.get(position));
		return convertView;
	}

	class ViewHolder {
		ImageView image;
	}
}
