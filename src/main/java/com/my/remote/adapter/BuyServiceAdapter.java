/*
 * Lists the user's purchased service orders, one buy_service row per ServeBean, and lets a row end
 * its order on the server. getView fills in the name, phone, money and image, and turns the bean's
 * tag into a status label. The row's buy_temp button calls endOrder, which sends an end_order GET
 * request. When the server answers with status 1, endOrder sets that bean's tag to "2" and redraws
 * the list. The adapter always reads the list passed to the constructor or most recently to
 * onDataChange.
 */
package com.my.remote.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.my.remote.R;
import com.my.remote.bean.ServeBean;
import com.my.remote.utils.Config;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户购买的服务
 */
public class BuyServiceAdapter extends BaseAdapter{
	private ArrayList<ServeBean> arrayList;
	private Context context;
	/**
	 * Stores the new list reference as given and redraws, so later edits to that list appear here
	 * on the next notify.
	 */
	public void onDataChange(ArrayList<ServeBean> arrayList){
		this.arrayList=arrayList;
		notifyDataSetChanged();
	}
	public BuyServiceAdapter(Context context,ArrayList<ServeBean> arrayList){
		this.arrayList=arrayList;
		this.context=context;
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
		// A null view means there is no recycled row, so the layout is inflated once and its child
		// views are cached in a ViewHolder kept as the view's tag; recycled rows reuse that holder
		// without calling findViewById again.
		if (view==null) {
			viewHolder=new ViewHolder();
			view= LayoutInflater.from(context).inflate(R.layout.buy_service,null);
			viewHolder.buy_flag= (TextView) view.findViewById(R.id.buy_flag);
			viewHolder.buy_icon= (ImageView) view.findViewById(R.id.buy_icon);
			viewHolder.buy_name= (TextView) view.findViewById(R.id.buy_name);
			viewHolder.buy_phone= (TextView) view.findViewById(R.id.buy_phone);
			viewHolder.buy_money= (TextView) view.findViewById(R.id.buy_money);
			viewHolder.flag_01=(LinearLayout) view.findViewById(R.id.flag_01);
			viewHolder.buy_temp=(Button) view.findViewById(R.id.buy_temp);
			view.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) view.getTag();
		}
		// TextUtils.isEmpty is checked first, so a null path never reaches getTag().equals. A
		// non-empty path loads from the app host with the path appended. An empty path clears the
		// image so a recycled row does not keep the previous picture.
		viewHolder.buy_icon.setTag(arrayList.get(position).getImg());
		if (!TextUtils.isEmpty(arrayList.get(position).getImg())&&viewHolder.buy_icon.getTag().equals(arrayList.get(position).getImg())) {
			BitmapUtils bitmapUtils=new BitmapUtils(context);

			bitmapUtils.display(viewHolder.buy_icon,"http://www.app-host.example/"+arrayList.get(position).getImg());
		}else{
			viewHolder.buy_icon.setImageDrawable(null);
		}
		viewHolder.buy_name.setText(arrayList.get(position).getName());
		viewHolder.buy_phone.setText(arrayList.get(position).getPhone());
		viewHolder.buy_money.setText(arrayList.get(position).getMoney());
		// Tag "0" shows waiting for the merchant, "1" accepted and "2" complete, and only "1"
		// makes flag_01 visible. Putting the literal first keeps a null tag from throwing.
		if ("0".equals(arrayList.get(position).getTag())) {
			viewHolder.buy_flag.setText("等待商家受理");
			viewHolder.flag_01.setVisibility(View.GONE);
		}else if ("1".equals(arrayList.get(position).getTag())) {
			viewHolder.buy_flag.setText("已受理");
			viewHolder.flag_01.setVisibility(View.VISIBLE);
		}else if ("2".equals(arrayList.get(position).getTag())) {
			viewHolder.buy_flag.setText("完成");
			viewHolder.flag_01.setVisibility(View.GONE);
		}
		
		// A listener is attached on every bind, so a recycled button ends the order of the row it
		// now shows, through the final position captured here.
		viewHolder.buy_temp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				endOrder(arrayList.get(position).getId(),position);
			}
		});
		return view;
	}
	/**
	 * The GET carries action=end_order, the order id, and the phone value that
	 * Config.getCachedPhone gives for this context.
	 */
	private void endOrder(String users_order_id, final int position) {//结束订单，成功后标记为完成
		HttpUtils httpUtils=new HttpUtils();
		RequestParams par=new RequestParams();
		par.addQueryStringParameter("action", "end_order");
		par.addQueryStringParameter("id", users_order_id);
		par.addQueryStringParameter("phone", Config.getCachedPhone(context));
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://img.app-host.example:8000/api/AppHandler.ashx", par, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(context, arg1, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject object=new JSONObject(arg0.result);
					int status=object.getInt("status");
					// Status 0 shows the server's msg and leaves the row as it is. Status 1 shows
					// msg, sets the bean's tag to "2" and redraws, so the row reads complete with
					// flag_01 hidden. Any other status is ignored.
					switch (status) {
					case 0:
						Toast.makeText(context, object.getString("msg"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Toast.makeText(context, object.getString("msg"), Toast.LENGTH_SHORT).show();
						// The bean is looked up by position only when the response arrives, so the
						// update goes to whatever item is at that index in the current list.
						arrayList.get(position).setTag("2");
						notifyDataSetChanged();
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	class ViewHolder{
		TextView buy_flag,buy_name,buy_phone,buy_money;
		ImageView buy_icon;
		LinearLayout flag_01;
		Button buy_temp;
	}

}
