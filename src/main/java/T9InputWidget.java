/*
 * Predicts words from phone keypad presses and lets the user pick one character of a looked-up
 * dictionary entry, which is appended to outputText. Keys 2 to 9 fill keyBuffer, and
 * updateCandidates expands the pressed keys into every letter combination. It keeps the
 * combinations, with or without one suffix letter, that mapCode from ValueMapper accepts, and
 * loadCurrentWord decodes the selected candidate's entry from the "/font.toyeeb" resource into
 * currentWord. handleKey sends each key to handleListKey or handleCharKey according to viewState,
 * which switches between the candidate list and a paged row of characters; punctuation mode swaps
 * those characters for a fixed symbol set. paintList and paintChars draw both views from the state
 * these handlers leave.
 */
import java.io.DataInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Relies on the inherited mapCode returning -1 for a code with no dictionary entry and a position
 * otherwise; every dictionary test in this class goes through it.
 */
public final class T9InputWidget extends ValueMapper{

	private Font font;

	
	private int panelX;

	private int panelY;

	private int panelWidth;

	private int panelHeight;

	private int listX;

	private int listY;

	private int listWidth;

	private int listHeight;

	private int screenWidth;

	private int screenHeight;

	
	/**
	 * Characters shown per page of the character panel; initLayout caps it at 9 so that number
	 * keys 1 to 9 can pick any column.
	 */
	private byte columns = 9;

	
	/**
	 * Decoded dictionary entry of the selected candidate; its characters fill the panel outside
	 * punctuation mode, and it is null after reset.
	 */
	private String currentWord;

	
	/**
	 * Number of characters paged through: the length of currentWord, or the symbol count in
	 * punctuation mode; paintChars draws nothing while it is 0.
	 */
	private int wordLength;

	
	private static final byte WORD_MODE_ENGLISH = 1;

	
	private static final byte WORD_MODE_SINGLE = 0;

	
	/**
	 * Only the English mode adds suffix letters and fills candidateSuffixes; the single mode keeps
	 * bare words.
	 */
	private byte inputMode = WORD_MODE_ENGLISH;

	
	private Image sprite = null;

	
	private int frameWidth;

	
	private int frameHeight;

	/**
	 * Row k holds the letters of keypad key k+1; row 0 is empty because keyBuffer uses 0 to mark
	 * an unused slot.
	 */
	private final char[][] keyLetters = new char[][] {
		new char[0],
		new char[] { 'a', 'b', 'c' },
		new char[] { 'd', 'e', 'f' },
		new char[] { 'g', 'h', 'i' },
		new char[] { 'j', 'k', 'l' },
		new char[] { 'm', 'n', 'o' },
		new char[] { 'p', 'q', 'r', 's' },
		new char[] { 't', 'u', 'v' },
		new char[] { 'w', 'x', 'y', 'z' },	
	};

	/**
	 * Offered as a whole in punctuation mode, and also used to fill the columns left over after
	 * the last character of a word on its final page.
	 */
	private final char[] punctuation = {
		'.', ',', '?', '!', ':', ';', '-', '\'', '"', '/', '(', ')', '[', ']', '{',
		'}', '+', '*', '=', '\\', '@', '&', '%', '<', '>','#','|','_','$','^','~','`',
		'￥','“','”','、','，','。'
	};

	private int selectedKey;

	/**
	 * Parallel to candidateSuffixes: the suffix at an index belongs to the word at the same index,
	 * so every insertion and removal is made in both.
	 */
	private Vector candidates = new Vector();

	public int candidateCount;
	private Vector candidateSuffixes = new Vector();

	public static int colorBackground = 0xffffff;
	public static int colorSelection = 0xababab;
	public static int colorBorder = 0xb9b8b7;
	public static int colorText = 0x000000;
	public static int colorFocusText = 0xfd5900;

	public static int colorSecondary = 0x29edf9;

	/**
	 * Holds up to five key indices packed from slot 0, with 0 for an empty slot; addKey fills the
	 * first empty slot and removeKey is only given the last filled one, so no gap appears.
	 */
	private byte[] keyBuffer = new byte[5];

	
	/**
	 * When false, compactCandidates leaves the order from buildCandidates untouched; KEY_NUM0
	 * flips it.
	 */
	private boolean expanded = true;

	/**
	 * Scratch buffer for buildCandidates, which holds the letters in reverse key order and
	 * reverses them into each candidate.
	 */
	public StringBuffer typedLetters = new StringBuffer("");

	/**
	 * Next insert position in candidates during a rebuild; new words go in front of the previous
	 * list, which setSize later trims away.
	 */
	private int insertIndex;

	private byte visibleRows = 3;

	/**
	 * Candidate index, kept equal to rowOffset + scrollOffset by every assignment: the highlighted
	 * row within the visible window plus the index of the window's first row.
	 */
	private byte selectedIndex = 0;

	private byte rowOffset = 0;

	private byte scrollOffset = 0;

	private byte padding = 2;

	private int rowHeight;

	private int charWidth;

	private int fontHeight;

	private int selectedColumn;

