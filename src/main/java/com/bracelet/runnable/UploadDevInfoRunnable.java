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
	// Kept as given; no caller gives it a meaning yet.
	private final boolean flag;
	private final Handler handler;

	public UploadDevInfoRunnable(Context context, Device device, boolean flag, Handler handler) {
		this.context = context;
		this.device = device;
		this.flag = flag;
		this.handler = handler;
	}

	@Override
	public void run() {
		CSSResult<Integer, String> result = HttpUtils.newInstance(context).uploadDeviceInfo(device);
		if (result.getStatus() == 200) {
			device.save(context);
		}
		// 上传结束（成功与否）后通知
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}
}
