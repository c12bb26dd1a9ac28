/*
 * Connects the ad SDK's event listener to native callbacks and wraps the SDK's lifecycle calls.
 * The constructor only records the activity and the public static instance. playAd, pause and
 * resume do nothing until init has obtained the SDK object, and they stop working again once
 * destroy has cleared it. init posts the real SDK setup and listener registration to the UI
 * thread. The SDK events are then mapped onto three native notifications, and onVideoView is
 * ignored.
 */
package com.dravaren.featurepack.vungle;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import org.json.JSONException;
import org.json.JSONObject;

public class VungleAds implements EventListener
{
	// private static const
	private static final String TAG = "Spark-Vungle";
	
	// statics
	public static VungleAds m_Instance = null;
	
	// private members
	private Activity m_Activity = null;
	private VunglePub m_VunglePub = null;

	// methods
	public VungleAds( Activity activity, Bundle savedInstanceState )
	{
		m_Instance = this;
		m_Activity = activity;
	}
	
	/**
	 * Returns true as soon as the SDK singleton exists, before the posted setup has run. True
	 * therefore means the setup is scheduled, not that it has finished.
	 */
	public boolean init( final String vungleAppId )
	{
		m_VunglePub = VunglePub.getInstance();
		if ( null == m_VunglePub )
		{
			return false;
		}
		else
		{
			final VungleAds ads = this;
			m_Activity.runOnUiThread(new Runnable(){
				public void run()
				{
					// destroy may have run before this task
					if ( null != m_VunglePub )
					{
						m_VunglePub.init(m_Activity, vungleAppId);
						m_VunglePub.setEventListeners(ads);
					}
				}});
		}
		
		return true;
	}
	
	public void destroy()
	{
		if ( null != m_VunglePub )
		{
			// Listeners are removed before the field is nulled, so any init task still queued
			// skips setup through its null check.
			m_VunglePub.clearEventListeners();
			m_VunglePub = null;
		}
	}

	public void pause()
	{
		if ( null != m_VunglePub )
		{
			m_VunglePub.onPause();
		}
	}
	
	public void resume()
	{
		if ( null != m_VunglePub )
		{
			m_VunglePub.onResume();
		}
	}
	
	/**
	 * Returns false only when the SDK object is absent. Every other case plays an ad, including
	 * malformed JSON.
	 */
	public boolean playAd( String adConfigJson )
	{
		if ( null == m_VunglePub)
		{
			return false;
		}
		
		// Only keys present in the JSON change the config, so absent keys keep whatever values the
		// global config already holds. For example, {"SoundEnabled":false} turns sound off and
		// leaves the user id untouched.
		AdConfig cfg = m_VunglePub.getGlobalAdConfig();
		try {
			JSONObject jsonObj = new JSONObject( adConfigJson );
			if( jsonObj.has("SoundEnabled") )
			{
				cfg.setSoundEnabled( jsonObj.getBoolean( "SoundEnabled"));
			}
			
			if (jsonObj.has("IncentivizedUserId"))
			{
				cfg.setIncentivizedUserId( jsonObj.getString( "IncentivizedUserId"));
			}
		} catch ( JSONException e )
		{
			// On a parse error any setting applied before the failing key stays in place, and the
			// ad still plays.
			Log.e( TAG, String.format( "Ad config json error: %s", e.getMessage()) );
		}
		// Every ad shown through this method is marked incentivized, whatever the JSON says.
		cfg.setIncentivized( true );
		
		m_VunglePub.playAd(cfg);
		return true;
	}
	
	public void onAdEnd(boolean wasSuccessFulView, boolean wasCallToActionClicked)
	{
		// A normal end is reported with an empty reason, which tells it apart from
		// onAdUnavailable.
		notifyAdFinished(wasSuccessFulView, wasCallToActionClicked, "");
	}

	public void onAdPlayableChanged(boolean isAdPlayable)
	{
		notifyAdReadyStateChanged(isAdPlayable);
	}

	public void onAdStart()
	{
		notifyAdStart();
	}

	public void onAdUnavailable(String reason)
	{
		// Unavailability is reported as a finished ad that was neither viewed nor clicked, and it
		// carries the SDK's reason text.
		notifyAdFinished(false, false, reason);
	}

	public void onVideoView(boolean isCompletedView, int watchedMillis, int videoMillis)
	{
	}

	private native void notifyAdFinished(boolean wasSuccessFulView, boolean wasCallToActionClicked, String reason);
	private native void notifyAdReadyStateChanged(boolean isAdPlayable);
	private native void notifyAdStart();
}
