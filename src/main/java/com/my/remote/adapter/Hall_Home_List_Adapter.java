/*
 * Shows the recommended hall list: each row binds a HallHome_Class's icon, title, money and time,
 * toggles three badge images from string flags, and wires a button that opens Hall_Detail for that
 * item. onChangeData swaps in a new list and asks the list view to rebind. The click handler reads
 * arraylist at click time, so it uses the newest list passed in.
 */
package com.my.remote.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.my.remote.Hall_Detail;
import com.my.remote.R;
import com.my.remote.bean.HallHome_Class;
import com.my.remote.utils.Config;

import java.util.ArrayList;

/**
 * The main interface of recommend hall list adapter
 * 
 */
public class Hall_Home_List_Adapter extends BaseAdapter{

	private ArrayList<HallHome_Class> arraylist;
	private Context context;
	public Hall_Home_List_Adapter(ArrayList<HallHome_Class> arraylist,
			Context context) {
		this.arraylist = arraylist;
		this.context = context;
	}
	
	/**
	 * Replaces the backing list rather than copying it; notifyDataSetChanged then makes visible
	 * rows call getView again against the new list.
	 */
	public void onChangeData(ArrayList<HallHome_Class> arraylist){
		this.arraylist = arraylist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return arraylist.size();
	}

	@Override
	public Object getItem(int position) {
		return arraylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row reuses its cached holder from the tag; only a new row is inflated and
		// looked up.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.hall_home_list_adapter, null);
			holder.hall_img = (ImageView) convertView.findViewById(R.id.hall_icon);
			holder.hall_title = (TextView) convertView.findViewById(R.id.hall_title);
			holder.hall_money = (TextView) convertView.findViewById(R.id.hall_money);
			holder.hall_time = (TextView) convertView.findViewById(R.id.hall_time);
			holder.image1 = (ImageView) convertView.findViewById(R.id.image0);
			holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
			holder.image3 = (ImageView) convertView.findViewById(R.id.image3);
			holder.toubiao = (Button) convertView.findViewById(R.id.toubiao);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// An empty or null icon path falls back to the app_70 drawable. Otherwise the path is
		// appended to the fixed server prefix and loaded through a fresh BitmapUtils.
		holder.hall_img.setTag(arraylist.get(position).getImage());
		if(!TextUtils.isEmpty(arraylist.get(position).getImage()) &&
				holder.hall_img.getTag().equals(arraylist.get(position).getImage())){
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.display(holder.hall_img, "http://www.remote-app.example/" + arraylist.get(position).getImage());
		}else{
			holder.hall_img.setImageResource(R.drawable.app_70);
		}
		holder.hall_title.setText(arraylist.get(position).getTitle());
		holder.hall_money.setText(arraylist.get(position).getMoney());
		// When Config.getDate returns true for the time string, the row shows 已结束 in place of the
		// time; otherwise the raw time is shown.
		if(Config.getDate(arraylist.get(position).getTime())){
			holder.hall_time.setText("已结束");
		}else{
			holder.hall_time.setText(arraylist.get(position).getTime());
		}
		// Each badge is hidden only when its flag is exactly "0"; any other value, null included,
		// shows it. For example, top "1", ura "0" and tui null show image0 and image3 and hide
		// image2.
		if("0".equals(arraylist.get(position).getTop())){
			holder.image1.setVisibility(View.GONE);
		}else{
			holder.image1.setVisibility(View.VISIBLE);
		}
		if("0".equals(arraylist.get(position).getUra())){
			holder.image2.setVisibility(View.GONE);
		}else{
			holder.image2.setVisibility(View.VISIBLE);
		}
		if("0".equals(arraylist.get(position).getTui())){
			holder.image3.setVisibility(View.GONE);
		}else{
			holder.image3.setVisibility(View.VISIBLE);
		}
		// A new listener replaces the one a recycled row carried, so a click uses this call's
		// position. The item id is read at click time and sent under the extra key "id".
		holder.toubiao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,Hall_Detail.class);
				intent.putExtra("id", arraylist.get(position).getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder{
		private ImageView hall_img,image1,image2,image3;
		private TextView hall_title,hall_money,hall_time;
		Button toubiao;
	}
}
