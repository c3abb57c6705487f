/*
 * Adds nothing to PopWinAdapter; the constructor takes the list first and passes it second.
 */
package com.my.remote.adapter;

import android.content.Context;

import com.my.remote.bean.Item;

import java.util.ArrayList;

/**
 * 分类弹出列表适配器（行同 PopWinAdapter）
 */
public class ClassAdapter extends PopWinAdapter {

	public ClassAdapter(ArrayList<Item> arrayList, Context context) {
		super(context, arrayList);
	}
}
