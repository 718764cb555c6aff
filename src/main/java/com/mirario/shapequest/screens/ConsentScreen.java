/*
 * Shows a scrollable data-consent page with agree and decline buttons, a back control and a
 * privacy link, records the player's choice through the platform bridge and preferences, and
 * drives the game's shared loadState. The stage is built once, on the first show; every later show
 * restyles the buttons for the current state (CONSENT_INIT or CONSENT_ABOUT) and reapplies colors.
 * Listeners never switch screens themselves: they only set loadState or the backPressed flag.
 * render reads those each frame and turns GOTO_* states into their final state plus a screen
 * change or an app exit.
 */
package com.mirario.shapequest.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.badlogic.gdx.utils.I18NBundle;
import com.mirario.shapequest.AppPreferences;
import com.mirario.shapequest.AssetCatalog;
import com.mirario.shapequest.CipherCodec;
import com.mirario.shapequest.FlowEvent;
import com.mirario.shapequest.PlatformBridge;
import com.mirario.shapequest.ShapeQuestGame;

public class ConsentScreen implements Screen {

	private String languageCode, systemLanguage, privacyUrl;
	/**
	 * backPressed is set by the key listener and read in render; show clears it so a press from an
	 * earlier visit is not acted on.
	 */
	private boolean backPressed,consentApplied;
	private ShapeQuestGame game;
	private PlatformBridge platform;
	private AssetCatalog assets;
	private SpriteBatch batch;
	private Stage stage;
	private Skin skin;
	private I18NBundle strings;
	/**
	 * All wrapped text labels use textWidth as their fixed cell width, so text wraps inside the
	 * scroll pane instead of widening it.
	 */
	private float topPadding = 0.0f,textWidth = 432.0f;
	private Color clearColor,iconColor,textColor,linkColor,buttonTextColor;
	private Label titleLabel,consentLabel0,consentLabel1,consentLabel2,
	privacyLabel,errorLabel,backLabel;
	private Viewport viewport;
	private Image backIcon;
	private Table rootTable,contentTable,buttonTable;
	/**
	 * The cells are kept so updateButtonLayout can resize or collapse the buttons after the table
	 * is built.
	 */
	private Cell<TextButton> agreeCell,declineCell;
	private TextButton agreeButton,declineButton;
	private ScrollPane scrollPane;
	private InputListener backKeyListener = new InputListener(){

		@Override
		public boolean keyDown(InputEvent event, int keycode) {
			if(keycode == Keys.BACK) 
				backPressed = true;
			// Returning false leaves the key event unhandled; the flag is acted on later, in
			// render.
			return false;
		}
	};

	/**
	 * Pulls shared objects from the game, so the game's host, viewport, batch and assets must
	 * already be set when this screen is constructed.
	 */
	public ConsentScreen(ShapeQuestGame game){
		backPressed = false;
		this.game = game;
		platform = this.game.host;
		viewport = this.game.viewport;
		batch = this.game.batch;
		assets = this.game.assets;
		skin = assets.skin;
		strings = assets.getStrings();
		if(platform.hasTopPadding())
			topPadding = 30.0f;
		languageCode = strings.get("lang");
		systemLanguage = loadLanguageCode();

		// The privacy URL is chosen once here: loadDefaultPrivacyUrl when the bundle's "lang"
		// string equals the decoded code, loadPrivacyUrl otherwise.
		if(languageCode.equals(systemLanguage)){
			privacyUrl = loadDefaultPrivacyUrl();
		} else {
			privacyUrl = loadPrivacyUrl();
		}
	}

	/**
	 * Any value other than "1", ignoring case, is treated as declining.
	 */
	private void handleConsentChoice(String consentValue){
		if( consentValue.equalsIgnoreCase("1") ){
			// Without a consent service the choice counts as applied. The preference is saved only
			// when consentApplied is true.
			if(platform.hasConsentService()){
				consentApplied = platform.setConsent(1);
			} else {
				consentApplied = true;
			}
			if(consentApplied){
				game.preferences
						.setString(AppPreferences.PreferenceKey.CONSENT, "1");

			}

			// Only the state is changed here; render performs the actual screen switch on a
			// following frame.
			if( game.loadState == FlowEvent.CONSENT_INIT ){

				if(consentApplied) {
					game.loadState = FlowEvent.GOTO_INIT_CONSENT_COMPLETED;

				} else {
					game.loadState = FlowEvent.GOTO_INIT_CONSENT_FAIL;
				}

			} else if( game.loadState == FlowEvent.CONSENT_ABOUT ){

				if(consentApplied) {
					game.loadState = FlowEvent.GOTO_ABOUT;
				} else {

					// In the about flow a failed apply keeps the state at CONSENT_ABOUT and shows
					// the error, so the player can try again.
					setErrorText(strings.get("error"));
				}

			}

		} else {

			// Same rule as accepting: consentApplied becomes true when there is no consent service,
			// and "0" is saved only when it is true.
			if(platform.hasConsentService()){
				consentApplied = platform.setConsent(0);
			} else {
				consentApplied = true;
			}
			if(consentApplied){
				game.preferences
						.setString(AppPreferences.PreferenceKey.CONSENT, "0");
			}

			// During the first-run flow, declining always leads to exit, whether or not the
			// platform accepted the value.
			if( game.loadState == FlowEvent.CONSENT_INIT) {

				game.loadState = FlowEvent.GOTO_EXIT;

			} else if( game.loadState == FlowEvent.CONSENT_ABOUT ) {

				if(consentApplied) {
					game.loadState = FlowEvent.GOTO_EXIT;
				} else {
					setErrorText(strings.get("error"));
				}

			}


		}
	}

