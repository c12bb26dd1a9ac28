// Stand-in for Vungle's publisher SDK (an ad service, not rebuilt): the ad events a listener gets.
package com.vungle.publisher;

public interface EventListener
{
	void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked);
	void onAdPlayableChanged(boolean isAdPlayable);
	void onAdStart();
	void onAdUnavailable(String reason);
	void onVideoView(boolean isCompletedView, int watchedMillis, int videoMillis);
}
