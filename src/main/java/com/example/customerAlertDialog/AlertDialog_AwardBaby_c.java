/*
 * Collects a target count and an award name. On confirm it passes them to the MainPage's
 * AwardNormalFragment through addAwardAndNum, then closes. It must be built with a MainPage as its
 * context, because the click handler casts to it. Unlike AlertDialog_Award, it does not show
 * itself, so the caller calls show.
 */
package com.example.customerAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.drararen.kidproject.R;
import com.drararen.kidproject.activity.MainPage;

/**
 * 设置奖励目标：次数与奖励名称，确定后交给奖励页面
 */
public class AlertDialog_AwardBaby_c extends Dialog {

	public AlertDialog_AwardBaby_c(final Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_award_baby);
		final EditText et_num = (EditText) findViewById(R.id.award_baby_num);
		final EditText et_award = (EditText) findViewById(R.id.award_baby_name);
		findViewById(R.id.award_baby_confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String num = et_num.getText().toString();
						// Empty input counts as 0; any other text goes to parseInt, which throws
						// for text that is not a number within int range.
						int count = "".equals(num) ? 0 : Integer.parseInt(num);
						// 用构造时传入的 MainPage，getContext() 只是包装
						((MainPage) context).getAwardFragment().addAwardAndNum(
								count, et_award.getText().toString());
						dismiss();
					}
				});
	}
}
