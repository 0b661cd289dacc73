/*
 * Drives MainPage against the cloud server. It covers reading the award target and progress, and
 * setting, completing and giving up a target. It also covers heart taps that are batched to the
 * server and rolled back on failure, the no-network dialog, and keeping progress and the selected
 * device across restarts.
 */
package com.drararen.kidproject.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.custom.util.FilePreferenceStoreUtil;
import com.drararen.kidproject.CloudTestBase;
import com.drararen.kidproject.R;
import com.example.push.DemoApplication;
import com.ralvavia.view.FlakeView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The award target screen, as MainPage (the launcher) hosts it. */
public class MainPageTest extends CloudTestBase {
	private ActivityController<MainPage> controller;

	private MainPage openSynced(String target, int top, int cur) throws Exception {
		// The server's record is edited before the activity starts, so the first sync reads these
		// values.
		Map<String, String> device = cloud.device(DID);
		device.put("tar", target);
		device.put("top", "" + top);
		device.put("cur", "" + cur);
		controller = Robolectric.buildActivity(MainPage.class).setup();
		// setup() runs create through resume, so the latest dialog is the one shown while syncing.
		// Waiting for it to close means the sync reply has been applied.
		final Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		return controller.get();
	}

	private static String shown(MainPage page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	@Test
	public void withoutNetworkRetryChecksAgainAndCancelCloses() {
		// With no active network, MainPage opens its no-network dialog during setup.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
		Dialog noNetwork = ShadowDialog.getLatestDialog();
		noNetwork.onBackPressed();
		// Back does not dismiss this dialog; only its buttons act.
		assertTrue(noNetwork.isShowing());
		click(noNetwork, R.id.dialog_award_positive);
		Dialog again = ShadowDialog.getLatestDialog();
		// Retry checks the network again, and still finding none, opens a new dialog.
		assertNotSame(noNetwork, again);
		click(again, R.id.dialog_award_negative);
		assertTrue(page.isFinishing());
	}

	@Test
	public void syncShowsTargetAndProgressFromServer() throws Exception {
		MainPage page = openSynced("跳绳", 8, 3);
		// 3 of 8 hearts is 37.5%, which is shown rounded as 38%.
		assertEquals("38%", shown(page, R.id.text_r));
		assertEquals("跳绳", shown(page, R.id.text_award));
		assertEquals(page.getString(R.string.award_heart), shown(page, R.id.addheart));
	}

	@Test
	public void setTargetRefusesShortNameAndUploadsValidOne() throws Exception {
		MainPage page = openSynced("", 0, 0);
		assertEquals(page.getString(R.string.set_award_target), shown(page, R.id.addheart));
		Dialog synced = ShadowDialog.getLatestDialog();
		shadowOf(page).clickMenuItem(R.id.give_up_award);
		// With no target set, the give-up item opens no dialog, so the latest dialog is still the
		// sync dialog.
		assertSame(synced, ShadowDialog.getLatestDialog());
		for (String award : new String[] { "a", "皇冠" }) {
			page.findViewById(R.id.addheart).performClick();
			Dialog set = ShadowDialog.getLatestDialog();
			((EditText) set.findViewById(R.id.award_baby_num)).setText("5");
			((EditText) set.findViewById(R.id.award_baby_name)).setText(award);
			click(set, R.id.award_baby_confirm);
			if (award.equals("a")) {
				// A one-letter name is refused: no newer dialog appears after the confirm.
				assertSame(set, ShadowDialog.getLatestDialog());
			}
		}
		// The upload finishes asynchronously, so the test waits for the button to switch to the
		// heart text.
		waitFor(() -> page.getString(R.string.award_heart).equals(shown(page, R.id.addheart)));
		// A new target starts at 0 of 5 hearts.
		assertEquals("0%", shown(page, R.id.text_r));
		assertEquals("皇冠", cloud.device(DID).get("tar"));
		assertEquals("5", cloud.device(DID).get("top"));
	}

	@Test
	public void awardedHeartsRaiseBalloonsAndReachServerAfterLastTap() throws Exception {
		MainPage page = openSynced("皇冠", 10, 0);
		page.findViewById(R.id.addheart).performClick();
		page.findViewById(R.id.addheart).performClick();
		// Taps count locally first: 2 of 10 is 20%.
		assertEquals("2", shown(page, R.id.text_num));
		assertEquals("20%", shown(page, R.id.text_r));
		ViewGroup container = page.findViewById(R.id.container);
		// The last child of the container is a FlakeView, the balloons raised for the taps.
		assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof FlakeView);
		// Up to 500 sleeps of 20 ms, about 10 s, wait for the batch of 2 to reach the server. The
		// main looper is not idled during this wait.
		for (int i = 0; i < 500 && !"2".equals(cloud.device(DID).get("cur")); i++) {
			Thread.sleep(20); // the reply waits on the main looper, so this tap comes during the upload
		}
		page.findViewById(R.id.addheart).performClick();
		// The tap made during the upload is sent afterwards, which raises the server count to 3.
		waitFor(() -> "3".equals(cloud.device(DID).get("cur")));
	}

