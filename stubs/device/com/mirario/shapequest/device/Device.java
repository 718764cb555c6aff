package com.mirario.shapequest.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.SharedLibraryLoader;
import com.mirario.shapequest.AndroidLauncher;
import com.mirario.shapequest.ShapeQuestGame;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Device stand-in for the phone that runs AndroidLauncher (Android itself is Robolectric's): its
 * 480 x 800 screen, GPU (Gpu), GL thread (a frame loop calling libGDX's renderer in real time, as
 * GLSurfaceView's thread does), touch screen, back key and launcher. Between frames the main
 * thread idles the main looper, with its clock kept at real time, and AsyncTasks run on one
 * background thread, as Android's serial executor does. Screens are described in screen pixels
 * from the top-left corner (y down), the coordinates tap and drag take.
 */
public final class Device {

	public static final int WIDTH = 480, HEIGHT = 800;
	private static final long FRAME_NANOS = 1_000_000_000L / 30;

	private final PrintStream out;
	private final Object frameLock = new Object();
	private final AtomicInteger tasks = new AtomicInteger();
	private final ExecutorService background = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "AsyncTask");
		thread.setDaemon(true);
		return thread;
	});
	private ActivityController<AndroidLauncher> controller;
	private AndroidGraphics graphics;
	private Thread glThread;
	private volatile boolean drawing;
	private volatile Throwable crash;
	private long clock;
	private Object screen;
	private final List<Item> items = new ArrayList<>();

	private static final class Item {
		final String kind, text;
		final int x, y;

		Item(String kind, String text, Vector2 at) {
			this.kind = kind;
			this.text = text;
			x = Math.round(at.x);
			y = Math.round(at.y);
		}
	}

	public Device(PrintStream out) {
		this.out = out;
		// libGDX's Android backend would load its natives with System.loadLibrary; here the
		// desktop natives of the same release are loaded from the test classpath.
		GdxNativesLoader.disableNativesLoading = true;
		new SharedLibraryLoader().load("gdx");
		new SharedLibraryLoader().load("gdx-freetype");
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			tasks.incrementAndGet();
			background.execute(() -> {
				try {
					task.run();
				} finally {
					tasks.decrementAndGet();
				}
			});
		});
	}

	/** Launches AndroidLauncher, starts the GL thread on its view and runs until the screen settles. */
	public void launch() {
		out.println("launch: AndroidLauncher");
		crash = null;
		screen = null;
		clock = System.nanoTime();
		controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		graphics = (AndroidGraphics) controller.get().getGraphics();
		GL20 gpu = Gpu.create();
		graphics.setGL20(gpu);
		drawing = true;
		glThread = new Thread(() -> frames((GL10) gpu), "GLThread");
		glThread.setDaemon(true);
		glThread.start();
		settle();
	}

	private void frames(GL10 gl) {
		try {
			synchronized (frameLock) {
				graphics.onSurfaceCreated(gl, null);
				graphics.onSurfaceChanged(gl, WIDTH, HEIGHT);
			}
			while (drawing) {
				long next = System.nanoTime() + FRAME_NANOS;
				synchronized (frameLock) {
					graphics.onDrawFrame(gl);
				}
				LockSupport.parkNanos(next - System.nanoTime());
			}
		} catch (Throwable t) {
			crash = t;
		}
	}

	/** One turn of the main thread: the main looper runs what is due, its clock moved to now. */
	private void pump() {
		long now = System.nanoTime();
		try {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock));
		} catch (RuntimeException e) {
			crash = e;
		}
		clock = now;
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			out.println("android: started " + describe(intent));
		if (controller == null)
			return;
		if (crash != null) {
			out.println("android: app crashed: " + crash);
			crash.printStackTrace();
			drawing = false;
			controller = null;
			return;
		}
		Object shown = game().getScreen();
		if (shown != screen && shown != null)
			out.println("screen: " + shown.getClass().getSimpleName());
		screen = shown;
		if (controller.get().isFinishing()) {
			out.println("android: app finishing");
			close();
		}
	}

	private static String describe(Intent intent) {
		if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
			Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			return "chooser \"" + intent.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\" for " + target.getAction()
				+ " " + target.getType() + " \"" + target.getStringExtra(Intent.EXTRA_TEXT) + "\"";
		}
		if (Intent.ACTION_VIEW.equals(intent.getAction()))
			return "browser at " + intent.getData();
		return intent.toString();
	}

	/** Runs frames and the main looper for the given real time. */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			pump();
			LockSupport.parkNanos(5_000_000);
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * Runs until the screen has a stage and nothing changes for half a second: no AsyncTask
	 * running, nothing due on the main looper, the same screen text. Gives up after a minute.
	 */
	public void settle() {
		String last = "";
		long since = System.currentTimeMillis(), end = since + 60000;
		while (controller != null && System.currentTimeMillis() < end) {
			run(100);
			String now = controller == null ? "" : screenText() + game().getScreen() + game().loadState;
			if (!now.equals(last) || tasks.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()
				|| stage() == null) {
				last = now;
				since = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - since >= 500) {
				break;
			}
		}
	}

	private ShapeQuestGame game() {
		return (ShapeQuestGame) controller.get().getApplicationListener();
	}

	public String screenName() {
		Object now = controller == null ? null : game().getScreen();
		return now == null ? "(none)" : now.getClass().getSimpleName();
	}

	/** The current screen's scene2d stage, found by reflection over the screen's fields. */
	private Stage stage() {
		Object now = controller == null ? null : game().getScreen();
		if (now == null)
			return null;
		for (Field field : now.getClass().getDeclaredFields()) {
			if (Stage.class.isAssignableFrom(field.getType()))
				return ReflectionHelpers.getField(now, field.getName());
		}
		return null;
	}

	/** The visible screen as text: its stage's widgets, then what Android shows beside it. */
	public String screenText() {
		if (controller == null)
			return "(app not running)\n";
		StringBuilder text = new StringBuilder("== " + screenName() + "\n");
		Stage stage = stage();
		synchronized (frameLock) {
			items.clear();
			if (stage != null)
				walk(stage.getRoot(), stage, 1f);
		}
		if (stage == null)
			text.append("  (no stage: drawn directly)\n");
		for (int i = 0; i < items.size(); i++) {
			Item item = items.get(i);
			int j = i;
			while (item.kind.equals("image") && j + 1 < items.size() && items.get(j + 1).kind.equals("image")
				&& items.get(j + 1).y == item.y)
				j++;
			if (j == i) {
				text.append("  ").append(item.kind).append(" \"").append(item.text).append("\" @")
					.append(item.x).append(',').append(item.y).append('\n');
				continue;
			}
			// images on one row (a grid row, a row of icons) share a line
			text.append("  images y=").append(item.y).append(':');
			for (; i <= j; i++)
				text.append(' ').append(items.get(i).text).append('@').append(items.get(i).x);
			text.append('\n');
			i = j;
		}
		text.append("  android: banner slot shows ").append(banner()).append('\n');
		return text.toString();
	}

	private String banner() {
		AndroidLauncher activity = controller.get();
		View ad = activity.findViewById(id("admobview"));
		View fallback = activity.findViewById(id("adcustomview"));
		if (ad != null && ad.getVisibility() == View.VISIBLE)
			return "the ad view";
		if (fallback != null && fallback.getVisibility() == View.VISIBLE) {
			int image = ReflectionHelpers.getField(fallback, "mResource");
			return "the fallback image " + activity.getResources().getResourceEntryName(image);
		}
		return "nothing";
	}

	private int id(String name) {
		return controller.get().getResources().getIdentifier(name, "id", controller.get().getPackageName());
	}

	private void walk(Actor actor, Stage stage, float alpha) {
		alpha *= actor.getColor().a;
		if (!actor.isVisible() || alpha <= 0)
			return;
		Vector2 at = stage.stageToScreenCoordinates(
			actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
		boolean shown = at.x >= 0 && at.x <= WIDTH && at.y >= 0 && at.y <= HEIGHT;
		String kind = null, text = null;
		if (actor instanceof CheckBox) {
			kind = "checkbox " + (((CheckBox) actor).isChecked() ? "[x]" : "[ ]");
			text = ((CheckBox) actor).getText().toString();
		} else if (actor instanceof TextButton) {
			kind = "button";
			text = ((TextButton) actor).getText().toString();
		} else if (actor instanceof Button) {
			kind = "button";
			text = name(((Button) actor).getStyle().up);
		} else if (actor instanceof Label) {
			kind = "label";
			text = ((Label) actor).getText().toString();
		} else if (actor instanceof Image) {
			kind = "image";
			text = name(((Image) actor).getDrawable());
		} else if (actor.getClass().getName().startsWith("com.mirario.")) {
			// the game's own widgets: the regions they hold and the flags set on them
			kind = actor.getClass().getSimpleName();
			text = "";
			String flags = "";
			for (Field field : actor.getClass().getDeclaredFields()) {
				if (TextureRegion.class.isAssignableFrom(field.getType()))
					text += " " + name(ReflectionHelpers.getField(actor, field.getName()));
				else if (field.getType() == boolean.class && (boolean) ReflectionHelpers.getField(actor, field.getName()))
					flags += " [" + field.getName() + "]";
				else if (field.getType() == NinePatch.class && ReflectionHelpers.getField(actor, field.getName()) != null) {
					// a highlighter (DirectionArrow): its patch spans from its first tile's centre to its last's
					kind = "highlight";
					text += " " + point(actor, stage, actor.getWidth() / 2) + " to "
						+ point(actor, stage, actor.getHeight() - actor.getWidth() / 2);
				}
			}
			text = (text + flags).trim();
		}
		// the game's own tiles and swatches are tinted with the chosen colour: show a tint other than white
		if (actor instanceof Image && actor.getClass().getName().startsWith("com.mirario.")
			&& !actor.getColor().equals(com.badlogic.gdx.graphics.Color.WHITE))
			text += " (tint " + actor.getColor() + ")";
		if (kind != null && shown && !text.isEmpty())
			items.add(new Item(kind, text.replace('\n', '/'), at));
		if (actor instanceof Group && !(actor instanceof TextButton)) {
			Array<Actor> children = ((Group) actor).getChildren();
			for (int i = 0; i < children.size; i++)
				walk(children.get(i), stage, alpha);
		}
	}

	/** A point on an actor's centre line, y from its bottom, as screen pixels "x,y". */
	private static String point(Actor actor, Stage stage, float y) {
		Vector2 at = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, y)));
		return Math.round(at.x) + "," + Math.round(at.y);
	}

	/** The atlas region name of an image (or the file of a whole texture). */
	private static String name(Object image) {
		if (image instanceof BaseDrawable && ((BaseDrawable) image).getName() != null)
			return ((BaseDrawable) image).getName();
		if (image instanceof TextureRegionDrawable)
			image = ((TextureRegionDrawable) image).getRegion();
		if (image instanceof SpriteDrawable)
			image = ((SpriteDrawable) image).getSprite();
		if (image instanceof TextureAtlas.AtlasSprite)
			image = ((TextureAtlas.AtlasSprite) image).getAtlasRegion();
		if (image instanceof TextureAtlas.AtlasRegion)
			return ((TextureAtlas.AtlasRegion) image).name;
		if (image instanceof TextureRegion && !(image instanceof Sprite)) {
			TextureData data = ((TextureRegion) image).getTexture().getTextureData();
			if (data instanceof FileTextureData)
				return ((FileTextureData) data).getFileHandle().path();
		}
		return image == null ? "-" : image.getClass().getSimpleName();
	}

	/** Taps the first widget on screen whose text or image name is the given one. */
	public boolean tap(String text) {
		screenText();
		for (Item item : new ArrayList<>(items)) {
			if (item.text.equalsIgnoreCase(text)) {
				tap(item.x, item.y);
				return true;
			}
		}
		return false;
	}

	/** The tint (libGDX colour, rrggbbaa) of the widget that tap(text) would hit. */
	public String color(String text) {
		screenText();
		for (Item item : new ArrayList<>(items)) {
			if (item.text.equalsIgnoreCase(text)) {
				synchronized (frameLock) {
					Stage stage = stage();
					Vector2 at = stage.screenToStageCoordinates(new Vector2(item.x, item.y));
					Actor actor = stage.hit(at.x, at.y, false);
					return actor == null ? null : actor.getColor().toString();
				}
			}
		}
		return null;
	}

	public void tap(float x, float y) {
		drag(x, y, x, y);
	}

	/** A finger put down at the first point, moved to the second and lifted, as touch MotionEvents. */
	public void drag(float x1, float y1, float x2, float y2) {
		swipe(x1, y1, x2, y2);
		settle();
	}

	/** As drag, but returns once the finger is lifted: what follows can be watched with run and screenText. */
	public void swipe(float x1, float y1, float x2, float y2) {
		if (controller == null)
			return;
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x1, y1);
		run(50);
		for (int step = 1; step <= 10 && (x1 != x2 || y1 != y2); step++) {
			touch(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * step / 10, y1 + (y2 - y1) * step / 10);
			run(30);
		}
		touch(down, MotionEvent.ACTION_UP, x2, y2);
		run(30);
	}

	/** A finger put down and moved straight to the second point before the next frame, then lifted. */
	public void flick(float x1, float y1, float x2, float y2) {
		if (controller == null)
			return;
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x1, y1);
		touch(down, MotionEvent.ACTION_MOVE, x2, y2);
		run(30);
		touch(down, MotionEvent.ACTION_UP, x2, y2);
		settle();
	}

	private void touch(long down, int action, float x, float y) {
		if (controller == null)
			return;
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		graphics.getView().dispatchTouchEvent(event);
		event.recycle();
	}

	/** The back key, pressed and released, as KeyEvents given to the activity. */
	public void back() {
		if (controller == null)
			return;
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		run(50);
		if (controller != null)
			controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** Destroys the activity and launches it again; the app's files and preferences stay. */
	public void restart() {
		out.println("restart: the activity is destroyed and launched again");
		close();
		launch();
	}

	/** Takes the activity through pause, stop and destroy, then stops the GL thread. */
	public void close() {
		if (controller != null)
			controller.pause().stop().destroy();
		controller = null;
		drawing = false;
		try {
			if (glThread != null)
				glThread.join(5000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
