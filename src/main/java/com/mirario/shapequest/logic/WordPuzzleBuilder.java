/*
 * Builds a word-search puzzle of encoded symbols on a grid stored as x + y * columns and matches
 * player selections against its hidden words. generate runs the steps in order: size the word
 * target, fill or refill the grid with random symbols, place words in eight directions by copying
 * the values of the cells they cover, then overwrite every uncovered cell with values used by the
 * words. findWord, checkComplete and hasRemainingWords serve play by counting foundCount against
 * wordCount. Symbols and words are pooled, and int fields such as index, startX, startY, step and
 * wordLength are scratch state that every method overwrites.
 */
package com.mirario.shapequest.logic;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.mirario.shapequest.stats.GameStats;

public class WordPuzzleBuilder {
	
	// Grid
	public int rows = 0;
	/**
	 * Both start at 0, so the first generate always builds a fresh grid.
	 */
	public int columns = 0;

	/**
	 * Direction codes 1 to 8 move by +x, -x, +y, -y, +x+y, -x-y, +x-y and -x+y; step holds the
	 * index offset, e.g. -columns + 1 for code 7.
	 */
	private int direction;
	private int wordLength;
	private int step;
	private int startDirection;
	private int startX;
	private int startY;
	private int checkIndex;
	private int otherIndex;
	private int lastIndex;
	/**
	 * Index of the far end cell of the latest successful findWord selection.
	 */
	public int foundEnd;

	/**
	 * Words actually placed; lowered when placement gives up, and compared with the new target by
	 * the next generate.
	 */
	public int wordCount = 0;
	private int targetWords = 0;
	public int cellCount;
	private float wordEstimate;
	public float elapsedTime;
	
	private int maxLetter;
	private int minLetter;
	
	private int maxWordCount = 0;
	private int minWordLength = 0;
	private int attempts = 0;
	
	public String modeCode;
	public String difficultyCode;
	public String theme;
	public String idSymbolsColor;
	
	private int otherWord;
	private int placedCount;
	private int index;
	private int symbolGroup;
	private int symbolIndex;
	private int cursor;
	
	private boolean duplicate;
	private boolean directionFits;
	private boolean matched;
	private boolean firstFound;
	private boolean lastFound;
	
	public GameStats gameStats;
	
	public Array<Symbol> grid;
	/**
	 * libGDX Pool.free calls reset on Poolable objects, so freed symbols return zeroed.
	 */
	private Pool<Symbol> symbolPool = new Pool<Symbol>() {
		
		@Override
		protected Symbol newObject() {
			
			return new Symbol();
		}
	};	
	
	public Array<Word> words;
	private Pool<Word> wordPool = new Pool<Word>(){
		
		@Override
		protected Word newObject() {
			
			return new Word();
		}		
	};
	
	/**
	 * At most 30 distinct values; once it is full, later cells copy its values.
	 */
	private Array<Symbol> alphabet;
	/**
	 * Distinct values used by placed words, held in symbols owned by this list; filler cells draw
	 * from it.
	 */
	private Array<Symbol> wordLetters;
	
	private Symbol currentSymbol;
	private Word currentWord;
	
	// Stats And Other
	public int foundCount = 0;
	public Word foundWord;
	
	public WordPuzzleBuilder() {
		
		gameStats = new GameStats();
		grid = new Array<Symbol>();
		words = new Array<Word>();
		alphabet = new Array<Symbol>();
		wordLetters = new Array<Symbol>();
	}
	
	/**
	 * Mode 2 asks for a single word of at least five symbols; other modes scale the target with
	 * cellCount.
	 */
	private void configureLengths() {
		
		if (modeCode.equalsIgnoreCase("2")) {
			
			minWordLength = 5;
			targetWords = 1;
		}
		else {
			
			minWordLength = 4;
			
			// Integer division runs before the float store: 64 cells give 960 / 100 = 9, then 9 /
			// 5 = 1.8 rounds to 2, so the target is 10.
			wordEstimate = cellCount * 15 / 100;
			targetWords = Math.round(wordEstimate / 5) * 5;
			
			// A target under five is raised to five and the difficulty cap is skipped; otherwise
			// the count is capped at 15, 25 or 40.
			if (targetWords < 5) {
				
				targetWords = 5;
			}
			else {
				
				if (difficultyCode.equalsIgnoreCase("3")) {
					
					maxWordCount = 40;
				}
				else if (difficultyCode.equalsIgnoreCase("2")) { 
					
					maxWordCount = 25;
				}
				else {
					
					maxWordCount = 15;
				}
				
				if (targetWords > maxWordCount) {
					
					targetWords = maxWordCount;
				}
			}
		}
	}	
	
