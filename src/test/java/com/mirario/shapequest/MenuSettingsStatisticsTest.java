/*
 * Plays the menu, settings, statistics and back-navigation flows through a Device whose output is
 * copied byte by byte into an in-memory log and to standard output. State is read mostly by
 * parsing the screen text with regular expressions: single images as image "name" @x,y, rows of
 * images as images y=Y: followed by name@x entries, and labels as label "text". Where the text is
 * not enough, tests read private fields of the current libGDX screen by reflection or set the
 * game's statistics directly. device.restart() checks that choices survive a restart of the app.
 */
package com.mirario.shapequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.mirario.shapequest.device.Device;
import com.mirario.shapequest.logic.Word;
import com.mirario.shapequest.widgets.TileImage;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Issue 5's jobs through the device stand-in: menu choices, settings, reset, statistics, back. */
@RunWith(RobolectricTestRunner.class)
public class MenuSettingsStatisticsTest {

	private final ByteArrayOutputStream log = new ByteArrayOutputStream();
	/**
	 * The log is searched for "android: app finishing" in the back test, and the echo to
	 * System.out makes the device's lines readable in the test output.
	 */
	private final Device device = new Device(new PrintStream(new OutputStream() {
		@Override
		public void write(int b) {
			log.write(b);
			System.out.write(b);
		}
	}, true));

	@After
	public void close() {
		device.close();
	}

	/** First run: agree, then open the Menu from the game it starts. */
	private void startInMenu() {
		device.launch();
		device.tap("Agree");
		device.tap("menu_mdpi");
		assertEquals("MenuScreen", device.screenName());
	}

	private String screen() {
		// Printing each screen read puts it in the test output, so a failed assertion can be
		// matched to what was shown.
		String text = device.screenText();
		System.out.print(text);
		return text;
	}

	/** Centres of the images with this region, top to bottom, single or in a row. */
	private List<int[]> where(String region) {
		List<int[]> at = new ArrayList<>();
		for (String line : device.screenText().split("\n")) {
			// A single image's line gives its own x and y; a row line gives y once and an x for
			// each matching entry, e.g. "images y=300: next@400" with region next gives {400,
			// 300}.
			Matcher one = Pattern.compile("image \"" + region + "\" @(\\d+),(\\d+)").matcher(line);
			Matcher row = Pattern.compile("images y=(\\d+):").matcher(line);
			if (one.find())
				at.add(new int[] {Integer.parseInt(one.group(1)), Integer.parseInt(one.group(2))});
			else if (row.find())
				for (Matcher m = Pattern.compile(" " + region + "( \\(tint \\w+\\))?@(\\d+)").matcher(line); m.find();)
					at.add(new int[] {Integer.parseInt(m.group(2)), Integer.parseInt(row.group(1))});
		}
		return at;
	}

	private void tap(String region, int nth) {
		// nth counts top to bottom and left to right within a row, so tap("next", 1) taps the
		// second next arrow; too few matches throw IndexOutOfBoundsException.
		int[] at = where(region).get(nth);
		device.tap(at[0], at[1]);
	}

	private static String label(String text, String regex) {
		// The regex must match a label's whole text; label(text, "Classic") returning "Classic"
		// thus checks presence with a readable failure.
		Matcher m = Pattern.compile("label \"(" + regex + ")\"").matcher(text);
		return m.find() ? m.group(1) : null;
	}

	/** The number labels in screen order (the Statistics values). */
	private static List<String> numbers(String text) {
		List<String> found = new ArrayList<>();
		for (Matcher m = Pattern.compile("label \"(\\d+)\"").matcher(text); m.find();)
			found.add(m.group(1));
		return found;
	}

	/** The first grid row of the game: its regions and their x centres. */
	private static List<String> firstRow(String text) {
		Matcher m = Pattern.compile("images y=\\d+:(.*)").matcher(text);
		assertTrue(m.find());
		List<String> row = new ArrayList<>();
		// Splitting only at a space followed by three digits and a hyphen keeps an entry whole
		// even when it holds a " (tint X)" part.
		for (String tile : m.group(1).trim().split(" (?=\\d{3}-)"))
			row.add(tile);
		return row;
	}

	private static ShapeQuestGame game() {
		return (ShapeQuestGame) ((AndroidLauncher) Gdx.app).getApplicationListener();
	}

