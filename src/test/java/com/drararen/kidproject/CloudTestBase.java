/*
 * Gives each test a freshly started cloud server loaded from the properties file, points both
 * static URLs at it, signs in ADMIN and selects DID. It stops the server after the test. waitFor
 * lets tests wait for work that finishes off the main thread.
 */
package com.drararen.kidproject;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cloud.CloudStandIn;
import com.custom.util.ConstantParams;
import com.example.push.DemoApplication;
import com.example.welcome.SharedConfig;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the cloud stand-in with the shipped starting data, signs in its admin and selects its c7 device. */
@RunWith(RobolectricTestRunner.class)
public abstract class CloudTestBase {
	protected static final String ADMIN = "13800000001", DID = "c7000001";
	protected CloudStandIn cloud;
	protected Application app;

	@Before
	public void startCloud() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Port 0 is passed in, and the port actually used is read back later with getPort.
		cloud = CloudStandIn.start(0);
		Properties starting = new Properties();
		// The file is read as UTF-8 characters so non-ASCII values load intact. The relative path
		// needs the module directory as the working directory.
		starting.load(new InputStreamReader(new FileInputStream("stubs/cloud/cloud.properties"), "UTF-8"));
		cloud.load(starting);
		// Both static URLs are reassigned for every test, which undoes any earlier test that
		// pointed one at a closed port.
		ConstantParams.cloudUrl = ConstantParams.paymentUrl = "http://127.0.0.1:" + cloud.getPort();
		signIn(ADMIN);
		// Set after signIn, so the selected device is DID whatever the application restored at
		// start.
		DemoApplication.getInstance().deviceId = DID;
	}

	@After
	public void stopCloud() {
		cloud.stop();
	}

	protected void signIn(String account) {
		// commit writes synchronously, so the account is stored before the caller goes on.
		new SharedConfig(app).GetConfig().edit().putString("UserI", account).commit();
	}

	/** Runs the main looper until the condition holds; pool threads and timers run in real time. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// Each round sleeps 20 ms, so roughly 500 rounds fit in the 10 seconds. The condition
			// is checked once more after the deadline passes before this assertion fails.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