	/**
	 * Appends cellCount new symbols, so it relies on freeGrid having emptied the grid. Values are
	 * drawn until alphabet holds 30 distinct ones; a repeated draw still fills its cell but is not
	 * added to alphabet.
	 */
	private void generateLetters() {
		
		alphabet.clear();
		
		index = 0;
		while (index < cellCount) {
			
			currentSymbol = symbolPool.obtain();
			
			if (alphabet.size != 30) {
				
				symbolGroup = MathUtils.random(minLetter, maxLetter);
				symbolIndex = MathUtils.random(1, 12);
				
				// Encodes the pair as group * 100 + index; group 3 and index 7 give 307, so the
				// index stays in 1..12 and never collides with the hundreds.
				currentSymbol.value = symbolGroup * 100 + symbolIndex;
				
				duplicate = false;
				startX = alphabet.size - 1;
				while (startX >= 0) {

					if (alphabet.get(startX).value == currentSymbol.value) {
						
						duplicate = true;
						break;
					}
					startX--;
				}
				
				if (!duplicate) {
					
					alphabet.add(currentSymbol);
				}
			}
			else {
				
				currentSymbol.value = alphabet.random().value;
			}
			
			grid.add(currentSymbol);
			
			index++;
		}		
	}
	
	/**
	 * Same drawing as generateLetters but rewrites the existing grid symbols in place, so the grid
	 * must already hold cellCount symbols; reset clears inWord left by the previous puzzle.
	 */
	private void regenerateLetters() {
		
		alphabet.clear();
		
		index = 0;
		while (index < cellCount) {
			
			if (alphabet.size != 30) {
				
				symbolGroup = MathUtils.random(minLetter, maxLetter);
				symbolIndex = MathUtils.random(1, 12);
				
				grid.get(index).reset();
				grid.get(index).value = symbolGroup * 100 + symbolIndex;
				
				duplicate = false;
				startX = alphabet.size - 1;
				while (startX >= 0) {
					
					if (alphabet.get(startX).value == grid.get(index).value) {
						
						duplicate = true;
						break;
					}
					startX--;
				}
				
				if (!duplicate) {
					
					alphabet.add(grid.get(index));
				}
			}
			else {
				
				grid.get(index).reset();
				grid.get(index).value = alphabet.random().value;
			}
			
			index++;
		}		
	}
	
	private void freeGrid() {
		
		while (grid.size > 0) {
			
			symbolPool.free(grid.pop());
		}
	}
	
	/**
	 * Cells no word covers get a random value from wordLetters, so filler only repeats symbols
	 * found in words; with no words the random grid stays.
	 */
	private void fillRemainingCells() {
		
		if (wordLetters.size == 0) {
			
			return;
		}
		
		index = 0;
		while (index < cellCount) {
			
			if (grid.get(index).inWord == false) {
								
				grid.get(index).value = wordLetters.random().value;
			}
			
			index++;
		}		
	}
	
	/**
	 * On the first failure the unused Word, still empty because placeWord fails before filling,
	 * goes back to the pool and wordCount drops to the number placed.
	 */
	private void createWords() {
		
		placedCount = 0;
		while (placedCount < wordCount) {
			
			currentWord = wordPool.obtain();
			
			// Place Word
			if (placeWord()) {
				
				words.add(currentWord);
				placedCount++;
			}
			else {
				
				wordPool.free(currentWord);
				wordCount = placedCount;
				break;
			}
		}		
	}
	
	/**
	 * Re-places the previous Word objects in order on the refreshed grid after freeing their old
	 * symbols; placedCount is the current index, so each word is checked only against words
	 * already re-placed.
	 */
	private void trimWords() {
		
		placedCount = 0;
		while (placedCount < words.size) {
			
			currentWord = words.get(placedCount);
			currentWord.reset();		
			
			while(currentWord.value.size > 0) {
				
				symbolPool.free(currentWord.value.pop());
			}			
			
			if (placeWord()) {
				
				placedCount++;
				continue;
			}
			
			// From the first failure on, every remaining word is freed and the array is cut to the
			// successes.
			otherWord = placedCount;
			while (otherWord < words.size) {
				
				currentWord = words.get(otherWord);
				
				while (currentWord.value.size > 0) {
					
					symbolPool.free(currentWord.value.pop());
				}				
				
				wordPool.free(currentWord);
				otherWord++;
			}
			
			words.truncate(placedCount);
			
			wordCount = placedCount;
			break;
		}
	}
	
