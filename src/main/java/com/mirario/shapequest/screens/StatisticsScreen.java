/*
 * Shows started and finished game counts, overall and per difficulty, with the average finish time
 * per difficulty for one of two modes picked by the STATS_MODE preference. show() builds the
 * scene2d stage on the first visit and only resets the scroll on later ones, then refreshes the
 * mode label and values, applies theme colours and routes input to the stage. The arrow buttons
 * call switchMode, which rewrites the preference and refreshes; the refresh methods re-read the
 * preference each time, so it is the single source of the chosen mode. Back key and header clicks
 * only set flags or loadState, and render() performs the switch to the menu screen.
 */
package com.mirario.shapequest.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.mirario.shapequest.AppPreferences;
import com.mirario.shapequest.AssetCatalog;
import com.mirario.shapequest.CipherCodec;
import com.mirario.shapequest.FlowEvent;
import com.mirario.shapequest.PlatformBridge;
import com.mirario.shapequest.ShapeQuestGame;
import com.mirario.shapequest.stats.GameStats;

/**
 * Shows game statistics for both Classic and One Word modes.
 * Players can switch between modes to see Started, Finished counts
 * and average completion times per difficulty level.
 */
public class StatisticsScreen implements Screen {

    // ─── Injected game services ───────────────────────────────────────────────
    private ShapeQuestGame game;
    private PlatformBridge platform;
    private Viewport viewport;
    private SpriteBatch batch;
    private AssetCatalog assets;
    private Skin skin;
    private I18NBundle bundle;
    /**
     * Read afresh by every refreshStats call, so counts reflect the current totals each time the
     * screen is shown or the mode is switched.
     */
    private GameStats stats;

    // ─── Flow control ────────────────────────────────────────────────────────
    private boolean backPressed = false;

    // ─── Layout ──────────────────────────────────────────────────────────────
    private Stage stage;
    private Table rootTable;
    private Table statsTable;
    /**
     * Reused as a scratch sub-table while building; after buildStatsPanel it refers only to the
     * last sub-table created.
     */
    private Table modeTable;
    private ScrollPane scrollPane;

    // ─── UI components ──────────────────────────────────────────────────────
    private Image backButton;
    private Label appNameLabel;
    private Label modeLabel;
    private Image previousModeButton;
    private Image nextModeButton;

    // ─── Layout measurements (world units) ────────────────────────────────────
    private float contentWidth = 456f;
    /**
     * Wrap width for the three average labels, narrower than the 456 unit content width so the
     * wrapped sentence stays inside the scroll pane.
     */
    private float averageWidth = 360f;
    /**
     * Extra top padding for the header row. It is 30 when hasTopPadding() is true, otherwise 0.
     */
    private float topPadding = 0f;

    // ─── Colors ──────────────────────────────────────────────────────────────
    private Color backgroundColor;
    /**
     * Both colours are read from assets on every show() rather than in the constructor, so a theme
     * change since the last visit is applied.
     */
    private Color iconColor;
    private Color textColor;

    // ─── Stats labels ──────────────────────────────────────────────────────────
    private Label statsTitleLabel;
    private Label totalLabel;
    private Label totalStartedLabel;
    private Label totalFinishedLabel;
    private Label totalStartedValue;
    private Label totalFinishedValue;
    private Label startedHeaderLabel;
    private Label finishedHeaderLabel;
    private Label startedHeaderValue;
    private Label finishedHeaderValue;

    // ─── Difficulty sections ──────────────────────────────────────────────────
    private Label easyLabel;
    private Label easyStartedLabel;
    private Label easyFinishedLabel;
    private Label easyAverageLabel;
    private Label easyStartedValue;
    private Label easyFinishedValue;

    private Label normalLabel;
    private Label normalStartedLabel;
    private Label normalFinishedLabel;
    private Label normalAverageLabel;
    private Label normalStartedValue;
    private Label normalFinishedValue;

    private Label difficultLabel;
    private Label difficultStartedLabel;
    private Label difficultFinishedLabel;
    private Label difficultAverageLabel;
    private Label difficultStartedValue;
    private Label difficultFinishedValue;

// ─── State tracking ──────────────────────────────────────────────────────────

    private int statsMode;

