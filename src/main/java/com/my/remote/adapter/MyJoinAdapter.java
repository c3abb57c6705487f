/*
 * Adds nothing to MyJobAdapter; the constructor forwards the context and AppraiseBean list in the
 * same order.
 */
package com.my.remote.adapter;

import android.content.Context;

import com.my.remote.bean.AppraiseBean;

import java.util.ArrayList;

/**
 * 参与事务的评价列表适配器（行同 MyJobAdapter）
 */
public class MyJoinAdapter extends MyJobAdapter {

	public MyJoinAdapter(Context context, ArrayList<AppraiseBean> arrayList) {
		super(context, arrayList);
	}
}