	private int pageIndex;

	private int pageCount;

	/**
	 * VIEW_LIST shows and navigates the candidate list; VIEW_CHARS hands keys to handleCharKey for
	 * picking a character.
	 */
	public byte viewState = 0;

	private static final byte VIEW_LIST = 0;

	private static final byte VIEW_CHARS = 1;

	private boolean punctuationMode = false;

	/**
	 * Text committed so far; commitChar appends to it and backspace removes its last character.
	 */
	public StringBuffer outputText;

	private boolean enabled = true;

	public T9InputWidget(int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		// initLayout reads the font and the sprite resource and needs the screen size, so the
		// fields are set first.
		initLayout();
	}

	public final void initLayout() {
		this.font = GraphicsUtil.defaultFont;
		outputText = new StringBuffer();
		// Reads the image bytes from an entry of the same resource file that lookupWord reads
		// from.
		byte[] spriteData = readResource("/font.toyeeb", 228);
		sprite = Image.createImage(spriteData, 0, spriteData.length);
		// The sprite is a strip of 12 equal frames. Frames 1-9 are digits, and frames 10 and 11
		// are the page arrows drawn in paintChars.
		frameWidth = sprite.getWidth() / 12;
		frameHeight = sprite.getHeight();
		
		rowHeight = padding + font.getHeight();
		charWidth = font.stringWidth("宽");
		fontHeight = font.getHeight();
		// Example: a 16-pixel-wide character gives 240 / 16 - 1 = 14 columns, cut to 9; a 30-pixel
		// one gives 7.
		columns = (byte) (240 / charWidth - 1);
		if (columns > 9) {
			columns = 9;
		}
		// One extra character width of room, because columns are laid out from half a character
		// width in, leaving half a width on each side.
		panelWidth = columns * charWidth + charWidth;
		// A row of digit frames above one row of characters.
		panelHeight = rowHeight + frameHeight;
		// Anchors the panel 5 pixels above the bottom of the screen; the candidate list is stacked
		// 2 pixels above the panel.
		panelY = screenHeight - panelHeight - 5;
		rowHeight = padding + this.font.getHeight();
		listWidth = 50;
		listHeight = rowHeight * visibleRows;
		listY = panelY - listHeight - 2;
	}

	private final boolean addKey(byte key) {
		// Returns false when all five slots are taken; the caller still reruns the search, so a
		// sixth key is dropped.
		for (int i = 0; i < keyBuffer.length; i++) {
			if (keyBuffer[i] == 0) {
				keyBuffer[i] = key;
				return true;
			}
		}
		return false;
	}

	private void removeKey(int index) {
		keyBuffer[index] = 0;
	}

	private void clearKeys() {
		for (int i = 0; i < keyBuffer.length; i++) {
			if (keyBuffer[i] != 0) {
				keyBuffer[i] = 0;
			}
		}
	}

	private int countKeys() {
		int count = 0;
		// Counts filled slots up to the first 0, giving 0 to 5.
		for (int i = 0; i < keyBuffer.length; i++) {
			if (keyBuffer[i] == 0) {
				return count;
			}
			count++;
		}
		return count;
	}

	/**
	 * Reorders the list so all candidates without a suffix come first and those with one follow,
	 * each group keeping its order. Example: a, a+"o", b becomes a, b, a+"o".
	 */
	private void compactCandidates() {
		String[] words;
		String[] suffixes;
		String s;

		if (!(expanded)) {
			return;
		}
		candidateCount = candidates.size();

		// Zero or one candidate needs no reordering.
		if (candidateCount <= 1) {
			return;
		}

		words = new String[candidateCount];
		suffixes = new String[candidateCount];
		int remaining = candidateCount;
		byte moved = 0;
		
		// Each suffixed entry is removed and i is stepped back, so the entry that slid into its
		// place is tested next; remaining shrinks with the list.
		for (int i = 0; i < remaining; i++) {
			// The test compares references, so only the literal "" that buildCandidates stores
			// counts as no suffix.
			if ((s = (String) candidateSuffixes.elementAt(i)) != "") {
				words[moved] = (String) candidates.elementAt(i);
				suffixes[moved] = s;
				candidates.removeElementAt(i);
				candidateSuffixes.removeElementAt(i);
				i--;
				remaining--;
				moved++;
			}
		}
		// Appends the moved entries after the bare ones; array slots past the moved count are
		// still null and are skipped.
		for (int i = 0; i < candidateCount; i++) {
			if (words[i] != null) {
				candidates.addElement(words[i]);
				candidateSuffixes.addElement(suffixes[i]);
			}
		}
	}

