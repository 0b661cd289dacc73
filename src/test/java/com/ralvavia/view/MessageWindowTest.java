/*
 * Tests MessageWindow shown over MainPage. It covers voice playback that marks a message read, and
 * the SOS look button that opens a detail page. It also covers closing by the cross, by a swipe
 * past three fifths of the width, or by a broadcast. Windows are found among the views added to
 * the window manager.
 */
package com.ralvavia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bracelet.db.SQLiteDBHelper;
import com.custom.util.ConstantParams;
import com.drararen.kidproject.CloudTestBase;
import com.drararen.kidproject.R;
import com.drararen.kidproject.activity.Activity_MessageCenterDetail;
import com.drararen.kidproject.activity.MainPage;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

public class MessageWindowTest extends CloudTestBase {
	private MainPage page;
	private MessageWindow window;

	@Before
	public void openWindow() {
		// JUnit runs the superclass @Before first, so the cloud server is up before MainPage
		// starts.
		page = Robolectric.buildActivity(MainPage.class).setup().get();
		window = new MessageWindow(page);
	}

	private List<View> windowViews() {
		ShadowWindowManagerImpl manager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		List<View> views = new ArrayList<View>();
		for (View view : manager.getViews()) {
			// Only views that hold message_window count, so other windows are ignored.
			if (view.findViewById(R.id.message_window) != null) {
				views.add(view);
			}
		}
		return views;
	}

	private View show(int style) {
		window.setWindowStyle(style);
		window.showMessageWindow("宝贝留言", "10:00", "你好");
		// The tests show one message window at a time, so the first view found is that window.
		return windowViews().get(0);
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void recordPlaysVoiceMarksItReadAndStopsOnSecondTap() throws Exception {
		File voice = new File(ConstantParams.audioPath + "v1.amr");
		voice.getParentFile().mkdirs();
		// An empty file is enough, because ShadowMediaPlayer plays from the media info registered
		// next: 1000 ms long with no preparation delay.
		voice.createNewFile();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Adds an unread row for token t1, which playback should mark read.
		SQLiteDBHelper.getInstance(app).getWritableDatabase().execSQL("insert into interaction_table(token, isRead) values('t1', 0)");
		View view = show(MessageWindow.STYLE_RECORD);
		assertEquals("你好", ((TextView) view.findViewById(R.id.tv_message)).getText().toString());
		ImageView unread = new ImageView(page);
		// Binds the file name, the token and the unread marker to the player button.
		window.setRecordListenner("v1.amr", "t1", unread);
		ImageView player = view.findViewById(R.id.iv_player);
		player.performClick();
		assertTrue(((AnimationDrawable) player.getDrawable()).isRunning());
		// Playing hides the unread marker and broadcasts the refresh action.
		assertEquals(View.GONE, unread.getVisibility());
		assertEquals(MessageWindow.INTERACTIVIE_BABY_REFRESH, shadowOf(app).getBroadcastIntents().get(0).getAction());
		// The read mark is written asynchronously, so the test waits for it.
		waitFor(() -> DatabaseUtils.queryNumEntries(SQLiteDBHelper.getInstance(app).getReadableDatabase(),
				"interaction_table", "token='t1' and isRead=1") == 1);
		player.performClick();
		// A second tap stops the playback animation.
		assertFalse(((AnimationDrawable) player.getDrawable()).isRunning());
	}

	@Test
	public void sosMessageLookClosesWindowAndOpensDetail() {
		View view = show(MessageWindow.STYLE_MSG);
		window.showSOS();
		assertEquals(View.VISIBLE, view.findViewById(R.id.iv_label_sos).getVisibility());
		window.setLookClickListenner(30.5, 120.25, 200, 1700000000000L, "SOS", "宝贝求救");
		view.findViewById(R.id.tv_look).performClick();
		// The look button is tapped twice before the close animation runs.
		view.findViewById(R.id.tv_look).performClick();
		// 300 ms lets the close animation finish and remove the window.
		idle(300);
		assertTrue(windowViews().isEmpty());
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(Activity_MessageCenterDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(120.25, detail.getDoubleExtra("longitude", 0), 0);
		assertEquals(200, detail.getIntExtra("radius", 0));
		Activity_MessageCenterDetail shownDetail = Robolectric.buildActivity(Activity_MessageCenterDetail.class, detail).setup().get();
		String text = ((TextView) shownDetail.findViewById(R.id.tv_content)).getText().toString();
		// The detail text begins with the title and content lines and contains the coordinates and
		// the radius in metres.
		assertTrue(text, text.startsWith("SOS\n宝贝求救\n") && text.contains("30.5, 120.25") && text.contains("200米"));
	}

	private void swipe(View view, float distance) {
		// All three events share one timestamp; only x moves, by distance.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10 + distance, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10 + distance, 10, 0));
		// Gives the close or spring-back animation 300 ms.
		idle(300);
	}

	@Test
	public void closesByCrossBySwipePastThreeFifthsOrByBroadcast() {
		View close = show(MessageWindow.STYLE_MSG).findViewById(R.id.tv_close);
		idle(100);
		close.performClick();
		SystemClock.sleep(100);
		close.performClick();
		idle(300);
		assertTrue(windowViews().isEmpty());

		View view = show(MessageWindow.STYLE_MSG);
		// Laying the message view out 500 px wide makes three fifths equal 300 px.
		view.findViewById(R.id.message_window).layout(0, 0, 500, 100);
		swipe(view, 250);
		// 250 px is under 300, so the window stays.
		assertEquals(1, windowViews().size());
		swipe(view, 320);
		// 320 px passes 300, so the window closes.
		assertTrue(windowViews().isEmpty());

		show(MessageWindow.STYLE_MSG);
		// The close broadcast removes the window without any touch.
		app.sendBroadcast(new Intent(MessageWindow.WINDOW_CLOSE));
		idle(300);
		assertTrue(windowViews().isEmpty());
	}
}
