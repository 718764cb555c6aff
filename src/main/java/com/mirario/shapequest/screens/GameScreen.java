/*
 * Runs the play screen of a grid word search whose words are rows of numbered symbol images.
 * render steps a state machine on game.loadState that restores or requests a puzzle, builds the
 * scene2d HUD (grid, counters and a two-row word panel), runs play and hands control back to the
 * menu. The touch listener only marks the drag's highlighter line with an ArrowState and asks the
 * solver about each new end tile; updateHud applies those states once per frame. Grid tiles, word
 * rows and lines come from pools and are reused across puzzles, and tileList maps each symbol
 * position to its grid tile.
 */
package com.mirario.shapequest.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.mirario.shapequest.AppPreferences;
import com.mirario.shapequest.AssetCatalog;
import com.mirario.shapequest.FlowEvent;
import com.mirario.shapequest.PlatformBridge;
import com.mirario.shapequest.ShapeQuestGame;
import com.mirario.shapequest.widgets.ArrowState;
import com.mirario.shapequest.widgets.DirectionArrow;
import com.mirario.shapequest.widgets.GridTable;
import com.mirario.shapequest.widgets.TileImage;
import com.mirario.shapequest.logic.Symbol;
import com.mirario.shapequest.logic.Word;
import com.mirario.shapequest.logic.WordPuzzleBuilder;

/**
 * Holds the puzzle data copied from the solver (gridRows, gridCols, gridSymbols, wordList) next to
 * the actors built from it. render rebuilds or refills those actors whenever the solver hands over
 * a new or a loaded puzzle.
 */
public class GameScreen implements Screen {
    private ShapeQuestGame game;

    private PlatformBridge platform;
    private AssetCatalog resources;
    private WordPuzzleBuilder solver;

    private Skin skin;
    private I18NBundle bundle;

    /**
     * Pixels per density-independent unit. resolveTileSize and initializeScene multiply every dp
     * size by it.
     */
    private float densityScale;

    /**
     * Pixels kept free under the word panel. It stays zero unless the platform reports an inset.
     */
    private float bottomInset = 0;
    private float uiScale = 1;
    private boolean isPortrait = false;
    private boolean isLarge = false;
    /**
     * Columns and rows subtracted from the fitted grid size in GAME_CREATE. resolveTileSize sets
     * them from the difficulty, the orientation and the screen size.
     */
    private int extraCols = 0;
    private int extraRows = 0;
    private boolean exitRequested = false;
    /**
     * Rotation of the standby spinner in degrees. Each ON_STANDBY frame counts it down by 2, and
     * it resets to 360 once it drops below zero.
     */
    private float spinnerAngle = 360;

    /**
     * Set when the new puzzle's grid size or word count differs from the previous one. GAME_INIT
     * then discards and rebuilds the actors instead of refilling them.
     */
    private boolean rebuildGridFlag = false;
    private boolean rebuildWordsFlag = false;

    /**
     * Position of the lifted tile in the end animation, as a slot in rowList and a tile index
     * within that row, plus the time since the tile was lifted.
     */
    private int endAnimRow = 0;
    private int endAnimCol = 0;
    private float endAnimTimer = 0;

    /**
     * Seconds played on the current puzzle. It is copied to solver.elapsedTime on every playing
     * frame and restored from it when a saved game loads.
     */
    public float elapsedTime = 0;

    private int viewWidth;
    private int viewHeight;

    private OrthographicCamera camera;
    private Viewport viewport;
    private SpriteBatch batch;
    private Stage stage;

    private Table hudTable;
    private Table standbyTable;
    private Table topBarTable;
    private Table gridTable;
    private Table wordTable;

    private GridTable currentRow;
    private TileImage tile;
    private TileImage hintTile;

    private DirectionArrow selectionLine;
    private DirectionArrow pathLine;
    private DirectionArrow clueLine;

    private Cell clueCell;
    private Image clueIcon;
    private Image backIcon;
    private Image spinnerImage;
    private ScrollPane scrollPane;
    private Label titleLabel;
    private Label elapsedLabel;
    private Label progressLabel;

    /**
     * Grid size requested from generatePuzzle, fitted to the screen in GAME_CREATE.
     */
    private int visibleColumns;
    private int visibleRows;

    /**
     * Tile edge in dp picked by resolveTileSize. cellSize is the same edge in pixels and is the
     * unit for grid cells, word tiles, lines and the layout fit.
     */
    private float tileSize;
    private float iconWidth;
    private float clueIconHeight;
    private float backIconHeight;
    private float highlightSize;
    private float cellSize;
    private float gridLineWidth;
    private float gridLineOffset;
    private float padding;
    private float rightPadding;

    private Color backgroundColor;
    private Color accentColor;
    private Color textColor;
    private Color tileColor;
    private Color swapColor;
    /**
     * Highlight colors for found words, one fewer than HIGHLIGHT_COLORS. paletteIndex points at
     * the color the next line will take.
     */
    private Color[] palette;
    private int paletteIndex;

    private TextureRegion gridRegion;
    /**
     * Symbols of the grid in row-major order as the solver hands them over, at index row *
     * gridCols + column, the same index tileList uses.
     */
    private Array<Symbol> gridSymbols;
    /**
     * Words of the puzzle in solver order. Each word's value holds its symbols with their grid
     * positions, and this screen only reads the found flags.
     */
    private Array<Word> wordList;
    private Word currentWord;

    /**
     * Set once touchDragged reports a found word. It blocks further drag events and keeps touchUp
     * from discarding the line.
     */
    private boolean wordSelectionDone = false;
    /**
     * Pending save. saveIfRequested clears it only when the platform is not already saving, so a
     * request made during a save is retried on a later playing frame.
     */
    private boolean saveRequested = false;
    /**
     * Found words already shown in the word panel. updateHud compares it with solver.foundCount to
     * know when to reorder the rows.
     */
    private int foundWords = 0;
    /**
     * Next rowList slot for an unfound word and for a found word during the reorder in updateHud.
     */
    private int unfoundSlot;
    private int foundSlot;

    /**
     * How long the end animation runs before the menu opens. It is compared with stateTimer, which
     * show() resets and only waitGameOverComplete advances.
     */
    private float endAnimDuration = 0;
    private float stateTimer = 0;

    private float endAnimOffset = 0;
    /**
     * blinkTimer paces the 0.5 s toggles of the hinted tile; hintTimer limits the whole blink to 4
     * s.
     */
    private float blinkTimer = 0;
    private float hintTimer = 0;

    /**
     * Tiles of the current drag: the tile where it began, the tile its line reaches now, and the
     * last end tile handled, so repeated drag events over the same tile do nothing.
     */
    private TileImage startTile;
    private TileImage endTile;
    private TileImage lastTile;

    private int wordCount;
    private String modeId;
    private String difficultyId;
    private String themeId;
    private String colorId;

    private int minSymbolGroup;
    private int maxSymbolGroup;

    // No format yet, so the first loadVisualSettings builds the found words' highlights in the
    // stored one, which may be 0.
    private int highlighterFormat = -1;
    private boolean showClueIcon = true;
    private boolean showElapsedTime = false;
    private boolean showGrid = true;
    private boolean showEndAnimation = true;

    private int gridRows;
    private int gridCols;
    private int elapsedHours;
    private int elapsedMinutes;
    private int elapsedSeconds;
    /**
     * Shared scratch values and loop counters. Many methods reuse them, so a method that loops on
     * loopI or loopJ must not call, inside that loop, another method that sets them.
     */
    private int scratchInt;
    private float scratchFloat;
    private Vector2 tmpVector;
    private StringBuilder timeBuilder;

    /**
     * Word rows by slot. Slot 2k is column k of the panel's upper row, and slot 2k+1 is column k
     * of its lower row.
     */
    private Array<GridTable> rowList;
    private Pool<GridTable> rowPool;
    /**
     * Grid tiles in row-major order, so a grid tile's frame equals its index here.
     */
    private Array<TileImage> tileList;
    private Pool<TileImage> tilePool;

