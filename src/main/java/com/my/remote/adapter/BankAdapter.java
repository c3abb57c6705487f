/*
 * Lists bound bank cards by name, one row each. A delete tap is reported to the owner through
 * BankLintener; the adapter removes nothing itself. Rows are recycled with a ViewHolder kept in
 * the view's tag.
 */
package com.my.remote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.my.remote.R;
import com.my.remote.bean.Item;

import java.util.ArrayList;

/**
 * 已绑定银行卡列表适配器，删除按钮回调卡的id
 */
public class BankAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Item> arrayList;
	/**
	 * Called from every row's delete button, so it must not be null.
	 */
	private BankLintener lintener;

	public BankAdapter(Context context, ArrayList<Item> arrayList,
			BankLintener lintener) {
		this.context = context;
		this.arrayList = arrayList;
		this.lintener = lintener;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bank_adapter, null);
			holder.bank_name = (TextView) convertView.findViewById(R.id.bank_name);
			holder.del_bank = (Button) convertView.findViewById(R.id.del_bank);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.bank_name.setText(arrayList.get(position).getName());
		// The listener is replaced on each bind because a recycled row would otherwise still
		// report the card it showed before.
		holder.del_bank.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Always reports result 1, with the id of the item at this position, read from the
				// list at the time of the click.
				lintener.onLintener(1, arrayList.get(position).getId());
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView bank_name;
		Button del_bank;
	}

	public interface BankLintener {
		void onLintener(int result, String id);
	}
}
