/*
 * Stand-in for the AdMob ad service's settings, which can't be had here. Test devices only matter
 * to the real service, so they are not kept.
 */
package com.admob.android.ads;

public class AdManager {
	public static void setTestDevices(String[] devices) {
	}
}
