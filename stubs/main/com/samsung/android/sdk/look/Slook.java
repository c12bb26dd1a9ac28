// Stand-in for Samsung's Slook SDK (a device's SDK, not rebuilt): this machine is no Samsung
// device, so initialize reports the SDK unsupported and no feature is enabled.
package com.samsung.android.sdk.look;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Slook
{
	public void initialize(Context context) throws SsdkUnsupportedException
	{
		throw new SsdkUnsupportedException("Slook is not supported on this device");
	}

	public boolean isFeatureEnabled(int type)
	{
		return false;
	}
}
