/*
 * Keeps the game's settings in a libGDX Preferences store named "preferences" and holds the two
 * fixed color palettes. Each setting is a PreferenceKey constant that pairs a stored key name with
 * a default, which is either a String or a Boolean. getString and getBoolean write the default
 * into the store on the first read of a missing key, so a read can also cause a disk write. Every
 * write is flushed at once. Settings such as mode or difficulty are stored as strings, not as
 * numbers.
 */
package com.mirario.shapequest;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;

public class AppPreferences
{
/******************************************************************************************************
 **  A   P   P   E   A   R   A   N   C   E                                                    C   O   L   O   R   S   START
 ******************************************************************************************************/    
    public static final Color[] COLORS = 
        {new Color(1.00f, 1.00f, 1.00f, 1.00f),
         new Color(0.78f, 0.26f, 0.26f, 1.00f),
         new Color(0.61f, 0.07f, 0.07f, 1.00f),
         new Color(0.78f, 0.43f, 0.22f, 1.00f),
         new Color(0.68f, 0.31f, 0.08f, 1.00f),
         new Color(0.53f, 0.29f, 0.29f, 1.00f),
         new Color(0.26f, 0.26f, 0.80f, 1.00f),
         new Color(0.22f, 0.51f, 0.74f, 1.00f),
         new Color(0.05f, 0.37f, 0.61f, 1.00f),
         new Color(0.41f, 0.24f, 0.79f, 1.00f),
         new Color(0.75f, 0.31f, 0.68f, 1.00f),
         new Color(0.59f, 0.25f, 0.54f, 1.00f),
         new Color(0.26f, 0.74f, 0.26f, 1.00f),
         new Color(0.06f, 0.56f, 0.06f, 1.00f),
         new Color(0.25f, 0.75f, 0.60f, 1.00f),
         new Color(0.12f, 0.61f, 0.47f, 1.00f),
         new Color(0.76f, 0.76f, 0.27f, 1.00f),
         new Color(0.64f, 0.64f, 0.08f, 1.00f),
         new Color(0.55f, 0.55f, 0.55f, 1.00f),
         new Color(0.40f, 0.40f, 0.40f, 1.00f),
         new Color(0.25f, 0.25f, 0.25f, 1.00f)};
    
    /**
     * Has the same 21 entries as COLORS, so any index that is valid in one array is valid in the
     * other. Index 0 is opaque white, and every other entry has alpha 0.80.
     */
    public static final Color[] HIGHLIGHT_COLORS = 
        {new Color(1.00f, 1.00f, 1.00f, 1.00f),
         new Color(1.00f, 0.00f, 0.00f, 0.80f),
         new Color(0.82f, 0.00f, 0.00f, 0.80f),
         new Color(1.00f, 0.38f, 0.00f, 0.80f),
         new Color(0.82f, 0.31f, 0.00f, 0.80f),
         new Color(0.53f, 0.29f, 0.29f, 0.80f),
         new Color(0.04f, 0.04f, 0.95f, 0.80f),
         new Color(0.00f, 0.57f, 1.00f, 0.80f),
         new Color(0.00f, 0.42f, 0.73f, 0.80f),
         new Color(0.20f, 0.35f, 0.64f, 0.80f),
         new Color(0.38f, 0.16f, 0.85f, 0.80f),
         new Color(0.91f, 0.15f, 0.80f, 0.80f),
         new Color(0.59f, 0.25f, 0.54f, 0.80f),
         new Color(0.12f, 0.74f, 0.11f, 0.80f),
         new Color(0.00f, 0.64f, 0.00f, 0.80f),
         new Color(0.38f, 0.80f, 0.00f, 0.80f),
         new Color(0.00f, 0.75f, 0.54f, 0.80f),
         new Color(0.12f, 0.61f, 0.47f, 0.80f),
         new Color(0.75f, 0.75f, 0.03f, 0.80f),
         new Color(0.64f, 0.64f, 0.08f, 0.80f),
         new Color(0.50f, 0.50f, 0.50f, 0.80f)};
/******************************************************************************************************
 **  A   P   P   E   A   R   A   N   C   E                                                    C   O   L   O   R   S   END
 ******************************************************************************************************/    

/******************************************************************************************************
 **  P   R   E   F   E   R   E   N   C   E   S                                                        START
 ******************************************************************************************************/    
    private Preferences prefs = null;
    