    /**
     * pathLines holds the per-tile lines of the drag in progress in highlighter format 1. lineList
     * holds every line that stays on screen, the found words' lines among them.
     */
    private Array<DirectionArrow> pathLines;
    private Array<DirectionArrow> lineList;
    private Pool<DirectionArrow> linePool;

    private int startCol;
    private int startRow;
    private int endCol;
    private int endRow;
    private int pathStep;
    private int pathLength;
    private int loopI;
    private int loopJ;
    private int tileIndex;

    public GameScreen(ShapeQuestGame game) {
        this.game = game;
        this.platform = game.host;
        this.resources = game.assets;
        this.solver = game.logic;
        this.skin = this.resources.skin;
        this.bundle = this.resources.getStrings();
        this.densityScale = game.density;
        this.modeId = "0";
        this.difficultyId = "0";
        this.viewWidth = Gdx.graphics.getWidth();
        this.viewHeight = Gdx.graphics.getHeight();
        this.uiScale = this.platform.getScale();
        this.isPortrait = this.platform.isPortrait();
        this.isLarge = this.platform.isLarge();
        // The inset is scaled by the density rounded up, so a density of 2.625 multiplies it by 3.
        if (this.platform.hasBottomInset()) {
            this.bottomInset = this.platform.getBottomInset() * ((float) Math.ceil(this.densityScale));
        }
        // The camera origin is at the bottom left with one unit per pixel; ScreenViewport keeps
        // that mapping when the window is resized.
        this.camera = new OrthographicCamera();
        this.camera.setToOrtho(false, this.viewWidth, this.viewHeight);
        this.camera.update();
        this.viewport = new ScreenViewport(this.camera);
        this.batch = new SpriteBatch();
        this.batch.setProjectionMatrix(this.camera.combined);
        this.rowList = new Array<>();
        // Pools recycle actors between puzzles. tilePool serves both grid tiles and word-panel
        // tiles.
        this.rowPool = new Pool<GridTable>() {
            @Override
            protected GridTable newObject() {
                return new GridTable(GameScreen.this.resources.getGridLinesRegion(), GameScreen.this.resources.getStrikethroughRegion(), GameScreen.this.densityScale);
            }
        };
        this.tileList = new Array<>();
        this.tilePool = new Pool<TileImage>() {
            @Override
            protected TileImage newObject() {
                return new TileImage();
            }
        };
        this.pathLines = new Array<>();
        this.lineList = new Array<>();
        this.linePool = new Pool<DirectionArrow>() {
            @Override
            protected DirectionArrow newObject() {
                return new DirectionArrow();
            }
        };
        this.timeBuilder = new StringBuilder();
        // One slot fewer than HIGHLIGHT_COLORS, because initializeColorPalette fills it from index
        // 1 on, or with a single chosen color.
        this.palette = new Color[AppPreferences.HIGHLIGHT_COLORS.length - 1];
    }

    /**
     * Refills the existing word rows in word order with pooled tiles. It runs when the new puzzle
     * has as many words as the last, so rowList already holds one row per word. The scroll is
     * reset so the panel opens at its left edge.
     */
    private void populateWordList() {
        this.scrollPane.setScrollX(0.0f);
        this.loopI = 0;
        while (this.loopI < this.wordList.size) {
            this.currentWord = this.wordList.get(this.loopI);
            this.currentRow = this.rowList.get(this.loopI);
            this.currentRow.reset();
            while (this.currentRow.tiles.size > 0) {
                this.tilePool.free(this.currentRow.tiles.pop());
            }
            this.currentRow.setColumnWidth(this.cellSize);
            this.currentRow.row().left().width(this.cellSize).height(this.cellSize);
            this.loopJ = 0;
            while (this.loopJ < this.currentWord.value.size) {
                this.tile = this.tilePool.obtain();
                // A word tile gets its symbol image and the symbol's grid position as its frame.
                // That frame later leads back to the grid tile for hints and for the end
                // animation.
                this.tile.setFrame(this.resources.getNumberedRegion(this.currentWord.value.get(this.loopJ).value), this.currentWord.value.get(this.loopJ).position, this.tileColor);
                this.currentRow.add(this.tile);
                this.loopJ++;
            }
            this.loopI++;
        }
    }

    /**
     * The tiles are taken out of gridTable before they go back to the pool, so a tile taken from
     * the pool later is not also still shown in the grid.
     */
    private void clearGrid() {
        this.gridTable.clearChildren();
        while (this.tileList.size > 0) {
            this.tilePool.free(this.tileList.pop());
        }
    }

    /**
     * Frees every word row and its tiles and drops the single-word padding, leaving rowList empty
     * for populateWordTable to fill.
     */
    private void clearWordList() {
        this.scrollPane.setScrollX(0.0f);
        this.wordTable.clearChildren();
        this.wordTable.padTop(0.0f).padBottom(0.0f);
        while (this.rowList.size > 0) {
            this.currentRow = this.rowList.pop();
            while (this.currentRow.tiles.size > 0) {
                this.tilePool.free(this.currentRow.tiles.pop());
            }
            this.rowPool.free(this.currentRow);
        }
    }

    /**
     * Takes every lasting line off the stage and back to the pool. selectionLine serves as the
     * loop's temporary and is left null, so updateHud has no selection to process afterwards.
     */
    private void clearHighlightLines() {
        while (this.lineList.size > 0) {
            this.selectionLine = this.lineList.pop();
            this.selectionLine.remove();
            this.linePool.free(this.selectionLine);
        }
        this.selectionLine = null;
    }

    /**
     * Drops the hint line and makes the hinted grid tile visible again, so the next puzzle starts
     * with no hint showing.
     */
    private void clearLiveHint() {
        if (this.clueLine != null) {
            this.clueLine.remove();
            this.linePool.free(this.clueLine);
            this.clueLine = null;
        }
        if (this.hintTile != null) {
            this.hintTile.setVisible(true);
            this.hintTile = null;
        }
    }

    /**
     * Redraws a line for every found word in the current highlighter format. Format 1 puts one
     * short line on each tile of the word; any other format draws one line from the word's first
     * tile to its last. Each word takes the next palette color, so both formats use one color per
     * word.
     */
    private void populateHighlightLines() {
        this.loopI = 0;
        while (this.loopI < this.wordList.size) {
            this.currentWord = this.wordList.get(this.loopI);
            if (this.currentWord.found) {
                if (this.highlighterFormat == 1) {
                    this.loopJ = 0;
                    while (this.loopJ < this.currentWord.value.size) {
                        this.selectionLine = this.linePool.obtain();
                        // The symbol's position indexes tileList directly, which gives the grid
                        // tile under it.
                        this.selectionLine.show(this.resources.getHighlighterPatch(), this.palette[this.paletteIndex], this.tileList.get(this.currentWord.value.get(this.loopJ).position), this.highlightSize);
                        this.selectionLine.state = ArrowState.ON_STAGE;
                        this.stage.addActor(this.selectionLine);
                        this.lineList.add(this.selectionLine);
                        this.loopJ++;
                    }
                    advanceColorIndex();
                } else {
                    this.selectionLine = this.linePool.obtain();
                    this.selectionLine.show(this.resources.getHighlighterPatch(), this.palette[this.paletteIndex], this.tileList.get(this.currentWord.value.get(0).position), this.highlightSize);
                    this.selectionLine.place(this.tileList.get(this.currentWord.value.get(this.currentWord.value.size - 1).position));
                    this.selectionLine.state = ArrowState.ON_STAGE;
                    this.stage.addActor(this.selectionLine);
                    this.lineList.add(this.selectionLine);
                    advanceColorIndex();
                }
                this.selectionLine = null;
            }
            this.loopI++;
        }
    }

