/*
 * Base page for the simple screens here: it inflates activity_plain, fills the title bar from the
 * activity title and makes the back icon call finish. Subclasses call super.onCreate first, then
 * write into tvContent or add views to the layout.
 */
package com.drararen.kidproject.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.r0adkll.slidr.Slidr;
import com.drararen.kidproject.R;

/**
 * 宝贝信息界面：带标题栏的页面，标题取自清单中的 label，返回键关闭页面
 */
public class BabyInfoActivity extends Activity {
	/**
	 * null until onCreate has run; subclasses use it only after super.onCreate.
	 */
	protected TextView tvContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		Slidr.attach(this, 0, 0);
		View titleBar = findViewById(R.id.titleBar_plain);
		TextView title = (TextView) titleBar.findViewById(R.id.titlebar_title);
		ImageView back = (ImageView) titleBar.findViewById(R.id.titlebar_back);
		// getTitle gives the manifest label when no other title was set.
		title.setText(getTitle());
		back.setImageResource(R.drawable.icon_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvContent = (TextView) findViewById(R.id.tv_content);
	}
}
