/*
 * Shows messages with a selection box per row and a tappable content area. Whether the boxes
 * appear is read from the static MessageDemo.flag on each bind. The ticked state lives in
 * booleans, the list the caller passed in, which this adapter writes to directly on taps. Tapping
 * the content marks the message read as "1", rebinds, and opens Message_Obtain with the message
 * id; onChange swaps both lists together.
 */
package com.my.remote.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.remote.MessageDemo;
import com.my.remote.Message_Obtain;
import com.my.remote.R;
import com.my.remote.bean.HomeMes_bean;

import java.util.ArrayList;

/**
 * Message list adapter with selectable rows
 * 
 */
public class MessageAdapterDemo extends BaseAdapter{
	
	private Context context;
	private ArrayList<HomeMes_bean> mesbean;
	/**
	 * Indexed in step with mesbean. The click handler changes this same list object in place, so
	 * the caller holding it sees each selection without a callback.
	 */
	private ArrayList<Boolean> booleans;
	public MessageAdapterDemo(Context context,
			ArrayList<HomeMes_bean> mesbean, ArrayList<Boolean> booleans) {
		this.context = context;
		this.mesbean = mesbean;
		this.booleans = booleans;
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

	/**
	 * Both lists are replaced together so their indexes stay aligned; booleans needs at least as
	 * many entries as mesbean, or getView fails for the extra rows.
	 */
	public void onChange(ArrayList<HomeMes_bean> mesbean,ArrayList<Boolean> booleans){
		this.booleans = booleans;
		this.mesbean = mesbean;
		notifyDataSetChanged();
	}
	
	@SuppressLint({ "InflateParams", "UseValueOf" })
	@Override
	public View getView(final int position, View view, ViewGroup viewgroup) {
		HolderView holder;
		if (view == null) {
			holder = new HolderView();
			view = LayoutInflater.from(context).inflate(R.layout.message, null);
			holder.img = (ImageView) view.findViewById(R.id.img);
			holder.mes_send = (TextView) view.findViewById(R.id.mes_send);
			holder.mes_acc = (TextView) view.findViewById(R.id.mes_acc);
			holder.mes_con = (TextView) view.findViewById(R.id.mes_con);
			holder.mes_time = (TextView) view.findViewById(R.id.mes_time);
			holder.check = (ImageView) view.findViewById(R.id.check);
			holder.check_id = (LinearLayout) view.findViewById(R.id.check_id);
			holder.content = (LinearLayout) view.findViewById(R.id.content);
			view.setTag(holder);
		}else{
			holder = (HolderView) view.getTag();
		}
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
		// MessageDemo.flag is read at bind time, so a change to it shows or hides the boxes only
		// when rows are next rebound.
		if(MessageDemo.flag){
			holder.check_id.setVisibility(View.VISIBLE);
		}else{
			holder.check_id.setVisibility(View.GONE);
		}
		if(booleans.get(position)){
			holder.check.setImageResource(R.drawable.checked);
		}else{
			holder.check.setImageResource(R.drawable.unchecked);
		}
		// The holder is copied into a final local so the anonymous listener can use it. A tap
		// flips the stored Boolean and sets that row's image directly, without calling
		// notifyDataSetChanged.
		final HolderView finalHolder =holder;
		holder.check_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(booleans.get(position)){
					booleans.set(position, false);
					finalHolder.check.setImageResource(R.drawable.unchecked);
		        }else{
		        	booleans.set(position, true);
		        	finalHolder.check.setImageResource(R.drawable.checked);
		        }
			}
		});
		// The status is set to "1" before notifyDataSetChanged, so the row's icon switches to
		// read_meg on rebind; the activity starts only after that.
		holder.content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,Message_Obtain.class);
				intent.putExtra("id", mesbean.get(position).getId());
				mesbean.get(position).setMes_sta("1");
				notifyDataSetChanged();
				context.startActivity(intent);
			}
		});
		return view;
	}

	class HolderView {
		ImageView img,check;
		TextView mes_send;
		TextView mes_acc;
		TextView mes_con;
		TextView mes_time;
		LinearLayout content,check_id;
	}
	
}
