/*
 * Keeps the activity it is built with and ignores the saved-state bundle. It exposes hooks named
 * after the activity's lifecycle callbacks and new intents. Every hook body is empty, so calling
 * them has no effect.
 */
package com.dravaren.sparkpromo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SparkPromo
{
	private final Activity m_Activity;

	public SparkPromo(Activity activity, Bundle savedInstanceState)
	{
		m_Activity = activity;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	public void onSaveInstanceState(Bundle outState)
	{
	}

	public void destroy()
	{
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
	}

	public void onNewIntent(Intent intent)
	{
	}
}
