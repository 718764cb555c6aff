/*
 * Persists the puzzle in progress and the lifetime stats to one local file. init must run first:
 * it picks the file name, checks for local storage and sets up a Json instance with the element
 * class for each field of the save classes. save copies the live WordPuzzleBuilder state into a
 * GameData, turns it into JSON, encrypts that with the CipherCodec and overwrites the file. load
 * reverses that path and copies every field back into the same state object. Both methods return
 * false instead of throwing when storage is missing or any step fails.
 */
package com.mirario.shapequest.io;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Json;
import com.mirario.shapequest.CipherCodec;
import com.mirario.shapequest.PlatformBridge;
import com.mirario.shapequest.logic.Symbol;
import com.mirario.shapequest.logic.Word;
import com.mirario.shapequest.logic.WordPuzzleBuilder;

public class GameSaver {
	/**
	 * Read only in load, where its purchase flag decides the version-1 adjustment.
	 */
	private PlatformBridge game;
    private CipherCodec cipher;
    private Json json;
    /**
     * The live game state that load writes into and save reads from, so both act on whatever its
     * fields hold at call time.
     */
    private WordPuzzleBuilder state;
    /**
     * Stays null until init finds local storage; load and save check storageAvailable before
     * touching it.
     */
    private com.badlogic.gdx.files.FileHandle file = null;
    /**
     * Reused across saves once created, so the nested stats objects are allocated only once; load
     * replaces it with the parsed object, which later saves then reuse.
     */
    private GameData data;
    private boolean storageAvailable = false;
    private String fileName = "";
    private String jsonText;
    private String encryptedText;

