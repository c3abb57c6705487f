package com.my.remote;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * The start (README "Start", `mvn -q test -Dtest=Start`; not a *Test class, so `mvn test` leaves it out): launches
 * StartApp, the launcher, against the server stand-in, follows the screens it starts, and prints the one it ends on
 * with the texts it shows.
 */
public class Start extends AppTest {
	@Test
	public void start() throws Exception {
		// Robolectric decodes the placeholder shape as a 100x100 picture; the splash code crops a portrait one
		ShadowBitmapFactory.provideWidthAndHeightHints(R.drawable.start, 100, 1000);
		Activity a = Robolectric.buildActivity(StartApp.class).setup().get();
		Intent[] next = new Intent[1];
		while (await(() -> (next[0] = started()) != null))
			a = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class),
					next[0]).setup().get();
		System.out.println("Screen: " + a.getClass().getName());
		print(a.getWindow().getDecorView());
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