	/**
	 * Draws a start cell, a direction and a length from minWordLength to 8, tries all eight
	 * directions from that start, then redraws; on success it copies the covered cells into
	 * currentWord and marks them inWord.
	 */
	private boolean placeWord() {
		
		startX = MathUtils.random(columns - 1);
		startY = MathUtils.random(rows - 1);
		
		direction = MathUtils.random(1, 8);
		startDirection = direction;
		
		wordLength = MathUtils.random(minWordLength, 8);
		
		attempts = 0;
		
		directionFits = false;
		
		while (true) {
			
			while (directionFits == false) {
				
				// Each branch needs room for minWordLength cells and shortens wordLength to the
				// room left: startX 3 in 8 columns with length 7 and minimum 4 passes (3 + 4 - 1 <
				// 8) and becomes 8 - 3 = 5. A shortened length carries into the next directions
				// tried.
				if (direction == 1) {
					
					if (startX + minWordLength - 1 < columns) {
						
						if (startX + wordLength - 1 >= columns) {
							wordLength = columns - startX;
						}
						
						step = 1;
						
						directionFits = true;
					}
				}
				else if (direction == 2) {
					
					if (startX - minWordLength + 1 >= 0) {
						
						if (startX - wordLength + 1 < 0) {
							
							wordLength = startX + 1;
						}
						
						step = -1;
						
						directionFits = true;
					}
				}
				else if (direction == 3) {
					
					if (startY + minWordLength - 1 < rows) {
						
						if (startY + wordLength - 1 >= rows) {
							
							wordLength = rows - startY;
						}
						
						step = columns;
						
						directionFits = true;
					}
				}			
				else if (direction == 4) {
					
					if (startY - minWordLength + 1 >= 0) {
						
						if (startY - wordLength + 1 < 0) {
							
							wordLength = startY + 1;
						}
						
						step = -columns;

						directionFits = true;
					}
				}
				else if (direction == 5) {
					
					if ((startX + minWordLength - 1 < columns) && (startY + minWordLength - 1 < rows)) {
						
						if ((startX + wordLength - 1 >= columns) || (startY + wordLength - 1 >= rows)) {
							
							wordLength =  Math.min(columns - startX, rows - startY);
						}
						
						step = columns + 1;
						
						directionFits = true;
					}				
				}
				else if (direction == 6) {
					
					if ((startX - minWordLength + 1 >= 0) && (startY - minWordLength + 1 >= 0)) {
						
						if ((startX - wordLength + 1 < 0) || (startY - wordLength + 1 < 0)) {
							
							wordLength =  Math.min(startX + 1, startY + 1);
						}
					
						step = -columns - 1;
						
						directionFits = true;
					}									
				}
				else if (direction == 7) {
					
					if ((startX + minWordLength - 1 < columns) && (startY - minWordLength + 1 >= 0)) {
						
						 if ((startX + wordLength - 1 >= columns) || (startY - wordLength + 1 < 0)) {
							
							 wordLength =  Math.min(columns - startX, startY + 1);
						}
					
						step = -columns + 1;
						
						directionFits = true;
					}									
				}
				else if (direction == 8) {
					
					if ((startX - minWordLength + 1 >= 0) && (startY + minWordLength - 1 < rows)) {
						
						if ((startX - wordLength + 1 < 0) || (startY + wordLength - 1 >= rows)) {
							
							wordLength =  Math.min(startX + 1, rows - startY);
						}
					
						step = columns - 1;
						
						directionFits = true;
					}									
				}
				
				// Reject placements that overlap the ends of an already placed word
				if (directionFits == true) {
					
					otherWord = 0;
					while (otherWord < placedCount) {
						
						index = startX + (startY * columns);
						
						checkIndex = index;
						otherIndex = index + step;
						
						// Rejects sharing the other word's start cell and direction, seen by
						// matching its first two cells.
						if (words.get(otherWord).value.get(0).position == (checkIndex) && words.get(otherWord).value.get(1).position == otherIndex) {							
							
							directionFits = false;
							break;
						}
						
						// Same test at the far end, using the last two cells.
						checkIndex = index + ((wordLength - 1) * step);
						otherIndex = index + ((wordLength - 2) * step);
						
						lastIndex = words.get(otherWord).value.size;
						if (words.get(otherWord).value.get(lastIndex - 1).position == (checkIndex) && words.get(otherWord).value.get(lastIndex - 2).position == otherIndex) {
							
							directionFits = false;
							break;
						}						
						
						// Both end cells of the new word inside the other word mean the new word
						// lies along it, so it is rejected.
						firstFound = false;
						lastFound = false;
						
						checkIndex = index;
						otherIndex = index + ((wordLength - 1) * step);
						
						cursor = 0;
						while ((firstFound == false || lastFound == false) && (cursor < words.get(otherWord).value.size)) {						
							
							if (words.get(otherWord).value.get(cursor).position == checkIndex) {
								
								firstFound = true;
							}
							else if (words.get(otherWord).value.get(cursor).position == otherIndex) {
								
								lastFound = true;
							}
							
							cursor++;
						}
						
						if (firstFound == true && lastFound == true) {
							
							directionFits = false;
							break;
						}

						// Reverse case: the new word's cells pass both ends of the other word,
						// which would then lie inside it.
						firstFound = false;
						lastFound = false;
						
						lastIndex = words.get(otherWord).value.size - 1;
						
						checkIndex = index;
						cursor = 0;
						while ((firstFound == false || lastFound == false) && (cursor < wordLength)) {						
							
							if (words.get(otherWord).value.get(0).position == checkIndex) {
								
								firstFound = true;
							}
							else if (words.get(otherWord).value.get(lastIndex).position == checkIndex) {
								
								lastFound = true;
							}
							
							checkIndex += step;
							
							cursor++;
						}
						
						if (firstFound == true && lastFound == true) {
							
							directionFits = false;
							break;
						}
						
						otherWord++;
					}
				}
				
				// Directions advance cyclically, 8 wrapping to 1; reaching startDirection again
				// means all eight failed from this start.
				if (directionFits == false) {
					
					if (direction < 8) {
						
						direction++;
					}
					else {
						
						direction = 1;
					}
					
					if (direction == startDirection) {
						
						startX = MathUtils.random(columns - 1);
						startY = MathUtils.random(rows - 1);
						
						direction = MathUtils.random(1, 8);
						startDirection = direction;				
						
						wordLength = MathUtils.random(minWordLength, 8);
				
						// The first start plus five redraws are tried; the sixth redraw returns
						// false before it is used.
						attempts++;
						
						if (attempts == 6) {
							
							return false;
						}						
					}
				}
			}
			break;
		}
	
		// Fill Word			
		index = startX + (startY * columns);
		
		while (wordLength > 0) {
			
			currentSymbol = symbolPool.obtain();
			
			currentSymbol.position = index;
			// The word copies the grid value, so crossing words agree on shared cells without the
			// grid changing.
			currentSymbol.value = grid.get(index).value;
			
			currentWord.value.add(currentSymbol);
			
			duplicate = false;
			startY = wordLetters.size - 1;
			while (startY >= 0) {
				
				if (wordLetters.get(startY).value == currentSymbol.value) {
					
					duplicate = true;
					break;
				}
				
				startY--;
			}
			
			if (!duplicate) {
				
				// wordLetters gets its own symbol, separate from the word's, so freeWordLetters
				// and freeWords free disjoint sets.
				currentSymbol = symbolPool.obtain();
				currentSymbol.value = grid.get(index).value;
				
				wordLetters.add(currentSymbol);
			}
			
			grid.get(index).inWord = true;
			
			index += step;
			
			wordLength--;
		}
		
		return true;
	}
	
