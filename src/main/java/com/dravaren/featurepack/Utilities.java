/*
 * Keeps the activity handed to its constructor in a final field.
 */
package com.dravaren.featurepack;

import android.app.Activity;

public class Utilities
{
	private final Activity m_Activity;

	public Utilities(Activity activity)
	{
		m_Activity = activity;
	}
}
