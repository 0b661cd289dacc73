/*
 * Checks connectivity and builds the no-network dialog. Call cheack before showDialog, because
 * cheack stores the context the dialog is built with.
 */
package com.custom.util;

import android.content.Context;

import com.example.customerAlertDialog.AlertDialog_Message;

import net.utils.NetWorkUtil;

/**
 * 检查网络，无网络时提示
 */
public class CheckInternetUtils {

	private Context context;

	public static CheckInternetUtils newIntance() {
		return new CheckInternetUtils();
	}

	public boolean cheack(Context context) {
		this.context = context;
		return NetWorkUtil.isNetworkConnected(context);
	}

	/**
	 * 弹出无网络提示框，按钮由调用者设置
	 */
	public AlertDialog_Message showDialog() {
		AlertDialog_Message dialog = new AlertDialog_Message(context);
		dialog.setTitle("提示");
		dialog.setMessage("当前没有可用的网络，请检查网络设置");
		// Not cancelable, so it closes only through the buttons the caller adds. It is already on
		// screen, because AlertDialog_Award shows itself when constructed.
		dialog.setCancelable(false);
		return dialog;
	}
}