	// Recursively combines the letters of the pressed keys and keeps the words found in the dictionary.
	private void buildCandidates(int level, int base) {
		// level counts keys still to place; each call handles keyBuffer[level - 1] and writes its
		// letter at position base, so the first key's letter lands last in typedLetters. Needs
		// level of at least 1.
		char ch;
		level--;
		for (int i = 0; i < keyLetters[keyBuffer[level]].length; i++) {
			ch = keyLetters[keyBuffer[level]][i];
			// insert shifts older letters right; at the deepest level the delete below cuts
			// typedLetters back to base + 1 letters, so leftovers from earlier combinations never
			// reach a word.
			typedLetters.insert(base, ch);
			if (level > 0) {
				buildCandidates(level, base + 1);
				continue;
			}

				typedLetters.delete(base + 1, typedLetters.length());
				// Example: keys [1, 2] (abc, def) produce typedLetters "da", reversed to "ad",
				// then "bd", "cd", "ae" and so on, the last key's letter changing slowest.
				String word = new StringBuffer(typedLetters.toString())
						.reverse().toString();
				// "ad" encodes to 1114.
				int code = encodeWord(word);
		      switch (inputMode) {
		        case WORD_MODE_SINGLE:
		          if (mapCode(code) != -1) {
		            candidates.insertElementAt(word, insertIndex);
		            insertIndex++;
		          }
		          break;
		        case WORD_MODE_ENGLISH:
					if (mapCode(code) != -1) {
			            candidates.insertElementAt(word, insertIndex);
			            insertIndex++;
			            // The suffix goes at the index the word just took, keeping the two vectors
			            // aligned.
			            candidateSuffixes.insertElementAt("", insertIndex - 1);
			          }
			          // Appending one more two-digit letter code tests the word plus a suffix:
			          // "ad" with "a" is checked as 111411, the code encodeWord gives for "ada".
			          // Each accepted suffix adds its own entry after the bare word, in the order
			          // a, o, e, i, n, u, g, h.
			          if (mapCode(code * 100 + ('a' - 97 + 11)) != -1) {
			            candidates.insertElementAt(word, insertIndex);
			            insertIndex++;
			            candidateSuffixes.insertElementAt("a", insertIndex - 1);
			          }
			          if (mapCode(code * 100 + ('o' - 97 + 11)) != -1) {
			            candidates.insertElementAt(word, insertIndex);
			            insertIndex++;
			            candidateSuffixes.insertElementAt("o", insertIndex - 1);
			          }
			          if (mapCode(code * 100 + ('e' - 97 + 11)) != -1) {
			            candidates.insertElementAt(word, insertIndex);
			            insertIndex++;
			            candidateSuffixes.insertElementAt("e", insertIndex - 1);
			          }
			          if (mapCode(code * 100 + ('i' - 97 + 11)) != -1) {
			            candidates.insertElementAt(word, insertIndex);
			            insertIndex++;
			            candidateSuffixes.insertElementAt("i", insertIndex - 1);
			          }
			          if (mapCode(code * 100 + ('n' - 97 + 11)) != -1) {
			            candidates.insertElementAt(word, insertIndex);
			            insertIndex++;
			            candidateSuffixes.insertElementAt("n", insertIndex - 1);
			          }
			          if (mapCode(code * 100 + ('u' - 97 + 11)) != -1) {
			            candidates.insertElementAt(word, insertIndex);
			            insertIndex++;
			            candidateSuffixes.insertElementAt("u", insertIndex - 1);
			          }
			          if (mapCode(code * 100 + ('g' - 97 + 11)) != -1) {
			            candidates.insertElementAt(word, insertIndex);
			            insertIndex++;
			            candidateSuffixes.insertElementAt("g", insertIndex - 1);
			          }
			          if (mapCode(code * 100 + ('h' - 97 + 11)) != -1) {
			            candidates.insertElementAt(word, insertIndex);
			            insertIndex++;
			            candidateSuffixes.insertElementAt("h", insertIndex - 1);
			          }
		          break;
		      }
		}
		
	}

	/**
	 * Rebuilds the candidate list for the current keys and reloads the selected word. Called only
	 * after a key is added, or after a deletion that leaves at least one key, since
	 * buildCandidates needs one.
	 */
	private void updateCandidates() {
		insertIndex = 0;
		int count = countKeys();

		buildCandidates(count, 0);
		
		// No combination matched: in English mode the last key is dropped, and since nothing was
		// inserted or trimmed, the previous candidates stay as they were.
		if (insertIndex <= 0) {
			switch (inputMode) {
			case WORD_MODE_ENGLISH:
				removeKey(count - 1);
				break;
			}
		} else {
			// Cuts off the previous rebuild's entries, which insertion pushed past insertIndex.
			candidates.setSize(insertIndex);
			candidateSuffixes.setSize(insertIndex);
			compactCandidates();
		}

		candidateCount = candidates.size();

		clampScroll();
		loadCurrentWord();
	}

	/**
	 * Removing the only key clears everything through reset; otherwise the list is rebuilt from
	 * the remaining keys.
	 */
	private void deleteKey() {
		int lastIndex = countKeys() - 1;

		if (lastIndex < 0) {
			return;
		} else {
			removeKey(lastIndex);
			if (lastIndex == 0) {
				reset();
			} else {
				updateCandidates();
			}
		}
	}

	private void reset() {
		clearKeys();

		candidates.removeAllElements();
		candidateSuffixes.removeAllElements();

		selectedIndex = 0;
		rowOffset = 0;
		scrollOffset = 0;
		candidateCount = 0;
		currentWord = null;
		wordLength = 0;
	}

