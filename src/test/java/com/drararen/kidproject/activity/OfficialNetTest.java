/*
 * Tests the official-site web page. It checks the title, the URL it loads, and the loading text
 * and prompt over time. It also checks that progress hides when the page finishes, refresh, and
 * how back steps through history or closes the page.
 */
package com.drararen.kidproject.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.drararen.kidproject.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class OfficialNetTest {

	@Test
	public void loadsShopPageWithProgressAndStepsBack() throws Exception {
		OfficialNet page = Robolectric.buildActivity(OfficialNet.class).setup().get();
		WebView webView = page.findViewById(R.id.o_n);
		ShadowWebView web = shadowOf(webView);
		TextView progress = page.findViewById(R.id.tv_progress);
		assertEquals("官方网站", ((TextView) page.findViewById(R.id.titlebar_title)).getText().toString());
		assertEquals("http://shop.example/store.html", web.getLastLoadedUrl());
		// After 600 ms of looper time the loading text shows one dot.
		idle(600);
		assertEquals("努力加载中.", progress.getText().toString());
		// After another 3.5 s the web prompt is hidden.
		idle(3500);
		assertEquals(View.GONE, page.findViewById(R.id.tv_web_prompt).getVisibility());

		// The test calls the client's page-finished callback itself.
		web.getWebViewClient().onPageFinished(webView, "http://shop.example/store.html");
		assertEquals(View.GONE, page.findViewById(R.id.ll_progress).getVisibility());
		page.findViewById(R.id.ibtn_web_refresh).performClick();
		assertEquals(1, web.getReloadInvocations());

		web.pushEntryToHistory("http://shop.example/store.html");
		web.pushEntryToHistory("http://shop.example/item.html");
		// With two history entries the back button steps back once and keeps the page open.
		page.findViewById(R.id.titlebar_back).performClick();
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(page.isFinishing());
		// Keys other than BACK are not consumed.
		assertFalse(page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		webView.loadUrl("http://shop.example/store.html");
		// At this point the BACK key finishes the page instead of stepping back.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