	/**
	 * The null check lets this be called before the stage has been built.
	 */
	private void setErrorText(final String message){
		if(errorLabel != null)
			errorLabel.setText(message);
	}

	private void createStage(){
		stage = new Stage(viewport,batch);
		// The key listener is attached to the stage itself, so it receives key events whenever the
		// stage is the input processor.
		stage.addListener(backKeyListener);
		rootTable = new Table();
		rootTable.top().left().setFillParent(true);
		buildHeader();
		buildConsentBody();
		stage.addActor(rootTable);
	}

	private void buildHeader(){
		rootTable.row().padLeft(1).padRight(1).padTop(topPadding).center();
		backIcon = new Image(assets.getBackRegion());
		backIcon.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// Back goes to exit in the first-run flow and to the about screen otherwise; any
				// other state is left as is.
				if(game.loadState == FlowEvent.CONSENT_INIT) {
					game.loadState = FlowEvent.GOTO_EXIT;
				} else if(game.loadState == FlowEvent.CONSENT_ABOUT) {
					game.loadState = FlowEvent.GOTO_ABOUT;
				}
			}

		});
		rootTable.add(backIcon).size(48).padRight(10);

		backLabel = new Label(strings.get("back"),skin);
		backLabel.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				if(game.loadState == FlowEvent.CONSENT_INIT) {
					game.loadState = FlowEvent.GOTO_EXIT;
				} else if(game.loadState == FlowEvent.CONSENT_ABOUT) {
					game.loadState = FlowEvent.GOTO_ABOUT;
				}
			}

		});
		// expandX pushes the label's cell to take the rest of the header row, keeping icon and
		// label at the left.
		rootTable.add(backLabel).expandX().left();
	}

	private void buildConsentBody(){
		contentTable = new Table();
		contentTable.row().padTop(30).left();
		contentTable.add(new Image(assets.getShapeQuestTexture())).size(60);
		titleLabel = new Label(strings.get("appName"),skin,"label-title");
		contentTable.add(titleLabel).left();
		// colspan(2) makes each text row span both the logo column and the title column of the
		// first row.
		contentTable.row().colspan(2).padTop(12).center();

		consentLabel0 = new Label(strings.get("consentPolicy0"),skin,"label-text");
		consentLabel0.setWrap(true);
		contentTable.add(consentLabel0).width(textWidth);
		contentTable.row().colspan(2).padTop(12).center();

		consentLabel1 = new Label(strings.get("consentPolicy1"),skin,"label-text");
		consentLabel1.setWrap(true);
		contentTable.add(consentLabel1).width(textWidth);
		contentTable.row().colspan(2).padTop(12).center();

		consentLabel2 = new Label(strings.get("consentPolicy2"),skin,"label-text");
		consentLabel2.setWrap(true);
		contentTable.add(consentLabel2).width(textWidth);
		contentTable.row().colspan(2).padTop(12);

		privacyLabel = new Label(strings.get("privacyPolicyAlternative"),skin,"label-text");
		privacyLabel.setWrap(true);
		privacyLabel.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// privacyUrl was fixed in the constructor, so the link does not follow later
				// language changes on this screen.
				com.badlogic.gdx.Gdx.net.openURI(privacyUrl);
			}

		});
		contentTable.add(privacyLabel).width(textWidth);
		agreeButton = new TextButton(strings.get("agree"),skin,"button-small");
		// The decline text is split across two lines with the system line separator, which is why
		// its cell is taller and wider than a single-line button.
		declineButton = new TextButton(strings.get("noThanks") + System.getProperty("line.separator") + 
				strings.get("exitGame"),skin,"button-small");
		contentTable.row().colspan(2).padTop(30);
		agreeButton.addListener(new ChangeListener(){

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setErrorText("");
				handleConsentChoice("1");
			}

		});
		declineButton.addListener(new ChangeListener(){

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				setErrorText("");
				handleConsentChoice("0");
			}

		});
		buttonTable = new Table();
		// These sizes must match the else branch of updateButtonLayout, which restores them when
		// the screen is shown in the about flow.
		agreeCell = buttonTable.add(agreeButton).size(176,94.5f).padRight(15);
		declineCell = buttonTable.add(declineButton).size(220f,94.5f).padLeft(15);

		contentTable.add(buttonTable).center();

		contentTable.row().colspan(2).padTop(5);
		errorLabel = new Label("",skin,"label-text");
		contentTable.add(errorLabel);

		scrollPane = new ScrollPane(contentTable);
		// Only vertical scrolling is enabled; horizontal width is held by the fixed label widths.
		scrollPane.setScrollingDisabled(true, false);
		rootTable.row().colspan(2).expandY().padLeft(1).padRight(1).padBottom(30).center().top();
		rootTable.add(scrollPane);
	}

	/**
	 * In the first-run flow the decline button is hidden and its cell collapsed to 0 by 0 with no
	 * padding, so the agree button alone fills the row. invalidateHierarchy forces the tables to
	 * lay out again with the new sizes and style.
	 */
	private void updateButtonLayout(){
		if(game.loadState.equals(FlowEvent.CONSENT_INIT)){
			backLabel.setText(strings.get("exitGame"));
			agreeCell.size(253,70).padRight(0);
			agreeButton.setStyle(skin.get("button-normal", TextButton.TextButtonStyle.class));
			agreeButton.invalidateHierarchy();
			declineCell.size(0, 0).padLeft(0);
			declineButton.setVisible(false);
			declineButton.invalidateHierarchy();
		} else {
			backLabel.setText(strings.get("back"));
			agreeCell.size(176,94.5f).padRight(15);
			agreeButton.setStyle(skin.get("button-small", TextButton.TextButtonStyle.class));
			agreeButton.invalidateHierarchy();
			declineCell.size(220f,94.5f).padLeft(15);
			declineButton.setVisible(true);
			declineButton.invalidateHierarchy();
		}

	}

	/**
	 * render reads clearColor every frame, so this must run before the first render; show calls it
	 * each time.
	 */
	private void loadBackgroundColor(){
		clearColor = assets.getButtonTextColor();
	}

	/**
	 * Must run after createStage, since it dereferences the labels and icon directly.
	 */
	private void applyColors(){
		iconColor = assets.getIconColor();
		textColor = assets.getTextColor();
		linkColor = assets.getLinkColor();
		buttonTextColor = assets.getButtonTextColor();
		backIcon.setColor(iconColor);
		backLabel.setColor(textColor);
		titleLabel.setColor(textColor);
		consentLabel0.setColor(textColor);
		consentLabel1.setColor(textColor);
		consentLabel2.setColor(textColor);
		errorLabel.setColor(textColor);
		if(agreeButton != null )
			agreeButton.getLabel().setColor(buttonTextColor);
		if(declineButton != null )
			declineButton.getLabel().setColor(buttonTextColor);
		privacyLabel.setColor(linkColor);
	}
	
	private void noOp(){
		
	}

	/**
	 * Decodes the language code compared against the bundle's "lang" string in the constructor.
	 */
	private String loadLanguageCode() {
		// Encoded text, decoded by dividing with the key from CipherCodec
		int[] parts = {-8686,-2070};
		byte[] key = CipherCodec.getKeyBytes();
		byte[] langCode = new byte[parts.length];
		// keyLength holds the last valid index, so keyIndex wraps to 0 after the last key byte and
		// the key repeats along the array.
		int keyLength = key.length - 1;
		int keyIndex = 0;

		for (int i = 0; i < parts.length; i++) {
			int vector = parts[i];
			int values = key[keyIndex];
			// Integer division truncates toward zero, and the cast keeps only the low 8 bits of
			// the quotient.
			langCode[i] = (byte)(vector / values);
			keyIndex++;

			if (keyIndex > keyLength){
				keyIndex = 0;
			}
		}
		// The bytes are turned into text with the platform's default charset.
		return new String(langCode);
	}

	/**
	 * Same decoding loop as loadLanguageCode, applied to a longer array.
	 */
	private String loadPrivacyUrl() {
		// Encoded text, decoded by dividing with the key from CipherCodec
		int[] parts = {-8944,-2088,-6032,-9632,-1044,-2444,-4042,-2142,-6188,-10234,-828,
				-5980,-9632,-1818,-5148,-9976,-1818,-5720,-9890,-2178,-5980,-3956,-1782,-5772,
				-9374,-846,-5356,-8342,-1962,-5252,-9890,-846,-5824,-9804,-1890,-6136,-8342,
				-1782,-6292,-3870,-2016,-5772,-9288,-1890,-5148,-10406,-846};
		byte[] key = CipherCodec.getKeyBytes();
		byte[] url = new byte[parts.length];
		int keyLength = key.length - 1;
		int keyIndex = 0;

		for (int i = 0; i < parts.length; i++) {
			int vector = parts[i];
			int values = key[keyIndex];
			url[i] = (byte)(vector / values);
			keyIndex++;

			if (keyIndex > keyLength){
				keyIndex = 0;
			}
		}
		return new String(url);
	}

	/**
	 * Same decoding loop as loadPrivacyUrl, used when the language codes match.
	 */
	private String loadDefaultPrivacyUrl() {
		// Encoded text, decoded by dividing with the key from CipherCodec
		int[] parts = {-8944,-2088,-6032,-9632,-1044,-2444,-4042,-2142,-6188,-10234,-828,-5980,-9632,
				-1818,-5148,-9976,-1818,-5720,-9890,-2178,-5980,-3956,-1782,-5772,-9374,-846,-5252,-9890,-846,-5356,
				-8342,-1962,-5252,-9890,-846,-5824,-9804,-1890,-6136,-8342,-1782,-6292,-3870,-2016,-5772,-9288,-1890,
				-5148,-10406,-846};
		byte[] key = CipherCodec.getKeyBytes();
		byte[] url = new byte[parts.length];
		int keyLength = key.length - 1;
		int keyIndex = 0;

		for (int i = 0; i < parts.length; i++) {
			int vector = parts[i];
			int values = key[keyIndex];
			url[i] = (byte)(vector / values);
			keyIndex++;

			if (keyIndex > keyLength){
				keyIndex = 0;
			}
		}
		return new String(url);
	}

	@Override
	public void show() {
		backPressed = false;
		// Later calls reuse the stage and only scroll back to the top, so the widgets keep their
		// state between visits.
		if(stage == null)
			createStage();
		else
			scrollPane.setScrollY(0.0f);
		updateButtonLayout();
		loadBackgroundColor();
		applyColors();
		noOp();
		// Makes the stage the input target, without which none of the click, change or key
		// listeners would fire.
		com.badlogic.gdx.Gdx.input.setInputProcessor(stage);
	}

	@Override
	public void render( float delta) {
		com.badlogic.gdx.Gdx.gl.glClearColor(clearColor.r, clearColor.g,clearColor.b, 
				clearColor.a);
		com.badlogic.gdx.Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.act(delta);
		stage.draw();
		// The stage is drawn before the state is checked, so the frame in which a transition
		// happens still shows this screen.
		switch (game.loadState){
			case CONSENT_INIT:
				if(backPressed) {
					game.loadState = FlowEvent.GOTO_EXIT;
				}
				break;
			case CONSENT_ABOUT:
				if(backPressed) {
					game.loadState = FlowEvent.GOTO_ABOUT;
				}
				break;
			// Each GOTO_* case first writes its settled state, so the switch is not repeated if
			// render runs again before the screen changes.
			case GOTO_INIT_CONSENT_FAIL:
				game.loadState = FlowEvent.INIT_CONSENT_FAIL;
				game.screenManager.setScreen(ScreenId.SPLASH);
				break;
			case GOTO_INIT_CONSENT_COMPLETED:
				game.loadState = FlowEvent.INIT_CONSENT_COMPLETED;
				game.screenManager.setScreen(ScreenId.SPLASH);
				break;
			case GOTO_ABOUT:
				game.loadState = FlowEvent.ABOUT;
				game.screenManager.setScreen(ScreenId.ABOUT);
				break;
			// GOTO_EXIT is not replaced, so exit is requested again on every frame until the app
			// stops.
			case GOTO_EXIT:
				com.badlogic.gdx.Gdx.app.exit();
				break;
			default:
				//ignore
				break;
		}
	}

	@Override
	public void resize(int width, int height) {
		// Passing true centers the camera on the new viewport size.
		viewport.update(width, height, true);
	}

	@Override
	public void pause() { }

	@Override
	public void resume() { }

	@Override
	public void hide() { }

	@Override
	public void dispose() {
		// The stage exists only after show has run once, hence the null check.
		if(stage != null)
			stage.dispose();
	}

}
