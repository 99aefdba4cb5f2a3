package org.lornemex.violintuner;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lornemex.violintuner.igt.IGTActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part for the start command, kept out of the plain test run: starts the launcher,
 * SplashActivity, in Robolectric, lets its config request and billing check run, follows it into
 * MainActivity and prints what each screen shows and what the app logs.
 * -Dconfig=URL points the config request elsewhere; -Dlaunches=N launches it N times;
 * -Dprompt=Purchase answers the purchase prompt (Close by default); -Dtap=G,D,Stop taps the
 * tuner's views by their text, Back, or a settings menu item by its title; -Doffline=true takes
 * the network away from the promotion page.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Robolectric's MediaPlayer plays only sources it has media info for: a second of each note. */
	public static void giveMediaInfo() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Runs the main looper until done holds, while background work such as the config request goes on. */
	public static void runUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Starts the launcher and runs it until it finishes or shows a dialog. */
	public static SplashActivity launch() throws InterruptedException {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		runUntil(() -> splash.isFinishing() || prompt() != null);
		return splash;
	}

	/** The dialog on screen, if any. */
	public static AlertDialog prompt() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Opens the settings menu and picks the item with this title. */
	public static void pickMenuItem(MainActivity tuner, String title) {
		tuner.setting.performClick();
		ListView list = (ListView) shadowOf(tuner.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString())) {
				list.performItemClick(null, i, i);
			}
		}
	}

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		if (System.getProperty("config") != null) Globalvar.config_url = System.getProperty("config");
		giveMediaInfo();

		SplashActivity splash = null;
		for (int launch = 1; launch <= Integer.getInteger("launches", 1); launch++) {
			print("Launch " + launch);
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			splash = launch();
			AlertDialog prompt = prompt();
			if (prompt != null) {
				print("Dialog: " + shadowOf(prompt).getMessage() + " [" + prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText()
						+ "] [" + prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
				boolean purchase = "Purchase".equals(System.getProperty("prompt"));
				print("Tap: " + (purchase ? "Purchase" : "Close"));
				prompt.getButton(purchase ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
				SplashActivity prompting = splash;
				runUntil(prompting::isFinishing);
			}
			print("Splash " + (splash.isFinishing() ? "finished" : "still open") + ", started: "
					+ describe(shadowOf(splash).peekNextStartedActivity()));
			print("Local storage: " + splash.getSharedPreferences("localcookie", Context.MODE_PRIVATE).getAll());
		}
		Intent next = shadowOf(splash).peekNextStartedActivity();
		if (next == null || !new ComponentName(splash, MainActivity.class).equals(next.getComponent())) return;

		MainActivity tuner = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		print("Screen MainActivity:" + texts(tuner.getWindow().getDecorView()));
		print("Permissions asked: " + Arrays.toString(shadowOf(tuner).getLastRequestedPermission().requestedPermissions));
		shadowOf(tuner).clearNextStartedActivities();
		for (String tap : System.getProperty("tap", "").split(",")) {
			if (tap.isEmpty()) continue;
			print("Tap: " + tap);
			View view = findText(tuner.getWindow().getDecorView(), tap);
			if (view != null) {
				view.performClick();
			} else if ("Back".equals(tap)) {
				tuner.onBackPressed();
			} else {
				pickMenuItem(tuner, tap);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(tuner).getNextStartedActivity();
			print("  playing:" + playing(tuner) + (tuner.isFinishing() ? ", tuner closed" : "") + ", started: " + describe(started));
			if (started != null && new ComponentName(tuner, IGTActivity.class).equals(started.getComponent())) promotion(started);
		}
	}

	/** Shows the promotion page (offline with -Doffline=true), then answers its alert or presses Up. */
	private static void promotion(Intent intent) {
		if (Boolean.getBoolean("offline")) {
			shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		}
		IGTActivity page = Robolectric.buildActivity(IGTActivity.class, intent).setup().get();
		AlertDialog alert = prompt();
		if (alert != null) {
			print("Dialog: " + shadowOf(alert).getMessage() + " [" + alert.getButton(DialogInterface.BUTTON_NEUTRAL).getText() + "]");
			alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		} else {
			print("Screen IGTActivity: " + page.getActionBar().getTitle() + ", WebView loads "
					+ shadowOf((WebView) page.findViewById(R.id.promotion)).getLastLoadedUrl());
			print("Tap: Up");
			shadowOf(page).clickMenuItem(android.R.id.home);
		}
		print("  " + (page.isFinishing() ? "promotion page closed" : "promotion page open"));
	}

	private static String describe(Intent intent) {
		return intent == null ? "nothing" : intent.toUri(0);
	}

	private static String playing(MainActivity tuner) {
		String names = "";
		MediaPlayer[] players = {tuner.myMediaPlayer_G, tuner.myMediaPlayer_D, tuner.myMediaPlayer_A, tuner.myMediaPlayer_E};
		for (int i = 0; i < players.length; i++) {
			if (players[i].isPlaying()) names += " " + "GDAE".charAt(i) + (players[i].isLooping() ? " (looping)" : "");
		}
		return names.isEmpty() ? " none" : names;
	}

	private static String texts(View view) {
		if (view instanceof TextView) return " [" + ((TextView) view).getText() + "]";
		String texts = view.getId() == R.id.setting ? " [setting image]" : "";
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts += texts(((ViewGroup) view).getChildAt(i));
		}
		return texts;
	}

	private static View findText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static void print(String line) {
		System.out.println("== " + line);
	}
}
