/*
 * Hosts a native activity and passes Android lifecycle events to a Kernel and a FeaturePack, both
 * created in onCreate with this activity. Start and resume reach the kernel first. Stop and
 * destroy reach the feature pack first. Activity results, saved state and new intents go only to
 * the feature pack, and permission results go only to the kernel.
 */
package com.dravaren.village.gp.f2p;

import android.app.NativeActivity;
import android.content.Intent;
import android.os.Bundle;

import com.dravaren.featurepack.FeaturePack;
import com.dravaren.spark.kernel.Kernel;

public class VillageActivity extends NativeActivity
{
	// --- Construction
	public VillageActivity ()
	{
		super ();
		// Both helpers stay null until onCreate, and every later override dereferences them, so
		// they rely on onCreate having run first.
		m_FeaturePack	= null;
		m_Kernel		= null;
	}

	// --- Overrides
	@Override protected void onCreate (Bundle savedinstancestate)
	{
		super.onCreate (savedinstancestate);
		m_Kernel		= new Kernel (this);
		// The feature pack gets the saved bundle, which is null on a first launch.
		m_FeaturePack	= new FeaturePack (this, savedinstancestate);
	}
	@Override protected void onDestroy ()
	{
		// Teardown reverses creation order, feature pack then kernel, before the framework's own
		// destroy.
		m_FeaturePack.destroy ();
		m_Kernel.destroy ();
		super.onDestroy ();
	}
	@Override public void onBackPressed ()
	{
		// Back press is ignored; super.onBackPressed is not called
	}
	@Override public void onActivityResult (int requestcode, int resultcode, Intent data)
	{
		super.onActivityResult (requestcode, resultcode, data);
		m_FeaturePack.onActivityResult (requestcode, resultcode, data);
	}
	@Override protected void onSaveInstanceState (Bundle outstate)
	{
		super.onSaveInstanceState (outstate);
		m_FeaturePack.onSaveInstanceState (outstate);
	}
	@Override public void onRequestPermissionsResult (int requestCode, String permissions[], int [] grantResults)
	{
		// Super is not called; the kernel handles the result
		m_Kernel.onRequestPermissionsResult (requestCode, permissions, grantResults);
	}
	@Override protected void onStart ()
	{
		super.onStart ();
		m_Kernel.start ();
		m_FeaturePack.start ();
	}
	@Override protected void onStop ()
	{
		super.onStop ();
		// Stop reverses the start order.
		m_FeaturePack.stop ();
		m_Kernel.stop ();
	}
	@Override protected void onPause ()
	{
		super.onPause ();
		m_Kernel.pause ();
		m_FeaturePack.pause ();
	}
	@Override protected void onResume ()
	{
		super.onResume ();
		m_Kernel.resume ();
		m_FeaturePack.resume ();
	}
	@Override protected void onNewIntent (Intent intent)
	{
		super.onNewIntent (intent);
		m_FeaturePack.onNewIntent (intent);
	}

	// --- Private data
	private FeaturePack	m_FeaturePack;
	private Kernel		m_Kernel;

	// --- Loading
	static
	{
		System.out.println ("Loading Spark CE libraries...");
		System.out.println ("Spark CE libraries loaded.");

		// Runs once at class initialization, before any instance exists, loading
		// SparkPromoStandalone ahead of VillageActivity.
		System.loadLibrary ("SparkPromoStandalone");
		System.loadLibrary ("VillageActivity");
		System.out.println ("Spark CE libraries loaded.");
	}
}
