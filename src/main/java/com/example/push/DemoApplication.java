/*
 * Holds process-wide state for the selected device. onCreate records the instance for getInstance
 * and restores the device id that the stored account last chose.
 */
package com.example.push;

import android.app.Application;

import com.custom.util.FilePreferenceStoreUtil;

import java.util.HashMap;

public class DemoApplication extends Application {

	private static DemoApplication instance;
	public String deviceId = ""; // 当前选中设备
	public String simCode;
	// did -> 本进程中设备信息是否已下载
	public HashMap<String, Boolean> infoDownloadFlag = new HashMap<String, Boolean>();

	public static DemoApplication getInstance() {
		// Returns null until onCreate has run.
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		FilePreferenceStoreUtil store = FilePreferenceStoreUtil.getInstance(this);
		String username = store.getUsername();
		// With no stored account the id stays empty and nothing is looked up.
		deviceId = username == null ? "" : store.getCurrentDeviceId(username);
	}
}
