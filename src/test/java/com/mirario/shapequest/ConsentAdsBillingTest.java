/*
 * Drives the Android launcher through a Device that writes screen and platform events to an
 * in-memory buffer, then checks consent, the About links, the Apps list, sharing, a forged
 * purchase and the ad retry schedule by searching that buffer and the screen text. Billing
 * response codes, signature checks and the consent mapping are called directly, with private
 * members reached through Robolectric's ReflectionHelpers. JUnit makes a new instance for each
 * test, so each test has its own Device and buffer, and the Device is closed after it. Helpers
 * read the "preferences" shared preferences and the consent library's status to confirm what the
 * UI stored.
 */
package com.mirario.shapequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.badlogic.gdx.Gdx;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.mirario.shapequest.device.Device;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Issue 6 through the device: consent, About, Apps, sharing, the full version and the ad banner;
 * then the billing and consent rules. The device's lines go to a buffer that is only searched: the
 * links and share texts are the app's own and are neither printed nor compared.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentAdsBillingTest {

	private static final Pattern AT = Pattern.compile("\"(\\S*)\" @(\\d+),(\\d+)");
	/**
	 * count() tallies these prefixes; SHARE with more text appended counts only share texts that
	 * begin with that text.
	 */
	private static final String BROWSER = "android: started browser at ", SHARE =
		"android: started chooser \"Share\" for android.intent.action.SEND text/plain \"";

	/**
	 * Nothing is cleared during a test, so every count() covers all lines written since the Device
	 * was created.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final Device device = new Device(new PrintStream(out, true));

	@After
	public void close() {
		device.close();
	}

	/**
	 * Exit finishes the app without storing a choice, so the relaunch shows the consent screen
	 * again; only Agree stores "1" and sets the status.
	 */
	@Test
	public void consentAtFirstStart() {
		device.launch();
		String text = device.screenText();
		assertEquals("ConsentScreen", device.screenName());
		// Each text must appear as a whole label; the text itself is the failure message.
		for (String label : new String[] {"Exit game", "This game is free because it shows ads.",
			"To show ads, we ask for your consent. Our ad partners may use data from your device.",
			"If you do not agree, the game closes. You can change your choice later on the About page."})
			assertTrue(label, text.contains("label \"" + label + "\""));
		device.tap("Read our privacy policy");
		assertEquals(1, count(BROWSER));
		device.tap("Exit game");
		assertTrue(log().contains("android: app finishing"));
		device.launch();
		assertEquals("ConsentScreen", device.screenName());
		device.tap("Agree");
		assertEquals("GameScreen", device.screenName());
		assertEquals(ConsentStatus.NON_PERSONALIZED, consent());
		assertEquals("1", preference("consent"));
	}

	/**
	 * Dragging from y=700 to y=100 scrolls the About page 600 px to the consent part; the three
	 * links give three browser starts because this test's buffer starts empty.
	 */
	@Test
	public void aboutLinksAndConsentChange() {
		toMenu();
		device.tap("help");
		assertTrue(device.screenText().contains("label \"Version 1.7.1\""));
		device.drag(240, 700, 240, 100);
		assertTrue(device.screenText().contains("label \"You agreed to non-personalized ads.\""));
		for (String link : new String[] {"Questions or ideas? Write to us:", "Read our privacy policy",
			"The font is used under this license:"})
			tapBelow(link);
		assertEquals(3, count(BROWSER));
		device.tap("Change");
		assertTrue(device.screenText().contains("label \"Back\""));
		device.tap("Agree");
		assertEquals("AboutScreen", device.screenName());
		device.drag(240, 700, 240, 100);
		assertTrue(device.screenText().contains("label \"You agreed to non-personalized ads.\""));
		device.tap("Change");
		// The button's label is matched as the single text "No thanks/Exit game"; declining stores
		// "0" and resets the status to UNKNOWN.
		device.tap("No thanks/Exit game");
		assertTrue(log().contains("android: app finishing"));
		assertEquals(ConsentStatus.UNKNOWN, consent());
		assertEquals("0", preference("consent"));
	}

	@Test
	public void appsRowsOpenTheirLinksAndShare() {
		toMenu();
		AndroidLauncher launcher = launcher();
		assertNotEquals(device.color("settings"), device.color("apps"));
		// An empty link means the app has no row, so links is the number of rows, browser starts
		// and share starts expected.
		int links = 0;
		for (String link : new String[] {launcher.getAppLink(true, "en"), launcher.getNumberSearchLink(true, "en"),
			launcher.getWordSearchLink(true, "en"), launcher.getNumberCrossLink(true, "en"), launcher.getCirclesLink(true, "en"),
			launcher.getCalculatorLink(true, "en"), launcher.getCalculatorFullLink(true, "en"), launcher.getPercentageLink(true, "en"),
			launcher.getPercentageFullLink(true, "en"), launcher.getWhenLink(true, "en"), launcher.getWhenProLink(true, "en")})
			links += link.isEmpty() ? 0 : 1;
		device.tap("apps");
		Set<String> rows = new HashSet<>();
		// Rows are read three times: at the top, after scrolling up 400 px, and after scrolling
		// back 100 px; the set keeps a row seen twice from being tapped twice.
		tapRows(rows);
		device.drag(240, 700, 240, 300);
		tapRows(rows);
		device.drag(240, 400, 240, 500);
		tapRows(rows);
		assertEquals(links, rows.size());
		assertEquals(links, count(BROWSER));
		assertEquals(links, count(SHARE));
		assertEquals(String.valueOf(launcher.getNumApps()), preference("NumApps"));
		device.back();
		assertEquals("MenuScreen", device.screenName());
		// The apps icon's colour differs from the settings icon's before Apps is opened and
		// matches it after, once NumApps is stored.
		assertEquals(device.color("settings"), device.color("apps"));
	}

	@Test
	public void shareFromTheMenu() {
		toMenu();
		device.tap("share");
		assertEquals(1, count(SHARE + "Shape Quest"));
	}

	@Test
	public void fullVersionIsNeverGranted() throws Exception {
		toMenu();
		AndroidLauncher launcher = launcher();
		assertFalse(launcher.isRewardReady());
		device.tap("apps");
		device.tap("Buy");
		assertTrue(device.screenText().contains("button \"Buy\""));
		// as if a billing service were bound: a purchase result signed with a key of the test's own
		Object billing = ReflectionHelpers.getField(launcher, "billingManager");
		ReflectionHelpers.setField(billing, "connected", true);
		// The extra names are read from the manager's own fields, and "{}" is the purchase data
		// that the test's key signs; the signature is valid but not for the app's key.
		Intent data = new Intent().putExtra((String) ReflectionHelpers.getField(billing, "purchaseDataKey"), "{}")
			.putExtra((String) ReflectionHelpers.getField(billing, "signatureKey"), sign(keyPair(), "{}"));
		// Request code 1001 with RESULT_OK is delivered as if the purchase flow had returned.
		launcher.onActivityResult(1001, Activity.RESULT_OK, data);
		// Running 500 ms lets any posted UI update happen before the screen is read.
		device.run(500);
		String text = device.screenText();
		assertTrue(text.contains("button \"Buy\"") && !text.contains("Thank you for your purchase!"));
		assertTrue(text.contains("banner slot shows the fallback image"));
		assertFalse(launcher.isRewardReady());
	}

	@Test
	public void adBannerRequestAndRetries() {
		device.launch();
		AndroidLauncher launcher = launcher();
		AdView ad = launcher.findViewById(R.id.admobview);
		assertNull(ad.getLastRequest());
		device.tap("Agree");
		// The request made after Agree carries the npa extra as "1", matching the non-personalized
		// status.
		assertEquals("1", ad.getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
		assertTrue(device.screenText().contains("android: banner slot shows the fallback image adcustom_320_50"));
		Handler handler = ReflectionHelpers.getField(launcher, "handler");
		Runnable retry = ReflectionHelpers.getField(launcher, "reloadAdTask");
		assertTrue(handler.hasCallbacks(retry));
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// This assumes the retry is the main looper's next scheduled task; the wait must be above
		// 100000 ms and at most 120000 ms from now.
		long due = looper.getNextScheduledTaskTime().toMillis(), wait = due - SystemClock.uptimeMillis();
		assertTrue(wait > 100000 && wait <= 120000);
		looper.idleFor(Duration.ofMillis(wait));
		// Once run, the retry posts itself again 120000 ms after it ran, so retries repeat at that
		// interval.
		assertEquals(due + 120000, looper.getNextScheduledTaskTime().toMillis());
		device.close();
		// Closing the device must remove the pending retry from the handler.
		assertFalse(handler.hasCallbacks(retry));
	}

	@Test
	public void responseCodeReading() {
		// An empty key and a null listener are enough here, since only the response-code readers
		// are called.
		InAppBilling billing = new InAppBilling(RuntimeEnvironment.getApplication(), "", null);
		String key = ReflectionHelpers.getField(billing, "responseCodeKey");
		Bundle[] bundles = {new Bundle(), new Bundle(), new Bundle(), new Bundle()};
		bundles[1].putInt(key, 5);
		// (1L << 32) + 7 is 4294967303; the expected code 7 is its low 32 bits, as an int cast
		// keeps them.
		bundles[2].putLong(key, (1L << 32) + 7);
		// A String value is not parsed as a number: the expected code is 6, not 0.
		bundles[3].putString(key, "0");
		int[] codes = {0, 5, 7, 6};
		for (int i = 0; i < codes.length; i++) {
			// An unrelated extra in every bundle must not change the code read.
			bundles[i].putString("other", "");
			assertEquals(codes[i], (int) ReflectionHelpers.callInstanceMethod(billing, "getResponseCodeFromBundle",
				ClassParameter.from(Bundle.class, bundles[i])));
			assertEquals(codes[i], (int) ReflectionHelpers.callInstanceMethod(billing, "getResponseCodeFromIntent",
				ClassParameter.from(Intent.class, new Intent().putExtras(bundles[i]))));
		}
	}

	@Test
	public void billingSecurityVerifiesOnlyWithTheMatchingKey() throws Exception {
		KeyPair own = keyPair();
		// The public key in its standard encoded form, Base64 text as verifyPurchase takes its
		// key.
		String key = java.util.Base64.getEncoder().encodeToString(own.getPublic().getEncoded());
		String data = "{\"productId\":\"full\"}", signature = sign(own, data);
		assertTrue(BillingSecurity.verifyPurchase(key, data, signature));
		assertFalse(BillingSecurity.verifyPurchase(key, data, sign(keyPair(), data)));
		assertFalse(BillingSecurity.verifyPurchase(key, data + " ", signature));
		// Bad Base64 and an empty signature must make verification return false rather than throw.
		assertFalse(BillingSecurity.verifyPurchase(key, data, "not base64!"));
		assertFalse(BillingSecurity.verifyPurchase(key, data, ""));
	}

	@Test
	public void setConsentMapsToConsentStatus() {
		AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).get();
		// The order 1, 0, 1 shows consent can be withdrawn and given again; 2 and -1 also map to
		// UNKNOWN, and setConsent returns true each time.
		int[] values = {1, 0, 1, 2, -1};
		ConsentStatus[] statuses = {ConsentStatus.NON_PERSONALIZED, ConsentStatus.UNKNOWN,
			ConsentStatus.NON_PERSONALIZED, ConsentStatus.UNKNOWN, ConsentStatus.UNKNOWN};
		for (int i = 0; i < values.length; i++) {
			assertTrue(launcher.setConsent(values[i]));
			assertEquals(statuses[i], consent());
			assertEquals(statuses[i] == ConsentStatus.UNKNOWN, launcher.isConsentUnknown());
		}
	}

	private void toMenu() {
		device.launch();
		device.tap("Agree");
		device.tap("menu_mdpi");
		assertEquals("MenuScreen", device.screenName());
	}

	/** Taps the icon, then the share icon, of each app row shown whole and not yet in rows. */
	private void tapRows(Set<String> rows) {
		String text = device.screenText();
		for (Matcher icon = AT.matcher(text); icon.find();) {
			int y = Integer.parseInt(icon.group(3));
			for (Matcher share = AT.matcher(text); share.find();) {
				// rows.add comes last, so a name is recorded only when an apps/ icon has a share
				// icon within 5 px of its y and 110 < y < 730; on a second sighting it returns
				// false and the taps are skipped.
				if (icon.group(1).startsWith("apps/") && share.group(1).equals("share") && y > 110 && y < 730
					&& Math.abs(Integer.parseInt(share.group(3)) - y) < 5 && rows.add(icon.group(1))) {
					// Positions come from the text read before any tap, so the taps must not move
					// the list.
					device.tap(Integer.parseInt(icon.group(2)), y);
					device.tap(Integer.parseInt(share.group(2)), y);
				}
			}
		}
	}

	/** Taps the widget on the screen line after the one with the given text (a link below its title). */
	private void tapBelow(String text) {
		// The link widget is listed on the line right after its title's label, with its centre at
		// that line's end.
		String[] lines = device.screenText().split("\n");
		for (int i = 0; i < lines.length - 1; i++) {
			if (lines[i].contains("\"" + text + "\"")) {
				Matcher at = Pattern.compile("@(\\d+),(\\d+)$").matcher(lines[i + 1]);
				assertTrue(at.find());
				device.tap(Integer.parseInt(at.group(1)), Integer.parseInt(at.group(2)));
				return;
			}
		}
		throw new AssertionError("not on screen: " + text);
	}

	private String log() {
		return out.toString();
	}

	private int count(String line) {
		// The -1 limit keeps a trailing empty piece, so a match at the very end counts: "a X b X"
		// split on "X" gives 3 pieces, which is 2 matches.
		return log().split(Pattern.quote(line), -1).length - 1;
	}

	private static AndroidLauncher launcher() {
		// Gdx.app is set only once the Device has launched the activity.
		return (AndroidLauncher) Gdx.app;
	}

	private static ConsentStatus consent() {
		return ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).getConsentStatus();
	}

	private static String preference(String key) {
		// Mode 0 is MODE_PRIVATE; a missing key gives null.
		return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).getString(key, null);
	}

	/** A key pair of the test's own, of the kind BillingSecurity reads. */
	private static KeyPair keyPair() throws Exception {
		// The algorithm names come from BillingSecurity's private static methods, so the test's
		// keys and signatures match what it verifies.
		return KeyPairGenerator.getInstance((String) ReflectionHelpers.callStaticMethod(BillingSecurity.class,
			"keyAlgorithm")).generateKeyPair();
	}

	private static String sign(KeyPair pair, String data) throws Exception {
		Signature signer = Signature.getInstance((String) ReflectionHelpers.callStaticMethod(BillingSecurity.class,
			"signatureAlgorithm"));
		signer.initSign(pair.getPrivate());
		signer.update(data.getBytes());
		// The signature is returned as Base64 text, the form verifyPurchase decodes.
		return java.util.Base64.getEncoder().encodeToString(signer.sign());
	}
}
