package com.drararen.kidproject.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.example.secondbracelet.fragment.AwardNormalFragment;

/**
 * 主界面：显示奖励目标界面
 */
public class MainPage extends FragmentActivity {
	private AwardNormalFragment awardFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		awardFragment = (AwardNormalFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (awardFragment == null) {
			awardFragment = new AwardNormalFragment();
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, awardFragment).commit();
		}
	}

	public AwardNormalFragment getAwardFragment() {
		return awardFragment;
	}
}