	/**
	 * Returns to the first candidate when the visible window reaches to or past the end of the
	 * list. Example: 3 rows, scrollOffset 0 and 2 candidates gives 2 >= 2, so the selection
	 * resets; with 3 candidates it is kept.
	 */
	private boolean clampScroll() {
		if (visibleRows - 1 + scrollOffset >= candidateCount) {
			selectedIndex = 0;
			rowOffset = 0;
			scrollOffset = 0;
		}
		return false;
	}

	public final void paintList(Graphics g) {

		// Nothing is drawn without candidates, or in punctuation mode, where only the panel shows.
		if (candidateCount <= 0) {
			return;
		}

		if (punctuationMode) {
			return;
		}

		// drawNumber and drawSprite leave a narrow clip behind, so the full screen is restored
		// first.
		g.setClip(0, 0, screenWidth, screenHeight);

		switch (viewState) {
		case VIEW_LIST:
			g.setColor(colorBackground);
			g.fillRect(listX, listY, listWidth, listHeight);
			g.setColor(colorBorder);
			g.drawRect(listX, listY, listWidth, listHeight);
			g.setColor(colorSelection);
			g.fillRect(listX, listY + rowOffset * rowHeight + 1, listWidth,
					rowHeight - 1);

			String word;
			String suffix=null;

			// Draws at most visibleRows entries starting at scrollOffset, stopping early at the
			// end of the list.
			for (int i = 0; i < visibleRows && i + scrollOffset < candidateCount; i++) {
				if (i + scrollOffset == selectedIndex) {
					g.setColor(colorFocusText);
				} else {
					g.setColor(colorText);
				}
				word = (String) candidates.elementAt(i + scrollOffset);
				g.drawString(word, listX + 2, listY + i * rowHeight, 0);
				if (inputMode == WORD_MODE_ENGLISH) {
					suffix = (String) candidateSuffixes
							.elementAt(i + scrollOffset);
					if (suffix != "") {
						g.setColor(colorSecondary);
						g.drawString(suffix, listX + 2 + font.stringWidth(word),
								listY + i * rowHeight, 0);
					}
				}

				g.setColor(colorBorder);
				g.setStrokeStyle(Graphics.DOTTED);
				g.drawLine(listX + 2, listY + (i + 1) * rowHeight, listX
						+ listWidth, listY + (i + 1) * rowHeight);
				g.setStrokeStyle(Graphics.SOLID);
			}

			int totalCount = candidateCount;

			// Counting at least visibleRows keeps the thumb from outgrowing the track; a short
			// list gets a full-length thumb.
			if (visibleRows > candidateCount) {
				totalCount = visibleRows;
			}

			paintScrollbar(g, listX + listWidth - 6, listY, listHeight,
					visibleRows, totalCount, scrollOffset);
			break;

		case VIEW_CHARS:

			suffix = null;
			// Character view shows only the selected candidate, centered over the panel, with its
			// suffix in the secondary colour.
			word = (String) candidates.elementAt(selectedIndex);
			int wordWidth;
			int wordX;
			int wordY;
			if (inputMode == WORD_MODE_ENGLISH) {
				suffix = (String) candidateSuffixes.elementAt(selectedIndex);
				wordWidth = font.stringWidth(word + suffix) + 2;
				wordX = (panelWidth - wordWidth) >> 1;
				wordY = panelY - rowHeight - 3;
			} else {
				wordWidth = font.stringWidth(word) + 2;
				wordX = (panelWidth - wordWidth) >> 1;
				wordY = panelY - rowHeight - 3;
			}

			g.setColor(colorSelection);
			g.fillRect(wordX, wordY, wordWidth + 1, rowHeight + 1);
			g.setColor(colorFocusText);
			g.drawString(word, wordX + 2, wordY, 0);

			if (inputMode == WORD_MODE_ENGLISH && suffix != "") {
				g.setColor(colorSecondary);
				g.drawString(suffix, wordX + 2 + font.stringWidth(word), wordY,
						0);
			}

			g.setStrokeStyle(Graphics.DOTTED);
			g.setColor(colorFocusText);
			g.drawRect(wordX, wordY, wordWidth, rowHeight);
			g.setStrokeStyle(Graphics.SOLID);
			break;
		}
	}

	/**
	 * Thumb top and length scale with offset and visibleCount against totalCount. Example: height
	 * 60, 6 items, 3 visible, offset 3 give a top of y + 1 + 30 and a length of 59 - 30 = 29. The
	 * three fills draw the thumb's border, light face and inner stripe.
	 */
	private void paintScrollbar(Graphics g, int x, int y, int height,
			int visibleCount, int totalCount, int offset) {
		g.setColor(0xfddcfa);
		g.fillRect(x, y, 6, height);
		int top = y + 1 + ((height * offset) / totalCount);
		int h = height - 1 - (((totalCount - visibleCount) * height) / totalCount);

		g.setColor(0x867e7e);
		g.fillRect(x + 1, top, 4, h);
		g.setColor(0xe4e4e4);
		g.fillRect(x + 1, top, 3, h - 1);
		g.setColor(0xd58484);
		g.fillRect(x + 1 + 1, top + 1, 2, h - 2);
	}

