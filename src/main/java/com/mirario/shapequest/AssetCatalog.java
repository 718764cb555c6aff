/*
 * Loads and hands out the game's textures, fonts, string bundle and UI atlas through one libGDX
 * AssetManager, and picks theme colors. A caller sets the scale with setScale, then calls update()
 * repeatedly until it returns true: the first call queues every asset and later calls advance the
 * manager. Once loading is done, loadSkin builds a Skin from the loaded fonts and atlas. The
 * getters fetch assets by the same keys used when queuing. Scale also fixes a density bucket and
 * nine-patch border that select density-specific images, and the darkTheme flag switches between
 * two sets of colors and regions.
 */
package com.mirario.shapequest;

import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class AssetCatalog {

    /* Dark theme colors */
    private static final Color BLACK_DARK = new Color(0f, 0f, 0f, 1);
    private static final Color GRAY_DARK = new Color(0.741f, 0.741f, 0.741f, 1);
    private static final Color GRAY_MID = new Color(0.741f, 0.741f, 0.741f, 1);
    private static final Color WHITE_SMOKE = new Color(0.918f, 0.918f, 0.918f, 1);
    private static final Color BLUE_LIGHT = new Color(0.3f, 0.57f, 1f, 1);

    /* Light theme colors */
    private static final Color BLACK_SOFT = new Color(0, 0, 0, 1);
    private static final Color GRAY_SOFT = new Color(0.741f, 0.741f, 0.741f, 1);
    private static final Color GREEN_SOFT = new Color(0.443f, 0.839f, 0.502f, 1);

    private static final Color GRAY_PALE = new Color(0.741f, 0.741f, 0.741f, 1);
    private static final Color SMOKE_PALE = new Color(0.918f, 0.918f, 0.918f, 1);
    private static final Color BLUE_SOFT = new Color(0.3f, 0.57f, 1f, 1);

    private static final Color WHITE = new Color(1, 1, 1, 1);
    private static final Color CHARCOAL = new Color(0.266f, 0.266f, 0.266f, 1);
    private static final Color CHARCOAL_SOFT = new Color(0.266f, 0.266f, 0.266f, 1);

    /**
     * Public palette that does not depend on darkTheme, unlike the private colors reached through
     * the getters below.
     */
    public static final Color BLUE = new Color(0.447f, 0.639f, 0.866f, 1);
    public static final Color ORANGE = new Color(0.835f, 0.624f, 0.376f, 1);
    public static final Color GREEN = new Color(0.443f, 0.839f, 0.502f, 1);
    public static final Color RED = new Color(0.855f, 0.49f, 0.49f, 1);

    /**
     * Scratch fields that getNumberedRegion overwrites on each call; they hold only the parts of
     * the last id looked up.
     */
    private String group;
    private String index;

    public Skin skin;

    /**
     * Display scale from setScale, zero until then. Besides choosing the density bucket and
     * border, it sets the size of the two smallest fonts when loadAssets runs, so changing it
     * afterwards does not resize fonts already queued.
     */
    private float scale;
    /**
     * Suffix such as hdpi that is spliced into density-specific file and region names; setScale
     * sets it together with patchBorder.
     */
    private String densityBucket;
    private int patchBorder;
    /**
     * Created on the first getHighlighterPatch call and reused afterwards.
     */
    private Texture highlighterTexture;

    /**
     * Becomes true only when loadAssets reaches its end without an exception, and stops update()
     * from queuing everything again.
     */
    private boolean assetsLoaded = false;

    /**
     * Read on every color call and every theme-dependent region call, so changing it takes effect
     * on the next call without reloading anything.
     */
    public boolean darkTheme = false;

    private com.badlogic.gdx.assets.AssetManager assets = new com.badlogic.gdx.assets.AssetManager();

    /**
     * Only queues assets; nothing is read until update() drives the manager. If any step throws,
     * the exception is dropped, assetsLoaded stays false and the next update() runs this method
     * again.
     */
    private void loadAssets() {
        try {
            assets.load("i18n/strings", com.badlogic.gdx.utils.I18NBundle.class);

            // Every PNG below shares this one parameter object: mipmaps are generated and linear
            // filtering is used for both minification and magnification.
            TextureLoader.TextureParameter upscaleBilinear = new TextureLoader.TextureParameter();
            upscaleBilinear.genMipMaps = true;
            upscaleBilinear.minFilter = Texture.TextureFilter.Linear;
            upscaleBilinear.magFilter = Texture.TextureFilter.Linear;

            assets.load("splash_en.png", Texture.class, upscaleBilinear);
            assets.load("splash_es.png", Texture.class, upscaleBilinear);

            assets.load("logo.png", Texture.class, upscaleBilinear);

            assets.load("apps/app_shape_quest.png", Texture.class, upscaleBilinear);
            assets.load("apps/app_number_search.png", Texture.class, upscaleBilinear);
            assets.load("apps/app_word_search.png", Texture.class, upscaleBilinear);
            assets.load("apps/app_number_cross.png", Texture.class, upscaleBilinear);
            assets.load("apps/app_circles.png", Texture.class, upscaleBilinear);

            assets.load("apps/app_calculator.png", Texture.class, upscaleBilinear);
            assets.load("apps/app_calculator_full.png", Texture.class, upscaleBilinear);
            assets.load("apps/app_percentage.png", Texture.class, upscaleBilinear);
            assets.load("apps/app_percentage_full.png", Texture.class, upscaleBilinear);
            assets.load("apps/app_when.png", Texture.class, upscaleBilinear);
            assets.load("apps/app_when_pro.png", Texture.class, upscaleBilinear);

            InternalFileHandleResolver fontResolver = new InternalFileHandleResolver();
            // Both loaders must be registered before any .ttf font is queued; the suffix argument
            // limits the FreeType loader to BitmapFont names ending in .ttf.
            assets.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(fontResolver));
            assets.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(fontResolver));

            // Names such as size32.ttf are only cache keys. Each parameter object points the
            // loader at opensans.ttf and sets a pixel size, so one font file yields five
            // separately cached fonts.
            FreetypeFontLoader.FreeTypeFontLoaderParameter size32 =
                    new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            size32.fontFileName = "opensans.ttf";
            size32.fontParameters.size = 32;
            size32.fontParameters.minFilter = Texture.TextureFilter.Linear;
            size32.fontParameters.magFilter = Texture.TextureFilter.Linear;
            assets.load("size32.ttf", BitmapFont.class, size32);

            FreetypeFontLoader.FreeTypeFontLoaderParameter size36 =
                    new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            size36.fontFileName = "opensans.ttf";
            size36.fontParameters.size = 36;
            size36.fontParameters.minFilter = Texture.TextureFilter.Linear;
            size36.fontParameters.magFilter = Texture.TextureFilter.Linear;
            assets.load("size36.ttf", BitmapFont.class, size36);

            FreetypeFontLoader.FreeTypeFontLoaderParameter size26 =
                    new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            size26.fontFileName = "opensans.ttf";
            size26.fontParameters.size = 26;
            size26.fontParameters.minFilter = Texture.TextureFilter.Linear;
            size26.fontParameters.magFilter = Texture.TextureFilter.Linear;
            assets.load("size26.ttf", BitmapFont.class, size26);

            FreetypeFontLoader.FreeTypeFontLoaderParameter size20 =
                    new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            size20.fontFileName = "opensans.ttf";
            // Only this font and size16 scale with the display. The cast truncates, so scale 1.125
            // gives 22.5 and then 22, while scale 1.5 gives 30. If setScale has not run, scale is
            // 0 and the size is 0.
            size20.fontParameters.size = (int) (20 * scale);
            size20.fontParameters.minFilter = Texture.TextureFilter.Linear;
            size20.fontParameters.magFilter = Texture.TextureFilter.Linear;
            assets.load("size20.ttf", BitmapFont.class, size20);

            FreetypeFontLoader.FreeTypeFontLoaderParameter size16 =
                    new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            size16.fontFileName = "opensans.ttf";
            // Example: scale 1.5 gives 24, scale 2 gives 32.
            size16.fontParameters.size = (int) (16 * scale);
            size16.fontParameters.minFilter = Texture.TextureFilter.Linear;
            size16.fontParameters.magFilter = Texture.TextureFilter.Linear;
            assets.load("size16.ttf", BitmapFont.class, size16);

            // This atlas holds every named region that the region getters return and that loadSkin
            // adds to the Skin.
            assets.load("images/uiskin.atlas", TextureAtlas.class);

            assetsLoaded = true;
        } catch (Exception ignored) {
        }
    }

    /**
     * Thresholds are upper bounds checked in order: 1.5 maps to hdpi, 1.6 to xhdpi and 2.5 to
     * xxhdpi. Anything above 3 maps to xxxhdpi, and any value at or below 1, including 0, maps to
     * mdpi.
     */
    private String computeDensityBucket() {
        return scale <= 1 ? "mdpi"
                : scale <= 1.5f ? "hdpi"
                : scale <= 2f ? "xhdpi"
                : scale <= 3f ? "xxhdpi"
                : "xxxhdpi";
    }

    /**
     * Uses the same thresholds as computeDensityBucket, so bucket and border stay paired: mdpi 2,
     * hdpi 3, xhdpi 4, xxhdpi 6 and xxxhdpi 8.
     */
    private int computePatchBorder() {
        return scale <= 1 ? 2
                : scale <= 1.5f ? 3
                : scale <= 2f ? 4
                : scale <= 3f ? 6
                : 8;
    }

    /**
     * Each region getter looks up the atlas by its key on every call. AssetManager.get throws if
     * the atlas is not loaded yet, and findRegion returns null for a name the atlas lacks.
     */
    public TextureRegion getHelpRegion() {
        TextureAtlas skinAtlas = assets.get("images/uiskin.atlas", TextureAtlas.class);
        return skinAtlas.findRegion("help");
    }

    public TextureRegion getAppsRegion() {
        TextureAtlas skinAtlas = assets.get("images/uiskin.atlas", TextureAtlas.class);
        return skinAtlas.findRegion("apps");
    }

    public TextureRegion getSettingsRegion() {
        TextureAtlas skinAtlas = assets.get("images/uiskin.atlas", TextureAtlas.class);
        return skinAtlas.findRegion("settings");
    }

    public TextureRegion getShareRegion() {
        TextureAtlas skinAtlas = assets.get("images/uiskin.atlas", TextureAtlas.class);
        return skinAtlas.findRegion("share");
    }

    public TextureRegion getShoppingCartRegion() {
        TextureAtlas skinAtlas = assets.get("images/uiskin.atlas", TextureAtlas.class);
        return skinAtlas.findRegion("shoppingCart");
    }

    public TextureRegion getStatsRegion() {
        TextureAtlas skinAtlas = assets.get("images/uiskin.atlas", TextureAtlas.class);
        return skinAtlas.findRegion("stats");
    }

    public TextureRegion getNextRegion() {
        TextureAtlas skinAtlas = assets.get("images/uiskin.atlas", TextureAtlas.class);
        return skinAtlas.findRegion("next");
    }

    public TextureRegion getPreviousRegion() {
        TextureAtlas skinAtlas = assets.get("images/uiskin.atlas", TextureAtlas.class);
        return skinAtlas.findRegion("previous");
    }

    public TextureRegion getBackRegion() {
        TextureAtlas skinAtlas = assets.get("images/uiskin.atlas", TextureAtlas.class);
        return skinAtlas.findRegion("back");
    }

    public TextureRegion getSpinnerRegion() {
        TextureAtlas skinAtlas = assets.get("images/uiskin.atlas", TextureAtlas.class);
        return skinAtlas.findRegion("spinner");
    }

    /**
     * The texture is read once, from the bucket in effect at the first call, and then reused. Each
     * call returns a new NinePatch over it with patchBorder on all four sides, for example 4 for
     * xhdpi.
     */
    public NinePatch getHighlighterPatch() {
        if (highlighterTexture == null) {
            highlighterTexture = new Texture(com.badlogic.gdx.Gdx.files.internal("images/highlighter/highlighter_" + densityBucket + ".png"));
        }
        return new NinePatch(highlighterTexture, patchBorder, patchBorder, patchBorder, patchBorder);
    }

    public TextureRegion getGridLinesRegion() {
        return darkTheme ?
                assets.get("images/uiskin.atlas", TextureAtlas.class).findRegion("grid_lines_dark") :
                assets.get("images/uiskin.atlas", TextureAtlas.class).findRegion("grid_lines_light");
    }

    public TextureRegion getStrikethroughRegion() {
        TextureAtlas skinAtlas = assets.get("images/uiskin.atlas", TextureAtlas.class);
        return skinAtlas.findRegion("strikethrough");
    }

    /**
     * Lets a caller use the strings before the whole queue finishes, since update() can still
     * return false while this already returns true.
     */
    public boolean isStringsLoaded() {
        return assets.isLoaded("i18n/strings", com.badlogic.gdx.utils.I18NBundle.class);
    }

    public com.badlogic.gdx.utils.I18NBundle getStrings() {
        return assets.get("i18n/strings", com.badlogic.gdx.utils.I18NBundle.class);
    }

    public BitmapFont getDefaultFont() {
        return assets.get("size32.ttf", BitmapFont.class);
    }

    public BitmapFont getTitleFont() {
        return assets.get("size36.ttf", BitmapFont.class);
    }

    public BitmapFont getTextFont() {
        return assets.get("size26.ttf", BitmapFont.class);
    }

    public BitmapFont getGameFont() {
        return assets.get("size20.ttf", BitmapFont.class);
    }

    public BitmapFont getTitleGameFont() {
        return assets.get("size16.ttf", BitmapFont.class);
    }

    // Atlas regions are named "GGG-III" from the id's hundreds and remainder.
    public TextureRegion getNumberedRegion(int id) {
        // Example: id 1234 gives 12 and 34, formatted as 012 and 034, so the region name is
        // 012-034; id 7 gives 000-007.
        group = String.format("%03d", id / 100);
        index = String.format("%03d", id % 100);
        return assets.get("images/uiskin.atlas", TextureAtlas.class)
                .findRegion(group + "-" + index);
    }

    /**
     * The id is appended without padding, so id 3 with monochrome true looks up prefMonocolor3.
     */
    public TextureRegion getPrefRegion(int id, boolean monochrome) {
        return monochrome ?
                assets.get("images/uiskin.atlas", TextureAtlas.class).findRegion("prefMonocolor" + id) :
                assets.get("images/uiskin.atlas", TextureAtlas.class).findRegion("prefMulticolor" + id);
    }

    /**
     * Recomputes both derived values so they always match the new scale. Call it before the first
     * update() so that the scaled fonts get a nonzero size.
     */
    public void setScale(float scale) {
        this.scale = scale;
        this.densityBucket = computeDensityBucket();
        this.patchBorder = computePatchBorder();
    }

    /**
     * Call this each frame. The first call queues everything, then AssetManager.update loads one
     * step and returns true once every queued asset is ready; getters throw for assets not yet
     * loaded.
     */
    public boolean update() {
        if (!assetsLoaded) {
            loadAssets();
        }
        return assets.update();
    }

    /**
     * The locale is spliced into the file name, so en checks splash_en.png; only the en and es
     * splash files are queued.
     */
    public boolean isSplashLoaded(String locale) {
        return assets.isLoaded("splash_" + locale + ".png", Texture.class);
    }

    public Texture getSplashTexture(String locale) {
        return assets.get("splash_" + locale + ".png", Texture.class);
    }

    /**
     * The fonts and the atlas must already be loaded. Fonts and atlas regions are added before
     * skin.load so the JSON can refer to them by these names, and each call replaces skin with a
     * new instance.
     */
    public void loadSkin() {
        skin = new Skin();

        skin.add("font-title", getTitleFont(), BitmapFont.class);
        skin.add("font-default", getDefaultFont(), BitmapFont.class);
        skin.add("font-text", getTextFont(), BitmapFont.class);
        skin.add("font-game", getGameFont(), BitmapFont.class);
        skin.add("font-title-game", getTitleGameFont(), BitmapFont.class);

        skin.addRegions(assets.get("images/uiskin.atlas", TextureAtlas.class));

        skin.load(com.badlogic.gdx.Gdx.files.internal("uiskin.json"));
    }

    /**
     * Frees everything registered with assets, and the highlighter texture, which is created
     * outside assets.
     */
    public void dispose() {
        if (assets != null)
            assets.dispose();
        if (highlighterTexture != null)
            highlighterTexture.dispose();
    }

    public Texture getLogoTexture() {
        return assets.get("logo.png", Texture.class);
    }

    public Texture getShapeQuestTexture() {
        return assets.get("apps/app_shape_quest.png", Texture.class);
    }

    public Texture getNumberSearchTexture() {
        return assets.get("apps/app_number_search.png", Texture.class);
    }

    public Texture getWordSearchTexture() {
        return assets.get("apps/app_word_search.png", Texture.class);
    }

    public Texture getNumberCrossTexture() {
        return assets.get("apps/app_number_cross.png", Texture.class);
    }

    public Texture getCirclesTexture() {
        return assets.get("apps/app_circles.png", Texture.class);
    }

    public Texture getCalculatorTexture() {
        return assets.get("apps/app_calculator.png", Texture.class);
    }

    public Texture getCalculatorFullTexture() {
        return assets.get("apps/app_calculator_full.png", Texture.class);
    }

    public Texture getPercentageTexture() {
        return assets.get("apps/app_percentage.png", Texture.class);
    }

    public Texture getPercentageFullTexture() {
        return assets.get("apps/app_percentage_full.png", Texture.class);
    }

    public Texture getWhenTexture() {
        return assets.get("apps/app_when.png", Texture.class);
    }

    public Texture getWhenProTexture() {
        return assets.get("apps/app_when_pro.png", Texture.class);
    }

    public Color getBackgroundColor() {
        // Both choices are opaque black (0, 0, 0, 1).
        return darkTheme ? BLACK_DARK : BLACK_SOFT;
    }

    public Color getGameBackgroundColor() {
        // In the light theme, the game screen clears to white rather than black.
        return darkTheme ? BLACK_DARK : WHITE;
    }

    public Color getIconColor() {
        return darkTheme ? GRAY_DARK : GRAY_SOFT;
    }

    public Color getAccentColor() {
        // Returns the same color in either theme.
        return GREEN_SOFT;
    }

    public Color getGameIconColor() {
        return darkTheme ? GRAY_DARK : CHARCOAL;
    }

    public Color getTextColor() {
        return darkTheme ? GRAY_MID : GRAY_PALE;
    }

    public Color getButtonTextColor() {
        return darkTheme ? WHITE_SMOKE : SMOKE_PALE;
    }

    public Color getGameTextColor() {
        return darkTheme ? GRAY_MID : CHARCOAL_SOFT;
    }

    public Color getLinkColor() {
        return darkTheme ? BLUE_LIGHT : BLUE_SOFT;
    }

    public TextureRegion getMenuRegion() {
        // The region name follows the density bucket, for example menu_xhdpi at scale 2.
        return assets.get("images/uiskin.atlas", TextureAtlas.class)
                .findRegion("menu_" + densityBucket);
    }

    public TextureRegion getClueRegion() {
        return assets.get("images/uiskin.atlas", TextureAtlas.class)
                .findRegion("clue_" + densityBucket);
    }
}
