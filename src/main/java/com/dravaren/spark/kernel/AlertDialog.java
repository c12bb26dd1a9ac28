package com.dravaren.spark.kernel;

import android.app.Activity;

/**
 * Shows the platform alert dialog for the engine: the first label is the positive button and the
 * second the negative one, swapped when invertButtons is not 0; a third label is the neutral one.
 * Any button closes the dialog.
 */
public class AlertDialog
{
	/**
	 * Returns before the dialog exists. It is built and shown later on the UI thread, so this may
	 * be called from any thread.
	 */
	public AlertDialog(final Activity activity, final String title, final String message, final int invertButtons, final String[] labels)
	{
		activity.runOnUiThread( new Runnable() {
			public void run()
			{
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder( activity );
				builder.setTitle( title );
				builder.setMessage( message );

				// Example: invertButtons 1 gives positive index 1 and negative index 0, so labels
				// {"Yes","No"} show "No" as the positive button.
				int positive = ( 0 != invertButtons ) ? 1 : 0;
				int negative = 1 - positive;
				// A shorter labels array drops the buttons it lacks. An empty array shows a dialog
				// with no buttons.
				if ( labels.length > positive )
				{
					builder.setPositiveButton( labels[positive], null );
				}
				if ( labels.length > negative )
				{
					builder.setNegativeButton( labels[negative], null );
				}
				if ( labels.length > 2 )
				{
					builder.setNeutralButton( labels[2], null );
				}
				builder.show();
			}
		});
	}
}
