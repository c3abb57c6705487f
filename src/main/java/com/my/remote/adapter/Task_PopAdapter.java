/*
 * Adds nothing to PopWinAdapter; the constructor forwards the context and Item list in the same
 * order.
 */
package com.my.remote.adapter;

import android.content.Context;

import com.my.remote.bean.Item;

import java.util.ArrayList;

/**
 * 事务分类弹出列表适配器（行同 PopWinAdapter）
 */
public class Task_PopAdapter extends PopWinAdapter {

	public Task_PopAdapter(Context context, ArrayList<Item> arrayList) {
		super(context, arrayList);
	}
}
