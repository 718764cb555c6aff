package com.mirario.shapequest.logic;

import static org.junit.Assert.*;

import com.badlogic.gdx.math.MathUtils;
import org.junit.Test;

public class WordPuzzleBuilderTest {

	// One new game after another on the same builder, with what GameScreen hands to generatePuzzle
	// (mode, difficulty, theme, rows, columns, first and last sprite id, colour). Seed 1 cuts words
	// short at every edge in all eight directions.
	@Test
	public void generatePlacesTheWordsInStraightLinesOnTheGrid() {
		MathUtils.random.setSeed(1);
		WordPuzzleBuilder b = new WordPuzzleBuilder();
		// Each row is mode, difficulty, rows, columns, first and last sprite id, then the expected
		// word count; mode "2" places one word.
		Object[][] games = {{"1", "2", 9, 7, 1, 16, 10}, {"1", "2", 9, 7, 101, 112, 10},
				{"2", "1", 9, 7, 201, 216, 1}, {"1", "3", 12, 9, 401, 406, 15}};
		for (Object[] g : games) {
			b.generate((String) g[0], (String) g[1], "1", (int) g[2], (int) g[3], (int) g[4], (int) g[5], "0");
			assertEquals(g[6], b.words.size);
			assertEquals(b.words.size, b.wordCount);
			int c = b.columns;
			for (Word w : b.words) {
				// The step is taken from the first two symbols, e.g. with 7 columns positions 3
				// and 11 give dr = 1, dc = 1.
				int p0 = w.value.get(0).position, dr = w.value.get(1).position / c - p0 / c,
						dc = w.value.get(1).position % c - p0 % c;
				// The step must be one of the eight neighbours, never zero.
				assertTrue(Math.abs(dr) <= 1 && Math.abs(dc) <= 1 && (dr != 0 || dc != 0));
				for (int i = 0; i < w.value.size; i++) {
					Symbol s = w.value.get(i);
					// Row and column are checked separately, so a word that wraps across a row
					// edge fails here.
					assertEquals(p0 / c + i * dr, s.position / c);
					assertEquals(p0 % c + i * dc, s.position % c);
					assertEquals(b.grid.get(s.position).value, s.value);
				}
			}
		}
	}

	// As GameScreen's drag: tile.column and tile.row give the cell, tile.frame its index.
	private static boolean drag(WordPuzzleBuilder b, int from, int to) {
		int c = b.columns;
		return b.findWord(from % c, from / c, from, to % c, to / c);
	}

	// Even words are dragged first tile to last, odd ones last to first (seed 52 gives all eight
	// drag directions); a span one cell short is no word.
	@Test
	public void findWordTakesAPlacedWordEitherWayAndRejectsAWrongSpan() {
		MathUtils.random.setSeed(52);
		WordPuzzleBuilder b = new WordPuzzleBuilder();
		b.generate("1", "2", "1", 9, 7, 1, 16, "0");
		for (int i = 0; i < b.words.size; i++) {
			Word w = b.words.get(i);
			boolean back = i % 2 == 1;
			int first = w.value.first().position, last = w.value.peek().position;
			int from = back ? last : first, to = back ? first : last;
			// The end is one cell short of the word: the second symbol when dragging back, the
			// second to last otherwise.
			assertFalse(drag(b, from, w.value.get(back ? 1 : w.value.size - 2).position));
			assertFalse(w.found);
			assertTrue(drag(b, from, to));
			assertTrue(w.found);
			assertSame(w, b.foundWord);
			assertEquals(to, b.foundEnd);
			assertEquals(i + 1, b.foundCount);
		}
		// A word that is already found is not taken again, and foundCount stays put.
		assertFalse(drag(b, b.words.first().value.first().position, b.words.first().value.peek().position));
		assertEquals(b.words.size, b.foundCount);
	}
}