    /**
     * Rebuilds the per-tile line of the drag from startTile to endTile. tileList is row-major, so
     * a move of one cell is a fixed index step: ±1 along a row, ±gridCols between rows, and
     * gridCols ± 1 on a diagonal. For example, with gridCols 6, a start at column 1 row 0 (index
     * 1) and an end at column 3 row 2 give step 7 and length 3, which lights indices 1, 8 and 15.
     */
    private void showHighlightPath() {
        if (!(this.startTile == null || this.endTile == null)) {
            this.startCol = this.startTile.column;
            this.startRow = this.startTile.row;
            this.endCol = this.endTile.column;
            this.endRow = this.endTile.row;
            clearHighlightPath();
            // step through the flat tile list along the dragged direction
            if (this.startCol == this.endCol) {
                this.pathLength = Math.abs(this.startRow - this.endRow) + 1;
                if (this.startRow < this.endRow) {
                    this.pathStep = this.gridCols;
                } else {
                    this.pathStep = -this.gridCols;
                }
            } else if (this.startRow == this.endRow) {
                this.pathLength = Math.abs(this.startCol - this.endCol) + 1;
                if (this.startCol < this.endCol) {
                    this.pathStep = 1;
                } else {
                    this.pathStep = -1;
                }
            } else if (this.startCol < this.endCol) {
                this.pathLength = Math.abs(this.startCol - this.endCol) + 1;
                if (this.startRow < this.endRow) {
                    this.pathStep = this.gridCols + 1;
                } else {
                    this.pathStep = (-this.gridCols) + 1;
                }
            } else {
                this.pathLength = Math.abs(this.startCol - this.endCol) + 1;
                if (this.startRow < this.endRow) {
                    this.pathStep = this.gridCols - 1;
                } else {
                    this.pathStep = (-this.gridCols) - 1;
                }
            }
            this.tileIndex = this.startTile.frame;
            for (this.loopI = 0; this.loopI < this.pathLength; this.loopI++) {
                this.pathLine = this.linePool.obtain();
                this.pathLine.show(this.resources.getHighlighterPatch(), this.palette[this.paletteIndex], this.tileList.get(this.tileIndex), this.highlightSize);
                this.pathLine.state = ArrowState.ON_STAGE;
                this.pathLines.add(this.pathLine);
                this.stage.addActor(this.pathLine);
                this.tileIndex += this.pathStep;
            }
        }
    }

    private void clearHighlightPath() {
        while (this.pathLines.size > 0) {
            this.pathLine = this.pathLines.pop();
            this.pathLine.remove();
            this.linePool.free(this.pathLine);
        }
    }

    /**
     * Draws only the inner lines: gridRows - 1 horizontal and gridCols - 1 vertical, one at each
     * cell boundary of gridTable, shifted by half a line width so each line centres on its
     * boundary. It runs before stage.draw, so tiles and highlights are painted over the lines. For
     * example, 10 rows of 126 px give 9 horizontal lines, at y + 126, y + 252 and so on.
     */
    private void drawGridLines() {
        this.batch.begin();
        for (this.loopI = 1; this.loopI < this.gridRows; this.loopI++) {
            this.batch.draw(this.gridRegion, this.gridTable.getX() - this.gridLineOffset, (this.gridTable.getY() + (this.cellSize * this.loopI)) - this.gridLineOffset, this.gridTable.getWidth() + this.gridLineWidth, this.gridLineWidth);
        }
        for (this.loopI = 1; this.loopI < this.gridCols; this.loopI++) {
            this.batch.draw(this.gridRegion, (this.gridTable.getX() + (this.cellSize * this.loopI)) - this.gridLineOffset, this.gridTable.getY() - this.gridLineOffset, this.gridLineWidth, this.gridTable.getHeight());
        }
        this.batch.end();
    }

    /**
     * Points the hint at the first tile of rowList slot 0. After the reorder in updateHud, that
     * slot holds the first unfound word. If the hint line is already on stage, the method only
     * restarts the blink once the previous 4 s blink has ended. Otherwise the line is marked
     * GOTO_STAGE, and updateHud stages it on the next frame.
     */
    private void showHintHighlight() {
        if (this.clueLine == null) {
            this.clueLine = this.linePool.obtain();
        }
        if (this.clueLine.state.equals(ArrowState.ON_STAGE)) {
            if (this.hintTimer >= 4.0f) {
                this.hintTimer = 0.0f;
                this.blinkTimer = 0.0f;
            }
            this.scrollPane.setScrollX(0.0f);
            return;
        }
        this.hintTimer = 0.0f;
        this.blinkTimer = 0.0f;
        if (this.hintTile != null) {
            // The tile hinted before may have been left hidden in the middle of a blink, so it is
            // made opaque first.
            this.hintTile.getColor().a = 1.0f;
        }
        // The word tile's frame is the grid index of the word's first symbol.
        this.hintTile = this.tileList.get(this.rowList.get(0).tiles.get(0).frame);
        this.clueLine.show(this.resources.getHighlighterPatch(), this.palette[this.paletteIndex], this.hintTile, this.highlightSize);
        this.clueLine.state = ArrowState.GOTO_STAGE;
        this.scrollPane.setScrollX(0.0f);
    }

    /**
     * While the platform is still saving, the request stays pending; GAME_PLAYING frames call this
     * again through renderPlaying.
     */
    private void saveIfRequested() {
        if (this.saveRequested && !this.platform.isSaving()) {
            this.saveRequested = false;
            this.platform.saveGame();
        }
    }

    private void renderStage(float delta) {
        this.stage.act(delta);
        this.stage.draw();
    }

    private void renderFullStage(float delta) {
        if (this.showGrid) {
            drawGridLines();
        }
        renderStage(delta);
    }

    /**
     * After the frame is drawn, a completed puzzle moves loadState to GAME_COMPLETED, and render
     * starts the end sequence on the next frame.
     */
    private void renderPlaying(float delta) {
        updateHud(delta);
        renderFullStage(delta);
        if (this.solver.checkComplete()) {
            this.game.loadState = FlowEvent.GAME_COMPLETED;
        }
        saveIfRequested();
    }

    /**
     * Advances the clock and rebuilds the time text on every playing frame; updateHud shows the
     * text only when elapsed time is switched on. For example, 75 s gives "01:15".
     */
    private void updateTimer(float delta) {
        this.elapsedTime += delta;
        this.solver.elapsedTime = this.elapsedTime;
        this.timeBuilder.setLength(0);
        // The whole minutes are split into hours and minutes, giving "mm:ss" or "h:mm:ss". For
        // example 3725 s shows "1:02:05".
        this.scratchInt = ((int) this.elapsedTime) / 60;
        this.elapsedHours = this.scratchInt / 60;
        this.elapsedMinutes = this.scratchInt % 60;
        this.elapsedSeconds = ((int) this.elapsedTime) % 60;
        if (this.elapsedHours > 0) {
            this.timeBuilder.append(this.elapsedHours).append(":");
        }
        if (this.elapsedMinutes < 10) {
            this.timeBuilder.append("0");
        }
        this.timeBuilder.append(this.elapsedMinutes).append(":");
        if (this.elapsedSeconds < 10) {
            this.timeBuilder.append("0");
        }
        this.timeBuilder.append(this.elapsedSeconds);
    }

    private void refreshVisuals() {
        this.backgroundColor = this.resources.getGameBackgroundColor();
    }