    public GameSaver(final PlatformBridge inGame, final CipherCodec cipher, final WordPuzzleBuilder gameState) {
        game = inGame;
        this.cipher = cipher;
        state = gameState;
    }
    /**
     * Rebuilds a constant string at run time by dividing each int by the key byte at the same
     * position, wrapping the key index back to 0 when it reaches the key length; init uses the
     * result as the save file name.
     */
    private String decodeText1() {
		int[] buffer1 = {-8858,-1746,-5668,-8686,-1800,-5044,-9976,-1746};
		byte[] key = CipherCodec.getKeyBytes();
		byte[] decodedBuffer = new byte[buffer1.length];
		for(int i=0,j=0;i<buffer1.length;i++) {
			// Integer division truncates toward zero, and the cast keeps only the low 8 bits of
			// the quotient.
			decodedBuffer[i] = (byte)(buffer1[i] / key[j]);
			if(++j==key.length) {
				j=0;
			}
		}
		// new String(byte[]) decodes with the platform default charset.
		return(new String(decodedBuffer));
    }
    /**
     * Same divide-by-key decode over its own table; init registers the result as the GameData
     * field whose elements are Symbol.
     */
    private String decodeText2() {
		int[] buffer1 = {-8428,-1998,-5044,-9804,-1800};
		byte[] key = CipherCodec.getKeyBytes();
		byte[] decodedBuffer = new byte[buffer1.length];
		for(int i=0,j=0;i<buffer1.length;i++) {
			decodedBuffer[i] = (byte)(buffer1[i] / key[j]);
			if(++j==key.length) {
				j=0;
			}
		}
		return(new String(decodedBuffer));
     }
    /**
     * Same decode; init registers the result as the GameData field whose elements are Word.
     */
    private String decodeText3() {
		int[] buffer1 = {-10234,-1998,-5928,-8600,-1368,-5460,-9890,-2088};
		byte[] key = CipherCodec.getKeyBytes();
		byte[] decodedBuffer = new byte[buffer1.length];
		for(int i=0,j=0;i<buffer1.length;i++) {
			decodedBuffer[i] = (byte)(buffer1[i] / key[j]);
			if(++j==key.length) {
				j=0;
			}
		}
		return(new String(decodedBuffer));
    }
    /**
     * Same decode; init registers the result as the Word field whose elements are Symbol.
     */
    private String decodeText4() {
		int[] buffer1 = {-10148,-1746,-5616,-10062,-1818};
		byte[] key = CipherCodec.getKeyBytes();
		byte[] decodedBuffer = new byte[buffer1.length];
		for(int i=0,j=0;i<buffer1.length;i++) {
			decodedBuffer[i] = (byte)(buffer1[i] / key[j]);
			if(++j==key.length) {
				j=0;
			}
		}
		return(new String(decodedBuffer));
    }
    /**
     * Same decode; the result names the GameData field holding GameDataStats.
     */
    private String decodeText5() {
		int[] buffer1 = {-9890,-2088,-5044,-9976,-2070};
		byte[] key = CipherCodec.getKeyBytes();
		byte[] decodedBuffer = new byte[buffer1.length];
		for(int i=0,j=0;i<buffer1.length;i++) {
			decodedBuffer[i] = (byte)(buffer1[i] / key[j]);
			if(++j==key.length) {
				j=0;
			}
		}
		return(new String(decodedBuffer));
    }
    /**
     * Same decode; the result names one of the two GameDataStats fields of type ModeDataStats.
     */
    private String decodeText6() {
		int[] buffer1 = {-8514,-1944,-5044,-9890,-2070,-5460,-8514};
		byte[] key = CipherCodec.getKeyBytes();
		byte[] decodedBuffer = new byte[buffer1.length];
		for(int i=0,j=0;i<buffer1.length;i++) {
			decodedBuffer[i] = (byte)(buffer1[i] / key[j]);
			if(++j==key.length) {
				j=0;
			}
		}
		return(new String(decodedBuffer));
    }
    /**
     * Same decode; the result names the other GameDataStats field of type ModeDataStats.
     */
    private String decodeText7() {
		int[] buffer1 = {-9546,-1980,-5252,-7482,-1998,-5928,-8600};
		byte[] key = CipherCodec.getKeyBytes();
		byte[] decodedBuffer = new byte[buffer1.length];
		for(int i=0,j=0;i<buffer1.length;i++) {
			decodedBuffer[i] = (byte)(buffer1[i] / key[j]);
			if(++j==key.length) {
				j=0;
			}
		}
		return(new String(decodedBuffer));
    }
    /**
     * Same decode; the result names one of the three ModeDataStats fields of type LevelDataStats.
     */
    private String decodeText8() {
		int[] buffer1 = {-8686,-1746,-5980,-10406};
		byte[] key = CipherCodec.getKeyBytes();
		byte[] decodedBuffer = new byte[buffer1.length];
		for(int i=0,j=0;i<buffer1.length;i++) {
			decodedBuffer[i] = (byte)(buffer1[i] / key[j]);
			if(++j==key.length) {
				j=0;
			}
		}
		return(new String(decodedBuffer));
    }
    /**
     * Same decode for the second ModeDataStats field of type LevelDataStats.
     */
    private String decodeText9() {
		int[] buffer1 = {-9460,-1998,-5928,-9374,-1746,-5616};
		byte[] key = CipherCodec.getKeyBytes();
		byte[] decodedBuffer = new byte[buffer1.length];
		for(int i=0,j=0;i<buffer1.length;i++) {
			decodedBuffer[i] = (byte)(buffer1[i] / key[j]);
			if(++j==key.length) {
				j=0;
			}
		}
		return(new String(decodedBuffer));
    }
    /**
     * Same decode for the third ModeDataStats field of type LevelDataStats.
     */
    private String decodeText10() {
		int[] buffer1 = {-8600,-1890,-5304,-8772,-1890,-5148,-10062,-1944,-6032};
		byte[] key = CipherCodec.getKeyBytes();
		byte[] decodedBuffer = new byte[buffer1.length];
		for(int i=0,j=0;i<buffer1.length;i++) {
			decodedBuffer[i] = (byte)(buffer1[i] / key[j]);
			if(++j==key.length) {
				j=0;
			}
		}
		return(new String(decodedBuffer));
    }

