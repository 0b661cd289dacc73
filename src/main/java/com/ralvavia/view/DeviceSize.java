/*
 * Reports the screen width and height in pixels from the display metrics fetched when the object
 * is built.
 */
package com.ralvavia.view;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸（像素）
 */
public class DeviceSize {
	private DisplayMetrics metrics;

	public DeviceSize(Context context) {
		metrics = context.getResources().getDisplayMetrics();
	}

	public int getDeviceWidth() {
		return metrics.widthPixels;
	}

	public int getDeviceHeight() {
		return metrics.heightPixels;
	}
}
