package com.vungle.publisher;

import engine.Engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test shadow of the Vungle stand-in: records pause and resume, and reads what init and playAd set. */
@Implements(VunglePub.class)
public class ShadowVunglePub
{
	/**
	 * Logged into Engine.calls, so SDK and engine calls share one order.
	 */
	@Implementation
	protected void onPause()
	{
		Engine.calls.add("vungle pause");
	}

	@Implementation
	protected void onResume()
	{
		Engine.calls.add("vungle resume");
	}

	public static String appId()
	{
		return VunglePub.getInstance().appId;
	}

	/**
	 * A fresh AdConfig gives "true null false".
	 */
	public static String settings(AdConfig config)
	{
		return config.soundEnabled + " " + config.incentivizedUserId + " " + config.incentivized;
	}
}