	/**
	 * Entering swaps the paged characters for the symbol set and opens the character view at the
	 * center column; leaving returns to the list and restores paging over currentWord, or zero
	 * pages if it is null.
	 */
	private void togglePunctuation() {
		if (punctuationMode) {
			punctuationMode = false;
			viewState = VIEW_LIST;

			if (currentWord == null) {
				wordLength = 0;
				pageCount = 0;
				pageIndex = 0;
				return;
			}

			wordLength = currentWord.length();

			// Rounds up: with 9 columns an 11-character word needs 2 pages.
			pageCount = wordLength / columns;
			if (wordLength - pageCount * columns > 0) {
				pageCount++;
			}

			pageIndex = 0;
			return;
		}
		wordLength = punctuation.length;

		// The 38 symbols over 9 columns give 4 full pages plus one more for the last 2.
		pageCount = wordLength / columns;
		if (wordLength - pageCount * columns > 0) {
			pageCount++;
		}
		pageIndex = 0;
		punctuationMode = true;
		viewState = VIEW_CHARS;
		// With 9 columns this is column 4, labelled 5.
		selectedColumn = (columns + 1) / 2 - 1;
	}

	/**
	 * -1 and -2 move the selection with wrap-around; -3, -4 and -5 open the character view at the
	 * first, last or center column; digits 2 to 9 add keys, 0 toggles reordering, 1 and * toggle
	 * punctuation, # clears the keys and -7 deletes the last one.
	 */
	public final void handleListKey(int key) {

		if (!enabled) {
			return;
		}
		switch (key) {
		case -1:
			if (candidateCount <= 1) {
				return;
			}

			// The highlight moves up until it reaches the middle row, (visibleRows - 1) >> 1 = 1
			// for three rows; then the window scrolls, and at the top it wraps. Example: 5
			// candidates at the top wrap to rowOffset 2 and scrollOffset 2, the last candidate.
			if (rowOffset > 0 && rowOffset > (visibleRows - 1) >> 1) {
				rowOffset--;
			} else {
				if (scrollOffset > 0) {
					scrollOffset--;
				} else {
					rowOffset--;
					if (rowOffset + scrollOffset < 0) {
						if (candidateCount < visibleRows) {
							rowOffset = (byte) (candidateCount - 1);
						} else {
							rowOffset = (byte) (visibleRows - 1);
							scrollOffset = (byte) (candidateCount - visibleRows);
						}
					}
				}
			}
			selectedIndex = (byte) (rowOffset + scrollOffset);

			loadCurrentWord();
			break;

		case -2:
			if (candidateCount <= 1) {
				return;
			}

			// Mirrors the upward move: with 5 candidates and 3 rows, presses select 1 by moving
			// the highlight, 2 and 3 by scrolling, 4 by moving the highlight again, then wrap to
			// 0.
			if (rowOffset < visibleRows - 1 && rowOffset < visibleRows >> 1) {
				rowOffset++;
				// Keeps the highlight inside a list shorter than the row it reached.
				if (rowOffset >= candidateCount) {
					rowOffset--;
				}
			} else {
				if (scrollOffset + visibleRows < candidateCount) {
					scrollOffset++;
				} else {
					rowOffset++;
					if (rowOffset + scrollOffset > candidateCount - 1) {
						rowOffset = 0;
						scrollOffset = 0;
					}
				}
			}
			selectedIndex = (byte) (rowOffset + scrollOffset);

			loadCurrentWord();
			break;

		case -3:
			if (candidateCount <= 0) {
				return;
			}

			selectedColumn = 0;
			viewState = VIEW_CHARS;
			break;

		case -4:
			if (candidateCount <= 0) {
				return;
			}

			selectedColumn = columns - 1;
			viewState = VIEW_CHARS;
			break;

		case -5:
			if (candidateCount <= 0) {
				return;
			}

			selectedColumn = (columns + 1) / 2 - 1;
			viewState = VIEW_CHARS;
			break;

		case Canvas.KEY_NUM0:
			// Turning reordering back on applies it to the current list at once and reloads the
			// selected word.
			if (expanded) {
				expanded = false;
			} else {
				expanded = true;
				compactCandidates();
				loadCurrentWord();
			}
			break;

		case Canvas.KEY_NUM1:
			togglePunctuation();
			break;

		case Canvas.KEY_NUM2:
		case Canvas.KEY_NUM3:
		case Canvas.KEY_NUM4:
		case Canvas.KEY_NUM5:
		case Canvas.KEY_NUM6:
		case Canvas.KEY_NUM7:
		case Canvas.KEY_NUM8:
		case Canvas.KEY_NUM9:
			// KEY_NUM2 becomes 1, the index of "abc" in keyLetters.
			selectedKey = key - Canvas.KEY_NUM0 - 1;
			addKey((byte) selectedKey);
			updateCandidates();
			
			break;

		case Canvas.KEY_STAR: {
			togglePunctuation();
			break;
		}
		case Canvas.KEY_POUND:
			// Discards keys and candidates but keeps outputText.
			reset();
			break;

		case -6: {
			break;
		}

		case -7: {
			deleteKey();
			break;
		}
		}
	}

