// Stand-in for the Android support library's ContextCompat, which no reachable registry serves:
// the member that the project calls, handed on to the framework's Context.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat
{
	public static int checkSelfPermission(Context context, String permission)
	{
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
