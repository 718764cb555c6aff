/*
 * Shows a scrollable list of related apps, each row opening a link or sharing text, with an
 * optional purchase row and an optional restore-purchase row above the list. The constructor
 * fetches every link and share string from the PlatformBridge. The first show() builds the Stage;
 * later shows reuse it, resetting scroll, purchase and restore state and colours. The purchase,
 * restore and back controls do not act directly: their listeners write a FlowEvent into the shared
 * game.loadState, and render() reads that field each frame, performs the step and moves loadState
 * on to its next value. The restoring flag and loadState together decide whether a tap on the
 * header is honoured.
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
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.I18NBundle;
import com.mirario.shapequest.AppPreferences;
import com.mirario.shapequest.AssetCatalog;
import com.mirario.shapequest.FlowEvent;
import com.mirario.shapequest.PlatformBridge;
import com.mirario.shapequest.ShapeQuestGame;

/**
 * As a libGDX Screen, the host calls show() when this screen becomes current, render(delta) every
 * frame and dispose() at the end; pause, resume and hide do nothing here.
 */
public class AppsScreen implements Screen {

    private ShapeQuestGame game;
    private PlatformBridge platform;
    private com.badlogic.gdx.utils.viewport.Viewport viewport;
    private SpriteBatch batch;
    private AssetCatalog assets;
    private Skin skin;
    private I18NBundle strings;
    private String language;

    private Stage stage;
    /**
     * Set by backKeyListener and cleared at every show(). render() acts on it only while loadState
     * is APPS, so a press made during a purchase or restore stays recorded and takes effect once
     * the flow returns to APPS.
     */
    private boolean backKeyPressed = false;
    /**
     * True from showRestoring() until a success, failure or reset clears it; show() also clears it
     * when the restore row exists. While true, taps on the header icon and title are ignored.
     */
    private boolean restoring = false;
    /**
     * Stays 0 unless platform.hasTopPadding() is true at construction, in which case the header row
     * gets 30 units of top padding.
     */
    private float topPadding = 0;

    private Table rootTable;
    private Table contentTable;
    private Image headerIcon;
    private Label headerTitle;

    private String seeMoreUrl;
    private String appNameUrl;
    private String appNameShareText;
    /**
     * appRowTable, appIcon and textTable are reused for every row, so after buildAppList() they
     * refer only to the last row built; appIcon first holds the purchase icon. The widgets stay
     * reachable through their parent tables, not through these fields.
     */
    private Table appRowTable;
    private Image appIcon;
    private Table textTable;
    private Label appNameTitle;
    private Label appNameSubtitle;
    private Image appNameShareImage;
    /**
     * Reassigned for each app row; one instance is attached to both that row's icon and its text
     * table, so tapping either opens the same link.
     */
    private ClickListener openUrlListener;

    /**
     * Null when the purchase row was not built, and again after removePurchaseSection(); the
     * purchase helpers test this field before touching any purchase widget.
     */
    private Table purchaseTable;
    /**
     * Kept so showPurchaseThanks() can shrink these cells to 0 by 0; a Table still reserves cell
     * space for a hidden actor, so hiding the actor alone would leave a gap.
     */
    private Cell<TextButton> purchaseButtonCell;
    private Cell<Image> purchaseIconCell;
    private Image purchaseIcon;
    private TextButton purchaseButton;
    private Label purchaseTitle;
    private Label purchaseText;

    private String numberSearchUrl;
    private String numberSearchShareText;
    private Label numberSearchTitle;
    private Label numberSearchSubtitle;
    private Image numberSearchShareImage;

    private String wordSearchUrl;
    private String wordSearchShareText;
    private Label wordSearchTitle;
    private Label wordSearchSubtitle;
    private Image wordSearchShareImage;

    private String numberCrossUrl;
    private String numberCrossShareText;
    private Label numberCrossTitle;
    private Label numberCrossSubtitle;
    private Image numberCrossShareImage;

    private String circlesUrl;
    private String circlesShareText;
    private Label circlesTitle;
    private Label circlesSubtitle;
    private Image circlesShareImage;

    private String calculatorUrl;
    private String calculatorShareText;
    private Label calculatorTitle;
    private Label calculatorSubtitle;
    private Image calculatorShareImage;

    private String calculatorFullUrl;
    private String calculatorFullShareText;
    private Label calculatorFullTitle;
    private Label calculatorFullSubtitle;
    private Image calculatorFullShareImage;

    private String percentageUrl;
    private String percentageShareText;
    private Label percentageTitle;
    private Label percentageSubtitle;
    private Image percentageShareImage;

    private String percentageFullUrl;
    private String percentageFullShareText;
    private Label percentageFullTitle;
    private Label percentageFullSubtitle;
    private Image percentageFullShareImage;

    private String whenUrl;
    private String whenShareText;
    private Label whenTitle;
    private Label whenSubtitle;
    private Image whenShareImage;

    /**
     * Built only when platform.isOffline() is true at build time, otherwise it stays null and
     * every restore helper returns without doing anything.
     */
    private Table restoreTable;
    private String whenProUrl;
    private String whenProShareText;
    private Label whenProTitle;
    private Label whenProSubtitle;
    private Image whenProShareImage;
    private TextButton restoreButton;
    private Label restoreTitle;
    private Label restoreStatus;

