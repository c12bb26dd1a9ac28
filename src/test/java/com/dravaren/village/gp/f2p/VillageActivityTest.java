/*
 * Runs VillageActivity through setup, a pause-stop-start-resume cycle, a back press, recreation
 * and destroy. It checks that the Kernel and FeaturePack singletons point at the current activity
 * and hand out their helpers. It also checks that recreate replaces both singletons with new
 * instances and that destroy leaves both null.
 */
package com.dravaren.village.gp.f2p;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.dravaren.featurepack.FeaturePack;
import com.dravaren.spark.kernel.Kernel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VillageActivityTest
{
	@Test
	public void startsAndRunsItsLifecycle()
	{
		ActivityController<VillageActivity> controller = Robolectric.buildActivity(VillageActivity.class).setup();
		VillageActivity activity = controller.get();
		Kernel kernel = Kernel.getInstance();
		FeaturePack pack = FeaturePack.getInstance();
		assertSame(activity, kernel.getMainActivity());
		assertSame(activity, pack.getActivity());
		assertNotNull(pack.getUtilities());
		assertNotNull(pack.getGooglePlay());
		assertNotNull(pack.getInternalBrowser());
		assertNotNull(pack.getSparkPromo());
		assertNotNull(kernel.getSplashScreen());

		controller.pause().resume().pause().stop().start().resume();
		// A back press does not finish the activity.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		controller.recreate();
		// After recreate, both singletons are new objects and Kernel points at the recreated
		// activity.
		assertNotSame(kernel, Kernel.getInstance());
		assertNotSame(pack, FeaturePack.getInstance());
		assertSame(controller.get(), Kernel.getInstance().getMainActivity());

		controller.pause().stop().destroy();
		assertNull(Kernel.getInstance());
		assertNull(FeaturePack.getInstance());
	}
}