	private static <T> T field(String name) {
		// T is not checked; a field of another type fails with ClassCastException where the value
		// is assigned.
		return ReflectionHelpers.getField(game().getScreen(), name);
	}

	@Test
	public void menuArrowsWrapAreKeptAndShapeTheNextGame() {
		device.launch();
		device.tap("Agree");
		// The first row is read on the first run, in Normal, to compare with the Difficult row
		// later.
		List<String> normalRow = firstRow(screen());
		device.tap("menu_mdpi");
		String[] labels = {"Classic", "Normal", "Shapes"};
		for (String label : labels)
			assertEquals(label, label(screen(), label));
		// each row: forward past the last choice and back past the first
		String[][] steps = {
			{"next", "One word", "next", "Classic", "previous", "One word"},
			{"next", "Difficult", "next", "Easy", "previous", "Difficult"},
			{"previous", "Dots", "next", "Shapes", "previous", "Dots"}};
		for (int row = 0; row < 3; row++) {
			for (int i = 0; i < 6; i += 2) {
				// The nth arrow is taken from the row's index: 0 for mode, 1 for difficulty, 2 for
				// the last row.
				tap(steps[row][i], row);
				assertEquals(steps[row][i + 1], label(screen(), steps[row][i + 1]));
			}
		}
		device.restart();
		device.tap("menu_mdpi");
		String menu = screen();
		assertEquals("One word", label(menu, "One word"));
		assertEquals("Difficult", label(menu, "Difficult"));
		assertEquals("Dots", label(menu, "Dots"));
		device.tap("New game");
		String next = screen();
		assertEquals("GameScreen", device.screenName());
		// One word mode has a single word, so progress starts at "0 / 1".
		assertEquals("0 / 1", label(next, "\\d+ / \\d+"));
		List<String> difficultRow = firstRow(next);
		// Normal: 16 tiles 30 px apart; Difficult: smaller tiles, more of them
		assertEquals(16, normalRow.size());
		// With 30 px spacing the first centre is 15, so the third is 15 + 2 * 30 = 75.
		assertTrue(normalRow.get(2).endsWith("@75"));
		assertEquals(18, difficultRow.size());
		assertTrue(difficultRow.get(2).endsWith("@71"));
		for (String tile : difficultRow)
			assertTrue(tile, tile.matches("40[1-6]-\\d{3}@\\d+"));
	}

	@Test
	public void settingsAreKeptAndShowInTheNextGame() {
		startInMenu();
		device.tap("settings");
		String settings = screen();
		// On a first run Dark theme is checked and the multicolour swatches are shown.
		assertTrue(settings.contains("checkbox [x] \"Dark theme\""));
		assertTrue(settings.contains("prefMulticolor1@"));
		// the colour arrows do nothing while their box is unchecked
		tap("next", 0);
		tap("next", 1);
		// The whole screen text must be unchanged, since neither arrow has any effect while its
		// box is unchecked.
		assertEquals(settings, screen());
		device.tap("Dark theme");
		device.tap("Shapes in one colour");
		String first = AppPreferences.COLORS[1].toString(), last = AppPreferences.COLORS[AppPreferences.COLORS.length - 1].toString();
		// Splitting on the tinted swatch name and subtracting one counts the four swatches; each
		// entry is followed by "@x", so no match sits at the text's end where split would drop
		// pieces.
		assertEquals(4, screen().split("prefMonocolor\\d \\(tint " + first + "\\)").length - 1);
		// previous from COLORS[1] wraps to the last colour.
		tap("previous", 0);
		assertEquals(4, screen().split("prefMonocolor\\d \\(tint " + last + "\\)").length - 1);
		device.tap("Highlights in one colour");
		tap("previous", 1);
		Color hlLast = AppPreferences.HIGHLIGHT_COLORS[AppPreferences.HIGHLIGHT_COLORS.length - 1];
		Actor swatch = field("hlSwatch4");
		// The highlight colour is checked on the hlSwatch4 actor's colour rather than in the
		// screen text.
		assertEquals(hlLast, swatch.getColor());
		device.tap("Show the clue icon");
		device.tap("Show the elapsed time");
		// The 500 px drag scrolls the Settings page down to the lower boxes.
		device.drag(240, 700, 240, 200);
		device.tap("Show grid lines");
		device.tap("Show the end animation");

		device.restart();
		device.tap("menu_mdpi");
		device.tap("settings");
		String kept = screen();
		for (String box : new String[] {"[ ] \"Dark theme", "[x] \"Shapes in one", "[x] \"Highlights", "[ ] \"Show the clue",
			"[x] \"Show the elapsed"})
			assertTrue(box, kept.contains("checkbox " + box));
		assertTrue(kept.contains("prefMonocolor4 (tint " + last + ")@"));
		device.drag(240, 700, 240, 200);
		kept = screen();
		assertTrue(kept.contains("checkbox [ ] \"Show grid lines"));
		assertTrue(kept.contains("checkbox [ ] \"Show the end animation"));
		device.back();
		device.tap("New game");
		String next = screen();
		assertEquals("GameScreen", device.screenName());
		assertFalse(next.contains("clue_mdpi"));
		// the light theme: a white game background, light lines around the words
		assertEquals(Color.WHITE, field("backgroundColor"));
		assertTrue(next.contains("grid_lines_light"));
		for (String tile : firstRow(next))
			assertTrue(tile, tile.matches("1(0\\d|1[0-2])-\\d{3} \\(tint " + last + "\\)@\\d+"));
		String time = label(next, "\\d\\d:\\d\\d");
		// 2100 ms is more than two seconds, so the mm:ss clock must change.
		device.run(2100);
		assertNotEquals(time, label(screen(), "\\d\\d:\\d\\d"));
		// grid lines are drawn with the batch, the end animation comes at the end: the screen's flags
		boolean grid = field("showGrid"), endAnimation = field("showEndAnimation");
		assertFalse(grid || endAnimation);
		Color[] highlights = field("palette");
		for (Color highlight : highlights)
			assertEquals(hlLast, highlight);
	}