    private Label seeMoreLabel;
    private Label seeMoreInfoLabel;
    private ScrollPane scrollPane;

    private Color backgroundColor;
    private Color iconColor;
    private Color titleColor;
    private Color linkColor;
    private Color buttonTextColor;

    /**
     * Returning false leaves the key event unhandled, so other listeners still receive it; this
     * listener only records the press and leaves the decision to render().
     */
    private InputListener backKeyListener = new InputListener() {
        @Override
        public boolean keyDown(InputEvent event, int keycode) {
            if (keycode == Keys.BACK) {
                backKeyPressed = true;
            }
            return false;
        }
    };

    /**
     * Reads every link and share string once, up front. A row is built only when its first string
     * is non-empty, so an empty string hides that app's row entirely. Every link call must
     * return non-null, because buildAppList() calls length() on each value with no null check.
     */
    public AppsScreen(ShapeQuestGame game) {
        this.game = game;
        this.platform = game.host;
        this.viewport = game.viewport;
        this.batch = game.batch;
        this.assets = game.assets;
        this.skin = assets.skin;
        this.strings = assets.getStrings();

        // The bundle's "lang" entry is the language argument passed to every link call below.
        this.language = strings.get("lang");
        if(platform.hasTopPadding()) {
            topPadding = 30.0f;
        }
        // These values are read once per instance; buildStage() runs once, so later changes on the
        // platform side do not reach the rows. In each pair below, the true result is the address
        // given to Gdx.net.openURI and the false result is the text appended after the app name
        // when sharing.
        seeMoreUrl = platform.getMoreAppsUrl();
        appNameUrl = platform.getAppLink(true, language);
        appNameShareText = platform.getAppLink(false, language);
        numberSearchUrl = platform.getNumberSearchLink(true, language);
        numberSearchShareText = platform.getNumberSearchLink(false, language);
        wordSearchUrl = platform.getWordSearchLink(true, language);
        wordSearchShareText = platform.getWordSearchLink(false, language);
        numberCrossUrl = platform.getNumberCrossLink(true, language);
        numberCrossShareText = platform.getNumberCrossLink(false, language);
        circlesUrl = platform.getCirclesLink(true, language);
        circlesShareText = platform.getCirclesLink(false, language);
        calculatorUrl = platform.getCalculatorLink(true, language);
        calculatorShareText = platform.getCalculatorLink(false, language);
        calculatorFullUrl = platform.getCalculatorFullLink(true, language);
        calculatorFullShareText = platform.getCalculatorFullLink(false, language);
        percentageUrl = platform.getPercentageLink(true, language);
        percentageShareText = platform.getPercentageLink(false, language);
        percentageFullUrl = platform.getPercentageFullLink(true, language);
        percentageFullShareText = platform.getPercentageFullLink(false, language);
        whenUrl = platform.getWhenLink(true, language);
        whenShareText = platform.getWhenLink(false, language);
        whenProUrl = platform.getWhenProLink(true, language);
        whenProShareText = platform.getWhenProLink(false, language);

        // Stores platform.getNumApps() as a string under NUM_APPS. This happens every time a
        // new AppsScreen is constructed, not on each show().
        game.preferences.setString(AppPreferences.PreferenceKey.NUM_APPS, String.valueOf(platform.getNumApps()));
    }

    /**
     * Called only from show() while stage is null, and stage is never set back to null, so the
     * widget tree is built once per instance. Passing the game's shared batch means
     * Stage.dispose() leaves that batch alone.
     */
    private void buildStage() {
        stage = new Stage(viewport, batch);
        stage.addListener(backKeyListener);

        rootTable = new Table();
        // setFillParent makes rootTable take the stage's size at each layout; top().left() pins
        // its contents to the upper left corner.
        rootTable.top().left().setFillParent(true);
        // The header must come first: it is rootTable's first row with two cells, and the scroll
        // row added in buildAppList() uses colspan(2) to span both.
        buildHeader();
        buildAppList();
        stage.addActor(rootTable);
    }

