/*
 * Asks the user to confirm a remote power-off of the device whose id DemoApplication holds. On
 * confirm it sends the request and toasts whether the server answered 200.
 */
package com.example.customerAlertDialog;

import android.app.Activity;
import android.content.Context;

import com.custom.util.HttpUtils;
import com.drararen.kidproject.ToastUtil;
import com.example.push.DemoApplication;

/**
 * 远程关机确认框
 */
public class RemotePoweroffDialog extends AlertDialog_Award {

	public RemotePoweroffDialog(final Context context, final Activity activity) {
		super(context);
		confirm("确定要远程关闭手环吗？", new Runnable() {

			@Override
			public void run() {
				final int status = HttpUtils.newInstance(context)
						.powerOff(DemoApplication.getInstance().deviceId)
						.getStatus();
				// The toast is posted to the UI thread, so it shows whichever thread the confirm
				// action runs on.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ToastUtil.show(activity, status == 200 ? "远程关机指令已发送"
								: "远程关机失败");
					}
				});
			}
		});
	}
}
