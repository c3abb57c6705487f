package com.my.remote.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/** The deadline checks of task publishing (Hall_Release) and bidding (Hall_Detail_Task). */
public class ConfigTest {

	// the date that many days from today, as the DatePicker gives it ("2024-3-5")
	private static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		// Calendar months start at 0, and nothing is zero padded: 5 March 2024 gives "2024-3-5".
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
	}

	@Test
	public void deadlineChecks() {
		// getDate holds only for past days, getTime only beyond 30 days ahead; today and day 30
		// fail both.
		assertTrue(Config.getDate(day(-1)));
		assertTrue(Config.getDate("2016-05-01"));
		assertFalse(Config.getDate(day(0)));
		assertFalse(Config.getTime(day(0)));
		assertFalse(Config.getDate(day(30)));
		assertFalse(Config.getTime(day(30)));
		assertTrue(Config.getTime(day(31)));
		assertFalse(Config.getDate(day(31)));
	}
}
