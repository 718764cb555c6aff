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
    public AppPreferences preferences;
    public AssetCatalog assets;
    public WordPuzzleBuilder logic;
    public ScreenManager screenManager;
    public GameSaver ioManager;
    public FlowEvent loadState = FlowEvent.INIT_ASSETS;
    public PlatformBridge host;
    private CipherCodec cipher;
    public float density;
    
    /**
     * CipherCodec and the save manager are built here, before the libGDX lifecycle starts. The
     * GameSaver is initialised later, in create(), once the rest of the setup needs it.
     */
    public ShapeQuestGame(PlatformBridge platformBridge) {
        this.host = platformBridge;
        this.cipher = new CipherCodec();
        this.logic = new WordPuzzleBuilder();
        this.ioManager = new GameSaver(platformBridge, cipher, logic);
    }
    
    @Override
    public void create() {
        Gdx.input.setCatchBackKey(true);
        density = Gdx.graphics.getDensity();
        camera = new OrthographicCamera();
        // The virtual world is 480 by 800 units with the y axis pointing up. The viewport uses the
        // same size.
        camera.setToOrtho(false, 480.0f, 800.0f);
        if (host.hasBottomInset())
            camera.zoom += 0.14f;
        camera.update();

        viewport = new FitViewport(480.0f, 800.0f, camera);
        batch = new SpriteBatch();
        batch.setProjectionMatrix(camera.combined);
        preferences = new AppPreferences();
        // Runs before AssetCatalog and ScreenManager are created, so saved state is loaded before
        // the first screen appears.
        ioManager.init();
        assets = new AssetCatalog();
        assets.setScale(density);
        assets.darkTheme = preferences.getBoolean(AppPreferences.PreferenceKey.APP_THEME_DARK);
        screenManager = new ScreenManager(this);
        screenManager.setScreen(ScreenId.SPLASH);
    }

    @Override
    public void dispose() {
        // Each dispose call checks for null, because this can run even if create() did not finish
        // creating the objects.
        super.dispose();
        if (batch != null) batch.dispose();
        if (assets != null) assets.dispose();
        if (screenManager != null) screenManager.dispose();
    }
}
