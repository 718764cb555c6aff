package com.mirario.shapequest.io;

import static org.junit.Assert.*;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.mirario.shapequest.CipherCodec;
import com.mirario.shapequest.PlatformBridge;
import com.mirario.shapequest.logic.WordPuzzleBuilder;

import java.io.File;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GameSaverTest {

	private FileHandle file;
	private boolean purchased;

	// Local storage is one temporary file, whatever name the saver asks for.
	@Before
	public void storage() throws Exception {
		File temp = File.createTempFile("save", null);
		// Deleted so that the first load finds no file; aDamagedFileLoadsNothing relies on this
		// before its first save.
		temp.delete();
		file = new FileHandle(temp);
		Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[] {Files.class},
			(proxy, method, args) -> method.getName().equals("isLocalStorageAvailable") ? true : file);
	}

	@After
	public void clean() {
		file.delete();
		Gdx.files = null;
	}

	private GameSaver saver(WordPuzzleBuilder state) {
		PlatformBridge bridge = (PlatformBridge) Proxy.newProxyInstance(PlatformBridge.class.getClassLoader(),
			new Class<?>[] {PlatformBridge.class}, (proxy, method, args) -> purchased);
		GameSaver saver = new GameSaver(bridge, new CipherCodec(), state);
		saver.init();
		return saver;
	}

	// A game saved by version 1 with one word of ten found resumes as saved (the launcher reports
	// no purchase); with the full version bought, all its words count as found, so a new puzzle
	// follows. The file is encrypted; version 2 writes the same fields.
	@Test
	public void aVersion1FileLoads() {
		// The seed fixes what generate places, so the ten words asserted below are reproducible.
		MathUtils.random.setSeed(1);
		WordPuzzleBuilder played = new WordPuzzleBuilder();
		played.generate("1", "2", "1", 9, 7, 1, 16, "0");
		played.words.get(0).found = true;
		played.foundCount = 1;
		played.elapsedTime = 42.5f;
		assertTrue(saver(played).save());
		CipherCodec cipher = new CipherCodec();
		String json = cipher.decrypt(file.readString());
		// The raw file must not show the plaintext field; only the decrypted text carries
		// "version:2".
		assertFalse(file.readString().contains("version"));
		assertTrue(json.contains("version:2"));
		file.writeString(cipher.encrypt(json.replace("version:2", "version:1")), false);
		for (boolean bought : new boolean[] {false, true}) {
			purchased = bought;
			WordPuzzleBuilder state = new WordPuzzleBuilder();
			assertTrue(saver(state).load());
			// When bought, foundCount rises to all 10 while each word's own found flag stays as
			// saved, as checked below.
			assertEquals(bought ? 10 : 1, state.foundCount);
			assertEquals(10, state.wordCount);
			assertEquals(42.5f, state.elapsedTime, 0);
			// cellCount is columns times rows, 9 * 7 = 63 for this grid.
			assertEquals(played.columns * played.rows, state.cellCount);
			// generate counted one start for mode "1", size "2", which GameStats routes to classic
			// normal.
			assertEquals(1, state.gameStats.classic.normal.started);
			for (int i = 0; i < played.grid.size; i++)
				assertEquals(played.grid.get(i).value, state.grid.get(i).value);
			for (int i = 0; i < played.words.size; i++) {
				assertEquals(i == 0, state.words.get(i).found);
				assertEquals(played.words.get(i).value.peek().position, state.words.get(i).value.peek().position);
			}
		}
	}

	// No file, a damaged file, and a cut one load nothing: InitScreen then creates a new game.
	@Test
	public void aDamagedFileLoadsNothing() {
		WordPuzzleBuilder played = new WordPuzzleBuilder();
		played.generate("1", "2", "1", 9, 7, 1, 16, "0");
		WordPuzzleBuilder state = new WordPuzzleBuilder();
		// Nothing is saved yet, so this is the no-file case.
		assertFalse(saver(state).load());
		assertTrue(saver(played).save());
		String saved = file.readString();
		// The second entry is the real encrypted save cut to half its length.
		for (String damaged : new String[] {"damaged", saved.substring(0, saved.length() / 2)}) {
			file.writeString(damaged, false);
			assertFalse(saver(state).load());
			// A failed load leaves the builder with no words.
			assertEquals(0, state.words.size);
		}
	}
}
