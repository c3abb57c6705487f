package com.my.remote;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

public class Home_PageTabTest extends AppTest {
	@Test
	public void theHomePageButtonsAndTheTabsOpenTheirScreens() {
		Home_PageTab home = Robolectric.buildActivity(Home_PageTab.class).setup().get();
		int[] ids = { R.id.hall_id, R.id.more_hall, R.id.dike_id, R.id.job, R.id.information_id, R.id.community_id,
				R.id.search_id, R.id.safeguard, R.id.complain_id, R.id.greenhand_id, R.id.apply_job, R.id.weizhi };
		Class<?>[] screens = { Hall_Home.class, Hall_Home.class, DK_Home.class, AllService_01.class, Information.class,
				LoveHlep.class, SearchThing.class, Safeguard.class, MainActivity.class, GreenHard.class,
				Hall_Release.class, Location.class };
		for (int i = 0; i < ids.length; i++) {
			home.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), started().getComponent().getClassName());
		}

		int[] radios = { R.id.select_02, R.id.select_03, R.id.select_04 };
		Class<?>[] tabs = { Information.class, Home_Message.class, Info.class };
		for (int i = 0; i < radios.length; i++) {
			home.findViewById(radios[i]).performClick();
			assertEquals(tabs[i], home.getLocalActivityManager().getCurrentActivity().getClass());
		}
	}
}
