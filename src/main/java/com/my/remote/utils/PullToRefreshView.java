/*
 * A vertical LinearLayout that, after XML inflation, adds a refresh header before its children and
 * a footer after them.
 */
package com.my.remote.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.my.remote.R;

/**
 * 上有下拉刷新头部、下有上拉加载尾部的竖直布局
 */
public class PullToRefreshView extends LinearLayout {

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Index 0 puts the header above the children declared in XML, which exist only once
		// inflation has finished.
		addView(inflater.inflate(R.layout.refresh_header, this, false), 0);
		addView(inflater.inflate(R.layout.refresh_footer, this, false));
	}
}
