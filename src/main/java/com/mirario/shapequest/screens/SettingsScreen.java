/*
 * Builds and runs the settings screen as a scene2d stage that is created on the first show and
 * reused afterwards. Checkbox listeners write each toggle straight to game.preferences, and
 * prev/next images cycle a stored color index for two swatch rows. The back key, the back and
 * title clicks and the Yes button only set backPressed or game.loadState; render reads these after
 * drawing each frame and then switches to the menu, or saves the game and resets stats. Colors
 * come from assets and are applied again when the dark theme checkbox changes.
 */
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
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.mirario.shapequest.AppPreferences;
import com.mirario.shapequest.AppPreferences.PreferenceKey;
import com.mirario.shapequest.AssetCatalog;
import com.mirario.shapequest.FlowEvent;
import com.mirario.shapequest.PlatformBridge;
import com.mirario.shapequest.ShapeQuestGame;
import com.mirario.shapequest.widgets.DirectionArrow;
import com.mirario.shapequest.widgets.TileImage;

public class SettingsScreen implements Screen {
	
	private ShapeQuestGame game;
	private PlatformBridge platform;
	private Viewport viewport;
	private SpriteBatch batch;
	private AssetCatalog assets;
	private Skin skin;
	private I18NBundle bundle;
	/**
	 * Set by keyListener and cleared in show. It is acted on only when render finds loadState at
	 * SETTINGS; in any other state it stays true until then.
	 */
	private boolean backPressed = false;
	/**
	 * Becomes 30 when the platform reports top padding, and is applied as the top pad of the
	 * header row.
	 */
	private float topPadding = 0;
	/**
	 * Fixed width for wrapped checkbox labels and info labels, so long text wraps to new lines
	 * instead of widening the scroll pane.
	 */
	private float labelWidth = 422.4f;
	private Stage stage;
	/**
	 * swatchRow is built twice, once for each color row. After buildSettingsTable it refers to the
	 * highlight row only.
	 */
	private Table rootTable, settingsTable, swatchRow, confirmTable;
	private CheckBox darkThemeBox, monocolorBox, hlMonocolorBox, iconClueBox, elapsedTimeBox, gridBox, endAnimationBox;
	private Image backImage, monocolorPrevImage, monocolorNextImage, hlPrevImage, hlNextImage;
	private Label appNameLabel, titleLabel, monocolorInfoLabel, hlMonocolorInfoLabel, resetStatsLabel, confirmLabel;
	private TextButton resetButton, yesButton, noButton;
	/**
	 * Kept so the reset button's row can be shrunk to height 0 while the confirmation shows and
	 * restored to 46.666668 when it hides.
	 */
	private Cell<TextButton> resetCell;
	private ScrollPane scrollPane;
	private TileImage monocolorSwatch1, monocolorSwatch2, monocolorSwatch3, monocolorSwatch4;
	private DirectionArrow hlSwatch1, hlSwatch2, hlSwatch3, hlSwatch4;
	/**
	 * currentColor is scratch space for the swatch update methods. The other four hold the theme
	 * colors last read from assets.
	 */
	private Color backgroundColor, iconColor, textColor, buttonTextColor, currentColor;
	/**
	 * Shared scratch index. Each method that uses it first reads it again from preferences, so no
	 * value carries over between calls.
	 */
	private int selectedIndex;

	/**
	 * Returns false so the key event is not marked handled. It only records the flag, and render
	 * does the screen change on the next frame.
	 */
	private InputListener keyListener = new InputListener() {
		public boolean keyDown(InputEvent event, int keycode) {
			if (keycode == Keys.BACK) {
				backPressed = true;
			}
			return false;
		}
	};

	/**
	 * Only copies shared references from the game. Actors are built later, in show, so a screen
	 * that is never shown builds none.
	 */
	public SettingsScreen(ShapeQuestGame game) {
		this.game = game;
		platform = game.host;
		viewport = game.viewport;
		batch = game.batch;
		assets = game.assets;
		skin = assets.skin;
		bundle = assets.getStrings();

		if (platform.hasTopPadding()) {
			topPadding = 30;
		}
	}

