/*
 * Runs balloon flight on Robolectric's main looper. A BalloonView with nine balloons moves until
 * all of them leave the top. A FlakeView's flight stops on pause and goes on after resume.
 */
package com.ralvavia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import android.os.Looper;

import java.time.Duration;


@RunWith(RobolectricTestRunner.class)
public class BalloonViewTest {

	@Test
	public void nineBalloonsRiseUntilAllLeftTheTop() {
		BalloonView view = new BalloonView(RuntimeEnvironment.getApplication(), null);
		view.LoadBalloomImage();
		view.setViewXY(RuntimeEnvironment.getApplication());
		// setViewXY places nine balloons.
		assertEquals(9, view.viewXYlist.size());
		view.moveBalloon();
		idle(60);
		assertTrue(view.isMove());
		idle(20000);
		// 20 s of looper time is enough for every balloon to leave the top and the flight to stop.
		assertFalse(view.isMove());
	}

	@Test
	public void flakesStopWhilePausedAndGoOnAfterResume() {
		FlakeView view = new FlakeView(RuntimeEnvironment.getApplication());
		view.addFlakes(3);
		idle(60);
		assertTrue(view.isMove());
		view.pause();
		idle(60000);
		// While paused nothing moves, even over 60 s.
		assertFalse(view.isMove());
		view.resume();
		idle(60);
		assertTrue(view.isMove());
		idle(60000);
		assertFalse(view.isMove());
		// Balloons that finished their flight stay in the list.
		assertEquals(3, view.viewXYlist.size());
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