    /**
     * Must run before load or save; until then storageAvailable stays false, so load returns false
     * and save only refreshes data without writing.
     */
    public void init() {
    	fileName = decodeText1();
        // Without local storage, file and json stay null, and load and save never reach them.
        storageAvailable = Gdx.files.isLocalStorageAvailable();
        if (storageAvailable) {
            file = Gdx.files.local(fileName);
            json = new Json();

            // Each call registers, per owning class and field name, the class that Json builds for
            // that field's elements when reading.
            json.setElementType(GameData.class,decodeText2(),Symbol.class);
            json.setElementType(GameData.class,decodeText3(),Word.class);
            json.setElementType(Word.class,decodeText4(),Symbol.class);

            // These calls follow the nesting of the save classes: GameData to GameDataStats, two
            // GameDataStats fields to ModeDataStats, three ModeDataStats fields to LevelDataStats.
            json.setElementType(GameData.class,decodeText5(),GameDataStats.class);
            json.setElementType(GameDataStats.class,decodeText6(),ModeDataStats.class);
            json.setElementType(GameDataStats.class,decodeText7(),ModeDataStats.class);
            json.setElementType(ModeDataStats.class,decodeText8(),LevelDataStats.class);
            json.setElementType(ModeDataStats.class,decodeText9(),LevelDataStats.class);
            json.setElementType(ModeDataStats.class,decodeText10(),LevelDataStats.class);
        }
    }

    /**
     * Returns true only when the file exists and was decrypted, parsed and copied into state
     * without an exception; any failure gives false, possibly after some state fields were already
     * overwritten.
     */
    public boolean load() {
        try {
            if (storageAvailable && file.exists()) {
                // The file text is decrypted first, and only the plaintext is parsed as JSON.
                data = json.fromJson(GameData.class, cipher.decrypt(file.readString()));

                state.elapsedTime = data.elapsedTime;
                state.idSymbolsColor = data.idSymbolsColor;
                state.modeCode = data.mode;
                state.difficultyCode = data.difficulty;
                state.theme = data.theme;
                state.rows = data.rows;
                state.columns = data.columns;
                // cellCount is not stored; it is derived, e.g. 8 rows by 10 columns gives 80.
                state.cellCount = data.rows * data.columns;
                state.wordCount = data.numWords;
            	state.foundCount = data.countWordsFound;
                // The grid and word list are shared by reference with the loaded data rather than
                // copied.
                state.grid = data.board;
                state.words = data.wordList;
                
                // Stats go field by field into the existing gameStats objects, so any other holder
                // of those objects sees the loaded values; a save without stats throws here and
                // load returns false.
                state.gameStats.classic.easy.started = data.stats.classic.easy.started;
                state.gameStats.classic.easy.finished = data.stats.classic.easy.finished;
                state.gameStats.classic.easy.finishedElapsedTime = data.stats.classic.easy.finishedElapsedTime;
                state.gameStats.classic.normal.started = data.stats.classic.normal.started;
                state.gameStats.classic.normal.finished = data.stats.classic.normal.finished;
                state.gameStats.classic.normal.finishedElapsedTime = data.stats.classic.normal.finishedElapsedTime;
                state.gameStats.classic.difficult.started = data.stats.classic.difficult.started;
                state.gameStats.classic.difficult.finished = data.stats.classic.difficult.finished;
                state.gameStats.classic.difficult.finishedElapsedTime = data.stats.classic.difficult.finishedElapsedTime;
                
                state.gameStats.oneWord.easy.started = data.stats.oneWord.easy.started;
                state.gameStats.oneWord.easy.finished = data.stats.oneWord.easy.finished;
                state.gameStats.oneWord.easy.finishedElapsedTime = data.stats.oneWord.easy.finishedElapsedTime;
                state.gameStats.oneWord.normal.started = data.stats.oneWord.normal.started;
                state.gameStats.oneWord.normal.finished = data.stats.oneWord.normal.finished;
                state.gameStats.oneWord.normal.finishedElapsedTime = data.stats.oneWord.normal.finishedElapsedTime;
                state.gameStats.oneWord.difficult.started = data.stats.oneWord.difficult.started;
                state.gameStats.oneWord.difficult.finished = data.stats.oneWord.difficult.finished;
                state.gameStats.oneWord.difficult.finishedElapsedTime = data.stats.oneWord.difficult.finishedElapsedTime;

                // Previous version compatibility
                if((data.version == 1) && game.isPurchased()) {
                	state.foundCount = data.numWords;
                }
                return true;
            }
        }catch(Exception ex){}
    	return false;
    }