	/**
	 * Draws the panel: a row of digit frames labelling the columns, a row holding one page of
	 * characters, and arrow frames at the right edge when more pages follow or precede.
	 */
	public final void paintChars(Graphics g) {

		if (wordLength <= 0) {
			return;
		}

		g.setClip(0, 0, this.screenWidth, this.screenHeight);
		g.setColor(colorBackground);
		g.fillRect(panelX, panelY, panelWidth, panelHeight);

		g.setColor(colorBorder);
		g.drawLine(panelX, panelY, panelX + panelWidth, panelY);		
		g.setColor(colorBorder);
		g.setStrokeStyle(Graphics.DOTTED);
		g.drawLine(panelX, panelY + frameHeight + 1, panelX + panelWidth,
				panelY + frameHeight + 1);
		g.drawLine(panelX, panelY + frameHeight + 1 + fontHeight, panelX
				+ panelWidth, panelY + frameHeight + 1 + fontHeight);
		g.setStrokeStyle(Graphics.SOLID);
		g.drawLine(panelX, panelY + frameHeight + 2 + fontHeight, panelX
				+ panelWidth, panelY + frameHeight + 2 + fontHeight);

		if (viewState == VIEW_CHARS) {
			g.setColor(colorSelection);
			g.fillRect(charWidth / 2 + selectedColumn * charWidth, panelY
					+ frameHeight + 1, charWidth + 1, fontHeight + 1);
		}

		int offset = pageIndex * columns;

		int baseX;
		int baseY;
		int centerX;
		String chars;

		String ch = null;
		for (int i = 0; i < columns; i++) {
			if (i == selectedColumn && viewState == VIEW_CHARS) {
				g.setColor(colorFocusText);
			} else {
				g.setColor(colorText);
			}

			// Past the end of the word on its last page, the remaining columns repeat the symbol
			// set from its start. Example: 11 characters, 9 columns, page 1: offset 9, so columns
			// 0 and 1 show characters 9 and 10 and columns 2 to 8 show symbols 0 to 6.
			if (i >= wordLength - offset) {
				baseX = i * charWidth + panelX + 1 + charWidth;
				baseY = panelY + frameHeight + 2;

				ch = String.valueOf(punctuation[i - (wordLength - offset)]);
				// Symbols are centered in their column, while word characters below start at the
				// column's left edge.
				centerX = baseX - font.stringWidth(ch) / 2;
				g.drawString(ch, centerX, baseY, 0);
				continue;
			}

			if (punctuationMode) {
				baseX = i * charWidth + panelX + 1 + charWidth;
				baseY = panelY + frameHeight + 2;
				ch = String.valueOf(punctuation[i + offset]);
				centerX = baseX - font.stringWidth(ch) / 2;
				g.drawString(ch, centerX, baseY, 0);
			} else {
				baseX = i * charWidth + panelX + 1 + charWidth / 2;
				baseY = panelY + frameHeight + 2;

				chars = String.valueOf(currentWord.charAt(i + offset));
				g.drawString(chars, baseX, baseY, 0);
			}

		}

		baseX = panelX + 1 + charWidth / 2;

		baseY = panelY + 1;

		// Centers each digit frame within its column.
		centerX = (charWidth - frameWidth) >> 1;
		for (int i = 0; i < columns; i++) {
			drawNumber(g, i + 1, baseX + centerX + charWidth * i, baseY,
					frameWidth, frameHeight, sprite);
		}
		// Frame 10 at the bottom right marks a following page and frame 11 above it a preceding
		// one; the negative offset slides the strip left so the chosen frame falls inside the
		// clip.
		if (pageIndex < pageCount - 1) {
			drawSprite(g, panelWidth - frameWidth, panelY + panelHeight
					- frameHeight, frameWidth, frameHeight, -frameWidth * 10, 0,
					sprite);
		}
		if (pageIndex > 0) {
			drawSprite(g, panelWidth - frameWidth, panelY + panelHeight
					- frameHeight * 2, frameWidth, frameHeight, -frameWidth * 11,
					0, sprite);
		}
	}

	/**
	 * Deletes the last committed character only in list view with no candidates pending; while
	 * keys are being typed it does nothing, and -7 in handleListKey removes keys instead.
	 */
	public final void backspace() {
		int size;

		if (viewState == VIEW_LIST) {
			if (candidateCount != 0) {
				return;
			}

			if ((size = outputText.length()) > 0) {
				outputText.deleteCharAt(size - 1);
			}
		}
	}

	/**
	 * Maps a visible column to its character, using the same rule as the drawing loop in
	 * paintChars.
	 */
	private String glyphAt(int i) {
		// Example: column 2 on page 1 of an 11-character word gives offset 11, the first symbol.
		int offset = pageIndex * columns + i;

		if (offset >= wordLength) {
			return String.valueOf(punctuation[offset - wordLength]);
		} else if (punctuationMode) {
			return String.valueOf(punctuation[offset]);
		} else {
			return String.valueOf(currentWord.charAt(offset));
 		}
	}

