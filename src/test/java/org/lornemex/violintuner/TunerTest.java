/*
 * Robolectric tests of MainActivity, the tuner screen. They cover note taps, which keep at most
 * one player looping, and Back, which stops playback and slides out. They also check that the
 * storage permission is asked for only when missing and that the banner follows the purchase flag.
 * The rest cover the settings menu's store, mail and purchase items, and the release of every
 * player and the billing helper on destroy. setUp clears the static purchase flag and
 * PaymentFunction.mHelper, which other tests set, and gives media info so that the players can
 * play.
 */
package org.lornemex.violintuner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import payment.IabHelper;
import payment.IabResult;
import payment.PaymentFunction;
import payment.Purchase;

@RunWith(RobolectricTestRunner.class)
public class TunerTest {

	@Before
	public void setUp() {
		Globalvar.purchased_removal_ad = false;
		PaymentFunction.mHelper = null;
		Start.giveMediaInfo();
	}

	private static MainActivity tuner() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void tap(View view) {
		view.performClick();
		// Idles the main looper so work the click posted has run before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean looping(MediaPlayer player) {
		// Requires both, since a note should keep sounding until it is stopped.
		return player.isPlaying() && player.isLooping();
	}

	@Test
	public void noteTapsStartSwitchAndStop() {
		MainActivity tuner = tuner();
		tap(tuner.tv_G);
		assertTrue(looping(tuner.myMediaPlayer_G));
		// Tapping another note stops the one playing and loops the new one.
		tap(tuner.tv_D);
		assertFalse(tuner.myMediaPlayer_G.isPlaying());
		assertTrue(looping(tuner.myMediaPlayer_D));
		// Tapping the playing note again stops it.
		tap(tuner.tv_D);
		assertFalse(tuner.myMediaPlayer_D.isPlaying());
		tap(tuner.tv_A);
		tap(tuner.tv_E);
		assertFalse(tuner.myMediaPlayer_A.isPlaying());
		assertTrue(looping(tuner.myMediaPlayer_E));
		tap(tuner.tv_stop);
		assertFalse(tuner.myMediaPlayer_E.isPlaying());
	}

	@Test
	public void aNoteThatHitAPlaybackErrorPlaysAgainOnTheNextTap() {
		MainActivity tuner = tuner();
		// As on a device, a call the player's state does not allow throws.
		shadowOf(tuner.myMediaPlayer_G).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		tap(tuner.tv_G);
		// A device leaves the state to the listener; the shadow's invokeErrorListener sets ERROR after it.
		shadowOf(tuner.myMediaPlayer_G).setState(ShadowMediaPlayer.State.ERROR);
		// Reads the shadow's private errorListener field to call the listener the activity set, as
		// a device would on a playback error.
		ReflectionHelpers.<MediaPlayer.OnErrorListener>getField(shadowOf(tuner.myMediaPlayer_G), "errorListener")
				.onError(tuner.myMediaPlayer_G, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		// With ASSERT, a call that the ERROR state does not allow would throw, so playing again
		// here means the error was handled.
		tap(tuner.tv_G);
		assertTrue(looping(tuner.myMediaPlayer_G));
	}

	@Test
	public void backStopsThePlayingNoteAndSlidesOut() {
		MainActivity tuner = tuner();
		tap(tuner.tv_A);
		tuner.onBackPressed();
		assertFalse(tuner.myMediaPlayer_A.isPlaying());
		assertTrue(tuner.isFinishing());
		// Back also sets slide_in_left as the enter animation.
		assertEquals(R.anim.slide_in_left, shadowOf(tuner).getPendingTransitionEnterAnimationResourceId());
	}

	@Test
	public void storagePermissionIsAskedOnlyWhenNotGranted() {
		assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				shadowOf(tuner()).getLastRequestedPermission().requestedPermissions);
		// Once the permission is granted, a newly built tuner asks for nothing.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertNull(shadowOf(tuner()).getLastRequestedPermission());
	}

	@Test
	public void adBannerShowsUntilTheAdRemovalIsBought() {
		MainActivity tuner = tuner();
		assertEquals(1, tuner.adLayout.getChildCount());
		assertTrue(tuner.adLayout.getChildAt(0) instanceof AdView);
		// The flag is read when the tuner is built, so only a new tuner reflects it.
		Globalvar.purchased_removal_ad = true;
		assertEquals(0, tuner().adLayout.getChildCount());
	}

	@Test
	public void settingsMenuRatesContactsAndUpgrades() {
		MainActivity tuner = tuner();
		// Drops any intent that setup started, so the next read sees the menu's intent.
		shadowOf(tuner).getNextStartedActivity();

		Start.pickMenuItem(tuner, "Rate");
		Intent store = shadowOf(tuner).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=org.lornemex.violintuner", store.getDataString());

		Start.pickMenuItem(tuner, "Contact");
		Intent chooser = shadowOf(tuner).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Violin Tuner", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The mail body has the app version followed by a newline.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(Globalvar.ver + "\n"));

		// The billing stand-in answers unpaid; this helper's purchase succeeds.
		PaymentFunction.mHelper = new IabHelper(tuner, Globalvar.base64EncodedPublicKey) {
			@Override
			public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
					OnIabPurchaseFinishedListener listener, String extraData) {
				// Reports success at once, so the flag is set before pickMenuItem returns.
				listener.onIabPurchaseFinished(new IabResult(0, "OK"), new Purchase(sku, extraData));
			}
		};
		Start.pickMenuItem(tuner, "Upgrade");
		assertTrue(Globalvar.purchased_removal_ad);
	}

	@Test
	public void destroyingTheTunerReleasesItsPlayersAndDisposesTheBillingHelper() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity tuner = controller.get();
		tap(tuner.tv_G);
		// A one-element array lets the anonymous helper record the call.
		final boolean[] disposed = {false};
		// Set after setup, so destroy disposes this helper.
		PaymentFunction.mHelper = new IabHelper(controller.get(), Globalvar.base64EncodedPublicKey) {
			@Override
			public void dispose() {
				disposed[0] = true;
			}
		};
		controller.destroy();
		for (MediaPlayer player : new MediaPlayer[] {tuner.myMediaPlayer_G, tuner.myMediaPlayer_D, tuner.myMediaPlayer_A, tuner.myMediaPlayer_E}) {
			// END is the state a MediaPlayer reaches after release.
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		}
		assertTrue(disposed[0]);
		// Destroy also clears the static helper after disposing it.
		assertNull(PaymentFunction.mHelper);
	}
}
