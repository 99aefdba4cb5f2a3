/*
 * Robolectric tests of SplashActivity's launch path. Each test serves a chosen body from a local
 * HTTP server as the remote config, then launches the splash through Start.launch. The test then
 * checks where the launch leads: the tuner, a redirect or the purchase prompt. It also checks the
 * stored launch count and the billing flags in Globalvar. setUp points Globalvar.config_url at the
 * server and resets the static purchase flags, so each test starts unpaid and unchecked.
 */
package org.lornemex.violintuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import payment.IabResult;
import payment.Inventory;
import payment.Purchase;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private HttpServer server;
	/**
	 * The handler reads this field on each request, so a test sets it before it launches.
	 */
	private String body = "{}";

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the system pick a free port; the real port is read back when config_url is
		// built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes("UTF-8");
			// The length is the count of UTF-8 bytes, not characters, so the response is sent with
			// a fixed length.
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		Globalvar.config_url = "http://127.0.0.1:" + server.getAddress().getPort() + "/i/config.json";
		Globalvar.purchased_removal_ad = false;
		Globalvar.checked_payment = false;
		// Without media info the tuner's players can't play once a launch reaches MainActivity.
		Start.giveMediaInfo();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static void assertStartedTuner(Activity splash) {
		// getNextStartedActivity removes the intent it returns, so a second call sees the next
		// one.
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	private static SplashActivity launchNumber(int launch) throws InterruptedException {
		// Stores one less than the wanted number because a launch adds one to usage; a fresh
		// launch reads 1, as the first test shows. For example, launchNumber(5) stores 4 and the
		// launch counts it to 5.
		GlobalFunction.setlocalcookieInt(RuntimeEnvironment.getApplication(), "usage", launch - 1);
		return Start.launch();
	}

	@Test
	public void launchIsCountedAndReachesTheTunerUnpaid() throws Exception {
		SplashActivity splash = Start.launch();
		assertStartedTuner(splash);
		assertEquals(1, GlobalFunction.getlocalcookieInt(splash, "usage"));
		assertTrue(Globalvar.checked_payment);
		assertFalse(Globalvar.purchased_removal_ad);
		// The first launch is below the prompt threshold, so no dialog is shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void configPairsAreStoredWhenBothKeysCome() throws Exception {
		// Only a putstring key with a putstringval of the same suffix gets stored; putstring3 has
		// no putstringval3, so alone is not stored.
		body = "{\"putstring\":\"greeting\",\"putstringval\":\"hello\",\"putstring5\":\"mode\",\"putstringval5\":\"quiet\","
				+ "\"putstring3\":\"alone\"}";
		SplashActivity splash = Start.launch();
		SharedPreferences stored = splash.getSharedPreferences("localcookie", Context.MODE_PRIVATE);
		assertEquals("hello", stored.getString("greeting", null));
		assertEquals("quiet", stored.getString("mode", null));
		assertFalse(stored.contains("alone"));
		assertStartedTuner(splash);
	}

	@Test
	public void forceRedirectOpensItsAddressAndEndsTheLaunch() throws Exception {
		body = "{\"force_redirect\":\"https://www.tunerapp.example/download\"}";
		SplashActivity splash = Start.launch();
		Intent redirect = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, redirect.getAction());
		assertEquals("https://www.tunerapp.example/download", redirect.getDataString());
		assertTrue(splash.isFinishing());
		// Running queued work after the finish shows that nothing else starts and that the billing
		// check never runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(Globalvar.checked_payment);
	}

	@Test
	public void configThatIsNotJsonStillReachesTheTuner() throws Exception {
		// A body that fails to parse as JSON still lets the launch go on to billing and the tuner.
		body = "<html>maintenance</html>";
		SplashActivity splash = Start.launch();
		assertStartedTuner(splash);
		assertTrue(Globalvar.checked_payment);
	}

	@Test
	public void noPromptAfterTheThresholdLaunch() throws Exception {
		// The launch after the threshold counts to 6 and shows no prompt.
		SplashActivity splash = launchNumber(Globalvar.PROMPT_TO_PURCHASE_THRESHOLD + 1);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertStartedTuner(splash);
	}

	@Test
	public void promptCloseGoesToTheTuner() throws Exception {
		SplashActivity splash = launchNumber(Globalvar.PROMPT_TO_PURCHASE_THRESHOLD);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(splash.getString(R.string.purchase_content), shadowOf(prompt).getMessage().toString());
		assertFalse(splash.isFinishing());
		// The positive button is Close, as in Start's mapping.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.runUntil(splash::isFinishing);
		assertStartedTuner(splash);
	}

	@Test
	public void promptPurchaseRunsTheFlowThenGoesToTheTuner() throws Exception {
		SplashActivity splash = launchNumber(Globalvar.PROMPT_TO_PURCHASE_THRESHOLD);
		// The negative button is Purchase; the default helper's purchase flow reports billing
		// unavailable, so the flag stays false and the splash still moves on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Start.runUntil(splash::isFinishing);
		assertStartedTuner(splash);
		assertFalse(Globalvar.purchased_removal_ad);
	}

	@Test
	public void inventorySetsThePurchaseAndAFailedQueryStillGoesOn() {
		// Only create() runs, and the test calls the listener directly with the result it must
		// handle.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
		// An inventory that returns a purchase for any sku marks the removal as bought.
		splash.mGotInventoryListener.onQueryInventoryFinished(new IabResult(0, "OK"), new Inventory() {
			@Override
			public Purchase getPurchase(String sku) {
				return new Purchase(sku, sku);
			}
		});
		assertTrue(Globalvar.purchased_removal_ad);

		splash = Robolectric.buildActivity(SplashActivity.class).create().get();
		// Response 6 is a failure and the inventory is null; the splash still marks the check done
		// and starts the tuner.
		splash.mGotInventoryListener.onQueryInventoryFinished(new IabResult(6, "Error"), null);
		assertTrue(Globalvar.checked_payment);
		assertStartedTuner(splash);
	}
}
