/*
 * Time-format chooser built on AlertDialog_Award. Its button setters ignore the text passed in and
 * use fixed 12-hour and 24-hour labels. setUI marks the button that matches a format string.
 */
package com.example.customerAlertDialog;

import android.content.Context;
import android.view.View;

/**
 * 选择时间格式：取消键为 12 小时制，确定键为 24 小时制
 */
public class AlertDialog_SelectTimeFormat extends AlertDialog_Award {

	public AlertDialog_SelectTimeFormat(Context context) {
		super(context);
		setTitle("时间格式");
	}

	@Override
	public void setNegativeButton(String text, View.OnClickListener listener) {
		super.setNegativeButton("12小时制", listener);
	}

	@Override
	public void setPositiveButton(String text, View.OnClickListener listener) {
		super.setPositiveButton("24小时制", listener);
	}

	/**
	 * 选中与当前格式对应的按钮
	 */
	public void setUI(String timeFormat) {
		// Only the exact label text matches; any other value leaves both buttons unselected.
		btn_negative.setSelected("12小时制".equals(timeFormat));
		btn_positive.setSelected("24小时制".equals(timeFormat));
	}
}
