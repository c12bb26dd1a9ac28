/*
 * Robolectric tests of Kernel under a started VillageActivity. They cover permissions, the text
 * input and keyboard, network state, alert dialogs, the keep-screen-on flag, the device id, and
 * startup memory checks. They also cover the orientation lock, immersive mode, calls posted to the
 * UI thread, call state, email, vibration and a feature probe. Engine.calls is cleared before each
 * test and records, in order, what Kernel hands back to the engine. Most tests call start(); the
 * memory tests use startWithTotalMemory, which sets the reported total memory before setup.
 */
package com.dravaren.spark.kernel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.dravaren.village.gp.f2p.VillageActivity;

import engine.Engine;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class KernelTest
{
	/**
	 * The system UI flags that immersive mode leaves on the decor view: hidden navigation and
	 * status bars, sticky, with a stable full-screen layout.
	 */
	private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	private ActivityController<VillageActivity> controller;
	private VillageActivity activity;
	private Kernel kernel;

	@Before
	public void clearEngineCalls()
	{
		// Engine.calls is static, so clearing it keeps an earlier test's calls out of this one's
		// assertions.
		Engine.calls.clear();
	}

	private void start()
	{
		controller = Robolectric.buildActivity(VillageActivity.class).setup();
		activity = controller.get();
		kernel = Kernel.getInstance();
	}

	private android.app.AlertDialog startWithTotalMemory(long bytes)
	{
		controller = Robolectric.buildActivity(VillageActivity.class);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		memoryInfo.totalMem = bytes;
		// The memory info is set between build and setup because the check runs during setup.
		shadowOf((ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
		controller.setup();
		activity = controller.get();
		// Returns the warning dialog if one was shown, else null.
		return (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void permissionsAreCheckedAskedAndAnsweredToTheEngine()
	{
		start();
		// Denied until granted through the application shadow; the rationale answer comes from the
		// package manager shadow.
		assertFalse(kernel.hasPermission(Manifest.permission.CAMERA));
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		assertTrue(kernel.hasPermission(Manifest.permission.CAMERA));
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
		assertTrue(kernel.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO));

		// The request code and names pass straight to the activity. Its result callback hands
		// code, names and results to the engine, where PERMISSION_DENIED is -1.
		kernel.requestPermissions(7, new String[] {Manifest.permission.RECORD_AUDIO});
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(7, request.requestCode);
		assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);

		activity.onRequestPermissionsResult(7, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(Arrays.asList("permissions 7 [android.permission.RECORD_AUDIO] [-1]"), Engine.calls);
	}

	@Test
	public void textInputShowsTheKeyboardAndHandsTypingToTheEngine()
	{
		start();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The test runs on the main thread, where runOnUiThread runs its work at once, so the view
		// and flag are set before the asserts.
		kernel.showTextInput(10, 20, 300, 40);
		assertTrue(kernel.isKeyboardVisible());
		assertTrue(shadowOf(imm).isSoftInputVisible());

		// The input view is found as the window's focused view, since show requested focus for it.
		View view = activity.getWindow().getDecorView().findFocus();
		InputConnection connection = view.onCreateInputConnection(new EditorInfo());
		connection.setComposingText("vil", 1);
		connection.commitText("village", 1);
		// KEYCODE_DEL is 67, which the recorded down and up entries carry.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));

		// Hiding sets the view GONE, which takes its focus and records the final focus lost entry.
		kernel.hideTextInput();
		assertFalse(kernel.isKeyboardVisible());
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertEquals(Arrays.asList("compose vil 1", "commit village 1", "down 67", "up 67", "focus lost"), Engine.calls);

		// The second show reuses the view found earlier, which regains focus.
		kernel.showTextInput(0, 0, 100, 30);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		assertTrue(view.hasFocus());
	}

	@Test
	public void networkIsAvailableOnlyWithAConnectedNetwork()
	{
		start();
		// The default shadow has a connected network; with no active network info, the check
		// fails.
		assertTrue(kernel.isNetworkAvailable());
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(kernel.isNetworkAvailable());
	}

	@Test
	public void alertDialogShowsItsLabelsInvertedWhenAskedAndClosesOnAButton()
	{
		start();
		assertNotNull(kernel.createWebHost());

		// With invertButtons 0, the first label is positive and the second negative; with 1 they
		// swap, and a third label fills the neutral button.
		kernel.createAlertDialog("Title", "Message", 0, new String[] {"Yes", "No"});
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Title", shadowOf(dialog).getTitle().toString());
		assertEquals("Message", shadowOf(dialog).getMessage().toString());
		assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		kernel.createAlertDialog("Title", "Message", 1, new String[] {"Yes", "No", "Later"});
		dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("No", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		// The dialog closes once the main looper runs the dismissal that follows the click.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void keepScreenOnSetsAndClearsTheWindowFlag()
	{
		start();
		// True sets FLAG_KEEP_SCREEN_ON in the window attributes, and false clears only that bit.
		kernel.setKeepScreenOn(true);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		kernel.setKeepScreenOn(false);
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void deviceIdIsStableAndEachSaltGivesItsOwn()
	{
		start();
		// A fixed ANDROID_ID fixes the hash input. The id is 64 lowercase hex digits, repeats for
		// the same salt and differs between salts.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		String id = kernel.getUniqueDeviceId();
		assertTrue(id.matches("[0-9a-f]{64}"));
		assertEquals(id, kernel.getUniqueDeviceId());
		assertEquals(kernel.getUniqueDeviceId("salt"), kernel.getUniqueDeviceId("salt"));
		assertNotEquals(id, kernel.getUniqueDeviceId("salt"));
		assertNotEquals(kernel.getUniqueDeviceId("salt"), kernel.getUniqueDeviceId("pepper"));
	}

	@Test
	public void lowMemoryWarningNamesTheAppAndItsOkFinishesTheActivity()
	{
		// At 256 MiB total, the startup warning appears and names the app; its positive button
		// finishes the activity.
		android.app.AlertDialog dialog = startWithTotalMemory(256L * 1024 * 1024);
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Village"));
		assertFalse(activity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void dismissingTheLowMemoryWarningFinishesTheActivity()
	{
		// At 200 MiB, cancelling the warning instead of pressing the button also finishes the
		// activity.
		startWithTotalMemory(200L * 1024 * 1024).cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void enoughMemoryShowsNoWarning()
	{
		// At 300 MiB, no dialog is shown, and getTotalMemorySize returns the value set, 314572800
		// bytes.
		assertNull(startWithTotalMemory(300L * 1024 * 1024));
		assertEquals(300L * 1024 * 1024, Kernel.getInstance().getTotalMemorySize());
	}

	@Test
	public void totalMemoryFallsBackToProcMeminfoWithoutWrapping() throws Exception
	{
		start();
		long expected;
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo")))
		{
			// Without memory info, Kernel reads the first /proc/meminfo line, whose value is in
			// kB. The test parses it the same way and multiplies in long arithmetic: 16384000 kB
			// gives 16777216000 bytes, beyond the int range.
			expected = Long.parseLong(reader.readLine().split("\\s+")[1]) * 1024;
		}
		assertEquals(expected, kernel.getTotalMemorySize());
		assertFalse(kernel.isLowMemoryDevice());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void orientationIsPinnedWhileAutoRotateIsOffAndFollowsTheDisplay()
	{
		start();
		// With auto-rotate off at start, the activity is pinned to SCREEN_ORIENTATION_PORTRAIT
		// (1), and the surface reports ORIENTATION_PORTRAIT (1).
		assertEquals(1, activity.getRequestedOrientation());
		assertEquals(1, kernel.getSurfaceOrienatation());

		// Turning accelerometer_rotation on and updating the lock releases it to
		// SCREEN_ORIENTATION_UNSPECIFIED (-1).
		Settings.System.putInt(activity.getContentResolver(), "accelerometer_rotation", 1);
		kernel.updateOrientationLock();
		assertEquals(-1, activity.getRequestedOrientation());

		assertFalse(kernel.isOrientationReversed());
		// A display rotated 180 degrees counts as reversed, and that rotation is returned as the
		// interface orientation.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_180);
		assertTrue(kernel.isOrientationReversed());
		assertEquals(Surface.ROTATION_180, kernel.getInterfaceOrienatation());

		// Turning auto-rotate off while the display is at 180 pins
		// SCREEN_ORIENTATION_REVERSE_PORTRAIT (9), so the lock keeps the current way up.
		Settings.System.putInt(activity.getContentResolver(), "accelerometer_rotation", 0);
		kernel.updateOrientationLock();
		assertEquals(9, activity.getRequestedOrientation());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeIsPinnedAsLandscape()
	{
		start();
		// The land qualifier gives ORIENTATION_LANDSCAPE (2) and a lock of
		// SCREEN_ORIENTATION_LANDSCAPE (0).
		assertEquals(2, kernel.getSurfaceOrienatation());
		assertEquals(0, activity.getRequestedOrientation());
	}

	@Test
	public void immersiveModeIsSetAtStartAndAgainOnResume()
	{
		start();
		View decor = activity.getWindow().getDecorView();
		assertTrue(kernel.hasImmersiveMode());
		// The flags are present after setup, come back on resume after being cleared, and come
		// back again on an explicit enterImmersiveMode.
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
		decor.setSystemUiVisibility(0);
		controller.pause().resume();
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
		decor.setSystemUiVisibility(0);
		kernel.enterImmersiveMode();
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
	}

	@Test
	public void engineCallsRunOnTheUiThread() throws Exception
	{
		start();
		boolean[] result = new boolean[1];
		// Both calls come from a second thread. The loop keeps idling the main looper while that
		// thread lives, so posted work runs and a call waiting on it can return. Both entries show
		// they ran on the main thread, async 7 first.
		Thread engine = new Thread(() -> {
			kernel.runOnUiThreadAsync(7);
			result[0] = kernel.runOnUiThread(42);
		});
		engine.start();
		while (engine.isAlive())
		{
			shadowOf(Looper.getMainLooper()).idle();
			engine.join(10);
		}
		assertTrue(result[0]);
		assertEquals(Arrays.asList("ui 7 on main", "ui 42 on main"), Engine.calls);
	}

	@Test
	public void callStateEmailVibrationAndDeviceFeatures()
	{
		start();
		assertFalse(kernel.isUserInCall());
		// OFFHOOK counts as being in a call.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertTrue(kernel.isUserInCall());

		// sendEmail starts a chooser wrapping an ACTION_SENDTO mailto intent with subject and
		// text, and returns true. Once the shadow checks for matching activities and finds none,
		// it returns false.
		assertTrue(kernel.sendEmail("support@example.com", "Subject", "Text", "Send with"));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto:support@example.com", email.getDataString());
		assertEquals("Subject", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Text", email.getStringExtra(Intent.EXTRA_TEXT));
		shadowOf(activity.getApplication()).checkActivities(true);
		assertFalse(kernel.sendEmail("support@example.com", "Subject", "Text", "Send with"));

		// For 0.5 and 0.5, the pattern has 63 entries: a 0 ms delay, then 62 alternating on and
		// off steps of 8 ms each, 496 ms in all.
		kernel.startVibrate(0.5f, 0.5f);
		long[] pattern = ((ShadowVibrator) shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE))).getPattern();
		assertEquals(63, pattern.length);
		assertEquals(0, pattern[0]);
		for (int i = 1; i < pattern.length; ++i)
		{
			assertEquals(8, pattern[i]);
		}

		assertFalse(kernel.hasGalaxyNoteEdge());
	}
}
