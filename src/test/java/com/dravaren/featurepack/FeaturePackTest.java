/*
 * Robolectric tests of FeaturePack and VungleAds. They check how activity pause and resume, ad
 * playback settings and ad events reach the Vungle shadow and the engine. Engine.calls records, in
 * order, what reached either side. ShadowVunglePub exposes the app id and ad settings.
 */
package com.dravaren.featurepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dravaren.featurepack.vungle.VungleAds;
import com.dravaren.village.gp.f2p.VillageActivity;
import com.vungle.publisher.ShadowVunglePub;
import com.vungle.publisher.VunglePub;

import engine.Engine;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FeaturePackTest
{
	private ActivityController<VillageActivity> controller;
	private VungleAds ads;

	@Before
	public void start()
	{
		controller = Robolectric.buildActivity(VillageActivity.class).setup();
		// Taken after setup and shared by the test methods; Engine.calls is cleared so setup's own
		// calls do not count.
		ads = VungleAds.m_Instance;
		Engine.calls.clear();
	}

	@Test
	public void lifecycleReachesTheAdsAndDestroyDisconnectsThem()
	{
		assertSame(controller.get(), FeaturePack.getInstance().getActivity());
		// Before init, pause and resume are not forwarded.
		controller.pause().resume();
		assertEquals(Collections.emptyList(), Engine.calls);

		ads.init("village-app");
		controller.pause().resume();
		assertEquals(Arrays.asList("vungle pause", "vungle resume"), Engine.calls);

		// After destroy, the pack singleton is null and an ad played directly on VunglePub records
		// nothing.
		controller.pause().stop().destroy();
		assertNull(FeaturePack.getInstance());
		Engine.calls.clear();
		VunglePub.getInstance().playAd(VunglePub.getInstance().getGlobalAdConfig());
		assertEquals(Collections.emptyList(), Engine.calls);
	}

	@Test
	public void playAdAppliesTheJsonSettingsAndPlaysIncentivized()
	{
		// Before init, playAd returns false and reaches neither side.
		assertFalse(ads.playAd("{}"));
		assertEquals(Collections.emptyList(), Engine.calls);

		assertTrue(ads.init("village-app"));
		assertEquals("village-app", ShadowVunglePub.appId());
		VunglePub.getInstance().getGlobalAdConfig().setIncentivized(false);
		// The JSON turns sound off and sets the user id. Incentivized reads true after it was
		// reset to false, so playAd sets it each time.
		assertTrue(ads.playAd("{\"SoundEnabled\":false,\"IncentivizedUserId\":\"player-1\"}"));
		assertEquals("false player-1 true", ShadowVunglePub.settings(VunglePub.getInstance().getGlobalAdConfig()));
		assertEquals(Arrays.asList("start", "finished true false []"), Engine.calls);

		Engine.calls.clear();
		VunglePub.getInstance().getGlobalAdConfig().setIncentivized(false);
		// Malformed JSON is logged under Spark-Vungle. The ad still plays incentivized, and the
		// earlier settings stay as they were.
		assertTrue(ads.playAd("{SoundEnabled"));
		assertFalse(ShadowLog.getLogsForTag("Spark-Vungle").isEmpty());
		assertEquals("false player-1 true", ShadowVunglePub.settings(VunglePub.getInstance().getGlobalAdConfig()));
		assertEquals(Arrays.asList("start", "finished true false []"), Engine.calls);
	}

	@Test
	public void adEventsReachTheEngine()
	{
		// Each listener callback produces one engine entry; an unavailable ad is recorded as a
		// finished entry with its reason in brackets.
		ads.onAdStart();
		ads.onAdEnd(false, true);
		ads.onAdUnavailable("no fill");
		ads.onAdPlayableChanged(true);
		assertEquals(Arrays.asList("start", "finished false true []", "finished false false [no fill]", "ready true"), Engine.calls);
	}
}
