/*
 * Main menu screen: it builds a scene2d stage once, lets the player cycle the stored mode (1–2),
 * difficulty (1–3) and theme (1–3), and turns every tap into a request written to app.loadState.
 * render reads app.loadState each frame. MENU_* requests refresh or annotate the menu, and GOTO_*
 * requests switch screens through app.screenManager. show must run before render, because it
 * builds the stage, sets backgroundColor and makes the stage the input processor. gameInProgress
 * changes only on MENU_GAME_PAUSED and MENU_GAME_COMPLETED, and it decides whether Continue is
 * shown and what the back key does.
 */
package com.mirario.shapequest.screens;

import com.badlogic.gdx.Gdx;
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
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.mirario.shapequest.AppPreferences;
import com.mirario.shapequest.AssetCatalog;
import com.mirario.shapequest.FlowEvent;
import com.mirario.shapequest.PlatformBridge;
import com.mirario.shapequest.ShapeQuestGame;

public class MenuScreen implements Screen
{
	/**
	 * Set by backKeyListener during input handling and acted on in the next render; show resets it
	 * to false.
	 */
	private boolean backPressed;
	/**
	 * True after MENU_GAME_PAUSED and false after MENU_GAME_COMPLETED; it gates the continue
	 * controls and the back-key choice between resuming and exiting.
	 */
	private boolean gameInProgress;
	private float topPadding;

	private ShapeQuestGame app;
	private PlatformBridge platform;

	private Viewport viewport;
	private SpriteBatch batch;
	private AssetCatalog assets;
	private Skin skin;
	private I18NBundle bundle;
	private String language;

	private Stage stage;
	private Table rootTable;
	private Table menuTable;
	/**
	 * Scratch table reassigned by the top row, each selector row and the error row; earlier tables
	 * stay alive only because rootTable or menuTable already holds them.
	 */
	private Table rowTable;

	private TextButton newButton;

	private Image continueImage;
	private Image appsImage;
	private Image settingsImage;
	private Image aboutImage;
	private Image statisticsImage;
	private Image shareImage;
	private Image modeLeftImage;
	private Image modeRightImage;
	private Image difficultyLeftImage;
	private Image difficultyRightImage;
	private Image themeLeftImage;
	private Image themeRightImage;

	private Label continueLabel;
	private Label titleLabel;
	private Label modeTitleLabel;
	private Label modeValueLabel;
	private Label difficultyTitleLabel;
	private Label difficultyValueLabel;
	private Label themeTitleLabel;
	private Label themeValueLabel;
	private Label errorLabel;

	private Color backgroundColor;
	private Color iconColor;
	private Color newAppsColor;
	private Color textColor;
	private Color buttonTextColor;

	private String shareText;

	/**
	 * Shared scratch integer overwritten by every cycle and update method, so it only holds the
	 * last preference parsed.
	 */
	private int value;

	/**
	 * Attached to the stage, so it sees the back key only while the stage is the input processor;
	 * returning false leaves the event unhandled.
	 */
	private InputListener backKeyListener = new InputListener()
	{
		@Override
		public boolean keyDown(InputEvent event, int keycode)
		{
			if (keycode == com.badlogic.gdx.Input.Keys.BACK)
				backPressed = true;
			return false;
		}
	};

	/**
	 * Only copies shared references and reads host facts; widgets are not built until the first
	 * show.
	 */
	public MenuScreen(ShapeQuestGame app)
	{
		// Set state
		backPressed = false;
		gameInProgress = false;
		topPadding = 0;

		// Keep the game
		this.app = app;

		// Create instance references
		platform = app.host;
		viewport = app.viewport;
		batch = app.batch;
		assets = app.assets;
		skin = assets.skin;
		bundle = assets.getStrings();
		// The bundle's "lang" entry is later passed to getAppLink to build the share link.
		language = bundle.get("lang");

		// When the host asks for top padding, the top row is pushed down 30 units; the answer
		// is read once, when the screen is built.
		if (platform.hasTopPadding())
			topPadding = 30;
	}

	/**
	 * Set the error message.
	 * @param message The error message
	 */
	private void setErrorMessage(String message)
	{
		// errorLabel is null until buildErrorRow has run, so messages set before the stage exists
		// are dropped.
		if (errorLabel != null)
			errorLabel.setText(message);
	}

