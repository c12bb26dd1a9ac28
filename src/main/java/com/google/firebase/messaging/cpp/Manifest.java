/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package com.google.firebase.messaging.cpp;

final public class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "com.dravaren.village.gp.f2p.permission.C2D_MESSAGE";
	}
}