    /**
     * The type of each default decides which accessor may read the key. Reading a Boolean default
     * through getString, or a String default through getBoolean, fails its cast with a
     * ClassCastException.
     */
    public enum PreferenceKey
    {
        /**
         * A Boolean default, so this key must be read with getBoolean.
         */
        FULL                ("full",                false),
        /**
         * Holds a count as text, so it is read with getString.
         */
        NUM_APPS            ("NumApps",             "0"),
        MODE                ("mode",                "1"),
        DIFFICULTY          ("difficulty",          "2"),
        THEME               ("theme",               "1"),
        HIGHLIGHTER_FORMAT  ("highlighterFormat",   "1"),
        APP_THEME_DARK      ("appThemeDark",        true),
        
        SHOW_MONOCOLOR      ("showMonocolor",       false),
        SHOW_MONOCOLOR_ID   ("showMonocolorId",     "1"),
        SHOW_HL_MONOCOLOR   ("showHLMonocolor",     false),
        SHOW_HL_MONOCOLOR_ID("showHLMonocolorId",   "1"),
        SHOW_ICON_CLUE      ("showIconClue",        true),
        SHOW_ELAPSED_TIME   ("showElapsedTime",     false),
        SHOW_GRID           ("showGrid",            true),
        SHOW_END_ANIMATION  ("showEndAnimation",    true),
        STATS_MODE          ("statsMode",           "1"),
        
        /**
         * Starts as "0" until a value is stored.
         */
        CONSENT             ("consent",             "0");

        /**
         * The name under which the value is saved in the Preferences store. Changing it leaves
         * values saved under the old name behind.
         */
        private String key = "";
        /**
         * Holds either a String or a Boolean.
         */
        private Object defaultValue = null;

        PreferenceKey(String key, Object defaultValue)
        {
            this.key = key;
            this.defaultValue = defaultValue;
        }
        
        public String getKey()
        {
            return key;
        }
        
        public Object getDefaultValue()
        {
            return defaultValue;
        }
    };

    public AppPreferences()
    {
        // Reads Gdx.app, so the libGDX application must already be running when this object is
        // built.
        prefs = Gdx.app.getPreferences("preferences");
    }
    
    public String getString(PreferenceKey preferenceKey)
    {
        // On first access the default is persisted, so the stored file lists every key that has
        // been read at least once.
        if (!prefs.contains(preferenceKey.getKey()))
        {
            setString(preferenceKey, (String)preferenceKey.getDefaultValue());
        }
        
        // The default is passed again as the fallback value, even though the key was just written.
        return prefs.getString(preferenceKey.getKey(), (String)preferenceKey.getDefaultValue());
    }
    
    public void setString(PreferenceKey preferenceKey, String value)
    {
        prefs.putString(preferenceKey.getKey(), value);
        // Flushing on every write saves each change at once, at the cost of one store write per
        // call.
        prefs.flush();
    }

    public void setBoolean(PreferenceKey preferenceKey, boolean value)
    {
        prefs.putBoolean(preferenceKey.getKey(), value);
        // Written and flushed at once, the same as setString.
        prefs.flush();
    }
    
    public boolean getBoolean(PreferenceKey preferenceKey)
    {
        if (!prefs.contains(preferenceKey.getKey()))
        {
            // Unboxes the Boolean default, which throws if the constant holds a String.
            setBoolean(preferenceKey, (Boolean)preferenceKey.getDefaultValue());
        }
        
        // Returns the stored value. At this point the key always exists.
        return prefs.getBoolean(preferenceKey.getKey(), (Boolean)preferenceKey.getDefaultValue());
    }
/******************************************************************************************************
 **  P   R   E   F   E   R   E   N   C   E   S                                                        END
 ******************************************************************************************************/    
}
