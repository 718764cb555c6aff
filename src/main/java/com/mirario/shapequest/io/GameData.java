/*
 * Holds a snapshot of one puzzle in progress plus lifetime stats, in a form that GameSaver turns
 * into encrypted JSON and reads back.
 */
package com.mirario.shapequest.io;

import com.badlogic.gdx.utils.Array;
import com.mirario.shapequest.logic.Symbol;
import com.mirario.shapequest.logic.Word;

public class GameData {
    /**
     * save always writes 2, and load adjusts the found-word count only for files marked 1.
     */
    public int version;
    public float elapsedTime;
    public String idSymbolsColor;
    public String mode;
    public String difficulty;
    public String theme;
    public int rows;
    public int columns;
    public int numWords;
    public int countWordsFound;
    public Array<Symbol> board;
    public Array<Word> wordList;
    public GameDataStats stats;
}
