/*
 * Robolectric shadows give the listed native methods of Kernel and three notification methods of
 * VungleAds bodies that each add one text line to the static list calls. A test can then read
 * which calls reached the engine, in what order and with what arguments. Both shadows and all
 * their instances write to the same list, and nothing here empties it, so a test must clear it
 * first to see only its own calls.
 */
package engine;

import android.os.Looper;

import com.dravaren.featurepack.vungle.VungleAds;
import com.dravaren.spark.kernel.Kernel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test shadows of the engine's native methods: each call that reaches the engine is a line in calls. */
public class Engine
{
	public static final List<String> calls = new ArrayList<>();

	@Implements(Kernel.class)
	public static class ShadowKernel
	{
		@Implementation
		protected static void nativeOnPermissionsRequestResult(int requestCode, String[] permissions, int[] grantResults)
		{
			// Arrays.toString keeps the arrays readable: request code 7 with permissions
			// ["CAMERA"] and results [0] gives "permissions 7 [CAMERA] [0]".
			calls.add("permissions " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
		}

		@Implementation
		protected static void nativeInvokeOnUIThread(long userData)
		{
			// The line records which thread ran the call, so a test can check it was posted to the
			// main thread; a thread with no looper also counts as elsewhere.
			calls.add("ui " + userData + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " elsewhere"));
		}

		@Implementation
		protected static void nativeCommitText(String text, int newCursorPosition)
		{
			calls.add("commit " + text + " " + newCursorPosition);
		}

		@Implementation
		protected static void nativeSetComposingText(String text, int newCursorPosition)
		{
			calls.add("compose " + text + " " + newCursorPosition);
		}

		@Implementation
		protected static void onNativeKeyboardFocusLost()
		{
			calls.add("focus lost");
		}

		@Implementation
		protected static void onNativeKeyDown(int keyCode)
		{
			calls.add("down " + keyCode);
		}

		@Implementation
		protected static void onNativeKeyUp(int keyCode)
		{
			calls.add("up " + keyCode);
		}
	}

	@Implements(VungleAds.class)
	public static class ShadowVungleAds
	{
		@Implementation
		protected void notifyAdFinished(boolean wasSuccessFulView, boolean wasCallToActionClicked, String reason)
		{
			// The brackets keep a null reason, written "[null]", apart from an empty one, written
			// "[]".
			calls.add("finished " + wasSuccessFulView + " " + wasCallToActionClicked + " [" + reason + "]");
		}

		@Implementation
		protected void notifyAdReadyStateChanged(boolean isAdPlayable)
		{
			calls.add("ready " + isAdPlayable);
		}

		@Implementation
		protected void notifyAdStart()
		{
			calls.add("start");
		}
	}
}
