// Stand-in for Samsung's device SDK (not rebuilt): the exception that Slook.initialize throws on a
// device without the SDK.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception
{
	public SsdkUnsupportedException(String message)
	{
		super(message);
	}
}
