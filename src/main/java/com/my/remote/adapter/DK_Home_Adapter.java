/*
 * Lists DKHome_Bean items on dk_home_adapter rows: image, title, class, address, service text,
 * number and good-review text, plus two badges. The hire button opens DK_Detail with that item's
 * id. Rows read from the list given to the constructor or to onChangeData, which replaces the
 * reference and redraws.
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
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.my.remote.DK_Detail;
import com.my.remote.R;
import com.my.remote.bean.DKHome_Bean;

import java.util.ArrayList;

public class DK_Home_Adapter extends BaseAdapter{
	private Context context;
	private ArrayList<DKHome_Bean> arrayList;
	
	public DK_Home_Adapter(Context context,ArrayList<DKHome_Bean> arrayList){
		this.context=context;
		this.arrayList=arrayList;
	}
	/**
	 * Keeps the passed list itself, not a copy, then notifies so every visible row is rebound.
	 */
	public void onChangeData(ArrayList<DKHome_Bean> arrayList){
		this.arrayList=arrayList;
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
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and its child views are cached in a ViewHolder tag only when
		// nothing is recycled; otherwise the stored holder is reused.
		if (view==null) {
			viewHolder=new ViewHolder();
			view=LayoutInflater.from(context).inflate(R.layout.dk_home_adapter, null);
			viewHolder.img=(ImageView) view.findViewById(R.id.img);
			viewHolder.helper_title=(TextView) view.findViewById(R.id.helper_title);
			viewHolder.helper_class=(TextView) view.findViewById(R.id.helper_class);
			viewHolder.helper_address=(TextView) view.findViewById(R.id.helper_address);
			viewHolder.helper_serve=(TextView) view.findViewById(R.id.helper_serve);
			viewHolder.tuijian=(TextView) view.findViewById(R.id.tuijian);
			viewHolder.youzhi=(TextView) view.findViewById(R.id.youzhi);
			viewHolder.helper_num=(TextView) view.findViewById(R.id.helper_num);
			viewHolder.helper_good_re=(TextView) view.findViewById(R.id.helper_good_re);
			viewHolder.hire=(Button) view.findViewById(R.id.hire);
			view.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) view.getTag();
		}
		// With a non-empty image path, the picture loads from the app host. Otherwise the app_70
		// drawable is shown, so a recycled row never keeps another item's picture.
		viewHolder.img.setTag(arrayList.get(position).getImg());
		if (!TextUtils.isEmpty(arrayList.get(position).getImg())&&viewHolder.img.getTag().equals(arrayList.get(position).getImg())) {
			BitmapUtils utils=new BitmapUtils(context);
			utils.display(viewHolder.img,"http://www.app-host.example/"+arrayList.get(position).getImg());
		}else{
			viewHolder.img.setImageResource(R.drawable.app_70);
		}
		// getMsi_rec controls the tuijian badge and getMsi_qua the youzhi badge; each is hidden
		// only when its value is exactly "0".
		if (arrayList.get(position).getMsi_rec().equals("0")) {
			viewHolder.tuijian.setVisibility(View.GONE);
		}else{
			viewHolder.tuijian.setVisibility(View.VISIBLE);
		}
		if (arrayList.get(position).getMsi_qua().equals("0")) {
			viewHolder.youzhi.setVisibility(View.GONE);
		}else{
			viewHolder.youzhi.setVisibility(View.VISIBLE);
		}
		viewHolder.helper_title.setText(arrayList.get(position).getTitle());
		viewHolder.helper_class.setText(arrayList.get(position).getClasses());
		viewHolder.helper_address.setText(arrayList.get(position).getAddress());
		viewHolder.helper_serve.setText(arrayList.get(position).getContent());
		viewHolder.helper_num.setText(arrayList.get(position).getNumber());
		viewHolder.helper_good_re.setText(arrayList.get(position).getGood_er());
		// Reads the bean at the final captured position when clicked, and passes its id to
		// DK_Detail under "id".
		viewHolder.hire.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, DK_Detail.class);
				intent.putExtra("id",arrayList.get(position).getId());
				context.startActivity(intent);
			}
		});
		return view;
	}
	/**
	 * Holds the row's child views so that recycled rows skip findViewById.
	 */
	class ViewHolder{
		TextView tuijian,youzhi,helper_title,helper_class,helper_address;
		TextView helper_serve,helper_num,helper_good_re;
		ImageView img;
		Button hire;
	}

}