    /**
     * Returns true only after the encrypted JSON was written; data is still refreshed from state
     * when it returns false.
     */
    public boolean save() {
        try {
    		// The first save builds the whole nested stats tree, because the copies below go
    		// through every level of it.
    		if(data == null) {
        		data = new GameData();

                data.stats = new GameDataStats();

                data.stats.classic = new ModeDataStats();
                data.stats.classic.easy = new LevelDataStats();
                data.stats.classic.normal = new LevelDataStats();
                data.stats.classic.difficult = new LevelDataStats();
                
                data.stats.oneWord = new ModeDataStats();
                data.stats.oneWord.easy = new LevelDataStats();
                data.stats.oneWord.normal = new LevelDataStats();
                data.stats.oneWord.difficult = new LevelDataStats();
    		}
        	// Stamped 2, so that the version-1 adjustment in load never runs on files this code
        	// writes.
        	data.version = 2;
            data.elapsedTime = state.elapsedTime;
            data.idSymbolsColor = state.idSymbolsColor;
            data.mode = state.modeCode;
            data.difficulty = state.difficultyCode;
            data.theme = state.theme;
            data.rows = state.rows;
            data.columns = state.columns;
            data.numWords = state.wordCount;
        	data.countWordsFound = state.foundCount;
            // Board and word list are held by reference, so the file holds their contents as they
            // stand when toJson runs.
            data.board = state.grid;
            data.wordList = state.words;

            data.stats.classic.easy.started = state.gameStats.classic.easy.started;
            data.stats.classic.easy.finished = state.gameStats.classic.easy.finished;
            data.stats.classic.easy.finishedElapsedTime = state.gameStats.classic.easy.finishedElapsedTime;
            data.stats.classic.normal.started = state.gameStats.classic.normal.started;
            data.stats.classic.normal.finished = state.gameStats.classic.normal.finished;
            data.stats.classic.normal.finishedElapsedTime = state.gameStats.classic.normal.finishedElapsedTime;
            data.stats.classic.difficult.started = state.gameStats.classic.difficult.started;
            data.stats.classic.difficult.finished = state.gameStats.classic.difficult.finished;
            data.stats.classic.difficult.finishedElapsedTime = state.gameStats.classic.difficult.finishedElapsedTime;

            data.stats.oneWord.easy.started = state.gameStats.oneWord.easy.started;
            data.stats.oneWord.easy.finished = state.gameStats.oneWord.easy.finished;
            data.stats.oneWord.easy.finishedElapsedTime = state.gameStats.oneWord.easy.finishedElapsedTime;
            data.stats.oneWord.normal.started = state.gameStats.oneWord.normal.started;
            data.stats.oneWord.normal.finished = state.gameStats.oneWord.normal.finished;
            data.stats.oneWord.normal.finishedElapsedTime = state.gameStats.oneWord.normal.finishedElapsedTime;
            data.stats.oneWord.difficult.started = state.gameStats.oneWord.difficult.started;
            data.stats.oneWord.difficult.finished = state.gameStats.oneWord.difficult.finished;
            data.stats.oneWord.difficult.finishedElapsedTime = state.gameStats.oneWord.difficult.finishedElapsedTime;

            if(storageAvailable) {
                jsonText = json.toJson(data);
                if(jsonText != null) {
                    encryptedText = cipher.encrypt(jsonText);
                    // With append false the whole file is replaced, so it holds only the latest
                    // snapshot.
                    file.writeString(encryptedText,false);

                    return true;
                }
            }
		}catch(Exception ex){}
    	// Reached when storage is unavailable, toJson gives null or any step throws.
    	return false;
    }

}