	@Test
	public void resetAsksThenZeroesTheStatisticsForGood() {
		startInMenu();
		device.tap("stats");
		// The first number is total started: 1, the game the first run started.
		assertEquals("1", numbers(screen()).get(0));
		device.back();
		device.tap("settings");
		device.drag(240, 700, 240, 200);
		device.tap("Reset");
		String sure = screen();
		assertTrue(sure.contains("label \"Are you sure?\""));
		assertTrue(sure.contains("button \"No\"") && sure.contains("button \"Yes\""));
		assertFalse(sure.contains("button \"Reset\""));
		device.tap("No");
		String no = screen();
		assertTrue(no.contains("button \"Reset\""));
		assertFalse(no.contains("Are you sure?"));
		device.back();
		device.tap("stats");
		assertEquals("1", numbers(screen()).get(0));
		device.back();
		device.tap("settings");
		device.drag(240, 700, 240, 200);
		device.tap("Reset");
		device.tap("Yes");
		String done = screen();
		assertTrue(done.contains("label \"Statistics reset.\""));
		assertFalse(done.contains("button \"Yes\"") || done.contains("button \"No\""));
		device.back();
		device.tap("stats");
		List<String> zeros = numbers(screen());
		// At least six numbers are required so that an empty list cannot pass the zero check.
		assertTrue(zeros.size() >= 6);
		for (String zero : zeros)
			assertEquals("0", zero);
		device.restart();
		device.tap("menu_mdpi");
		device.tap("stats");
		for (String zero : numbers(screen()))
			assertEquals("0", zero);
	}

