/*
 * Adds balloons on demand and starts their flight. A pause flag keeps them still while paused, and
 * resume restarts the flight only when balloons exist.
 */
package com.ralvavia.view;

import android.content.Context;

/**
 * 奖励界面的气球：每次从底部升起几个气球，界面暂停时停止飞行
 */
public class FlakeView extends BalloonView {
	private boolean isPaused;

	public FlakeView(Context context) {
		super(context, null);
		LoadBalloomImage();
	}

	/**
	 * 从底部升起 number 个气球
	 */
	public void addFlakes(int number) {
		DeviceSize size = new DeviceSize(getContext());
		for (int i = 0; i < number; i++) {
			addViewXY(size);
		}
		if (!isPaused) {
			moveBalloon();
		}
	}

	public void pause() {
		isPaused = true;
		// Drops every pending move step posted to the handler, so the flight stops at once.
		handler.removeCallbacksAndMessages(null);
		isMove = false;
	}

	public void resume() {
		if (isPaused) {
			isPaused = false;
			// Balloons added while paused are kept and start rising here.
			if (!viewXYlist.isEmpty()) {
				moveBalloon();
			}
		}
	}
}
