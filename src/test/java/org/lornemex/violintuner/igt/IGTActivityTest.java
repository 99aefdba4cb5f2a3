/*
 * Tests IGTActivity, the promotion screen. The tuner's More Apps item starts it, and it loads
 * Globalvar.AppPromotionURL into its WebView and closes on Up. With no active network it shows the
 * internet error alert instead and closes once that alert's button is pressed.
 */
package org.lornemex.violintuner.igt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lornemex.violintuner.Globalvar;
import org.lornemex.violintuner.MainActivity;
import org.lornemex.violintuner.R;
import org.lornemex.violintuner.Start;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class IGTActivityTest {

	@Test
	public void menuOpensThePromotionPageWhichLoadsItsAddressAndUpCloses() {
		Start.giveMediaInfo();
		MainActivity tuner = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drops any intent that setup started, so the next read is the one the menu item started.
		shadowOf(tuner).getNextStartedActivity();
		Start.pickMenuItem(tuner, "More Apps");
		Intent intent = shadowOf(tuner).getNextStartedActivity();
		assertEquals(IGTActivity.class.getName(), intent.getComponent().getClassName());

		// Built from the menu's own intent, so it shows what the tuner really starts.
		IGTActivity page = Robolectric.buildActivity(IGTActivity.class, intent).setup().get();
		assertEquals(Globalvar.AppPromotionURL, shadowOf((WebView) page.findViewById(R.id.promotion)).getLastLoadedUrl());
		assertFalse(page.isFinishing());
		// android.R.id.home is the action bar's Up item.
		shadowOf(page).clickMenuItem(android.R.id.home);
		assertTrue(page.isFinishing());
	}

	@Test
	public void offlineAlertsAndOkClosesThePage() {
		// With no active network info the screen treats the device as offline.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		IGTActivity page = Robolectric.buildActivity(IGTActivity.class).setup().get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(page.getString(R.string.internet_error), shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Idles so the work posted by the button click runs before finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.isFinishing());
	}
}
