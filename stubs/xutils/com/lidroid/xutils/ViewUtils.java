// Stand-in for xUtils 2.x (com.lidroid.xutils): binds an activity's @ViewInject fields and @OnClick
// methods (those declared in its own class) by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	public static void inject(final Activity activity) {
		try {
			for (Field f : activity.getClass().getDeclaredFields()) {
				ViewInject v = f.getAnnotation(ViewInject.class);
				if (v != null) {
					f.setAccessible(true);
					f.set(activity, activity.findViewById(v.value()));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		for (final Method m : activity.getClass().getDeclaredMethods()) {
			OnClick c = m.getAnnotation(OnClick.class);
			if (c == null) {
				continue;
			}
			m.setAccessible(true);
			for (int id : c.value()) {
				View view = activity.findViewById(id);
				if (view != null) {
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View clicked) {
							try {
								m.invoke(activity, clicked);
							} catch (InvocationTargetException e) {
								throw new RuntimeException(e.getCause());
							} catch (IllegalAccessException e) {
								throw new RuntimeException(e);
							}
						}
					});
				}
			}
		}
	}
}
