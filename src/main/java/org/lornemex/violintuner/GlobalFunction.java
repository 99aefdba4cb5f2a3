/*
 * Static helpers shared by the activities: they read device details, keep ints and strings in one
 * private SharedPreferences file, and start view intents for a given address or for the app's own
 * store page.
 */
package org.lornemex.violintuner;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Device details, local storage and intents shared by the activities.
 */
public class GlobalFunction {
	private static final String LOCAL_COOKIE = "localcookie";

	public static String device_id(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String device_model() {
		return Build.MODEL;
	}

	public static String time_string() {
		// The current time as milliseconds since the epoch, in decimal.
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * Every get and set goes through this one file, so all keys share a single namespace; Start
	 * and LaunchTest read the same file by its name.
	 */
	private static SharedPreferences localcookie(Context context) {
		return context.getSharedPreferences(LOCAL_COOKIE, Context.MODE_PRIVATE);
	}

	// A count that was never set reads 0.
	public static int getlocalcookieInt(Context context, String name) {
		return localcookie(context).getInt(name, 0);
	}

	public static void setlocalcookieInt(Context context, String name, int value) {
		// apply writes to disk in the background, but a following get sees the new value at once.
		localcookie(context).edit().putInt(name, value).apply();
	}

	public static void setlocalcookie(Context context, String name, String value) {
		localcookie(context).edit().putString(name, value).apply();
	}

	public static void force_redirect_to_download(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void OpenStoreIntent(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
	}
}