	/**
	 * Word.reset leaves value alone, so each word's symbols are popped and freed before the word
	 * itself.
	 */
	private void freeWords() {
		
		while (words.size > 0) {
			
			currentWord = words.pop();
			
			while (currentWord.value.size > 0) {
				
				symbolPool.free(currentWord.value.pop());
			}
			
			wordPool.free(currentWord);
		}		
	}
	
	private void freeWordLetters() {
		
		while (wordLetters.size > 0) {
			
			symbolPool.free(wordLetters.pop());
		}			
	}

	/**
	 * Order matters: target first, then the grid, then wordLetters is emptied so placement
	 * collects only new values, then words, then filler that needs the inWord marks placement
	 * sets.
	 */
	public void generate(String modeCode, String difficultyCode, String theme, int rows, int columns, int minLetter, int maxLetter, String idSymbolsColor) {
		
		elapsedTime = 0.0f;
		foundCount = 0;
		this.idSymbolsColor = idSymbolsColor;
		
		this.modeCode = modeCode;
		this.difficultyCode = difficultyCode;
		this.theme = theme;
		this.minLetter = minLetter;
		this.maxLetter = maxLetter;
		
		cellCount = rows * columns;
		configureLengths();
		
		if (this.rows == rows && this.columns == columns) {
			
			regenerateLetters();
		}
		else {
			
			this.rows = rows;
			this.columns = columns;
			
			freeGrid();
			generateLetters();
		}
		
		freeWordLetters();
		
		// wordCount still holds the previous puzzle's count; if it equals the new target the same
		// Word objects are re-placed, otherwise all are rebuilt.
		if (wordCount != targetWords) {
			
			wordCount = targetWords;
			
			freeWords();
			createWords();
		}
		else {
			
			trimWords();
		}
		
		fillRemainingCells();
		gameStats.recordStart(this.modeCode, this.difficultyCode);
	}	
	
