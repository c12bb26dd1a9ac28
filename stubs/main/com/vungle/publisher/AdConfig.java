// Stand-in for Vungle's publisher SDK (an ad service, not rebuilt): the settings of an ad to play.
package com.vungle.publisher;

public class AdConfig
{
	boolean soundEnabled = true;
	String incentivizedUserId = null;
	boolean incentivized = false;

	public void setSoundEnabled(boolean soundEnabled)
	{
		this.soundEnabled = soundEnabled;
	}

	public void setIncentivizedUserId(String incentivizedUserId)
	{
		this.incentivizedUserId = incentivizedUserId;
	}

	public void setIncentivized(boolean incentivized)
	{
		this.incentivized = incentivized;
	}
}
