/*
 * Lists information entries as an optional icon, a title and a number. onChangeData swaps the
 * backing list and triggers a rebind, and rows reuse their views through a ViewHolder kept in the
 * row's tag.
 */
package com.my.remote.adapter;

import android.annotation.SuppressLint;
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
import com.my.remote.bean.InformationBean;

import java.util.ArrayList;

/**
 * 消息列表适配器
 * 
 */
public class InformationAdapter extends BaseAdapter {

	private ArrayList<InformationBean> arrayList;
	private Context context;
	
	public InformationAdapter(ArrayList<InformationBean> arrayList, Context context) {
		this.context = context;
		this.arrayList = arrayList;
	}
	
	/**
	 * Replaces the reference, so later edits to the old list no longer reach this adapter.
	 */
	public void onChangeData(ArrayList<InformationBean> arrayList){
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

	@SuppressLint({ "InflateParams", "NewApi", "UseSparseArrays" })
	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		// Only a new row is inflated and looked up; a recycled one returns its holder from the
		// tag.
		if(view == null){
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.information_adapter,null);
			holder.info_img = (ImageView)view.findViewById(R.id.info_img);
			holder.info_title =(TextView)view.findViewById(R.id.info_title);
			holder.info_number =(TextView)view.findViewById(R.id.info_number);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		// An empty or null icon hides the ImageView with GONE, so it takes no space in the row. A
		// non-empty path sets it VISIBLE again, because a recycled row may have been hidden, and
		// then loads the fixed prefix plus the path.
		holder.info_img.setTag(arrayList.get(position).getIcon());
		if(!TextUtils.isEmpty(arrayList.get(position).getIcon()) &&
				holder.info_img.getTag().equals(arrayList.get(position).getIcon())){
			holder.info_img.setVisibility(View.VISIBLE);
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.display(holder.info_img, "http://www.remote-app.example/" + arrayList.get(position).getIcon());
		}else{
			holder.info_img.setVisibility(View.GONE);
		}
		// Title and number are set as the getters return them, with no formatting here.
		holder.info_title.setText(arrayList.get(position).getTitle());
		holder.info_number.setText(arrayList.get(position).getNumber());
		return view;
	}
	
	class ViewHolder{
		private ImageView info_img;
		private TextView info_title,info_number;
	}
}