	/**
	 * After appending, reset clears keys, candidates and currentWord, so paintChars draws nothing
	 * until a new word is selected.
	 */
	private void commitChar() {

		outputText.append(glyphAt(selectedColumn));
		reset();

		viewState = VIEW_LIST;
		punctuationMode = false;
		wrapLines(outputText.toString(), screenWidth, font);
	}

	/**
	 * -1 and -2 turn pages, -3 and -4 move the column across page boundaries, number keys and -5
	 * commit, and # or -7 leave punctuation mode or return to the list.
	 */
	public final void handleCharKey(int key) {

		if (!enabled) {
			return;
		}

		switch (key) {
		case -2:
			if (pageIndex < pageCount - 1) {
				pageIndex++;
			} else {
				break;
			}

			return;

		// On the first page outside punctuation mode this returns to the list; in punctuation mode
		// it stays put.
		case -1:
			if (pageIndex > 0) {
				pageIndex--;
			} else {
				if (!punctuationMode) {
					viewState = VIEW_LIST;
					break;
				}
			}
		
			return;

		case -3:
			// Moving left from column 0 opens the last column of the previous page; on the first
			// page the column stays at 0.
			selectedColumn--;
			if (selectedColumn < 0) {
				if (pageIndex > 0) {
					selectedColumn = columns - 1;
					pageIndex--;
				} else {
					selectedColumn++;
					break;
				}
			}
			return;

		case -4:
			// Past the last column this opens column 0 of the next page, or stays on the last
			// column of the last page.
			selectedColumn++;
			if (selectedColumn >= columns) {
				if (pageIndex < pageCount - 1) {
					selectedColumn = 0;
					pageIndex++;
				} else {
					selectedColumn--;
					break;
				}
			}

			return;

		case Canvas.KEY_NUM0:
			break;

		case Canvas.KEY_NUM1:
		case Canvas.KEY_NUM2:
		case Canvas.KEY_NUM3:
		case Canvas.KEY_NUM4:
		case Canvas.KEY_NUM5:
		case Canvas.KEY_NUM6:
		case Canvas.KEY_NUM7:
		case Canvas.KEY_NUM8:
		case Canvas.KEY_NUM9:
			// Key n selects column n-1 on the current page.
			selectedKey = key - Canvas.KEY_NUM0 - 1;
			selectedColumn = selectedKey;

			commitChar();return;

		case Canvas.KEY_STAR: { 
			togglePunctuation();
			break;
		}
		case Canvas.KEY_POUND:
			if (punctuationMode) {
				togglePunctuation();
			} else {
				viewState = VIEW_LIST;
			}
			break;
		case -5:
			commitChar();
			break;

		case -6: {
			break;
		}

		case -7: {
			if (punctuationMode) {
				togglePunctuation();
			} else {
				viewState = VIEW_LIST;
			}
			break;
		}
		}
	}

	/**
	 * Every candidate was accepted by mapCode under the code of its word plus suffix, and
	 * lookupWord encodes that same string, so the lookup finds an entry. Paging restarts on the
	 * first page of the new word.
	 */
	private void loadCurrentWord() {
		if (candidateCount <= 0) {
			return;
		}

		if (inputMode == WORD_MODE_SINGLE) {
			currentWord = lookupWord((String) candidates.elementAt(selectedIndex));
		} else {
			currentWord = lookupWord((String) candidates.elementAt(selectedIndex)
					+ candidateSuffixes.elementAt(selectedIndex));
		}

		wordLength = currentWord.length();

		pageCount = wordLength / columns;
		if (wordLength - pageCount * columns > 0) {
			pageCount++;
		}

		pageIndex = 0;
	}

	/**
	 * The image is shifted left by num frames behind a one-frame clip, so frame num shows. Numbers
	 * of 10 and up draw each digit in the next cell to the right, so 12 shows frame 1, then frame
	 * 2.
	 */
	public static final void drawNumber(Graphics g, int num,
			int x, int y, int frameWidth, int frameHeight, Image img) {

		if (num < 10) {
			g.setClip(x, y, frameWidth, frameHeight);
			g.drawImage(img, x - num * frameWidth, y, 0);
			return;
		}

		String temp = Integer.toString(num);
		for (int i = 0, pos = 0; i < temp.length(); i++, pos++) {
			g.setClip(x + frameWidth * pos, y, frameWidth, frameHeight);
			g.drawImage(img, x
					+ (pos - Integer.parseInt(String.valueOf(temp.charAt(i)))) * frameWidth, y,
					0);
		}
	}

	/**
	 * Same clipping technique with an explicit offset; the clip is left set to the frame.
	 */
	public static final void drawSprite(Graphics g, int x, int y,
						int width, int height, int offsetX, int offsetY, Image sprite) {

		g.setClip(x, y, width, height);
		g.drawImage(sprite, x + offsetX, y + offsetY, 0);
	}

