/*
 * Groups one Activity's ad, store, in-app browser, promo and utility helpers, creates them all in
 * the constructor, and forwards lifecycle and intent events to them. Not every helper gets every
 * event: the Vungle helper gets only pause, resume and destroy; GooglePlay gets everything except
 * onNewIntent; SparkPromo gets everything; Utilities and InternalBrowser get none. The constructor
 * stores a static instance and destroy clears it, so getInstance returns null both before
 * construction and after destroy.
 */
package com.dravaren.featurepack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravaren.featurepack.google.GooglePlay;
import com.dravaren.featurepack.vungle.VungleAds;
import com.dravaren.sparkpromo.SparkPromo;

public class FeaturePack
{
	// statics
	private static FeaturePack m_Instance = null;
	
	// members
	private final Activity m_Activity;
	private final Utilities m_Utilities;
	private final VungleAds m_Vungle;
	private final GooglePlay m_GooglePlay;
	private final InternalBrowser m_InternalBrowser;
	private final SparkPromo m_SparkPromo;

	// methods
	public FeaturePack(Activity activity, Bundle savedInstanceState)
	{
		// The instance is published before any helper is built. If a helper reaches getInstance
		// during construction, it sees this object with the later fields still null.
		m_Instance = this;
		m_Activity = activity;

		m_Utilities = new Utilities(m_Activity);
		m_Vungle = new VungleAds(m_Activity, savedInstanceState);
		m_GooglePlay = new GooglePlay(m_Activity, savedInstanceState);
		m_InternalBrowser = new InternalBrowser(m_Activity);
		m_SparkPromo = new SparkPromo(m_Activity, savedInstanceState);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The same result is handed to both helpers in turn; each one sees every request code.
		m_GooglePlay.onActivityResult(requestCode, resultCode, data);
		m_SparkPromo.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onSaveInstanceState(Bundle outState)
	{
		m_GooglePlay.onSaveInstanceState(outState);
		m_SparkPromo.onSaveInstanceState(outState);
	}
	
	public void destroy()
	{
		m_Vungle.destroy();
		m_GooglePlay.destroy();
		m_SparkPromo.destroy();
		
		// Only the static reference is cleared. The helpers stay reachable through any FeaturePack
		// reference that callers still hold.
		m_Instance = null;
	}

	public void start()
	{
		m_GooglePlay.start();
		m_SparkPromo.start();
	}
	
	public void stop()
	{
		m_GooglePlay.stop();
		m_SparkPromo.stop();
	}

	public void pause()
	{
		m_Vungle.pause();
		m_GooglePlay.pause();
		m_SparkPromo.pause();
	}

	public void resume()
	{
		m_Vungle.resume();
		m_GooglePlay.resume();
		m_SparkPromo.resume();
	}
	
	public void onNewIntent( Intent intent )
	{
		m_SparkPromo.onNewIntent(intent);
	}

	public static FeaturePack getInstance()
	{
		return m_Instance;
	}
	
	public Activity getActivity()
	{
		return m_Activity;
	}
	
	public InternalBrowser getInternalBrowser()
	{
		return m_InternalBrowser;
	}

	public SparkPromo getSparkPromo()
	{
		return m_SparkPromo;
	}
	
	public GooglePlay getGooglePlay()
	{
		return m_GooglePlay;
	}

	public Utilities getUtilities()
	{
		return m_Utilities;
	}
}
