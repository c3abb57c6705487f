/*
 * Fills each row of a bidder list from the HallDraft_Classs at the same position. getView inflates
 * the row layout once, keeps its child views in a ViewHolder stored as the row's tag, and on every
 * call rebinds the selection mark, the avatar and seven text fields. The adapter keeps the list it
 * was given and never copies or replaces it.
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
import com.my.remote.bean.HallDraft_Classs;

import java.util.ArrayList;

/**
 * 任务详情投标人的适配器
 * 
 */
public class Hall_Detail_Draft_Adapter extends BaseAdapter{

	/**
	 * Held by reference; getCount, getItem and getView all index into it by position, so it must
	 * not be null.
	 */
	private ArrayList<HallDraft_Classs> arraylist;
	private Context context;
	
	public Hall_Detail_Draft_Adapter(ArrayList<HallDraft_Classs> arraylist, Context context) {
		this.arraylist = arraylist;
		this.context = context;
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
		// The row position doubles as the id, so an item's id changes if the list order changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder; 
		// Inflation and findViewById run only for a new row; a recycled convertView brings its
		// holder back through its tag, and the same child views are rebound.
		if(convertView == null){
			holder = new ViewHolder();
			convertView =LayoutInflater.from(context).inflate(R.layout.hall_detail_draft_adapter,null);
			holder.draft_img = (ImageView) convertView.findViewById(R.id.draft_icon);
			holder.select_img = (ImageView) convertView.findViewById(R.id.select);
			holder.nick = (TextView) convertView.findViewById(R.id.draft_nick);
			holder.area1 = (TextView) convertView.findViewById(R.id.area_1);
			holder.area2 = (TextView) convertView.findViewById(R.id.area_2);
			holder.money = (TextView) convertView.findViewById(R.id.draft_money);
			holder.content = (TextView) convertView.findViewById(R.id.draft_content);
			holder.re_time = (TextView) convertView.findViewById(R.id.re_time);
			holder.time = (TextView) convertView.findViewById(R.id.draft_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The flag picks the mark: "1" shows hege, "0" shows fail, "2" hides it. Any other value,
		// null included, changes nothing, so a recycled row keeps the mark of the item it showed
		// before.
		if("1".equals(arraylist.get(position).getFlag())){
			holder.select_img.setVisibility(View.VISIBLE);
			holder.select_img.setImageResource(R.drawable.hege);
		}else if("0".equals(arraylist.get(position).getFlag())){
			holder.select_img.setVisibility(View.VISIBLE);
			holder.select_img.setImageResource(R.drawable.fail);
		}else if("2".equals(arraylist.get(position).getFlag())){
			holder.select_img.setVisibility(View.GONE);
		}
		// A non-empty avatar path is joined to a fixed server prefix and loaded by a new xUtils
		// BitmapUtils; an empty or null path clears the image, so a recycled row does not keep the
		// previous bidder's picture.
		holder.draft_img.setTag(arraylist.get(position).getImage());
		if(!TextUtils.isEmpty(arraylist.get(position).getImage()) && 
				holder.draft_img.getTag().equals(arraylist.get(position).getImage())){
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.display(holder.draft_img, "http://www.remote-app.example/" + arraylist.get(position).getImage());
		}else{
			holder.draft_img.setImageDrawable(null);
		}
		// Each text field takes the getter's value as it is, with no formatting here.
		holder.nick.setText(arraylist.get(position).getNick());
		holder.area1.setText(arraylist.get(position).getArea1());
		holder.area2.setText(arraylist.get(position).getArea2());
		holder.money.setText(arraylist.get(position).getMoney());
		holder.content.setText(arraylist.get(position).getContent());
		holder.re_time.setText(arraylist.get(position).getRe_time());
		holder.time.setText(arraylist.get(position).getTime());
		return convertView;
	}
	
	/**
	 * Caches one row's child views so findViewById runs only once per inflated row.
	 */
	class ViewHolder{
		private ImageView draft_img,select_img;
		private TextView nick,area1,area2,money,content,re_time,time;
	}
}
