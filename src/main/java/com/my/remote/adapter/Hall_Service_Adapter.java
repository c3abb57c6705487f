/*
 * Lists Cost entries, each with a check box, and records which rows are ticked in the public
 * mCheck list, one Boolean per cost at the same index. The ticked state lives in mCheck rather
 * than in the row views, so getView restores a recycled row's box from it.
 */
package com.my.remote.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.my.remote.R;
import com.my.remote.bean.Cost;

import java.util.ArrayList;

/**
 * The order interface of order service adapter
 * 
 */
public class Hall_Service_Adapter extends BaseAdapter{

	private Context context;
	private ArrayList<Cost> costs;
	/**
	 * Has exactly costs.size() entries, all false, set once in the constructor; positions beyond
	 * that size have no entry.
	 */
	public ArrayList<Boolean> mCheck;
	public Hall_Service_Adapter(Context context, ArrayList<Cost> costs) {
		this.context = context;
		this.costs = costs;
		  mCheck = new ArrayList<Boolean>();
		  for(int i=0;i<costs.size();i++)
		    mCheck.add(false);
		 
	}

	@Override
	public int getCount() {
		return costs.size();
	}

	@Override
	public Object getItem(int position) {
		return costs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only new rows are inflated; recycled rows take their holder back from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.hall_service_adapter, null);
			holder.ser_title = (TextView) convertView.findViewById(R.id.ser_name);
			holder.ser_content = (TextView) convertView.findViewById(R.id.ser_content);
			holder.ser_money = (TextView) convertView.findViewById(R.id.ser_money);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_id);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.ser_title.setText(costs.get(position).getName());
		holder.ser_content.setText(costs.get(position).getContent());
		holder.ser_money.setText(costs.get(position).getMoney());
		// The listener for this position is attached before setChecked, so the change that
		// setChecked fires writes to this position, which already holds that value. If it were
		// attached afterwards, the recycled row's old listener would write this state into another
		// position.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					mCheck.set(position, true);
				}else{
					mCheck.set(position, false);
				}
			}
		});
		holder.checkBox.setChecked(mCheck.get(position));
		return convertView;
	}

	class ViewHolder{
		TextView ser_title,ser_content,ser_money;
		CheckBox checkBox;
	}
}
