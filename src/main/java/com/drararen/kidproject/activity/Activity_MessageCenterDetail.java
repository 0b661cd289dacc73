/*
 * Builds one multi-line text from the launching intent's extras and puts it in the inherited
 * tvContent.
 */
package com.drararen.kidproject.activity;

import android.content.Intent;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 消息详情：显示消息窗口传来的标题、内容、时间和位置
 */
public class Activity_MessageCenterDetail extends BabyInfoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// time is in epoch milliseconds; a missing extra gives 0, which formats as the epoch in
		// the device's time zone.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(intent.getLongExtra("time", 0)));
		// A missing title or message shows as the text null; missing coordinates and radius show
		// as 0.
		tvContent.setText(intent.getStringExtra("title") + "\n" + intent.getStringExtra("message") + "\n" + time
				+ "\n位置：" + intent.getDoubleExtra("latitude", 0) + ", " + intent.getDoubleExtra("longitude", 0)
				+ "\n范围：" + intent.getIntExtra("radius", 0) + "米");
	}
}
