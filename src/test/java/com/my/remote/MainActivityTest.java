/*
 * Checks that the input box on MainActivity starts hidden and that clicking kanjian shows it.
 */
package com.my.remote;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void complainShowsTheInputBox() {
		MainActivity complain = Robolectric.buildActivity(MainActivity.class).setup().get();
		View input = complain.findViewById(R.id.input);
		// The box starts GONE, not INVISIBLE, before the click.
		assertEquals(View.GONE, input.getVisibility());
		complain.findViewById(R.id.kanjian).performClick();
		assertEquals(View.VISIBLE, input.getVisibility());
	}
}
