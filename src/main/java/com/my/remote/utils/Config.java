/*
 * Caches the logged-in user's phone, password, login token, user type, address and address id as
 * strings in the private "config" preferences, and checks deadline strings against today's date.
 * Every write goes through put and commits synchronously. Each getter falls back to a fixed
 * default: "0" for token and type, empty text for the rest.
 */
package com.my.remote.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 登录用户信息缓存（SharedPreferences）及截止日期检查
 */
public class Config {

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	private static void put(Context context, String key, String value) {
		sp(context).edit().putString(key, value).commit();
	}

	public static void cachePhone(Context context, String phone) {
		put(context, "phone", phone);
	}

	public static String getCachedPhone(Context context) {
		return sp(context).getString("phone", "");
	}

	public static void cachePassword(Context context, String password) {
		put(context, "password", password);
	}

	public static String getCachedPassword(Context context) {
		return sp(context).getString("password", "");
	}

	// "1" 已登录，"0" 未登录
	public static void cacheToken(Context context, String token) {
		put(context, "token", token);
	}

	public static String getCachedToken(Context context) {
		return sp(context).getString("token", "0");
	}

	// "0" 普通用户，"1" 服务商
	public static void cacheType(Context context, String type) {
		put(context, "type", type);
	}

	public static String getCachedType(Context context) {
		return sp(context).getString("type", "0");
	}

	public static void cacheAddress(Context context, String address) {
		put(context, "address", address);
	}

	public static void cacheAddressId(Context context, String addressId) {
		put(context, "address_id", addressId);
	}

	public static String getCachedAddress(Context context) {
		return sp(context).getString("address", "");
	}

	public static String getCachedAddressId(Context context) {
		return sp(context).getString("address_id", "");
	}

	// 日期（yyyy-M-d）当天零点；无法解析时为 null
	private static Date parse(String date) {
		try {
			// The format is lenient by default and parses only a leading date, so trailing text is
			// ignored; a null result makes both checks below return false.
			return new SimpleDateFormat("yyyy-M-d").parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Midnight at the start of today, shifted by addDays, so both checks depend only on the
	 * calendar day and not on the time of day.
	 */
	private static Date today(int addDays) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, addDays);
		return c.getTime();
	}

	/** 截止日期已过（早于今天）返回 true */
	public static boolean getDate(String date) {
		Date d = parse(date);
		// A deadline of today parses to today's midnight, which is not before it, so the method
		// returns false; yesterday's date returns true.
		return d != null && d.before(today(0));
	}

	/** 截止日期晚于今天 30 天以上返回 true */
	public static boolean getTime(String date) {
		Date d = parse(date);
		// A date exactly 30 days ahead equals today(30) and gives false; 31 days ahead gives true;
		// unparsable text gives false.
		return d != null && d.after(today(30));
	}
}
