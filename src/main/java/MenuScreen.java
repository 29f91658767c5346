/*
 * Runs the menu layer of a 240x320 MIDP game: paint() and update() dispatch on the static state
 * byte to the intro and sliding scroll menu, a theme picker, saved levels, rankings, settings,
 * help and about screens. Choosing from the scroll menu only records nextState and starts a
 * slide-out; paintScroll calls applyNextState once the entries are off screen, so update sets
 * flags that the next paint acts on. On most screens the back key sets state to -1 and
 * transitionOut to true, which slides the menu in again. Rankings live in RMS stores named "Rank"
 * plus a category, one name/score record per row, filled and sorted by submitScore and read by
 * readRanks and readLastScore.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Keeps all menu state in static fields, so there is one menu for the whole application and paint
 * and update calls communicate only through these fields.
 */
public final class MenuScreen {
   /**
    * Current screen: -1 (and any value not listed) is the sliding scroll menu, 0 the theme picker,
    * 1 saved levels, 2 the ranking table, 3 settings, 4 help, 5 about, and 6 draws and handles
    * nothing.
    */
   public static byte state = -1;
   /**
    * While true, paintIntro shows only the blinking prompt; the next update clears it and starts
    * the menu sliding in.
    */
   private static boolean introActive = true;
   /**
    * Direction of the paintScroll animation: true moves the entries toward the centre, false moves
    * them out and fires the pending action once they are off screen.
    */
   public static boolean transitionOut = false;
   /**
    * Choice waiting for the slide-out to finish: -1 for none, -10 to go back to the intro prompt,
    * otherwise the selected slot 0 to 6 that applyNextState maps to a screen.
    */
   public static int nextState = -1;
   public static byte[] menuItems;
   /**
    * Height of one label cell in image 1, used both as the clip height and to pick a label by its
    * index.
    */
   public static int slotHeight = 0;
   /**
    * Highlighted scroll-menu entry, wrapped within 0 to 6 by updateMenuSelection.
    */
   public static int selectedSlot = 0;
   /**
    * Animation frame 0 to 3 of the arrow image, advanced once per drawn frame by paintScroll and
    * paintSavedLevels.
    */
   private static int frameTick = 0;
   /**
    * Horizontal offset of the scroll-menu entries; 150 keeps them off to the side, 0 means settled
    * in the centre, and it changes in steps of 5.
    */
   public static int slideOffset = 150;
   /**
    * Offset of the background strips on the theme screen, decreased by 2 each frame and wrapped by
    * paintMainMenu.
    */
   private static int scrollX = 0;
   /**
    * X offsets of the three theme tiles; they start at -110 and are raised to 30 one at a time.
    */
   private static int[] slotX;
   /**
    * Number of tiles that have finished sliding in; reaching slotX.length ends the reveal.
    */
   private static byte revealIndex;
   /**
    * Selected theme 0 to 2; picks both the cursor position and which description in texts is typed
    * out.
    */
   public static byte textIndex;
   /**
    * How many characters of the current description are shown; grows by one per painted frame.
    */
   private static int charsShown;
   private static String[] texts;
   /**
    * Ranking rows as {name, score} strings, filled by readRanks.
    */
   public static String[][] rankRows;
   /**
    * Ranking category 0 to 2 shown by the ranking screen and used as the record store suffix.
    */
   public static byte rankType;
   private static String[] menuLabels;
   /**
    * On/off values of the three settings in menuLabels order: music, dotted stroke style, grid.
    */
   private static boolean[] toggles;
   private static byte settingIndex;
   /**
    * Theme 0 to 2 whose saved levels are listed, cycled with left and right.
    */
   public static byte savedTheme;
   /**
    * Saved level rows from PuzzleGame.loadRecords, or null when there are none; each row holds two
    * numbers drawn in the left and right columns.
    */
   public static int[][] savedLevels;
   /**
    * Cursor row inside the visible window, 0 to 13.
    */
   private static int rowCursor;
   /**
    * Index of the first saved row shown in the window.
    */
   private static int rowScroll;
   /**
    * Index of the highlighted saved row across the whole table, moved together with rowCursor and
    * rowScroll.
    */
   public static int savedIndex;

   /**
    * Dispatches to the painter of the current state; state 6 draws nothing and any unlisted value,
    * -1 included, draws the intro or scroll menu.
    */
   public static final void paint(Graphics graphics) {
      switch(state) {
      case 0:
         paintMainMenu(graphics);
         break;
      case 1:
         paintSavedLevels(graphics);
         break;
      case 2:
         paintRankMenu(graphics);
         break;
      case 3:
         paintSettings(graphics);
         break;
      case 4:
         paintHelp(graphics);
         break;
      case 5:
         paintAbout(graphics);
         break;
      case 6:
         return;
      default:
         paintIntro(graphics);
      }

   }

