/*
 * Serves native engine code as its bridge to the host Activity: permissions, orientation locking,
 * immersive full-screen, keep-screen-on, memory and network checks, text input, vibration, e-mail
 * and dispatch of native callbacks onto the UI thread. The constructor stores a static instance,
 * applies the orientation lock, builds the text-input and splash helpers, may show a low-memory
 * dialog that closes the activity, and enables immersive mode with a listener that keeps it on.
 * resume reapplies the immersive flags and destroy clears the static instance. Results reach
 * native code through the static native methods, and the two UI-thread runners hand an opaque
 * userData value back unchanged.
 */
package com.dravaren.spark.kernel;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.look.Slook;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class Kernel
{	
    private final Activity m_Activity;
    
    // statics
    private static Kernel m_Instance = null;
    
    // members
    private boolean m_WasOrientationLocked = false;
    /**
     * Holds the orientation the activity requested when Kernel was built. enableRotation restores
     * it when the user turns auto-rotate back on, and m_WasOrientationLocked records the lock
     * state seen on the previous check.
     */
    private int m_ManifestOrientation = 0;
    private TextInput m_TextInput = null;
    private final SplashScreen m_SplashScreen;
	
	// methods
	public Kernel(Activity activity)
	{
        m_Instance = this;

		m_Activity = activity;
		boolean isLocked = isOrientationLocked();
		m_ManifestOrientation = activity.getRequestedOrientation();
		// The field is seeded with the opposite of the current state, so the first
		// updateOrientationLock always detects a change and acts. If rotation is locked, the
		// current orientation is pinned. If it is unlocked, the orientation read just above is
		// requested again.
		m_WasOrientationLocked = !isLocked;
		updateOrientationLock();
		
		m_TextInput = new TextInput(activity);
		m_SplashScreen = new SplashScreen(activity);
		
		// A device under the memory threshold gets the closing dialog queued on the UI thread
		// during construction.
		showLowMemoryWarningIfApplicable();
		// Unlike enterImmersiveMode, this step touches the decor view directly on the calling
		// thread.
		ensureImmersiveMode();
    }
    
    public void destroy()
    {
    	m_Instance = null;
    }
    
    public void start()
    {
    	
    }
    
    public void stop()
    {
    	
    }
    
    public void pause()
    {
    }
    
    public void resume()
    {
    	// The immersive flags are reapplied on every resume, directly on the calling thread.
    	setSystemUiVisibilityMode();
    }
    
    public boolean hasPermission( String permission )
    {
    	// Any result other than PERMISSION_GRANTED, denied included, gives false.
    	return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission( m_Activity, permission );
    }
    
    public boolean shouldShowRequestPermissionRationale( String permission )
    {
    	return ActivityCompat.shouldShowRequestPermissionRationale( m_Activity, permission );
    }

    public void requestPermissions(int requestCode, String[] permissions)
    {
    	// From API 23 the system asks the user and the answer arrives later. It reaches native
    	// code only when onRequestPermissionsResult below is called with it.
    	if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
    	{
    		ActivityCompat.requestPermissions( m_Activity, permissions, requestCode );
    	}
    	else 
    	{
    		// invoke callback manually
    		int[] grantResults = new int[permissions.length];
    		// Below API 23 permissions are fixed at install, so the current state is reported. For
    		// example, asking for {A, B} with only A held gives {GRANTED, DENIED}.
    		for ( int i = 0; i < permissions.length; ++i)
    		{
    			grantResults[i] = hasPermission( permissions[i] ) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
    		}

    		// On this path the native callback runs synchronously before requestPermissions
    		// returns, and it gets its own shallow copy of the name array.
    		onRequestPermissionsResult( requestCode, permissions.clone(), grantResults );
    	}
    }

    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults)
    {
    	nativeOnPermissionsRequestResult( requestCode, permissions, grantResults );
    }
    
    public static Kernel getInstance()
    {
        return m_Instance;
    }
    
    public Activity getMainActivity()
    {
    	return m_Activity;
    }

	public void showTextInput(int x, int y, int w, int h)
	{
		// The rectangle is passed through unchanged; TextInput decides what it means.
		m_TextInput.showTextInput( x, y, w, h );
	}
	
	public void hideTextInput()
	{
		m_TextInput.hideTextInput();
	}
	
	public boolean isKeyboardVisible()
	{
		return m_TextInput.isVisible();
	}
    
    public boolean isNetworkAvailable()
	{
    	boolean result = false;
    	try
    	{
    		// No active network gives a null NetworkInfo and so false. A network that is still
    		// connecting counts as available, and any exception is printed and gives false.
    		ConnectivityManager manager = (ConnectivityManager)m_Activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    	NetworkInfo netInfo = manager.getActiveNetworkInfo();
	        result = (netInfo != null) && netInfo.isConnectedOrConnecting();
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	
    	return result;
	}
	
	public WebHost createWebHost()
	{
		// Each call builds a new host for the caller to keep; nothing here holds a reference to
		// it.
		return new WebHost( m_Activity );
	}
	
	public AlertDialog 	createAlertDialog( String title, String message, int invertButtons, String[] labels )
	{
		return new AlertDialog( m_Activity, title, message, invertButtons, labels );
	}
	
	public void setKeepScreenOn( final boolean set )
	{
		// The work is posted to the UI thread, so callers on any thread may use this method, and
		// the change takes effect after it returns.
		doSetKeepScreenOn(set);
	}
	
	private void doSetKeepScreenOn( final boolean set )
	{
		m_Activity.runOnUiThread( new Runnable() {
			public void run()
			{
				Window window = m_Activity.getWindow();
				View view = null;
				if ( null != window )
				{
					// Keep-screen-on is set both on the content view, when the window and view
					// exist, and through the window flag.
					view = window.findViewById(android.R.id.content);
				}
				
				if ( null != view)
				{
					view.setKeepScreenOn( set );
				}
				
				if (set)
				{
					m_Activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				else 
				{
					m_Activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}

	public String getUniqueDeviceId()
	{
		return Security.getUniqueDeviceId( m_Activity );
	}
	
	public String getUniqueDeviceId( String salt )
	{
		return Security.getUniqueDeviceId( m_Activity, salt );
	}
	
	// low memory device
	private long getTotalMemorySizeFromProc()
    {
        String	filename = "/proc/meminfo";
        long    totalMemorySize = 0;
        
        try {
            FileReader fileReader = new FileReader(filename);
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            // Only the first line of /proc/meminfo is read, and it is split on whitespace with
            // token 1 taken as the number. For example, "MemTotal:   1536000 kB" gives 1536000 *
            // 1024 = 1,572,864,000 bytes.
            String totalMemoryLine = bufferedReader.readLine();
            String[] totalMemoryTokens = totalMemoryLine.split("\\s+");
            // Computed in long, so sizes over 2 GiB do not wrap; any failure, including a missing
            // file, yields 0.
            totalMemorySize = Long.valueOf(totalMemoryTokens[1]) * 1024; // tokens[2] should be kB
            bufferedReader.close();
        }
        catch ( Exception e )
        {
            totalMemorySize = 0;
        }
        
        return totalMemorySize;
    }

    private long getTotalMemoryFromActivityManager()
    {
        long value = 0;
        // totalMem is looked up by name at run time. On releases before API 16, or on any failure,
        // the value stays 0.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
        {
            try
            {
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                ActivityManager activityMgr = (ActivityManager) m_Activity.getSystemService(Context.ACTIVITY_SERVICE);
                activityMgr.getMemoryInfo(memInfo);

                Field memTotalFld = ActivityManager.MemoryInfo.class.getField("totalMem");
                value = memTotalFld.getLong(memInfo);
            }
            catch ( Exception e )
            {

            }
        }

        return value;
    }

    public long getTotalMemorySize()
    {
        long value = getTotalMemoryFromActivityManager();
        // Zero from the first source means unknown, so /proc/meminfo is tried next; if that fails
        // too the result is still 0.
        if ( 0 == value )
        {
            value = getTotalMemorySizeFromProc();
        }

        return value;
    }

    public boolean isLowMemoryDevice()
    {
        long totalMem = getTotalMemorySize();
        // The threshold is 300 * 1024 * 1024 = 314,572,800 bytes, which still fits in int
        // arithmetic. A 256 MiB device (268,435,456 bytes) is low, and an unknown size of 0 is
        // not.
        return totalMem > 0 && totalMem < (300 * 1024 * 1024);
    }
    
    public void showLowMemoryWarning()
    {
    	// The dialog is built and shown on the UI thread, so this method can be called from any
    	// thread.
    	m_Activity.runOnUiThread( new Runnable() {
				public void run()
				{
					doShowLowMemoryWarning();
				}});
    }
 
    private void doShowLowMemoryWarning()
    {
    	String text = m_Activity.getString( android.R.string.ok);
    	String app = m_Activity.getString( R.string.app_name );
    	// The warning text is the format resource with the app's name filled in.
    	String warning = m_Activity.getString( R.string.low_memory_warning, app );
    	
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder( m_Activity ).create();
        alertDialog.setMessage( warning );
        alertDialog.setButton( android.app.AlertDialog.BUTTON_POSITIVE, text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                m_Activity.finish();
            }
        });
        // The button dismisses the dialog, and back or an outside touch cancels it, which also
        // dismisses it. Every way out of the dialog therefore ends by finishing the activity.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                m_Activity.finish();
            }
        });
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    public void showLowMemoryWarningIfApplicable()
    {
        if ( isLowMemoryDevice() )
        {
            showLowMemoryWarning();
        }
    }
	
	// orientation: a method to dismiss the screen rotation in case of orientation lock
    private boolean isOrientationLocked() {
   		// Only a stored value of 1 means auto-rotate is on. A missing setting defaults to 0, so it
   		// counts as locked.
   		return Settings.System.getInt(m_Activity.getContentResolver(), "accelerometer_rotation", 0) != 1;
   	}
       
   	/**
   	 * Pins the current physical orientation, picking the reverse variant from the display
   	 * rotation.
   	 */
   	private void disableRotation() {
   		// For any configuration other than portrait or landscape, the requested orientation is
   		// left as it is.
   		switch (m_Activity.getResources().getConfiguration().orientation)
   		{
   		case Configuration.ORIENTATION_PORTRAIT: {
   			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
   	            // FROYO is API 8
   	            int screenRotation = m_Activity.getWindowManager().getDefaultDisplay().getRotation();
   	            // A portrait display at rotation 90 or 180 is treated as upside down. For example,
   	            // rotation 180 gives REVERSE_PORTRAIT, while 0 or 270 gives PORTRAIT.
   	            if (screenRotation == Surface.ROTATION_90 || screenRotation == Surface.ROTATION_180) {
   	                m_Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
   	            } else {
   	                m_Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
   	            }
   	        } else {
   	            m_Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
   	        }
   		} break;
   		case Configuration.ORIENTATION_LANDSCAPE: {
   			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
   	            // FROYO is API 8
   	            int screenRotation = m_Activity.getWindowManager().getDefaultDisplay().getRotation();
   	            // A landscape display at rotation 0 or 90 keeps LANDSCAPE, and 180 or 270 gives
   	            // REVERSE_LANDSCAPE.
   	            if (screenRotation == Surface.ROTATION_0 || screenRotation == Surface.ROTATION_90) {
   	                m_Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
   	            } else {
   	                m_Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
   	            }
   	        } else {
   	            m_Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
   	        }
   		} break;
   		}

   	}
   	
	public void runOnUiThreadAsync(final long userData)
	{
		// Returns at once; the native callback runs later, in UI-queue order, with userData passed
		// through unchanged.
		m_Activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	nativeInvokeOnUIThread( userData );
            }
        });
	}

	/**
	 * Blocks the calling thread until the native callback has run on the UI thread. Called on the
	 * UI thread, the task runs at once. Any exception makes it return false.
	 */
	public boolean runOnUiThread(final long userData)
	{
        // A FutureTask is itself a Runnable, so the activity can post it, and get() then waits
        // until call has completed on the UI thread.
        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>(){
            public Boolean call() throws Exception
            {
                nativeInvokeOnUIThread( userData );
                return true;
            }
        });

		m_Activity.runOnUiThread(futureResult);
		boolean result = false;
		try
		{
			// An exception thrown by the native callback arrives here wrapped in
			// ExecutionException, as does an interruption of the wait, and both give false.
			result = futureResult.get();
		}
		catch (Exception e)
		{
			result = false;
		}

		return result;
	}

	private void enableRotation()
	{
        // Restores the value captured in the constructor, not any orientation requested since.
        m_Activity.setRequestedOrientation(m_ManifestOrientation);
    }

	public void updateOrientationLock()
	{
		boolean isLocked = isOrientationLocked();
		// Only transitions act. Unlocked to locked pins the current orientation, locked to
		// unlocked restores the original one, and an unchanged state does nothing before the new
		// state is recorded.
		if (isLocked && !m_WasOrientationLocked)
		{
			disableRotation();
		}
		else if (!isLocked && m_WasOrientationLocked)
		{
			enableRotation();
		}
		m_WasOrientationLocked = isLocked;
	}
	
	public boolean isOrientationReversed() {       
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
	        // FROYO is API 8
	        int screenRotation = m_Activity.getWindowManager().getDefaultDisplay().getRotation();
	        // True for ROTATION_180 and ROTATION_270. Before API 8 the rotation cannot be read, so
	        // the answer is always false.
	        return (screenRotation != Surface.ROTATION_0) && (screenRotation != Surface.ROTATION_90);
	    } else {
	        return false;
	    }
	}

   	public boolean hasImmersiveMode()
   	{
   		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
   	}
   	
   	/**
   	 * Returns the decor view only when the flags were applied, which needs API 19 and a non-null
   	 * view. ensureImmersiveMode relies on that null or non-null result to decide whether to attach
   	 * its listener.
   	 */
   	private View setSystemUiVisibilityMode() {
   		View view = null;
        if ( hasImmersiveMode() )
        {
        	view = m_Activity.getWindow().getDecorView();
        	if ( null != view)
        	{
        		// The layout flags keep the content laid out full-screen, and sticky immersive
        		// hides the bars again after a swipe brings them in.
        		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
        				| View.SYSTEM_UI_FLAG_FULLSCREEN
        				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        	}
        }
        
        return view;
   	}
   	
   	public void enterImmersiveMode()
   	{   		
	   	// Posted to the UI thread, unlike the constructor and resume paths, which apply the flags
	   	// on the calling thread.
	   	m_Activity.runOnUiThread( new Runnable() {
			public void run()
			{
				setSystemUiVisibilityMode();
			}
		});
   	}
   	   	
   	private void ensureImmersiveMode()
   	{
   		View rootView = setSystemUiVisibilityMode();
   		if ( null != rootView)
   		{
   			// from docs:
   			// "Listening for changes to system navigation is not reliable, nor is it a best practice. 
   			// The application should rely on SYSTEM_UI_FLAG_IMMERSIVE_STICKY to maintain a consistent user 
   			// experience while the application is active. However, if there are operations invoked from 
   			// other UI paths such as a menu item, a user can still toggle the visibility of system bars by 
   			// a swipe from the edge of the screen. If your application or game must be immersive at all 
   			// times, you can respond to this action by triggering your own immersive mode.
   			// Add a listener to resize the content and show or hide the system bars."
   			rootView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
	   			public void onSystemUiVisibilityChange( int visibility )
	   			{
	   				// Every visibility change reapplies the full flag set, so bars revealed by
	   				// other UI paths are hidden again.
	   				setSystemUiVisibilityMode();
	   			}
	   		});
   		}
   	}

	/**
	 * These entry points are bound through JNI; calling one before its native library is loaded
	 * throws UnsatisfiedLinkError.
	 */
	public static native void nativeOnPermissionsRequestResult(int requestCode,String[] permissions,int[] grantResults);
	
	public static native void nativeInvokeOnUIThread(long userData);
	public static native void nativeCommitText(String text, int newCursorPosition);
	public static native void nativeSetComposingText(String text, int newCursorPosition);
	public static native void onNativeKeyboardFocusLost();
	
	public static native void onNativeKeyDown(int keyCode);
	public static native void onNativeKeyUp(int keyCode);

	public boolean isUserInCall()
	{
		boolean result = false;
        try
        {
        	TelephonyManager tm = (TelephonyManager)m_Activity.getSystemService(android.content.Context.TELEPHONY_SERVICE);
            // Both ringing and off-hook count as in a call. A missing service or any exception
            // gives false.
            result = ( tm.getCallState() != TelephonyManager.CALL_STATE_IDLE );
        }
        catch (Exception e)
        {
        	
        }
        
        return result;
	}
	
	public SplashScreen getSplashScreen()
	{
		return m_SplashScreen;
	}

	public boolean sendEmail( String recipient, String subject, String content, String chooserTitle )
	{
    	// The recipient is inserted into the mailto URI as given; the subject and body travel as
    	// extras.
    	Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(String.format("mailto:%s",recipient)));

    	intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject); 
    	intent.putExtra(android.content.Intent.EXTRA_TEXT, content);

    	try {
    	    // A chooser is always shown. False comes back only when no activity can take the
    	    // chooser intent.
    	    m_Activity.startActivity(Intent.createChooser(intent, chooserTitle));
    	    return true;
    	} catch (ActivityNotFoundException ex) {
    		return false;
    	}
	}
	
	public int getInterfaceOrienatation()
	{
		// Returns -1 before API 8; otherwise it returns a Surface.ROTATION_* value.
		int result = -1;
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			result = m_Activity.getWindowManager().getDefaultDisplay().getRotation();
		}
		
		return result;
	}
	
	public int getSurfaceOrienatation()
	{
		int result = m_Activity.getResources().getConfiguration().orientation;
		// Any configuration value other than landscape or portrait is reported as 0.
		if (result != Configuration.ORIENTATION_LANDSCAPE && result != Configuration.ORIENTATION_PORTRAIT) {
          result = 0;
        }
		
		return result;
	}

	public void startVibrate(float time, float force) {
        Vibrator vib = (Vibrator)m_Activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vib.hasVibrator()) {

          // force scales the on-time within each 16 ms slot, and the rest of the slot is a pause.
          // For example, time 0.5 and force 0.25 give 4 ms on and 12 ms off, with steps =
          // (int)(31.25 + 0.5) = 31.
          long vibration = (long)(16f * force); //milliseconds to vibrate
          long pause = 16 - vibration; //milliseconds to pause

          int steps = (int)((time * 1000f)/16f + 0.5f);

          // The array has a leading zero delay followed by one on/off pair per step, 63 entries
          // for 31 steps. The loop stops at i = 61, which fills the last two entries.
          long[] pattern = new long[1 + steps * 2];
          pattern[0] = 0; //start immediate
          for (int i = 1; i < steps * 2; i += 2) {
            pattern[i] = vibration;
            pattern[i + 1] = pause;
          }
          // A repeat index of -1 plays the pattern once.
          vib.vibrate(pattern, -1);
        }
      }
	
	public boolean hasGalaxyNoteEdge()
	{
		boolean result = false;
		Slook slook = new Slook();
		try
		{
			// Devices without this SDK support throw SsdkUnsupportedException, which leaves the
			// result false; other exceptions are not caught.
			slook.initialize(m_Activity);
			result = slook.isFeatureEnabled(6);
		} catch ( SsdkUnsupportedException e) {
		}
		
		return result;
	}
}