    // ─── Timing calculation ──────────────────────────────────────────────────
    private StringBuilder timeBuilder;
    /**
     * Scratch values overwritten by each formatDuration call; they hold no state between calls.
     */
    private int hours;
    private int minutes;
    private int seconds;
    /**
     * Compared with decodedLanguage to choose the separator placed before the seconds part.
     */
    private String language;
    private String decodedLanguage;

    // ─── Input ───────────────────────────────────────────────────────────────
    private InputListener backKeyListener = new InputListener() {
        @Override
        public boolean keyDown(InputEvent event, int keycode) {
            // The listener only records the press and returns false, leaving the event unhandled;
            // render() acts on the flag, and only while loadState is STATISTICS.
            if (keycode == Keys.BACK) {
                backPressed = true;
            }
            return false;
        }
    };

    // ─── Initialization ──────────────────────────────────────────────────────

    public StatisticsScreen(ShapeQuestGame game) {
        this.game = game;
        this.platform = game.host;
        this.viewport = game.viewport;
        this.batch = game.batch;
        this.assets = game.assets;
        // Skin and strings are captured once here, so this screen keeps using these objects even
        // if assets later holds different ones.
        this.skin = assets.skin;
        this.bundle = assets.getStrings();
        this.stats = game.logic.gameStats;
        timeBuilder = new StringBuilder();

        // Adds 30 units above the header row when the platform reports it needs top padding.
        if (platform.hasTopPadding()) {
            topPadding = 30f;
        }

        // cache localized strings
        language = bundle.get("lang");
        // Computed once, as formatDuration compares against it on every call.
        decodedLanguage = decodeLanguage();
    }

    // ─── Mode switching ──────────────────────────────────────────────────────
    private void switchMode(boolean next) {
        // Modes cycle between 1 and 2 in both directions: next turns 1 into 2 and 2 into 1,
        // previous turns 2 into 1 and 1 into 2. The preference string must parse as an integer.
        statsMode = Integer.valueOf(
                game.preferences.getString(AppPreferences.PreferenceKey.STATS_MODE));

        if (next) {
            statsMode = statsMode == 2 ? 1 : ++statsMode;
        } else {
            statsMode = statsMode == 1 ? 2 : --statsMode;
        }

        // The new mode is stored before refreshing because both refresh methods read the mode back
        // from preferences, not from the field.
        game.preferences.setString(AppPreferences.PreferenceKey.STATS_MODE, String.valueOf(statsMode));
        refreshModeLabel();
        refreshStats();
    }

    /**
     * Builds a localized duration from whole seconds; for 3725.9 it gives 1 hour, 2 minutes, the
     * separator, then 5 seconds, and for 45 it gives only 45 seconds.
     */
    private String formatDuration(float totalSeconds) {
        timeBuilder.setLength(0);
        // The cast binds before the division, so the fraction is dropped first: 3725.9 becomes
        // 3725, and 3725 / 60 = 62 whole minutes.
        int totalMinutes = (int) totalSeconds / 60;
        hours = totalMinutes / 60;
        minutes = totalMinutes % 60;
        seconds = (int) totalSeconds % 60;

        if (hours > 0) {
            if (hours == 1) {
                timeBuilder.append(hours).append(" " + bundle.get("hour"));
            } else {
                timeBuilder.append(hours).append(" " + bundle.get("hours"));
            }
        }

        // Once hours are shown, minutes are written even when zero, so 3605 seconds reads as 1
        // hour, 0 minutes, then 5 seconds.
        if (hours > 0 || minutes > 0) {
            if (hours > 0) {
                timeBuilder.append(", ");
            }

            if (minutes == 1) {
                timeBuilder.append(minutes).append(" " + bundle.get("minute"));
            } else {
                timeBuilder.append(minutes).append(" " + bundle.get("minutes"));
            }
        }

        // The separator before seconds is the bundle's "and" word for the decoded language and a
        // comma for every other language; it is skipped when there are no hours or minutes.
        if (hours > 0 || minutes > 0) {
            if (language.equals(decodedLanguage)) {
                timeBuilder.append(" " + bundle.get("and") + " ");
            } else {
                timeBuilder.append(", ");
            }
        }

        // Seconds are always written, including a zero value, with the plural form for any count
        // other than 1.
        if (seconds == 1) {
            timeBuilder.append(seconds).append(" " + bundle.get("second"));
        } else {
            timeBuilder.append(seconds).append(" " + bundle.get("seconds"));
        }

        // The builder is cleared at the start of each call and reused, so only the returned String
        // outlives the call.
        return timeBuilder.toString();
    }