    /**
     * Applies, once per frame, the states the touch listener wrote into selectionLine and
     * clueLine. It then reorders the word panel when the solver reports new found words and
     * refreshes the labels. The listener only sets states; staging, removing and pooling the lines
     * all happen here.
     */
    private void updateHud(float delta) {
        if (this.selectionLine != null) {
            // A drag handled in the same frame as the touch-down has already replaced GOTO_STAGE,
            // so the line is staged whenever it is not yet in lineList.
            if (!this.lineList.contains(this.selectionLine, true)) {
                if (this.highlighterFormat == 1) {
                    showHighlightPath();
                } else {
                    this.stage.addActor(this.selectionLine);
                }
                this.lineList.add(this.selectionLine);
            }
            // The line was staged just above, so it is marked as settled.
            if (this.selectionLine.state.equals(ArrowState.GOTO_STAGE)) {
                this.selectionLine.state = ArrowState.ON_STAGE;
            } else if (this.selectionLine.state.equals(ArrowState.ON_STAGE_CHANGE)) {
                if (this.highlighterFormat == 1) {
                    showHighlightPath();
                }
                this.selectionLine.state = ArrowState.ON_STAGE;
            } else if (this.selectionLine.state.equals(ArrowState.REMOVE)) {
                if (this.highlighterFormat == 1) {
                    clearHighlightPath();
                } else {
                    this.selectionLine.remove();
                }
                this.lineList.removeValue(this.selectionLine, true);
                this.linePool.free(this.selectionLine);
                this.selectionLine = null;
            } else if (this.selectionLine.state.equals(ArrowState.WORDFOUND)) {
                // In per-tile format the path lines become permanent found-word highlights. Moving
                // them into lineList keeps the next clearHighlightPath from removing them.
                if (this.highlighterFormat == 1) {
                    showHighlightPath();
                    while (this.pathLines.size > 0) {
                        this.lineList.add(this.pathLines.pop());
                    }
                }
                // Clearing selectionLine lets touchDown accept the next drag. The line stays in
                // lineList as a lasting highlight, and the next word takes the next color.
                this.selectionLine = null;
                advanceColorIndex();
            }
        }
        // The rows are refilled in the new order rather than moved: each word's tiles go into the
        // row at its new slot. For example, with 4 words of which words 1 and 3 are found,
        // foundSlot starts at 2, so word 0 fills slot 0, word 1 slot 2, word 2 slot 1 and word 3
        // slot 3.
        if (this.solver.foundCount > this.foundWords) {
            this.foundWords = this.solver.foundCount;
            // found words move to the end of the list, the rest keep their order at the front
            this.foundSlot = this.wordList.size - this.foundWords;
            this.unfoundSlot = 0;
            this.loopI = 0;
            while (this.loopI < this.wordList.size) {
                this.currentWord = this.wordList.get(this.loopI);
                if (this.currentWord.found) {
                    this.scratchInt = this.foundSlot;
                } else {
                    this.scratchInt = this.unfoundSlot;
                }
                this.currentRow = this.rowList.get(this.scratchInt);
                this.currentRow.reset();
                while (this.currentRow.tiles.size > 0) {
                    this.tilePool.free(this.currentRow.tiles.pop());
                }
                this.currentRow.setColumnWidth(this.cellSize);
                this.currentRow.row().left().width(this.cellSize).height(this.cellSize);
                this.loopJ = 0;
                while (this.loopJ < this.currentWord.value.size) {
                    this.tile = this.tilePool.obtain();
                    this.tile.setFrame(this.resources.getNumberedRegion(this.currentWord.value.get(this.loopJ).value), this.currentWord.value.get(this.loopJ).position, this.tileColor);
                    this.currentRow.add(this.tile);
                    this.loopJ++;
                }
                if (this.currentWord.found) {
                    this.currentRow.setHighlighted(true);
                    this.foundSlot++;
                } else {
                    this.currentRow.setHighlighted(false);
                    this.unfoundSlot++;
                }
                this.loopI++;
            }
        }
        this.progressLabel.setText(this.foundWords + " / " + this.wordList.size);
        // The hint blinks by toggling the alpha of the hinted grid tile every 0.5 s for 4 s, about
        // eight toggles, and leaves the tile opaque at the end. The hint line itself stays until a
        // word is found.
        if (this.clueLine != null) {
            if (this.clueLine.state.equals(ArrowState.GOTO_STAGE)) {
                this.stage.addActor(this.clueLine);
                this.clueLine.state = ArrowState.ON_STAGE;
            } else if (this.clueLine.state.equals(ArrowState.ON_STAGE)) {
                if (this.hintTimer < 4.0f) {
                    this.blinkTimer += delta;
                    if (this.blinkTimer > 0.5f) {
                        this.blinkTimer = 0.0f;
                        if (this.hintTile.getColor().a == 0.0f) {
                            this.hintTile.getColor().a = 1.0f;
                        } else {
                            this.hintTile.getColor().a = 0.0f;
                        }
                    }
                    this.hintTimer += delta;
                    if (this.hintTimer >= 4.0f) {
                        this.hintTile.getColor().a = 1.0f;
                    }
                }
            } else if (this.clueLine.state.equals(ArrowState.WORDFOUND)) {
                this.clueLine.remove();
                this.clueLine.state = ArrowState.NONE;
                this.hintTile.getColor().a = 1.0f;
            }
        }
        if (this.showElapsedTime) {
            this.elapsedLabel.setText(this.timeBuilder.toString());
        }
    }

    /**
     * Reapplies the theme's colors and grid-line image to the HUD and to every word row. It needs
     * the HUD to exist, so show and GAME_INIT call it only once hudTable is built.
     */
    private void applyThemeColors() {
        this.accentColor = this.resources.getGameIconColor();
        this.textColor = this.resources.getGameTextColor();
        this.gridRegion = this.resources.getGridLinesRegion();
        this.backIcon.setColor(this.accentColor);
        this.clueIcon.setColor(this.accentColor);
        this.titleLabel.setColor(this.textColor);
        this.elapsedLabel.setColor(this.textColor);
        this.progressLabel.setColor(this.textColor);
        for (this.loopI = 0; this.loopI < this.rowList.size; this.loopI++) {
            this.rowList.get(this.loopI).setLineRegion(this.gridRegion);
        }
    }

    /**
     * Starts the end animation by lifting, up and to the right by endAnimOffset, the grid tile of
     * the first symbol in rowList slot 0. With no word rows the animation is switched off instead,
     * and waitGameOverComplete then falls back to its fixed 2 s wait.
     */
    private void playGameOver(float delta) {
        this.endAnimRow = 0;
        this.endAnimCol = 0;
        this.endAnimTimer = 0.0f;
        if (this.showEndAnimation) {
            if (this.rowList.size == 0) {
                this.showEndAnimation = false;
                return;
            }
            this.tileIndex = this.rowList.get(this.endAnimRow).tiles.get(this.endAnimCol).frame;
            this.tile = this.tileList.get(this.tileIndex);
            this.tile.moveBy(this.endAnimOffset, this.endAnimOffset);
        }
        renderFullStage(delta);
    }

    private void switchToStandby() {
        this.spinnerImage.getColor().a = 0.0f;
        this.standbyTable.setVisible(true);
        if (this.hudTable != null) {
            this.hudTable.setVisible(false);
        }
    }

    /**
     * Every 0.1 s, lowers the lifted tile and lifts the next one. It walks through each word's
     * symbols in rowList order and wraps back to the first word after the last. Once stateTimer
     * passes endAnimDuration, it lowers the current tile so every tile ends where it started, and
     * returns true so render opens the menu. With the animation off it waits 2 s instead.
     */
    private boolean waitGameOverComplete(float delta) {
        this.stateTimer += delta;
        if (this.showEndAnimation) {
            this.endAnimTimer += delta;
            if (this.endAnimTimer > 0.1f) {
                // The word tile's frame picks the grid tile, so the grid symbols of each word are
                // lifted, not the tiles in the word panel.
                this.tileIndex = this.rowList.get(this.endAnimRow).tiles.get(this.endAnimCol).frame;
                this.tile = this.tileList.get(this.tileIndex);
                this.tile.moveBy(-this.endAnimOffset, -this.endAnimOffset);
                if (this.endAnimCol < this.rowList.get(this.endAnimRow).tiles.size - 1) {
                    this.endAnimCol++;
                } else if (this.endAnimRow < this.rowList.size - 1) {
                    this.endAnimRow++;
                    this.endAnimCol = 0;
                } else {
                    this.endAnimRow = 0;
                    this.endAnimCol = 0;
                }
                this.endAnimTimer = 0.0f;
                this.tileIndex = this.rowList.get(this.endAnimRow).tiles.get(this.endAnimCol).frame;
                this.tile = this.tileList.get(this.tileIndex);
                this.tile.moveBy(this.endAnimOffset, this.endAnimOffset);
            }
            if (this.stateTimer > this.endAnimDuration) {
                this.tileIndex = this.rowList.get(this.endAnimRow).tiles.get(this.endAnimCol).frame;
                this.tile = this.tileList.get(this.tileIndex);
                this.tile.moveBy(-this.endAnimOffset, -this.endAnimOffset);
                return true;
            }
        } else if (this.stateTimer > 2.0f) {
            return true;
        }
        renderFullStage(delta);
        return false;
    }

