/*
 * Base dialog with a title, a message, an optional icon and two optional buttons. The constructor
 * inflates dialog_award and shows the dialog at once, so callers set text and buttons on a dialog
 * already on screen. Each button setter sets the text and listener and makes the button visible.
 * The int overloads resolve a string resource and delegate to the String versions, so a subclass
 * that overrides the String setters also changes the int ones. confirm sets up a cancel/OK prompt
 * that runs a request on the shared pool.
 */
package com.example.customerAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.util.EventHandlingPoolUtils;
import com.drararen.kidproject.R;

/**
 * 自定义提示框，创建即显示；按钮在设置后才出现
 */
public class AlertDialog_Award extends Dialog {

	private TextView tv_title;
	private TextView tv_message;
	private ImageView img_icon;
	/**
	 * Protected so subclasses can relabel buttons or mark them selected, as
	 * AlertDialog_SelectTimeFormat does.
	 */
	protected Button btn_positive;
	protected Button btn_negative;

	public AlertDialog_Award(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_award);
		tv_title = (TextView) findViewById(R.id.dialog_award_title);
		tv_message = (TextView) findViewById(R.id.dialog_award_message);
		img_icon = (ImageView) findViewById(R.id.dialog_award_icon);
		btn_positive = (Button) findViewById(R.id.dialog_award_positive);
		btn_negative = (Button) findViewById(R.id.dialog_award_negative);
		// Called last, after all views are found, so setters called later update a visible dialog.
		show();
	}

	@Override
	public void setTitle(CharSequence title) {
		tv_title.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		tv_title.setText(titleId);
	}

	public void setMessage(String message) {
		tv_message.setText(message);
	}

	public void setMessage(int messageId) {
		tv_message.setText(messageId);
	}

	public void setTitleIconRes(int resId) {
		img_icon.setImageResource(resId);
		img_icon.setVisibility(View.VISIBLE);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		btn_positive.setText(text);
		btn_positive.setOnClickListener(listener);
		btn_positive.setVisibility(View.VISIBLE);
	}

	public void setPositiveButton(int textId, View.OnClickListener listener) {
		// Delegates, so an override of the String version also applies here.
		setPositiveButton(getContext().getString(textId), listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		btn_negative.setText(text);
		btn_negative.setOnClickListener(listener);
		btn_negative.setVisibility(View.VISIBLE);
	}

	public void setNegativeButton(int textId, View.OnClickListener listener) {
		setNegativeButton(getContext().getString(textId), listener);
	}

	/**
	 * 提示确认：取消键关闭，确定键在线程池中执行 request 后关闭
	 */
	protected void confirm(String message, final Runnable request) {
		setTitle("提示");
		setMessage(message);
		setNegativeButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setPositiveButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request runs on a pool thread, so it must not touch views; the dialog closes
				// without waiting for it.
				EventHandlingPoolUtils.newInstance().execute(request);
				dismiss();
			}
		});
	}
}
