/*
 * Confirms unbinding, for an admin, or unfollowing, for anyone else, of the selected device. It
 * then reports the server status back through the given handler, so the screen decides what
 * happens next.
 */
package com.example.customerAlertDialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.custom.util.HttpUtils;
import com.example.push.DemoApplication;

/**
 * 解除绑定（管理员）或取消关注（其他监护人）。结果以 what=7 发给 handler：
 * arg1 0 解绑 / 1 取消关注，data 中 "unbindDevice" 为服务器状态码
 */
public class UnbindDialog extends AlertDialog_Award {

	public UnbindDialog(final Context context, Activity activity,
			final Handler handler, final boolean isAdmin) {
		super(context);
		confirm(isAdmin ? "确定要解除与该手环的绑定吗？" : "确定要取消对该手环的关注吗？", new Runnable() {

			@Override
			public void run() {
				String did = DemoApplication.getInstance().deviceId;
				HttpUtils httpUtils = HttpUtils.newInstance(context);
				// Only one of the two requests is sent. It is picked by isAdmin, the same flag
				// that picks the prompt and arg1.
				int status = isAdmin ? httpUtils.unbindDevice(did)
						.getStatus() : httpUtils.unfollowDevice(did)
						.getStatus();
				// obtainMessage ties the message to this handler, so sendMessage below delivers it
				// there.
				Message msg = handler.obtainMessage(7);
				msg.arg1 = isAdmin ? 0 : 1;
				Bundle data = new Bundle();
				data.putInt("unbindDevice", status);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		});
	}
}
