/*
 * Shows a dropdown PopupWindow under an anchor layout that lists Item names through ClassAdapter.
 * Tapping a row writes that item's name into a caller's view, reports its id through
 * RadioButtonLintener and closes the popup, while the off_dis area closes it with no choice.
 * showPop sizes the list to the anchor. showA instead spans the parent's width and, through
 * cleanCheck, unchecks a caller's list of CheckBoxes whenever the popup closes.
 */
package com.my.remote.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.my.remote.R;
import com.my.remote.adapter.ClassAdapter;
import com.my.remote.bean.Item;

import java.util.ArrayList;

public class ShowPopUtil {

	public interface RadioButtonLintener {
		public void radiobuttonLintener(String id);
	}

	public static void showPop(LinearLayout tvIndicator,
			final ArrayList<Item> name, Context context, final TextView view,
			final RadioButtonLintener linteren) {
		View conentView = LayoutInflater.from(context).inflate(
				R.layout.class_service, null);
		ListView class_id = (ListView) conentView.findViewById(R.id.class_id);
		LinearLayout off_dis = (LinearLayout) conentView
				.findViewById(R.id.off_dis);
		ClassAdapter adapter = new ClassAdapter(name, context);
		class_id.setAdapter(adapter);
		// Width is the anchor's current width, so the anchor must already be laid out; the last
		// argument makes the popup focusable.
		final PopupWindow pop = new PopupWindow(conentView,
				tvIndicator.getWidth(), LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that taps outside the popup and the back key dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.showAsDropDown(tvIndicator);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});

		class_id.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				// pos indexes name directly, which relies on the adapter showing the list in its
				// own order; the listener is null-checked because callers may pass none.
				view.setText(name.get(pos).getName());
				if (linteren != null) {
					linteren.radiobuttonLintener(name.get(pos).getId());
				}
				pop.dismiss();
			}
		});
		off_dis.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}
	
	
	
	public static void showA(final CheckBox rb,LinearLayout tvIndicator,
			final ArrayList<Item> name, Context context,final ArrayList<CheckBox> arrayList,final RadioButtonLintener linteren) {
		View conentView = LayoutInflater.from(context).inflate(
				R.layout.class_service, null);
		ListView class_id = (ListView) conentView.findViewById(R.id.class_id);
		LinearLayout off_dis = (LinearLayout) conentView
				.findViewById(R.id.off_dis);
		ClassAdapter adapter = new ClassAdapter(name, context);
		class_id.setAdapter(adapter);
		final PopupWindow pop = new PopupWindow(conentView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.showAsDropDown(tvIndicator);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Every way of closing the popup, whether a pick, off_dis or an outside tap,
				// unchecks the boxes in arrayList.
				cleanCheck(arrayList);
			}
		});

		class_id.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				rb.setText(name.get(pos).getName());
				if (linteren != null) {
					linteren.radiobuttonLintener(name.get(pos).getId());
				}
				cleanCheck(arrayList);
				pop.dismiss();
			}
		});
		off_dis.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}

	/***
	 * 清除多选框的状态
	 * @param arrayList
	 */
	public static void cleanCheck(final ArrayList<CheckBox> arrayList) {
		// A null list is ignored, and an empty one changes nothing.
		if(arrayList!=null){
			for(int i=0;i<arrayList.size();i++){
				arrayList.get(i).setChecked(false);
			}
		}
		
	}
}