	@Test
	public void statisticsShowTotalsModesAndAverageTimes() {
		startInMenu();
		// next on the mode row and the difficulty row gives One word and Difficult for the new
		// game.
		tap("next", 0);
		tap("next", 1);
		device.tap("New game");
		device.tap("menu_mdpi");
		// two started: the first run's Classic Normal game and this One word Difficult one
		game().logic.gameStats.classic.easy.started = 2;
		game().logic.gameStats.classic.easy.finished = 2;
		game().logic.gameStats.classic.easy.finishedElapsedTime = 7322.5f;
		device.tap("stats");
		String classic = screen();
		assertEquals("Classic", label(classic, "Classic|One word"));
		// total started, finished; Classic started, finished; Easy started, finished
		assertEquals(List.of("4", "2", "3", "2", "2", "2"), numbers(classic).subList(0, 6));
		// 7322.5 s over 2 finished games is 3661.25 s, shown as 1 hour, 1 minute and 1 second,
		// with either separator before the seconds.
		assertTrue(label(classic, "Average time: .*"),
			label(classic, "Average time: .*").matches("Average time: 1 hour, 1 minute(, | and )1 second"));
		tap("next", 0);
		String oneWord = screen();
		assertEquals("One word", label(oneWord, "Classic|One word"));
		// Totals stay 4 and 2; One word has the one started game and no finished ones.
		assertEquals(List.of("4", "2", "1", "0", "0", "0"), numbers(oneWord).subList(0, 6));
		device.drag(240, 700, 240, 200);
		String difficult = screen();
		// The text is cut at the Difficult label so numbers() and label() read only that section:
		// 1 started, 0 finished, and an average of 0 seconds.
		difficult = difficult.substring(difficult.indexOf("label \"Difficult\""));
		assertEquals(List.of("1", "0"), numbers(difficult));
		assertEquals("Average time: 0 seconds", label(difficult, "Average time: .*"));
		tap("next", 0);
		assertEquals("Classic", label(screen(), "Classic|One word"));
		tap("previous", 0);
		assertEquals("One word", label(screen(), "Classic|One word"));

		// the time rule: whole seconds; minutes shown once there are hours; singular for one
		Object statistics = game().getScreen();
		String[][] cases = {{"0", "0 seconds"}, {"1.9", "1 second"}, {"59", "59 seconds"}, {"60", "1 minute# 0 seconds"},
			{"3600", "1 hour, 0 minutes# 0 seconds"}, {"7322.5", "2 hours, 2 minutes# 2 seconds"}};
		for (String[] c : cases) {
			String shown = ReflectionHelpers.callInstanceMethod(statistics, "formatDuration",
				ClassParameter.from(float.class, Float.parseFloat(c[0])));
			// 1.9 shows as 1 second, so parts are whole seconds; 7322.5 gives 2 hours, 2 minutes
			// and 2 seconds, since 7322 = 2 * 3600 + 2 * 60 + 2; # becomes either separator.
			assertTrue(c[0] + " -> " + shown, shown.matches(c[1].replace("#", "(,| and)")));
		}
	}

	@Test
	public void backLeadsToTheMenuAndFromThereToTheGameOrOut() {
		startInMenu();
		for (String screen : new String[] {"settings", "stats"}) {
			// way 0 taps the on-screen back icon, way 1 the title, way 2 the device back key; each
			// must return to the Menu.
			for (int way = 0; way < 3; way++) {
				device.tap(screen);
				assertNotEquals("MenuScreen", device.screenName());
				if (way == 0)
					device.tap("back");
				else if (way == 1)
					device.tap("Shape Quest");
				else
					device.back();
				assertEquals(screen + " " + way, "MenuScreen", device.screenName());
			}
		}
		assertTrue(screen().contains("label \"Continue\""));
		device.back();
		// With a game in progress, back from the Menu returns to it.
		assertEquals("GameScreen", device.screenName());

		// finish a One word Easy game: the Menu then has no game to return to
		device.tap("menu_mdpi");
		// next on the mode row gives One word and previous on the difficulty row gives Easy.
		tap("next", 0);
		tap("previous", 1);
		device.tap("New game");
		Stage stage = field("stage");
		Array<TileImage> tiles = field("tileList");
		Word word = game().logic.words.get(0);
		// A word's first and last symbols give tile positions that index tileList, so the drag
		// runs from its first tile's centre to its last.
		Vector2 from = centre(tiles.get(word.value.first().position), stage);
		Vector2 to = centre(tiles.get(word.value.peek().position), stage);
		device.drag(from.x, from.y, to.x, to.y);
		assertEquals("MenuScreen", device.screenName());
		assertFalse(screen().contains("Continue"));
		device.back();
		assertTrue(log.toString().contains("android: app finishing"));
		// Back from a Menu with no game finishes the app and no screen is left.
		assertEquals("(none)", device.screenName());
	}

	private static Vector2 centre(TileImage tile, Stage stage) {
		// The tile's centre goes from local to stage to screen coordinates, which in libGDX are
		// y-down, the form device.drag takes.
		return stage.stageToScreenCoordinates(tile.localToStageCoordinates(new Vector2(tile.getWidth() / 2, tile.getHeight() / 2)));
	}
}
