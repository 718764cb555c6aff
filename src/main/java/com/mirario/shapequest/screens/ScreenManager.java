/*
 * Creates each screen lazily on first request, caches one instance per ScreenId ordinal in an
 * IntMap and passes it to app.setScreen. Later requests reuse the cached instance, so a screen
 * keeps its built stage and fields across visits. dispose frees every cached screen.
 */
package com.mirario.shapequest.screens;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.IntMap;
import com.mirario.shapequest.ShapeQuestGame;

public final class ScreenManager
{
	private ShapeQuestGame app;
	private IntMap<Screen> screens;
	private Screen currentScreen;

	public ScreenManager(ShapeQuestGame app)
	{
		// Persist application resources
		this.app = app;

		// Construct screen map
		screens = new IntMap<Screen>();
	}

	public void dispose()
	{
		// Clears the temporary reference before disposing the cached screens.
		currentScreen = null;
		if (screens != null)
		{
			for (Screen screen : screens.values())
				screen.dispose();
			// Emptying the map means a later setScreen rebuilds any screen from scratch.
			screens.clear();
		}
	}

	public void setScreen(ScreenId screenId)
	{
		// Check if map contains screen
		if (!screens.containsKey(screenId.ordinal()))
		{
			// Create new screen from requested id and add it to map
			switch (screenId)
			{
				case GAME:			currentScreen = new GameScreen(app);		break;
				case MENU:			currentScreen = new MenuScreen(app);		break;
				case SETTINGS:		currentScreen = new SettingsScreen(app);	break;
				case APPS:			currentScreen = new AppsScreen(app);		break;
				case ABOUT:			currentScreen = new AboutScreen(app);		break;
				case STATISTICS:	currentScreen = new StatisticsScreen(app);	break;
				case SPLASH:		currentScreen = new InitScreen(app);		break;
				case CONSENT:		currentScreen = new ConsentScreen(app);		break;
				default:			currentScreen = null;						break;
			}
			if (currentScreen != null)
			{
				// currentScreen is only a temporary holder for the new instance and is cleared
				// once stored, so it does not track the screen being shown.
				screens.put(screenId.ordinal(), currentScreen);
				currentScreen = null;
			}
		}

		// Retrieve screen from map
		app.setScreen(screens.get(screenId.ordinal()));
	}
}