   /**
    * Draws the vertical list of image labels and advances its slide animation one step per slot;
    * once the entries have slid fully out, action 0 calls applyNextState and action 1 calls
    * PuzzleGame.handleCommand.
    */
   public static final void paintScroll(Graphics graphics, byte[] items, int action) {
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(0);
      graphics.setStrokeStyle(Graphics.SOLID);
      GraphicsUtil.drawPattern(graphics, 0, 0, 240, 320, 1);
      // Each entry takes half the height of image 3, which holds two frames stacked: normal on
      // top, highlighted below.
      int totalHeight = items.length * ImageCache.imageHeights[3] / 2;
      // Rounding up to an even count makes slideOffset flip sign an even number of times per
      // frame, so it ends each frame with the sign it started with; the extra pass draws nothing
      // because of the bound check below. With 7 items the loop runs 8 times.
      int count = items.length % 2 == 0 ? items.length : items.length + 1;

      for(int index = 0; index < count; ++index) {
         int frameY;
         // The selected entry shows the lower, highlighted half of image 3.
         if(index == selectedSlot) {
            frameY = -ImageCache.imageHeights[3] >> 1;
         } else {
            frameY = 0;
         }

         // slideOffset is negated for every slot, so neighbouring entries sit on opposite sides
         // and slide from opposite edges. Sliding in, the magnitude falls by 5 per slot: 150
         // becomes -145, then 140, and it stays at 0 once reached because 150 is a multiple of 5.
         if(transitionOut) {
            slideOffset = -slideOffset;
            if(slideOffset < 0) {
               slideOffset += 5;
            } else if(slideOffset > 0) {
               slideOffset -= 5;
            }
         } else {
            // Sliding out, the magnitude grows by 5 per slot, and 0 is pushed to 5 so movement can
            // start from the settled position.
            slideOffset = -slideOffset;
            if(slideOffset < 0) {
               slideOffset -= 5;
            } else if(slideOffset > 0) {
               slideOffset += 5;
            } else {
               slideOffset += 5;
            }

            // Only the positive side is tested, so the action runs when a positive offset reaches
            // 150; the method then returns at once and the remaining slots are not drawn in that
            // frame.
            if(slideOffset >= 150) {
               switch(action) {
               case 0:
                  applyNextState();
                  break;
               case 1:
                  PuzzleGame.handleCommand();
               }

               // Clearing the pending choice keeps a later slide-out from repeating it.
               nextState = -1;
               return;
            }
         }

         if(index < items.length) {
            // Entries are centred on the 240x320 screen and shifted by the current offset; slot i
            // sits i half-frame heights below the top of the centred block.
            int frameX = (240 - ImageCache.imageWidths[3] >> 1) + slideOffset;
            int slotY = (320 - totalHeight >> 1) + index * ImageCache.imageHeights[3] / 2;
            GraphicsUtil.drawClippedImage(graphics, ImageCache.images[3], frameX, slotY, ImageCache.imageWidths[3], ImageCache.imageHeights[3] >> 1, 0, frameY);
            int labelX = (240 - ImageCache.imageWidths[1] >> 1) + slideOffset;
            // The label is centred vertically inside its half-frame, and the clip offset
            // -items[index] * slotHeight picks row items[index] of the label strip, so value 7
            // shows the eighth label.
            int labelY = (320 - totalHeight >> 1) + (index * ImageCache.imageHeights[3] >> 1) + (ImageCache.imageHeights[3] / 2 - slotHeight >> 1);
            GraphicsUtil.drawClippedImage(graphics, ImageCache.images[1], labelX, labelY, ImageCache.imageWidths[1], slotHeight, 0, -items[index] * slotHeight);
         }
      }

      // Arrows appear only once the list has settled.
      if(slideOffset == 0) {
         // Image 4 is a 4x2 grid of frames: columns are animation steps chosen by frameTick, the
         // top row is the left arrow and the bottom row the right arrow.
         int leftX = (240 - ImageCache.imageWidths[3] - ImageCache.imageHeights[4] >> 1) - 5;
         int arrowY = (320 - totalHeight >> 1) + (selectedSlot * ImageCache.imageHeights[3] >> 1) + (ImageCache.imageHeights[3] / 2 - ImageCache.imageHeights[4] / 2 >> 1) + 1;
         int arrowFrame = -(frameTick * ImageCache.imageWidths[4] >> 2);
         GraphicsUtil.drawClippedImage(graphics, ImageCache.images[4], leftX, arrowY, ImageCache.imageWidths[4] >> 2, ImageCache.imageHeights[4] >> 1, arrowFrame, 0);
         int rightX = (240 + ImageCache.imageWidths[3] >> 1) + 5;
         GraphicsUtil.drawClippedImage(graphics, ImageCache.images[4], rightX, arrowY, ImageCache.imageWidths[4] >> 2, ImageCache.imageHeights[4] >> 1, arrowFrame, -ImageCache.imageHeights[4] >> 1);
         frameTick = ++frameTick % 4;
      }

   }

   /**
    * Acts on nextState after the slide-out: resets the cursor frame, then opens the chosen screen.
    * Slot 1 loads saved levels before showing them, 2 hands over to ImageCache scene 2 instead of
    * setting state, 4 and 5 fill ScrollList with the help or about text wrapped to 220 pixels, 6
    * exits, and -10 returns to the intro prompt; 0 and 3 only set state.
    */
   private static final void applyNextState() {
      PuzzleGame.cursorFrame = 0;
      switch(nextState) {
      case -10:
         introActive = true;
         break;
      case 0:
         state = 0;
         break;
      case 1:
         loadSavedLevels();
         state = 1;
         break;
      case 2:
         ImageCache.setScene((byte)2, GameCanvas.currentScreen);
         ImageCache.setNextScene((byte)2);
         break;
      case 3:
         state = 3;
         break;
      case 4:
         ScrollList.resetSelection();
         ScrollList.items = wrapText(GraphicsUtil.readTextWithEncoding("/text/help.txt", "UTF-8"), 220, GraphicsUtil.defaultFont);
         state = 4;
         break;
      case 5:
         ScrollList.resetSelection();
         ScrollList.items = wrapText(GraphicsUtil.readTextWithEncoding("/text/about.txt", "UTF-8"), 220, GraphicsUtil.defaultFont);
         state = 5;
         break;
      case 6:
         MainMIDlet.exitGame();
      }

   }

