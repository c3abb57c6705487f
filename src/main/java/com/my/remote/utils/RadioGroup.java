/*
 * A single-choice group that finds RadioButtons at any depth of nested layouts. After inflation it
 * walks the view tree once. Checking any button unchecks all the others and reports the checked
 * button's id to the listener.
 */
package com.my.remote.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;

/**
 * 单选组，RadioButton可以放在嵌套的布局中
 */
public class RadioGroup extends LinearLayout {
	/**
	 * Filled only in onFinishInflate, so buttons added later in code are not part of the group.
	 */
	private ArrayList<RadioButton> buttons = new ArrayList<RadioButton>();
	private OnCheckedChangeListener listener;

	public RadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(RadioGroup group, int checkedId);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findButtons(this);
	}

	private void findButtons(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton) {
				buttons.add((RadioButton) child);
				((RadioButton) child).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton button, boolean isChecked) {
						// Unchecking the other buttons calls this listener again with isChecked
						// false, which returns here. So there is no recursion, and the group
						// listener fires once per selection.
						if (!isChecked) {
							return;
						}
						for (RadioButton other : buttons) {
							if (other != button) {
								other.setChecked(false);
							}
						}
						if (listener != null) {
							listener.onCheckedChanged(RadioGroup.this, button.getId());
						}
					}
				});
			} else if (child instanceof ViewGroup) {
				findButtons((ViewGroup) child);
			}
		}
	}
}
