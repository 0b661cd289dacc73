/*
 * Wraps the "file_store" SharedPreferences and keys each value by a prefix plus a device id, or an
 * account and a device id. For example, storeUserNDevRelation("a", "d", r) writes key
 * relation_a_d. getInstance makes a new wrapper each time, but all of them use the application
 * context and the same file. Every write uses commit, so it reaches storage before the method
 * returns.
 */
package com.custom.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.welcome.SharedConfig;

/**
 * 本地保存的账号与设备信息（SharedPreferences "file_store"）
 */
public class FilePreferenceStoreUtil {

	private final Context context;
	private final SharedPreferences preferences;

	private FilePreferenceStoreUtil(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences("file_store", Context.MODE_PRIVATE);
	}

	public static FilePreferenceStoreUtil getInstance(Context context) {
		return new FilePreferenceStoreUtil(context.getApplicationContext());
	}

	public void storeUserNDevRelation(String acc, String did, String relation) {
		preferences.edit().putString("relation_" + acc + "_" + did, relation).commit();
	}

	public String getUserNDevRelation(String acc, String did, String def) {
		return preferences.getString("relation_" + acc + "_" + did, def);
	}

	/** 登录账号，未登录时为 null */
	public String getUsername() {
		// Reads the separate SharedConfig store under UserI, not file_store.
		return new SharedConfig(context).GetConfig().getString("UserI", null);
	}

	public String getCurrentDeviceSimCode(String did) {
		// Empty string, not null, when no SIM code is stored.
		return preferences.getString("sim_" + did, "");
	}

	public void StoreDeviceSimCode(String did, String sim) {
		preferences.edit().putString("sim_" + did, sim).commit();
	}

	public boolean isAdmin(String did) {
		// false when never stored or after removeAdminInfo.
		return preferences.getBoolean("admin_" + did, false);
	}

	public void storeAdminInfo(String did, boolean admin) {
		preferences.edit().putBoolean("admin_" + did, admin).commit();
	}

	public void removeAdminInfo(String did) {
		preferences.edit().remove("admin_" + did).commit();
	}

	public void storeCurrentDeviceId(String user, String did) {
		preferences.edit().putString("current_" + user, did).commit();
	}

	public String getCurrentDeviceId(String user) {
		// Empty string when the user has no current device.
		return preferences.getString("current_" + user, "");
	}

	public void setWhiteList(String did, boolean on) {
		preferences.edit().putBoolean("whitelist_" + did, on).commit();
	}

	/** null 清除回执 */
	public void storeReceipt(String did, String receipt) {
		preferences.edit().putString("receipt_" + did, receipt).commit();
	}

	public String getReceipt(String did) {
		// null when none is stored; DownloadImageRunnable then never uses its cached file.
		return preferences.getString("receipt_" + did, null);
	}

	public void storeAward(String did, String award) {
		preferences.edit().putString("award_" + did, award).commit();
	}
}
