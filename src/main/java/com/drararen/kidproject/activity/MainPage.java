/*
 * Hosts one AwardNormalFragment in the content view and forwards the menu's give-up item to it.
 * The fragment is looked up first, so after recreation, such as a rotation, the fragment restored
 * by the fragment manager is reused and no second one is added. getAwardFragment lets dialogs
 * started from this activity, such as AlertDialog_AwardBaby_c, reach it.
 */
package com.drararen.kidproject.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.drararen.kidproject.R;
import com.example.secondbracelet.fragment.AwardNormalFragment;

/**
 * 主界面：显示奖励目标界面，菜单可放弃任务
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_page, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.give_up_award) {
			awardFragment.giveUpAward();
			return true;
		}
		// Other items get the default handling.
		return super.onOptionsItemSelected(item);
	}

	public AwardNormalFragment getAwardFragment() {
		return awardFragment;
	}
}
