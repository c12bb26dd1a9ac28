/*
 * Derives a device id by hashing the salt followed by ANDROID_ID, encoded as UTF-8, and
 * hex-encoding the 32-byte digest. The same salt on the same device gives the same 64-character
 * string on every call.
 */
package com.dravaren.spark.kernel;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A stable device id: the hex SHA-256 of a salt and the device's ANDROID_ID.
 */
public class Security
{
	public static String getUniqueDeviceId(Context context)
	{
		return getUniqueDeviceId( context, "" );
	}

	public static String getUniqueDeviceId(Context context, String salt)
	{
		String androidId = Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );
		try
		{
			byte[] hash = MessageDigest.getInstance( "SHA-256" ).digest( ( salt + androidId ).getBytes( StandardCharsets.UTF_8 ) );
			StringBuilder result = new StringBuilder();
			for ( byte b : hash )
			{
				// For a Byte argument, %x adds 256 to negative values, so -1 prints as ff. The 02
				// pads small values, so 10 prints as 0a, which keeps each of the 32 bytes at
				// exactly two characters.
				result.append( String.format( "%02x", b ) );
			}
			return result.toString();
		}
		catch ( NoSuchAlgorithmException e )
		{
			// Every Java platform must provide SHA-256, so this checked exception is rethrown
			// unchecked.
			throw new IllegalStateException( e );
		}
	}
}
