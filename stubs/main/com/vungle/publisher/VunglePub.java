// Stand-in for Vungle's publisher SDK (an ad service, not rebuilt): no video is shown. An ad played
// after init starts and ends at once as a full view; one played before init is unavailable.
package com.vungle.publisher;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VunglePub
{
	private static final VunglePub instance = new VunglePub();

	String appId = null;
	private final AdConfig globalAdConfig = new AdConfig();
	private final List<EventListener> eventListeners = new ArrayList<EventListener>();

	public static VunglePub getInstance()
	{
		return instance;
	}

	public void init(Context context, String appId)
	{
		this.appId = appId;
	}

	public void setEventListeners(EventListener... listeners)
	{
		eventListeners.clear();
		eventListeners.addAll(Arrays.asList(listeners));
	}

	public void clearEventListeners()
	{
		eventListeners.clear();
	}

	public void onPause()
	{
	}

	public void onResume()
	{
	}

	public AdConfig getGlobalAdConfig()
	{
		return globalAdConfig;
	}

	/**
	 * The config is ignored here, unlike the SDK.
	 */
	public void playAd(AdConfig config)
	{
		for (EventListener listener : new ArrayList<EventListener>(eventListeners))
		{
			if (null == appId)
			{
				listener.onAdUnavailable("VunglePub is not initialized");
			}
			else
			{
				listener.onAdStart();
				listener.onAdEnd(true, false);
			}
		}
	}
}
