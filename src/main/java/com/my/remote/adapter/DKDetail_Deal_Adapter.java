/*
 * Binds deal beans to dkdetail_deal_adapter rows that show money, title, time and an image, with
 * badges for the tui and top flags. The buy_id button opens DealDetail for that row's deal.
 * onChangeData stores a new list reference and redraws.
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
import com.my.remote.DealDetail;
import com.my.remote.R;
import com.my.remote.bean.DKDetail_Deal_bean;

import java.util.ArrayList;

public class DKDetail_Deal_Adapter extends BaseAdapter{

	private Context context;
	private ArrayList<DKDetail_Deal_bean> dealbeanlist;
	public DKDetail_Deal_Adapter(Context context,ArrayList<DKDetail_Deal_bean> dealbeanlist){
		
		this.context=context;
		this.dealbeanlist=dealbeanlist;
	}
	public void onChangeData(ArrayList<DKDetail_Deal_bean> dealbeanlist){
		this.dealbeanlist=dealbeanlist;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return dealbeanlist.size();
	}

	@Override
	public Object getItem(int position) {
		return dealbeanlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup praent) {
		HolderView holder;
		// Child views are inflated and cached only when no recycled row is passed in; recycled
		// rows take the holder back from their tag.
		if(view==null){

			holder=new HolderView();
			view=LayoutInflater.from(context).inflate(R.layout.dkdetail_deal_adapter, null);
			holder.money=(TextView)view.findViewById(R.id.deal_money);
			holder.title=(TextView)view.findViewById(R.id.deal_title);
			holder.time=(TextView)view.findViewById(R.id.deal_time);
			holder.img=(ImageView)view.findViewById(R.id.deal_icon);
			holder.tuijian=(TextView)view.findViewById(R.id.tuijian);
			holder.zhiting=(TextView)view.findViewById(R.id.zhiting);
			holder.buy=(Button)view.findViewById(R.id.buy_id);
			view.setTag(holder);
			
		}else{
			
			holder=(HolderView)view.getTag();
		}
		// A non-empty image path loads from the app host with the path appended. An empty or null
		// path clears the picture, so a recycled row does not show the previous deal's image.
		holder.img.setTag(dealbeanlist.get(position).getImg());
		if(!TextUtils.isEmpty(dealbeanlist.get(position).getImg())&&dealbeanlist.get(position).getImg().equals(holder.img.getTag())){
			
			BitmapUtils bitmapUtils=new BitmapUtils(context);
			bitmapUtils.display(holder.img, "http://www.app-host.example/"+dealbeanlist.get(position).getImg());
		}else{
			holder.img.setImageDrawable(null);
		}
		
		// Each badge is hidden only for the exact string "0"; any other value, for example "1",
		// shows it.
		if(dealbeanlist.get(position).getTui().equals("0"))
			holder.tuijian.setVisibility(View.GONE);
		else
			holder.tuijian.setVisibility(View.VISIBLE);
		
		if(dealbeanlist.get(position).getTop().equals("0"))
			holder.zhiting.setVisibility(View.GONE);
		else
			holder.zhiting.setVisibility(View.VISIBLE);
		
		// The intent puts the deal id under "id" and the bean's name under "server". It reads the
		// bean at the final position captured for this bind, so a recycled button opens the deal
		// its row shows.
		holder.buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
								
				Intent intent=new Intent(context,DealDetail.class);
				intent.putExtra("id",dealbeanlist.get(position).getId());
				intent.putExtra("server",dealbeanlist.get(position).getName());
				context.startActivity(intent);
			}
		});
		holder.money.setText(dealbeanlist.get(position).getMoney());
		holder.title.setText(dealbeanlist.get(position).getTitle());
		holder.time.setText(dealbeanlist.get(position).getTime());
		return view;
	}
	class HolderView{
		
		TextView time,title,tuijian,zhiting,money;
		ImageView img;
		Button buy;
	}
}