	/**
	 * Cycle through game modes.
	 * @param forward Cycle forward
	 */
	private void cycleMode(boolean forward)
	{
		// Reset error label
		setErrorMessage("");

		// Cycle through mode
		value = Integer.valueOf(app.preferences.getString(AppPreferences.PreferenceKey.MODE));
		// Mode wraps within 1..2: forward from 2 gives 1, back from 1 gives 2. A stored string
		// that is not an integer makes Integer.valueOf throw NumberFormatException.
		if (forward)
		{
			if (value == 2)
				value = 1;
			else
				value++;
		}
		else
		{
			if (value == 1)
				value = 2;
			else
				value--;
		}
		// The new value is stored first and the label then re-reads the preference, so the label
		// always shows what was saved.
		app.preferences.setString(AppPreferences.PreferenceKey.MODE, String.valueOf(value));
		updateModeLabel();
	}

	/**
	 * Cycle through difficulty levels.
	 * @param forward Cycle forward
	 */
	private void cycleDifficulty(boolean forward)
	{
		// Reset error label
		setErrorMessage("");

		// Cycle through difficulty
		value = Integer.valueOf(app.preferences.getString(AppPreferences.PreferenceKey.DIFFICULTY));
		// Difficulty wraps within 1..3: forward from 3 gives 1, back from 1 gives 3, back from 2
		// gives 1.
		if (forward)
		{
			if (value == 3)
				value = 1;
			else
				value++;
		}
		else
		{
			if (value == 1)
				value = 3;
			else
				value--;
		}
		app.preferences.setString(AppPreferences.PreferenceKey.DIFFICULTY, String.valueOf(value));
		updateDifficultyLabel();
	}

	/**
	 * Cycle through the themes.
	 * @param forward Cycle forward
	 */
	private void cycleTheme(boolean forward)
	{
		// Reset error label
		setErrorMessage("");

		// Cycle through theme
		value = Integer.valueOf(app.preferences.getString(AppPreferences.PreferenceKey.THEME));
		// Theme uses the same 1..3 wrap as difficulty, e.g. forward from 2 gives 3, forward again
		// gives 1.
		if (forward)
		{
			if (value == 3)
				value = 1;
			else
				value++;
		}
		else
		{
			if (value == 1)
				value = 3;
			else
				value--;
		}
		app.preferences.setString(AppPreferences.PreferenceKey.THEME, String.valueOf(value));
		updateThemeLabel();
	}

	/**
	 * Builds the stage.
	 */
	private void buildStage()
	{
		// Construct screen
		stage = new Stage(viewport, batch);
		stage.addListener(backKeyListener);

		// Add outer layer table
		rootTable = new Table();
		// The root fills the viewport, and the three builders below add rows top to bottom, so
		// their call order is the on-screen order.
		rootTable.top().left().setFillParent(true);

		// Construct top row of screen
		buildTopRow();

		// Construct menu of screen
		buildMenuTable();

		// Construct error label components
		buildErrorRow();

		// Add table to stage
		stage.addActor(rootTable);
	}

