/*
 * Binds message beans to rows that show a read or unread icon, sender, receiver, content and time.
 * Each row also has a check mark: its visibility follows flag, and its image follows booleans at
 * the same position. The owner drives the adapter through three setters. onChange swaps the
 * messages, flagChange shows or hides every mark, and booleanChange swaps the check states; each
 * one ends with notifyDataSetChanged so visible rows rebind.
 */
package com.my.remote.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.remote.R;
import com.my.remote.bean.HomeMes_bean;

import java.util.ArrayList;

/**
 * Message list adapter with optional selection marks
 * 
 */
public class Home_Message_Adapter extends BaseAdapter{

	private Context context;
	private ArrayList<HomeMes_bean> mesbean;
	private boolean flag;
	/**
	 * Must hold at least as many entries as mesbean, since getView reads booleans.get(position)
	 * for every row.
	 */
	private ArrayList<Boolean> booleans ;
	public Home_Message_Adapter(Context context,
			 ArrayList<HomeMes_bean> mesbean, ArrayList<Boolean> booleans, boolean flag) {
		this.context = context;
		this.mesbean = mesbean;
		this.booleans = booleans;
		this.flag = flag;
	}
	
	/**
	 * One switch for all rows; the rebind that follows applies it to every visible row.
	 */
	public void flagChange(boolean flag){
		this.flag = flag;
		notifyDataSetChanged();
	}
	
	public void booleanChange(ArrayList<Boolean> booleans){
		this.booleans = booleans;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mesbean.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mesbean.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	public void onChange(ArrayList<HomeMes_bean> mesbean){
		this.mesbean = mesbean;
		notifyDataSetChanged();
	}

	@SuppressLint({ "InflateParams", "UseValueOf" })
	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		HolderView holder;
		// New rows are inflated once; recycled rows reuse the HolderView kept in their tag.
		if (view == null) {
			holder = new HolderView();
			view = LayoutInflater.from(context).inflate(R.layout.message_adapter, null);
			holder.img = (ImageView) view.findViewById(R.id.img);
			holder.mes_send = (TextView) view.findViewById(R.id.mes_send);
			holder.mes_acc = (TextView) view.findViewById(R.id.mes_acc);
			holder.mes_con = (TextView) view.findViewById(R.id.mes_con);
			holder.mes_time = (TextView) view.findViewById(R.id.mes_time);
			holder.check = (ImageView) view.findViewById(R.id.check);
			view.setTag(holder);
		}else{
			holder = (HolderView) view.getTag();
		}
		// Only a status of exactly "0" shows unread_msg; every other value shows read_meg.
		// getMes_sta must not be null, because equals is called on it.
		holder.img.setTag(mesbean.get(position).getMes_sta());
		if(mesbean.get(position).getMes_sta().equals("0")
				&& holder.img.getTag().equals(mesbean.get(position).getMes_sta())){
			holder.img.setImageResource(R.drawable.unread_msg);
		}else{
			holder.img.setImageResource(R.drawable.read_meg);
		}
		holder.mes_send.setText(mesbean.get(position).getMes_send());
		holder.mes_acc.setText(mesbean.get(position).getMes_acc());
		holder.mes_con.setText(mesbean.get(position).getMes_con());
		holder.mes_time.setText(mesbean.get(position).getMes_time());
		// Visibility and image are both set on every bind, so a recycled row never carries the
		// previous row's mark.
		if(flag){
			holder.check.setVisibility(View.VISIBLE);
		}else{
			holder.check.setVisibility(View.GONE);
		}
		if(booleans.get(position)){
			holder.check.setImageResource(R.drawable.checked);
		}else{
			holder.check.setImageResource(R.drawable.unchecked);
		}
		return view;
	}

	class HolderView {
		ImageView img,check;
		TextView mes_send;
		TextView mes_acc;
		TextView mes_con;
		TextView mes_time;
	}

}
