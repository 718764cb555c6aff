package com.mirario.shapequest;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.mirario.shapequest.io.GameSaver;
import com.mirario.shapequest.logic.WordPuzzleBuilder;
import com.mirario.shapequest.screens.ScreenId;
import com.mirario.shapequest.screens.ScreenManager;

/**
 * Application entry object. It wires together the platform bridge, storage, puzzle logic and
 * screens.
 */
public class ShapeQuestGame extends Game {

    public SpriteBatch batch;
    public OrthographicCamera camera;
    public Viewport viewport;
    public AppPreferences assets;
    public AssetCatalog uiManager;
    public WordPuzzleBuilder logic;
    public ScreenManager screenManager;
    public GameSaver ioManager;
    public FlowEvent loadState = FlowEvent.INIT_ASSETS;
    public PlatformBridge host;
    private CipherCodec preferences;
    public float deltaTime;
    
    /**
     * CipherCodec and the save manager are built here, before the libGDX lifecycle starts. The
     * GameSaver is initialised later, in create(), once the rest of the setup needs it.
     */
    public ShapeQuestGame(PlatformBridge platformBridge) {
        this.host = platformBridge;
        this.preferences = new CipherCodec();
        this.logic = new WordPuzzleBuilder();
        this.ioManager = new GameSaver(platformBridge, preferences, logic);
    }
    
    @Override
    public void create() {
        Gdx.input.setCatchBackKey(true);
        deltaTime = Gdx.graphics.getDensity();
        camera = new OrthographicCamera();
        // The virtual world is 480 by 800 units with the y axis pointing up. The viewport uses the
        // same size.
        camera.setToOrtho(false, 480.0f, 800.0f);
        if (host.isSoundOn())
            camera.zoom += 0.14f;
        camera.update();

        viewport = new FitViewport(480.0f, 800.0f, camera);
        batch = new SpriteBatch();
        batch.setProjectionMatrix(camera.combined);
        assets = new AppPreferences();
        // Runs before AssetCatalog and ScreenManager are created, so saved state is loaded before
        // the first screen appears.
        ioManager.init();
        uiManager = new AssetCatalog();
        uiManager.setScale(deltaTime);
        uiManager.darkTheme = assets.getBoolean(AppPreferences.PreferenceKey.APP_THEME_DARK);
        screenManager = new ScreenManager(this);
        screenManager.setScreen(ScreenId.SPLASH);
    }

    @Override
    public void dispose() {
        // Each dispose call checks for null, because this can run even if create() did not finish
        // creating the objects.
        super.dispose();
        if (batch != null) batch.dispose();
        if (uiManager != null) uiManager.dispose();
        if (screenManager != null) screenManager.dispose();
    }
}
