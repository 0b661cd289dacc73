/*
 * An AlertDialog_Award under another name; it adds nothing and shows itself when created.
 */
package com.example.customerAlertDialog;

import android.content.Context;

/**
 * 消息提示框
 */
public class AlertDialog_Message extends AlertDialog_Award {

	public AlertDialog_Message(Context context) {
		super(context);
	}
}