	/**
	 * Records the finish with elapsedTime on every call made while all placed words are found.
	 */
	public boolean checkComplete() {
		
		if (wordCount != foundCount) {
			
			return false;
		}
		else {
			
			gameStats.recordFinish(modeCode, difficultyCode, elapsedTime);
			return true;
		}
	}
	
	/**
	 * Derives length and step from the two end coordinates, then takes the first unfound word of
	 * that length whose values match the cells walked from regionIndex, forward or backward.
	 * Values are compared, not stored positions, so any matching run counts, and the word's
	 * positions are rewritten to it.
	 */
	public boolean findWord(int touchX, int touchY, int regionIndex, int lastX, int lastY) {
		
		if (touchX == lastX) {
			
			wordLength = Math.abs(touchY - lastY) + 1;
			
			if (touchY < lastY)
				step = columns;
			else
				step = -columns;
		}
		else if (touchY == lastY) {
			
			wordLength = Math.abs(touchX - lastX) + 1;
			
			if (touchX < lastX)
				step = 1;
			else
				step = -1;
		}
		else {
			
			// Diagonal length comes from the x distance alone. step advances x toward lastX and y
			// toward lastY: touch (2,3) to last (5,0) with 10 columns gives length 4 and step -10
			// + 1 = -9.
			if (touchX < lastX) {
				
				wordLength = Math.abs(touchX - lastX) + 1;
				
				if (touchY < lastY)
					step = columns + 1;
				else
					step = -columns + 1;
			}
			else {
				
				wordLength = Math.abs(touchX - lastX) + 1;
				
				if (touchY < lastY)
					step = columns - 1;
				else
					step = -columns - 1;
			}
		}
		
		startX = 0;
		while (startX < words.size) {
			
			currentWord = words.get(startX);
			
			if (currentWord.found == false && currentWord.value.size == wordLength) {
				
				matched = true;
				
				// Forward Check
				index = regionIndex;
				startY = 0;
				while (startY < currentWord.value.size) {
					
					if (currentWord.value.get(startY).value != grid.get(index).value) {
						
						matched = false;
						break;
					}
					
					index += step;
					startY++;
				}
				
				// Backward Check
				if (!matched) {
					
					// The backward pass puts the word's last value at regionIndex, matching a
					// selection drawn from its end.
					matched = true;
					
					index = regionIndex;
					startY = currentWord.value.size - 1;
					while (startY >= 0) {
						
						if (currentWord.value.get(startY).value != grid.get(index).value) {
							
							matched = false;
							break;
						}
						
						index += step;
						startY--;
					}
				}
				
				if (matched) {
					
					currentWord.found = true;		
					
					foundWord = currentWord;					
					foundCount++;
					
					// Either full pass leaves index one step past the last cell compared:
					// regionIndex 12, step 1, length 4 ends at 16, so foundEnd is 15.
					foundEnd = index - step;
					
					// Write Positions
					index = regionIndex;
					// startY ends at the word's size after a forward match and at -1 after a
					// backward match, so a positive value means the forward pass matched and
					// positions are written in forward order.
					if (startY > 0) {
					
						startY = 0;
						while (startY < currentWord.value.size) {
							
							currentWord.value.get(startY).position = index;						
							index += step;
							startY++;
						}
					}
					else {
						
						// The last symbol takes regionIndex, so positions still follow the word's
						// order when it was selected backwards.
						startY = currentWord.value.size - 1;
						while (startY >= 0) {
							
							currentWord.value.get(startY).position = index;						
							index += step;
							startY--;
						}						
					}
					
					return true;
				}
			}
			
			startX++;
		}
		
		return false;
	}
	
	/**
	 * True while some placed word is still unfound.
	 */
	public boolean hasRemainingWords() {
		
		return wordCount != foundCount;
	}	
}
