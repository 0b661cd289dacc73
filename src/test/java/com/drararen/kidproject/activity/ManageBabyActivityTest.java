/*
 * Tests ManageBabyActivity against the cloud server. It covers showing the relation, device info,
 * head image, SIM code and service expiry, and the admin-only rows. It also covers the
 * time-format, unbind, unfollow and power-off requests, the QR dialog, and the rows that open
 * other pages. Each open builds a new activity, so one test may open several with different
 * accounts, URLs or devices.
 */
package com.drararen.kidproject.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cloud.CloudStandIn;
import com.bracelet.db.SQLiteDBHelper;
import com.custom.util.ConstantParams;
import com.custom.util.FilePreferenceStoreUtil;
import com.drararen.kidproject.CloudTestBase;
import com.drararen.kidproject.R;
import com.example.push.DemoApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ManageBabyActivityTest extends CloudTestBase {
	private static final String MOTHER = "13800000002";
	private ActivityController<ManageBabyActivity> controller;
	private ManageBabyActivity page;

	/**
	 * With untilLoaded set, open waits for the loading dialog from setup to close. Otherwise the
	 * test waits for later results itself.
	 */
	private void open(boolean untilLoaded) throws Exception {
		controller = Robolectric.buildActivity(ManageBabyActivity.class).setup();
		page = controller.get();
		final Dialog progress = ShadowDialog.getLatestDialog();
		if (untilLoaded) {
			waitFor(() -> !progress.isShowing());
		}
	}

	private String shown(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * Returns a check on the latest toast text, for use with waitFor.
	 */
	private Callable<Boolean> toast(String text) {
		return () -> text.equals(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Clicks a row, then the positive button of whatever dialog that click opened.
	 */
	private void confirm(int row) {
		page.findViewById(row).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_award_positive).performClick();
	}

	/**
	 * Counts the device rows stored locally.
	 */
	private long deviceRows() {
		return DatabaseUtils.queryNumEntries(SQLiteDBHelper.getInstance(app).getReadableDatabase(), "device_table");
	}

	@Test
	public void openShowsRelationDeviceInfoAndRoundedHeadImageAndLooksUpSim() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Builds a 40×40 PNG to serve as DID's head image; its width is checked after the
		// download.
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		cloud.putImage(DID, png.toByteArray());
		open(true);
		assertEquals("爸爸", shown(R.id.managebaby_tv_monitorpepole));
		// The relation is also cached locally for the ADMIN and DID pair.
		assertEquals("爸爸", FilePreferenceStoreUtil.getInstance(app).getUserNDevRelation(ADMIN, DID, null));
		assertEquals("生日：2010-05-01", shown(R.id.managebaby_tv_birthday));
		assertEquals("年级：二年级", shown(R.id.managebaby_tv_grade));
		// The download writes the image under imagePath, named by the device id. The wait keeps
		// the test from checking the view too early.
		waitFor(() -> new File(ConstantParams.imagePath + DID).exists());
		ImageView head = page.findViewById(R.id.managebaby_image_headimage);
		// A width of 40 shows that the downloaded picture is the one displayed.
		assertEquals(40, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
		// The SIM lookup ends with this code both in the server's record and in local storage.
		waitFor(() -> "89860000000000000001".equals(cloud.device(DID).get("sim")));
		assertEquals("89860000000000000001", FilePreferenceStoreUtil.getInstance(app).getCurrentDeviceSimCode(DID));
	}

	@Test
	public void localRecordWithoutQrCodeFetchesItBeforeTheSimLookup() throws Exception {
		// Inserts a local device row that has no QR code value.
		SQLiteDBHelper.getInstance(app).getWritableDatabase().execSQL(
				"insert into device_table(devID, nameOfKid, birthday) values(?, ?, ?)", new Object[] { DID, "小明", "2011-02-03" });
		// Marks DID's info as already downloaded in this process.
		DemoApplication.getInstance().infoDownloadFlag.put(DID, true);
		open(true);
		// The local birthday is shown, not the server's, because of the download flag.
		assertEquals("生日：2011-02-03", shown(R.id.managebaby_tv_birthday));
		// The SIM code still arrives, after the missing QR code is fetched.
		waitFor(() -> "89860000000000000001".equals(FilePreferenceStoreUtil.getInstance(app).getCurrentDeviceSimCode(DID)));
	}

	@Test
	public void relationFallsBackToElderThenToRelativesWhenDownloadFails() throws Exception {
		// Gives ADMIN an empty relation on the server.
		cloud.family(DID).put(ADMIN, "");
		open(true);
		// An empty relation is shown as the elder text.
		assertEquals(page.getString(R.string.elder), shown(R.id.managebaby_tv_monitorpepole));
		ConstantParams.cloudUrl = "http://127.0.0.1:1";
		// With the server unreachable the relation download fails. The test waits on the failure
		// toast instead of the loading dialog.
		open(false);
		waitFor(toast(page.getString(R.string.get_relation_fail)));
		// After a failed download the generic relatives text is shown.
		assertEquals(page.getString(R.string.im_baby_relatives), shown(R.id.managebaby_tv_monitorpepole));
	}

	@Test
	public void onlyAdminSeesPowerOffAndUnbind() throws Exception {
		// Admin status is read from local storage, which is set here before opening.
		FilePreferenceStoreUtil.getInstance(app).storeAdminInfo(DID, true);
		open(true);
		assertEquals(View.VISIBLE, page.findViewById(R.id.remote_poweroff).getVisibility());
		assertEquals("解除绑定", shown(R.id.managebaby_btn_unbind));
		// MOTHER signs in and the local admin mark is removed, so the next activity treats the
		// user as a follower.
		signIn(MOTHER);
		FilePreferenceStoreUtil.getInstance(app).removeAdminInfo(DID);
		open(true);
		assertEquals(View.GONE, page.findViewById(R.id.remote_poweroff).getVisibility());
		assertEquals(page.getString(R.string.cancel_follow), shown(R.id.managebaby_btn_unbind));
	}

	@Test
	public void expiryDateShowsEachAnswer() throws Exception {
		open(false);
		// DID has no payment record.
		waitFor(() -> "没有记录".equals(shown(R.id.tvSerContent)));
		// An unknown device fails the server's check.
		DemoApplication.getInstance().deviceId = "c7999999";
		open(false);
		waitFor(() -> "校验失败".equals(shown(R.id.tvSerContent)));
		// A refused payment connection shows the network error text.
		ConstantParams.paymentUrl = "http://127.0.0.1:1";
		open(false);
		waitFor(() -> "网络错误".equals(shown(R.id.tvSerContent)));
	}

	@Test
	public void expiryRowOpensPaymentPageAndAsksAgainOnReturn() throws Exception {
		signIn(MOTHER);
		DemoApplication.getInstance().deviceId = "c6000002";
		open(true);
		waitFor(() -> "没有记录".equals(shown(R.id.tvSerContent)));
		// The row starts the payment page with a URL that carries the device id, the signed-in
		// account and the percent-encoded kid name.
		page.findViewById(R.id.rl_service_expiretime).performClick();
		Intent intent = shadowOf(page).getNextStartedActivity();
		String url = "http://onlinepay.example:8211/Alipay.html?id=c6000002&user=13800000002&username=%E5%B0%8F%E7%BA%A2";
		assertEquals(url, intent.getStringExtra("URL"));
		Aty_PaymentPage payment = Robolectric.buildActivity(Aty_PaymentPage.class, intent).setup().get();
		ViewGroup content = payment.findViewById(R.id.page_content);
		// The payment page loads that URL into a WebView added as the last child of page_content.
		assertEquals(url, shadowOf((WebView) content.getChildAt(content.getChildCount() - 1)).getLastLoadedUrl());
		payment.finish();
		// Finishing the payment page returns RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
		CloudStandIn.recordPayment("c6000002", "2027/01/31 10:00");
		// Passing that result back makes the page ask for the expiry again. It shows the newly
		// recorded time as a dash-separated date without the time of day.
		shadowOf(page).receiveResult(intent, Activity.RESULT_OK, null);
		waitFor(() -> "2027-01-31".equals(shown(R.id.tvSerContent)));
	}

	@Test
	public void timeFormatChangesOnlyAfterServerAccepts() throws Exception {
		open(true);
		page.findViewById(R.id.rl_selectTimeFormat).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.findViewById(R.id.dialog_award_positive).isSelected());
		dialog.findViewById(R.id.dialog_award_negative).performClick();
		// The negative choice picks the 12-hour format, which is shown once the server accepts it.
		waitFor(() -> "12小时制".equals(shown(R.id.tv_timeShow)));
		// The server record holds the chosen format as "12".
		assertEquals("12", cloud.device(DID).get("timeFormat"));
		ConstantParams.cloudUrl = "http://127.0.0.1:1";
		confirm(R.id.rl_selectTimeFormat);
		waitFor(toast("时间格式设置失败"));
		assertEquals("12小时制", shown(R.id.tv_timeShow));
		// The format is also kept in a preference file named timeFormat plus the device id. After
		// the failed request both it and the label still hold 12.
		assertEquals(12, page.getSharedPreferences("timeFormat" + DID, 0).getInt("timeFormat", 0));
	}

	@Test
	public void adminUnbindRemovesDeviceEverywhereAndCloses() throws Exception {
		FilePreferenceStoreUtil store = FilePreferenceStoreUtil.getInstance(app);
		store.storeAdminInfo(DID, true);
		store.storeCurrentDeviceId(ADMIN, DID);
		store.StoreDeviceSimCode(DID, "89860000000000000001");
		open(true);
		// One local device row exists after loading, so its removal can be checked.
		assertEquals(1, deviceRows());
		confirm(R.id.managebaby_btn_unbind);
		// The activity finishes only after the unbind has succeeded.
		waitFor(() -> page.isFinishing());
		assertTrue(cloud.family(DID).isEmpty());
		assertEquals(page.getString(R.string.unbind_succ), ShadowToast.getTextOfLatestToast());
		// Unbinding clears the selected device, the account's current device, the admin mark and
		// the local row.
		assertEquals("", DemoApplication.getInstance().deviceId);
		assertEquals("", store.getCurrentDeviceId(ADMIN));
		assertFalse(store.isAdmin(DID));
		assertEquals(0, deviceRows());
	}

	@Test
	public void othersUnfollowAndAFailureOnlyToasts() throws Exception {
		signIn(MOTHER);
		open(true);
		// The cloud URL points to a closed port for the first attempt only.
		ConstantParams.cloudUrl = "http://127.0.0.1:1";
		confirm(R.id.managebaby_btn_unbind);
		waitFor(toast("取消关注失败"));
		// A failed unfollow only shows a toast; the page stays open.
		assertFalse(page.isFinishing());
		// Restoring the real port lets the second attempt succeed.
		ConstantParams.cloudUrl = "http://127.0.0.1:" + cloud.getPort();
		confirm(R.id.managebaby_btn_unbind);
		waitFor(() -> page.isFinishing());
		// Only ADMIN remains in the family after MOTHER unfollows.
		assertEquals("[" + ADMIN + "]", cloud.family(DID).keySet().toString());
		assertEquals("成功取消关注", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void powerOffReachesServer() throws Exception {
		FilePreferenceStoreUtil.getInstance(app).storeAdminInfo(DID, true);
		open(true);
		confirm(R.id.remote_poweroff);
		// The server records the power-off before the confirmation toast is checked.
		waitFor(() -> "1".equals(cloud.device(DID).get("poweroff")));
		waitFor(toast("远程关机指令已发送"));
	}

	@Test
	public void qrRowShowsCodeOfTheKid() throws Exception {
		open(true);
		page.findViewById(R.id.managebaby_erweima).performClick();
		Dialog barcode = ShadowDialog.getLatestDialog();
		assertEquals("小明", ((TextView) barcode.findViewById(R.id.barcode_name)).getText().toString());
		// A drawable is present, so a QR code was available to encode.
		assertNotNull(((ImageView) barcode.findViewById(R.id.barcode_image)).getDrawable());
	}

	@Test
	public void rowsOpenTheirPagesAndReturnReloadsLocalDevice() throws Exception {
		open(true);
		page.findViewById(R.id.managebaby_headimagelayout).performClick();
		// Each row starts its own activity, which the test checks by class name.
		assertEquals(BabyInfoActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		page.findViewById(R.id.managebaby_monitor_layout).performClick();
		Intent relation = shadowOf(page).getNextStartedActivity();
		assertEquals(Activity_ManageBaby_RelationShip.class.getName(), relation.getComponent().getClassName());
		Activity_ManageBaby_RelationShip relationPage = Robolectric.buildActivity(Activity_ManageBaby_RelationShip.class, relation).setup().get();
		assertEquals("监护关系", ((TextView) relationPage.findViewById(R.id.titlebar_title)).getText().toString());
		relationPage.findViewById(R.id.titlebar_back).performClick();
		assertTrue(relationPage.isFinishing());

		// Changes the database directly, so the new value shows only if the page reloads the local
		// device.
		SQLiteDBHelper.getInstance(app).execSQL("update device_table set birthday='2012-12-12'");
		// Pausing and resuming reloads the local record, as the new birthday shows.
		controller.pause().resume();
		waitFor(() -> "生日：2012-12-12".equals(shown(R.id.managebaby_tv_birthday)));
		page.findViewById(R.id.titlebar_back).performClick();
		assertTrue(page.isFinishing());
	}
}