    // ─── Layout builders ─────────────────────────────────────────────────────
    private void buildStage() {
        // The stage draws through the game's shared viewport and batch; only the stage is disposed
        // in dispose().
        stage = new Stage(viewport, batch);
        stage.addListener(backKeyListener);

        rootTable = new Table();
        // The root table fills the stage and stacks its rows from the top left.
        rootTable.top().left().setFillParent(true);

        buildHeader();
        buildStatsPanel();

        stage.addActor(rootTable);
    }

    private void buildHeader() {
        // back button row
        rootTable.row().padLeft(1f).padRight(1f).padTop(topPadding).center();

        backButton = new Image(assets.getBackRegion());
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Clicks only request the menu through loadState; render() makes the switch. The
                // guard leaves a MENU_INIT state untouched.
                if (game.loadState != FlowEvent.MENU_INIT) {
                    game.loadState = FlowEvent.GOTO_MENU;
                }
            }
        });
        rootTable.add(backButton).size(48f).padRight(10f);

        // title
        appNameLabel = new Label(bundle.get("appName"), skin);
        // The app name works as a second back button with the same behaviour.
        appNameLabel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (game.loadState != FlowEvent.MENU_INIT) {
                    game.loadState = FlowEvent.GOTO_MENU;
                }
            }
        });
        rootTable.add(appNameLabel).expandX().left();
    }

    private void buildStatsPanel() {
        statsTable = new Table();

        // stats title
        statsTable.row().expandX().colspan(2).padTop(38f).padBottom(38f).center();
        statsTitleLabel = new Label(bundle.get("stats"), skin, "label-title");
        statsTable.add(statsTitleLabel);

        // total stats row
        statsTable.row().center().bottom();
        modeTable = new Table();
        modeTable.row().left();
        totalLabel = new Label(bundle.get("statsTotal"), skin, "label-text");
        modeTable.add(totalLabel);
        modeTable.row().padTop(5f).left();
        totalStartedLabel = new Label(bundle.get("statsStarted"), skin, "label-text");
        modeTable.add(totalStartedLabel);
        modeTable.row().padTop(5f).left();
        // Value labels start at "0" and get their real text from refreshStats, which show() calls
        // right after building.
        totalStartedValue = new Label("0", skin, "label-text");
        modeTable.add(totalStartedValue).center();
        statsTable.add(modeTable);

        // A new sub-table is assigned for the finished column; the previous one is already owned
        // by statsTable.
        modeTable = new Table();
        modeTable.row().left();
        totalFinishedLabel = new Label(bundle.get("statsFinished"), skin, "label-text");
        modeTable.add(totalFinishedLabel);
        modeTable.row().padTop(5f).left();
        totalFinishedValue = new Label("0", skin, "label-text");
        modeTable.add(totalFinishedValue).center();
        statsTable.add(modeTable);

        // mode switcher
        statsTable.row().colspan(2).padTop(38f).center();
        modeTable = new Table();
        modeTable.row();
        previousModeButton = new Image(assets.getPreviousRegion());
        previousModeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                switchMode(false);
            }
        });
        modeTable.add(previousModeButton).size(48f).padRight(20f);
        modeLabel = new Label(bundle.get("mode"), skin);
        modeLabel.setAlignment(Align.center);
        // The fixed 220 unit cell keeps the arrows in place whatever the length of the mode name.
        modeTable.add(modeLabel).width(220f);
        nextModeButton = new Image(assets.getNextRegion());
        nextModeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                switchMode(true);
            }
        });
        modeTable.add(nextModeButton).size(48f).padLeft(20f);
        statsTable.add(modeTable);

        // started / finished headers
        statsTable.row().padTop(30f).center();
        startedHeaderLabel = new Label(bundle.get("statsStarted"), skin, "label-text");
        statsTable.add(startedHeaderLabel);
        finishedHeaderLabel = new Label(bundle.get("statsFinished"), skin, "label-text");
        statsTable.add(finishedHeaderLabel);
        statsTable.row().padTop(5f).center();
        startedHeaderValue = new Label("0", skin, "label-text");
        statsTable.add(startedHeaderValue);
        finishedHeaderValue = new Label("0", skin, "label-text");
        statsTable.add(finishedHeaderValue);

        // per-difficulty sections
        statsTable.row().padTop(30f).center().bottom();
        modeTable = new Table();
        modeTable.row().left();
        easyLabel = new Label(bundle.get("difficultyEasy"), skin, "label-text");
        modeTable.add(easyLabel);
        modeTable.row().padTop(5f).left();
        easyStartedLabel = new Label(bundle.get("statsStarted"), skin, "label-text");
        modeTable.add(easyStartedLabel);
        modeTable.row().padTop(5f).left();
        easyStartedValue = new Label("0", skin, "label-text");
        modeTable.add(easyStartedValue).center();
        statsTable.add(modeTable);

        modeTable = new Table();
        modeTable.row().left();
        easyFinishedLabel = new Label(bundle.get("statsFinished"), skin, "label-text");
        modeTable.add(easyFinishedLabel);
        modeTable.row().padTop(5f).left();
        easyFinishedValue = new Label("0", skin, "label-text");
        modeTable.add(easyFinishedValue).center();
        statsTable.add(modeTable);

        // The average line spans both columns below its section and wraps within averageWidth.
        statsTable.row().colspan(2).padTop(12f).center();
        easyAverageLabel = new Label(bundle.get("statsFinishedAverage"), skin, "label-text");
        easyAverageLabel.setAlignment(Align.center);
        easyAverageLabel.setWrap(true);
        statsTable.add(easyAverageLabel).width(averageWidth);

        // Normal section, laid out like the easy one.
        statsTable.row().padTop(30f).center().bottom();
        modeTable = new Table();
        modeTable.row().left();
        normalLabel = new Label(bundle.get("difficultyNormal"), skin, "label-text");
        modeTable.add(normalLabel);
        modeTable.row().padTop(5f).left();
        normalStartedLabel = new Label(bundle.get("statsStarted"), skin, "label-text");
        modeTable.add(normalStartedLabel);
        modeTable.row().padTop(5f).left();
        normalStartedValue = new Label("0", skin, "label-text");
        modeTable.add(normalStartedValue).center();
        statsTable.add(modeTable);

        modeTable = new Table();
        modeTable.row().left();
        normalFinishedLabel = new Label(bundle.get("statsFinished"), skin, "label-text");
        modeTable.add(normalFinishedLabel);
        modeTable.row().padTop(5f).left();
        normalFinishedValue = new Label("0", skin, "label-text");
        modeTable.add(normalFinishedValue).center();
        statsTable.add(modeTable);

        statsTable.row().colspan(2).padTop(12f).center();
        normalAverageLabel = new Label(bundle.get("statsFinishedAverage"), skin, "label-text");
        normalAverageLabel.setAlignment(Align.center);
        normalAverageLabel.setWrap(true);
        statsTable.add(normalAverageLabel).width(averageWidth);

        // Difficult section, laid out like the easy one.
        statsTable.row().padTop(30f).center().bottom();
        modeTable = new Table();
        modeTable.row().left();
        difficultLabel = new Label(bundle.get("difficultyDifficult"), skin, "label-text");
        modeTable.add(difficultLabel);
        modeTable.row().padTop(5f).left();
        difficultStartedLabel = new Label(bundle.get("statsStarted"), skin, "label-text");
        modeTable.add(difficultStartedLabel);
        modeTable.row().padTop(5f).left();
        difficultStartedValue = new Label("0", skin, "label-text");
        modeTable.add(difficultStartedValue).center();
        statsTable.add(modeTable);

        modeTable = new Table();
        modeTable.row().left();
        difficultFinishedLabel = new Label(bundle.get("statsFinished"), skin, "label-text");
        modeTable.add(difficultFinishedLabel);
        modeTable.row().padTop(5f).left();
        difficultFinishedValue = new Label("0", skin, "label-text");
        modeTable.add(difficultFinishedValue).center();
        statsTable.add(modeTable);

        statsTable.row().colspan(2).padTop(12f).center();
        difficultAverageLabel = new Label(bundle.get("statsFinishedAverage"), skin, "label-text");
        difficultAverageLabel.setAlignment(Align.center);
        difficultAverageLabel.setWrap(true);
        statsTable.add(difficultAverageLabel).width(averageWidth);

        scrollPane = new ScrollPane(statsTable);
        // Horizontal scrolling is turned off, so the panel scrolls only vertically.
        scrollPane.setScrollingDisabled(true, false);

        // expandY gives the scroll pane all height left under the header, with 30 units kept free
        // at the bottom.
        rootTable.row().colspan(2).expandY().padLeft(1f).padRight(1f).padBottom(30f).center().top();
        rootTable.add(scrollPane).width(contentWidth);
    }

    /**
     * The two top values count games across all modes; the rest come from one mode's stats, chosen
     * by the stored preference.
     */
    private void refreshStats() {
        totalStartedValue.setText(String.valueOf(stats.countStarted()));
        totalFinishedValue.setText(String.valueOf(stats.countFinished()));
        statsMode = Integer.valueOf(
                game.preferences.getString(AppPreferences.PreferenceKey.STATS_MODE));

        // Mode 1 shows the classic stats; any other stored value shows the one-word stats.
        if (statsMode == 1) {
            startedHeaderValue.setText(String.valueOf(stats.classic.countStarted()));
            finishedHeaderValue.setText(String.valueOf(stats.classic.countFinished()));

            easyStartedValue.setText(String.valueOf(stats.classic.easy.started));
            easyFinishedValue.setText(String.valueOf(stats.classic.easy.finished));
            // The average is total finished elapsed time divided by the finished count; 300 over 4
            // finished games gives 75, shown as 1 minute, the separator, then 15 seconds.
            easyAverageLabel.setText(bundle.get("statsFinishedAverage") + " "
                    + formatDuration(stats.classic.easy.finishedElapsedTime / stats.classic.easy.finished));

            normalStartedValue.setText(String.valueOf(stats.classic.normal.started));
            normalFinishedValue.setText(String.valueOf(stats.classic.normal.finished));
            normalAverageLabel.setText(bundle.get("statsFinishedAverage") + " "
                    + formatDuration(stats.classic.normal.finishedElapsedTime / stats.classic.normal.finished));

            difficultStartedValue.setText(String.valueOf(stats.classic.difficult.started));
            difficultFinishedValue.setText(String.valueOf(stats.classic.difficult.finished));
            difficultAverageLabel.setText(bundle.get("statsFinishedAverage") + " "
                    + formatDuration(stats.classic.difficult.finishedElapsedTime / stats.classic.difficult.finished));
        } else {
            startedHeaderValue.setText(String.valueOf(stats.oneWord.countStarted()));
            finishedHeaderValue.setText(String.valueOf(stats.oneWord.countFinished()));

            easyStartedValue.setText(String.valueOf(stats.oneWord.easy.started));
            easyFinishedValue.setText(String.valueOf(stats.oneWord.easy.finished));
            // Same calculation as the classic branch, using the one-word stats for each
            // difficulty.
            easyAverageLabel.setText(bundle.get("statsFinishedAverage") + " "
                    + formatDuration(stats.oneWord.easy.finishedElapsedTime / stats.oneWord.easy.finished));

            normalStartedValue.setText(String.valueOf(stats.oneWord.normal.started));
            normalFinishedValue.setText(String.valueOf(stats.oneWord.normal.finished));
            normalAverageLabel.setText(bundle.get("statsFinishedAverage") + " "
                    + formatDuration(stats.oneWord.normal.finishedElapsedTime / stats.oneWord.normal.finished));

            difficultStartedValue.setText(String.valueOf(stats.oneWord.difficult.started));
            difficultFinishedValue.setText(String.valueOf(stats.oneWord.difficult.finished));
            difficultAverageLabel.setText(bundle.get("statsFinishedAverage") + " "
                    + formatDuration(stats.oneWord.difficult.finishedElapsedTime / stats.oneWord.difficult.finished));
        }
    }

    private void refreshModeLabel() {
        // Re-reads the preference, so the label always matches the mode refreshStats shows.
        statsMode = Integer.valueOf(
                game.preferences.getString(AppPreferences.PreferenceKey.STATS_MODE));

        if (statsMode == 1) {
            modeLabel.setText(bundle.get("modeClassic"));
        } else {
            modeLabel.setText(bundle.get("modeOneWord"));
        }
    }

    // ─── Theme ───────────────────────────────────────────────────────────────
    private void loadBackground() {
        // Read on each show() and used by render() to clear the screen.
        backgroundColor = assets.getBackgroundColor();
    }

    /**
     * Applies the theme colours to all UI actors after layout.
     */
    private void applyColors() {
        // Arrows and back icon take the accent colour; text takes the game text colour.
        iconColor = assets.getAccentColor();
        textColor = assets.getGameTextColor();

        // ── Interactive nav elements → accent ───────────────────────────
        backButton.setColor(iconColor);
        previousModeButton.setColor(iconColor);
        nextModeButton.setColor(iconColor);

        // ── Title and section heading → outline ─────────────────────────
        appNameLabel.setColor(textColor);
        statsTitleLabel.setColor(textColor);
        modeLabel.setColor(textColor);
        startedHeaderLabel.setColor(textColor);
        finishedHeaderLabel.setColor(textColor);

        // ── Category labels → fixed colours ──────────────────────────────
        totalLabel.setColor(AssetCatalog.BLUE);
        easyLabel.setColor(AssetCatalog.GREEN);
        normalLabel.setColor(AssetCatalog.ORANGE);
        difficultLabel.setColor(AssetCatalog.RED);

        // ── Stat field labels below headers → outline ────────────────────
        totalStartedLabel.setColor(textColor);
        totalFinishedLabel.setColor(textColor);
        easyStartedLabel.setColor(textColor);
        easyFinishedLabel.setColor(textColor);
        easyAverageLabel.setColor(textColor);
        normalStartedLabel.setColor(textColor);
        normalFinishedLabel.setColor(textColor);
        normalAverageLabel.setColor(textColor);
        difficultStartedLabel.setColor(textColor);
        difficultFinishedLabel.setColor(textColor);
        difficultAverageLabel.setColor(textColor);

        // ── Numeric values → outline ──────────────────────────────────────
        totalStartedValue.setColor(textColor);
        totalFinishedValue.setColor(textColor);
        startedHeaderValue.setColor(textColor);
        finishedHeaderValue.setColor(textColor);
        easyStartedValue.setColor(textColor);
        easyFinishedValue.setColor(textColor);
        normalStartedValue.setColor(textColor);
        normalFinishedValue.setColor(textColor);
        difficultStartedValue.setColor(textColor);
        difficultFinishedValue.setColor(textColor);
    }

    // decodes the language code that uses " and " before the seconds part
    private String decodeLanguage() {
        int[] codeParts = {
                -8686, -2070
        };
        byte[] key = CipherCodec.getKeyBytes();
        byte[] decoded = new byte[codeParts.length];

        // Each code value is divided by a key byte, with the key index wrapping: at the last key
        // index j is set to -1 so the loop's j++ brings it back to 0. The bytes are turned into a
        // String with the platform's default charset.
        for (int i = 0, j = 0; i < codeParts.length; i++, j++) {
            decoded[i] = (byte) (codeParts[i] / key[j]);
            if (j == key.length - 1) {
                j = -1;
            }
        }
        return new String(decoded);
    }

    // ─── Screen lifecycle ────────────────────────────────────────────────────

    @Override
    public void show() {
        // Cleared so a back press left over from an earlier visit does not close the screen at
        // once.
        backPressed = false;
        // The stage is built only on the first show; later shows keep its actors and scroll back
        // to the top.
        if (stage == null) {
            buildStage();
        } else {
            scrollPane.setScrollY(0f);
        }
        refreshModeLabel();
        refreshStats();
        loadBackground();
        applyColors();
        // Routes touch and key input to the stage so the button listeners and the back-key
        // listener receive events.
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void render(float delta) {
        // Uses the colour fetched in show(), so the theme background is in place before the first
        // frame.
        Gdx.gl.glClearColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.act(delta);
        stage.draw();

        // Only these two states trigger navigation; any other loadState leaves the screen as it
        // is.
        switch (game.loadState) {
            case STATISTICS:
                if (backPressed) {
                    // loadState is set to MENU_INIT before switching, which also makes the header
                    // click guard ignore further clicks.
                    game.loadState = FlowEvent.MENU_INIT;
                    game.screenManager.setScreen(ScreenId.MENU);
                }
                break;
            case GOTO_MENU:
                game.loadState = FlowEvent.MENU_INIT;
                game.screenManager.setScreen(ScreenId.MENU);
                break;
        }
    }

    @Override
    public void resize(int width, int height) {
        // The third argument re-centres the camera on the resized world.
        viewport.update(width, height, true);
    }

    @Override public void pause() { }
    @Override public void resume() { }
    @Override public void hide() { }

    @Override
    public void dispose() {
        // The stage is null if the screen was never shown, since it is created only in show().
        if (stage != null) {
            stage.dispose();
        }
    }
}
