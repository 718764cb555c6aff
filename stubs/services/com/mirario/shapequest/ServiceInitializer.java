package com.mirario.shapequest;

import com.google.android.gms.ads.AdView;

/**
 * Stand-in for the start-up of the ad service (there is no ad network here): it starts the ad
 * stand-in, after which each ad load reports a failed load.
 */
public class ServiceInitializer {

	public static void initialize() {
		AdView.startService();
	}
}
