/*
 * Saves and restores a Weibo OAuth2 token in the private "weibo_token" preferences file, keeping
 * only the token string and its expiry time.
 */
package com.my.remote.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token and its expiry time in SharedPreferences.
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "weibo_token";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// commit() writes synchronously, so both values are stored when this method returns.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
				.edit().putString("access_token", token.getToken())
				.putLong("expires_time", token.getExpiresTime()).commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		// Never returns null: with nothing saved, the token is built from an empty string and an
		// expiry of 0.
		return new Oauth2AccessToken(pref.getString("access_token", ""),
				pref.getLong("expires_time", 0));
	}
}