    private void switchToHUD() {
        this.standbyTable.setVisible(false);
        if (this.hudTable != null) {
            this.hudTable.setVisible(true);
        }
    }

    /**
     * Fills the palette either with the one color chosen in preferences, or with every color after
     * the first shuffled by Fisher–Yates. In the shuffle, MathUtils.random(loopI) picks an index
     * from 0 to loopI inclusive, and that entry is swapped with the one at loopI. Color use starts
     * again at index 0 for each puzzle.
     */
    private void initializeColorPalette() {
        this.paletteIndex = 0;
        if (this.game.preferences.getBoolean(AppPreferences.PreferenceKey.SHOW_HL_MONOCOLOR)) {
            this.scratchInt = Integer.parseInt(this.game.preferences.getString(AppPreferences.PreferenceKey.SHOW_HL_MONOCOLOR_ID));
            this.loopI = 0;
            while (this.loopI < this.palette.length) {
                this.palette[this.loopI++] = AppPreferences.HIGHLIGHT_COLORS[this.scratchInt];
            }
        } else {
            this.loopI = 0;
            while (this.loopI < this.palette.length) {
                this.palette[this.loopI] = AppPreferences.HIGHLIGHT_COLORS[this.loopI + 1];
                this.loopI++;
            }
            // shuffle the highlight colors
            this.loopI = this.palette.length - 1;
            while (this.loopI > 0) {
                this.loopJ = MathUtils.random(this.loopI);
                this.swapColor = this.palette[this.loopJ];
                this.palette[this.loopJ] = this.palette[this.loopI];
                this.palette[this.loopI] = this.swapColor;
                this.loopI--;
            }
        }
    }

    private void advanceColorIndex() {
        if (this.paletteIndex < this.palette.length - 1) {
            this.paletteIndex++;
        } else {
            this.paletteIndex = 0;
        }
    }

    /**
     * colorId holds an index into AppPreferences.COLORS as a decimal string; Integer.parseInt
     * throws on anything that is not numeric.
     */
    private void applyTileColor() {
        this.scratchInt = Integer.parseInt(this.colorId);
        this.tileColor = AppPreferences.COLORS[this.scratchInt];
    }

    /**
     * Creates the stage on the first show, sharing the screen's viewport and batch. The spinner is
     * 64 dp square with its origin at 32 dp, its centre, so setRotation spins it in place. The
     * standby table stays hidden until switchToStandby.
     */
    private void initializeScene() {
        this.stage = new Stage(this.viewport, this.batch);
        this.stage.addListener(this.keyListener);
        this.scratchFloat = 32.0f * this.densityScale;
        this.standbyTable = new Table();
        this.standbyTable.center().setFillParent(true);
        this.spinnerImage = new Image(this.resources.getSpinnerRegion());
        this.spinnerImage.setOrigin(this.scratchFloat, this.scratchFloat);
        this.standbyTable.add(this.spinnerImage).size(this.scratchFloat * 2.0f);
        this.standbyTable.setVisible(false);
        this.stage.addActor(this.standbyTable);
    }

    /**
     * Builds the HUD from top to bottom in call order: header, grid, info strip, word panel. It
     * reads cellSize, padding and the puzzle data, so resolveTileSize and the solver hand-over
     * have to come first, as they do in GAME_LOADED, or in GAME_CREATE and GAME_CREATED, before
     * GAME_INIT.
     */
    private void assembleStageLayout() {
        this.hudTable = new Table();
        this.hudTable.top().left().setFillParent(true);
        buildHeaderRow();
        buildGridBlock();
        buildInfoStrip();
        buildWordPanel();
        this.stage.addActor(this.hudTable);
    }