	/**
	 * Parses the stored string with Integer.valueOf, which throws NumberFormatException on
	 * non-numeric text. It wraps within 1..length-1, so cycling never lands on index 0. With 5
	 * entries, forward from 4 gives 1, backward from 1 gives 4, and forward from 2 gives 3. The
	 * result is saved as a string and the swatches are recolored at once.
	 */
	private void cycleHlMonocolor(boolean forward) {
		selectedIndex = Integer.valueOf(game.preferences.getString(
				PreferenceKey.SHOW_HL_MONOCOLOR_ID));
		if (forward) {
			if (selectedIndex == AppPreferences.HIGHLIGHT_COLORS.length - 1) {
				selectedIndex = 1;
			} else {
				selectedIndex++;
			}
		} else {
			if (selectedIndex == 1) {
				selectedIndex = AppPreferences.HIGHLIGHT_COLORS.length - 1;
			} else {
				selectedIndex--;
			}
		}
		game.preferences.setString(PreferenceKey.SHOW_HL_MONOCOLOR_ID,
				String.valueOf(selectedIndex));
		updateHlSwatches();
	}

	/**
	 * Same wraparound over COLORS, skipping index 0. updateMonocolorSwatches uses index 0 as the
	 * color shown while monocolor is off.
	 */
	private void cycleMonocolor(boolean forward) {
		selectedIndex = Integer.valueOf(game.preferences
				.getString(PreferenceKey.SHOW_MONOCOLOR_ID));
		if (forward) {
			if (selectedIndex == AppPreferences.COLORS.length - 1) {
				selectedIndex = 1;
			} else {
				selectedIndex++;
			}
		} else {
			if (selectedIndex == 1) {
				selectedIndex = AppPreferences.COLORS.length - 1;
			} else {
				selectedIndex--;
			}
		}
		game.preferences.setString(PreferenceKey.SHOW_MONOCOLOR_ID,
				String.valueOf(selectedIndex));
		updateMonocolorSwatches();
	}

	// builds the stage actors
	private void buildStage() {
		// The stage shares the game's viewport and batch. keyListener gets key events because show
		// makes this stage the input processor.
		stage = new Stage(viewport, batch);
		stage.addListener(keyListener);
		rootTable = new Table();
		rootTable.top().left().setFillParent(true);

		// rootTable lays out rows in the order they are added, so the header row must come before
		// the row holding the scroll pane.
		buildHeader();
		buildSettingsTable();

		stage.addActor(rootTable);
	}