    private void buildHeader() {
        // topPadding is either 0 or 30; the side padding of 1 matches the scroll row below.
        rootTable.row().padLeft(1).padRight(1).padTop(topPadding).center();
        headerIcon = new Image(assets.getBackRegion());
        headerIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Ignored while a restore is pending, and when loadState is already MENU_INIT, the
                // value render() writes as it hands over to the menu, so a late tap cannot request
                // GOTO_MENU again during that switch.
                if(!restoring && game.loadState != FlowEvent.MENU_INIT) {
                    game.loadState = FlowEvent.GOTO_MENU;
                }
            }
        });
        rootTable.add(headerIcon).size(48.0f).padRight(10);
        headerTitle = new Label(strings.get("appName"), skin);
        // The title gets the same handler, so tapping the app name also returns to the menu.
        headerTitle.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if(!restoring && game.loadState != FlowEvent.MENU_INIT) {
                    game.loadState = FlowEvent.GOTO_MENU;
                }
            }
        });
        // expandX gives the title all remaining width, leaving the icon at 48 units plus 10 of
        // padding.
        rootTable.add(headerTitle).expandX().left();
    }

    /**
     * Sections appear top to bottom in this order: purchase row (only if ads are loaded and
     * nothing is bought), restore row (only when platform.isOffline()), the "see more" label, one
     * row per app with a non-empty string, and the info label that opens seeMoreUrl. This order
     * decides the layout, so keep it.
     */
    private void buildAppList() {
        contentTable = new Table();
        // Both conditions are checked once, at build time. show() may later remove this row when a
        // purchase is detected, but it is never added back because buildStage() does not run
        // again.
        if(platform.isAdsLoaded() && !platform.isPurchased()) {
            purchaseTable = new Table();
            purchaseTable.row().padTop(38.0f).left();
            appIcon = new Image(assets.getShapeQuestTexture());
            purchaseTable.add(appIcon).size(64.0f).top();
            textTable = new Table();
            // colspan(3) lets the title span the three cells of the next row: the text, the button
            // and the cart icon.
            textTable.row().colspan(3).left();
            purchaseTitle = new Label(strings.get("appName"), skin, "label-title");
            textTable.add(purchaseTitle);
            textTable.row().left();
            purchaseText = new Label(strings.get("purchaseFullVersion"), skin, "label-text");
            textTable.add(purchaseText);
            purchaseButton = new TextButton(strings.get("purchase"), skin, "button-small");
            purchaseButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // isPurchased() is rechecked at tap time so a purchase already made does not
                    // start another purchase flow.
                    if(!platform.isPurchased()) {
                        game.loadState = FlowEvent.APPS_PURCHASE;
                    }
                }
            });
            purchaseButtonCell = textTable.add(purchaseButton)
                    .size(151.72414f, 46.666668f).padRight(5);
            purchaseIcon = new Image(assets.getShoppingCartRegion());
            purchaseIcon.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    if(!platform.isPurchased()) {
                        game.loadState = FlowEvent.APPS_PURCHASE;
                    }
                }
            });
            // The cart icon requests the same APPS_PURCHASE event as the button, and its Cell is
            // kept so the icon can be collapsed as well.
            purchaseIconCell = textTable.add(purchaseIcon).size(48.0f);
            purchaseTable.add(textTable).padLeft(10.0f);
            contentTable.row();
            contentTable.add(purchaseTable);
        }

        // show() touches restoreButton whenever isOffline() is true, so isOffline() must give the
        // same answer at each show() as it gave here when the row was built.
        if(platform.isOffline()) {
            restoreTable = new Table();
            restoreTable.row().padTop(32.0f).center();
            restoreTitle = new Label(strings.get("restorePurchase"), skin);
            restoreTable.add(restoreTitle);
            restoreTable.row().center().padTop(5);
            restoreButton = new TextButton(strings.get("restore"), skin, "button-small");
            restoreButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // A disabled button, which showRestoreSuccess() and show() produce after a
                    // purchase, must not start another restore.
                    if(!restoreButton.isDisabled()) {
                        // While a restore is pending the button acts as "cancel"
                        if(game.loadState == FlowEvent.ON_STANDBY) {
                            game.loadState = FlowEvent.APPS_RESTORE_PURCHASE_CANCEL;
                        }
                        else {
                            game.loadState = FlowEvent.APPS_RESTORE_PURCHASE;
                        }
                    }
                }
            });
            restoreTable.add(restoreButton).size(162.96297f, 46.666668f);
            restoreTable.row().center().padTop(5);
            // Starts empty and hidden; the restore helpers fill it in and show it. Wrapping needs
            // a fixed cell width, hence width(427.2f) below.
            restoreStatus = new Label("", skin, "label-text");
            restoreStatus.setWrap(true);
            restoreStatus.setVisible(false);
            restoreTable.add(restoreStatus).width(427.2f);
            contentTable.row().center();
            contentTable.add(restoreTable);
            // Both branches end by opening a left-aligned row for seeMoreLabel; without the
            // restore row that new row carries the 38-unit top padding instead.
            contentTable.row().left();
        }
        else {
            contentTable.row().padTop(38.0f).left();
        }
        seeMoreLabel = new Label(strings.get("appsSeemore"), skin);
        contentTable.add(seeMoreLabel);

        // Each app block below follows this same shape: a link listener, a 64-unit icon, a title
        // and subtitle column, and a 48-unit share icon, added as a new content row with 38 units
        // of top padding. For example, if only numberSearchUrl and whenUrl are non-empty, exactly
        // two rows appear, with number search above the other.
        if(appNameUrl.length() > 0) {
            openUrlListener = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // The listener reads the field at tap time; the constructor assigned it once
                    // and nothing reassigns it.
                    Gdx.net.openURI(appNameUrl);
                }
            };
            appRowTable = new Table();
            appRowTable.row();
            appIcon = new Image(assets.getShapeQuestTexture());
            appIcon.addListener(openUrlListener);
            appRowTable.add(appIcon).size(64.0f).padTop(7).top();
            textTable = new Table();
            textTable.addListener(openUrlListener);
            // fill().expand() on the text rows and on the textTable cell lets the text take the
            // width between the icon and the share image, pushing the share image to the right
            // edge.
            textTable.row().left().fill().expand();
            appNameTitle = new Label(strings.get("appName"), skin, "label-title");
            textTable.add(appNameTitle);
            textTable.row().left().fill().expand();
            appNameSubtitle = new Label(strings.get("game"), skin, "label-text");
            textTable.add(appNameSubtitle);
            appRowTable.add(textTable).padLeft(10.0f).fill().expand();
            appNameShareImage = new Image(assets.getShareRegion());
            appNameShareImage.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // The shared body is the localized app name, the system line separator ("\n"
                    // on Android and Linux) and the share text, e.g. name + "\n" +
                    // appNameShareText.
                    platform.share(strings.get("share"), strings.get("appName") +
                            System.getProperty("line.separator") + appNameShareText);
                }
            });
            appRowTable.add(appNameShareImage).size(48.0f).center();
            contentTable.row().padTop(38.0f).left();
            // fill().expand() stretches the row across the content width so every share icon lines
            // up at the same right edge.
            contentTable.add(appRowTable).fill().expand();
        }

        // Same row shape as above with the number-search texture, title key and share text.
        if(numberSearchUrl.length() > 0) {
            openUrlListener = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    Gdx.net.openURI(numberSearchUrl);
                }
            };
            appRowTable = new Table();
            appRowTable.row();
            appIcon = new Image(assets.getNumberSearchTexture());
            appIcon.addListener(openUrlListener);
            appRowTable.add(appIcon).size(64.0f).padTop(7).top();
            textTable = new Table();
            textTable.addListener(openUrlListener);
            textTable.row().left().fill().expand();
            numberSearchTitle = new Label(strings.get("appNumberSearch"), skin, "label-title");
            textTable.add(numberSearchTitle);
            textTable.row().left().fill().expand();
            numberSearchSubtitle = new Label(strings.get("game"), skin, "label-text");
            textTable.add(numberSearchSubtitle);
            appRowTable.add(textTable).padLeft(10.0f).fill().expand();
            numberSearchShareImage = new Image(assets.getShareRegion());
            numberSearchShareImage.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    platform.share(strings.get("share"), strings.get("appNumberSearch") +
                            System.getProperty("line.separator") + numberSearchShareText);
                }
            });
            appRowTable.add(numberSearchShareImage).size(48.0f).center();
            contentTable.row().padTop(38.0f).left();
            contentTable.add(appRowTable).fill().expand();
        }

        // Same row shape with the word-search texture, title key and share text.
        if(wordSearchUrl.length() > 0) {
            openUrlListener = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    Gdx.net.openURI(wordSearchUrl);
                }
            };
            appRowTable = new Table();
            appRowTable.row();
            appIcon = new Image(assets.getWordSearchTexture());
            appIcon.addListener(openUrlListener);
            appRowTable.add(appIcon).size(64.0f).padTop(7).top();
            textTable = new Table();
            textTable.addListener(openUrlListener);
            textTable.row().left().fill().expand();
            wordSearchTitle = new Label(strings.get("appWordSearch"), skin, "label-title");
            textTable.add(wordSearchTitle);
            textTable.row().left().fill().expand();
            wordSearchSubtitle = new Label(strings.get("game"), skin, "label-text");
            textTable.add(wordSearchSubtitle);
            appRowTable.add(textTable).padLeft(10.0f).fill().expand();
            wordSearchShareImage = new Image(assets.getShareRegion());
            wordSearchShareImage.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    platform.share(strings.get("share"), strings.get("appWordSearch") +
                            System.getProperty("line.separator") + wordSearchShareText);
                }
            });
            appRowTable.add(wordSearchShareImage).size(48.0f).center();
            contentTable.row().padTop(38.0f).left();
            contentTable.add(appRowTable).fill().expand();
        }

        // Same row shape with the number-cross texture, title key and share text.
        if(numberCrossUrl.length() > 0) {
            openUrlListener = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    Gdx.net.openURI(numberCrossUrl);
                }
            };
            appRowTable = new Table();
            appRowTable.row();
            appIcon = new Image(assets.getNumberCrossTexture());
            appIcon.addListener(openUrlListener);
            appRowTable.add(appIcon).size(64.0f).padTop(7).top();
            textTable = new Table();
            textTable.addListener(openUrlListener);
            textTable.row().left().fill().expand();
            numberCrossTitle = new Label(strings.get("appNumberCross"), skin, "label-title");
            textTable.add(numberCrossTitle);
            textTable.row().left().fill().expand();
            numberCrossSubtitle = new Label(strings.get("game"), skin, "label-text");
            textTable.add(numberCrossSubtitle);
            appRowTable.add(textTable).padLeft(10.0f).fill().expand();
            numberCrossShareImage = new Image(assets.getShareRegion());
            numberCrossShareImage.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    platform.share(strings.get("share"), strings.get("appNumberCross") +
                            System.getProperty("line.separator") + numberCrossShareText);
                }
            });
            appRowTable.add(numberCrossShareImage).size(48.0f).center();
            contentTable.row().padTop(38.0f).left();
            contentTable.add(appRowTable).fill().expand();
        }

        if(circlesUrl.length() > 0) {
            openUrlListener = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    Gdx.net.openURI(circlesUrl);
                }
            };
            appRowTable = new Table();
            appRowTable.row();
            appIcon = new Image(assets.getCirclesTexture());
            appIcon.addListener(openUrlListener);
            // The icon's top padding here is 7/3, about 2.33 units, against 7 for the rows above
            // and 3.5 for the rows below.
            appRowTable.add(appIcon).size(64.0f).padTop(7.0f / 3.0f).top();
            textTable = new Table();
            textTable.addListener(openUrlListener);
            textTable.row().left().fill().expand();
            circlesTitle = new Label(strings.get("appCircles"), skin, "label-title");
            textTable.add(circlesTitle);
            textTable.row().left().fill().expand();
            circlesSubtitle = new Label(strings.get("game"), skin, "label-text");
            textTable.add(circlesSubtitle);
            appRowTable.add(textTable).padLeft(10.0f).fill().expand();
            circlesShareImage = new Image(assets.getShareRegion());
            circlesShareImage.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    platform.share(strings.get("share"), strings.get("appCircles") +
                            System.getProperty("line.separator") + circlesShareText);
                }
            });
            appRowTable.add(circlesShareImage).size(48.0f).center();
            contentTable.row().padTop(38.0f).left();
            contentTable.add(appRowTable).fill().expand();
        }

        // From this row on, the subtitle uses the "app" string instead of "game", and the icon's
        // top padding is 3.5.
        if(calculatorUrl.length() > 0) {
            openUrlListener = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    Gdx.net.openURI(calculatorUrl);
                }
            };
            appRowTable = new Table();
            appRowTable.row();
            appIcon = new Image(assets.getCalculatorTexture());
            appIcon.addListener(openUrlListener);
            appRowTable.add(appIcon).size(64.0f).padTop(3.5f).top();
            textTable = new Table();
            textTable.addListener(openUrlListener);
            textTable.row().left().fill().expand();
            calculatorTitle = new Label(strings.get("appCalculator"), skin, "label-title");
            textTable.add(calculatorTitle);
            textTable.row().left().fill().expand();
            calculatorSubtitle = new Label(strings.get("app"), skin, "label-text");
            textTable.add(calculatorSubtitle);
            appRowTable.add(textTable).padLeft(10.0f).fill().expand();
            calculatorShareImage = new Image(assets.getShareRegion());
            calculatorShareImage.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    platform.share(strings.get("share"), strings.get("appCalculator") +
                            System.getProperty("line.separator") + calculatorShareText);
                }
            });
            appRowTable.add(calculatorShareImage).size(48.0f).center();
            contentTable.row().padTop(38.0f).left();
            contentTable.add(appRowTable).fill().expand();
        }

        // Same row shape with the full calculator texture, title key and share text.
        if(calculatorFullUrl.length() > 0) {
            openUrlListener = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    Gdx.net.openURI(calculatorFullUrl);
                }
            };
            appRowTable = new Table();
            appRowTable.row();
            appIcon = new Image(assets.getCalculatorFullTexture());
            appIcon.addListener(openUrlListener);
            appRowTable.add(appIcon).size(64.0f).padTop(3.5f).top();
            textTable = new Table();
            textTable.addListener(openUrlListener);
            textTable.row().left().fill().expand();
            calculatorFullTitle = new Label(strings.get("appCalculatorFull"), skin, "label-title");
            textTable.add(calculatorFullTitle);
            textTable.row().left().fill().expand();
            calculatorFullSubtitle = new Label(strings.get("app"), skin, "label-text");
            textTable.add(calculatorFullSubtitle);
            appRowTable.add(textTable).padLeft(10.0f).fill().expand();
            calculatorFullShareImage = new Image(assets.getShareRegion());
            calculatorFullShareImage.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    platform.share(strings.get("share"), strings.get("appCalculatorFull") +
                            System.getProperty("line.separator") + calculatorFullShareText);
                }
            });
            appRowTable.add(calculatorFullShareImage).size(48.0f).center();
            contentTable.row().padTop(38.0f).left();
            contentTable.add(appRowTable).fill().expand();
        }

        // Same row shape with the percentage texture, title key and share text.
        if(percentageUrl.length() > 0) {
            openUrlListener = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    Gdx.net.openURI(percentageUrl);
                }
            };
            appRowTable = new Table();
            appRowTable.row();
            appIcon = new Image(assets.getPercentageTexture());
            appIcon.addListener(openUrlListener);
            appRowTable.add(appIcon).size(64.0f).padTop(3.5f).top();
            textTable = new Table();
            textTable.addListener(openUrlListener);
            textTable.row().left().fill().expand();
            percentageTitle = new Label(strings.get("appPercentage"), skin, "label-title");
            textTable.add(percentageTitle);
            textTable.row().left().fill().expand();
            percentageSubtitle = new Label(strings.get("app"), skin, "label-text");
            textTable.add(percentageSubtitle);
            appRowTable.add(textTable).padLeft(10.0f).fill().expand();
            percentageShareImage = new Image(assets.getShareRegion());
            percentageShareImage.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    platform.share(strings.get("share"), strings.get("appPercentage") +
                            System.getProperty("line.separator") + percentageShareText);
                }
            });
            appRowTable.add(percentageShareImage).size(48.0f).center();
            contentTable.row().padTop(38.0f).left();
            contentTable.add(appRowTable).fill().expand();
        }

        // Same row shape with the full percentage texture, title key and share text.
        if(percentageFullUrl.length() > 0) {
            openUrlListener = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    Gdx.net.openURI(percentageFullUrl);
                }
            };
            appRowTable = new Table();
            appRowTable.row();
            appIcon = new Image(assets.getPercentageFullTexture());
            appIcon.addListener(openUrlListener);
            appRowTable.add(appIcon).size(64.0f).padTop(3.5f).top();
            textTable = new Table();
            textTable.addListener(openUrlListener);
            textTable.row().left().fill().expand();
            percentageFullTitle = new Label(strings.get("appPercentageFull"), skin, "label-title");
            textTable.add(percentageFullTitle);
            textTable.row().left().fill().expand();
            percentageFullSubtitle = new Label(strings.get("app"), skin, "label-text");
            textTable.add(percentageFullSubtitle);
            appRowTable.add(textTable).padLeft(10.0f).fill().expand();
            percentageFullShareImage = new Image(assets.getShareRegion());
            percentageFullShareImage.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    platform.share(strings.get("share"), strings.get("appPercentageFull") +
                            System.getProperty("line.separator") + percentageFullShareText);
                }
            });
            appRowTable.add(percentageFullShareImage).size(48.0f).center();
            contentTable.row().padTop(38.0f).left();
            contentTable.add(appRowTable).fill().expand();
        }

        // Same row shape with the "when" texture, title key and share text.
        if(whenUrl.length() > 0) {
            openUrlListener = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    Gdx.net.openURI(whenUrl);
                }
            };
            appRowTable = new Table();
            appRowTable.row();
            appIcon = new Image(assets.getWhenTexture());
            appIcon.addListener(openUrlListener);
            appRowTable.add(appIcon).size(64.0f).padTop(3.5f).top();
            textTable = new Table();
            textTable.addListener(openUrlListener);
            textTable.row().left().fill().expand();
            whenTitle = new Label(strings.get("appWhen"), skin, "label-title");
            textTable.add(whenTitle);
            textTable.row().left().fill().expand();
            whenSubtitle = new Label(strings.get("app"), skin, "label-text");
            textTable.add(whenSubtitle);
            appRowTable.add(textTable).padLeft(10.0f).fill().expand();
            whenShareImage = new Image(assets.getShareRegion());
            whenShareImage.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    platform.share(strings.get("share"), strings.get("appWhen") +
                            System.getProperty("line.separator") + whenShareText);
                }
            });
            appRowTable.add(whenShareImage).size(48.0f).center();
            contentTable.row().padTop(38.0f).left();
            contentTable.add(appRowTable).fill().expand();
        }

        // Last app row; same shape with the "when pro" texture, title key and share text.
        if(whenProUrl.length() > 0) {
            openUrlListener = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    Gdx.net.openURI(whenProUrl);
                }
            };
            appRowTable = new Table();
            appRowTable.row();
            appIcon = new Image(assets.getWhenProTexture());
            appIcon.addListener(openUrlListener);
            appRowTable.add(appIcon).size(64.0f).padTop(3.5f).top();
            textTable = new Table();
            textTable.addListener(openUrlListener);
            textTable.row().left().fill().expand();
            whenProTitle = new Label(strings.get("appWhenPro"), skin, "label-title");
            textTable.add(whenProTitle);
            textTable.row().left().fill().expand();
            whenProSubtitle = new Label(strings.get("app"), skin, "label-text");
            textTable.add(whenProSubtitle);
            appRowTable.add(textTable).padLeft(10.0f).fill().expand();
            whenProShareImage = new Image(assets.getShareRegion());
            whenProShareImage.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    platform.share(strings.get("share"), strings.get("appWhenPro") +
                            System.getProperty("line.separator") + whenProShareText);
                }
            });
            appRowTable.add(whenProShareImage).size(48.0f).center();
            contentTable.row().padTop(38.0f).left();
            contentTable.add(appRowTable).fill().expand();
        }

        // The info label closes the list on its own centred row; it opens seeMoreUrl, the address
        // read from getMoreAppsUrl() in the constructor.
        contentTable.row().padTop(38.0f).center();
        seeMoreInfoLabel = new Label(strings.get("appsSeemoreInfo"), skin, "label-text");
        seeMoreInfoLabel.setWrap(true);
        seeMoreInfoLabel.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Gdx.net.openURI(seeMoreUrl);
            }
        });
        // setWrap only breaks lines once the cell has a width, so the label is fixed at 456 units.
        contentTable.add(seeMoreInfoLabel).width(456.0f);
        scrollPane = new ScrollPane(contentTable);
        // Horizontal scrolling is off and vertical scrolling on, so the list only scrolls up and
        // down.
        scrollPane.setScrollingDisabled(true, false);
        // colspan(2) spans the header's icon and title cells; expandY gives the pane all height
        // left below the header, minus 30 of bottom padding.
        rootTable.row().colspan(2).expandY().padLeft(1).padRight(1).padBottom(30).center().top();
        rootTable.add(scrollPane);
    }

    private void loadBackgroundColor() {
        // Read at every show() and used by render() to clear the screen, so it must run before the
        // first render().
        backgroundColor = assets.getBackgroundColor();
    }

    /**
     * Row widgets exist only when their row was built, so each one is null-checked. Subtitles use
     * the title colour; only seeMoreInfoLabel uses linkColor. purchaseTable being non-null stands
     * in for all purchase widgets, and restoreTable for all restore widgets.
     */
    private void applyColors() {
        // Colours are fetched again at every show() and applied to the existing widgets, so a
        // colour change in the asset catalog takes effect the next time the screen is shown.
        iconColor = assets.getIconColor();
        titleColor = assets.getTextColor();
        linkColor = assets.getLinkColor();
        buttonTextColor = assets.getButtonTextColor();
        headerIcon.setColor(iconColor);
        if(appNameShareImage != null) {
            appNameShareImage.setColor(iconColor);
        }
        if(numberSearchShareImage != null) {
            numberSearchShareImage.setColor(iconColor);
        }
        if(wordSearchShareImage != null) {
            wordSearchShareImage.setColor(iconColor);
        }
        if(numberCrossShareImage != null) {
            numberCrossShareImage.setColor(iconColor);
        }
        if(circlesShareImage != null) {
            circlesShareImage.setColor(iconColor);
        }
        if(calculatorShareImage != null) {
            calculatorShareImage.setColor(iconColor);
        }
        if(calculatorFullShareImage != null) {
            calculatorFullShareImage.setColor(iconColor);
        }
        if(percentageShareImage != null) {
            percentageShareImage.setColor(iconColor);
        }
        if(percentageFullShareImage != null) {
            percentageFullShareImage.setColor(iconColor);
        }
        if(whenShareImage != null) {
            whenShareImage.setColor(iconColor);
        }
        if(whenProShareImage != null) {
            whenProShareImage.setColor(iconColor);
        }
        headerTitle.setColor(titleColor);
        seeMoreLabel.setColor(titleColor);
        if(appNameTitle != null) {
            appNameTitle.setColor(titleColor);
        }
        if(appNameSubtitle != null) {
            appNameSubtitle.setColor(titleColor);
        }
        if(numberSearchTitle != null) {
            numberSearchTitle.setColor(titleColor);
        }
        if(numberSearchSubtitle != null) {
            numberSearchSubtitle.setColor(titleColor);
        }
        if(wordSearchTitle != null) {
            wordSearchTitle.setColor(titleColor);
        }
        if(wordSearchSubtitle != null) {
            wordSearchSubtitle.setColor(titleColor);
        }
        if(numberCrossTitle != null) {
            numberCrossTitle.setColor(titleColor);
        }
        if(numberCrossSubtitle != null) {
            numberCrossSubtitle.setColor(titleColor);
        }
        if(circlesTitle != null) {
            circlesTitle.setColor(titleColor);
        }
        if(circlesSubtitle != null) {
            circlesSubtitle.setColor(titleColor);
        }
        if(calculatorTitle != null) {
            calculatorTitle.setColor(titleColor);
        }
        if(calculatorSubtitle != null) {
            calculatorSubtitle.setColor(titleColor);
        }
        if(calculatorFullTitle != null) {
            calculatorFullTitle.setColor(titleColor);
        }
        if(calculatorFullSubtitle != null) {
            calculatorFullSubtitle.setColor(titleColor);
        }
        if(percentageTitle != null) {
            percentageTitle.setColor(titleColor);
        }
        if(percentageSubtitle != null) {
            percentageSubtitle.setColor(titleColor);
        }
        if(percentageFullTitle != null) {
            percentageFullTitle.setColor(titleColor);
        }
        if(percentageFullSubtitle != null) {
            percentageFullSubtitle.setColor(titleColor);
        }
        if(whenTitle != null) {
            whenTitle.setColor(titleColor);
        }
        if(whenSubtitle != null) {
            whenSubtitle.setColor(titleColor);
        }
        if(whenProTitle != null) {
            whenProTitle.setColor(titleColor);
        }
        if(whenProSubtitle != null) {
            whenProSubtitle.setColor(titleColor);
        }
        seeMoreInfoLabel.setColor(linkColor);
        if(purchaseTable != null) {
            purchaseTitle.setColor(titleColor);
            purchaseText.setColor(titleColor);
            purchaseIcon.setColor(iconColor);
            purchaseButton.getLabel().setColor(buttonTextColor);
        }
        if(restoreTable != null) {
            restoreTitle.setColor(titleColor);
            restoreStatus.setColor(titleColor);
            restoreButton.getLabel().setColor(buttonTextColor);
        }
    }

    /**
     * Detaches the row from contentTable and nulls the field so applyColors() and
     * showPurchaseThanks() skip it; a second call does nothing.
     */
    private void removePurchaseSection() {
        if(purchaseTable != null) {
            purchaseTable.remove();
            purchaseTable = null;
        }
    }

    /**
     * Replaces the pitch text with the thanks string and collapses the button and cart cells;
     * invalidateHierarchy makes the tables lay out again with the zeroed cells.
     */
    private void showPurchaseThanks() {
        if(purchaseTable != null) {
            purchaseText.setText(strings.get("thanks"));
            purchaseButtonCell.size(0, 0);
            purchaseButton.setVisible(false);
            purchaseButton.invalidateHierarchy();
            purchaseIconCell.size(0, 0);
            purchaseIcon.setVisible(false);
            purchaseIcon.invalidateHierarchy();
        }
    }

    /**
     * The button stays enabled but reads "cancel"; while loadState is ON_STANDBY its listener
     * sends APPS_RESTORE_PURCHASE_CANCEL instead of starting another restore. The 38-unit bottom
     * padding makes room below the visible status line.
     */
    private void showRestoring() {
        if(restoreTable != null) {
            restoring = true;
            restoreButton.setText(strings.get("cancel"));
            restoreButton.setDisabled(false);
            restoreStatus.setText(strings.get("restoring"));
            restoreStatus.setVisible(true);
            restoreTable.padBottom(38.0f);
        }
    }

    /**
     * Disabling the button stops the restore from being repeated once the purchase is confirmed.
     */
    private void showRestoreSuccess() {
        if(restoreTable != null) {
            restoring = false;
            restoreButton.setText(strings.get("restore"));
            restoreButton.setDisabled(true);
            restoreStatus.setText(strings.get("restoredPurchase"));
            restoreStatus.setVisible(true);
            restoreTable.padBottom(38.0f);
        }
    }

    /**
     * The button is re-enabled with its normal label so the user can retry; the failure message
     * stays visible.
     */
    private void showRestoreFailed() {
        if(restoreTable != null) {
            restoring = false;
            restoreButton.setText(strings.get("restore"));
            restoreButton.setDisabled(false);
            restoreStatus.setText(strings.get("restoredFail"));
            restoreStatus.setVisible(true);
            restoreTable.padBottom(38.0f);
        }
    }

    /**
     * Calls platform.exitApp() before resetting the row to its idle look: "restore" text, enabled,
     * status hidden, no padding.
     */
    private void resetRestoreState() {
        if(restoreTable != null) {
            platform.exitApp();
            restoring = false;
            restoreButton.setText(strings.get("restore"));
            restoreButton.setDisabled(false);
            restoreStatus.setText("");
            restoreStatus.setVisible(false);
            restoreTable.padBottom(0);
        }
    }

    @Override
    public void show() {
        // Clears a Back press left over from a previous visit, so returning here does not bounce
        // straight back to the menu.
        backKeyPressed = false;
        if(stage == null) {
            buildStage();
        }
        else {
            // On return visits the existing tree is kept and only the scroll position is reset to
            // the top.
            scrollPane.setScrollY(0);
        }
        // A purchase made since the row was built removes the purchase offer.
        if(platform.isPurchased()) {
            removePurchaseSection();
        }
        // The restore row is rebuilt from isPurchased() alone, which overwrites whatever a
        // previous visit left, including a pending "cancel" label.
        if(platform.isOffline()) {
            restoring = false;
            restoreButton.setText(strings.get("restore"));
            if(platform.isPurchased()) {
                restoreButton.setDisabled(true);
                restoreStatus.setText(strings.get("restoredPurchase"));
                restoreStatus.setVisible(true);
                restoreTable.padBottom(38.0f);
            }
            else {
                restoreButton.setDisabled(false);
                restoreStatus.setText("");
                restoreStatus.setVisible(false);
                restoreTable.padBottom(0);
            }
        }
        loadBackgroundColor();
        applyColors();
        // Set last, once the widgets and colours are ready; without it the stage receives no taps
        // or keys.
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void render(float delta) {
        // Uses the colour loaded in show(); the screen is cleared, then the stage is updated and
        // drawn, before any state change is handled.
        Gdx.gl.glClearColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.act(delta);
        stage.draw();

        // Each branch that handles a one-shot event first writes a new loadState, so it runs once.
        // Worked trace: a purchase tap sets APPS_PURCHASE; the next frame writes ON_STANDBY and
        // hides the banner; when loadState later becomes APPS_PURCHASE_COMPLETED, a value this
        // class never writes, the next frame writes APPS and shows the thanks.
        switch(game.loadState) {
            case APPS:
                if(backKeyPressed) {
                    // Back is honoured only in the idle APPS state; otherwise the flag waits.
                    game.loadState = FlowEvent.MENU_INIT;
                    game.screenManager.setScreen(ScreenId.MENU);
                }
                break;
            case APPS_PURCHASE:
                // ON_STANDBY falls to the default branch, so the screen idles until a completion,
                // failure or cancel value is written.
                game.loadState = FlowEvent.ON_STANDBY;
                platform.hideBanner();
                break;
            case APPS_PURCHASE_COMPLETED:
                game.loadState = FlowEvent.APPS;
                showPurchaseThanks();
                // Both helpers return early when their table is null, so calling both is correct
                // whichever rows exist.
                showRestoreSuccess();
                break;
            case APPS_PURCHASE_CANCEL:
                game.loadState = FlowEvent.APPS;
                break;
            case APPS_RESTORE_PURCHASE:
                game.loadState = FlowEvent.ON_STANDBY;
                // The row switches to its pending look before the platform call below.
                showRestoring();
                platform.startGame();
                break;
            case APPS_RESTORE_PURCHASE_COMPLETED:
                game.loadState = FlowEvent.APPS;
                showPurchaseThanks();
                showRestoreSuccess();
                break;
            case APPS_RESTORE_PURCHASE_FAILED:
                game.loadState = FlowEvent.APPS;
                showRestoreFailed();
                break;
            case APPS_RESTORE_PURCHASE_CANCEL:
                game.loadState = FlowEvent.APPS;
                // resetRestoreState() also calls platform.exitApp() before restoring the idle
                // look.
                resetRestoreState();
                break;
            case GOTO_MENU:
                game.loadState = FlowEvent.MENU_INIT;
                game.screenManager.setScreen(ScreenId.MENU);
                break;
            case GOTO_MENU_ERROR:
                // The error value travels on to the menu screen in place of MENU_INIT.
                game.loadState = FlowEvent.MENU_ERROR;
                game.screenManager.setScreen(ScreenId.MENU);
                break;
            default:
                // Other values, including ON_STANDBY and MENU_INIT, leave loadState unchanged.
                break;
        }
    }

    @Override
    public void resize(int width, int height) {
        // The third argument centres the camera on the new viewport size.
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
        // stage is null when show() was never called, because buildStage() runs only from show().
        if (stage != null) {
            stage.dispose();
        }
    }
}