	// Splits the text at line breaks and wraps each line to fit the given width.
	public static final String[] wrapLines(String text, int width, Font font) {
		// Collects the pieces; one input line may add several.
		Vector list = new Vector();
		String[] result = null;
		int lineWidth = 0;
		int startIndex = 0;

		int length = text.length();
		try {
			for (int i = 0; i < length; i++) {
				if (text.charAt(i) == '\r') {
					i++;
				}
				// i is length when the text ends in '\r'; a line ends before its '\n' and any '\r'.
				if (i >= length - 1 || text.charAt(i) == '\n') {
					// Drops one leading space from each line.
					if (text.charAt(startIndex) == ' ') {
						startIndex++;
					}

					// Example for "ab\r\ncd": the '\r' at 2 is skipped, the '\n' at 3 ends the
					// line, and the end steps back to 2, so "ab" is kept without the '\r'. The
					// final line keeps its last character through i + 1.
					String line = text.substring(startIndex, i < length && text.charAt(i) != '\n' ? i + 1
							: i > 0 && text.charAt(i - 1) == '\r' ? i - 1 : i);

					int lineLen = line.length();
					// Cuts each try by the overflow measured in wide-character widths, at least
					// one character, stores each fitting prefix and measures the rest again.
					for (;;) {

						if (line.equals("")) {
							// An empty remainder finishes the line; the next one starts after this
							// line's end.
							startIndex = i + 1;
							break;
						}
						lineWidth = font.substringWidth(line, 0, lineLen);

						if (lineWidth > width) {
							// Example: a 130-pixel line, width 100 and 12-pixel wide characters
							// give delta 2, so two characters are cut before measuring again.
							int delta = (lineWidth - width)
									/ font.stringWidth("长");

							if (delta > 0) {
								lineLen -= delta;
							} else {
								lineLen--;
							}
							continue;

						}

						list.addElement(line.substring(0, lineLen));

						line = line.substring(lineLen, line.length());
						lineLen = line.length();
					}
				}
			}

			// Empty text gives an empty array; any exception leaves result null.
			result = new String[list.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = ((String) list.elementAt(i));
			}
		} catch (Exception e) {
			System.out.println("Load_getAllLines error.........." + e);
		}
		return result;
	}

	/**
	 * Entry point for key events; the same code means different things in the two views.
	 */
	public final void handleKey(int key) {
		switch (viewState) {
		case VIEW_LIST:
			handleListKey(key);

			break;

		case VIEW_CHARS:
			handleCharKey(key);
			break;
		}
	}

	// Two decimal digits per letter, 'a' mapping to 11.
	public final int encodeWord(String word) {
		// Example: "ba" gives 12 * 100 + 11 = 1211.
		int code = 0;

		char[] wordBuffer = new char[word.length()];
		word.getChars(0, wordBuffer.length, wordBuffer, 0);

		for (int i = 0; i < wordBuffer.length; i++) {
			// The code grows by a factor of 100 per letter and can wrap past the int range from
			// five letters on; ValueMapper lists the wrapped codes.
			code *= 100;
			code += wordBuffer[i] - 97 + 11;
		}

		return code;
	}

	public final String lookupWord(String word) {
		int code;
		int pos;

		code = encodeWord(word);
		pos = mapCode(code);
		if (pos == -1) {
			return null;
		}

		// The position from mapCode serves directly as the entry index in the resource.
		byte[] data = readResource("/font.toyeeb", pos);
		try {
			// If decoding fails, the input word is returned unchanged.
			word = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return word;
	}


	// The resource starts with a table of 4-byte offsets; each entry holds a 4-byte size
	// (counting itself) followed by the entry data.
	private byte[] readResource(String file, int index) {
		// Example: for index 2 with a stored offset of 100, 8 bytes are skipped, the offset is
		// read, 88 more bytes bring the stream to byte 100, and the entry's size field follows.
		int len;

		try {
			// readFully repeats each read until all the bytes asked for are in.
			DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(file));

			in.readFully(new byte[index * 4]);
			byte[] offsetBytes = new byte[4];
			in.readFully(offsetBytes);
			// Big-endian 4-byte offset counted from the start of the file.
			len = (offsetBytes[0] << 24) & 0xFF000000
					| (offsetBytes[1] << 16) & 0x00FF0000
					| (offsetBytes[2] << 8) & 0x0000FF00
					| offsetBytes[3] & 0x000000FF;
			in.readFully(new byte[len - index * 4 - 4]);

			byte[] sizeBytes = new byte[4];
			in.readFully(sizeBytes);
			len = ((sizeBytes[0] & 0xFF) << 24 | (sizeBytes[1] & 0xFF) << 16
					| (sizeBytes[2] & 0xFF) << 8 | (sizeBytes[3] & 0xFF));

			// The size includes its own 4 bytes, so 4 fewer bytes of data follow.
			byte[] result = new byte[len - 4];
			in.readFully(result);
			in.close();
			System.gc();

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Load Data Error");
		}
		System.gc();
		return null;
	}

}