	/**
	 * Builds the menu top row components.
	 */
	private void buildTopRow()
	{
		// Create first row
		rootTable.row().padLeft(1).padRight(1).padTop(topPadding).center();

		// Create continue image
		continueImage = new Image(assets.getBackRegion());
		// Both the continue icon and its label only post GOTO_GAME_PLAYING while a game is in
		// progress; refreshMenu also hides them otherwise.
		continueImage.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);
				if (gameInProgress)
					app.loadState = FlowEvent.GOTO_GAME_PLAYING;
			}
		});
		rootTable.add(continueImage).size(48).padRight(10);
		continueLabel = new Label(bundle.get("continue"), skin);
		continueLabel.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);
				if (gameInProgress)
					app.loadState = FlowEvent.GOTO_GAME_PLAYING;
			}
		});
		// expandX on the label takes the spare width, pushing rowTable to the right edge.
		rootTable.add(continueLabel).expandX().left();

		// Create row table
		rowTable = new Table();

		// Check if connected
		if (platform.isConnected())
		{
			// Connectivity is checked once, when the stage is built. When offline, an empty
			// 48-unit cell keeps the settings and help icons in the same place.
			appsImage = new Image(assets.getAppsRegion());
			appsImage.addListener(new ClickListener()
			{
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					super.clicked(event, x, y);
					app.loadState = FlowEvent.GOTO_APPS;
				}
			});
			rowTable.add(appsImage).size(48).padRight(32);
		}
		else
			rowTable.add().size(48).padRight(32);
		settingsImage = new Image(assets.getSettingsRegion());
		settingsImage.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);
				app.loadState = FlowEvent.GOTO_SETTINGS;
			}
		});
		rowTable.add(settingsImage).size(48).padRight(32);
		aboutImage = new Image(assets.getHelpRegion());
		aboutImage.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);
				app.loadState = FlowEvent.GOTO_ABOUT;
			}
		});
		// Top row layout: continue icon, continue label, icon table, i.e. three root cells, which
		// later rows match with colspan(3).
		rowTable.add(aboutImage).size(48).expandX();

		// Add row table to root
		rootTable.add(rowTable);
	}

	/**
	 * Builds the menu table components.
	 */
	private void buildMenuTable()
	{
		// Create menu table
		menuTable = new Table();

		// Title
		menuTable.row().colspan(2).padTop(38).padBottom(38).center();
		// colspan(2) matches the two cells of the statistics/share row at the bottom of menuTable.
		titleLabel = new Label(bundle.get("appName"), skin, "label-title");
		menuTable.add(titleLabel);

		// Mode
		menuTable.row().colspan(2).center();
		modeTitleLabel = new Label(bundle.get("mode"), skin);
		menuTable.add(modeTitleLabel);

		// Mode selection
		rowTable = new Table();
		rowTable.row();
		// Previous arrow for mode; each selector row is its own nested table of arrow, label and
		// arrow.
		modeLeftImage = new Image(assets.getPreviousRegion());
		modeLeftImage.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);

				cycleMode(false);
			}
		});
		rowTable.add(modeLeftImage).size(48).padRight(20);
		// Starts with the title text as a placeholder; updateModeLabel, called from refreshMenu on
		// MENU_INIT and similar requests, replaces it with the real value.
		modeValueLabel = new Label(bundle.get("mode"), skin);
		modeValueLabel.setAlignment(Align.center);
		// A fixed 220-unit width keeps the arrows from moving when the value text changes length.
		rowTable.add(modeValueLabel).width(220f);
		modeRightImage = new Image(assets.getNextRegion());
		modeRightImage.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);

				cycleMode(true);
			}
		});
		rowTable.add(modeRightImage).size(48).padLeft(20);
		menuTable.row().colspan(2).padTop(5).center();
		menuTable.add(rowTable);

		// Difficulty
		menuTable.row().colspan(2).padTop(32).center();
		difficultyTitleLabel = new Label(bundle.get("difficulty"), skin);
		menuTable.add(difficultyTitleLabel);

		// Difficulty selection
		rowTable = new Table();
		rowTable.row();
		difficultyLeftImage = new Image(assets.getPreviousRegion());
		difficultyLeftImage.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);

				cycleDifficulty(false);
			}
		});
		rowTable.add(difficultyLeftImage).size(48).padRight(20);
		difficultyValueLabel = new Label(bundle.get("difficulty"), skin);
		difficultyValueLabel.setAlignment(Align.center);
		rowTable.add(difficultyValueLabel).width(220f);
		difficultyRightImage = new Image(assets.getNextRegion());
		difficultyRightImage.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);

				cycleDifficulty(true);
			}
		});
		rowTable.add(difficultyRightImage).size(48).padLeft(20);
		menuTable.row().colspan(2).padTop(5).center();
		menuTable.add(rowTable);

		// Theme
		menuTable.row().colspan(2).padTop(32).center();
		themeTitleLabel = new Label(bundle.get("theme"), skin);
		menuTable.add(themeTitleLabel);

		// Theme selection
		rowTable = new Table();
		rowTable.row();
		themeLeftImage = new Image(assets.getPreviousRegion());
		themeLeftImage.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);

				cycleTheme(false);
			}
		});
		rowTable.add(themeLeftImage).size(48).padRight(20);
		themeValueLabel = new Label(bundle.get("theme"), skin);
		themeValueLabel.setAlignment(Align.center);
		rowTable.add(themeValueLabel).width(220f);
		themeRightImage = new Image(assets.getNextRegion());
		themeRightImage.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);

				cycleTheme(true);
			}
		});
		rowTable.add(themeRightImage).size(48).padLeft(20);
		menuTable.row().colspan(2).padTop(5).center();
		menuTable.add(rowTable);

		// New game button
		menuTable.row().colspan(2).padTop(44.8f).center();
		// ChangeListener fires when the button is clicked, posting the request to create a new
		// game.
		newButton = new TextButton(bundle.get("new"), skin, "button-normal");
		newButton.addListener(new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				app.loadState = FlowEvent.GOTO_GAME_CREATE;
			}
		});
		menuTable.add(newButton).size(220, 70).center();

		// Statistics and share
		menuTable.row().padTop(36.8f).center();
		statisticsImage = new Image(assets.getStatsRegion());
		statisticsImage.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);
				app.loadState = FlowEvent.GOTO_STATISTICS;
			}
		});
		// The 65-unit outer pads on statistics and share pull the two icons toward the centre of
		// the two columns.
		menuTable.add(statisticsImage).size(48).padLeft(65);
		// The link is fetched once at build time and reused for every share tap.
		shareText = platform.getAppLink(false, language);
		shareImage = new Image(assets.getShareRegion());
		shareImage.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);
				// Shared body is the app name, the platform line separator, then the link text.
				platform.share(bundle.get("share"), bundle.get("appName") + System.getProperty("line.separator") + shareText);
			}
		});
		menuTable.add(shareImage).size(48).padRight(65);

		// Add table to root
		rootTable.row().colspan(3).expandY().padLeft(1).padRight(1).center().top();
		// expandY gives the menu all vertical space left over, so the error row sits directly
		// under it.
		rootTable.add(menuTable);
	}

	/**
	 * Builds the error label row.
	 */
	private void buildErrorRow()
	{
		// Create left bottom row
		rowTable = new Table();
		rowTable.row().center();
		// Starts out showing the "error" text; the first refreshMenu clears it.
		errorLabel = new Label(bundle.get("error"), skin, "label-text");
		rowTable.add(errorLabel).padRight(10);

		// Add table to root
		rootTable.row().colspan(3).padLeft(1).padRight(1).padTop(14).center();
		rootTable.add(rowTable);
	}

	/**
	 * Load the colors.
	 */
	private void loadColors()
	{
		// Only the background is read here; it runs on every show, so colour changes made on other
		// screens apply when returning.
		backgroundColor = assets.getBackgroundColor();
	}

	/**
	 * Apply the newly loaded colors.
	 */
	private void applyColors()
	{
		iconColor = assets.getIconColor();
		newAppsColor = assets.getAccentColor();
		textColor = assets.getTextColor();
		buttonTextColor = assets.getButtonTextColor();

		// Runs after buildStage in show, so every widget field is non-null here except appsImage
		// when offline.
		continueImage.setColor(iconColor);

		if (appsImage != null)
		{
			// The apps icon uses newAppsColor when the platform lists more apps than the stored
			// NUM_APPS value.
			if (platform.getNumApps() > Integer.valueOf(app.preferences.getString(AppPreferences.PreferenceKey.NUM_APPS)))
				appsImage.setColor(newAppsColor);
			else
				appsImage.setColor(iconColor);
		}
		if (shareImage != null)
			shareImage.setColor(iconColor);
		settingsImage.setColor(iconColor);
		aboutImage.setColor(iconColor);
		statisticsImage.setColor(iconColor);
		modeLeftImage.setColor(iconColor);
		modeRightImage.setColor(iconColor);
		difficultyLeftImage.setColor(iconColor);
		difficultyRightImage.setColor(iconColor);
		themeLeftImage.setColor(iconColor);
		themeRightImage.setColor(iconColor);
		continueLabel.setColor(textColor);
		titleLabel.setColor(textColor);
		// Section titles use fixed catalog colours, unlike the theme-dependent icon and text
		// colours.
		modeTitleLabel.setColor(AssetCatalog.BLUE);
		modeValueLabel.setColor(textColor);
		difficultyTitleLabel.setColor(AssetCatalog.RED);
		difficultyValueLabel.setColor(textColor);
		themeTitleLabel.setColor(AssetCatalog.GREEN);
		themeValueLabel.setColor(textColor);
		errorLabel.setColor(textColor);
		newButton.getLabel().setColor(buttonTextColor);
	}

	/**
	 * Updates the mode label.
	 */
	private void updateModeLabel()
	{
		value = Integer.valueOf(app.preferences.getString(AppPreferences.PreferenceKey.MODE));
		// Any mode other than 1 shows the one-word label.
		if (value == 1)
			modeValueLabel.setText(bundle.get("modeClassic"));
		else
			modeValueLabel.setText(bundle.get("modeOneWord"));
	}

	/**
	 * Updates the difficulty label.
	 */
	private void updateDifficultyLabel()
	{
		value = Integer.valueOf(app.preferences.getString(AppPreferences.PreferenceKey.DIFFICULTY));
		// Any difficulty other than 2 or 3 falls through to the easy label.
		if (value == 3)
			difficultyValueLabel.setText(bundle.get("difficultyDifficult"));
		else if (value == 2)
			difficultyValueLabel.setText(bundle.get("difficultyNormal"));
		else
			difficultyValueLabel.setText(bundle.get("difficultyEasy"));
	}

	/**
	 * Updates the theme label.
	 */
	private void updateThemeLabel()
	{
		value = Integer.valueOf(app.preferences.getString(AppPreferences.PreferenceKey.THEME));
		// Any theme other than 1 or 2 shows the dots label.
		if (value == 1)
			themeValueLabel.setText(bundle.get("themeShapes"));
		else if (value == 2)
			themeValueLabel.setText(bundle.get("themeShapesMulticolor"));
		else
			themeValueLabel.setText(bundle.get("themeDots"));
	}

	/**
	 * Refresh the menu components.
	 */
	private void refreshMenu()
	{
		// Continue controls are visible exactly when a paused game can be resumed.
		if (gameInProgress)
		{
			continueImage.setVisible(true);
			continueLabel.setVisible(true);
		}
		else
		{
			continueImage.setVisible(false);
			continueLabel.setVisible(false);
		}

		// Labels re-read the preferences, so changes stored elsewhere are shown on refresh.
		updateModeLabel();
		updateDifficultyLabel();
		updateThemeLabel();
		setErrorMessage("");
	}

	@Override
	public void show()
	{
		// Reset state
		backPressed = false;

		// Build stage
		if (stage == null)
			buildStage();

		// Load and apply colors
		loadColors();
		// Colours are reapplied on every show even though the stage is built only once.
		applyColors();

		// Set input
		Gdx.input.setInputProcessor(stage);
	}

	/**
	 * Input flags are checked before the state switch, so a back press that posts
	 * GOTO_GAME_PLAYING is handled in the same frame.
	 */
	@Override
	public void render(float delta)
	{
		// Check if back pressed
		if (backPressed)
		{
			// Back resumes a paused game; with no game in progress it calls Gdx.app.exit().
			if (gameInProgress)
				app.loadState = FlowEvent.GOTO_GAME_PLAYING;
			else
				Gdx.app.exit();
		}

		// Check state requests
		switch (app.loadState)
		{
			// Each MENU_* request is first replaced by plain MENU, so it is handled once; MENU
			// then falls through to default on later frames.
			case MENU_INIT:
				app.loadState = FlowEvent.MENU;
				refreshMenu();
				break;
			// Arriving from a paused game turns on the continue controls before refreshing.
			case MENU_GAME_PAUSED:
				app.loadState = FlowEvent.MENU;
				gameInProgress = true;
				refreshMenu();
				break;
			case MENU_GAME_COMPLETED:
				app.loadState = FlowEvent.MENU;
				gameInProgress = false;
				refreshMenu();
				break;
			// Only shows the error text, without refreshing; the next cycle or refresh clears it.
			case MENU_ERROR:
				app.loadState = FlowEvent.MENU;
				setErrorMessage(bundle.get("error"));
				break;
			// Each GOTO_* case writes the matching non-GOTO state before switching, so this screen
			// never acts on the same request twice.
			case GOTO_GAME_PLAYING:
				app.loadState = FlowEvent.GAME_PLAYING;
				app.screenManager.setScreen(ScreenId.GAME);
				break;
			case GOTO_GAME_CREATE:
				app.loadState = FlowEvent.GAME_CREATE;
				app.screenManager.setScreen(ScreenId.GAME);
				break;
			case GOTO_SETTINGS:
				app.loadState = FlowEvent.SETTINGS;
				app.screenManager.setScreen(ScreenId.SETTINGS);
				break;
			case GOTO_APPS:
				app.loadState = FlowEvent.APPS;
				app.screenManager.setScreen(ScreenId.APPS);
				break;
			case GOTO_ABOUT:
				app.loadState = FlowEvent.ABOUT;
				app.screenManager.setScreen(ScreenId.ABOUT);
				break;
			case GOTO_STATISTICS:
				app.loadState = FlowEvent.STATISTICS;
				app.screenManager.setScreen(ScreenId.STATISTICS);
				break;
			// MENU and any other state need no action here.
			default:
				break;
		}

		// Clear the screen
		Gdx.gl.glClearColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a);
		// The clear uses the colour read in loadColors, so show must have run before the first
		// render.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Run stage process
		stage.act(delta);
		// act runs before draw so listeners and actions update widgets before they are painted.
		stage.draw();
	}

	/**
	 * The third argument of viewport.update centres the camera on the new size.
	 */
	@Override
	public void resize(int width, int height)
	{
		// The true argument is passed to viewport.update together with the new width and height.
		viewport.update(width, height, true);
	}

	@Override
	public void pause()
	{
	}

	@Override
	public void resume()
	{
	}

	@Override
	public void hide()
	{
	}

	@Override
	public void dispose()
	{
		// The stage is null if show never ran, so there is nothing to free.
		if (stage != null)
			stage.dispose();
	}
}