	private void buildHeader() {
		// root - header table
		rootTable.row()
				.padLeft(1)
				.padRight(1)
				.padTop(topPadding)
				.center();
		// back button image
		backImage = new Image(assets.getBackRegion());
		// Does nothing while loadState is MENU_INIT, so a click after the switch to the menu has
		// begun does not set GOTO_MENU again.
		backImage.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				if (game.loadState != FlowEvent.MENU_INIT) {
					game.loadState = FlowEvent.GOTO_MENU;
				}
			}

		});
		rootTable.add(backImage)
				.size(48)
				.padRight(10);

		// app name label
		appNameLabel = new Label(bundle.get("appName"), skin);
		appNameLabel.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				if (game.loadState != FlowEvent.MENU_INIT) {
					game.loadState = FlowEvent.GOTO_MENU;
				}
			}

		});
		// expandX makes the title take the rest of the header width, which pins the 48-pixel back
		// image to the left edge.
		rootTable.add(appNameLabel)
				.expandX()
				.left();
	}

	/**
	 * Builds a single-column table with one widget per row: the title, checkboxes, two swatch rows
	 * with info labels, and the reset controls. The table is wrapped in a vertical-only scroll
	 * pane and added as rootTable's second row.
	 */
	private void buildSettingsTable() {
		// settings table
		settingsTable = new Table();
		settingsTable.row()
				.padTop(38)
				.padBottom(38)
				.center();
		// settings title label
		titleLabel = new Label(bundle.get("settings"), skin, "label-title");
		settingsTable.add(titleLabel);

		settingsTable.row()
				.left();
		// checkbox app theme dark
		darkThemeBox = new CheckBox(bundle.get("showAppThemeDark"), skin);
		// The initial state is read before the listener is attached, so this setChecked does not
		// trigger a write back to preferences.
		darkThemeBox.setChecked(game.preferences.getBoolean(PreferenceKey.APP_THEME_DARK));
		darkThemeBox.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				game.preferences.setBoolean(PreferenceKey.APP_THEME_DARK, 
						darkThemeBox.isChecked());
				// assets.darkTheme is set before the two update calls, which then read the
				// background and text colors from assets.
				assets.darkTheme = darkThemeBox.isChecked();
				updateBackground();
				updateTextColors();
			}
		});
		// set layout
		darkThemeBox.getImageCell()
				.align(Align.top);
		darkThemeBox.getLabel()
				.setWrap(true);
		darkThemeBox.getLabelCell()
				.padTop(4)
				.width(labelWidth);
		settingsTable.add(darkThemeBox);

		settingsTable.row()
				.padTop(30)
				.left();
		// checkbox monocolor
		monocolorBox = new CheckBox(bundle.get("showMonocolor"), skin);
		monocolorBox.setChecked(game.preferences.getBoolean(PreferenceKey.SHOW_MONOCOLOR));
		monocolorBox.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				game.preferences.setBoolean(PreferenceKey.SHOW_MONOCOLOR, 
						monocolorBox.isChecked());
				// Toggling only recolors the swatches. The prev and next clicks below check the
				// same preference and do nothing while it is off.
				updateMonocolorSwatches();
			}
		});
		// set layout
		monocolorBox.getImageCell()
				.align(Align.top);
		monocolorBox.getLabel()
				.setWrap(true);
		monocolorBox.getLabelCell()
				.padTop(4)
				.width(labelWidth);
		settingsTable.add(monocolorBox);
		
		swatchRow = new Table();
		swatchRow.row();
		// monocolor prev image
		monocolorPrevImage = new Image(assets.getPreviousRegion());
		monocolorPrevImage.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				if (game.preferences.getBoolean(PreferenceKey.SHOW_MONOCOLOR)) {
					cycleMonocolor(false);
				}
			}

		});
		swatchRow.add(monocolorPrevImage)
				.size(48)
				.padRight(40f);
		// monocolor swatch
		monocolorSwatch1 = new TileImage();
		// Starts white with the false-variant region. show calls updateMonocolorSwatches right
		// after building, which replaces this look with the saved one.
		monocolorSwatch1.setImage(
				assets.getPrefRegion(1, false), 
				new Color(1,1,1,1));
		swatchRow.add(monocolorSwatch1)
				.size(48)
				.padRight(10f);
		// monocolor swatch
		monocolorSwatch2 = new TileImage();
		monocolorSwatch2.setImage(
				assets.getPrefRegion(2, false), 
				new Color(1,1,1,1));
		swatchRow.add(monocolorSwatch2)
				.size(48)
				.padRight(10f);
		// monocolor swatch
		monocolorSwatch3 = new TileImage();
		monocolorSwatch3.setImage(
				assets.getPrefRegion(3, false), 
				new Color(1,1,1,1));
		swatchRow.add(monocolorSwatch3)
				.size(48)
				.padRight(10f);
		// monocolor swatch
		monocolorSwatch4 = new TileImage();
		monocolorSwatch4.setImage(
				assets.getPrefRegion(4, false), 
				new Color(1,1,1,1));
		swatchRow.add(monocolorSwatch4)
				.size(48);
		// monocolor next image
		monocolorNextImage = new Image(assets.getNextRegion());
		monocolorNextImage.addListener(new ClickListener() {
	
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				if (game.preferences.getBoolean(PreferenceKey.SHOW_MONOCOLOR)) {
					cycleMonocolor(true);
				}
			}
	
		});
		swatchRow.add(monocolorNextImage)
				.size(48)
				.padLeft(40f);
		
		settingsTable.row()
				.padTop(5)
				.center();
		// Puts the swatch row on its own row, centered beneath its checkbox.
		settingsTable.add(swatchRow);
		
		// monocolor info label
		settingsTable.row()
				.padLeft(50)
				.center();
		monocolorInfoLabel = new Label(
				bundle.get("showMonocolorInfo"), 
				skin, "label-text");
		// Wraps the info label at labelWidth, and padLeft 50 indents it under the checkbox text.
		monocolorInfoLabel.setWrap(true);
		settingsTable.add(monocolorInfoLabel)
				.width(labelWidth);

		settingsTable.row()
				.padTop(30)
				.left();
		// checkbox highlight monocolor
		hlMonocolorBox = new CheckBox(bundle.get("showHLMonocolor"), skin);
		hlMonocolorBox.setChecked(game.preferences.getBoolean(PreferenceKey.SHOW_HL_MONOCOLOR));
		hlMonocolorBox.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				game.preferences.setBoolean(PreferenceKey.SHOW_HL_MONOCOLOR, 
						hlMonocolorBox.isChecked());
				updateHlSwatches();
			}
		});
		// set layout
		hlMonocolorBox.getImageCell()
				.align(Align.top);
		hlMonocolorBox.getLabel()
				.setWrap(true);
		hlMonocolorBox.getLabelCell()
				.padTop(4)
				.width(labelWidth);
		settingsTable.add(hlMonocolorBox);
		
		swatchRow = new Table();
		swatchRow.row();
		// hlMonocolor prev image
		hlPrevImage = new Image(assets.getPreviousRegion());
		hlPrevImage.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				if (game.preferences.getBoolean(PreferenceKey.SHOW_HL_MONOCOLOR)) {
					cycleHlMonocolor(false);
				}
			}

		});
		// The two rows come out the same width: the monocolor row is 48+40 + 4×48+3×10 + 40+48 =
		// 398, and this row is 48+46 + 0 + 4×30+3×30 + 46+48 = 398. The arrows therefore line up
		// with the controls above.
		swatchRow.add(hlPrevImage)
				.size(48)
				.padRight(46);
		// zero-size swatch in the row
		TileImage spacerSwatch = new TileImage();
		spacerSwatch.setImage(
				assets.getPrefRegion(1, false), 
				new Color(1,1,1,1));
		// Size 0 gives this tile a cell that adds no width to the row.
		swatchRow.add(spacerSwatch)
				.size(0);
		// hlMonocolor swatches
		hlSwatch1 = new DirectionArrow();
		hlSwatch1.setPatch(
				assets.getHighlighterPatch(), 
				new Color(1,1,1,1));
		swatchRow.add(hlSwatch1)
				.size(30)
				.padRight(30);
		hlSwatch2 = new DirectionArrow();
		hlSwatch2.setPatch(
				assets.getHighlighterPatch(), 
				new Color(1,1,1,1));
		swatchRow.add(hlSwatch2)
				.size(30)
				.padRight(30);
		hlSwatch3 = new DirectionArrow();
		hlSwatch3.setPatch(
				assets.getHighlighterPatch(), 
				new Color(1,1,1,1));
		swatchRow.add(hlSwatch3)
				.size(30)
				.padRight(30);
		hlSwatch4 = new DirectionArrow();
		hlSwatch4.setPatch(
				assets.getHighlighterPatch(), 
				new Color(1,1,1,1));
		swatchRow.add(hlSwatch4)
				.size(30);
		// hlmonocolor next image
		hlNextImage = new Image(assets.getNextRegion());
		hlNextImage.addListener(new ClickListener() {
	
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				if (game.preferences.getBoolean(PreferenceKey.SHOW_HL_MONOCOLOR)) {
					cycleHlMonocolor(true);
				}
			}
	
		});
		swatchRow.add(hlNextImage)
				.size(48)
				.padLeft(46);
		
		settingsTable.row()
				.padTop(5)
				.center();
		settingsTable.add(swatchRow);
		
		// hlMonocolor info label
		settingsTable.row()
				.padLeft(50)
				.center();
		hlMonocolorInfoLabel = new Label(
				bundle.get("showMonocolorInfo"), 
				skin, "label-text");
		hlMonocolorInfoLabel.setWrap(true);
		settingsTable.add(hlMonocolorInfoLabel)
				.width(labelWidth);

		settingsTable.row()
				.padTop(30)
				.left();
		// checkbox icon clue
		iconClueBox = new CheckBox(bundle.get("showIconClue"), skin);
		iconClueBox.setChecked(game.preferences.getBoolean(PreferenceKey.SHOW_ICON_CLUE));
		iconClueBox.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				game.preferences.setBoolean(PreferenceKey.SHOW_ICON_CLUE, 
						iconClueBox.isChecked());
			}
		});
		settingsTable.add(iconClueBox);

		settingsTable.row()
				.padTop(30)
				.left();
		// checkbox elapsed time
		elapsedTimeBox = new CheckBox(bundle.get("showElapsedTime"), skin);
		elapsedTimeBox.setChecked(game.preferences.getBoolean(PreferenceKey.SHOW_ELAPSED_TIME));
		elapsedTimeBox.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				game.preferences.setBoolean(PreferenceKey.SHOW_ELAPSED_TIME, 
						elapsedTimeBox.isChecked());
			}
		});
		// set layout
		elapsedTimeBox.getImageCell()
				.align(Align.top);
		elapsedTimeBox.getLabel()
				.setWrap(true);
		elapsedTimeBox.getLabelCell()
				.padTop(4)
				.width(labelWidth);
		settingsTable.add(elapsedTimeBox);

		settingsTable.row()
				.padTop(30)
				.left();
		// checkbox grid
		gridBox = new CheckBox(bundle.get("showGrid"), skin);
		gridBox.setChecked(game.preferences.getBoolean(PreferenceKey.SHOW_GRID));
		gridBox.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				game.preferences.setBoolean(PreferenceKey.SHOW_GRID, 
						gridBox.isChecked());
			}
		});
		settingsTable.add(gridBox);
		
		settingsTable.row()
				.padTop(30)
				.left();
		// checkbox end animation
		endAnimationBox = new CheckBox(bundle.get("showEndAnimation"), skin);
		endAnimationBox.setChecked(game.preferences.getBoolean(PreferenceKey.SHOW_END_ANIMATION));
		endAnimationBox.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				game.preferences.setBoolean(PreferenceKey.SHOW_END_ANIMATION, 
						endAnimationBox.isChecked());
			}
		});
		settingsTable.add(endAnimationBox);

		settingsTable.row()
				.padTop(30)
				.center();
		// reset stat label
		resetStatsLabel = new Label(bundle.get("resetStats"), skin);
		settingsTable.add(resetStatsLabel);

		settingsTable.row()
				.padTop(5)
				.center();
		// reset button
		resetButton = new TextButton(bundle.get("reset"), skin, "button-small");
		resetButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The button only opens the Yes/No confirmation. Stats are reset only after Yes.
				showResetConfirm();
			}
		});
		// set layout
		resetCell = settingsTable.add(resetButton)
				.size(162.96297f, 46.666668f);

		confirmTable = new Table();
		// colspan 2 lets the label span both the No and Yes cells of the row below.
		confirmTable.row()
				.colspan(2)
				.center();
		// confirm label
		confirmLabel = new Label(bundle.get("sure"), skin);
		confirmTable.add(confirmLabel);

		confirmTable.row()
				.padTop(5)
				.center();
		// no button
		noButton = new TextButton(bundle.get("no"), skin, "button-small");
		noButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				hideResetConfirm();
			}
		});
		confirmTable.add(noButton)
				.size(129.41176f, 46.666668f)
				.padRight(20);
		// yes button
		yesButton = new TextButton(bundle.get("yes"), skin, "button-small");
		yesButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Only sets the state. render saves, resets and shows the done message on the next
				// frame.
				game.loadState = FlowEvent.SETTINGS_RESET_STATS;
			}
		});
		confirmTable.add(yesButton)
				.size(129.41176f, 46.666668f)
				.padLeft(20);

		settingsTable.row()
				.padTop(5)
				.padBottom(38)
				.center();
		settingsTable.add(confirmTable);
		
		scrollPane = new ScrollPane(settingsTable);
		// Disables horizontal scrolling only, so the list scrolls vertically.
		scrollPane.setScrollingDisabled(true, false);
		// colspan 2 matches the two header cells (back image and title), and expandY gives the
		// scroll pane the height left below the header.
		rootTable.row()
				.colspan(2)
				.expandY()
				.padLeft(1)
				.padRight(1)
				.padBottom(30)
				.center()
				.top();
		rootTable.add(scrollPane);
	}
	
	private void updateBackground() {
		// Cached for render, which clears the screen with it every frame. It must be set before
		// the first render, and show does this.
		backgroundColor = assets.getBackgroundColor();
	}
	
	/**
	 * Touches every built actor, so it may only run after buildStage. It is called once on first
	 * show and again whenever the dark theme checkbox changes. Checkbox and button texts are
	 * colored through their inner labels.
	 */
	private void updateTextColors() {
		// icon color
		iconColor = assets.getIconColor();
		// text color
		textColor = assets.getTextColor();
		// button text color
		buttonTextColor = assets.getButtonTextColor();
		// set image colors
		backImage.setColor(iconColor);
		monocolorPrevImage.setColor(iconColor);
		monocolorNextImage.setColor(iconColor);
		hlPrevImage.setColor(iconColor);
		hlNextImage.setColor(iconColor);
		// set label colors
		appNameLabel.setColor(textColor);
		titleLabel.setColor(textColor);
		monocolorInfoLabel.setColor(textColor);
		hlMonocolorInfoLabel.setColor(textColor);
		resetStatsLabel.setColor(textColor);
		confirmLabel.setColor(textColor);
		darkThemeBox.getLabel().setColor(textColor);
		monocolorBox.getLabel().setColor(textColor);
		hlMonocolorBox.getLabel().setColor(textColor);
		iconClueBox.getLabel().setColor(textColor);
		elapsedTimeBox.getLabel().setColor(textColor);
		gridBox.getLabel().setColor(textColor);
		endAnimationBox.getLabel().setColor(textColor);
		// button text color
		resetButton.getLabel().setColor(buttonTextColor);
		yesButton.getLabel().setColor(buttonTextColor);
		noButton.getLabel().setColor(buttonTextColor);
	}

	private void updateHlSwatches() {
		// When on, all four arrows take the color at the stored index. When off, they show the
		// fixed entries 2, 8, 5 and 16, so the array must hold at least 17 colors.
		if (game.preferences.getBoolean(PreferenceKey.SHOW_HL_MONOCOLOR)) {
			selectedIndex = Integer.valueOf(game.preferences.getString(
					PreferenceKey.SHOW_HL_MONOCOLOR_ID));
			currentColor = AppPreferences.HIGHLIGHT_COLORS[selectedIndex];
			hlSwatch1.setColor(currentColor);
			hlSwatch2.setColor(currentColor);
			hlSwatch3.setColor(currentColor);
			hlSwatch4.setColor(currentColor);
		} else {
			currentColor = AppPreferences.HIGHLIGHT_COLORS[2];
			hlSwatch1.setColor(currentColor);
			currentColor = AppPreferences.HIGHLIGHT_COLORS[8];
			hlSwatch2.setColor(currentColor);
			currentColor = AppPreferences.HIGHLIGHT_COLORS[5];
			hlSwatch3.setColor(currentColor);
			currentColor = AppPreferences.HIGHLIGHT_COLORS[16];
			hlSwatch4.setColor(currentColor);
		}
	}

	private void updateMonocolorSwatches() {
		// When on, the true-variant regions are tinted with the selected color. When off, the
		// false-variant regions use COLORS[0].
		if (game.preferences.getBoolean(PreferenceKey.SHOW_MONOCOLOR)) {
			selectedIndex = Integer.valueOf(game.preferences
					.getString(PreferenceKey.SHOW_MONOCOLOR_ID));
			currentColor = AppPreferences.COLORS[selectedIndex];
			monocolorSwatch1.setImage(
					assets.getPrefRegion(1, true), 
					currentColor);
			monocolorSwatch2.setImage(
					assets.getPrefRegion(2, true), 
					currentColor);
			monocolorSwatch3.setImage(
					assets.getPrefRegion(3, true), 
					currentColor);
			monocolorSwatch4.setImage(
					assets.getPrefRegion(4, true), 
					currentColor);
		} else {
			currentColor = AppPreferences.COLORS[0];
			monocolorSwatch1.setImage(
					assets.getPrefRegion(1, false), 
					currentColor);
			monocolorSwatch2.setImage(
					assets.getPrefRegion(2, false), 
					currentColor);
			monocolorSwatch3.setImage(
					assets.getPrefRegion(3, false), 
					currentColor);
			monocolorSwatch4.setImage(
					assets.getPrefRegion(4, false), 
					currentColor);
		}
	}

	/**
	 * Rewrites the whole save file with the current puzzle and state only while a game is in
	 * progress (words remain to be found). When nothing is being played, the file is left as it is.
	 */
	private void saveGame() {
		// render calls this before platform.resetStats, so a game in progress is written first.
		if (game.logic.hasRemainingWords()) {
			game.ioManager.save();
		}
	}
	
	// show reset confirmation
	private void showResetConfirm() {
		// Height 0 collapses the reset button's row. invalidateHierarchy makes the tables lay out
		// again with the new visibility and size. Yes, No and the "sure" text are restored here
		// because showResetDone hides the buttons and changes the text.
		resetCell.height(0);
		resetButton.setVisible(false);
		resetButton.invalidateHierarchy();
		confirmTable.setVisible(true);
		confirmTable.invalidateHierarchy();
		yesButton.setVisible(true);
		yesButton.invalidateHierarchy();
		noButton.setVisible(true);
		noButton.invalidateHierarchy();
		confirmLabel.setText(bundle.get("sure"));
	}

	// show stats reset button
	private void hideResetConfirm() {
		// Restores the same height given to resetCell in buildSettingsTable. Yes and No visibility
		// is left alone, since showResetConfirm sets it each time.
		resetCell.height(46.666668f);
		resetButton.setVisible(true);
		resetButton.invalidateHierarchy();
		confirmTable.setVisible(false);
		confirmTable.invalidateHierarchy();
	}
	
	// show reset done message
	private void showResetDone() {
		// After this, only the done message remains. The reset button stays hidden until the next
		// show calls hideResetConfirm.
		yesButton.setVisible(false);
		yesButton.invalidateHierarchy();
		noButton.setVisible(false);
		noButton.invalidateHierarchy();
		confirmLabel.setText(bundle.get("done"));
	}
	
	@Override
	public void show() {
		// Clears a Back press left over from the previous visit, so the screen does not close as
		// soon as it appears.
		backPressed = false;
		// build stage actors if first time
		if (stage == null) {
			buildStage();
			updateBackground();
			updateTextColors();
			updateMonocolorSwatches();
			updateHlSwatches();
		} else {
			scrollPane.setScrollY(0);
		}
		// Runs on every show so a confirmation or done message from the last visit is not shown
		// again.
		hideResetConfirm();
		Gdx.input.setInputProcessor(stage);
	}

	@Override
	public void render(float delta) {
		// Clears with the theme background, then updates and draws the stage, then acts on the
		// state that listeners set during this frame.
		Gdx.gl.glClearColor(backgroundColor.r, backgroundColor.g, 
				backgroundColor.b, backgroundColor.a);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.act(delta);
		stage.draw();
		switch (game.loadState) {
			case SETTINGS:
				// backPressed is acted on only in the SETTINGS state. MENU_INIT is set before the
				// screen switch.
				if (backPressed) {
					game.loadState = FlowEvent.MENU_INIT;
					game.screenManager.setScreen(ScreenId.MENU);
				}
				break;
			case SETTINGS_RESET_STATS:
				// The state goes back to SETTINGS first, so the reset branch runs exactly once per
				// Yes click and not on every frame. The game in progress is saved before the stats
				// are reset.
				game.loadState = FlowEvent.SETTINGS;
				saveGame();
				platform.resetStats();
				showResetDone();
				break;
			case GOTO_MENU:
				// Reached from the back image or title click. The state moves on to MENU_INIT
				// before the menu screen is set.
				game.loadState = FlowEvent.MENU_INIT;
				game.screenManager.setScreen(ScreenId.MENU);
				break;
		}

	}

	@Override
	public void resize(int width, int height) {
		// Passing true recenters the camera on the resized viewport.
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
		// The stage is null if the screen was never shown, since buildStage runs only from show.
		if (stage != null) {
			stage.dispose();
		}
	}

}
