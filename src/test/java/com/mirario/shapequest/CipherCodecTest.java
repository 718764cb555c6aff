package com.mirario.shapequest;

import static org.junit.Assert.*;

import org.junit.Test;

public class CipherCodecTest {

	// GameSaver writes encrypt(json) and, after a restart, a new CipherCodec reads it back; that
	// instance's next save must again read back.
	@Test
	public void aFreshInstanceDecryptsWhatWasEncrypted() {
		String json = "{version:1,elapsedTime:42.5,mode:\"1\",difficulty:\"2\",rows:9,columns:7,numWords:10}";
		String saved = new CipherCodec().encrypt(json);
		// The second instance shares nothing with the first but the saved text, just as after a
		// restart.
		CipherCodec restarted = new CipherCodec();
		assertEquals(json, restarted.decrypt(saved));
		String json2 = json.replace("42.5", "50");
		// A third instance reads the restarted one's own output, not only text it was given.
		assertEquals(json2, new CipherCodec().decrypt(restarted.encrypt(json2)));
	}
}