	@Test
	public void failedSubmitRollsBackTheBatch() throws Exception {
		MainPage page = openSynced("皇冠", 10, 4);
		// Points at a closed port, so the next submit fails.
		com.custom.util.ConstantParams.cloudUrl = "http://127.0.0.1:1";
		page.findViewById(R.id.addheart).performClick();
		assertEquals("5", shown(page, R.id.text_num));
		// After the failure the shown count drops back from 5 to 4.
		waitFor(() -> "4".equals(shown(page, R.id.text_num)));
		assertEquals(page.getString(R.string.sync_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void completeTargetOffersResetThatClearsServer() throws Exception {
		MainPage page = openSynced("皇冠", 2, 2);
		// 2 of 2 is complete: the page shows 100% and the button offers to fulfil the wish.
		assertEquals("100%", shown(page, R.id.text_r));
		assertEquals(page.getString(R.string.fulfill_wish), shown(page, R.id.addheart));
		page.findViewById(R.id.addheart).performClick();
		// The negative button of the completion dialog resets the target.
		click(ShadowDialog.getLatestDialog(), R.id.dialog_award_negative);
		waitFor(() -> page.getString(R.string.set_award_target).equals(shown(page, R.id.addheart)));
		// A reset leaves the server target as a single space.
		assertEquals(" ", cloud.device(DID).get("tar"));
	}

	@Test
	public void giveUpAddsRemainingHeartsThenClears() throws Exception {
		MainPage page = openSynced("皇冠", 4, 1);
		shadowOf(page).clickMenuItem(R.id.give_up_award);
		click(ShadowDialog.getLatestDialog(), R.id.dialog_award_negative);
		// Cancelling keeps the progress at 1 of 4, which is 25%.
		assertEquals("25%", shown(page, R.id.text_r));
		shadowOf(page).clickMenuItem(R.id.give_up_award);
		click(ShadowDialog.getLatestDialog(), R.id.dialog_award_positive);
		waitFor(() -> " ".equals(cloud.device(DID).get("tar")));
		// Giving up first adds the 3 missing hearts, so the server count reaches 4, and then
		// clears the target.
		assertEquals("4", cloud.device(DID).get("cur"));
		waitFor(() -> page.getString(R.string.set_award_target).equals(shown(page, R.id.addheart)));
	}

	@Test
	public void progressIsKeptAcrossStopAndRestart() throws Exception {
		openSynced("皇冠", 10, 4);
		// The first activity is fully destroyed, so the second one must restore its state.
		controller.pause().stop().destroy();
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(null);
		MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
		page.findViewById(R.id.addheart).performClick();
		// With no network the new activity cannot sync, so the 5 is the 4 kept locally plus one
		// tap.
		assertEquals("5", shown(page, R.id.text_num));
		shadowOf(manager).setActiveNetworkInfo(network);
		// Once the network is back, the kept tap reaches the server.
		waitFor(() -> "5".equals(cloud.device(DID).get("cur")));
	}

	@Test
	public void startTakesTheSignedInAccountsCurrentDevice() {
		FilePreferenceStoreUtil.getInstance(app).storeCurrentDeviceId(ADMIN, "c6000002");
		// Re-running onCreate makes the application read the stored choice for the signed-in ADMIN
		// again.
		DemoApplication.getInstance().onCreate();
		assertEquals("c6000002", DemoApplication.getInstance().deviceId);
	}
}
