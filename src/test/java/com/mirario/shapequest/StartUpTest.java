/*
 * Launches the app on Device, prints the first screen's text, and checks that a first run shows
 * ConsentScreen.
 */
package com.mirario.shapequest;

import static org.junit.Assert.assertEquals;

import com.mirario.shapequest.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start-up job, run through the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	@Test
	public void firstRunReachesTheConsentScreen() {
		Device device = new Device(System.out);
		device.launch();
		System.out.print(device.screenText());
		assertEquals("ConsentScreen", device.screenName());
		// Takes the activity through pause, stop and destroy, and ends the GL thread's frame loop.
		device.close();
	}
}
