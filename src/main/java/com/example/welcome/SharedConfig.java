/*
 * Wraps one app-private preference file so callers share a single named store.
 */
package com.example.welcome;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置文件 "config"，登录账号保存在 "UserI" 下
 */
public class SharedConfig {

	private final SharedPreferences config;

	public SharedConfig(Context context) {
		// Android returns the same preferences for the same name, so every instance reads and
		// writes one store.
		config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public SharedPreferences GetConfig() {
		return config;
	}
}
