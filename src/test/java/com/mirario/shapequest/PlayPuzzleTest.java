package com.mirario.shapequest;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.mirario.shapequest.device.Device;
import com.mirario.shapequest.logic.Symbol;
import com.mirario.shapequest.logic.Word;
import com.mirario.shapequest.logic.WordPuzzleBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Issue 4's jobs, played through the device stand-in from a first run with consent given. Where
 * to drag is read from the puzzle the game itself built (its WordPuzzleBuilder).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayPuzzleTest {

	private Device device;
	// centre of the grid's first tile, and the distance between tile centres
	private int x0, y0, cell;

	@Before
	public void device() {
		// Screen text and device lines are printed rather than kept.
		device = new Device(System.out);
	}

	@After
	public void close() {
		device.close();
	}

	private String start() {
		device.launch();
		assertTrue(device.tap("Agree"));
		return game();
	}

	/** The game screen's text; reads where the grid lies from its first row. */
	private String game() {
		String s = device.screenText();
		assertEquals("GameScreen", device.screenName());
		// The first two tiles of the first grid row give the grid's origin and spacing: "images
		// y=300: a@15 b@45" gives y0 300, x0 15 and cell 30.
		Matcher m = Pattern.compile("images y=(\\d+): \\S+@(\\d+) \\S+@(\\d+)").matcher(s);
		assertTrue(m.find());
		y0 = Integer.parseInt(m.group(1));
		x0 = Integer.parseInt(m.group(2));
		cell = Integer.parseInt(m.group(3)) - x0;
		return s;
	}

	private static WordPuzzleBuilder logic() {
		return ((ShapeQuestGame) Gdx.app.getApplicationListener()).logic;
	}

	private static String grid(String s) {
		// Only the grid part is taken, so a comparison ignores labels such as the progress and the
		// time.
		return s.substring(s.indexOf("images y="), s.indexOf("image \"clue"));
	}

	private int x(Symbol tile) {
		// Positions run row by row: with 7 columns, position 9 is column 2, row 1.
		return x0 + tile.position % logic().columns * cell;
	}

	private int y(Symbol tile) {
		return y0 + tile.position / logic().columns * cell;
	}

	private String highlight(Symbol tile) {
		// A highlighter on one tile is printed with the same point as its start and its end.
		return "highlight \"" + x(tile) + "," + y(tile) + " to " + x(tile) + "," + y(tile) + "\"";
	}

	private static String region(Symbol tile) {
		// 401 becomes "004-001".
		return String.format("%03d-%03d", tile.value / 100, tile.value % 100);
	}

	private static String regions(Word word) {
		String s = "";
		for (Symbol tile : word.value)
			s += " " + region(tile);
		return s.trim();
	}

	/** From the word's first tile to its last, or back. */
	private void drag(Word word, boolean back) {
		Symbol a = word.value.first(), b = word.value.peek();
		if (back)
			device.drag(x(b), y(b), x(a), y(a));
		else
			device.drag(x(a), y(a), x(b), y(b));
	}

	/** The text of the label after the given ones, each looked for after the one before. */
	private String after(String... labels) {
		List<String> texts = new ArrayList<>();
		Matcher m = Pattern.compile("label \"([^\"]*)\"").matcher(device.screenText());
		while (m.find())
			texts.add(m.group(1));
		// i is the index of the last label found; each search starts after it. For [Total,
		// Started, 2], after("Total", "Started") gives "2".
		int i = -1;
		for (String label : labels) {
			int at = texts.subList(i + 1, texts.size()).indexOf(label);
			assertTrue(label, at >= 0);
			i += at + 1;
		}
		return texts.get(i + 1);
	}

	/** The elapsed time shown, in seconds. */
	private static int time(String s) {
		Matcher m = Pattern.compile("label \"(\\d\\d):(\\d\\d)\"").matcher(s);
		assertTrue(s, m.find());
		// "01:05" gives 65.
		return Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2));
	}

	/** Pauses the game by the menu icon and turns on the elapsed time in Settings; ends on the Menu. */
	private void showTime() {
		assertTrue(device.tap("menu_mdpi"));
		assertTrue(device.screenText().contains("label \"Continue\""));
		device.tap("settings");
		device.tap("Show the elapsed time");
		device.back();
		assertEquals("MenuScreen", device.screenName());
	}

	// Job 1: Menu, New game gives a new puzzle of the stored mode and difficulty (Classic, Normal):
	// the grid fills the screen's width, the word rows show below it, progress reads 0 / N, and the
	// statistics count a second started game, both in total and for Classic, Normal.
	@Test
	public void newGameIsCountedAsStarted() {
		String first = start();
		device.tap("menu_mdpi");
		device.tap("New game");
		String s = game();
		// A new game must give a grid different from the first run's.
		assertNotEquals(grid(first), grid(s));
		assertTrue(s.contains("label \"0 / " + logic().words.size + "\""));
		// The columns fit the width, and one more column would not.
		assertTrue(logic().columns * cell <= Device.WIDTH && (logic().columns + 1) * cell > Device.WIDTH);
		Matcher words = Pattern.compile("GridTable [^\n]*,(\\d+)\n").matcher(s);
		// The rows of words start below the grid's last row.
		assertTrue(words.find() && Integer.parseInt(words.group(1)) > y0 + logic().rows * cell);
		device.tap("Shape Quest");
		device.tap("stats");
		assertEquals("2", after("Total", "Started"));
		assertEquals("2", after("Classic", "Started", "Finished"));
		device.drag(240, 700, 240, 300);
		assertEquals("0", after("Easy", "Started"));
		assertEquals("2", after("Normal", "Started"));
		assertEquals("0", after("Difficult", "Started"));
	}

	// Job 2: three tiles are shorter than any word, so they change nothing. A word dragged last tile
	// to first, another first to last: each stays highlighted, the progress counts them, and their
	// rows end the two rows of words, marked found.
	@Test
	public void findAWordEitherWay() {
		String s = start();
		Word w0 = logic().words.get(0), w1 = logic().words.get(1);
		int n = logic().words.size;
		// Three tiles are shorter than any word, so the screen text must not change at all.
		device.drag(x0, y0, x0 + 2 * cell, y0);
		assertEquals(s, device.screenText());
		drag(w0, true);
		s = device.screenText();
		assertTrue(s.contains("label \"1 / " + n + "\""));
		for (Symbol tile : w0.value)
			assertTrue(s.contains(highlight(tile)));
		drag(w1, false);
		s = device.screenText();
		assertTrue(s.contains("label \"2 / " + n + "\""));
		assertTrue(s.contains(highlight(w1.value.first())) && s.contains(highlight(w1.value.peek())));
		assertFalse(s.contains("[highlighted]"));
		Matcher m = Pattern.compile("GridTable \"[^\"]*\" @\\d+,(\\d+)\n  images y=\\d+: ([^\n]*)").matcher(s);
		assertTrue(m.find());
		int y = Integer.parseInt(m.group(1));
		// scrolls the rows of words to their end
		for (int i = 0; i < 20; i++) {
			device.drag(Device.WIDTH - 20, y, 20, y);
			if (s.equals(s = device.screenText()))
				break;
		}
		// the rightmost row of words on each line
		Map<String, String> last = new HashMap<>();
		// Keyed by y, each line ends up holding its last, rightmost match.
		for (m = m.pattern().matcher(s); m.find();)
			last.put(m.group(1), m.group());
		Set<String> found = new HashSet<>();
		for (String row : last.values()) {
			assertTrue(row, row.contains("[highlighted]"));
			// Leaves only the regions, so the rows can be compared with the words' tiles.
			found.add(row.replaceAll("(?s).*: |@\\d+", ""));
		}
		assertEquals(new HashSet<>(Arrays.asList(regions(w0), regions(w1))), found);
		assertEquals(2, s.split("\\[highlighted]", -1).length - 1);
	}

	// Job 3: the clue icon sets a highlighter on the first tile of the first unfound word; the tile
	// blinks (hidden, shown, hidden, ...) for four seconds, then stays shown under the highlighter.
	@Test
	public void hintBlinksFourSecondsThenStays() {
		String s = start();
		Symbol tile = logic().words.get(0).value.first();
		// The \b keeps "@15" from matching "@150".
		Pattern shown = Pattern.compile("images y=" + y(tile) + ":[^\n]* " + region(tile) + "@" + x(tile) + "\\b");
		Matcher clue = Pattern.compile("image \"clue_mdpi\" @(\\d+),(\\d+)").matcher(s);
		assertTrue(clue.find() && shown.matcher(s).find());
		int x = Integer.parseInt(clue.group(1)), y = Integer.parseInt(clue.group(2));
		device.swipe(x, y, x, y);
		// Sampled every 100 ms by the wall clock for 6 s. blinks counts changes from shown to
		// hidden, and hidden keeps the time of the last hidden sample.
		long tap = System.currentTimeMillis(), hidden = 0;
		int blinks = 0;
		boolean was = true;
		device.run(100);
		while (System.currentTimeMillis() - tap < 6000) {
			s = device.screenText();
			assertTrue(s.contains(highlight(tile)));
			boolean is = shown.matcher(s).find();
			if (!is)
				hidden = System.currentTimeMillis() - tap;
			blinks += was && !is ? 1 : 0;
			was = is;
			device.run(100);
		}
		assertTrue(blinks >= 3);
		// The last hidden sample falls between 2.5 s and 4.6 s after the tap, so the blinking
		// stops at about four seconds.
		assertTrue(String.valueOf(hidden), hidden > 2500 && hidden < 4600);
		assertTrue(was);
	}

	// Job 4: finding the one word of a One word puzzle ends it: the end animation raises the word's
	// tiles in turn, then the Menu shows without Continue, and the statistics of One word, Normal
	// count a finished game with its time.
	@Test
	public void lastWordEndsTheGame() {
		start();
		device.tap("menu_mdpi");
		device.tap("next");
		assertEquals("One word", after("Mode"));
		device.tap("New game");
		assertTrue(game().contains("label \"0 / 1\""));
		device.run(1500);
		Symbol a = logic().words.get(0).value.first(), b = logic().words.get(0).value.peek();
		device.swipe(x(a), y(a), x(b), y(b));
		// a raised tile leaves its row of the grid: it is listed on its own
		Pattern raisedTile = Pattern.compile("\n  image \"\\d{3}-\\d{3}\" @");
		boolean raised = false;
		// Polls until the game screen is left, for at most 10 s.
		for (long end = System.currentTimeMillis() + 10000; device.screenName().equals("GameScreen")
			&& System.currentTimeMillis() < end; device.run(100))
			raised |= raisedTile.matcher(device.screenText()).find();
		assertTrue(raised);
		device.settle();
		assertEquals("MenuScreen", device.screenName());
		assertFalse(device.screenText().contains("Continue"));
		device.tap("stats");
		device.tap("next");
		assertEquals("1", after("Total", "Finished"));
		device.drag(240, 700, 240, 300);
		assertEquals("1", after("Normal", "Finished"));
		// The label after the finished count "1" is the average time.
		assertTrue(after("Normal", "Finished", "1").matches("Average time: [1-9]\\d* seconds?"));
	}

	// A quick drag: the finger is on the word's last tile before the next frame, and the drag
	// before it ended on that tile. The word is found and, with the single-line highlighter format
	// stored, keeps its highlighter, also after a restart.
	@Test
	public void quickDragInTheSingleLineFormat() {
		start();
		((ShapeQuestGame) Gdx.app.getApplicationListener()).preferences.setString(AppPreferences.PreferenceKey.HIGHLIGHTER_FORMAT, "0");
		device.tap("menu_mdpi");
		device.tap("Continue");
		game();
		Word word = logic().words.get(0);
		// c is the second-to-last tile, so the first drag ends on the word's last tile.
		Symbol a = word.value.first(), b = word.value.peek(), c = word.value.get(word.value.size - 2);
		device.drag(x(c), y(c), x(b), y(b));
		device.flick(x(a), y(a), x(b), y(b));
		String line = "highlight \"" + x(a) + "," + y(a) + " to " + x(b) + "," + y(b) + "\"";
		String s = device.screenText();
		assertTrue(s.contains("label \"1 / ") && s.contains(line));
		device.restart();
		assertTrue(game().contains(line));
	}

	// Job 5: the menu icon or the title pauses to the Menu with Continue; Continue returns to the
	// same puzzle with its found word and its time, which did not run while the Menu showed.
	@Test
	public void pauseAndContinue() {
		String s = start();
		Word word = logic().words.get(0);
		drag(word, false);
		showTime();
		device.tap("Continue");
		String back = game();
		assertEquals(grid(s), grid(back));
		assertTrue(back.contains("label \"1 / " + logic().words.size + "\"") && back.contains(highlight(word.value.first())));
		int time = time(back);
		device.run(2000);
		device.tap("Shape Quest");
		assertEquals("MenuScreen", device.screenName());
		device.run(4000);
		device.tap("Continue");
		time = time(game()) - time;
		// 2 s were played and 4 s spent on the Menu; at most 5 s gained shows the Menu's time was
		// not counted.
		assertTrue(String.valueOf(time), time >= 2 && time <= 5);
	}

	// Job 6: with no save the first run shows a new puzzle; the game is saved after a find and when
	// left, and a restart shows it again with its found word and time. A save whose words are all
	// found gives a new puzzle.
	@Test
	public void saveAndResume() {
		String s = start();
		assertTrue(s.contains("label \"0 / "));
		Word word = logic().words.get(0);
		drag(word, false);
		device.restart();
		assertEquals(grid(s), grid(game()));
		assertTrue(device.screenText().contains("label \"1 / " + logic().words.size + "\""));
		showTime();
		device.tap("Continue");
		device.run(2000);
		int time = time(device.screenText());
		device.tap("Shape Quest");
		device.restart();
		s = game();
		assertTrue(s.contains("label \"1 / ") && s.contains(highlight(word.value.first())));
		// The restored time is the time seen before leaving, give or take 2 s.
		assertTrue(time(s) >= time && time(s) <= time + 2);
		device.tap("menu_mdpi");
		device.tap("next");
		device.tap("New game");
		s = game();
		drag(logic().words.get(0), false);
		// Finding the only word ends the game and shows the Menu.
		assertEquals("MenuScreen", device.screenName());
		device.restart();
		assertTrue(game().contains("label \"0 / 1\""));
		// A save whose words are all found starts a new, different puzzle.
		assertNotEquals(grid(s), grid(device.screenText()));
	}

	// Job 7: the back key in the game saves it and ends the app; the time played up to the key shows
	// after a restart.
	@Test
	public void backKeySavesAndEnds() {
		String s = start();
		showTime();
		device.tap("Continue");
		device.run(3000);
		device.back();
		// After the back key only the app-not-running line is shown.
		assertEquals("(app not running)\n", device.screenText());
		device.restart();
		assertEquals(grid(s), grid(game()));
		assertTrue(time(device.screenText()) >= 4);
	}
}
