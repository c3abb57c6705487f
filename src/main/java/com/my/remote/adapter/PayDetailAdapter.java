/*
 * Adds nothing to CostAdapter; CostAdapter's wildcard list type is what lets it accept a
 * PayDetailBean list.
 */
package com.my.remote.adapter;

import android.content.Context;

import com.my.remote.bean.PayDetailBean;

import java.util.ArrayList;

/**
 * 支付页的费用明细适配器（行同 CostAdapter）
 */
public class PayDetailAdapter extends CostAdapter {

	public PayDetailAdapter(Context context, ArrayList<PayDetailBean> arrayList) {
		super(context, arrayList);
	}
}
