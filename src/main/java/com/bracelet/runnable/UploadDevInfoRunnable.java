/*
 * Sends a Device's fields to the server. Only on status 200 does it save the same Device to
 * device_table, so the local row matches what the server accepted. Nothing is reported back.
 */
package com.bracelet.runnable;

import android.content.Context;
import android.os.Handler;

import com.bracelet.db.Device;
import com.custom.util.HttpUtils;
import com.linktop.API.CSSResult;

/**
 * 上传设备信息，成功后保存到本地 device_table
 */
public class UploadDevInfoRunnable implements Runnable {

	private final Context context;
	private final Device device;

	/** flag 与 handler 由调用方给出，这里的调用方都不需要回复 */
	public UploadDevInfoRunnable(Context context, Device device, boolean flag, Handler handler) {
		this.context = context;
		this.device = device;
	}

	@Override
	public void run() {
		CSSResult<Integer, String> result = HttpUtils.newInstance(context).uploadDeviceInfo(device);
		if (result.getStatus() == 200) {
			device.save(context);
		}
	}
}
