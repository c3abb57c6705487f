/*
 * Robolectric tests that drive Home_PageTab through its views. Each shortcut button must start its
 * own screen, and each bottom radio must swap the embedded tab activity. Accepting a city on
 * Location must then show that city on the home page. The second test carries an intent between
 * two activities by hand: it takes the one Home_PageTab starts, builds Location from it, and hands
 * Location's result code back to Home_PageTab.
 */
package com.my.remote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.my.remote.utils.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

public class Home_PageTabTest extends AppTest {
	@Test
	public void theHomePageButtonsAndTheTabsOpenTheirScreens() {
		Home_PageTab home = Robolectric.buildActivity(Home_PageTab.class).setup().get();
		// ids and screens are parallel arrays: the button at index i must start screens[i], which
		// is why both hall_id and more_hall expect Hall_Home. Keep the two arrays the same length
		// and order.
		int[] ids = { R.id.hall_id, R.id.more_hall, R.id.dike_id, R.id.job, R.id.information_id, R.id.community_id,
				R.id.search_id, R.id.safeguard, R.id.complain_id, R.id.greenhand_id, R.id.apply_job, R.id.weizhi, R.id.call_phone };
		Class<?>[] screens = { Hall_Home.class, Hall_Home.class, DK_Home.class, AllService_01.class, Information.class,
				LoveHlep.class, SearchThing.class, Safeguard.class, MainActivity.class, GreenHard.class,
				Hall_Release.class, Location.class, CallPhone.class };
		for (int i = 0; i < ids.length; i++) {
			home.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), started().getComponent().getClassName());
		}

		int[] radios = { R.id.select_02, R.id.select_03, R.id.select_04 };
		Class<?>[] tabs = { Information.class, Home_Message.class, Info.class };
		for (int i = 0; i < radios.length; i++) {
			home.findViewById(radios[i]).performClick();
			// Tabs are child activities, so the check reads the current one from the
			// LocalActivityManager rather than a started intent.
			assertEquals(tabs[i], home.getLocalActivityManager().getCurrentActivity().getClass());
		}
	}

	@Test
	public void acceptingTheLocatedCityShowsTheCachedRegion() {
		Home_PageTab home = Robolectric.buildActivity(Home_PageTab.class).setup().get();
		home.findViewById(R.id.weizhi).performClick();
		Intent located = started();
		// The city is cached before Location is created and before loc_sure is clicked.
		Config.cacheAddress(app(), "南京市");
		Location location = Robolectric.buildActivity(Location.class, located).setup().get();
		location.findViewById(R.id.loc_sure).performClick();
		((ShadowActivity) Shadow.extract(home)).receiveResult(located, shadowOf(location).getResultCode(), null);
		// The result went back with no data intent, so the city diquid shows can only come from
		// what Home_PageTab reads itself, here the cached address.
		assertEquals("南京市", ((TextView) home.findViewById(R.id.diquid)).getText().toString());
	}
}