   /**
    * Draws the background image and either the intro prompt, shown on 5 frames out of every 10 so
    * it blinks, or the scroll menu with its footer.
    */
   private static final void paintIntro(Graphics graphics) {
      graphics.drawImage(ImageCache.images[7], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
      if(introActive) {
         if(GameCanvas.frameCount % 10 < 5) {
            graphics.drawImage(ImageCache.images[0], 120, 320 - ImageCache.imageHeights[0] - 10, Graphics.HCENTER | Graphics.VCENTER);
         }
      } else {
         paintScroll(graphics, menuItems, 0);
         paintFooter(graphics);
      }
   }

   /**
    * Image 24 is six stacked rows; this draws row 2 at the bottom left and row 3 at the bottom
    * right, 2 pixels in from the edges.
    */
   private static final void paintFooter(Graphics graphics) {
      GraphicsUtil.drawClippedImage(graphics, ImageCache.images[24], 2, 318 - ImageCache.imageHeights[24] / 6, ImageCache.imageWidths[24], ImageCache.imageHeights[24] / 6, 0, -ImageCache.imageHeights[24] / 6 * 2);
      GraphicsUtil.drawClippedImage(graphics, ImageCache.images[24], 238 - ImageCache.imageWidths[24], 318 - ImageCache.imageHeights[24] / 6, ImageCache.imageWidths[24], ImageCache.imageHeights[24] / 6, 0, -ImageCache.imageHeights[24] / 6 * 3);
   }

   /**
    * Per-frame input step: the first call after the intro only starts the slide-in; later calls go
    * to the handler of the current state.
    */
   public static final void update() {
      if(introActive) {
         introActive = false;
         transitionOut = true;
      } else {
         switch(state) {
         case 0:
            updateMainMenu();
            break;
         case 1:
            updateSavedLevels();
            break;
         case 2:
            updateRankMenu();
            break;
         case 3:
            updateSettings();
            break;
         case 4:
            // Help and about let ScrollList take the key first; key -7 then returns to the scroll
            // menu and starts it sliding in.
            ScrollList.handleOption(GameCanvas.lastKeyPressed);
            switch(GameCanvas.lastKeyPressed) {
            case -7:
               transitionOut = true;
               state = -1;
            default:
               return;
            }
         case 5:
            ScrollList.handleOption(GameCanvas.lastKeyPressed);
            switch(GameCanvas.lastKeyPressed) {
            case -7:
               transitionOut = true;
               state = -1;
            default:
               return;
            }
         case 6:
            return;
         default:
            updateMenuSelection();
         }
      }

   }

   /**
    * On the theme screen, releasing fire or 5 returns the cursor to frame 0 unless it shows frame
    * 2; other states ignore releases.
    */
   public static final void onKeyReleased() {
      switch(state) {
      case 0:
         switch(GameCanvas.lastKeyReleased) {
         case -5:
         case Canvas.KEY_NUM5:
            if(PuzzleGame.cursorFrame != 2) {
               PuzzleGame.cursorFrame = 0;
            }
         default:
            return;
         }
      default:
      }
   }

   /**
    * Theme picker: two background strips scroll in opposite directions, three theme tiles slide in
    * one after another, then the cursor and a typewriter description of the selected theme appear.
    */
   private static final void paintMainMenu(Graphics graphics) {
      graphics.drawImage(ImageCache.images[8], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
      // The top strip is drawn twice side by side and the bottom strip mirrored from the right
      // edge, so no gap shows while scrolling.
      if(scrollX > -ImageCache.imageWidths[5]) {
         graphics.drawImage(ImageCache.images[5], scrollX, 0, 0);
      }

      graphics.drawImage(ImageCache.images[5], scrollX + ImageCache.imageWidths[5], 0, 0);
      if(scrollX > -ImageCache.imageWidths[5]) {
         graphics.drawImage(ImageCache.images[5], -scrollX + 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
      }

      graphics.drawImage(ImageCache.images[5], -scrollX + 240 - ImageCache.imageWidths[5], 320, Graphics.BOTTOM | Graphics.RIGHT);
      // Once the strip has moved two widths less the screen, it jumps back by exactly one width:
      // with width W it goes from -(2W-240) to -(W-240), so the picture looks the same before and
      // after the jump.
      if(scrollX <= -(ImageCache.imageWidths[5] * 2 - 240)) {
         scrollX = -(ImageCache.imageWidths[5] - 240);
      }

      scrollX -= 2;

      // Tile i is column i of the three columns in image 17, drawn 35 pixels further right than
      // the one before.
      for(int index = 0; index < slotX.length; ++index) {
         GraphicsUtil.drawClippedImage(graphics, ImageCache.images[17], slotX[index] + 35 * index, 30, ImageCache.imageWidths[17] / 3, ImageCache.imageHeights[17], -ImageCache.imageWidths[17] / 3 * index, 0);
      }

      // Only one tile moves at a time, 10 pixels per frame: from -110 it takes 14 frames to reach
      // 30, then the next tile starts.
      if(revealIndex < slotX.length) {
         slotX[revealIndex] += 10;
         if(slotX[revealIndex] >= 30) {
            ++revealIndex;
         }
      } else {
         // The cursor sits 25 pixels inside the selected tile and shows frame cursorFrame of the
         // four frames in image 12.
         GraphicsUtil.drawClippedImage(graphics, ImageCache.images[12], slotX[textIndex] + 35 * textIndex + 25, 45, ImageCache.imageWidths[12] >> 2, ImageCache.imageHeights[12], -PuzzleGame.cursorFrame * (ImageCache.imageWidths[12] >> 2), 0);
      }

      graphics.setClip(0, 0, 240, 320);
      if(revealIndex >= slotX.length) {
         // One more character per frame until the whole description is shown.
         if(charsShown < texts[textIndex].length()) {
            ++charsShown;
         }

         GraphicsUtil.drawWrappedText(graphics, texts[textIndex].substring(0, charsShown), 140, 20, 65, 9371648, -1);
      }

   }

   /**
    * Fire first finishes whatever animation is running; only when the description is already
    * complete does it start the game, after MenuScreen2.checkPayment allows it. Left and right
    * cycle the theme 0 to 2 and restart the typing.
    */
   private static final void updateMainMenu() {
      switch(GameCanvas.lastKeyPressed) {
      case -7:
         state = -1;
         transitionOut = true;
      default:
         break;
      case -6:
      case -5:
      case Canvas.KEY_NUM5:
         // Frame 1 is the pressed cursor; onKeyReleased sets it back to 0.
         PuzzleGame.cursorFrame = 1;
         // The length check runs before the lines below complete the text, so the first press only
         // completes it and a second press starts play; if checkPayment returns false nothing else
         // happens.
         if(charsShown == texts[textIndex].length()) {
            MenuScreen2.setMode((byte)0);
            if(!MenuScreen2.checkPayment()) {
               return;
            }

            ImageCache.setScene((byte)1, (byte)2);
         }

         // Skipping the reveal puts all three tiles at their end position; the fixed indices 0 to
         // 2 match the three-entry slotX.
         if(revealIndex >= slotX.length) {
            charsShown = texts[textIndex].length();
         } else {
            slotX[0] = 30;
            slotX[1] = 30;
            slotX[2] = 30;
            revealIndex = (byte)slotX.length;
         }
         break;
      case -4:
      case Canvas.KEY_NUM6:
         // Wraps past 2 back to 0; charsShown = 0 restarts the typing for the new text.
         textIndex = ++textIndex > slotX.length - 1?(byte)0:textIndex;
         charsShown = 0;
         break;
      case -3:
      case Canvas.KEY_NUM4:
         textIndex = (byte)(--textIndex < 0?slotX.length - 1:textIndex);
         charsShown = 0;
      }

   }

   /**
    * Scroll-menu keys: up and down wrap selectedSlot over 0 to 6, fire stores it as nextState and
    * -7 stores -10; both set transitionOut false, so paintScroll slides the entries out and then
    * runs applyNextState.
    */
   private static final void updateMenuSelection() {
      switch(GameCanvas.lastKeyPressed) {
      case -7:
         transitionOut = false;
         nextState = -10;
         break;
      case -6:
      case -5:
      case Canvas.KEY_NUM5:
         transitionOut = false;
         nextState = selectedSlot;
      // Fire falls through to here, so it only records the choice; the other keys listed do
      // nothing.
      case -4:
      case -3:
      case Canvas.KEY_NUM3:
      case Canvas.KEY_NUM4:
      case Canvas.KEY_NUM6:
      case Canvas.KEY_NUM7:
      default:
         break;
      case -2:
      case Canvas.KEY_NUM8:
         selectedSlot = ++selectedSlot > 6?0:selectedSlot;
         break;
      case -1:
      case Canvas.KEY_NUM2:
         selectedSlot = --selectedSlot < 0?6:selectedSlot;
      }

   }

   /**
    * Lists the saved levels of savedTheme under the theme header, or a centred message when there
    * are none. Numbers use image 21 as a strip of ten digit glyphs, so one glyph is a tenth of its
    * width; the arrows mark rowCursor within the window.
    */
   public static final void paintSavedLevels(Graphics graphics) {
      graphics.drawImage(ImageCache.images[7], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
      GraphicsUtil.drawPattern(graphics, 0, 0, 240, 320, 1);
      graphics.setClip(0, 0, 240, 320);
      graphics.drawImage(ImageCache.images[17], 240 - ImageCache.imageWidths[17] >> 1, 5, 0);
      // The theme cursor sits over column savedTheme of the three-column header image, 25 pixels
      // in.
      GraphicsUtil.drawClippedImage(graphics, ImageCache.images[12], (240 - ImageCache.imageWidths[17] >> 1) + savedTheme * ImageCache.imageWidths[17] / 3 + 25, 20, ImageCache.imageWidths[12] >> 2, ImageCache.imageHeights[12], 0, 0);
      if(savedLevels == null) {
         graphics.setClip(0, 0, 240, 320);
         GraphicsUtil.drawOutlinedString(graphics, "没有任何记录", 240 - GraphicsUtil.defaultFont.stringWidth("没有任何记录") >> 1, 160, 16139470, 16777215, 0);
         return;
      }

      // Loaded on first need, before its size is used below.
      if(ImageCache.images[21] == null) {
         ImageCache.getImage(21);
      }

      graphics.setClip(0, 0, 240, 320);

      // At most 14 rows are shown; rowScroll offsets the window into savedLevels.
      for(int row = 0; row < 14 && row < savedLevels.length; ++row) {
         int value = savedLevels[rowScroll + row][0];
         // Rows are 20 pixels apart from y=37, with a rule 2 pixels below each row's digits.
         int rowY = 37 + row * 20;
         GraphicsUtil.drawRightNumber(graphics, value, 40, rowY, ImageCache.imageWidths[21] / 10, ImageCache.imageHeights[21], 0, ImageCache.images[21]);
         GraphicsUtil.drawRightNumber(graphics, savedLevels[rowScroll + row][1], 200 - ImageCache.imageWidths[21] / 10, rowY, ImageCache.imageWidths[21] / 10, ImageCache.imageHeights[21], 0, ImageCache.images[21]);
         int lineY = 37 + row * 20 + ImageCache.imageHeights[21] + 2;
         graphics.setClip(0, 0, 240, 320);
         graphics.setColor(16775151);
         graphics.drawLine(40, lineY, 200, lineY);
      }

      // The left arrow sits 5 pixels left of the number column; each arrow is one quarter-width,
      // half-height frame of image 4.
      int arrowX = 40 - ImageCache.imageWidths[4] / 4 - 5;
      int arrowY = 37 + rowCursor * 20 - 2;
      int arrowFrame = -(frameTick * ImageCache.imageWidths[4] >> 2);
      GraphicsUtil.drawClippedImage(graphics, ImageCache.images[4], arrowX, arrowY, ImageCache.imageWidths[4] >> 2, ImageCache.imageHeights[4] >> 1, arrowFrame, 0);
      GraphicsUtil.drawClippedImage(graphics, ImageCache.images[4], 205, arrowY, ImageCache.imageWidths[4] >> 2, ImageCache.imageHeights[4] >> 1, arrowFrame, -ImageCache.imageHeights[4] >> 1);
      frameTick = ++frameTick % 4;
      paintFooter(graphics);
   }

   /**
    * Fire starts play only when levels exist; left and right cycle the theme, reload its levels
    * and reset the three cursor values to the top; up and down move through the list.
    */
   public static final void updateSavedLevels() {
      switch(GameCanvas.lastKeyPressed) {
      case -7:
         transitionOut = true;
         state = -1;
      default:
         break;
      case -6:
      case -5:
      case Canvas.KEY_NUM5:
         if(savedLevels == null) {
            return;
         }

         ImageCache.setScene((byte)1, (byte)2);
         break;
      case -4:
      case Canvas.KEY_NUM6:
         ++savedTheme;
         if(savedTheme > 2) {
            savedTheme = 0;
         }

         loadSavedLevels();
         savedIndex = 0;
         rowCursor = 0;
         rowScroll = 0;
         break;
      case -3:
      case Canvas.KEY_NUM4:
         --savedTheme;
         if(savedTheme < 0) {
            savedTheme = 2;
         }

         loadSavedLevels();
         savedIndex = 0;
         rowCursor = 0;
         rowScroll = 0;
         break;
      case -2:
      case Canvas.KEY_NUM8:
         if(savedLevels == null) {
            return;
         }

         // savedIndex wraps over the whole table while rowCursor moves within the 14 visible rows;
         // at the bottom the window scrolls, and past the end both return to the top.
         savedIndex = ++savedIndex > savedLevels.length - 1?0:savedIndex;
         // With 20 rows, down moves rowCursor to 13, then rowScroll from 1 to 6 (20 - 1 - 13), and
         // the next press finds 7 > 6 and resets both to 0 while savedIndex wraps from 19 to 0.
         // With 5 rows, rowCursor goes 0 to 4 and the fifth press finds 5 > 4 and wraps to 0.
         if(rowCursor < 13) {
            ++rowCursor;
            if(rowCursor > savedLevels.length - 1) {
               rowCursor = 0;
            }
         } else {
            ++rowScroll;
            if(rowScroll > savedLevels.length - 1 - 13) {
               rowScroll = 0;
               rowCursor = 0;
            }
         }
         break;
      case -1:
      case Canvas.KEY_NUM2:
         if(savedLevels == null) {
            return;
         }

         savedIndex = --savedIndex < 0?savedLevels.length - 1:savedIndex;
         // Moving up past the top goes to the last row: with 20 rows the window ends at rowScroll
         // 6 and rowCursor 13; with 5 rows rowCursor becomes 4 and rowScroll 0.
         if(rowCursor > 0) {
            --rowCursor;
         } else {
            --rowScroll;
            if(rowScroll < 0) {
               if(savedLevels.length - 1 > 13) {
                  rowScroll = savedLevels.length - 1 - 13;
                  rowCursor = 13;
               } else {
                  rowCursor = savedLevels.length - 1;
                  rowScroll = 0;
               }
            }
         }
      }

   }

   public static final void loadSavedLevels() {
      // The theme number is the record key, so themes 0, 1 and 2 each keep their own saved levels.
      savedLevels = PuzzleGame.loadRecords(String.valueOf(savedTheme));
   }

   /**
    * Fire flips the selected toggle and applies it at once: setting 0 starts or stops music, 1
    * switches PuzzleGame.strokeStyle between dotted and solid, 2 sets PuzzleGame.showGrid. Up and
    * down wrap settingIndex over 0 to 2.
    */
   public static final void updateSettings() {
      switch(GameCanvas.lastKeyPressed) {
      case -7:
         transitionOut = true;
         state = -1;
         break;
      case -6:
      case -5:
      case Canvas.KEY_NUM5:
         toggles[settingIndex] = !toggles[settingIndex];
         // paintSettings draws this pressed frame once and resets it to 0.
         PuzzleGame.cursorFrame = 1;
         switch(settingIndex) {
         case 0:
            MidiPlayer.enabled = toggles[settingIndex];
            if(MidiPlayer.enabled) {
               // The track depends on the screen: "title" when GameCanvas.currentScreen is 1,
               // otherwise "bg1".
               if(GameCanvas.currentScreen == 1) {
                  MidiPlayer.playTrack("title", -1);
               } else {
                  MidiPlayer.playTrack("bg1", -1);
               }
            } else {
               MidiPlayer.stop();
            }
            break;
         case 1:
            if(toggles[settingIndex]) {
               PuzzleGame.strokeStyle = Graphics.DOTTED;
            } else {
               PuzzleGame.strokeStyle = Graphics.SOLID;
            }
            break;
         case 2:
            PuzzleGame.showGrid = toggles[settingIndex];
         }
      // The fire case falls through to here and stops.
      case -4:
      case -3:
      case Canvas.KEY_NUM3:
      case Canvas.KEY_NUM4:
      case Canvas.KEY_NUM6:
      case Canvas.KEY_NUM7:
      default:
         break;
      case -2:
      case Canvas.KEY_NUM8:
         ++settingIndex;
         if(settingIndex > 2) {
            settingIndex = 0;
         }
         break;
      case -1:
      case Canvas.KEY_NUM2:
         --settingIndex;
         if(settingIndex < 0) {
            settingIndex = 2;
         }
      }

   }

   /**
    * Draws each label with a checkbox to its left, filled when its toggle is on, plus the cursor
    * on the current box and the two footer frames.
    */
   public static final void paintSettings(Graphics graphics) {
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, 240, 320);
      // The block is centred on the width of the first label plus the 25-pixel box column, so
      // every row starts at the same x; rows are 25 pixels apart and centred vertically.
      int left = 240 - (GraphicsUtil.defaultFont.stringWidth(menuLabels[0]) + 25) >> 1;
      int top = 320 - menuLabels.length * 25 >> 1;
      int height = GraphicsUtil.defaultFont.getHeight();

      for(int index = 0; index < menuLabels.length; ++index) {
         GraphicsUtil.drawOutlinedString(graphics, menuLabels[index], left + 25, top + index * 25, 15950263, 16777215, 0);
         graphics.setColor(16636412);
         // The box is a square as high as the font; the filled mark is inset by 3 pixels and 5
         // pixels smaller.
         graphics.fillRect(left, top + index * 25 - 1, height, height);
         graphics.setColor(16284404);
         graphics.drawRect(left, top + index * 25 - 1, height, height);
         if(toggles[index]) {
            graphics.setColor(16275083);
            graphics.fillRect(left + 3, top + index * 25 + 3 - 1, height - 5, height - 5);
         }
      }

      GraphicsUtil.drawClippedImage(graphics, ImageCache.images[12], left + 2 + height / 2, top + settingIndex * 25 + height / 2 - 1, ImageCache.imageWidths[12] >> 2, ImageCache.imageHeights[12], -PuzzleGame.cursorFrame * (ImageCache.imageWidths[12] >> 2), 0);
      if(PuzzleGame.cursorFrame == 1) {
         PuzzleGame.cursorFrame = 0;
      }

      int footerHeight = ImageCache.imageHeights[24] / 6;
      GraphicsUtil.drawClippedImage(graphics, ImageCache.images[24], 2, 318 - footerHeight, ImageCache.imageWidths[24], footerHeight, 0, -footerHeight * 2);
      GraphicsUtil.drawClippedImage(graphics, ImageCache.images[24], 238 - ImageCache.imageWidths[24], 318 - footerHeight, ImageCache.imageWidths[24], footerHeight, 0, -footerHeight * 3);
   }

   /**
    * Fills the screen white and draws the ScrollList lines loaded by applyNextState, with rows of
    * font height plus 5 and as many as fit in 280 pixels; a 16-pixel font gives 21-pixel rows and
    * 13 visible. Only the right footer frame is drawn.
    */
   public static final void paintHelp(Graphics graphics) {
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, 240, 320);
      ScrollList.scrollBarX = 235;
      ScrollList.itemHeight = GraphicsUtil.defaultFont.getHeight() + 5;
      ScrollList.visibleCount = 280 / ScrollList.itemHeight;
      ScrollList.drawList(graphics, 120, 160, 1, 1);
      int footerHeight = ImageCache.imageHeights[24] / 6;
      GraphicsUtil.drawClippedImage(graphics, ImageCache.images[24], 238 - ImageCache.imageWidths[24], 318 - footerHeight, ImageCache.imageWidths[24], footerHeight, 0, -footerHeight * 3);
      // The list moves here only when GameCanvas.keyStamp equals 10000, on top of the handleOption
      // call in update.
      if(GameCanvas.keyStamp == 10000) {
         ScrollList.moveSelection(GameCanvas.lastKeyPressed);
      }

   }

   /**
    * Same layout and scrolling as paintHelp, for the about text.
    */
   public static final void paintAbout(Graphics graphics) {
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, 240, 320);
      ScrollList.scrollBarX = 235;
      ScrollList.itemHeight = GraphicsUtil.defaultFont.getHeight() + 5;
      ScrollList.visibleCount = 280 / ScrollList.itemHeight;
      ScrollList.drawList(graphics, 120, 160, 1, 1);
      int footerHeight = ImageCache.imageHeights[24] / 6;
      GraphicsUtil.drawClippedImage(graphics, ImageCache.images[24], 238 - ImageCache.imageWidths[24], 318 - footerHeight, ImageCache.imageWidths[24], footerHeight, 0, -footerHeight * 3);
      if(GameCanvas.keyStamp == 10000) {
         ScrollList.moveSelection(GameCanvas.lastKeyPressed);
      }
   }

   // Splits text at line breaks and wraps each line to fit maxWidth in the given font.
   public static final String[] wrapText(String text, int maxWidth, Font font) {
      // Stays null if an exception is thrown before the array is built; empty text gives an empty
      // array because the loop never runs.
      String[] lines = null;
      Vector vector = new Vector();
      int lineStart = 0;
      int textLength = text.length();
      int lineCount = 0;

      try {
         for(int pos = 0; pos < text.length(); ++pos) {
            // Steps over a '\r' so CRLF line ends behave like '\n'; after a '\r' as the very last
            // character pos is textLength, which ends the last line.
            if(text.charAt(pos) == '\r') {
               ++pos;
            }

            // A line ends at a '\n' or at the last character of the text. One leading space is
            // dropped, and the first line also loses its first character.
            if(pos >= textLength - 1 || text.charAt(pos) == '\n') {
               if(text.charAt(lineStart) == ' ') {
                  ++lineStart;
               }

               ++lineCount;
               if(lineCount == 1) {
                  ++lineStart;
               }

               // A line ending at '\n' stops before it and before any '\r'; the final line ends at
               // pos + 1 so its last character is kept.
               String line = text.substring(lineStart, pos < textLength && text.charAt(pos) != '\n'?pos + 1:pos > 0 && text.charAt(pos - 1) == '\r'?pos - 1:pos);
               // fitLength is the candidate length of the next piece; the loop cuts pieces from
               // the front of line until nothing is left.
               int fitLength = line.length();

               while(!line.equals("")) {
                  int width;
                  if((width = font.substringWidth(line, 0, fitLength)) > maxWidth) {
                     int excess;
                     // Too wide: the overflow is divided by the width of one wide sample character
                     // to guess how many to drop, so 30 pixels over with 12-pixel characters drops
                     // 2; an overflow under one character drops one at a time.
                     if((excess = (width - maxWidth) / font.stringWidth("长")) > 0) {
                        fitLength -= excess;
                     } else {
                        --fitLength;
                     }
                  } else {
                     // A fitting prefix becomes one output line and the rest is measured whole
                     // again.
                     vector.addElement(line.substring(0, fitLength));
                     line = line.substring(fitLength, line.length());
                     fitLength = line.length();
                  }
               }

               // The next line starts after the break character.
               lineStart = pos + 1;
            }
         }

         lines = new String[vector.size()];

         for(int index = 0; index < lines.length; ++index) {
            lines[index] = (String)vector.elementAt(index);
         }

         return lines;
      } catch (Exception e) {
         System.out.println("Load_getAllLines error.........." + e);
         return lines;
      }
   }

   /**
    * Key -7 leaves the ranking screen through ImageCache, picking scene 0 when the current screen
    * is 1 and scene 1 otherwise; left and right cycle rankType 0 to 2 and reload its table.
    */
   public static final void updateRankMenu() {
      switch(GameCanvas.lastKeyPressed) {
      case -7:
         if(GameCanvas.currentScreen == 1) {
            ImageCache.setScene((byte)0, GameCanvas.currentScreen);
         } else {
            ImageCache.setScene((byte)1, GameCanvas.currentScreen);
         }

         ImageCache.setNextScene((byte)-1);
      case -6:
      case -5:
      case Canvas.KEY_NUM3:
      case Canvas.KEY_NUM5:
      case Canvas.KEY_NUM7:
      default:
         break;
      case -4:
      case Canvas.KEY_NUM6:
         ++rankType;
         if(rankType > 2) {
            rankType = 0;
         }

         reloadRanks();
         break;
      case -3:
      case Canvas.KEY_NUM4:
         --rankType;
         if(rankType < 0) {
            rankType = 2;
         }

         reloadRanks();
      }

   }

   /**
    * Calls submitScore with no name so an empty store for this category is first seeded with
    * default rows, then reads the table.
    */
   public static final void reloadRanks() {
      submitScore(String.valueOf(rankType), null, null);
      rankRows = readRanks(String.valueOf(rankType));
   }

   /**
    * Draws the ranking table: each row shows a name, a right-aligned score from the digit image
    * and a rule beneath, 25 pixels apart from y=40. Scores are parsed here, so they must be
    * numeric strings.
    */
   public static final void paintRankMenu(Graphics graphics) {
      graphics.setColor(15967730);
      graphics.fillRect(0, 0, 240, 320);
      graphics.setColor(16777215);
      graphics.setStrokeStyle(Graphics.DOTTED);
      GraphicsUtil.drawPattern(graphics, 0, 0, 240, 320, 0);
      graphics.setStrokeStyle(Graphics.SOLID);
      graphics.drawImage(ImageCache.images[17], 240 - ImageCache.imageWidths[17] >> 1, 5, 0);
      GraphicsUtil.drawClippedImage(graphics, ImageCache.images[12], (240 - ImageCache.imageWidths[17] >> 1) + rankType * ImageCache.imageWidths[17] / 3 + 25, 20, ImageCache.imageWidths[12] >> 2, ImageCache.imageHeights[12], 0, 0);
      graphics.setClip(0, 0, 240, 320);

      for(int row = 0; row < rankRows.length; ++row) {
         GraphicsUtil.drawOutlinedString(graphics, rankRows[row][0], 15, 40 + row * 25, 15950263, 16777215, 0);
         int value = Integer.parseInt(rankRows[row][1]);
         int numberY = 40 + row * 25 + (GraphicsUtil.defaultFont.getHeight() - ImageCache.imageHeights[21]) / 2;
         GraphicsUtil.drawRightNumber(graphics, value, 225 - ImageCache.imageWidths[21] / 10, numberY, ImageCache.imageWidths[21] / 10, ImageCache.imageHeights[21], 0, ImageCache.images[21]);
         int lineY = 40 + row * 25 + GraphicsUtil.defaultFont.getHeight();
         graphics.setClip(0, 0, 240, 320);
         // On screen 2 the row whose range holds the player's score blinks its rule, shown 3
         // frames out of 5. A row matches when the score is at least its value and below the row
         // above (any score for the top row), in the same category; rows 500 then 300 and a score
         // of 400 make the 300 row blink.
         if(GameCanvas.currentScreen == 2) {
            int previousValue = Integer.MAX_VALUE;
            if(row - 1 >= 0) {
               previousValue = Integer.parseInt(rankRows[row - 1][1]);
            }

            if(PuzzleGame.score >= value && PuzzleGame.score < previousValue && PuzzleGame.theme == rankType) {
               graphics.setColor(16670972);
               if(GameCanvas.frameCount % 5 < 3) {
                  graphics.drawLine(15, lineY, 225, lineY);
               }
            } else {
               graphics.setColor(16670972);
               graphics.drawLine(15, lineY, 225, lineY);
            }
         } else {
            graphics.setColor(16670972);
            graphics.drawLine(15, lineY, 225, lineY);
         }
      }

   }

   /**
    * Opens or creates the store "Rank" + category. An empty store is first seeded with 11 rows
    * whose name is chosen by the rankType field. With a name, the entry replaces record 11, then
    * every record is read, sorted by score from highest to lowest and written back to records 1 to
    * n. Failures, including a score that does not parse, are caught and printed.
    */
   public static final void submitScore(String category, String name, String score) {
      try {
         RecordStore store = RecordStore.openRecordStore("Rank" + category, true);
         if(store.getNumRecords() == 0) {
            String defaultName = null;
            switch(rankType) {
            case 0:
               defaultName = "清纯美女";
               break;
            case 1:
               defaultName = "芊芊玉足";
               break;
            case 2:
               defaultName = "香车靓女";
            }

            for(int index = 0; index < 11; ++index) {
               // Row i's score is (10 - i) written three times: row 0 gets "101010", row 9 "111",
               // row 10 "000".
               appendRecord(store, defaultName, "" + (11 - index - 1) + (11 - index - 1) + (11 - index - 1));
            }
         }

         if(name != null) {
            writeRecord(store, name, score, 11);
            String[] names = new String[store.getNumRecords()];
            String[] scores = new String[names.length];

            for(int index = 0; index < scores.length; ++index) {
               ByteArrayInputStream byteInput = new ByteArrayInputStream(store.getRecord(index + 1));
               DataInputStream input = new DataInputStream(byteInput);
               names[index] = input.readUTF();
               scores[index] = input.readUTF();
               input.close();
            }

            // Exchange sort: each position swaps with any later score that is larger, so after its
            // pass the position holds the largest remaining; names move with their scores.
            for(int index = 0; index < scores.length; ++index) {
               for(int other = index; other < scores.length; ++other) {
                  if(Integer.parseInt(scores[index]) < Integer.parseInt(scores[other])) {
                     String swap = scores[index];
                     scores[index] = scores[other];
                     scores[other] = swap;
                     swap = names[index];
                     names[index] = names[other];
                     names[other] = swap;
                  }
               }
            }

            // Record ids start at 1, so sorted position i is written to record i + 1.
            for(int index = 0; index < names.length; ++index) {
               writeRecord(store, names[index], scores[index], index + 1);
            }

            store.closeRecordStore();
         } else {
            store.closeRecordStore();
         }

         return;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Writes name then score as two modified-UTF-8 strings and adds them as a new record; readRanks
    * reads them back in the same order.
    */
   public static final void appendRecord(RecordStore store, String name, String score) {
      try {
         ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
         DataOutputStream output;
         (output = new DataOutputStream(byteOutput)).writeUTF(name);
         output.writeUTF(score);
         byte[] data = byteOutput.toByteArray();
         store.addRecord(data, 0, data.length);
         output.close();
         byteOutput.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Same layout as appendRecord but overwrites the existing record recordId; RMS rejects an id
    * that does not exist, and that error is caught and printed.
    */
   public static final void writeRecord(RecordStore store, String name, String score, int recordId) {
      try {
         ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
         DataOutputStream output;
         (output = new DataOutputStream(byteOutput)).writeUTF(name);
         output.writeUTF(score);
         byte[] data = byteOutput.toByteArray();
         store.setRecord(recordId, data, 0, data.length);
         output.close();
         byteOutput.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Reads every record of "Rank" + category in id order into {name, score} rows, creating the
    * store if needed; on an error the rows already read stay and later rows hold nulls, or null is
    * returned if the store could not be opened.
    */
   public static final String[][] readRanks(String category) {
      RecordStore store = null;
      String[][] rows = null;

      try {
         store = RecordStore.openRecordStore("Rank" + category, true);
         rows = new String[store.getNumRecords()][2];

         for(int index = 0; index < store.getNumRecords(); ++index) {
            ByteArrayInputStream byteInput = new ByteArrayInputStream(store.getRecord(index + 1));
            DataInputStream input = new DataInputStream(byteInput);
            rows[index][0] = input.readUTF();
            rows[index][1] = input.readUTF();
         }

         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return rows;
   }

   /**
    * Returns the score of the highest-numbered record, which after submitScore's sort is the
    * lowest in the table, or null when the store is empty or cannot be read.
    */
   public static final String readLastScore(String category) {
      RecordStore store = null;
      String score = null;

      try {
         store = RecordStore.openRecordStore("Rank" + category, true);
         if(store.getNumRecords() > 0) {
            ByteArrayInputStream byteInput = new ByteArrayInputStream(store.getRecord(store.getNumRecords()));
            DataInputStream input = new DataInputStream(byteInput);
            input.readUTF();
            score = input.readUTF();
         }

         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return score;
   }

   static {
      // Seven scroll-menu entries; each value is the row of the label strip shown for that slot,
      // so slot 6 shows row 7.
      menuItems = new byte[]{0, 1, 2, 3, 4, 5, 7};
      // All three tiles start at -110 so they slide in from off screen.
      slotX = new int[]{-110, -110, -110};
      revealIndex = 0;
      // The theme picker opens on theme 1.
      textIndex = 1;
      charsShown = 0;
      texts = new String[slotX.length];
      rankRows = null;
      rankType = 0;
      menuLabels = new String[]{"\u5f00\u542f\u58f0\u97f3", "\u865a\u7ebf\u7f51\u683c", "\u586b\u5145\u5e95\u8272"};
      toggles = new boolean[3];
      // The music toggle copies MidiPlayer.enabled; the stroke toggle starts off and the grid
      // toggle on.
      toggles[0] = MidiPlayer.enabled;
      toggles[2] = true;
      settingIndex = 0;
      // Saved levels open on theme 1.
      savedTheme = 1;
      savedLevels = null;
      rowCursor = 0;
      rowScroll = 0;
      savedIndex = 0;
      // One description per theme tile, typed out by paintMainMenu.
      texts[0] = "\u708e\u708e\u590f\u65e5\u9700\u8981\u4ec0\u4e48\u6765\u523a\u6fc0\u4f60\u7684\u795e\u7ecf?\u6e05\u7eaf\u53ef\u7231\u7684\u7f8e\u5973\u4eec\u671f\u5f85\u7740\u4e0e\u4f60\u4e00\u8d77\u5171\u51c9\u4e00\u590f\uff0c\u7ed9\u4f60\u5e26\u6765\u590f\u65e5\u5168\u65b0\u7684\u89c6\u89c9\u51b2\u51fb\uff01";
      texts[1] = "\u7f8e\u5973\u4e4b\u7f8e\u5728\u4e8e\u957f\u817f\u800c\u975e\u8138\u86cb\u4e5f.\u7f8e\u5973\u4eec\u522e\u8d77\u828a\u828a\u7389\u8db3\u4e4b\u98ce,\u201c\u884c\u82e5\u6446\u67f3\u201d\u5982\u6b64\u98d8\u9038\u7684\u6b65\u59ff\uff0c\u4ee4\u5e7f\u5927\u7537\u751f\u5927\u53eb\u53d7\u4e0d\u4e86.";
      texts[2] = "\u7537\u4eba\u6700\u60f3\u8981\u7684\u662f\u4ec0\u4e48?\u9999\u8f66?\u9753\u5973?\u4e00\u4e2a\u90fd\u4e0d\u80fd\u5c11.";
      // The stroke style and the grid flag start from their own entries.
      if(toggles[1]) {
         PuzzleGame.strokeStyle = Graphics.DOTTED;
      } else {
         PuzzleGame.strokeStyle = Graphics.SOLID;
      }

      PuzzleGame.showGrid = toggles[2];
   }
}
