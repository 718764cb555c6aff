/*
 * Shows a splash logo and drives start-up as a state machine on game.loadState, advancing at most
 * one step per rendered frame. Each frame it clears to black and, once strings and the matching
 * language splash are loaded, draws the logo; the bundle and texture are fetched once and cached
 * in fields. It then loads assets and the skin, asks the platform for a rating prompt, checks and
 * may collect consent, requests an ad and loads the saved game before switching to the game or
 * menu screen. Steps that set ON_STANDBY before calling the platform stall here, since no case
 * handles ON_STANDBY, until loadState is changed elsewhere.
 */
package com.mirario.shapequest.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.mirario.shapequest.AppPreferences;
import com.mirario.shapequest.AssetCatalog;
import com.mirario.shapequest.FlowEvent;
import com.mirario.shapequest.PlatformBridge;
import com.mirario.shapequest.ShapeQuestGame;

public class InitScreen implements Screen {

	private ShapeQuestGame game;
	private PlatformBridge platform;
	private Viewport viewport;
	private SpriteBatch batch;
	private AssetCatalog assets;

	private Texture logo;
	private float logoWidth = 0;
	private float logoHeight = 0;
	private I18NBundle bundle;
	/**
	 * Stays empty until the bundle is read, so isSplashLoaded is only asked once the real language
	 * key is known.
	 */
	private String lang = "";

	/**
	 * Set in INIT_CHECK_CONSENT and read again in INIT_CHECK_CONSENT_COMPLETED, so it carries the
	 * decision across frames.
	 */
	private boolean consentNeeded;

	public InitScreen(ShapeQuestGame game) {
		this.game = game;
		platform = game.host;
		viewport = game.viewport;
		batch = game.batch;
		assets = game.assets;
	}

	@Override
	public void show() {
	}

	@Override
	public void render(float delta) {
		// clear screen
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (assets.isStringsLoaded()) {
			if (bundle == null) {
				bundle = assets.getStrings();
				// The bundle's "lang" value selects which splash texture to load and draw.
				lang = bundle.get("lang");
			}

			// draw shape quest splash logo according to language
			if (assets.isSplashLoaded(lang)) {
				if (logo == null) {
					logo = assets.getSplashTexture(lang);
					logoWidth = logo.getWidth();
					logoHeight = logo.getHeight();
				}

				// start drawing
				batch.begin();

				// draw logo
				batch.draw(logo,
						viewport.getWorldWidth() / 2f - logoWidth / 2,
						viewport.getWorldHeight() / 1.5f - logoHeight / 2);

				// stop drawing
				batch.end();
			}
		}

		// run essential initialization e.g. load assets
		switch (game.loadState) {
			case INIT_ASSETS:
				// check if needed assets have been loaded
				if (assets.update()) {
					// The skin is loaded only after update() reports the queued assets finished,
					// so it runs once, on the frame the state leaves INIT_ASSETS.
					assets.loadSkin();
					game.loadState = FlowEvent.INIT_ISFULLVERSION;
				}

				break;
			case INIT_ISFULLVERSION:
				game.loadState = FlowEvent.ON_STANDBY;
				platform.showRatingPrompt();
				break;
			case INIT_ISFULLVERSION_COMPLETED:
				if (platform.isRewardReady()) {
					game.loadState = FlowEvent.INIT_LOAD_GAME;
					break;
				}

				// check if consent may be collected
				game.loadState = FlowEvent.INIT_CHECK_CONSENT;
				break;
			case INIT_CHECK_CONSENT:
				// The stored value must parse as an integer; 0 means consent has not yet been
				// given, and any other number skips straight to INIT_CONSENT_COMPLETED.
				consentNeeded = Integer.valueOf(game.preferences.getString(AppPreferences.PreferenceKey.CONSENT)) == 0;

				if (consentNeeded) {
					if (platform.hasConsentService()) {
						game.loadState = FlowEvent.ON_STANDBY;
						platform.checkConsent();
					} else {
						// With no consent service the next step sees consentNeeded still true and
						// so opens the consent screen.
						game.loadState = FlowEvent.INIT_CHECK_CONSENT_COMPLETED;
					}
				} else {
					game.loadState = FlowEvent.INIT_CONSENT_COMPLETED;
				}

				break;
			case INIT_CHECK_CONSENT_FAIL:
				game.loadState = FlowEvent.INIT_LOAD_GAME;
				break;
			case INIT_CHECK_CONSENT_COMPLETED:
				// consentNeeded becomes false where the platform requires no consent
				if (platform.hasConsentService()) {
					if (platform.isConsentRequired()) {
						// Only an unknown consent status keeps consentNeeded true; a known one is
						// stored as "1" so later start-ups skip the check.
						consentNeeded = platform.isConsentUnknown();

						if (!consentNeeded) {
							game.preferences.setString(AppPreferences.PreferenceKey.CONSENT, "1");
						}
					} else {
						consentNeeded = false;
					}
				}

				if (consentNeeded) {
					game.loadState = FlowEvent.CONSENT_INIT;
					game.screenManager.setScreen(ScreenId.CONSENT);
				} else {
					game.loadState = FlowEvent.INIT_CONSENT_COMPLETED;
				}

				break;
			case INIT_CONSENT_FAIL:
				game.loadState = FlowEvent.INIT_LOAD_GAME;
				break;
			case INIT_CONSENT_COMPLETED:
				// The ad is requested only on the path where consent was settled; both failure
				// states go straight to INIT_LOAD_GAME.
				platform.requestAd();
				// proceed to load game data
				game.loadState = FlowEvent.INIT_LOAD_GAME;
				break;
			case INIT_LOAD_GAME:
				game.loadState = FlowEvent.ON_STANDBY;
				platform.loadGame();
				break;
			case INIT_LOAD_GAME_COMPLETED:
				// to game screen
				game.loadState = FlowEvent.GAME_LOADED;
				game.screenManager.setScreen(ScreenId.GAME);
				break;
			case INIT_LOAD_GAME_FAILED:
				// create & reset the game on error
				game.loadState = FlowEvent.GAME_CREATE;
				game.screenManager.setScreen(ScreenId.GAME);
				break;
			case GOTO_MENU_ERROR:
				game.loadState = FlowEvent.MENU_ERROR;
				game.screenManager.setScreen(ScreenId.MENU);
				break;
		}

	}

	@Override
	public void resize(int width, int height) {
		viewport.update(width, height, true);
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void hide() {

	}

	@Override
	public void dispose() {

	}

}
