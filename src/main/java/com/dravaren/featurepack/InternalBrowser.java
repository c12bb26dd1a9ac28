/*
 * Keeps the activity handed to its constructor in a final field.
 */
package com.dravaren.featurepack;

import android.app.Activity;

public class InternalBrowser
{
	private final Activity m_Activity;

	public InternalBrowser(Activity activity)
	{
		m_Activity = activity;
	}
}