    /**
     * The header spans the three columns of the info strip below it. The back icon and the title
     * both lead to the menu, but only while playing with words left, so taps during the end
     * sequence or on standby do nothing.
     */
    private void buildHeaderRow() {
        this.topBarTable = new Table();
        this.topBarTable.row().padTop(this.padding * this.uiScale).padBottom(this.padding * this.uiScale).padLeft(this.padding).padRight(this.padding).left();
        this.backIcon = new Image(this.resources.getMenuRegion());
        this.backIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (GameScreen.this.game.loadState == FlowEvent.GAME_PLAYING && GameScreen.this.foundWords != GameScreen.this.wordList.size) {
                    GameScreen.this.game.loadState = FlowEvent.GOTO_MENU;
                }
            }
        });
        this.topBarTable.add(this.backIcon).size(this.iconWidth, this.backIconHeight);
        this.titleLabel = new Label(this.bundle.get("appName"), this.skin, "label-title-game");
        this.titleLabel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (GameScreen.this.game.loadState == FlowEvent.GAME_PLAYING && GameScreen.this.foundWords != GameScreen.this.wordList.size) {
                    GameScreen.this.game.loadState = FlowEvent.GOTO_MENU;
                }
            }
        });
        this.topBarTable.add(this.titleLabel).left();
        this.hudTable.row().colspan(3).expandX().left();
        this.hudTable.add(this.topBarTable);
    }

    /**
     * The touch listener sits on gridTable, so drag coordinates arrive in the grid's own space and
     * hit() finds the tile under the finger.
     */
    private void buildGridBlock() {
        this.gridTable = new Table();
        this.gridTable.addListener(this.touchListener);
        populateGridTiles();
        this.hudTable.row().colspan(3).expandY().center();
        this.hudTable.add(this.gridTable);
    }

    private void populateGridTiles() {
        this.tileIndex = 0;
        for (this.loopJ = 0; this.loopJ < this.gridRows; this.loopJ++) {
            this.gridTable.row().width(this.cellSize).height(this.cellSize);
            for (this.loopI = 0; this.loopI < this.gridCols; this.loopI++) {
                this.tile = this.tilePool.obtain();
                this.tile.setCell(this.resources.getNumberedRegion(this.gridSymbols.get(this.tileIndex).value), this.loopI, this.loopJ, this.tileIndex, this.tileColor);
                this.tileList.add(this.tile);
                this.gridTable.add(this.tile);
                this.tileIndex++;
            }
        }
    }

    private void buildInfoStrip() {
        this.hudTable.row().padTop(this.padding).padLeft(this.padding).padRight(this.padding).left();
        this.clueIcon = new Image(this.resources.getClueRegion());
        this.clueIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (GameScreen.this.game.loadState == FlowEvent.GAME_PLAYING && GameScreen.this.foundWords != GameScreen.this.wordList.size) {
                    GameScreen.this.showHintHighlight();
                }
            }
        });
        this.clueCell = this.hudTable.add(this.clueIcon).size(this.iconWidth, this.clueIconHeight);
        this.elapsedLabel = new Label("00:00", this.skin, "label-game");
        this.hudTable.add(this.elapsedLabel).expandX().center();
        this.progressLabel = new Label("0 / 0", this.skin, "label-game");
        this.hudTable.add(this.progressLabel);
    }

    /**
     * The two word rows scroll horizontally only, with no overscroll and with scroll bars that
     * stay visible; the bottom padding keeps the panel above the inset.
     */
    private void buildWordPanel() {
        this.wordTable = new Table();
        populateWordTable();
        this.scrollPane = new ScrollPane(this.wordTable);
        this.scrollPane.setOverscroll(false, false);
        this.scrollPane.setFadeScrollBars(false);
        this.scrollPane.setScrollingDisabled(false, true);
        this.hudTable.row().colspan(3).padBottom(this.bottomInset).center();
        this.hudTable.add(this.scrollPane);
    }

    /**
     * Lays the words out in two table rows while rowList keeps word order. The first loop leaves
     * null placeholders at odd slots, and the second loop fills them. For example, with 5 words
     * rowList reads r0, null, r2, null, r4 after the first loop, and the second loop sets slots 1
     * and 3.
     */
    private void populateWordTable() {
        // With a single word the lower row stays empty, so the upper row is padded instead. At a
        // cellSize of 126 and padding of 18 that is 43.2 px above and 118.8 px below.
        if (this.wordList.size == 1) {
            this.wordTable.padTop(this.padding + (this.cellSize / 5.0f)).padBottom(this.padding + ((this.cellSize * 4.0f) / 5.0f));
        }
        // even-indexed words go in the first row, odd-indexed in the second
        this.wordTable.row().left().padTop(this.padding).padLeft(this.padding).padRight(this.rightPadding);
        for (this.loopI = 0; this.loopI < this.wordList.size; this.loopI += 2) {
            this.currentRow = this.rowPool.obtain();
            this.currentRow.setLineRegion(this.gridRegion);
            this.currentRow.setColumnWidth(this.cellSize);
            this.currentRow.row().left().width(this.cellSize).height(this.cellSize);
            this.currentWord = this.wordList.get(this.loopI);
            for (this.loopJ = 0; this.loopJ < this.currentWord.value.size; this.loopJ++) {
                this.tile = this.tilePool.obtain();
                this.tile.setFrame(this.resources.getNumberedRegion(this.currentWord.value.get(this.loopJ).value), this.currentWord.value.get(this.loopJ).position, this.tileColor);
                this.currentRow.add(this.tile);
            }
            this.rowList.add(this.currentRow);
            if (this.loopI + 1 < this.wordList.size) {
                // placeholder, filled by the second row below
                this.rowList.add(null);
            }
            this.wordTable.add(this.currentRow);
        }
        this.wordTable.row().left().pad(this.padding).padRight(this.rightPadding);
        for (this.loopI = 1; this.loopI < this.wordList.size; this.loopI += 2) {
            this.currentRow = this.rowPool.obtain();
            this.currentRow.setLineRegion(this.gridRegion);
            this.currentRow.setColumnWidth(this.cellSize);
            this.currentRow.row().left().width(this.cellSize).height(this.cellSize);
            this.currentWord = this.wordList.get(this.loopI);
            for (this.loopJ = 0; this.loopJ < this.currentWord.value.size; this.loopJ++) {
                this.tile = this.tilePool.obtain();
                this.tile.setFrame(this.resources.getNumberedRegion(this.currentWord.value.get(this.loopJ).value), this.currentWord.value.get(this.loopJ).position, this.tileColor);
                this.currentRow.add(this.tile);
            }
            this.rowList.set(this.loopI, this.currentRow);
            this.wordTable.add(this.currentRow);
        }
    }

    /**
     * The path GAME_INIT takes once a HUD exists. The grid and the word panel are decided
     * separately: a changed size rebuilds that part from scratch, an unchanged one only swaps the
     * images in the existing actors.
     */
    private void refreshAllTiles() {
        if (this.rebuildGridFlag) {
            clearGrid();
            populateGridTiles();
        } else {
            refreshGridTiles();
        }
        if (this.rebuildWordsFlag) {
            clearWordList();
            populateWordTable();
            return;
        }
        populateWordList();
    }

    /**
     * Relies on tileList still holding gridRows * gridCols tiles from the previous build, which is
     * the case when rebuildGridFlag is false.
     */
    private void refreshGridTiles() {
        this.tileIndex = 0;
        while (this.tileIndex < this.gridRows * this.gridCols) {
            this.tileList.get(this.tileIndex).setImage(this.resources.getNumberedRegion(this.gridSymbols.get(this.tileIndex).value), this.tileColor);
            this.tileIndex++;
        }
    }

    /**
     * Runs each time the screen becomes current. The HUD keeps its actors between visits, so a
     * return from the menu only re-reads the theme colors and the preferences before the stage
     * takes input again.
     */
    @Override
    public void show() {
        this.exitRequested = false;
        this.wordSelectionDone = false;
        this.stateTimer = 0.0f;
        refreshVisuals();
        if (this.stage == null) {
            initializeScene();
        } else if (this.hudTable != null) {
            // Without a HUD (no puzzle was built yet) GAME_INIT applies these once it builds one.
            applyThemeColors();
            loadVisualSettings();
            calculateEndAnimDuration();
        }
        Gdx.input.setInputProcessor(this.stage);
    }

    /**
     * Clears to the theme background, then advances the loadState machine by one step. Puzzle flow
     * is GAME_LOADED to GAME_INIT, or GAME_CREATE to ON_STANDBY to GAME_CREATED to GAME_INIT.
     * After that comes GAME_PLAYING, then GAME_COMPLETED, then GOTO_MENU_GAME_COMPLETED. GOTO_MENU
     * and GOTO_MENU_ERROR open the menu right away.
     */
    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(this.backgroundColor.r, this.backgroundColor.g, this.backgroundColor.b, this.backgroundColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // The back key requests a save, which is skipped if one is already running, and asks the
        // app to exit; the rest of this frame still runs.
        if (this.exitRequested) {
            this.saveRequested = true;
            saveIfRequested();
            Gdx.app.exit();
        }
        switch (this.game.loadState) {
            case GAME_PLAYING:
                updateTimer(delta);
                renderPlaying(delta);
                break;
            case GAME_INIT:
                // The first puzzle shown on this screen builds the whole HUD; later puzzles reuse
                // it.
                if (this.hudTable == null) {
                    assembleStageLayout();
                    applyThemeColors();
                    loadVisualSettings();
                    calculateEndAnimDuration();
                } else {
                    refreshAllTiles();
                }
                this.game.loadState = FlowEvent.GAME_PLAYING;
                break;
            case GAME_LOADED:
                // A saved game with every word found is not resumed; a new puzzle is requested
                // instead.
                if (this.solver.wordCount == this.solver.foundCount) {
                    this.game.loadState = FlowEvent.GAME_CREATE;
                    break;
                }
                this.foundWords = 0;
                this.elapsedTime = this.solver.elapsedTime;
                this.colorId = this.solver.idSymbolsColor;
                this.modeId = this.solver.modeCode;
                this.difficultyId = this.solver.difficultyCode;
                this.themeId = this.solver.theme;
                this.wordCount = this.solver.wordCount;
                this.gridRows = this.solver.rows;
                this.gridCols = this.solver.columns;
                this.gridSymbols = this.solver.grid;
                this.wordList = this.solver.words;
                // A loaded game always rebuilds grid and words rather than comparing sizes as
                // GAME_CREATED does.
                this.rebuildGridFlag = true;
                this.rebuildWordsFlag = true;
                initializeColorPalette();
                applyTileColor();
                resolveTileSize();
                this.game.loadState = FlowEvent.GAME_INIT;
                break;
            case GAME_CREATE:
                if (this.game.preferences.getBoolean(AppPreferences.PreferenceKey.SHOW_MONOCOLOR)) {
                    this.colorId = this.game.preferences.getString(AppPreferences.PreferenceKey.SHOW_MONOCOLOR_ID);
                } else {
                    this.colorId = "0";
                }
                this.modeId = this.game.preferences.getString(AppPreferences.PreferenceKey.MODE);
                this.difficultyId = this.game.preferences.getString(AppPreferences.PreferenceKey.DIFFICULTY);
                this.themeId = this.game.preferences.getString(AppPreferences.PreferenceKey.THEME);
                // The previous puzzle's found-word lines and any hint are removed before the new
                // puzzle is requested.
                clearHighlightLines();
                clearLiveHint();
                initializeColorPalette();
                applyTileColor();
                assignSymbolGroups();
                resolveTileSize();
                // Fits the grid to the screen. The width gives the columns. The height, minus
                // header, info strip, paddings and the two word rows, gives the rows, rounded down
                // and reduced by one when less than half a cell is left over. For example, at 1080
                // × 1920 px, density 3, uiScale 1, portrait, no inset and difficulty neither "2"
                // nor "3": cellSize is 126, columns 8 - 2 = 6, and 1398 / 126 = 11.09 gives 10
                // rows.
                this.visibleColumns = (int) (this.viewWidth / this.cellSize);
                this.scratchFloat = (((this.viewHeight - this.bottomInset) - this.backIconHeight) - this.clueIconHeight) - (this.padding * this.uiScale * 2.0f);
                this.scratchFloat = (this.scratchFloat - (this.padding * 4.0f)) - (this.cellSize * 2.0f);
                this.scratchFloat /= this.cellSize;
                this.visibleRows = (int) this.scratchFloat;
                if (this.scratchFloat - this.visibleRows < 0.5f) {
                    this.visibleRows--;
                }
                this.visibleColumns -= this.extraCols;
                this.visibleRows -= this.extraRows;
                // The spinner shows while the platform builds the puzzle. This screen does not
                // leave ON_STANDBY on its own; it waits for loadState to become GAME_CREATED.
                switchToStandby();
                this.game.loadState = FlowEvent.ON_STANDBY;
                this.platform.generatePuzzle(this.modeId, this.difficultyId, this.themeId, this.visibleRows, this.visibleColumns, this.minSymbolGroup, this.maxSymbolGroup, this.colorId);
                break;
            case GAME_CREATED:
                // Only what changed in size is rebuilt; the same dimensions let GAME_INIT refill
                // the existing actors.
                this.rebuildGridFlag = false;
                if (this.gridCols != this.solver.columns || this.gridRows != this.solver.rows) {
                    this.rebuildGridFlag = true;
                }
                this.rebuildWordsFlag = false;
                if (this.wordCount != this.solver.wordCount) {
                    this.rebuildWordsFlag = true;
                }
                this.foundWords = 0;
                this.elapsedTime = 0.0f;
                this.wordCount = this.solver.wordCount;
                this.gridRows = this.solver.rows;
                this.gridCols = this.solver.columns;
                this.gridSymbols = this.solver.grid;
                this.wordList = this.solver.words;
                // The new puzzle is saved at once, before play starts.
                this.saveRequested = true;
                saveIfRequested();
                switchToHUD();
                this.game.loadState = FlowEvent.GAME_INIT;
                break;
            case GAME_COMPLETED:
                // This frame lifts the first tile; the next state runs the rest of the animation.
                playGameOver(delta);
                this.game.loadState = FlowEvent.GOTO_MENU_GAME_COMPLETED;
                break;
            case GOTO_MENU_GAME_COMPLETED:
                if (waitGameOverComplete(delta)) {
                    this.game.loadState = FlowEvent.MENU_GAME_COMPLETED;
                    this.game.screenManager.setScreen(ScreenId.MENU);
                }
                break;
            case GOTO_MENU:
                // Leaving in the middle of a game saves it first.
                this.saveRequested = true;
                saveIfRequested();
                this.game.loadState = FlowEvent.MENU_GAME_PAUSED;
                this.game.screenManager.setScreen(ScreenId.MENU);
                break;
            case GOTO_MENU_ERROR:
                this.game.loadState = FlowEvent.MENU_ERROR;
                this.game.screenManager.setScreen(ScreenId.MENU);
                break;
            case ON_STANDBY:
                if (this.standbyTable.isVisible()) {
                    // The spinner is counted in frames, not by delta: at 2° per frame a full turn
                    // takes 180 frames, and the fade-in takes 200 frames to reach full opacity.
                    this.spinnerAngle -= 2.0f;
                    if (this.spinnerAngle < 0.0f) {
                        this.spinnerAngle = 360.0f;
                    }
                    this.spinnerImage.setRotation(this.spinnerAngle);
                    if (this.spinnerImage.getColor().a + 0.005f < 1.0f) {
                        this.spinnerImage.getColor().a += 0.005f;
                    } else {
                        this.spinnerImage.getColor().a = 1.0f;
                    }
                }
                renderStage(delta);
                break;
            default:
                break;
        }
    }

    /**
     * Records the size and updates the viewport. Pixel sizes computed from the old width stay
     * until the next resolveTileSize, and the next GAME_CREATE fit uses the new size.
     */
    @Override
    public void resize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.viewport.update(width, height, true);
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

    /**
     * The stage is created only in show(), so it may not exist yet.
     */
    @Override
    public void dispose() {
        if (this.batch != null) {
            this.batch.dispose();
        }
        if (this.stage != null) {
            this.stage.dispose();
        }
    }

    /**
     * Mode "2" gets a 2 s animation and every other mode 3 s. With the animation off, the old
     * duration is kept, and waitGameOverComplete does not read it.
     */
    private void calculateEndAnimDuration() {
        if (this.showEndAnimation) {
            if (this.modeId.equalsIgnoreCase("2")) {
                this.endAnimDuration = 2.0f;
            } else {
                this.endAnimDuration = 3.0f;
            }
        }
    }

    private void resolveTileSize() {
        this.extraCols = 0;
        this.extraRows = 0;
        this.scratchFloat = this.viewWidth / this.densityScale;
        if (this.difficultyId.equalsIgnoreCase("3")) {
            // Portrait screens give up columns, and sometimes a row, which GAME_CREATE subtracts
            // from the fitted grid.
            if (this.isPortrait) {
                this.extraCols = 3;
                this.extraRows = 1;
            }
            if (this.scratchFloat <= 320.0f) {
                this.tileSize = 22.0f;
            } else if (this.scratchFloat > 320.0f && this.scratchFloat <= 480.0f) {
                this.tileSize = 26.0f;
            } else if (this.scratchFloat > 480.0f && this.scratchFloat <= 600.0f) {
                this.tileSize = 36.0f;
            } else {
                // Above 600 dp, large landscape screens also give up rows.
                if (!this.isPortrait && this.isLarge) {
                    this.extraRows = 2;
                }
                if (this.scratchFloat > 600.0f && this.scratchFloat <= 720.0f) {
                    this.tileSize = 34.0f;
                } else if (this.scratchFloat > 720.0f && this.scratchFloat <= 840.0f) {
                    this.tileSize = 40.0f;
                } else {
                    this.tileSize = 44.0f;
                }
            }
        } else if (this.difficultyId.equalsIgnoreCase("2")) {
            if (this.isPortrait) {
                this.extraCols = 3;
                this.extraRows = 0;
            }
            if (this.scratchFloat <= 320.0f) {
                this.tileSize = 26.0f;
            } else if (this.scratchFloat > 320.0f && this.scratchFloat <= 480.0f) {
                this.tileSize = 30.0f;
            } else if (this.scratchFloat > 480.0f && this.scratchFloat <= 600.0f) {
                this.tileSize = 42.0f;
            } else {
                if (!this.isPortrait && this.isLarge) {
                    this.extraRows = 1;
                }
                if (this.scratchFloat > 600.0f && this.scratchFloat <= 720.0f) {
                    this.tileSize = 40.0f;
                } else if (this.scratchFloat > 720.0f && this.scratchFloat <= 840.0f) {
                    this.tileSize = 44.0f;
                } else {
                    this.tileSize = 48.0f;
                }
            }
        } else {
            if (this.isPortrait) {
                this.extraCols = 2;
                this.extraRows = 0;
            }
            if (this.scratchFloat <= 320.0f) {
                this.tileSize = 36.0f;
            } else if (this.scratchFloat > 320.0f && this.scratchFloat <= 480.0f) {
                this.tileSize = 42.0f;
            } else if (this.scratchFloat > 480.0f && this.scratchFloat <= 600.0f) {
                this.tileSize = 56.0f;
            } else {
                if (!this.isPortrait && this.isLarge) {
                    this.extraRows = 1;
                }
                if (this.scratchFloat > 600.0f && this.scratchFloat <= 720.0f) {
                    this.tileSize = 54.0f;
                } else if (this.scratchFloat > 720.0f && this.scratchFloat <= 840.0f) {
                    this.tileSize = 60.0f;
                } else {
                    this.tileSize = 66.0f;
                }
            }
        }
        this.iconWidth = 36.0f * this.densityScale;
        this.clueIconHeight = 32.0f * this.densityScale;
        this.backIconHeight = 22.0f * this.densityScale;
        this.cellSize = this.tileSize * this.densityScale;
        this.highlightSize = this.cellSize - (this.cellSize * 0.05f);
        this.padding = 6.0f * this.densityScale;
        this.rightPadding = 16.0f * this.densityScale;
        // The line width is the density cut down to whole pixels, at least 1, and the offset is
        // half of that, also cut down. A density of 2.625 gives a width of 2 and an offset of 1.
        this.gridLineWidth = (int) this.densityScale;
        if (this.gridLineWidth < 1.0f) {
            this.gridLineWidth = 1.0f;
        }
        this.gridLineOffset = (int) (this.gridLineWidth / 2.0f);
        this.endAnimOffset = 4.0f * this.densityScale;
    }

    /**
     * Chooses the symbol range passed to generatePuzzle from the theme, and from whether the tiles
     * use color "0" or another one. An unknown theme returns without setting the range, so the
     * previous range stays.
     */
    private void assignSymbolGroups() {
        this.scratchInt = Integer.parseInt(this.themeId);
        switch (this.scratchInt) {
            case 1:
                if (Integer.parseInt(this.colorId) == 0) {
                    this.minSymbolGroup = 1;
                    this.maxSymbolGroup = 16;
                    return;
                }
                this.minSymbolGroup = 101;
                this.maxSymbolGroup = 112;
                return;
            case 2:
                if (Integer.parseInt(this.colorId) == 0) {
                    this.minSymbolGroup = 201;
                    this.maxSymbolGroup = 216;
                    return;
                }
                this.minSymbolGroup = 301;
                this.maxSymbolGroup = 316;
                return;
            case 3:
                if (Integer.parseInt(this.colorId) == 0) {
                    this.minSymbolGroup = 401;
                    this.maxSymbolGroup = 406;
                    return;
                }
                this.minSymbolGroup = 501;
                this.maxSymbolGroup = 506;
                return;
            default:
                return;
        }
    }

    /**
     * Reads the display preferences each time the HUD is shown or built. Found-word lines are
     * redrawn only when the highlighter format changed, since the two formats build different
     * lines. The other settings are applied here or read each frame by render and updateHud.
     */
    private void loadVisualSettings() {
        this.scratchInt = Integer.parseInt(this.game.preferences.getString(AppPreferences.PreferenceKey.HIGHLIGHTER_FORMAT));
        if (this.highlighterFormat != this.scratchInt) {
            this.highlighterFormat = this.scratchInt;
            clearHighlightLines();
            this.stage.draw();
            populateHighlightLines();
        }
        this.showClueIcon = this.game.preferences.getBoolean(AppPreferences.PreferenceKey.SHOW_ICON_CLUE);
        // Invalidating the hierarchy asks the HUD table to lay out again after the visibility
        // change.
        if (!this.showClueIcon) {
            this.clueIcon.setVisible(false);
            this.clueIcon.invalidateHierarchy();
        } else {
            this.clueIcon.setVisible(true);
            this.clueIcon.invalidateHierarchy();
        }
        this.showElapsedTime = this.game.preferences.getBoolean(AppPreferences.PreferenceKey.SHOW_ELAPSED_TIME);
        // updateHud writes the time only while it is switched on, so any old text is cleared here.
        if (!this.showElapsedTime) {
            this.elapsedLabel.setText("");
        }
        this.showGrid = this.game.preferences.getBoolean(AppPreferences.PreferenceKey.SHOW_GRID);
        this.showEndAnimation = this.game.preferences.getBoolean(AppPreferences.PreferenceKey.SHOW_END_ANIMATION);
    }

    /**
     * The back key only sets a flag, which render handles on its next pass. Returning false leaves
     * the event unhandled.
     */
    private InputListener keyListener = new InputListener() {
        @Override
        public boolean keyDown(InputEvent event, int keycode) {
            if (keycode != Keys.BACK) {
                return false;
            }
            GameScreen.this.exitRequested = true;
            return false;
        }
    };
    /**
     * Drag selection on gridTable. The handlers only change tiles, flags and line states;
     * updateHud does the staging and pooling on the next frame.
     */
    private InputListener touchListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Ignores other buttons, extra fingers, and a touch while a line is still pending.
            // Returning true still claims the touch, so scene2d sends its drag and release events
            // to this listener.
            if (button != 0 || pointer > 0 || GameScreen.this.selectionLine != null) {
                return true;
            }
            GameScreen.this.startTile = (TileImage) GameScreen.this.gridTable.hit(x, y, true);
            GameScreen.this.endTile = GameScreen.this.startTile;
            GameScreen.this.lastTile = null;
            GameScreen.this.wordSelectionDone = false;
            GameScreen.this.selectionLine = GameScreen.this.linePool.obtain();
            GameScreen.this.selectionLine.show(GameScreen.this.resources.getHighlighterPatch(), GameScreen.this.palette[GameScreen.this.paletteIndex], GameScreen.this.startTile, GameScreen.this.highlightSize);
            GameScreen.this.selectionLine.state = ArrowState.GOTO_STAGE;
            return true;
        }

        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {
            if (pointer <= 0 && GameScreen.this.selectionLine != null && !GameScreen.this.wordSelectionDone) {
                // The touched tile is passed to selectionLine.computePosition. A null result
                // ignores the event; otherwise the returned stage point is converted to grid
                // coordinates to find the end tile.
                GameScreen.this.tmpVector = GameScreen.this.selectionLine.computePosition((TileImage) GameScreen.this.gridTable.hit(x, y, true));
                if (GameScreen.this.tmpVector != null) {
                    GameScreen.this.tmpVector = GameScreen.this.gridTable.stageToLocalCoordinates(GameScreen.this.tmpVector);
                    GameScreen.this.endTile = (TileImage) GameScreen.this.gridTable.hit(GameScreen.this.tmpVector.x, GameScreen.this.tmpVector.y, true);
                    if (GameScreen.this.endTile != null && GameScreen.this.startTile != GameScreen.this.endTile && GameScreen.this.lastTile != GameScreen.this.endTile) {
                        GameScreen.this.selectionLine.place(GameScreen.this.endTile);
                        GameScreen.this.selectionLine.state = ArrowState.ON_STAGE_CHANGE;
                        GameScreen.this.lastTile = GameScreen.this.endTile;
                        // The solver decides whether the start and end tiles mark a word; when
                        // they do, solver.foundEnd is an index into tileList.
                        GameScreen.this.wordSelectionDone = GameScreen.this.solver.findWord(GameScreen.this.startTile.column, GameScreen.this.startTile.row, GameScreen.this.startTile.frame, GameScreen.this.endTile.column, GameScreen.this.endTile.row);
                        if (GameScreen.this.wordSelectionDone) {
                            GameScreen.this.saveRequested = true;
                            // When a word is found, the line's far end is moved to solver.foundEnd
                            // so it covers the word as the solver placed it.
                            GameScreen.this.endTile = GameScreen.this.tileList.get(GameScreen.this.solver.foundEnd);
                            GameScreen.this.selectionLine.place(GameScreen.this.endTile);
                            GameScreen.this.selectionLine.state = ArrowState.WORDFOUND;
                            if (GameScreen.this.clueLine != null) {
                                GameScreen.this.clueLine.state = ArrowState.WORDFOUND;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // Releasing without a found word discards the line; after a find the line already
            // carries WORDFOUND and is kept.
            if (button == 0 && pointer <= 0 && GameScreen.this.selectionLine != null && !GameScreen.this.wordSelectionDone) {
                GameScreen.this.selectionLine.state = ArrowState.REMOVE;
            }
        }
    };
}
