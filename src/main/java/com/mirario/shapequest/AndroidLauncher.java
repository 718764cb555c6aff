/*
 * Hosts the libGDX game inside an Android activity and answers the game's platform requests: a
 * banner ad with an image shown in its place, ad consent, in-app purchase, and background load,
 * save and puzzle generation. onCreate decodes fixed strings, builds a RelativeLayout holding the
 * banner, the fallback image and the game view, then binds the billing service. Results go back to
 * the game by writing a FlowEvent into gameCore.loadState, from AsyncTask completion on the UI
 * thread or from billing and consent callbacks. Once a purchase sets fullVersion, setGameStatus
 * destroys the banner and later reload attempts are skipped.
 */
package com.mirario.shapequest;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/** Launches the Android application. */
public class AndroidLauncher extends AndroidApplication
	implements PlatformBridge,
	InAppBilling.BillingListener {
	/**
	 * Set to null by setGameStatus and onDestroy, so every use in this class checks it for null
	 * first.
	 */
	private AdView adView;
	/**
	 * Shown while no banner has loaded and hidden once one does; it is kept, not destroyed, when
	 * the banner is removed.
	 */
	private ImageView fallbackAdImage;
	private View gameView;
	private RelativeLayout rootLayout;

	/**
	 * Created in onCreate before buildLayout, because addGameView passes it to initializeForView.
	 */
	private ShapeQuestGame gameCore;
	/**
	 * Same object as gameCore.logic; resetStats and generatePuzzle work on it directly.
	 */
	private com.mirario.shapequest.logic.WordPuzzleBuilder gameLogic;
	/**
	 * Same object as gameCore.ioManager; loadGame and saveGame return false from the background
	 * step when it is null.
	 */
	private com.mirario.shapequest.io.GameSaver gameStorage;

	private InAppBilling billingManager;
	/**
	 * Built by loadAdRequest and reused by ReloadAdTask, which does nothing until the first
	 * requestAd call has stored it.
	 */
	private com.google.android.gms.ads.AdRequest adRequest;

	private ConsentInformation consentInfo;
	/**
	 * Starts as UNKNOWN, so isConsentUnknown returns true until checkConsent succeeds or
	 * setConsent stores NON_PERSONALIZED.
	 */
	private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;
	/**
	 * Holds exactly one entry, filled in onCreate before checkConsent passes the array to the
	 * consent update.
	 */
	private String[] privacyUrls = new String[1];
	/**
	 * This field and the next two are filled in onCreate from decodeString1, decodeString3 and
	 * decodeString4, before the layout and billing manager that read them are built.
	 */
	private String adUnitId;
	private String licenseKey;
	private String productId;
	/**
	 * Starts true, so any ad request made before checkConsent succeeds carries the "npa" extra.
	 */
	private boolean consentRequired = true;
	/**
	 * Set true on the first successful banner load and never reset here; after that, failures no
	 * longer bring back the fallback image and onStart no longer posts a reload.
	 */
	private boolean adLoaded = false;
	/**
	 * Set only by the purchase callbacks, and only when the reported sku matches productId.
	 */
	private boolean fullVersion = false;
	/**
	 * Read by the game through isSaving while a background save is in flight.
	 */
	private boolean saving = false;

	/**
	 * Created in buildLayout on the UI thread, so posted runnables run there; null if buildLayout
	 * failed early, which is why callers check it.
	 */
	private Handler handler;
	private Runnable reloadAdTask;

	/**
	 * Builds the banner hidden (GONE) and pinned to the bottom of the parent; it becomes visible
	 * only when onAdLoaded runs. It must run before createFallbackImage and addGameView, which
	 * anchor to its id.
	 */
	private void createAdView() {
		try {

			adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(adUnitId);
			adView.setId(R.id.admobview);
			adView.setVisibility(View.GONE);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			adView.setLayoutParams(params);
			adView.setBackgroundColor(Color.TRANSPARENT);
			// The listener swaps between banner and fallback image and drives the retry loop
			// through handler and reloadAdTask.
			adView.setAdListener(new com.google.android.gms.ads.AdListener() {
				@Override
				public void onAdLoaded() {
					if (adView != null && fallbackAdImage != null) {
						adLoaded = true;
						fallbackAdImage.setVisibility(View.GONE);
						adView.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					// The !adLoaded test keeps a banner that has loaded once on screen even if a
					// later refresh fails.
					if (adView != null && fallbackAdImage != null && !adLoaded) {
						adView.setVisibility(View.GONE);
						fallbackAdImage.setVisibility(View.VISIBLE);
						// Removing first keeps at most one retry queued, so repeated failures do
						// not stack up reloads.
						handler.removeCallbacks(reloadAdTask);
						// Retries after 120000 ms, that is two minutes; ReloadAdTask reuses the
						// stored adRequest.
						handler.postDelayed(reloadAdTask, 120000);
					}
				}

				@Override
				public void b() {
				}

				@Override
				public void c() {
				}

				@Override
				public void d() {
				}
			});
		} catch(Exception e) {
		}

	}

	/**
	 * Builds the image shown in the banner's place and picks its drawable from the banner's
	 * current size. It is visible from the start, so the slot is filled before any ad arrives.
	 */
	private void createFallbackImage() {
		try {

			fallbackAdImage = new ImageView(AndroidLauncher.this);
			fallbackAdImage.setImageResource(R.drawable.adcustom_320_50);
			fallbackAdImage.setId(R.id.adcustomview);
			fallbackAdImage.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			if (adView != null) {
				// The rule places the image above the banner's view id while it is also aligned to
				// the parent bottom; these rules depend on the banner having been created first.
				params.addRule(RelativeLayout.ABOVE, adView.getId());
			}
			fallbackAdImage.setLayoutParams(params);

			if (adView != null) {
				// Picks an image by the banner's height in pixels, and for height 90 also by
				// width. For example, height 90 and width 700 fail the 480 test and pass the 1024
				// test, so adcustom_1024_90 is used. Any height other than 32, 50 or 90 falls back
				// to the 320x50 image.
				switch (adView.getHeight()) {
					case 32:
						fallbackAdImage.setImageResource(R.drawable.adcustom_240_32);
						break;
					case 50:
						fallbackAdImage.setImageResource(R.drawable.adcustom_320_50);
						break;
					case 90:

						if (adView.getWidth() <= 480) {
							fallbackAdImage.setImageResource(R.drawable.adcustom_480_90);
						} else if (adView.getWidth() <= 1024) {
							fallbackAdImage.setImageResource(R.drawable.adcustom_1024_90);
						} else if (adView.getWidth() <= 1536) {
							fallbackAdImage.setImageResource(R.drawable.adcustom_1536_90);
						} else {
							fallbackAdImage.setImageResource(R.drawable.adcustom_2048_90);
						}

						break;
					default:
						fallbackAdImage.setImageResource(R.drawable.adcustom_320_50);
						break;
				}
			}

		} catch(Exception e) {
		}
	}

	/**
	 * Builds the ad request on the UI thread, because the banner is a View, and keeps it in
	 * adRequest so later reloads can reuse it without rebuilding.
	 */
	private void loadAdRequest() {
		try {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only when isConsentRequired() is true does the request carry the "npa" extra.
					// Otherwise it is a plain request.
					if (isConsentRequired()) {
						// AdMobAdapter network extras pass "npa" set to "1" in a Bundle; the plain
						// request in the else branch has no extras.
						Bundle extras = new Bundle();
						extras.putString("npa", "1");

						adRequest = new com.google.android.gms.ads.AdRequest.Builder()
							.addNetworkExtrasBundle(AdMobAdapter.class, extras)
							.build();
					} else {
						adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
					}

					if (adView != null) {
						adView.loadAd(adRequest);
					}
				}
			});
		} catch(Exception e){}
	}

	/**
	 * Turns a fixed int table into a string by dividing each entry by a key byte from
	 * CipherCodec.getKeyBytes, moving through the key in step and wrapping back to its start;
	 * entry i uses key byte i modulo the key length. The result is stored in adUnitId by onCreate.
	 */
	private String decodeString1() {
		int salt[]={-8514,-1746,-2340,-8342,-2016,-5824,-3870,-2016,-6084,-8428,-810,-2652,-4472,-900,
			-2704,-4472,-1026,-2808,-4128,-918,-2548,-4214,-990,-2496,-4300,-864,-2496,-4042,-918,
			-2808,-4816,-972,-2808,-4816,-882,-2964,-4730,-900};
		byte[] userKey = CipherCodec.getKeyBytes();
		byte[] decoded = new byte[salt.length];

		int size = 0;
		for (int i = 0; i < salt.length; i++) {
			// Integer division truncates toward zero and the cast keeps the low 8 bits. A zero key
			// byte throws ArithmeticException and an empty key throws
			// ArrayIndexOutOfBoundsException; in onCreate either would be swallowed by its catch.
			decoded[i] = (byte) ((salt[i]) / (userKey[size]));
			size++;
			// Wrapping the index makes the key repeat: with a 3-byte key, entries 0, 3, 6 and so
			// on all divide by key byte 0.
			if (size == userKey.length) {
				size = 0;
			}
		}

		// new String(byte[]) decodes with the platform default charset.
		return new String(decoded);
	}

	/**
	 * Same division scheme as decodeString1; onCreate stores the result as the single entry of
	 * privacyUrls.
	 */
	private String decodeString2() {
		int salt[]={-9632,-2106,-5096,-3870,-918,-2704,-4300,-936,-2704,-4902,-972,-2496,-4386,-882,
			-2548,-4730,-864,-2600,-4128,-864};
		byte[] userKey = CipherCodec.getKeyBytes();
		byte[] decoded = new byte[salt.length];

		int size = 0;
		for (int i = 0; i < salt.length; i++) {
			decoded[i] = (byte) ((salt[i]) / (userKey[size]));
			size++;
			if (size == userKey.length) {
				size = 0;
			}
		}

		return new String(decoded);
	}

	/**
	 * Same division scheme as decodeString1; the result becomes licenseKey, which is handed to the
	 * InAppBilling constructor.
	 */
	private String decodeString3() {
		int salt[]={-6622,-1314,-3796,-5676,-1314,-5512,-5590,-1404,-3432,-8858,
			-1926,-5876,-8944,-1926,-5460,-6106,-1026,-6188,-4128,-1188,-3380,-6966,
			-1242,-3640,-5590,-1170,-4108,-5762,-1170,-4212,-4816,-1170,-4004,-6278,
			-1314,-3432,-5762,-1854,-3900,-5762,-1170,-4212,-5934,-1170,-5616,-4902,
			-1512,-2548,-7482,-1944,-5200,-9890,-2142,-5876,-7052,-1818,-4212,-5676,
			-1908,-5200,-9632,-1026,-3536,-10148,-2052,-4108,-9202,-2196,-5408,-8514,
			-1170,-5460,-5676,-1620,-3588,-8686,-2088,-5616,-4128,-936,-5720,-4214,
			-1908,-2236,-4128,-1620,-6240,-6966,-2160,-5460,-9374,-1602,-6188,-6708,
			-1908,-6084,-5590,-954,-3380,-9202,-1602,-4524,-8600,-864,-2236,-5676,
			-2016,-5564,-10062,-2070,-3640,-9632,-1224,-5772,-7224,-1170,-6188,-7138,
			-2178,-3536,-6536,-1008,-5460,-4300,-1530,-3692,-4902,-2196,-5720,-6622,
			-1980,-4368,-7654,-1170,-4316,-7224,-1530,-5616,-7052,-1566,-3692,-8600,
			-990,-6240,-7740,-936,-3640,-9116,-1368,-3588,-9804,-900,-4680,-4214,-1980,
			-5720,-5590,-1368,-3380,-6966,-2196,-5824,-10148,-1890,-5304,-8944,-1260,
			-5408,-8858,-2142,-5876,-6364,-1350,-6136,-4730,-1836,-5928,-5590,-1422,
			-3640,-5762,-1422,-4368,-4042,-1170,-5252,-7052,-1890,-5772,-9804,-990,
			-4004,-7138,-1962,-2860,-6192,-1620,-2964,-10234,-2034,-2548,-4042,-1008,
			-4628,-9202,-1476,-5668,-7482,-1368,-4628,-4386,-1422,-4472,-4472,-1350,
			-5304,-7568,-1872,-4056,-4644,-1512,-2860,-4816,-2088,-3744,-10062,-990,
			-2236,-8342,-972,-4576,-8342,-990,-5668,-5676,-1818,-6292,-6450,-2034,-6136,
			-6794,-1206,-3640,-6708,-1242,-5356,-4042,-1782,-5148,-7224,-1998,-2860,
			-6278,-972,-4004,-9288,-1170,-5460,-4816,-1620,-5720,-7740,-2124,-5460,-5676,
			-1350,-5512,-7052,-1368,-2756,-9374,-1494,-4160,-10062,-1422,-5356,-7654,-1800,
			-3952,-9460,-1548,-2236,-4902,-2106,-2704,-4386,-1530,-3900,-4214,-1188,-2808,
			-8772,-2016,-3900,-4644,-2160,-6344,-4042,-1206,-6084,-8600,-1188,-4420,-10234, 
			-1494,-5044,-10234,-1026,-3952,-9804,-1800,-2964,-7482,-1296,-5824,-10406,-2052,
			-2444,-8944,-1926,-2444,-7740,-2070,-5720,-6880,-1368,-5044,-6364,-1278,-3692,
			-9202,-1782,-5408,-9632,-1980,-6240,-7224,-1458,-5408,-9976,-1224,-5304,-4128,
			-1512,-6084,-4730,-1998,-2236,-6192,-918,-2652,-6708,-2160,-5980,-10062,-1332,
			-6032,-5590,-1386,-2444,-4128,-900,-4420,-10320,-882,-3536,-8772,-1350,-6344,
			-7310,-1188,-5928,-4902,-2196,-4524,-7568,-954,-3796,-9546,-1764,-5460,-9804,
			-1368,-6344,-10406,-2142,-3796,-5848,-1170,-4212,-5590,-1188};
		byte[] userKey = CipherCodec.getKeyBytes();
		byte[] decoded = new byte[salt.length];

		int size = 0;
		for (int i = 0; i < salt.length; i++) {
			decoded[i] = (byte) ((salt[i]) / (userKey[size]));
			size++;
			if (size == userKey.length) {
				size = 0;
			}
		}

		return new String(decoded);
	}

	/**
	 * Same division scheme as decodeString1; the result becomes productId, the sku that purchase
	 * checks and launches use.
	 */
	private String decodeString4() {
		int salt[]={-8772,-2106,-5616,-9288};
		byte[] userKey = CipherCodec.getKeyBytes();
		byte[] decoded = new byte[salt.length];

		int size = 0;
		for (int i = 0; i < salt.length; i++) {
			decoded[i] = (byte) ((salt[i]) / (userKey[size]));
			size++;
			if (size == userKey.length) {
				size = 0;
			}
		}

		return new String(decoded);
	}

	/**
	 * Same division scheme as decodeString1; returned by getMoreAppsUrl on every call, so the
	 * string is decoded again each time.
	 */
	private String decodeString5() {
		int salt[]={-8944,-2088,-6032,-9632,-2070,-3016,-4042,-846,-5824,-9288,-1746,
			-6292,-3956,-1854,-5772,-9546,-1854,-5616,-8686,-828,-5148,-9546,-1962,
			-2444,-9890,-2088,-5772,-9804,-1818,-2444,-8342,-2016,-5824,-9890,-846,
			-5200,-8686,-2124,-5252,-9288,-1998,-5824,-8686,-2052,-3276,-9030,-1800,
			-3172,-7138,-2016,-5252,-8514,-2088,-5252,-9460,-2070,-6292,-9890};
		byte[] userKey = CipherCodec.getKeyBytes();
		byte[] decoded = new byte[salt.length];

		int size = 0;
		for (int i = 0; i < salt.length; i++) {
			decoded[i] = (byte) ((salt[i]) / (userKey[size]));
			size++;
			if (size == userKey.length) {
				size = 0;
			}
		}

		return new String(decoded);
	}

	/**
	 * Same scheme; decodeString6 through decodeString15 each back one link getter, and none of
	 * them caches its result.
	 */
	private String decodeString6() {
		int salt[]={-8944,-2088,-6032,-9632,-1044,-2444,-4042,-2016,-5616,-8342,-2178,-2392,-8858,-1998,
			-5772,-8858,-1944,-5252,-3956,-1782,-5772,-9374,-846,-5980,-9976,-1998,-5928,-8686,-846,-5044,
			-9632,-2016,-5980,-4042,-1800,-5252,-9976,-1746,-5460,-9288,-2070,-3276,-9030,-1800,-3172,-8514,
			-1998,-5668,-3956,-2070,-5824,-8686,-1782,-6032,-8686,-1980,-5980,-10406,-2070,-2392,-9890,-1872,
			-5044,-9632,-1818,-5876,-10062,-1818,-5980,-9976};
		byte[] userKey = CipherCodec.getKeyBytes();
		byte[] decoded = new byte[salt.length];

		int size = 0;
		for (int i = 0; i < salt.length; i++) {
			decoded[i] = (byte) ((salt[i]) / (userKey[size]));
			size++;
			if (size == userKey.length) {
				size = 0;
			}
		}

		return new String(decoded);
	}

	private String decodeString7() {
		int salt[]={-8944,-2088,-6032,-9632,-1044,-2444,-4042,-2016,-5616,-8342,-2178,-2392,-8858,-1998,
			-5772,-8858,-1944,-5252,-3956,-1782,-5772,-9374,-846,-5980,-9976,-1998,-5928,-8686,-846,-5044,
			-9632,-2016,-5980,-4042,-1800,-5252,-9976,-1746,-5460,-9288,-2070,-3276,-9030,-1800,-3172,-8514,
			-1998,-5668,-3956,-2070,-5824,-8686,-1782,-6032,-8686,-1980,-5980,-10406,-2070,-2392,-9460,-2106,
			-5668,-8428,-1818,-5928,-9890,-1818,-5044,-9804,-1782,-5408};
		byte[] userKey = CipherCodec.getKeyBytes();
		byte[] decoded = new byte[salt.length];

		int size = 0;
		for (int i = 0; i < salt.length; i++) {
			decoded[i] = (byte) ((salt[i]) / (userKey[size]));
			size++;
			if (size == userKey.length) {
				size = 0;
			}
		}

		return new String(decoded);
	}

	private String decodeString8() {
		int salt[]={-8944,-2088,-6032,-9632,-1044,-2444,-4042,-2016,-5616,-8342,-2178,-2392,-8858,-1998,
			-5772,-8858,-1944,-5252,-3956,-1782,-5772,-9374,-846,-5980,-9976,-1998,-5928,-8686,-846,-5044,
			-9632,-2016,-5980,-4042,-1800,-5252,-9976,-1746,-5460,-9288,-2070,-3276,-9030,-1800,-3172,-8514,
			-1998,-5668,-3956,-2070,-5824,-8686,-1782,-6032,-8686,-1980,-5980,-10406,-2070,-2392,-10234,-1998,
			-5928,-8600,-2070,-5252,-8342,-2052,-5148,-8944};
		byte[] userKey = CipherCodec.getKeyBytes();
		byte[] decoded = new byte[salt.length];

		int size = 0;
		for (int i = 0; i < salt.length; i++) {
			decoded[i] = (byte) ((salt[i]) / (userKey[size]));
			size++;
			if (size == userKey.length) {
				size = 0;
			}
		}

		return new String(decoded);
	}

	/**
	 * Builds the whole content view. requestWindowFeature must come before setContentView, and the
	 * banner, fallback image and game view are created in that order because each later view
	 * anchors to the ids of the earlier ones. Any exception leaves the remaining steps undone.
	 */
	private void buildLayout(AndroidApplicationConfiguration _gdxconfig) {
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			handler = new Handler();
			reloadAdTask = new ReloadAdTask();
			rootLayout = new RelativeLayout(this);
			RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			rootLayout.setLayoutParams(rootParams);

			createAdView();
			if (adView != null) {
				rootLayout.addView(adView);
			}
			createFallbackImage();
			if (fallbackAdImage != null) {
				rootLayout.addView(fallbackAdImage);
			}
			addGameView(_gdxconfig);
			if (gameView != null) {
				rootLayout.addView(gameView);
			}
			setContentView(rootLayout);
		} catch(Exception e) {
		}

	}

	/**
	 * Runs on the UI thread: it cancels pending reloads, destroys the banner, hides the fallback
	 * image and only then publishes the event. The game therefore sees the new state only after
	 * the ad views are gone. It is used when the full version is confirmed.
	 */
	private void setGameStatus(final com.mirario.shapequest.FlowEvent _event) {
		try {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (handler != null)
						handler.removeCallbacks(reloadAdTask);

					if (adView != null) {
						adView.setVisibility(View.GONE);
						// destroy releases the banner's resources; nulling the field makes later
						// listener calls, onPause, onResume and ReloadAdTask skip it.
						adView.destroy();
						adView = null;
					}

					if (fallbackAdImage != null) {
						fallbackAdImage.setVisibility(View.GONE);
					}

					gameCore.loadState = _event;
				}
			});
		} catch(Exception e){}
	}

	private String decodeString9() {
		int salt[]={-8944,-2088,-6032,-9632,-1044,-2444,-4042,-2016,-5616,-8342,-2178,-2392,-8858,-1998,
			-5772,-8858,-1944,-5252,-3956,-1782,-5772,-9374,-846,-5980,-9976,-1998,-5928,-8686,-846,-5044,
			-9632,-2016,-5980,-4042,-1800,-5252,-9976,-1746,-5460,-9288,-2070,-3276,-9030,-1800,-3172,-8514,
			-1998,-5668,-3956,-2070,-5824,-8686,-1782,-6032,-8686,-1980,-5980,-10406,-2070,-2392,-9460,-2106,
			-5668,-8428,-1818,-5928,-8514,-2052,-5772,-9890,-2070};
		byte[] userKey = CipherCodec.getKeyBytes();
		byte[] decoded = new byte[salt.length];

		int size = 0;
		for (int i = 0; i < salt.length; i++) {
			decoded[i] = (byte) ((salt[i]) / (userKey[size]));
			size++;
			if (size == userKey.length) {
				size = 0;
			}
		}

		return new String(decoded);
	}

	private String decodeString10() {
		int salt[]={-8944,-2088,-6032,-9632,-1044,-2444,-4042,-2016,-5616,-8342,-2178,-2392,-8858,-1998,
			-5772,-8858,-1944,-5252,-3956,-1782,-5772,-9374,-846,-5980,-9976,-1998,-5928,-8686,-846,-5044,
			-9632,-2016,-5980,-4042,-1800,-5252,-9976,-1746,-5460,-9288,-2070,-3276,-9030,-1800,-3172,-8514,
			-1998,-5668,-3956,-2070,-5824,-8686,-1782,-6032,-8686,-1980,-5980,-10406,-2070,-2392,-8514,-1746,
			-5616,-8514,-2106,-5616,-8342,-2088,-5772,-9804,-1836,-5928,-8686,-1818};
		byte[] userKey = CipherCodec.getKeyBytes();
		byte[] decoded = new byte[salt.length];

		int size = 0;
		for (int i = 0; i < salt.length; i++) {
			decoded[i] = (byte) ((salt[i]) / (userKey[size]));
			size++;
			if (size == userKey.length) {
				size = 0;
			}
		}

		return new String(decoded);
	}

	private String decodeString11() {
		byte[] userKey = CipherCodec.getKeyBytes();
		int salt[]={-8944,-2088,-6032,-9632,-1044,-2444,-4042,-2016,-5616,-8342,-2178,-2392,-8858,-1998,-5772,
			-8858,-1944,-5252,-3956,-1782,-5772,-9374,-846,-5980,-9976,-1998,-5928,-8686,-846,-5044,
			-9632,-2016,-5980,-4042,-1800,-5252,-9976,-1746,-5460,-9288,-2070,-3276,-9030,-1800,-3172,-8514,
			-1998,-5668,-3956,-2070,-5824,-8686,-1782,-6032,-8686,-1980,-5980,-10406,-2070,-2392,-8514,-1746,
			-5616,-8514,-2106,-5616,-8342,-2088,-5772,-9804,-1836,-6084,-9288,-1944};
		byte[] decoded = new byte[salt.length];

		int size = 0;
		for (int i = 0; i < salt.length; i++) {
			decoded[i] = (byte) ((salt[i]) / (userKey[size]));
			size++;
			if (size == userKey.length) {
				size = 0;
			}
		}

		return new String(decoded);
	}

	private String decodeString12() {
		int salt[]={-8944,-2088,-6032,-9632,-1044,-2444,-4042,-2016,-5616,-8342,-2178,-2392,-8858,-1998,-5772,
			-8858,-1944,-5252,-3956,-1782,-5772,-9374,-846,-5980,-9976,-1998,-5928,-8686,-846,-5044,
			-9632,-2016,-5980,-4042,-1800,-5252,-9976,-1746,-5460,-9288,-2070,-3276,-9030,-1800,-3172,-8514,
			-1998,-5668,-3956,-2070,-5824,-8686,-1782,-6032,-8686,-1980,-5980,-10406,-2070,-2392,-9632,-1818,
			-5928,-8514,-1818,-5720,-9976,-1746,-5356,-8686};
		byte[] userKey = CipherCodec.getKeyBytes();
		byte[] decoded = new byte[salt.length];

		int size = 0;
		for (int i = 0; i < salt.length; i++) {
			decoded[i] = (byte) ((salt[i]) / (userKey[size]));
			size++;
			if (size == userKey.length) {
				size = 0;
			}
		}

		return new String(decoded);
	}

	private String decodeString13() {
		byte[] userKey = CipherCodec.getKeyBytes();
		int salt[]={-8944,-2088,-6032,-9632,-1044,-2444,-4042,-2016,-5616,-8342,-2178,-2392,-8858,-1998,-5772,
			-8858,-1944,-5252,-3956,-1782,-5772,-9374,-846,-5980,-9976,-1998,-5928,-8686,-846,-5044,
			-9632,-2016,-5980,-4042,-1800,-5252,-9976,-1746,-5460,-9288,-2070,-3276,-9030,-1800,-3172,-8514,
			-1998,-5668,-3956,-2070,-5824,-8686,-1782,-6032,-8686,-1980,-5980,-10406,-2070,-2392,-9632,-1818,
			-5928,-8514,-1818,-5720,-9976,-1746,-5356,-8686,-1836,-6084,-9288,-1944};
		byte[] decoded = new byte[salt.length];

		int size = 0;
		for (int i = 0; i < salt.length; i++) {
			decoded[i] = (byte) ((salt[i]) / (userKey[size]));
			size++;
			if (size == userKey.length) {
				size = 0;
			}
		}

		return new String(decoded);
	}

	private String decodeString14() {
		int salt[]={-8944,-2088,-6032,-9632,-1044,-2444,-4042,-2016,-5616,-8342,-2178,-2392,-8858,-1998,
			-5772,-8858,-1944,-5252,-3956,-1782,-5772,-9374,-846,-5980,-9976,-1998,-5928,-8686,-846,-5044,
			-9632,-2016,-5980,-4042,-1800,-5252,-9976,-1746,-5460,-9288,-2070,-3276,-9030,-1800,-3172,-8514,
			-1998,-5668,-3956,-2070,-5824,-8686,-1782,-6032,-8686,-1980,-5980,-10406,-2070,-2392,-10234,-1872,
			-5252,-9460};
		byte[] userKey = CipherCodec.getKeyBytes();
		byte[] decoded = new byte[salt.length];

		int size = 0;
		for (int i = 0; i < salt.length; i++) {
			decoded[i] = (byte) ((salt[i]) / (userKey[size]));
			size++;
			if (size == userKey.length) {
				size = 0;
			}
		}

		return new String(decoded);
	}

	private String decodeString15() {
		int salt[]={-8944,-2088,-6032,-9632,-1044,-2444,-4042,-2016,-5616,-8342,-2178,-2392,-8858,-1998,-5772,
			-8858,-1944,-5252,-3956,-1782,-5772,-9374,-846,-5980,-9976,-1998,-5928,-8686,-846,-5044,
			-9632,-2016,-5980,-4042,-1800,-5252,-9976,-1746,-5460,-9288,-2070,-3276,-9030,-1800,-3172,-8514,
			-1998,-5668,-3956,-2070,-5824,-8686,-1782,-6032,-8686,-1980,-5980,-10406,-2070,-2392,-10234,-1872,
			-5252,-9460,-2016,-5928,-9546};
		byte[] userKey = CipherCodec.getKeyBytes();
		byte[] decoded = new byte[salt.length];

		int size = 0;
		for (int i = 0; i < salt.length; i++) {
			decoded[i] = (byte) ((salt[i]) / (userKey[size]));
			size++;
			if (size == userKey.length) {
				size = 0;
			}
		}

		return new String(decoded);
	}

	/**
	 * Creates the libGDX view from gameCore and the config, and lays it out from the top of the
	 * parent down to just above the ad area.
	 */
	private void addGameView(AndroidApplicationConfiguration _gdxconfig) {
		try {
			gameView = initializeForView(gameCore,_gdxconfig);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			if (adView != null) {
				// RelativeLayout keeps one anchor per rule, so when the fallback image exists the
				// next addRule replaces this one and the game view sits above the image instead.
				params.addRule(RelativeLayout.ABOVE, adView.getId());
			}
			if (fallbackAdImage != null) {
				params.addRule(RelativeLayout.ABOVE, fallbackAdImage.getId());
			}
			// Leaves a 2-pixel gap between the game view and the ad area below it.
			params.bottomMargin = 2;
			gameView.setLayoutParams(params);
		} catch(Exception e) {
		}
	}

	/**
	 * Passes every activity result to the billing manager so that purchase flows can finish; an
	 * exception there, such as a null billingManager, is swallowed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			billingManager.handleActivityResult(requestCode, resultCode, data);
		} catch(Exception e){}
	}

	/**
	 * Order matters: the game object must exist before the layout embeds it, and the decoded
	 * strings must be set before createAdView reads adUnitId and before InAppBilling receives
	 * licenseKey. An exception at any step skips all later steps, including billing setup.
	 */
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			AndroidApplicationConfiguration _gdxconfig = new AndroidApplicationConfiguration();
			_gdxconfig.useAccelerometer = false;
			_gdxconfig.useCompass = false;
			gameCore = new ShapeQuestGame(this);
			gameLogic = gameCore.logic;
			gameStorage = gameCore.ioManager;

			adUnitId = decodeString1();
			privacyUrls[0] = decodeString2();
			licenseKey = decodeString3();
			productId = decodeString4();

			buildLayout(_gdxconfig);

			ServiceInitializer.initialize();
			// Creates the billing manager only when it does not already exist, then binds it;
			// onDestroy unbinds it and clears the field.
			if (billingManager == null)
				billingManager = new InAppBilling(getApplicationContext(),licenseKey,this);
			billingManager.bindBillingService();
		} catch(Exception e){}
	}

	/**
	 * Destroys the banner and unbinds billing before super.onDestroy; both fields are nulled so no
	 * later callback uses them.
	 */
	@Override
	protected void onDestroy() {
		try {
			if (adView != null) {
				adView.destroy();
				adView = null;
			}

			if (billingManager != null) {
				billingManager.unbindBillingService();
				billingManager = null;
			}

		} catch(Exception e) {
		}

		super.onDestroy();
	}

	/**
	 * Pauses the banner before the superclass pauses the activity.
	 */
	@Override
	protected void onPause() {
		try {
			if (adView != null) {
				adView.pause();
			}
		} catch(Exception e) {
		}

		super.onPause();
	}

	/**
	 * Resumes the banner only when the full version has not been bought.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (!fullVersion && adView != null) {
				adView.resume();
			}
		} catch(Exception e) {
		}
	}

	/**
	 * Starts the retry loop on each start while no banner has loaded and the full version is not
	 * owned; onStop cancels it.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		try {
			if (!fullVersion && !adLoaded && handler != null) {
				handler.post(reloadAdTask);
			}
		} catch(Exception e) {
		}
	}

	/**
	 * Cancels any queued reload so no ad request is sent while the activity is stopped.
	 */
	@Override
	protected void onStop() {
		try {
			if (handler != null)
				handler.removeCallbacks(reloadAdTask);
		} catch(Exception e) {
		}

		super.onStop();
	}

	/**
	 * One reload attempt with the stored request; a failure reschedules it through
	 * onAdFailedToLoad. It does nothing once the full version is owned, the banner is destroyed,
	 * or no request has been built yet.
	 */
	private class ReloadAdTask implements Runnable {
		@Override
		public void run() {
			try {
				if (!fullVersion &&  adView != null && adRequest != null) {
					adView.loadAd(adRequest);
				}
			} catch(Exception e) {
			}
		}
	}

	/**
	 * Entry point the game calls to start ad loading; it builds a fresh request according to the
	 * current consent flag.
	 */
	@Override
	public void requestAd() {
		loadAdRequest();
	}

	/**
	 * This method and most of the following platform answers return fixed values and ignore device
	 * state.
	 */
	@Override
	public boolean hasBottomInset() {
		return false;
	}

	@Override
	public boolean isConnected() {
		return true;
	}

	@Override
	public float getBottomInset() {
		return 0f;
	}

	@Override
	public boolean hasTopPadding() {
		return true;
	}

	@Override
	public float getScale() {
		return 1f;
	}

	/**
	 * Returns a fixed count of 11.
	 */
	@Override
	public int getNumApps() {
		return 11;
	}

	@Override
	public String getMoreAppsUrl() {
		return decodeString5();
	}

	/**
	 * Runs gameStorage.load on a background thread and reports the outcome on the UI thread as
	 * INIT_LOAD_GAME_COMPLETED or INIT_LOAD_GAME_FAILED. If scheduling the task throws, the failed
	 * state is set at once.
	 */
	@Override
	public void loadGame() {

		try {
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... uri) {

					// A missing storage object counts as a failed load rather than an exception.
					if (gameStorage == null)
						return false;
					else
						return gameStorage.load();
				}

				@Override
				protected void onPostExecute(final Boolean success) {
					if (success) {
						gameCore.loadState = com.mirario.shapequest.FlowEvent.INIT_LOAD_GAME_COMPLETED;
					} else {
						gameCore.loadState = com.mirario.shapequest.FlowEvent.INIT_LOAD_GAME_FAILED;
					}
				}
			}.execute();
		} catch(Exception e) {
			gameCore.loadState = com.mirario.shapequest.FlowEvent.INIT_LOAD_GAME_FAILED;
		}
	}

	@Override
	public boolean isOffline() {
		return false;
	}

	@Override
	public void startGame() {
		// Do nothing
	}

	@Override
	public String getAppLink(boolean url, String language) {
		// Both arguments are ignored, and each link method returns its own fixed decoded
		// string.
		return decodeString6();
	}

	@Override
	public void exitApp() {
		// Do nothing
	}


	@Override
	public void saveGame() {

		// saving is set before the task is queued, so isSaving() reports true immediately. It
		// is cleared after the save ends, whether it succeeded or failed, and also when scheduling
		// throws.
		saving = true;
		try {
			// Runs gameStorage.save off the UI thread; the save's boolean result is not passed on,
			// only the saving flag changes.
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... uri) {

					if (gameStorage == null)
						return false;
					else
						return 	gameStorage.save();
				}

				@Override
				protected void onPostExecute(final Boolean success) {
					saving = false;
				}
			}.execute();
		} catch(Exception e) {
			saving = false;
		}
	}

	@Override
	public boolean isSaving() {
		return saving;
	}

	/**
	 * Runs on the caller's thread: the stats are reset at once and then the background save
	 * starts, so isSaving becomes true before this returns.
	 */
	@Override
	public void resetStats() {
		// The statistics are kept in the puzzle builder; the save task writes them to the file.
		gameLogic.gameStats.reset();
		saveGame();
	}

	@Override
	public boolean isPurchased() {
		return false;
	}

	/**
	 * Generates the puzzle on a background thread and then sets GAME_CREATED on the UI thread.
	 * GOTO_MENU_ERROR is set only when scheduling the task itself throws.
	 */
	@Override
	public void generatePuzzle(final String modeCode,final String difficultyCode,final String theme,final int rows,final int columns,
			final int minLetter,final int maxLetter,final  String colorId) {
		try {
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... uri) {

					gameLogic.generate(modeCode, difficultyCode, theme, rows, columns, minLetter, maxLetter, colorId);
					return true;
				}

				@Override
				protected void onPostExecute(final Boolean success) {
					gameCore.loadState = com.mirario.shapequest.FlowEvent.GAME_CREATED;
				}
			}.execute();
		} catch(Exception e) {
			gameCore.loadState = com.mirario.shapequest.FlowEvent.GOTO_MENU_ERROR;
		}
	}

	@Override
	public void onSetupFinished(boolean isLoggedIn) {
		// Do nothing
	}

	/**
	 * Starts a purchase check for productId; the answer arrives later through onPurchaseChecked.
	 */
	@Override
	public void showRatingPrompt() {
		billingManager.checkPurchase(productId);
	}

	/**
	 * Updates fullVersion only for a matching sku (compared ignoring case), so a check for another
	 * sku keeps the previous value. Every path, including an exception such as a null sku, ends in
	 * INIT_ISFULLVERSION_COMPLETED; when the full version is owned, setGameStatus also removes the
	 * banner first.
	 */
	@Override
	public void onPurchaseChecked(String sku, boolean purchase) {
		try {
			if (sku.equalsIgnoreCase(productId))
				fullVersion = purchase;

			if (fullVersion) {
				setGameStatus(FlowEvent.INIT_ISFULLVERSION_COMPLETED);
			} else {
				gameCore.loadState = FlowEvent.INIT_ISFULLVERSION_COMPLETED;
			}
		} catch(Exception e) {
			gameCore.loadState = FlowEvent.INIT_ISFULLVERSION_COMPLETED;
		}
	}

	@Override
	public boolean hasConsentService() {
		return true;
	}

	@Override
	public boolean isPortrait() {
		return false;
	}

	/**
	 * Tied to the purchase state: true only after a matching purchase check or purchase has set
	 * fullVersion.
	 */
	@Override
	public boolean isRewardReady() {
		return fullVersion;
	}

	/**
	 * Asks the consent library to refresh, using the single entry of privacyUrls. On success it
	 * stores the status and consentRequired, then sets INIT_CHECK_CONSENT_COMPLETED; a reported
	 * failure or an exception while starting sets INIT_CHECK_CONSENT_FAIL.
	 */
	@Override
	public void checkConsent() {
		try {
			consentInfo = ConsentInformation.getInstance(getApplicationContext());
			consentInfo.requestConsentInfoUpdate(privacyUrls, new ConsentInfoUpdateListener() {
				@Override
				public void onConsentInfoUpdated(ConsentStatus consentStatus) {
					// User's consent status successfully updated.
					AndroidLauncher.this.consentStatus = consentStatus;
					ConsentInformation consentInformation = ConsentInformation.getInstance(getApplicationContext());
					// consentRequired feeds isConsentRequired(), which chooses the extras of the
					// next ad request.
					consentRequired= consentInformation.d();

					gameCore.loadState = FlowEvent.INIT_CHECK_CONSENT_COMPLETED;
				}

				@Override
				public void onFailedToUpdateConsentInfo(String errorDescription) {

					gameCore.loadState = FlowEvent.INIT_CHECK_CONSENT_FAIL;
				}

			});
		} catch(Exception e) {
			gameCore.loadState = FlowEvent.INIT_CHECK_CONSENT_FAIL;
		}
	}

	@Override
	public boolean isAdsLoaded() {
		return true;
	}

	@Override
	public boolean isConsentRequired() {
		return consentRequired;
	}

	@Override
	public boolean isLarge() {
		return false;
	}

	@Override
	public boolean isConsentUnknown() {
		// Returns true only while the consent status is still UNKNOWN, either before any update or
		// after setConsent resets it.
		return consentStatus == ConsentStatus.UNKNOWN;
	}

	/**
	 * Maps 1 to NON_PERSONALIZED, and 0 or any other value to UNKNOWN, writing the status both to
	 * the library's shared ConsentInformation and to the local field. For example, setConsent(2)
	 * stores UNKNOWN, so isConsentUnknown then returns true. It returns false only if an exception
	 * is thrown.
	 */
	@Override
	public boolean setConsent(int privacy) {
		try {
			if (privacy == 0) {
				ConsentInformation.getInstance(getApplicationContext())
						.setConsentStatus(ConsentStatus.UNKNOWN);
				consentStatus=ConsentStatus.UNKNOWN;
			} else if (privacy == 1) {
				ConsentInformation.getInstance(getApplicationContext())
						.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
				consentStatus = ConsentStatus.NON_PERSONALIZED;
			} else {
				ConsentInformation.getInstance(getApplicationContext())
						.setConsentStatus(ConsentStatus.UNKNOWN);
				consentStatus = ConsentStatus.UNKNOWN;
			}
		} catch(Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Starts the purchase flow for productId; the result comes back through onActivityResult and
	 * then onPurchaseFinished.
	 */
	@Override
	public void hideBanner() {
		billingManager.launchPurchase(productId);
	}

	/**
	 * Each of these link getters ignores its arguments and decodes its own fixed table on every
	 * call.
	 */
	@Override
	public String getWordSearchLink(boolean url, String language) {
		return decodeString8();
	}

	@Override
	public String getNumberCrossLink(boolean url, String language) {
		return decodeString9();
	}

	@Override
	public String getCalculatorLink(boolean url, String language) {
		return decodeString10();
	}

	@Override
	public String getCalculatorFullLink(boolean url, String language) {
		return decodeString11();
	}

	@Override
	public String getPercentageLink(boolean url, String language) {
		return decodeString12();
	}

	@Override
	public String getPercentageFullLink(boolean url, String language) {
		return decodeString13();
	}

	@Override
	public String getWhenLink(boolean url, String language) {
		return decodeString14();
	}

	@Override
	public String getNumberSearchLink(boolean url, String language) {
		return decodeString7();
	}

	@Override
	public String getWhenProLink(boolean url, String language) {
		return decodeString15();
	}

	/**
	 * The only link getter with no table; it always returns an empty string.
	 */
	@Override
	public String getCirclesLink(boolean url, String language) {
		return "";
	}

	/**
	 * Sends the text as a plain-text ACTION_SEND through a chooser titled with the title argument.
	 * From Lollipop on the target opens as a new document; before that it is cleared when the task
	 * is reset. The method is not wrapped in try/catch, so an exception from startActivity reaches
	 * the caller.
	 */
	@Override
	public void share(String title,String text){
		Intent intent= new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		}
		startActivity(Intent.createChooser(intent,title));
	}

	/**
	 * Updates fullVersion only for a matching sku. If it ends true, whether from this purchase or
	 * from an earlier one, the banner is removed and APPS_PURCHASE_COMPLETED is set; otherwise the
	 * state is APPS_PURCHASE_CANCEL. An exception, such as a null sku, sets GOTO_MENU_ERROR
	 * instead.
	 */
	@Override
	public void onPurchaseFinished(String sku, boolean purchase) {
		try {
			if (sku.equalsIgnoreCase(productId))
				fullVersion = purchase;

			if (fullVersion) {
				setGameStatus(FlowEvent.APPS_PURCHASE_COMPLETED);
			} else {
				gameCore.loadState = FlowEvent.APPS_PURCHASE_CANCEL;
			}
		} catch(Exception e) {
			gameCore.loadState = FlowEvent.GOTO_MENU_ERROR;
		}
	}
}
