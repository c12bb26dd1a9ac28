/*
 * Integer rarity codes that pick a notification layout; unknown values use the common layout.
 */
package com.dravaren.customnotificationsmanager;

public class NotificationRarity {
    public static final int Common   = 0;
    public static final int Uncommon = 1;
    public static final int Rare     = 2;
    public static final int Epic     = 3;
}
