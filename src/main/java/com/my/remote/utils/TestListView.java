/*
 * A ListView that measures to the full height of all its rows, so it can sit inside a ScrollView.
 */
package com.my.remote.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 显示全部行的列表，可放在ScrollView中
 */
public class TestListView extends ListView {

	public TestListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge limit makes ListView add up every row; the shift by 2 is needed
		// because MeasureSpec keeps the mode in the top two bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
