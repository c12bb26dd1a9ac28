/*
 * Holds a single permission-name string constant for code that refers to it by name.
 */
package com.dravaren.featurepack;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.dravaren.village.gp.f2p.permission.C2D_MESSAGE";
    }
}
