/*
 * Keeps the activity handed to its constructor in a final field.
 */
package com.dravaren.spark.kernel;

import android.app.Activity;

public class WebHost
{
	private final Activity m_Activity;

	public WebHost(Activity activity)
	{
		m_Activity = activity;
	}
}
