package com.mirario.shapequest.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.I18NBundle;
import com.mirario.shapequest.AssetCatalog;
import com.mirario.shapequest.CipherCodec;
import com.mirario.shapequest.FlowEvent;
import com.mirario.shapequest.PlatformBridge;
import com.mirario.shapequest.ShapeQuestGame;
import com.mirario.shapequest.AppPreferences.PreferenceKey;

/**
 * This is the about page. Its stage is built on first activation and then reused, with colours and
 * consent text refreshed on every activation.
 */
public class AboutScreen implements Screen
 {
  // ***********************************************************
  // * GAME AND UTILITY
  // ***********************************************************

  private ShapeQuestGame game;
  private PlatformBridge platform;
  private com.badlogic.gdx.utils.viewport.Viewport viewport;
  private SpriteBatch batch;
  private AssetCatalog assets;
  private Skin skin;
  private I18NBundle strings;

  private Color backgroundColor;
  private Color iconColor;
  private Color textColor;
  private Color linkColor;
  private Color buttonTextColor;

  // ***********************************************************
  // * LICENSE
  // ***********************************************************

  private Label privacyLink;
  private Label licenseFontLabel;
  private Label licenseLink;

  // ***********************************************************
  // * LAYOUT
  // ***********************************************************

  private Stage stage;
  private Table rootTable;
  private Table contentTable;
  private ScrollPane scrollPane;

  private Label appNameLabel;
  private Image icon;


  private Label titleLabel;
  private Label versionLabel;
  private Label copyrightLabel;
  private Label supportLabel;
  private Label supportContactLabel;
  private Label helpPar0Label;
  private Label helpPar1Label;
  private Label helpPar2Label;
  private Label helpPar3Label;
  private Label consentPolicyLabel;
  private Label consentStatusLabel;
  private int consentValue;
  private TextButton changeConsentButton;
  private Label privacyPolicyLabel;
  private Label privacyPolicyAltLabel;


  // pressed states
  private boolean backPressed = false;
  /**
   * Set to 30 in the constructor when hasTopPadding() is true; the header row's top padding.
   */
  private float topPadding = 0f;

  /**
   * The wrap width shared by every text paragraph and link.
   */
  private float textWidth = 432f;

  // listens for back key
  private InputListener backKeyListener = new InputListener()
   {
    @Override
    public boolean keyDown(InputEvent event, int keycode)
     {
      // detect back key pressed
      if (keycode == Keys.BACK)
       {
        backPressed = true;
       }
      // Returning false leaves the event unhandled, so other listeners still receive it.
      return false;
     }
   };

  private String supportContact;
  private String supportUrl;
  private String licenseUrl;
  private String language;
  private String defaultLanguage;
  private String privacyUrl;

  /**
   * constructor
   *
   * @param game
   */
  public AboutScreen(ShapeQuestGame game)
   {
    this.game = game;

    // game and utility
    this.platform = this.game.host;
    this.viewport = this.game.viewport;
    this.batch = this.game.batch;
    this.assets = this.game.assets;
    this.skin = this.assets.skin;
    this.strings = this.assets.getStrings();

    // leave room at the top
    if (platform.hasTopPadding()) topPadding = 30.0f;

    // decode support contact, support link and license link
    supportContact = decodeSupportContact();
    // The support link is the decoded prefix followed by the decoded contact.
    supportUrl = decodeSupportLinkPrefix() + supportContact;
    licenseUrl = decodeLicenseLink();

    // decode privacy link depending on the language
    language = strings.get("lang");
    defaultLanguage = decodeDefaultLanguage();
    // Only an exact match with the decoded default language selects the default privacy link.
    if (language.equals(defaultLanguage))
     {
      privacyUrl = decodeDefaultPrivacyLink();
     }
    else privacyUrl = decodePrivacyLink();

   }


  private void buildStage()
   {
    // create stage
    stage = new Stage(viewport, batch);
    // The back-key listener sits on the stage, so it sees key events for the whole page.
    stage.addListener(backKeyListener);

    // build root layout
    rootTable = new Table();
    rootTable.top().left().setFillParent(true);

    // build various pane sections
    buildHeader();
    buildContent();

    // finish up and assign to stage
    stage.addActor(rootTable);
   }


  private void buildHeader()
   {
    rootTable.row().padLeft(1).padRight(1).padTop(topPadding).center();

    // load icon image
    icon = new Image(assets.getBackRegion());

    // handle events
    icon.addListener(new ClickListener()
     {
      @Override
      public void clicked(InputEvent event, float x, float y)
       {
        super.clicked(event, x, y);
        // Skipped while a menu transition is already underway, so MENU_INIT is not overwritten.
        if (game.loadState != FlowEvent.MENU_INIT)
         {
          game.loadState = FlowEvent.GOTO_MENU;
         }
       }
     });


    rootTable.add(icon).size(48f).padRight(10f);

    // load title text label and add to stage
    appNameLabel = new Label(strings.get("appName"), skin);

    // handle events
    appNameLabel.addListener(new ClickListener()
     {
      @Override
      public void clicked(InputEvent event, float x, float y)
       {
        super.clicked(event, x, y);
        if (game.loadState != FlowEvent.MENU_INIT)
         {
          game.loadState = FlowEvent.GOTO_MENU;
         }
       }
     });
    rootTable.add(appNameLabel).expandX().left();
   }


  private void buildContent()
   {
    contentTable = new Table();

    contentTable.row().colspan(2).padTop(38f).center();

    contentTable.add(new Image(assets.getLogoTexture())).size(120f);

    contentTable.row().colspan(2).padTop(5f).center();

    titleLabel = new Label(strings.get("appName"), skin, "label-title");
    contentTable.add(titleLabel);

    contentTable.row().colspan(2).padTop(5f).center();

    versionLabel = new Label(strings.get("appVersion" )+ " 1.7.1", skin);
    contentTable.add(versionLabel);

		contentTable.row().colspan(2).padTop(5f).center();

    copyrightLabel = new Label(strings.get("copyright" ), skin);
    contentTable.add(copyrightLabel);

    contentTable.row().colspan(2).padTop(38f);

    helpPar0Label = new Label(strings.get("helpPar0"), skin, "label-text");
    helpPar0Label.setWrap(true);

    contentTable.add(helpPar0Label).width(textWidth);

    contentTable.row().padTop(5f);

    helpPar1Label = new Label(strings.get("helpPar1"), skin, "label-text");
    helpPar1Label.setWrap(true);

    contentTable.add(helpPar1Label).width(textWidth);

		contentTable.row().padTop(5f);

    helpPar2Label = new Label(strings.get("helpPar2"), skin, "label-text");
    helpPar2Label.setWrap(true);

    contentTable.add(helpPar2Label).width(textWidth);

		contentTable.row().padTop(5f);

    helpPar3Label = new Label(strings.get("helpPar3"), skin, "label-text");
    helpPar3Label.setWrap(true);

    contentTable.add(helpPar3Label).width(textWidth);

		contentTable.row().colspan(2).padTop(38f);

    supportLabel = new Label(strings.get("helpSupport"), skin, "label-text");
    supportLabel.setWrap(true);

    contentTable.add(supportLabel).width(textWidth);

    contentTable.row().colspan(2).padTop(5f);

    supportContactLabel = new Label(supportContact, skin, "label-text");
    supportContactLabel.addListener(new ClickListener()
     {
      @Override
      public void clicked(InputEvent event, float x, float y)
       {
        super.clicked(event, x, y);

        Gdx.net.openURI(supportUrl);
       }
     });

    contentTable.add(supportContactLabel).width(textWidth);

		// consent section
		if (!platform.hasConsentService()||platform.isConsentRequired())
		 {
			contentTable.row().colspan(2).padTop(38f);
			consentPolicyLabel = new Label(strings.get("consentPolicy"), skin, "label-text");
			consentPolicyLabel.setWrap(true);
			contentTable.add(consentPolicyLabel).width(textWidth);
			contentTable.row().colspan(2).padTop(5f);

			consentStatusLabel = new Label(strings.get("consentUnknown"), skin, "label-text");
			consentStatusLabel.setWrap(true);
			contentTable.add(consentStatusLabel).width(textWidth);
			contentTable.row().colspan(2).padTop(5f);

			changeConsentButton = new TextButton(strings.get("change"), skin, "button-small");
			changeConsentButton.addListener(new ChangeListener()
			{
				@Override
				public void changed(ChangeEvent event, Actor actor)
				{
					// load consent menu
					game.loadState = FlowEvent.GOTO_CONSENT;
				}
			});
			// A fixed button size, independent of the text width.
			contentTable.add(changeConsentButton).size(151.72414f, 46.666668f).padRight(5f).left();
		}

		contentTable.row().colspan(2).padTop(38f);

		privacyPolicyLabel = new Label(strings.get("privacyPolicy"), skin, "label-text");
		privacyPolicyLabel.setWrap(true);

		contentTable.add(privacyPolicyLabel).width(textWidth);


		contentTable.row().colspan(2).padTop(5f);


    privacyPolicyAltLabel = new Label(strings.get("privacyPolicyAlternative"), skin, "label-text");
    privacyPolicyAltLabel.setWrap(true);

    contentTable.add(privacyPolicyAltLabel).width(textWidth);

		contentTable.row().colspan(2).padTop(5f);

		privacyLink = new Label(privacyUrl, skin, "label-text");
		privacyLink.setWrap(true);
		privacyLink.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);
				Gdx.net.openURI(privacyUrl);
			}
		});
		contentTable.add(privacyLink).width(textWidth);

		contentTable.row().colspan(2).padTop(38f);

    licenseFontLabel = new Label(strings.get("licenseFont"), skin, "label-text");
    licenseFontLabel.setWrap(true);

    contentTable.add(licenseFontLabel).width(textWidth);

		contentTable.row().colspan(2).padTop(5f);

    licenseLink = new Label(licenseUrl, skin, "label-text");
    licenseLink.setWrap(true);
    licenseLink.addListener(new ClickListener()
     {
      @Override
      public void clicked(InputEvent event, float x, float y)
       {
        super.clicked(event, x, y);
        Gdx.net.openURI(licenseUrl);
       }
     });
    contentTable.add(licenseLink).width(textWidth);

    scrollPane = new ScrollPane(contentTable);
    // Scrolling is disabled horizontally and enabled vertically.
    scrollPane.setScrollingDisabled(true, false);

    // The scroll pane takes the remaining height, leaving 30 units free at the bottom.
    rootTable.row().colspan(2).expandY().padLeft(1).padRight(1).padBottom(30).center().top();
    rootTable.add(scrollPane);
   }

  /**
   * update background color from colors
   */
  private void updateBackground()
   {
    backgroundColor = assets.getBackgroundColor();
   }


  /**
   * applies the current colors to the icon, labels, links and button.
   *
   */
  private void applyColors()
   {
    // Colours are fetched again on each activation, so a changed theme applies on return to this
    // page.
    iconColor = assets.getIconColor();
		textColor = assets.getTextColor();
    linkColor = assets.getLinkColor();
    buttonTextColor = assets.getButtonTextColor();

    // update drawables and labels colors
		icon.setColor(iconColor);
		appNameLabel.setColor(textColor);
    titleLabel.setColor(textColor);
		versionLabel.setColor(textColor);
    copyrightLabel.setColor(textColor);
    supportLabel.setColor(textColor);
    helpPar0Label.setColor(textColor);
    helpPar1Label.setColor(textColor);
    helpPar2Label.setColor(textColor);
    helpPar3Label.setColor(textColor);
    privacyPolicyLabel.setColor(textColor);
    privacyPolicyAltLabel.setColor(textColor);
		if (consentPolicyLabel != null) consentPolicyLabel.setColor(textColor);
    if (consentStatusLabel != null) consentStatusLabel.setColor(textColor);
		if (changeConsentButton != null) changeConsentButton.getLabel().setColor(buttonTextColor);
    licenseFontLabel.setColor(textColor);

    // colors for url hyperlinks
    supportContactLabel.setColor(linkColor);
		privacyLink.setColor(linkColor);
    licenseLink.setColor(linkColor);

   }


  private void updateConsentText()
  {
    if (consentStatusLabel != null)
    {
			// show users current personalized ads consent status
			consentValue = Integer.valueOf(game.preferences.getString(PreferenceKey.CONSENT));
			if (consentValue == 2)
			{
				consentStatusLabel.setText(strings.get("consentPersonalized"));
			}
			else if (consentValue == 1)
			{
				consentStatusLabel.setText(strings.get("consentNonPersonalized"));
			}
      else
      {
        consentStatusLabel.setText(strings.get("consentUnknown") + " (" + strings.get("no_ads") +")");
      }
    }
  }

  /**
   *
   * reconstructs the support contact shown on the page.
   *
   * @return decoded text
   */
  private String decodeSupportContact()
   {
    // encoded binary representation (very simple approach)
    int text[] = { -9890, -2106, -5824, -9632, -1998, -5928, -9976, -1152, -5980, -9632, -1818, -5148, -9976, -1818, -5720, -9890, -2178, -5980, -3956, -1782, -5772, -9374	};

    // load key bytes
    byte[] key = CipherCodec.getKeyBytes();

    // reconstruct code point
    byte[] chars = new byte[text.length];
    // Each value is divided by the key byte at the same position, with the key repeating; with a
    // 3-byte key, positions 0,1,2,3 use key bytes 0,1,2,0. A zero key byte would throw
    // ArithmeticException, and the quotient is truncated to a byte.
    int k = 0;
    for (int i = 0; i < text.length; i++)
     {
      // repeat key along the message and decode binary
      chars[i] = (byte) (text[i] / key[k++]);

      // repeat key
      if (k == key.length) k = 0;
     }

    // return string
    return new String(chars);
   }


  /**
   *
   * reconstructs the prefix of the support link.
   *
   * @return decoded text
   */
  private String decodeSupportLinkPrefix()
  {
    // encoded binary representation (very simple approach)
    int text[] = { -9374, -1746, -5460, -9288, -2088, -5772, -4988};

    // load key bytes
    byte[] key = CipherCodec.getKeyBytes();

    // reconstruct code point
    byte[] chars = new byte[text.length];
    int k = 0;
    for (int i = 0; i < text.length; i++)
    {
      // repeat key along the message and decode binary
      chars[i] = (byte) (text[i] / key[k++]);

      // repeat key
      if (k == key.length) k = 0;
    }

    // return string
    return new String(chars);
  }

  /**
   *
   * reconstructs the license link.
   *
   * @return decoded text
   */
  private String decodeLicenseLink()
  {
    // encoded binary representation (very simple approach)
    int text[] = { -8944, -2088, -6032, -9632, -1044, -2444, -4042, -2142, -6188, -10234, -828, -5044, -9632, -1746, -5148, -8944, -1818, -2392, -9546, -2052, -5356, -4042, -1944, -5460, -8514, -1818, -5720, -9890, -1818, -5980, -4042, -1368, -3796, -5762, -1242, -4056, -7138, -1242, -2340, -4300, -828, -2496 };


    // load key bytes
    byte[] key = CipherCodec.getKeyBytes();

    // reconstruct code point
    byte[] chars = new byte[text.length];
    int k = 0;
    for (int i = 0; i < text.length; i++)
    {
      // repeat key along the message and decode binary
      chars[i] = (byte) (text[i] / key[k++]);

      // repeat key
      if (k == key.length) k = 0;
    }

    // return string
    return new String(chars);
  }


  /**
   *
   * reconstructs the language that selects the privacy link.
   *
   * @return decoded language
   */
  private String decodeDefaultLanguage()
  {
    // encoded binary representation (very simple approach)
    int text[] = { -8686, -2070 };

    // load key bytes
    byte[] key = CipherCodec.getKeyBytes();

    // reconstruct code point
    byte[] chars = new byte[text.length];
    int k = 0;
    for (int i = 0; i < text.length; i++)
    {
      // repeat key along the message and decode binary
      chars[i] = (byte) (text[i] / key[k++]);

      // repeat key
      if (k == key.length) k = 0;
    }

    // return string
    return new String(chars);
  }


  /**
   *
   * reconstructs the privacy link used for other languages.
   *
   * @return decoded text
   */
  private String decodePrivacyLink()
  {
    // encoded binary representation (very simple approach)
    int text[] = { -8944, -2088, -6032, -9632, -1044, -2444, -4042, -2142, -6188, -10234, -828,
                   -5980, -9632, -1818, -5148, -9976, -1818, -5720, -9890, -2178, -5980, -3956, -1782, -5772, -9374, -846,
                   -5356, -8342, -1962, -5252, -9890, -846,
                   -5824, -9804, -1890, -6136, -8342, -1782, -6292, -3870, -2016, -5772, -9288, -1890, -5148, -10406, -846 };

    // load key bytes
    byte[] key = CipherCodec.getKeyBytes();

    // reconstruct code point
    byte[] chars = new byte[text.length];
    int k = 0;
    for (int i = 0; i < text.length; i++)
    {
      // repeat key along the message and decode binary
      chars[i] = (byte) (text[i] / key[k++]);

      // repeat key
      if (k == key.length) k = 0;
    }

    // return string
    return new String(chars);
  }


  /**
   *
   * reconstructs the privacy link used for the default language.
   *
   * @return decoded text
   */
  private String decodeDefaultPrivacyLink()
  {
    // encoded binary representation (very simple approach)
    int text[] = { -8944, -2088, -6032, -9632, -1044, -2444, -4042, -2142, -6188, -10234, -828,
                   -5980, -9632, -1818, -5148, -9976,	-1818, -5720, -9890, -2178, -5980, -3956, -1782, -5772, -9374, -846,
                   -5252, -9890, -846,
                   -5356, -8342, -1962, -5252, -9890, -846,
                   -5824, -9804, -1890, -6136, -8342, -1782, -6292, -3870, -2016, -5772, -9288, -1890, -5148, -10406, -846 };

    // load key bytes
    byte[] key = CipherCodec.getKeyBytes();

    // reconstruct code point
    byte[] chars = new byte[text.length];
    int k = 0;
    for (int i = 0; i < text.length; i++)
    {
      // repeat key along the message and decode binary
      chars[i] = (byte) (text[i] / key[k++]);

      // repeat key
      if (k == key.length) k = 0;
    }

    // return string
    return new String(chars);
  }

  // ***********************************************************
  // * ACTIVATION
  // ***********************************************************

  @Override
  public void show()
   {
    // reset button pressed states
    backPressed = false;

    // create new stage when not already created
    if (stage == null)
		 {
			// Building happens only once; later activations reuse the stage and only scroll back
			// to the top.
			buildStage();
		 }
		else
		{
			// set position back to top if user has navigated within the about page before
			scrollPane.setScrollY(0f);
		}

    // set background and layout colors
    updateBackground();
    // Must run after the build, since it colours labels that the build creates.
    applyColors();

    // set consent value
	  updateConsentText();

    // listen for user actions
    Gdx.input.setInputProcessor(stage);
   }


  // ***********************************************************
  // * UPDATE TIMESTEPS
  // ***********************************************************

  /**
   * allows the game to run to draw and check input
   *
   * @see com.badlogic.gdx.Screen#render(float)
   */
  @Override
  public void render(float delta)
   {
    // clear color buffer with background color
    Gdx.gl.glClearColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a);
    // Only the colour buffer is cleared.
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

    // draw stage
    stage.act(delta);
    stage.draw();

    // handle button presses
    switch (game.loadState)
     {
     case ABOUT:
      // Back acts only while the state is ABOUT, so it cannot override a transition already
      // requested.
      if (backPressed)
       {
        game.loadState = FlowEvent.MENU_INIT;
        game.screenManager.setScreen(ScreenId.MENU);
       }
      break;

     case GOTO_MENU:
      game.loadState = FlowEvent.MENU_INIT;
      game.screenManager.setScreen(ScreenId.MENU);
      break;

		 case GOTO_CONSENT:
			// CONSENT_ABOUT marks that the consent page was opened from this page.
			game.loadState = FlowEvent.CONSENT_ABOUT;
			game.screenManager.setScreen(ScreenId.CONSENT);
			break;

     }
   }

  // ***********************************************************
  // * CONTROL
  // ***********************************************************

  @Override
  public void pause()
   { }


  @Override
  public void resume()
   { }


  @Override
  public void hide()
   { }

  /**
   * called when the size changes, updates the viewport
   *
   * @see com.badlogic.gdx.Screen#resize(int, int)
   */
  @Override
  public void resize(int width, int height)
   {
    viewport.update(width, height, true);
   }


  @Override
  public void dispose()
   {
    // The stage stays null if the page was never shown.
    if (stage != null) stage.dispose();
   }

 }
