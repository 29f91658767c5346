/*
 * Runs one session of a tile-pairing puzzle on a 240 by 320 canvas. The board is an int grid with
 * an empty border ring, and two picked tiles of the same value vanish when a path of at most three
 * straight legs through negative cells joins them. Every hit, miss or item use also drops a scored
 * tile into a side column. Input arrives through the public key and pointer handlers, tick
 * advances the rules and paint draws the result, all sharing the same static fields. A level
 * starts through startGame or startLevel, and the record-store methods save level, score, grid and
 * item counts per theme slot.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Every field and method is static, so only one game exists at a time and methods pass their
 * results to each other mostly through these shared fields rather than return values.
 */
public final class PuzzleGame {

    /** 连连看区域（游戏主界面方块点阵的水平偏移量，像素） */
    private static int offsetX = 0;
    /** 连连看区域（游戏主界面方块点阵的垂直偏移量，像素） */
    private static int offsetY = 0;
    /** 整个连连看游戏区域（含边应周围的缓冲网格）的水平偏移量，像素 */
    private static int boardLeft;
    /** 整个连连看游戏区域（含边应周围的缓冲网格）的垂直偏移量，像素 */
    private static int boardTop;
    
    /** 连连看方块的宽度，像素 */
    private static final int TILE = 24;
    
    /** 缓冲网格中当前方块的水平像素坐标 */
    private static int cellX = 0;
    /** 缓冲网格中当前方块的垂直像素坐标 */
    private static int cellY = 0;
    
    /** 连连看方块的种类数 */
    private static byte tileCount = 16;
    
    /** 整个网格的行数和列数（含缓冲边） */
    private static int rows = 13, cols = 10;
    /** 游戏主界面方块点阵的行数和列数 */
    private static int innerRows = 0, innerCols = 0;
    /** 游戏界面，含两边的缓冲网格 */
    private static int[][] grid = null;// -100为空
    /** 游戏主界面方块点阵的宽度和高度，像素 */
    private static int boardPixelWidth = PuzzleGame.innerCols * TILE;
    /**
     * Both are 0 at class load because innerCols and innerRows are still 0 then; resetState and
     * restartLevel recompute them after loadLevel has sized the grid, and paint centres the board
     * from them.
     */
    private static int boardPixelHeight = PuzzleGame.innerRows * TILE;
    
    /** 游戏区域的中心网格位置（光标位置） */
    private static int centerRow = PuzzleGame.rows >> 1,
            centerCol = PuzzleGame.cols >> 1;
    /** 点选方块的坐标 */
    private static int selRow1 = -1, selCol1 = -1, selRow2 = -1, selCol2 = -1;

    /** 选中框闪烁的帧 */
    private static int frameToggle = 0;
    /** 正在消除 */
    private static boolean clearing = false;
    /** 消除动画的帧 */
    private static int animFrame = 0;
    /** 消除动画已开始 */
    private static boolean animating = false;
    /** 暂时不接受选择操作 */
    private static boolean busy = false;
    /** 光标精灵的帧 */
    public static byte cursorFrame = 0;
    /** 主题 */
    public static byte theme = 0;
    /** 各道具的数量 */
    private static short[] powerCounts = new short[5];
    /** 正在使用的道具，-1 为无 */
    private static byte activePower = -1;
    /** 道具图标的动画位置 */
    private static int powerTimer = 0;
    /** 已生成的道具方块数 */
    private static byte bonusCount = 0;
    /** 生成下一个道具方块前的计时 */
    private static byte blockDelay = 100;
    /** 翻转效果 */
    private static boolean flipped = false;
    /** 自动找到的一对方块正在消除 */
    private static boolean solving = false;
    /** 方向键反转效果 */
    private static boolean reversed = false;
    /**
     * Length in timer ticks of the reversed-direction effect; mirrorTimer is refilled from it when
     * the effect ends in tickMirror or is cleared by item 2.
     */
    private static byte mirrorDelayMax = 100;
    /** 方向键反转效果的剩余时间 */
    private static byte mirrorTimer = PuzzleGame.mirrorDelayMax;
    /** 正在显示的道具说明面板，-1 为无 */
    private static byte panelIndex = -1;
    /** 各道具说明面板是否尚未显示过 */
    private static boolean panelLoaded[] = { true, true, true, true, true,
            true, true, true, true, true };
    /** 关卡 */
    private static int level = 1;
    /** 分数 */
    public static int score = 0;
    /** 本关开始时的分数 */
    private static int savedScore = 0;
    /** 连击数 */
    private static int comboCount = 0;
    /** 最大连击数 */
    private static int maxCombo = 0;
    /** 检查死局前的计时 */
    private static byte stuckTimer = 100;
    /** 连击提示：连击数、最大连击数、垂直位置 */
    private static int[][] comboRecords = new int[5][3];
    /**
     * Next slot of comboRecords to overwrite; it wraps modulo the array length, so at most five
     * combo popups exist at once and the oldest one is replaced first.
     */
    private static int recordIndex = 0;
    /** 剩余时间 */
    private static int timeLeft = 240;
    /** 时间条的宽度 */
    private static int timeBarMax = 160;
    /**
     * Paces the slower rules: tick runs the countdown, idle check, bonus spawning, effect timers,
     * dead-board check and gravity only on calls where timer.tick() returns true. Each level start
     * replaces it with a fresh instance.
     */
    public static IntervalTimer timer = new IntervalTimer(100);
    /** 暂停 */
    public static boolean isPaused = false;
    /** 网格线的样式 */
    public static byte strokeStyle = Graphics.DOTTED;
    /** 填充网格 */
    public static boolean showGrid = false;
    /**
     * Colour of grid lines, the board frame, the name box frame and the bottom strip; pause key 7
     * replaces it with a random colour and pause key 0 restores this value.
     */
    private static int gridLineColor = 0xFE9AE3;
    /**
     * Fill colour for grid cells while showGrid is on; pause key 9 randomises it and pause key 0
     * restores this value.
     */
    private static int gridFillColor = 0xFCBBF0;
    /** 显示游戏菜单 */
    private static boolean showMenu = false;
    /**
     * Item ids handed to MenuScreen.paintScroll for the pause menu; its six entries line up with
     * the selectedSlot range 0 to 5 that handleSelectKey cycles through, and the chosen slot
     * becomes the nextState that handleCommand acts on.
     */
    private static final byte[] pauseMenuItems = { 8, 9, 2, 3, 4, 7 };
    /** 无操作的计时 */
    private static int idleCounter = 0;
    /** 四个指示栏：滑出的最大距离、当前偏移量、是否展开 */
    private static int[] slideMaxes = { 29, 26, 25, 24 };
    /**
     * Offsets of the four bars, starting fully hidden at the negative of each maximum so they
     * slide in once shiftSlides runs. As paint uses them, index 0 is the top score bar, 1 the
     * bottom time bar and strip, 2 the left drop column and 3 the right item panel.
     */
    private static int[] slideOffsets = { -29, -26, -25, -24 };
    /**
     * Target state of each bar; shiftSlides moves the matching offset one pixel per tick toward 0
     * when true and toward the negative maximum when false.
     */
    private static boolean[] slideOpen = { true, true, true, true };
    /** 过关或失败提示的垂直位置 */
    private static short bannerY = 0;
    /** 0 过关，1 失败，2 通关，-1 无 */
    private static byte bannerState = -1;
    /** 正在输入名称 */
    private static boolean nameEntry = false;
    /**
     * Input box for the player name after a result banner; handleKeyPress stops feeding it keys
     * once the text reaches five characters.
     */
    private static final T9InputWidget nameBox = new T9InputWidget(240, 320);
    /** 显示道具商店 */
    private static boolean showShop = false;
    /** 商店中选中的道具 */
    private static byte propIndex = 0;
    /** 滚动提示文字 */
    private static int scrollX = 240;
    /**
     * Text scrolled across the bottom strip; scrollX is its left edge in screen pixels.
     */
    private static String scrollText = "\u6570\u5b57\u952e1\uff1a\u4f7f\u7528\u67e5\u627e\u3001\u6570\u5b57\u952e3\uff1a\u4f7f\u7528\u91cd\u6392\u3001\u6570\u5b57\u952e7\uff1a\u4f7f\u7528\u76fe\u724c\u3001\u6570\u5b57\u952e9\uff1a\u4f7f\u7528\u65f6\u949f\u3001\u6570\u5b57\u952e0\uff1a\u4f7f\u7528\u70b8\u5f39\u6682\u505c\u72b6\u6001\u4e0b,\u6570\u5b571\u30017\u952e\u53ef\u6539\u53d8\u7ebf\u6761\uff0c\u6570\u5b57\u952e3\u30019\u53ef\u6539\u53d8\u80cc\u666f\u8272\uff0c\u968f\u5fc3\u6240\u6b32,\u603b\u80fd\u627e\u5230\u4f60\u6ee1\u610f\u7684~\u6682\u505c\u72b6\u6001\u4e0b,\u4f7f\u75282\u30014\u30016\u30018\u952e,\u5c31\u53ef\u4ee5\u628a\u5bf9\u5e94\u4f4d\u7f6e\u7684\u6307\u793a\u680f\u7ed9\u9690\u85cf\u4e86,\u65b9\u5411\u952e\u5219\u53ef\u4ee5\u79fb\u52a8\u6e38\u620f\u533a\u57df.";
    /**
     * Measured once at class load with the default font, so the wrap point of the scrolling text
     * in paint never changes.
     */
    private static int scrollTextWidth = GraphicsUtil.defaultFont.stringWidth(PuzzleGame.scrollText);
    /** 开局箭头动画的类型，-1 为无 */
    private static byte wipeType = -1;
    /** 方块移动的方向 */
    private static byte shiftMode = -1;
    /** 道具说明面板展开的尺寸 */
    private static int panelWidth;
    /**
     * paintPanel grows panelWidth toward 150 and panelHeight toward 80 by 10 per frame from the
     * zero that openPanel sets; input to the panel is ignored until the width reaches 150.
     */
    private static int panelHeight;
    
    
    /**
     * Resets the background image names to the first variant of every theme, then builds level 1
     * with a fresh score and items. The order matters: loadLevel sets rows and cols, which
     * resetState needs for the cursor and board size, and updateSlidePanels reads the new inner
     * size.
     */
    public static final void startGame() {
        ImageCache.imageNames[9] = "bg1_1";
        ImageCache.imageNames[10] = "bg2_1";
        ImageCache.imageNames[11] = "bg3_1";
        PuzzleGame.level = 1;
        PuzzleGame.loadLevel(PuzzleGame.level);
        PuzzleGame.resetState();
        PuzzleGame.resetColumns();
        PuzzleGame.updateSlidePanels();
    }

    /**
     * resetState zeroes the score, so the given score is applied afterwards, also as the score a
     * retry starts from.
     */
    public static final void startLevel(int level, int theScore) {
        PuzzleGame.level = level;
        PuzzleGame.loadLevel(PuzzleGame.level);
        PuzzleGame.resetState();
        PuzzleGame.resetColumns();
        PuzzleGame.updateSlidePanels();
        PuzzleGame.score = theScore;
        PuzzleGame.savedScore = theScore;
    }

    /**
     * Moves to the next level and swaps the current theme's background to variant (level % 3) + 1;
     * for theme 0, level 4 gives "bg1_2". Releasing the image before getImage makes the cache load
     * the new file instead of keeping the old picture.
     */
    private static final void advanceBackground() {
        PuzzleGame.level++;
        switch (PuzzleGame.theme) {
        case 0:
            ImageCache.imageNames[9] = "bg1_" + ((PuzzleGame.level % 3) + 1);
            ImageCache.releaseImage(9);
            ImageCache.getImage(9);
            break;
        case 1:
            ImageCache.imageNames[10] = "bg2_" + ((PuzzleGame.level % 3) + 1);
            ImageCache.releaseImage(10);
            ImageCache.getImage(10);
            break;
        case 2:
            ImageCache.imageNames[11] = "bg3_" + ((PuzzleGame.level % 3) + 1);
            ImageCache.releaseImage(11);
            ImageCache.getImage(11);
            break;
        }
        // loadLevel builds the new grid first; restartLevel then keeps the score and item counts
        // and stores the current score as savedScore, the point a retry rolls back to.
        PuzzleGame.loadLevel(PuzzleGame.level);
        PuzzleGame.restartLevel();
    }

    /**
     * Sets the playable size for the level, then grows it: four extra rows and two extra columns
     * of tiles, plus one empty border cell on every side. Level 1 (4 by 3) ends with rows 10 and
     * cols 7, an inner area of 8 by 5 = 40 tiles. Every inner area produced here has an even cell
     * count, which fillGrid relies on to give every tile a partner.
     */
    private static final void loadLevel(int theLevel) {
        PuzzleGame.level = theLevel;
        switch (PuzzleGame.level) {
        case 0:
            PuzzleGame.rows = 4;
            PuzzleGame.cols = 3;
            break;
        case 1:
            PuzzleGame.rows = 4;
            PuzzleGame.cols = 3;
            break;
        case 2:
            PuzzleGame.rows = 4;
            PuzzleGame.cols = 4;
            break;
        case 3:
            PuzzleGame.rows = 5;
            PuzzleGame.cols = 4;
            break;
        case 4:
            PuzzleGame.rows = 4;
            PuzzleGame.cols = 5;
            break;
        case 5:
            PuzzleGame.rows = 5;
            PuzzleGame.cols = 6;
            break;
        case 6:
            PuzzleGame.rows = 6;
            PuzzleGame.cols = 5;
            break;
        case 7:
            PuzzleGame.rows = 6;
            PuzzleGame.cols = 7;
            break;
        case 8:
            PuzzleGame.rows = 7;
            PuzzleGame.cols = 6;
            break;
        default:
            PuzzleGame.rows = 8;
            PuzzleGame.cols = 7;
            break;
        }
        // The first two additions enlarge the tile area; the last two add the border ring that
        // link paths may run through.
        PuzzleGame.rows += 4;
        PuzzleGame.cols += 2;
        PuzzleGame.rows += 2;
        PuzzleGame.cols += 2;
        PuzzleGame.innerRows = PuzzleGame.rows - 2;
        PuzzleGame.innerCols = PuzzleGame.cols - 2;
        // A new array is made every time, so the grid size always follows rows and cols; fillGrid
        // and shuffleGrid then fill it.
        PuzzleGame.grid = new int[PuzzleGame.rows][PuzzleGame.cols];
        PuzzleGame.fillGrid();
        PuzzleGame.shuffleGrid();
    }

    /**
     * Chooses how many tile kinds fillGrid may draw and keeps the images the theme needs: themes 0
     * and 1 use 16 kinds from a single sheet, theme 2 uses 32 kinds split across sheets 5 and 6,
     * as paint draws them. The grid is not rebuilt here, so the new count only affects grids
     * filled afterwards.
     */
    public static final void setTheme(byte theme) {
        PuzzleGame.theme = theme;
        switch (PuzzleGame.theme) {
        case 0:
            PuzzleGame.tileCount = 16;
            ImageCache.retainImage(6);
            ImageCache.retainImage(9);
            break;
        case 1:
            PuzzleGame.tileCount = 16;
            ImageCache.retainImage(5);
            ImageCache.retainImage(10);
            break;
        case 2:
            PuzzleGame.tileCount = 32;
            ImageCache.retainImage(6);
            ImageCache.retainImage(5);
            ImageCache.retainImage(11);
            break;
        }
    }

    /**
     * 进入游戏时初始化一些游戏状态变量的方法
     */
    public static final void resetState() {
        // Recomputed here because loadLevel has just changed innerRows and innerCols, and paint
        // centres the board from these sizes.
        PuzzleGame.boardPixelWidth = PuzzleGame.innerCols * TILE;
        PuzzleGame.boardPixelHeight = PuzzleGame.innerRows * TILE;
        // The cursor starts in the middle of the full grid; for level 1 (10 by 7) that is row 5,
        // column 3, which lies inside the inner area.
        PuzzleGame.centerRow = PuzzleGame.rows >> 1;
        PuzzleGame.centerCol = PuzzleGame.cols >> 1;
        PuzzleGame.selRow1 = -1;
        PuzzleGame.selCol1 = -1;
        PuzzleGame.selRow2 = -1;
        PuzzleGame.selCol2 = -1;
        PuzzleGame.frameToggle = 0;
        
        PuzzleGame.animFrame = 0;
        PuzzleGame.animating = false;
        PuzzleGame.clearing = false;
        PuzzleGame.busy = false;
       
        PuzzleGame.cursorFrame = 0;
       
        PuzzleGame.score = 0;
        PuzzleGame.savedScore = 0;
        PuzzleGame.comboCount = 0;
        PuzzleGame.maxCombo = 0;
        PuzzleGame.comboRecords = new int[5][3];
        PuzzleGame.recordIndex = 0;
        
        PuzzleGame.timeLeft = 240;
        PuzzleGame.timeBarMax = 160;
        PuzzleGame.timer = new IntervalTimer(100);
        PuzzleGame.isPaused = false;
        PuzzleGame.showMenu = false;
        PuzzleGame.idleCounter = 0;
        // Only level 1 hands out two charges of each of the five items; any other level started
        // through here begins with none, while restartLevel keeps whatever the player holds.
        if (PuzzleGame.level == 1) {
            PuzzleGame.powerCounts = new short[] { 2, 2, 2, 2, 2 };
        } else {
            PuzzleGame.powerCounts = new short[5];
        }
        PuzzleGame.solving = false;
        
        PuzzleGame.bonusCount = 0;
        PuzzleGame.blockDelay = 100;
        PuzzleGame.activePower = -1;
        PuzzleGame.powerTimer = 0;
        PuzzleGame.flipped = false;
        PuzzleGame.flipRow = 0;
        PuzzleGame.flipTimer = 100;
        PuzzleGame.lockTimer = 100;
        PuzzleGame.locked = false;
        PuzzleGame.reversed = false;
        PuzzleGame.mirrorTimer = PuzzleGame.mirrorDelayMax;
        PuzzleGame.stuckTimer = 100;
        
        PuzzleGame.bannerY = 0;
        PuzzleGame.bannerState = -1;
        PuzzleGame.nameEntry = false;
        
        PuzzleGame.panelIndex = -1;
        // One random draw picks both the intro arrow animation (wipeType) and the direction
        // gravity pulls tiles for the whole level (shiftMode). tick does nothing until the arrows
        // finish and set wipeType back to -1.
        PuzzleGame.wipeType = (byte) GraphicsUtil.randomInt(0, 4);
        PuzzleGame.shiftMode = PuzzleGame.wipeType;
    }

    /**
     * Resets per-level state for the next level or a retry without touching score, comboCount,
     * maxCombo or the item counts. It also stores the current score as savedScore, so
     * resetLevelData can later roll back to it, and reopens the side bars to fit the new board.
     */
    private static final void restartLevel() {
        PuzzleGame.boardPixelWidth = PuzzleGame.innerCols * TILE;
        PuzzleGame.boardPixelHeight = PuzzleGame.innerRows * TILE;
        PuzzleGame.centerRow = PuzzleGame.rows >> 1;
        PuzzleGame.centerCol = PuzzleGame.cols >> 1;
        PuzzleGame.selRow1 = -1;
        PuzzleGame.selCol1 = -1;
        PuzzleGame.selRow2 = -1;
        PuzzleGame.selCol2 = -1;
        PuzzleGame.frameToggle = 0;
       
        PuzzleGame.animFrame = 0;
        PuzzleGame.animating = false;
        PuzzleGame.clearing = false;
        PuzzleGame.busy = false;
      
        PuzzleGame.cursorFrame = 0;
        PuzzleGame.recordIndex = 0;
       
        PuzzleGame.timeLeft = 240;
        PuzzleGame.timeBarMax = 160;
        PuzzleGame.timer = new IntervalTimer(100);
        PuzzleGame.isPaused = false;
        PuzzleGame.showMenu = false;
        PuzzleGame.idleCounter = 0;
       
        PuzzleGame.solving = false;
        PuzzleGame.bonusCount = 0;
        PuzzleGame.blockDelay = 100;
        PuzzleGame.activePower = -1;
        PuzzleGame.powerTimer = 0;
        PuzzleGame.flipped = false;
        PuzzleGame.flipRow = 0;
        PuzzleGame.flipTimer = 100;
        PuzzleGame.lockTimer = 100;
        PuzzleGame.locked = false;
        PuzzleGame.reversed = false;
        PuzzleGame.mirrorTimer = PuzzleGame.mirrorDelayMax;
        PuzzleGame.stuckTimer = 100;
        PuzzleGame.bannerY = 0;
        // Snapshot taken after any rollback in resetLevelData, so repeated retries of a level all
        // start from the same score.
        PuzzleGame.savedScore = PuzzleGame.score;
        PuzzleGame.bannerState = -1;
        PuzzleGame.panelIndex = -1;
        PuzzleGame.updateSlidePanels();
        PuzzleGame.wipeType = (byte) GraphicsUtil.randomInt(0, 4);
        PuzzleGame.shiftMode = PuzzleGame.wipeType;
    }

    // // // // // // // // 游戏主逻辑：自动补位 // // // // // // //

    /** 掉落的方块数组索引中对应的当前方块 */
    private static byte[] columnTiles = new byte[7];
    
    /** 掉落的方块数组索引中对应的当前方块状态 */
    private static byte[] columnFlags = new byte[7];
    
    /** 掉落的方块数组索引中对应的当前方块垂直像素偏移量 */
    private static int[] columnOffsets = new int[7];

    /**
     * Empties all seven slots of the drop column; -100 marks both a free slot and an idle glow
     * flag. The offsets are staggered -20, -40 up to -140, the same start values dropTile gives a
     * slot.
     */
    private static final void resetColumns() {
        for (int i = 0; i < PuzzleGame.columnOffsets.length; i++) {
            PuzzleGame.columnTiles[i] = -100;
            PuzzleGame.columnOffsets[i] = -(i + 1) * 20;
            PuzzleGame.columnFlags[i] = -100;
        }
    }

    /** 放入一个方块到掉落的方块数组中 */
    private static final void dropTile(int tileId) {
        // Scans from the bottom slot upward for the lowest free slot on screen. Every new tile
        // first appears at y 54, since 74 + idx * 20 - (idx + 1) * 20 = 54, and at 5 px per tick
        // in updateColumns slot 6 takes 28 ticks to settle.
        int idx;
        for (idx = PuzzleGame.columnTiles.length - 1; idx >= 0; idx--) {
            if (PuzzleGame.columnTiles[idx] == -100) {
                PuzzleGame.columnTiles[idx] = (byte) tileId;
                PuzzleGame.columnOffsets[idx] = -(idx + 1) * 20;
                return;
            }
            // Reached only when slot 0 is also taken, so the column is full: the new tile is
            // discarded, every glow flag is set to 0 so updateColumns scores and clears the
            // occupied slots, and 25 points are taken, never going below 0.
            if (idx == 0) {
                for (int i = 0; i < PuzzleGame.columnFlags.length; i++) {
                    PuzzleGame.columnFlags[i] = 0;
                }
                PuzzleGame.score -= 25;
                if (PuzzleGame.score < 0) {
                    PuzzleGame.score = 0;
                }
            }
        }
    }

    /** 对掉落的方块求当前分数 */
    private static final void addScore(int value) {
        // Maps a tile value to points: 0 to 5 give 6 minus the value (tile 2 gives 4), 6, 8 and 9
        // give 10, 7 gives 15, 10 to 15 cost the value minus 9 (tile 13 costs 4), 16 costs 10 and
        // anything higher costs 15. The score is clamped at 0 afterwards.
        if (value < 6) {
            PuzzleGame.score += 6 - value;
        } else if (value < 10) {
            switch (value) {
            case 6:
                PuzzleGame.score += 10;
                break;
            case 7:
                PuzzleGame.score += 15;
                break;
            case 8:
                PuzzleGame.score += 10;
                break;
            case 9:
                PuzzleGame.score += 10;
                break;
            }
        } else if (value < 16) {
            PuzzleGame.score -= (value - 9);
        } else if (value == 16) {
            PuzzleGame.score -= 10;
        } else {
            PuzzleGame.score -= 15;
        }
        if (PuzzleGame.score < 0) {
            PuzzleGame.score = 0;
        }
    }

    /** 下落列表更新 */
    private static final void updateColumns() {
        // Bottom-up pass. A live tile (0 or more) slides down 5 px per tick until its offset
        // reaches 0; offsets are always multiples of 5, so they land on 0 exactly. A glowing tile
        // counts its flag up from 0 and on the 13th tick is scored and turned into -1, the first
        // vanishing frame.
        for (int idx = PuzzleGame.columnTiles.length - 1; idx >= 0; idx--) {
            if (PuzzleGame.columnTiles[idx] >= 0) {
                if (PuzzleGame.columnOffsets[idx] < 0) {
                    PuzzleGame.columnOffsets[idx] += 5;
                }

                if (PuzzleGame.columnFlags[idx] != -100) {
                    PuzzleGame.columnFlags[idx]++;
                    if (PuzzleGame.columnFlags[idx] > 12) {
                        PuzzleGame.columnFlags[idx] = -100;
                        addScore(PuzzleGame.columnTiles[idx]);

                        PuzzleGame.columnTiles[idx] = -1;
                    }
                }
            } else if (PuzzleGame.columnTiles[idx] != -100) {
                // Vanishing slots step from -1 down to -6, one per tick, which paint shows as
                // smoke frames; after -6 the slot becomes free again.
                PuzzleGame.columnTiles[idx]--;
                if (PuzzleGame.columnTiles[idx] < -6) {
                    PuzzleGame.columnTiles[idx] = -100;
                }
            }
        }

        // Top-down pass that closes one gap per call: at the first settled slot that has a free
        // slot below it, that slot and every slot above move down one place, each restarting 20 px
        // above its new place so it visibly falls.
        for (int i = 0; i < PuzzleGame.columnTiles.length; i++) {
            if (i + 1 >= PuzzleGame.columnTiles.length) {
                return;
            }

            if (PuzzleGame.columnTiles[i] != -100
                    && PuzzleGame.columnTiles[i + 1] == -100
                    && PuzzleGame.columnOffsets[i] == 0) {
                // j walks from the free slot up to slot 1; the return at j = 0 leaves the whole
                // method, so only one gap closes per tick.
                for (int j = i + 1; j >= 0; j--) {
                    if (j - 1 < 0) {
                        return;
                    }

                    PuzzleGame.columnTiles[j] = PuzzleGame.columnTiles[j - 1];
                    PuzzleGame.columnTiles[j - 1] = -100;
                    PuzzleGame.columnFlags[j] = PuzzleGame.columnFlags[j - 1];
                    PuzzleGame.columnFlags[j - 1] = -100;
                    PuzzleGame.columnOffsets[j] = -20;
                }
                return;
            }
        }

    }

    /**
     * Looks from the bottom for two adjacent settled slots holding the same tile and sets both
     * glow flags to 0, which updateColumns then counts up before scoring them. The scan stops at
     * the top slot, at the first tile already glowing, or after one pair. Example: slots 6 and 5
     * both hold 3 at offset 0, so both glow and each later adds 6 - 3 = 3 points.
     */
    private static final void checkColumnMerge() {
        for (int i = PuzzleGame.columnTiles.length - 1; i >= 0; i--) {
            if (PuzzleGame.columnTiles[i] >= 0) {
                if (i - 1 < 0) {
                    return;
                }

                if (PuzzleGame.columnFlags[i] != -100) {
                    return;
                }

                if (PuzzleGame.columnOffsets[i] == 0
                        && PuzzleGame.columnOffsets[i - 1] == 0
                        && PuzzleGame.columnTiles[i] == PuzzleGame.columnTiles[i - 1]) {
                    PuzzleGame.columnFlags[i] = 0;
                    PuzzleGame.columnFlags[i - 1] = 0;
                    return;
                }
            }
        }

    }

    /** 填充整个网格 */
    private static final void fillGrid() {
        // Cell values used across the class: 0 to tileCount - 1 are normal tiles, 100 to 104 power
        // tiles, 1000 and above timed special tiles, -100 empty, -101 to -106 smoke frames, and -1
        // to -6 (also -11 to -16 and -21 to -26) path markers left by the tracers. Every cell,
        // border included, is emptied first so the ring stays open.
        for (int i = 0; i < PuzzleGame.rows; i++) {
            for (int j = 0; j < PuzzleGame.cols; j++) {
                PuzzleGame.grid[i][j] = -100;
            }
        }

        // 每两个相邻格子放同一种方块，保证方块成对
        int tmp = -1000;
        for (int i = 1; i <= PuzzleGame.innerRows; i++) {
            for (int j = 1; j <= PuzzleGame.innerCols; j++) {
                // tmp carries across row ends, so a pair may straddle two rows; since every inner
                // area loadLevel produces has an even cell count, no tile is left without a
                // partner.
                if (tmp == -1000) {
                    PuzzleGame.grid[i][j] = GraphicsUtil.randomInt(0,
                            PuzzleGame.tileCount - 1);
                    tmp = PuzzleGame.grid[i][j];
                } else {
                    PuzzleGame.grid[i][j] = tmp;
                    tmp = -1000;
                }
            }
        }
    }

    /**
     * Swaps each inner cell with a randomly drawn inner cell. The multiset of values is kept, so
     * every pair stays complete; empty cells, smoke and special tiles move too, and the border
     * ring is never touched.
     */
    private static final void shuffleGrid() {
        int i = 0;
        int j = 0;
        int swap = 0;

        for (i = 1; i <= PuzzleGame.innerRows; i++) {
            for (j = 1; j <= PuzzleGame.innerCols; j++) {
                int row = GraphicsUtil.randomInt(1, PuzzleGame.innerRows);
                int col = GraphicsUtil.randomInt(1, PuzzleGame.innerCols);
                swap = PuzzleGame.grid[row][col];
                PuzzleGame.grid[row][col] = PuzzleGame.grid[i][j];
                PuzzleGame.grid[i][j] = swap;
            }
        }
    }

    /**
     * Runs once the second tile is picked. The four tracers are tried in the order up, down, left,
     * right, and each one undoes its own marks when it fails, so the first success leaves exactly
     * one marked path for the clear animation. A kind mismatch or an unlinkable pair drops a
     * penalty tile instead.
     */
    private static final void trySwap() {
        boolean swapped = false;

        // Only cells holding the identical value can link, so a power or special tile links only
        // with its own partner.
        if (PuzzleGame.grid[PuzzleGame.selRow1][PuzzleGame.selCol1] == PuzzleGame.grid[PuzzleGame.selRow2][PuzzleGame.selCol2]) {
            if (PuzzleGame.selRow1 > PuzzleGame.selRow2) {
                // 按上下顺序排序，使得选中的第一个方块在第二个方块之上
                swapped = true;
                swapSelection();
            }

            if (PuzzleGame.tracePathUp(PuzzleGame.selRow1,
                    PuzzleGame.selCol1, PuzzleGame.selRow2,
                    PuzzleGame.selCol2)
                    || PuzzleGame.tracePathDown(PuzzleGame.selRow1,
                            PuzzleGame.selCol1, PuzzleGame.selRow2,
                            PuzzleGame.selCol2)
                    || PuzzleGame.tracePathBackward(PuzzleGame.selRow1,
                            PuzzleGame.selCol1, PuzzleGame.selRow2,
                            PuzzleGame.selCol2)
                    || PuzzleGame.tracePathForward(PuzzleGame.selRow1,
                            PuzzleGame.selCol1, PuzzleGame.selRow2,
                            PuzzleGame.selCol2)) {
                PuzzleGame.clearing = true;
                PuzzleGame.busy = true;

                // timeLeft is refilled to 240 after every clear, so a match made within 40 timer
                // ticks of the previous one extends the combo; a slower match sets it back to 0.
                if (PuzzleGame.timeLeft >= 200) {
                    PuzzleGame.comboCount++;
                    if (PuzzleGame.maxCombo < PuzzleGame.comboCount) {
                        PuzzleGame.maxCombo = PuzzleGame.comboCount;
                    }
                } else {
                    PuzzleGame.comboCount = 0;
                }
                // The drop value rises the longer the player took. Example: timeLeft 150 gives 150
                // / 40 = 3, dropValue = 3, and dropTile(2), worth 4 points in addScore.
                int dropValue = 6 - PuzzleGame.timeLeft / 40;
                // Long combos override the time-based drop: comboCount 7 or more drops tile 7 (15
                // points), 4 to 6 drops tile 6 (10 points).
                if ((PuzzleGame.comboCount - 1) >= 6) {
                    dropTile(7);
                } else if ((PuzzleGame.comboCount - 1) >= 3) {
                    dropTile(6);
                } else {
                    dropTile(dropValue - 1);
                }
                return;
            }
        }

        // 为了符合当前点击的方块的顺序，在没有连上的情况进行交换
        if (swapped == false) {
            swapSelection();
        }
        // Either way selRow1 and selCol1 now hold the tile just picked, so after a miss that tile
        // stays selected as the new first pick.
        PuzzleGame.selRow2 = -1;
        PuzzleGame.selCol2 = -1;
        // A miss drops tile dropValue + 9, which addScore charges dropValue - 1 for: with timeLeft
        // 100, dropValue is 6 - 2 = 4, so tile 13 drops and later costs 4 points.
        int dropValue = 6 - PuzzleGame.timeLeft / 40;
        dropTile((dropValue - 1) + 10);
        
    }

    /**
     * Exchanges the two picks, either so the first is the upper tile before tracing or so the
     * newer pick becomes the first after a miss.
     */
    private static final void swapSelection() {
        int tmp = PuzzleGame.selRow2;
        PuzzleGame.selRow2 = PuzzleGame.selRow1;
        PuzzleGame.selRow1 = tmp;

        tmp = PuzzleGame.selCol2;
        PuzzleGame.selCol2 = PuzzleGame.selCol1;
        PuzzleGame.selCol1 = tmp;
    }

    /**
     * selRow1 == -1 is the "nothing picked" test used by the input handlers and by paint.
     */
    private static final void clearSelection() {
        PuzzleGame.selRow1 = -1;
        PuzzleGame.selCol1 = -1;
        PuzzleGame.selRow2 = -1;
        PuzzleGame.selCol2 = -1;
    }

    /** 向前（向右）检测路径 */
    private static final boolean tracePathForward(int row1, int col1, int row2,
            int col2) {
        // Searches for a path that first steps right from the first tile. At each open cell it
        // tries a vertical leg to the target row and then a horizontal leg to the target column,
        // so a path has at most two turns. Any negative cell, whether empty, smoke or a marker,
        // counts as open, and cells of abandoned attempts are reset to -100.
        int row1In = row1, col1In = col1, row2In = row2, col2In = col2;
        int i = col1In;

        while (true) {
            // The step counter i stops the walk at the last column, which is the border; before
            // returning false the marks made along this row are reset.
            if (i >= PuzzleGame.cols - 1) {
                for (; i > col1In; i--) {
                    PuzzleGame.grid[row1][col1] = -100;
                    col1--;
                }
                return false;
            }
            col1++;
            row1 = row1In;
            // Same row and just reached the target: a straight link with no turn.
            if (row1In == row2In && col1 == col2In) {
                return true;
            }

            // An occupied cell ends the rightward walk; the loop after the while clears the marks
            // made so far.
            if (PuzzleGame.grid[row1][col1] >= 0) {
                break;
            }

            // 垂直方向
            int distance = GraphicsUtil.abs(row2In - row1In);
            int dir = row2In > row1In ? 1 : -1;
            // Horizontal cells are marked -1 and vertical ones -2; a corner records the two
            // neighbours it joins: -3 below and right, -4 below and left, -5 above and right, -6
            // above and left. drawTile chooses the sprite from these values.
            PuzzleGame.grid[row1][col1] = -1;

            // Worked case: tiles at (2,1) and (4,3) with (2,2), (3,2) and (4,2) open. The first
            // step marks (2,2) as -4, the leg down marks (3,2) and (4,2) as -2, the last of those
            // becomes corner -5, and one step right reaches (4,3), returning true with the three
            // marks left in place.
            if (distance != 0) {
                if (dir > 0) {
                    PuzzleGame.grid[row1][col1] = -4;
                } else {
                    PuzzleGame.grid[row1][col1] = -6;
                }

                int j = 0;
                while (j < distance) {
                    if ((row1 += dir) == row2In && col1 == col2In) {
                        return true;
                    }

                    // The leg only turns once it reaches the target row (j == distance - 1). A
                    // blocked turn leg or a blocked vertical leg is unwound cell by cell back to
                    // -100, the leg's starting cell reverts to -1, and the walk to the right
                    // continues.
                    if (PuzzleGame.grid[row1][col1] < 0) {
                        PuzzleGame.grid[row1][col1] = -2;

                        if (j == distance - 1) {
                            // 水平方向
                            int distance2 = GraphicsUtil.abs(col2In - col1);
                            int dir2 = col2In > col1 ? 1 : -1;

                            if (dir > 0) {
                                if (dir2 > 0) {
                                    PuzzleGame.grid[row1][col1] = -5;
                                } else {
                                    PuzzleGame.grid[row1][col1] = -6;
                                }
                            } else if (dir2 > 0) {
                                PuzzleGame.grid[row1][col1] = -3;
                            } else {
                                PuzzleGame.grid[row1][col1] = -4;
                            }

                            for (int k = 0; k < distance2; k++) {
                                col1 += dir2;

                                if (row1 == row2In && col1 == col2In) {
                                    return true;
                                }
                                if (PuzzleGame.grid[row1][col1] >= 0) {
                                    for (; k > 0; k--) {
                                        col1 -= dir2;
                                        PuzzleGame.grid[row1][col1] = -100;
                                    }
                                    col1 -= dir2;
                                    PuzzleGame.grid[row1][col1] = -100;

                                    for (int n = j; n > 0; n--) {
                                        row1 -= dir;
                                        PuzzleGame.grid[row1][col1] = -100;
                                    }

                                    row1 -= dir;
                                    PuzzleGame.grid[row1][col1] = -1;
                                    break;
                                }
                                PuzzleGame.grid[row1][col1] = -1;
                            }
                        }
                        j++;
                        continue;
                    }

                    for (; j > 0; j--) {
                        row1 -= dir;
                        PuzzleGame.grid[row1][col1] = -100;
                    }
                    row1 -= dir;
                    PuzzleGame.grid[row1][col1] = -1;
                    break;
                }
            }
            i++;
        }

        // Clears the row marks made before the blocking cell; col1 starts on the blocking tile, so
        // it is decremented before each reset.
        for (; i > col1In; i--) {
            col1--;
            PuzzleGame.grid[row1][col1] = -100;
        }

        return false;
    }

    /** 向后（向左）检测路径 */
    private static final boolean tracePathBackward(int row1, int col1,
            int row2, int col2) {
        // Mirror of tracePathForward that steps left from the first tile, bounded by column 0,
        // with the same leg order, markers and unwinding.
        int row1In = row1, col1In = col1, row2In = row2, col2In = col2;
        int i = col1In;

        while (true) {
            // Column 0 is the border ring; reaching it ends the search after this row's marks are
            // reset.
            if (i <= 0) {
                for (; i < col1In; i++) {
                    PuzzleGame.grid[row1][col1] = -100;
                    col1++;
                }
                return false;
            }
            col1--;
            row1 = row1In;
            if (row1In == row2In && col1 == col2In) {
                return true;
            }

            if (PuzzleGame.grid[row1][col1] >= 0) {
                break;
            }

            // 垂直方向
            int distance = GraphicsUtil.abs(row2In - row1In);
            int dir = row2In > row1In ? 1 : -1;
            PuzzleGame.grid[row1][col1] = -1;

            // The first corner is for a path arriving from the right: -3 when the leg goes down,
            // -5 when it goes up.
            if (distance != 0) {
                if (dir > 0) {
                    PuzzleGame.grid[row1][col1] = -3;
                } else {
                    PuzzleGame.grid[row1][col1] = -5;
                }

                int j = 0;
                while (j < distance) {
                    if ((row1 += dir) == row2In && col1 == col2In) {
                        return true;
                    }

                    if (PuzzleGame.grid[row1][col1] < 0) {
                        PuzzleGame.grid[row1][col1] = -2;

                        if (j == distance - 1) {
                            // 水平方向
                            int distance2 = GraphicsUtil.abs(col2In - col1);
                            int dir2 = col2In > col1 ? 1 : -1;

                            if (dir > 0) {
                                if (dir2 > 0) {
                                    PuzzleGame.grid[row1][col1] = -5;
                                } else {
                                    PuzzleGame.grid[row1][col1] = -6;
                                }
                            } else if (dir2 > 0) {
                                PuzzleGame.grid[row1][col1] = -3;
                            } else {
                                PuzzleGame.grid[row1][col1] = -4;
                            }

                            for (int k = 0; k < distance2; k++) {
                                col1 += dir2;
                                if (row1 == row2In && col1 == col2In) {
                                    return true;
                                }
                                if (PuzzleGame.grid[row1][col1] >= 0) {
                                    for (; k > 0; k--) {
                                        col1 -= dir2;
                                        PuzzleGame.grid[row1][col1] = -100;
                                    }
                                    col1 -= dir2;
                                    PuzzleGame.grid[row1][col1] = -100;

                                    for (int n = j; n > 0; n--) {
                                        row1 -= dir;
                                        PuzzleGame.grid[row1][col1] = -100;
                                    }

                                    row1 -= dir;
                                    PuzzleGame.grid[row1][col1] = -1;
                                    break;
                                }
                                PuzzleGame.grid[row1][col1] = -1;
                            }
                        }
                        j++;
                        continue;
                    }

                    for (; j > 0; j--) {
                        row1 -= dir;
                        PuzzleGame.grid[row1][col1] = -100;
                    }
                    row1 -= dir;
                    PuzzleGame.grid[row1][col1] = -1;
                    break;
                }
            }
            i--;
        }

        for (; i < col1In; i++) {
            col1++;
            PuzzleGame.grid[row1][col1] = -100;
        }

        return false;
    }

    /** 向下检测路径 */
    private static final boolean tracePathDown(int row1, int col1, int row2,
            int col2) {
        // tracePathForward with the axes swapped: it steps down from the first tile as far as row
        // rows - 1, tries a horizontal leg to the target column at each open cell, then a vertical
        // leg to the target row. Markers follow the same legend, -1 for horizontal cells and -2
        // for vertical ones.
        int row1In = row1, col1In = col1, row2In = row2, col2In = col2;
        int i = row1In;

        while (true) {
            // Row rows - 1 is the bottom border; reaching it ends the search after this column's
            // marks are reset.
            if (i >= PuzzleGame.rows - 1) {
                for (; i > row1In; i--) {
                    PuzzleGame.grid[row1][col1] = -100;
                    row1--;
                }
                return false;
            }
            row1++;
            col1 = col1In;
            if (row1 == row2In && col1 == col2In) {
                return true;
            }

            if (PuzzleGame.grid[row1][col1] >= 0) {
                break;
            }

            // 水平方向
            int distance = GraphicsUtil.abs(col2In - col1In);
            int dir = col2In > col1In ? 1 : -1;

            // The straight-down cell gets -2, -12 or -22 at random, which only shifts the start
            // frame of its animation in drawTile; a turn overwrites it with a corner.
            PuzzleGame.grid[row1][col1] = -2 - GraphicsUtil.randomInt(0, 2) * 10;

            if (distance != 0) {
                if (dir > 0) {
                    PuzzleGame.grid[row1][col1] = -5;
                } else {
                    PuzzleGame.grid[row1][col1] = -6;
                }

                int j = 0;
                while (j < distance) {
                    col1 += dir;
                    if (row1 == row2In && col1 == col2In) {
                        return true;
                    }

                    // The horizontal leg marks -1 and turns only at the target column, where the
                    // corner is chosen from the direction the path arrived from and the direction
                    // it leaves.
                    if (PuzzleGame.grid[row1][col1] < 0) {
                        PuzzleGame.grid[row1][col1] = -1;

                        if (j == distance - 1) {
                            // 垂直方向
                            int distance2 = GraphicsUtil.abs(row2In - row1);
                            int dir2 = row2In > row1 ? 1 : -1;

                            if (dir > 0) {
                                if (dir2 > 0) {
                                    PuzzleGame.grid[row1][col1] = -4;
                                } else {
                                    PuzzleGame.grid[row1][col1] = -6;
                                }
                            } else if (dir2 > 0) {
                                PuzzleGame.grid[row1][col1] = -3;
                            } else {
                                PuzzleGame.grid[row1][col1] = -5;
                            }

                            for (int k = 0; k < distance2; k++) {
                                if ((row1 += dir2) == row2In && col1 == col2In) {
                                    return true;
                                }
                                if (PuzzleGame.grid[row1][col1] >= 0) {
                                    for (; k > 0; k--) {
                                        row1 -= dir2;
                                        PuzzleGame.grid[row1][col1] = -100;
                                    }
                                    row1 -= dir2;
                                    PuzzleGame.grid[row1][col1] = -100;

                                    for (int n = j; n > 0; n--) {
                                        col1 -= dir;
                                        PuzzleGame.grid[row1][col1] = -100;
                                    }

                                    col1 -= dir;
                                    PuzzleGame.grid[row1][col1] = -2;
                                    break;
                                }
                                PuzzleGame.grid[row1][col1] = -2;
                            }
                        }
                        j++;
                        continue;
                    }

                    for (; j > 0; j--) {
                        col1 -= dir;
                        PuzzleGame.grid[row1][col1] = -100;
                    }
                    col1 -= dir;
                    PuzzleGame.grid[row1][col1] = -2;
                    break;
                }
            }
            i++;
        }

        for (; i > row1In; i--) {
            row1--;
            PuzzleGame.grid[row1][col1] = -100;
        }

        return false;
    }

    /** 向上检测路径 */
    private static final boolean tracePathUp(int row1, int col1, int row2,
            int col2) {
        // Mirror of tracePathDown stepping up to row 0; trySwap calls it first after ordering the
        // pair so the first tile is never below the second.
        int row1In = row1, col1In = col1, row2In = row2, col2In = col2;
        int i = row1In;

        while (true) {
            if (i <= 0) {
                for (; i < row1In; i++) {
                    PuzzleGame.grid[row1][col1] = -100;
                    row1++;
                }
                return false;
            }
            row1--;
            col1 = col1In;
            if (row1 == row2In && col1 == col2In) {
                return true;
            }

            if (PuzzleGame.grid[row1][col1] >= 0) {
                break;
            }

            // 水平方向
            int distance = GraphicsUtil.abs(col2In - col1In);
            int dir = col2In > col1In ? 1 : -1;

            PuzzleGame.grid[row1][col1] = -2 - GraphicsUtil.randomInt(0, 2) * 10;

            // The first corner is for a path arriving from below: -3 when the leg goes right, -4
            // when it goes left.
            if (distance != 0) {
                if (dir > 0) {
                    PuzzleGame.grid[row1][col1] = -3;
                } else {
                    PuzzleGame.grid[row1][col1] = -4;
                }

                int j = 0;
                while (j < distance) {
                    col1 += dir;
                    if (row1 == row2In && col1 == col2In) {
                        return true;
                    }

                    if (PuzzleGame.grid[row1][col1] < 0) {
                        PuzzleGame.grid[row1][col1] = -1;

                        if (j == distance - 1) {
                            // 垂直方向
                            int distance2 = GraphicsUtil.abs(row2In - row1);
                            int dir2 = row2In > row1 ? 1 : -1;

                            if (dir > 0) {
                                if (dir2 > 0) {
                                    PuzzleGame.grid[row1][col1] = -4;
                                } else {
                                    PuzzleGame.grid[row1][col1] = -6;
                                }
                            } else if (dir2 > 0) {
                                PuzzleGame.grid[row1][col1] = -3;
                            } else {
                                PuzzleGame.grid[row1][col1] = -5;
                            }

                            for (int k = 0; k < distance2; k++) {
                                if ((row1 += dir2) == row2In && col1 == col2In) {
                                    return true;
                                }
                                if (PuzzleGame.grid[row1][col1] >= 0) {
                                    for (; k > 0; k--) {
                                        row1 -= dir2;
                                        PuzzleGame.grid[row1][col1] = -100;
                                    }
                                    row1 -= dir2;
                                    PuzzleGame.grid[row1][col1] = -100;

                                    for (int n = j; n > 0; n--) {
                                        col1 -= dir;
                                        PuzzleGame.grid[row1][col1] = -100;
                                    }

                                    col1 -= dir;
                                    PuzzleGame.grid[row1][col1] = -2;
                                    break;
                                }
                                PuzzleGame.grid[row1][col1] = -2;
                            }
                        }
                        j++;
                        continue;
                    }

                    for (; j > 0; j--) {
                        col1 -= dir;
                        PuzzleGame.grid[row1][col1] = -100;
                    }
                    col1 -= dir;
                    PuzzleGame.grid[row1][col1] = -2;
                    break;
                }
            }
            i--;
        }

        for (; i < row1In; i++) {
            row1++;
            PuzzleGame.grid[row1][col1] = -100;
        }

        return false;
    }

    /**
     * Turns every path marker, in all three phase variants, back to empty, leaving tiles, smoke
     * and empty cells alone. It runs after a clear animation and after the probe in
     * shuffleIfStuck.
     */
    private static final void clearMarked() {
        for (int i = 0; i < PuzzleGame.rows; i++) {
            for (int j = 0; j < PuzzleGame.cols; j++) {
                if (PuzzleGame.grid[i][j] < 0) {
                    switch (PuzzleGame.grid[i][j]) {
                    case -6:
                    case -5:
                    case -4:
                    case -3:
                    case -2:
                    case -1:
                    case -11:
                    case -12:
                    case -13:
                    case -14:
                    case -15:
                    case -16:
                    case -21:
                    case -22:
                    case -23:
                    case -24:
                    case -25:
                    case -26:
                        PuzzleGame.grid[i][j] = -100;
                        break;
                    }
                }
            }
        }
    }

    /** 消除的是道具方块时，对应道具数量加一 */
    private static final void collectTile() {
        // Only power tiles (100 to 104) land on a case; normal and special tiles fall outside 0 to
        // 4 after subtracting 100 and change nothing. It reads the first pick's cell, so it has to
        // run before resolveMatches turns that cell into smoke.
        switch (PuzzleGame.grid[PuzzleGame.selRow1][PuzzleGame.selCol1] - 100) {
        case 0:
            PuzzleGame.powerCounts[0]++;
            break;
        case 1:
            PuzzleGame.powerCounts[1]++;
            break;
        case 2:
            PuzzleGame.powerCounts[2]++;
            break;
        case 3:
            PuzzleGame.powerCounts[3]++;
            break;
        case 4:
            PuzzleGame.powerCounts[4]++;
            break;
        }
    }

    /** 道具0：查找一对可以连通的方块并自动消除 */
    private static final void findPair() {
        // Scans tiles in row-major order and pairs each with every later cell holding the same
        // value, trying the four tracers as trySwap does. The first linked pair becomes the
        // selection with its path marked, and clearing plus solving let resolveMatches play the
        // clear animation. If no pair links, nothing is set and updatePowerTimer ends busy.
        int row;
        int col;
        int startCol;
        int col2;

        for (row = 1; row <= PuzzleGame.innerRows; row++) {
            for (col = 1; col <= PuzzleGame.innerCols; col++) {
                if (PuzzleGame.grid[row][col] >= 0) {
                    startCol = 0;

                    // The first row searched starts just right of the tile and later rows start at
                    // column 1, so each unordered pair is tested once.
                    for (int row2 = row; row2 <= PuzzleGame.innerRows; row2++) {
                        if (startCol == 0) {
                            startCol = col + 1;
                        } else {
                            startCol = 1;
                        }

                        for (col2 = startCol; col2 <= PuzzleGame.innerCols; col2++) {
                            if (PuzzleGame.grid[row][col] == PuzzleGame.grid[row2][col2]) {
                                if (tracePathUp(row, col, row2, col2)
                                        || tracePathDown(row, col, row2, col2)
                                        || tracePathBackward(row, col, row2, col2)
                                        || tracePathForward(row, col, row2, col2)) {
                                    PuzzleGame.selRow1 = row;
                                    PuzzleGame.selCol1 = col;
                                    PuzzleGame.selRow2 = row2;
                                    PuzzleGame.selCol2 = col2;

                                    PuzzleGame.clearing = true;
                                    PuzzleGame.solving = true;
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /** 道具1：重排（当前关卡所有方块重新摆列） */
    private static final void reshuffleGrid() {
        // Reuses the level shuffle, so item 1 only moves tiles around and never changes which
        // values exist on the board.
        shuffleGrid();
    }

    /** 翻转效果已覆盖到的行数 */
    private static byte flipRow = 0;

    /** 道具2：解除所有负面效果 */
    private static final void clearEffects() {
        // Ends the reversed, face-down and lock effects at once and restores their full timers.
        PuzzleGame.reversed = false;
        PuzzleGame.flipped = false;
        PuzzleGame.locked = false;

        PuzzleGame.mirrorTimer = PuzzleGame.mirrorDelayMax;
        PuzzleGame.lockTimer = 100;
        PuzzleGame.flipTimer = 100;
    }

    /** 道具3：增时 */
    private static final void restoreTime() {
        // Adds 120 timer ticks capped at 240: with 150 left the clock returns to 240, with 60 left
        // it becomes 180.
        PuzzleGame.timeLeft += 120;
        if (PuzzleGame.timeLeft > 240) {
            PuzzleGame.timeLeft = 240;
        }
    }

    /** 道具4：消除 */
    private static final void removeRandomTile() {
        // Counts the tiles first so that a random position among them can be found by a second
        // scan in the same row-major order.
        int filled = 0;
        int row;
        int col;
        for (row = 1; row <= PuzzleGame.innerRows; row++) {
            for (col = 1; col <= PuzzleGame.innerCols; col++) {
                if (PuzzleGame.grid[row][col] >= 0) {
                    filled++;
                }
            }
        }

        if (filled == 0) {
            return;
        }

        int pos = GraphicsUtil.randomInt(1, filled);
        int count = 0;
        int kind = 0;

        label1: for (row = 1; row <= PuzzleGame.innerRows; row++) {
            for (col = 1; col <= PuzzleGame.innerCols; col++) {
                if (PuzzleGame.grid[row][col] >= 0 && pos == ++count) {
                    kind = PuzzleGame.grid[row][col];
                    break label1;
                }
            }
        }

        // Every cell holding the chosen kind becomes smoke, whether it is a normal, power or
        // special tile. If the match is kind = 0 because no tile was found, only kind-0 tiles
        // would go.
        for (row = 1; row <= PuzzleGame.innerRows; row++) {
            for (col = 1; col <= PuzzleGame.innerCols; col++) {
                if (PuzzleGame.grid[row][col] == kind) {
                    PuzzleGame.grid[row][col] = -101;
                }
            }
        }
    }

    /** 翻转效果的剩余时间 */
    private static byte flipTimer = 100;
    /** 箭头动画的坐标 */
    private static int wipeX = 0, wipeY = 0;

    /** 方向键反转效果计时 */
    private static final void tickMirror() {
        // Runs once per timer tick while reversed is set; the effect lasts mirrorDelayMax + 1
        // ticks, then ends and rearms the counter.
        if (PuzzleGame.mirrorTimer > 0) {
            PuzzleGame.mirrorTimer--;
        } else {
            PuzzleGame.reversed = false;
            PuzzleGame.mirrorTimer = PuzzleGame.mirrorDelayMax;
        }
    }

    /**
     * Runs once per timer tick while flipped is set; after 100 ticks the face-down rows are
     * revealed again and the counters rearm.
     */
    private static final void advanceFlip() {
        PuzzleGame.flipRow++;
        // flipRow grows one row per timer tick up to rows. paint draws every tile whose row is
        // below flipRow face down.
        if (PuzzleGame.flipRow > PuzzleGame.rows) {
            PuzzleGame.flipRow--;
        }

        PuzzleGame.flipTimer--;
        if (PuzzleGame.flipTimer <= 0) {
            PuzzleGame.flipTimer = 100;
            PuzzleGame.flipped = false;
            PuzzleGame.flipRow = 0;
        }
    }

    /** 心形道具：时间减半 */
    private static final void halveTime() {
        // Removes half the remaining time, keeping the larger half: 101 becomes 101 - 50 = 51.
        PuzzleGame.timeLeft -= PuzzleGame.timeLeft >> 1;
        if (PuzzleGame.timeLeft < 0) {
            PuzzleGame.timeLeft = 0;
        }
    }

    /** 禁止操作效果的剩余时间 */
    private static byte lockTimer = 100;
    private static boolean locked = false;

    /**
     * Runs once per timer tick while locked is set: for 100 ticks it holds busy, so picks are
     * ignored, and shows cursor frame 2; then it releases busy, restores the cursor and rearms
     * lockTimer.
     */
    private static final void updateLock() {
        if (PuzzleGame.lockTimer > 0) {
            PuzzleGame.lockTimer--;
            PuzzleGame.busy = true;
            PuzzleGame.cursorFrame = 2;
            return;
        }
        PuzzleGame.busy = false;
        PuzzleGame.lockTimer = 100;
        PuzzleGame.cursorFrame = 0;
        PuzzleGame.locked = false;
    }

    /** 心形道具：在空格中随机补充方块 */
    private static final void scatterHearts() {
        // Refills empty inner cells with random normal kinds, two of each. With 12 empty cells,
        // half is 6 and the number of kinds is drawn between 3 and 6; if 4 is drawn, kinds k0 to
        // k3 are each written twice in scan order, filling 8 cells. The kind count never exceeds
        // half the empties, so both copies always find a cell.
        int emptyCount = 0;
        int row;
        int col;
        for (row = 1; row <= PuzzleGame.innerRows; row++) {
            for (col = 1; col <= PuzzleGame.innerCols; col++) {
                if (PuzzleGame.grid[row][col] == -100) {
                    emptyCount++;
                }
            }
        }
        if (emptyCount == 0) {
            return;
        }

        int half = emptyCount >> 1;
        int[] kinds = new int[GraphicsUtil.randomInt(half / 3 + 1, half)];

        for (int i = 0; i < kinds.length; i++) {
            kinds[i] = GraphicsUtil.randomInt(0, PuzzleGame.tileCount - 1);
        }
        int placed = 0;

        for (row = 1; row <= PuzzleGame.innerRows; row++) {
            for (col = 1; col <= PuzzleGame.innerCols; col++) {
                if (PuzzleGame.grid[row][col] == -100) {
                    // Cycling through kinds writes every kind exactly twice before the stop at
                    // kinds.length * 2, so each new tile has a partner.
                    PuzzleGame.grid[row][col] = kinds[placed % kinds.length];
                    placed++;
                    if (placed == kinds.length * 2) {
                        return;
                    }
                }
            }
        }
    }

    // // // // // // // // 游戏界面修饰类 // // // // // // // //
    private static final void slideFromLeft(Graphics g) {
        // Intro arrows for wipeType 0: three up-pointing arrows rise from the bottom edge 10 px
        // per frame, matching shiftMode 0, where gravity moves tiles toward row 1. wipeX doubles
        // as the started flag: 0 on the first frame sets the start height, and resetting it at the
        // end releases tick again.
        if (PuzzleGame.wipeX == 0) {
            PuzzleGame.wipeY = 320;
        }
        PuzzleGame.wipeX = 120;

        g.setClip(0, 0, 240, 320);
        drawArrow(g, PuzzleGame.wipeX - 20, PuzzleGame.wipeY, (byte) 0);
        drawArrow(g, PuzzleGame.wipeX, PuzzleGame.wipeY, (byte) 0);
        drawArrow(g, PuzzleGame.wipeX + 20, PuzzleGame.wipeY, (byte) 0);

        PuzzleGame.wipeY -= 10;
        if (PuzzleGame.wipeY < -100) {
            PuzzleGame.wipeType = -1;
            PuzzleGame.wipeX = 0;
            PuzzleGame.wipeY = 0;
        }
    }

    /**
     * Intro for wipeType 1: three down-pointing arrows move from the top edge until y passes 420,
     * matching shiftMode 1, where tiles move toward the last row.
     */
    private static final void slideFromRight(Graphics g) {
        if (PuzzleGame.wipeX == 0) {
            PuzzleGame.wipeY = 0;
        }
        PuzzleGame.wipeX = 120;

        g.setClip(0, 0, 240, 320);

        drawArrow(g, PuzzleGame.wipeX - 20, PuzzleGame.wipeY, (byte) 1);
        drawArrow(g, PuzzleGame.wipeX, PuzzleGame.wipeY, (byte) 1);
        drawArrow(g, PuzzleGame.wipeX + 20, PuzzleGame.wipeY, (byte) 1);

        PuzzleGame.wipeY += 10;
        if (PuzzleGame.wipeY > 420) {
            PuzzleGame.wipeType = -1;
            PuzzleGame.wipeX = 0;
            PuzzleGame.wipeY = 0;
        }
    }

    /**
     * Intro for wipeType 2: three left-pointing arrows enter at the right edge and move left,
     * matching shiftMode 2, where tiles move toward column 1; here wipeY serves as the started
     * flag.
     */
    private static final void slideFromTop(Graphics g) {
        if (PuzzleGame.wipeY == 0) {
            PuzzleGame.wipeX = 240;
        }
        PuzzleGame.wipeY = 160;

        g.setClip(0, 0, 240, 320);

        drawArrow(g, PuzzleGame.wipeX, PuzzleGame.wipeY - 20, (byte) 2);
        drawArrow(g, PuzzleGame.wipeX, PuzzleGame.wipeY, (byte) 2);
        drawArrow(g, PuzzleGame.wipeX, PuzzleGame.wipeY + 20, (byte) 2);

        PuzzleGame.wipeX -= 10;
        if (PuzzleGame.wipeX < -100) {
            PuzzleGame.wipeType = -1;
            PuzzleGame.wipeX = 0;
            PuzzleGame.wipeY = 0;
        }
    }

    /**
     * Intro for wipeType 3: three right-pointing arrows cross from the left edge, matching
     * shiftMode 3, where tiles move toward the last column.
     */
    private static final void slideFromBottom(Graphics g) {
        if (PuzzleGame.wipeY == 0) {
            PuzzleGame.wipeX = 0;
        }
        PuzzleGame.wipeY = 160;

        g.setClip(0, 0, 240, 320);

        drawArrow(g, PuzzleGame.wipeX, PuzzleGame.wipeY - 20, (byte) 3);
        drawArrow(g, PuzzleGame.wipeX, PuzzleGame.wipeY, (byte) 3);
        drawArrow(g, PuzzleGame.wipeX, PuzzleGame.wipeY + 20, (byte) 3);

        PuzzleGame.wipeX += 10;
        if (PuzzleGame.wipeX > 340) {
            PuzzleGame.wipeType = -1;
            PuzzleGame.wipeX = 0;
            PuzzleGame.wipeY = 0;
        }
    }

    /**
     * Intro for wipeType 4: one arrow from each edge moves toward the centre 10 px per frame for
     * 13 frames (wipeX 0 to 120), matching shiftAllDirections, which pulls each half of the board
     * toward the middle.
     */
    private static final void paintCrossSlide(Graphics g) {
        if (PuzzleGame.wipeY == 0) {
            PuzzleGame.wipeX = 0;
        }
        PuzzleGame.wipeY = 120;

        g.setClip(0, 0, 240, 320);

        drawArrow(g, PuzzleGame.wipeY, -PuzzleGame.wipeX + 320 - 40, (byte) 0);
        drawArrow(g, PuzzleGame.wipeY, PuzzleGame.wipeX + 40, (byte) 1);

        PuzzleGame.wipeY = 160;
        drawArrow(g, -PuzzleGame.wipeX + 240, PuzzleGame.wipeY, (byte) 2);
        drawArrow(g, PuzzleGame.wipeX, PuzzleGame.wipeY, (byte) 3);

        PuzzleGame.wipeX += 10;
        if (PuzzleGame.wipeX > 120) {
            PuzzleGame.wipeType = -1;
            PuzzleGame.wipeX = 0;
            PuzzleGame.wipeY = 0;
        }

    }

    /**
     * Draws an arrow with its tip at (cx, cy): dir 0 points up, 1 down, 2 left, 3 right, each with
     * a 20 px head and a 30 px shaft. Three nested layers, white, pink and a random light colour
     * redrawn every call, make it flicker.
     */
    private static final void drawArrow(Graphics g, int cx, int cy, byte dir) {
        switch (dir) {
        case 0:
            g.setColor(0xffffff);
            g.fillTriangle(cx, cy, cx - 10, cy + 10, cx + 10, cy + 10);
            g.fillRect(cx - 10 + 5, cy + 10, 10, 30);

            g.setColor(0xffbcf5);
            g.fillTriangle(cx, cy + 1, cx - 10 + 2, cy + 10 - 1, cx + 10 - 2, cy + 10 - 1);
            g.fillRect(cx - 10 + 5 + 1, cy + 10 + 1, 8, 28);

            g.setColor(GraphicsUtil.randomInt(155, 255), GraphicsUtil
                    .randomInt(155, 255), GraphicsUtil.randomInt(155, 255));
            g.fillTriangle(cx, cy + 2, cx - 10 + 4, cy + 10 - 2, cx + 10 - 4, cy + 10 - 2);
            g.fillRect(cx - 10 + 5 + 2, cy + 10 + 2, 6, 26);
            break;
        case 1:
            g.setColor(0xffffff);
            g.fillTriangle(cx, cy, cx - 10, cy - 10, cx + 10, cy - 10);
            g.fillRect(cx - 10 + 5, cy - 10 - 30, 10, 30);

            g.setColor(0xffbcf5);
            g.fillTriangle(cx, cy - 1, cx - 10 + 2, cy - 10 + 1, cx + 10 - 2, cy - 10 + 1);
            g.fillRect(cx - 10 + 5 + 1, cy - 10 - 30 + 1, 8, 28);

            g.setColor(GraphicsUtil.randomInt(155, 255), GraphicsUtil
                    .randomInt(155, 255), GraphicsUtil.randomInt(155, 255));
            g.fillTriangle(cx, cy - 2, cx - 10 + 4, cy - 10 + 2, cx + 10 - 4, cy - 10 + 2);
            g.fillRect(cx - 10 + 5 + 2, cy - 10 - 30 + 2, 6, 26);
            break;
        case 2:
            g.setColor(0xffffff);
            g.fillTriangle(cx, cy, cx + 10, cy - 10, cx + 10, cy + 10);
            g.fillRect(cx + 10, cy - 10 + 5, 30, 10);

            g.setColor(0xffbcf5);
            g.fillTriangle(cx + 1, cy, cx + 10 - 2, cy - 10 + 2, cx + 10 - 2, cy + 10 - 2);
            g.fillRect(cx + 10 + 1, cy - 10 + 5 + 1, 28, 8);

            g.setColor(GraphicsUtil.randomInt(155, 255), GraphicsUtil
                    .randomInt(155, 255), GraphicsUtil.randomInt(155, 255));
            g.fillTriangle(cx + 2, cy, cx + 10 - 4, cy - 10 + 4, cx + 10 - 4, cy + 10 - 4);
            g.fillRect(cx + 10 + 2, cy - 10 + 5 + 2, 26, 6);
            break;
        case 3:
            g.setColor(0xffffff);
            g.fillTriangle(cx, cy, cx - 10, cy - 10, cx - 10, cy + 10);
            g.fillRect(cx - 10 - 30, cy - 10 + 5, 30, 10);

            g.setColor(0xffbcf5);
            g.fillTriangle(cx - 1, cy, cx - 10 + 2, cy - 10 + 2, cx - 10 + 2, cy + 10 - 2);
            g.fillRect(cx - 10 - 30 + 1, cy - 10 + 5 + 1, 28, 8);

            g.setColor(GraphicsUtil.randomInt(155, 255), GraphicsUtil
                    .randomInt(155, 255), GraphicsUtil.randomInt(155, 255));
            g.fillTriangle(cx - 2, cy, cx - 10 + 4, cy - 10 + 4, cx - 10 + 4, cy + 10 - 4);
            g.fillRect(cx - 10 - 30 + 2, cy - 10 + 5 + 2, 26, 6);
            break;
        }
    }

    /**
     * Gravity toward the smaller row index inside rows i1 to i2 and columns j1 to j2: where an
     * empty cell has a tile just below it, everything below in that column moves up one row and
     * the last cell of the range empties. Only an exact -100 counts as a gap, so smoke and path
     * markers hold tiles back until they clear. Called once per timer tick, it closes each gap one
     * step at a time.
     */
    private static final void shiftDownRange(int i1, int i2, int j1, int j2) {
        for (int ti = i1; ti <= i2; ti++) {
            for (int tj = j1; tj <= j2; tj++) {
                if (PuzzleGame.grid[ti][tj] == -100 && (ti + 1) <= i2
                        && PuzzleGame.grid[ti + 1][tj] >= 0) {
                    for (int ui = ti; ui <= i2; ui++) {
                        if (ui + 1 > i2) {
                            break;
                        }
                        PuzzleGame.grid[ui][tj] = PuzzleGame.grid[ui + 1][tj];
                        PuzzleGame.grid[ui + 1][tj] = -100;
                    }
                }
            }
        }
    }

    /**
     * Mirror of shiftDownRange: an empty cell with a tile just above pulls the cells above it down
     * one row, emptying the top cell i1 of the range.
     */
    private static final void shiftUpRange(int i1, int i2, int j1, int j2) {
        for (int ti = i1; ti <= i2; ti++) {
            for (int tj = j1; tj <= j2; tj++) {
                if (PuzzleGame.grid[ti][tj] == -100 && (ti - 1) >= i1
                        && PuzzleGame.grid[ti - 1][tj] >= 0) {
                    for (int ui = ti; ui > i1; ui--) {
                        if (ui - 1 < i1) {
                            break;
                        }
                        PuzzleGame.grid[ui][tj] = PuzzleGame.grid[ui - 1][tj];
                        PuzzleGame.grid[ui - 1][tj] = -100;
                    }
                }
            }
        }
    }

    /**
     * The same rule along rows: a gap with a tile to its right pulls that part of the row left by
     * one column, emptying column j2.
     */
    private static final void shiftRightRange(int i1, int i2, int j1, int j2) {
        for (int ti = i1; ti <= i2; ti++) {
            for (int tj = j1; tj <= j2; tj++) {
                if (PuzzleGame.grid[ti][tj] == -100 && (tj + 1) <= j2
                        && PuzzleGame.grid[ti][tj + 1] >= 0) {
                    for (int ui = tj; ui <= j2; ui++) {
                        if (ui + 1 > j2) {
                            break;
                        }
                        PuzzleGame.grid[ti][ui] = PuzzleGame.grid[ti][ui + 1];
                        PuzzleGame.grid[ti][ui + 1] = -100;
                    }
                }
            }
        }
    }

    /**
     * Pulls the part of a row left of a gap one column to the right, emptying column j1.
     */
    private static final void shiftLeftRange(int i1, int i2, int j1, int j2) {
        for (int ti = i1; ti <= i2; ti++) {
            for (int tj = j1; tj <= j2; tj++) {
                if (PuzzleGame.grid[ti][tj] == -100 && (tj - 1) >= j1
                        && PuzzleGame.grid[ti][tj - 1] >= 0) {
                    for (int ui = tj; ui > j1; ui--) {
                        if (ui - 1 < j1) {
                            break;
                        }
                        int uj = PuzzleGame.grid[ti][ui - 1];
                        PuzzleGame.grid[ti][ui] = uj;
                        PuzzleGame.grid[ti][ui - 1] = -100;
                    }
                }
            }
        }
    }

    /**
     * Splits the board at its middle row and column and pulls each half toward the centre. With 8
     * inner rows the split is row 4: rows 4 to 8 move up and rows 1 to 4 move down, so row 4
     * belongs to both ranges; columns are split the same way.
     */
    private static final void shiftAllDirections() {
        shiftDownRange(PuzzleGame.innerRows >> 1, PuzzleGame.innerRows, 1,
                PuzzleGame.innerCols);
        shiftUpRange(1, PuzzleGame.innerRows >> 1, 1, PuzzleGame.innerCols);
        shiftRightRange(1, PuzzleGame.innerRows, PuzzleGame.innerCols >> 1,
                PuzzleGame.innerCols);
        shiftLeftRange(1, PuzzleGame.innerRows, 1, PuzzleGame.innerCols >> 1);
    }

    /**
     * Applies the gravity chosen together with the intro animation, once per timer tick; shiftMode
     * is copied from wipeType in resetState and restartLevel.
     */
    private static final void shiftByMode() {
        switch (PuzzleGame.shiftMode) {
        case 0:
            shiftDownRange(1, PuzzleGame.innerRows, 1, PuzzleGame.innerCols);
            break;
        case 1:
            shiftUpRange(1, PuzzleGame.innerRows, 1, PuzzleGame.innerCols);
            break;
        case 2:
            shiftRightRange(1, PuzzleGame.innerRows, 1, PuzzleGame.innerCols);
            break;
        case 3:
            shiftLeftRange(1, PuzzleGame.innerRows, 1, PuzzleGame.innerCols);
            break;
        case 4:
            shiftAllDirections();
            break;
        }
    }

    // // // // // // // // 游戏运行 // // // // // // //

    public static final void paint(Graphics g) {
        // Sub-screens opened from the pause menu (ranking, settings, help) replace the whole frame
        // and return before the board is drawn.
        switch (MenuScreen.state) {
        case 2:
            MenuScreen.paintRankMenu(g);
            return;
        case 3:
            MenuScreen.paintSettings(g);
            return;
        case 4:
            MenuScreen.paintHelp(g);
            return;
        }
        // draw background
        switch (PuzzleGame.theme) {
        case 0:
            g.drawImage(ImageCache.images[9], 0, 0, 0);
            break;
        case 1:
            g.drawImage(ImageCache.images[10], 0, 0, 0);
            break;
        case 2:
            g.drawImage(ImageCache.images[11], 0, 0, 0);
            break;
        }
        // Name entry hides the board and bars: a prompt, a framed box sized to a fixed sample
        // string plus 25 px, the text typed so far, then whatever the input widget draws itself.
        if (PuzzleGame.nameEntry) {
            int fontHeight = GraphicsUtil.defaultFont.getHeight();
            int boxWidth = GraphicsUtil.defaultFont
                    .stringWidth("可显示长度") + 25;

            g.setClip(0, 0, 240, 320);
            String prompt = "请输入您的名称";
            GraphicsUtil.drawOutlinedString(g, prompt, (240 - GraphicsUtil.defaultFont
                    .stringWidth(prompt)) >> 1, (320 - fontHeight * 4) >> 1, 0xfcd0f7, 0xf45f4f, 0);
            drawImageFrame(g, (240 - boxWidth) >> 1,
                    (320 - fontHeight - 10) >> 1, boxWidth, fontHeight + 10, PuzzleGame.gridLineColor,
                    ImageCache.images[18]);
            g.setClip(0, 0, 240, 320);
            String inputText = PuzzleGame.nameBox.outputText.toString();

            GraphicsUtil.drawOutlinedString(g, inputText, (240 - GraphicsUtil.defaultFont
                    .stringWidth(inputText)) >> 1, (320 - fontHeight) >> 1, 0xfcd0f7,
                    0xf45f4f, 0);
            PuzzleGame.nameBox.paintList(g);
            PuzzleGame.nameBox.paintChars(g);
            return;
        }
        // The board is drawn only while no result banner and no shop is on screen.
        if (PuzzleGame.bannerState == -1 && PuzzleGame.showShop == false) {

            // Centres the inner area and then backs off one TILE, so grid cell (0,0), the border
            // corner, sits at the translate origin. For level 1 the inner area is 120 by 192,
            // giving boardLeft 36 and boardTop 40; handlePointerPress reuses both to map touches
            // to cells.
            boardLeft = ((240 - PuzzleGame.boardPixelWidth) >> 1) - TILE;
            boardTop = ((320 - PuzzleGame.boardPixelHeight) >> 1) - TILE;
            g.translate(boardLeft, boardTop);

            g.setStrokeStyle(PuzzleGame.strokeStyle);
            // draw the game block
            int row, col;
            // Grid lines cover only the inner cells; each rectangle is shifted up and left by 1 px
            // so neighbouring cells share their edges.
            for (row = 1; row <= PuzzleGame.innerRows; row++) {
                for (col = 1; col <= PuzzleGame.innerCols; col++) {
                    cellX = PuzzleGame.offsetX + (col) * TILE;
                    cellY = PuzzleGame.offsetY + (row) * TILE;
                    // 显示网格
                    if (PuzzleGame.showGrid) {
                        g.setColor(PuzzleGame.gridFillColor);
                        g.setClip(cellX, cellY, TILE, TILE);
                        g.fillRect(cellX, cellY, TILE, TILE);
                    }
                    g.setColor(PuzzleGame.gridLineColor);
                    g.setClip(cellX - 1, cellY - 1, TILE, TILE);
                    g.drawRect(cellX - 1, cellY - 1, TILE, TILE);
                }
            }

            // The tile loop covers the border ring too, because path markers left there during a
            // clear have to show.
            tiles: for (row = 0; row <= PuzzleGame.rows - 1; row++) {
                for (col = 0; col <= PuzzleGame.cols - 1; col++) {
                    cellX = PuzzleGame.offsetX + col * TILE;
                    cellY = PuzzleGame.offsetY + row * TILE;

                    // 暂停时不画方块
                    if (PuzzleGame.isPaused) {
                        // Paused frames skip every cell, so only grid lines, the frame, the
                        // highlights and the cursor appear.
                        break tiles;
                    }

                    if (PuzzleGame.grid[row][col] >= 0) {
                        // 正在翻转
                        if (PuzzleGame.flipped
                                && (row + 1) <= PuzzleGame.flipRow) {

                            // While flipped, every tile in a row below flipRow is drawn with the
                            // same back face, whatever its value.
                            GraphicsUtil.drawClippedImage(g,
                                    ImageCache.images[30], cellX, cellY,
                                    TILE, TILE, 0, -TILE);

                            GraphicsUtil.drawClippedImage(g,
                                    ImageCache.images[29], cellX, cellY,
                                    TILE, TILE, 0, -TILE * 6);

                            // 心珠
                        } else if (PuzzleGame.grid[row][col] >= 1000) {
                            // Special tiles store 1000 + kind (5 to 9) plus 10 per tick from
                            // updateHearts: the last digit picks the icon row of sheet 29 and
                            // background row kind - 5 of sheet 30, and the tens count its age.
                            GraphicsUtil.drawClippedImage(
                                    g,
                                    ImageCache.images[30],
                                    cellX,
                                    cellY,
                                    TILE,
                                    TILE,
                                    0,
                                    -((PuzzleGame.grid[row][col] % 10) - 5) * TILE);

                            // 心珠亮暗度
                            if (PuzzleGame.grid[row][col] % 1000 >= 500) {
                                // Past age 50 (value % 1000 of 500 or more) the icon is drawn only
                                // on even tens, so it blinks every tick during the last 50 ticks
                                // before updateHearts fires it at 2000 + kind.
                                if (((PuzzleGame.grid[row][col] % 100) / 10) % 2 == 0) {
                                    GraphicsUtil.drawClippedImage(
                                            g,
                                            ImageCache.images[29],
                                            cellX,
                                            cellY,
                                            TILE,
                                            TILE,
                                            0,
                                            -(PuzzleGame.grid[row][col] % 10) * TILE);
                                }
                            } else {
                                GraphicsUtil.drawClippedImage(g,
                                        ImageCache.images[29], cellX, cellY,
                                        TILE, TILE, 0,
                                        -(PuzzleGame.grid[row][col] % 10) * TILE);
                            }

                            // 道具方块
                        } else if (PuzzleGame.grid[row][col] >= 100) {
                            // Power tiles 100 to 104 use row value - 100 of both item sheets, the
                            // same rows the right-hand item panel and the shop show.
                            GraphicsUtil.drawClippedImage(
                                    g,
                                    ImageCache.images[30],
                                    cellX,
                                    cellY,
                                    TILE,
                                    TILE,
                                    0,
                                    -(PuzzleGame.grid[row][col] - 100) * TILE);
                            GraphicsUtil.drawClippedImage(g,
                                    ImageCache.images[29], cellX, cellY,
                                    TILE, TILE, 0,
                                    -(PuzzleGame.grid[row][col] - 100) * TILE);

                            // 正常画方块
                        } else {
                            switch (PuzzleGame.theme) {
                            case 0:
                                GraphicsUtil.drawClippedImage(g,
                                        ImageCache.images[6], cellX, cellY,
                                        TILE, TILE, -PuzzleGame.grid[row][col]
                                                * TILE, 0);
                                break;
                            case 1:
                                GraphicsUtil.drawClippedImage(g,
                                        ImageCache.images[5], cellX, cellY,
                                        TILE, TILE, -PuzzleGame.grid[row][col]
                                                * TILE, 0);
                                break;
                            case 2:
                                // Theme 2 has 32 kinds: 0 to 15 come from sheet 5, and 16 to 31
                                // from sheet 6 at column kind % 16.
                                if (PuzzleGame.grid[row][col] > (PuzzleGame.tileCount >> 1) - 1) {
                                    GraphicsUtil.drawClippedImage(g,
                                            ImageCache.images[6], cellX, cellY,
                                            TILE, TILE,
                                            -PuzzleGame.grid[row][col] % 16
                                                    * TILE, 0);
                                } else {
                                    GraphicsUtil.drawClippedImage(g,
                                            ImageCache.images[5], cellX, cellY,
                                            TILE, TILE, -PuzzleGame.grid[row][col]
                                                    * TILE, 0);
                                }
                                break;
                            }
                        }
                    }
                    // 烟雾
                    else if (PuzzleGame.grid[row][col] < -100) {
                        // Smoke frames: -101 shows the last of six frames and each paint steps the
                        // value down toward -106, the first frame, after which the cell becomes
                        // empty. The smoke therefore advances once per painted frame, not once per
                        // tick.
                        GraphicsUtil.drawClippedImage(
                                g,
                                ImageCache.images[28],
                                cellX
                                        - ((ImageCache.imageWidths[28] - TILE) >> 1),
                                cellY
                                        - (((ImageCache.imageHeights[28] / 6) - TILE) >> 1),
                                ImageCache.imageWidths[28],
                                ImageCache.imageHeights[28] / 6,
                                0,
                                -ImageCache.imageHeights[28]
                                        - (PuzzleGame.grid[row][col] - -100)
                                        * ImageCache.imageHeights[28] / 6);

                        PuzzleGame.grid[row][col]--;
                        if (PuzzleGame.grid[row][col] < -106) {
                            PuzzleGame.grid[row][col] = -100;
                        }
                    } else {
                        // Remaining negative values are path markers or -100; drawTile draws the
                        // markers and leaves every other value blank.
                        drawTile(g, row, col);
                    }
                }
            }

            // The frame sits 3 px outside the inner area, which starts at TILE = 24 in the
            // translated coordinates.
            cellX = 21 + PuzzleGame.offsetX;
            cellY = 21 + PuzzleGame.offsetY;
            drawImageFrame(g, cellX, cellY, PuzzleGame.innerCols * TILE + 6,
                    PuzzleGame.innerRows * TILE + 6,
                    PuzzleGame.gridLineColor, ImageCache.images[18]);

            if (PuzzleGame.selRow1 != -1) {
                // 正在消除
                if (PuzzleGame.clearing) {
                    // During a clear both picks show the 48 px three-frame burst from sheet 16,
                    // centred on the cell and advancing with animFrame.
                    GraphicsUtil.drawClippedImage(
                            g,
                            ImageCache.images[16],
                            PuzzleGame.offsetX + (PuzzleGame.selCol1) * TILE
                                    + 12
                                    - ImageCache.imageWidths[16] / 3 / 2,
                            PuzzleGame.offsetY + (PuzzleGame.selRow1) * TILE
                                    + 12
                                    - ImageCache.imageHeights[16] / 2,
                            48, 48,
                            -ImageCache.imageWidths[16] / 3
                                    * (PuzzleGame.animFrame % 3), 0);
                } else {
                    // 当前要动态闪烁的方块的索引不对进行重新调整
                    if (PuzzleGame.grid[PuzzleGame.selRow1][PuzzleGame.selCol1] == -100) {
                        // A pick whose cell has become empty, for example after gravity moved the
                        // tile away, clears the whole selection before the highlight is drawn.
                        PuzzleGame.clearSelection();
                    }

                    GraphicsUtil.drawClippedImage(
                            g,
                            ImageCache.images[13],
                            PuzzleGame.offsetX + (PuzzleGame.selCol1) * TILE,
                            PuzzleGame.offsetY + (PuzzleGame.selRow1) * TILE,
                            TILE,
                            TILE,
                            -PuzzleGame.frameToggle * TILE, 0);
                }

                if (PuzzleGame.selRow2 != -1) {
                    if (PuzzleGame.clearing) {
                        GraphicsUtil.drawClippedImage(
                                g,
                                ImageCache.images[16],
                                PuzzleGame.offsetX + PuzzleGame.selCol2 * TILE
                                        + 12
                                        - ImageCache.imageWidths[16] / 3 / 2,
                                PuzzleGame.offsetY + PuzzleGame.selRow2 * TILE
                                        + 12
                                        - ImageCache.imageHeights[16] / 2,
                                48,
                                48,
                                -ImageCache.imageWidths[16] / 3
                                        * (PuzzleGame.animFrame % 3), 0);
                    } else {
                        // 当前要动态闪烁的方块的索引不对进行重新调整
                        if (PuzzleGame.grid[PuzzleGame.selRow2][PuzzleGame.selCol2] == -100) {
                            PuzzleGame.clearSelection();
                        }

                        GraphicsUtil.drawClippedImage(
                                g,
                                ImageCache.images[13],
                                PuzzleGame.offsetX + (PuzzleGame.selCol2) * TILE,
                                PuzzleGame.offsetY + (PuzzleGame.selRow2) * TILE,
                                TILE,
                                TILE,
                                -PuzzleGame.frameToggle * TILE, 0);
                    }
                }

                // Flips between 0 and 1 on every painted frame while a pick exists, so the
                // highlight blinks at the frame rate.
                PuzzleGame.frameToggle = ++PuzzleGame.frameToggle % 2;
            }
            // draw player
            GraphicsUtil.drawClippedImage(
                    g,
                    ImageCache.images[12],
                    PuzzleGame.offsetX + (PuzzleGame.centerCol) * TILE
                            + (TILE >> 1),
                    PuzzleGame.offsetY + (PuzzleGame.centerRow) * TILE
                            + (TILE >> 1),
                    ImageCache.imageWidths[12] >> 2,
                    ImageCache.imageHeights[12],
                    -PuzzleGame.cursorFrame
                            * (ImageCache.imageWidths[12] >> 2), 0);

            // Undoes the board translation before the screen-fixed bars are drawn.
            g.translate(-boardLeft, -boardTop);

        } else {
            // Result screen: sheet 31 stacks three banners (pass, fail, final) picked by
            // bannerState, and the bottom corners get the matching soft-key labels from the
            // six-row sheet 24.
            GraphicsUtil.drawClippedImage(g, ImageCache.images[31], (240 - ImageCache.imageWidths[31]) >> 1, PuzzleGame.bannerY, ImageCache.imageWidths[31], ImageCache.imageHeights[31] / 3, 0, -PuzzleGame.bannerState * ImageCache.imageHeights[31] / 3);
            switch (PuzzleGame.bannerState) {
            case 0:
                cellY = 319 - ImageCache.imageHeights[24] / 6;
                GraphicsUtil.drawClippedImage(g, ImageCache.images[24], 0, cellY, ImageCache.imageWidths[24], ImageCache.imageHeights[24] / 6, 0, -ImageCache.imageHeights[24] / 6 * 4);
                break;
            case 1:
                cellY = 319 - ImageCache.imageHeights[24] / 6;
                GraphicsUtil.drawClippedImage(g, ImageCache.images[24], 0, cellY, ImageCache.imageWidths[24], ImageCache.imageHeights[24] / 6, 0, -ImageCache.imageHeights[24] / 6 * 5);
                break;
            case 2:
                cellY = 319 - ImageCache.imageHeights[24] / 6;
                GraphicsUtil.drawClippedImage(g, ImageCache.images[24], 0, cellY, ImageCache.imageWidths[24], ImageCache.imageHeights[24] / 6, 0, -ImageCache.imageHeights[24] / 6 * 2);
                break;
            }
            cellY = 319 - ImageCache.imageHeights[24] / 6;
            GraphicsUtil.drawClippedImage(g, ImageCache.images[24], 240
                    - ImageCache.imageWidths[24], cellY,
                    ImageCache.imageWidths[24], ImageCache.imageHeights[24] / 6, 0, -ImageCache.imageHeights[24] / 6 * 3);
        }

        // Right item panel, drawn until it has slid fully out; slideOffsets[3] pushes it in from
        // the right edge, and each of the five counts is printed beside its icon, 24 px apart.
        if (PuzzleGame.slideOffsets[3] > -PuzzleGame.slideMaxes[3]) {

            cellX = 240 - PuzzleGame.slideOffsets[3];

            g.setClip(0, 0, 240, 320);

            g.drawImage(ImageCache.images[30], cellX, 160,
                    Graphics.RIGHT | Graphics.VCENTER);

            cellX = 240 - ImageCache.imageWidths[29] - PuzzleGame.slideOffsets[3];
            GraphicsUtil.drawClippedImage(g, ImageCache.images[29], cellX,
                    (320 - ImageCache.imageHeights[29] / 2) >> 1,
                    ImageCache.imageWidths[29],
                    ImageCache.imageHeights[29] / 2, 0, 0);

            cellX = 216 - PuzzleGame.slideOffsets[3];

            for (int i = 0; i < PuzzleGame.powerCounts.length; i++) {
                cellY = ((320 - ImageCache.imageHeights[30]) >> 1) + 24
                        - ImageCache.imageHeights[23] + i * 24;
                GraphicsUtil.drawImageNumber(g, PuzzleGame.powerCounts[i], cellX,
                        cellY, ImageCache.imageWidths[23] / 10,
                        ImageCache.imageHeights[23], 0, ImageCache.images[23]);
            }
        }
        // An item in use shows its icon dropping from the top at powerTimer; updatePowerTimer
        // applies the item once that value passes 160.
        if (PuzzleGame.activePower != -1) {
            GraphicsUtil.drawClippedImage(g, ImageCache.images[29], 112, PuzzleGame.powerTimer, 16, 16, -4, -4 - PuzzleGame.activePower * 24);
        }

        // Top bar with level and score; once the bar is hidden the score falls back to plain red
        // text in the corner.
        if (PuzzleGame.slideOffsets[0] > -PuzzleGame.slideMaxes[0]) {
            g.setClip(0, 0, 240, 320);

            g.drawImage(ImageCache.images[25], 120, PuzzleGame.slideOffsets[0],
                    Graphics.TOP | Graphics.HCENTER);

            if (PuzzleGame.score >= 100) {
                g.setColor(0xffffff);
                g.fillRect(130, 14 + PuzzleGame.slideOffsets[0], 24, 11);
            }
            GraphicsUtil.drawCenteredNumber(g, PuzzleGame.score, 120 + (PuzzleGame.score >= 100 ? 33
                    : 45), 16 + PuzzleGame.slideOffsets[0],
                    ImageCache.imageWidths[21] / 10,
                    ImageCache.imageHeights[21], 0, ImageCache.images[21]);

            GraphicsUtil.drawCenteredNumber(g, PuzzleGame.level, 100,
                    16 + PuzzleGame.slideOffsets[0],
                    ImageCache.imageWidths[21] / 10,
                    ImageCache.imageHeights[21], 0, ImageCache.images[21]);
        } else {
            g.setColor(0xff0000);
            g.setClip(0, 0, 240, 320);
            g.drawString("Score:" + PuzzleGame.score, 2, 2, 0);
        }

        // Left drop column: a frame built from the top, six 20 px body pieces and the base of
        // sheet 20, then each slot's tile at y 74 + slot * 20 + offset.
        if (PuzzleGame.slideOffsets[2] > -PuzzleGame.slideMaxes[2]) {
            // 顶
            GraphicsUtil.drawClippedImage(g, ImageCache.images[20],
                    PuzzleGame.slideOffsets[2], 64, ImageCache.imageWidths[20],
                    11, 0, 0);
            // 身
            for (int i = 0; i < 6; i++) {
                GraphicsUtil.drawClippedImage(g, ImageCache.images[20],
                        PuzzleGame.slideOffsets[2], 75 + i * 20,
                        ImageCache.imageWidths[20], 20, 0, -11);
            }
            // 底
            GraphicsUtil.drawClippedImage(g, ImageCache.images[20],
                    PuzzleGame.slideOffsets[2], 195,
                    ImageCache.imageWidths[20], 40, 0, -39);

            // 方块
            for (int i = 0; i < PuzzleGame.columnTiles.length; i++) {
                if (PuzzleGame.columnTiles[i] >= 0) {
                    // Sheet 26 is indexed by tile value, column value / 10 and row value % 10, so
                    // tile 13 comes from column 1, row 3.
                    GraphicsUtil.drawClippedImage(g, ImageCache.images[26],
                            2 + PuzzleGame.slideOffsets[2], 74 + i * 20
                                    + PuzzleGame.columnOffsets[i], 20, 20,
                            -PuzzleGame.columnTiles[i] / 10 * 20,
                            -(PuzzleGame.columnTiles[i] % 10) * 20);
                    // 光圈
                    if (PuzzleGame.columnFlags[i] != -100) {
                        // Glowing slots overlay the four-frame halo of sheet 27, cycled by the
                        // glow counter.
                        cellX = 2
                                - ((ImageCache.imageWidths[27] - 20) >> 1)
                                + PuzzleGame.slideOffsets[2];
                        cellY = 74
                                + i
                                * 20
                                + PuzzleGame.columnOffsets[i]
                                - (((ImageCache.imageHeights[27] / 4) - 20) >> 1);
                        GraphicsUtil
                                .drawClippedImage(
                                        g,
                                        ImageCache.images[27],
                                        cellX,
                                        cellY,
                                        ImageCache.imageWidths[27],
                                        ImageCache.imageHeights[27] >> 2,
                                        0,
                                        -(PuzzleGame.columnFlags[i] % 4)
                                                * (ImageCache.imageHeights[27] >> 2));
                    }
                    // 消失
                } else if (PuzzleGame.columnTiles[i] != -100) {
                    // A vanishing slot (-1 to -6) shows the smoke sheet; the frame offset uses the
                    // same formula as grid smoke, with the slot value in place of value + 100.
                    cellX = 2
                            - ((ImageCache.imageWidths[28] - 20) >> 1)
                            + PuzzleGame.slideOffsets[2];
                    cellY = 74
                            + i
                            * 20
                            + PuzzleGame.columnOffsets[i]
                            - (((ImageCache.imageHeights[28] / 6) - 20) >> 1);
                    GraphicsUtil.drawClippedImage(g, ImageCache.images[28],
                            cellX,
                            cellY,
                            ImageCache.imageWidths[28],
                            ImageCache.imageHeights[28] / 6,
                            0,
                            -ImageCache.imageHeights[28]
                                    - (PuzzleGame.columnTiles[i])
                                    * ImageCache.imageHeights[28] / 6);
                }
            }
        }
        // The time bar is drawn while its offset is above -26, so the half-hidden state
        // (slideMaxes[1] = 19) keeps it on screen while the strip below disappears.
        if (PuzzleGame.slideOffsets[1] > -26) {
            cellX = (240 - ImageCache.imageWidths[19]) >> 1;
            cellY = 291 - PuzzleGame.slideOffsets[1];
            GraphicsUtil.drawClippedImage(g, ImageCache.images[19], cellX, cellY, ImageCache.imageWidths[19], 9, 0, 0);
            PuzzleGame.timeBarMax = 160;
            cellX = (240 - ImageCache.imageWidths[19]) >> 1;
            cellY = 293 - PuzzleGame.slideOffsets[1];
            // The clip width shrinks with time, 160 - 160 * (240 - timeLeft) / 240, so 120 ticks
            // left show 80 px of the bar image.
            g.setClip(cellX + 11, cellY, PuzzleGame.timeBarMax - PuzzleGame.timeBarMax * (240 - PuzzleGame.timeLeft) / 240, 5);
            g.drawImage(ImageCache.images[19], cellX, cellY - 9, 0);
        }

        // Bottom strip with the scrolling text and the soft-key labels, shown until the bar is
        // fully hidden.
        if (PuzzleGame.slideOffsets[1] > -PuzzleGame.slideMaxes[1]) {

            if (!PuzzleGame.showMenu) {
                cellY = 300 - PuzzleGame.slideOffsets[1];
                g.setStrokeStyle(Graphics.SOLID);
                g.setColor(PuzzleGame.gridLineColor);

                GraphicsUtil.drawPattern(g, 0, cellY, 240,
                        20, 1);
            }
            GraphicsUtil.drawOutlinedString(g, scrollText, scrollX, cellY + ((20 - GraphicsUtil.defaultFont
                    .getHeight()) >> 1), ~PuzzleGame.gridLineColor, 0xffffff, 0);
            // Moves 3 px per frame and wraps back to the right edge once the text has passed 1.5
            // times its own width beyond the left edge.
            scrollX -= 3;

            if (scrollX < -scrollTextWidth * 3 / 2) {
                scrollX = 240;
            }

            cellY = 319 - ImageCache.imageHeights[24] / 6 - PuzzleGame.slideOffsets[1];
            GraphicsUtil.drawClippedImage(g, ImageCache.images[24], 0, cellY, ImageCache.imageWidths[24], ImageCache.imageHeights[24] / 6, 0, 0);

            cellY = 319 - ImageCache.imageHeights[24] / 6 - PuzzleGame.slideOffsets[1];
            GraphicsUtil.drawClippedImage(g, ImageCache.images[24], 240 - ImageCache.imageWidths[24], cellY, ImageCache.imageWidths[24], ImageCache.imageHeights[24] / 6, 0, -ImageCache.imageHeights[24] / 6);
        }
        // Combo popups show only while the current combo is above 1; each live record draws its
        // badge, the combo count, a separator glyph and the best combo at height [2], which
        // decayCombo moves up 10 px per tick.
        if (PuzzleGame.comboCount > 1) {
            for (int i = 0; i < PuzzleGame.comboRecords.length; i++) {
                if (PuzzleGame.comboRecords[i][2] > 0) {
                    cellX = ((240 - ImageCache.imageWidths[22] / 10) >> 1)
                            - String.valueOf(PuzzleGame.comboRecords[i][0])
                            .length()
                            * ImageCache.imageWidths[22] / 10
                            - ImageCache.imageWidths[32] / 2 - 3;
                    cellY = PuzzleGame.comboRecords[i][2]
                            - (ImageCache.imageHeights[32] - ImageCache.imageHeights[22]) / 2 - 1;

                    g.setClip(0, 0, 240, 320);
                    g.drawImage(ImageCache.images[32], cellX, cellY, 0);

                    cellX = ((240 - ImageCache.imageWidths[22] / 10) >> 1)
                            - ImageCache.imageWidths[22] / 10
                            + (ImageCache.imageWidths[32] - 3) / 2;
                    GraphicsUtil
                            .drawRightNumber(
                                    g,
                                    PuzzleGame.comboRecords[i][0],
                                    cellX,
                                    PuzzleGame.comboRecords[i][2],
                                    ImageCache.imageWidths[22] / 10,
                                    ImageCache.imageHeights[22],
                                    0,
                                    ImageCache.images[22]);

                    cellX = 117 + (ImageCache.imageWidths[32] - 3) / 2;
                    GraphicsUtil.drawClippedImage(g, ImageCache.images[22],
                            cellX, PuzzleGame.comboRecords[i][2], 6,
                            ImageCache.imageHeights[22],
                            -ImageCache.imageWidths[22] / 10 * 10, 0);

                    cellX = 126 + (ImageCache.imageWidths[32] - 3) / 2;
                    GraphicsUtil.drawImageNumber(g,
                            PuzzleGame.comboRecords[i][1], cellX,
                            PuzzleGame.comboRecords[i][2],
                            ImageCache.imageWidths[22] / 10,
                            ImageCache.imageHeights[22], 0, ImageCache.images[22]);
                }
            }
        }
        // 按钮
        if (PuzzleGame.showMenu) {
            // The pause menu takes priority over the paused caption.
            MenuScreen.paintScroll(g, pauseMenuItems, 1);
        } else if (PuzzleGame.isPaused) {
            g.setClip(0, 0, 240, 320);

            GraphicsUtil.drawOutlinedString(g, "暂停状态", 120, (320 - GraphicsUtil.defaultFont.getHeight()) >> 1, 0xf361b7, 0xffffff, 1);
        }
        // 道具商店
        if (PuzzleGame.showShop) {
            // The shop window covers the result banner area, which paint shows in place of the
            // board while the shop is open.
            drawPanelFrame(g, 50, 75, 140, 170);
        }

        if (PuzzleGame.panelIndex != -1) {
            paintPanel(g);
        }

        // The intro arrows are drawn last so they pass over everything; tick stays suspended until
        // they finish.
        if (PuzzleGame.wipeType != -1) {
            switch (PuzzleGame.wipeType) {
            case 0:
                slideFromLeft(g);
                break;
            case 1:
                slideFromRight(g);
                break;
            case 2:
                slideFromTop(g);
                break;
            case 3:
                slideFromBottom(g);
                break;
            case 4:
                paintCrossSlide(g);
                break;
            }
        }
    }

    /**
     * Shop window: a layered border with two divider lines, the five item icons in a row, the
     * description list for propIndex, a cursor over the chosen icon, and buy and back labels at
     * the bottom. ScrollList layout fields are set on every frame because paintPanel and the help
     * screen use the same list.
     */
    private static final void drawPanelFrame(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        g.setColor(0xffffff);
        g.fillRect(x, y, w, h);
        g.setColor(0xfe90f8);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(0xfff1ef);
        g.fillRect(x + 1 + 2, y + 1 + 2, w - 2 - 4, h - 2 - 4);
        g.setColor(0xfe90f8);
        g.fillRect(x + 1, y + 1 + 30, w - 2, 2);
        g.fillRect(x + 1, y + 135, w - 2, 2);

        g.setClip(0, 0, 240, 320);
        for (int i = 0; i < 5; i++) {
            cellX = x + 10 + i * 24;
            // Sheet 30 holds five rows and sheet 29 ten, so row i of each gives item i.
            GraphicsUtil.drawClippedImage(g, ImageCache.images[30], cellX, y
                    + 5, TILE, TILE, 0, -i * ImageCache.imageHeights[30] / 5);
            GraphicsUtil.drawClippedImage(g, ImageCache.images[29], cellX, y
                    + 5, TILE, TILE, 0, -i * ImageCache.imageHeights[29] / 10);
        }

        // 主体
        ScrollList.scrollBarX = x + 132;
        ScrollList.itemHeight = GraphicsUtil.defaultFont.getHeight() + 5;
        ScrollList.visibleCount = 100 / ScrollList.itemHeight;

        ScrollList.drawList(g, 120, 160, 1, 1);

        // 当前选中的道具
        GraphicsUtil.drawClippedImage(g, ImageCache.images[12],
                x + PuzzleGame.propIndex * 24 + 25, y + 20,
                ImageCache.imageWidths[12] >> 2, ImageCache.imageHeights[12],
                0, 0);

        // 底部栏
        g.setClip(x, y, w, h);
        cellY = y + 137 + (33 - GraphicsUtil.defaultFont.getHeight()) / 2;
        GraphicsUtil.drawOutlinedString(g, "购买", x + 8, cellY, 0xf361b7,
                0xffffff, 0);
        GraphicsUtil.drawOutlinedString(g, "返回", x + 133
                - GraphicsUtil.defaultFont.stringWidth("返回"), cellY, 0xf361b7,
                0xffffff, 0);

        // The same keyStamp test guards held-key panning in handleDirectionalHold; here it scrolls
        // the description.
        if (GameCanvas.keyStamp == 10000) {
            ScrollList.moveSelection(GameCanvas.lastKeyPressed);
        }
    }

    /**
     * Draws a double rectangle in the given colour and pins the four quadrants of image to the
     * corners, so one image serves as a corner set for any size. The clip stays set to the frame
     * rectangle, so callers reset it before drawing elsewhere.
     */
    public static final void drawImageFrame(Graphics g, int x, int y, int w,
            int h, int color, Image image) {
        g.setClip(x, y, w, h);
        g.setColor(color);
        g.drawRect(x, y, w - 1, h - 1);
        g.drawRect(x + 2, y + 2, w - 5, h - 5);

        int hw = image.getWidth() / 2;
        int hh = image.getHeight() / 2;

        GraphicsUtil.drawClippedImage(g, image, x, y, hw, hh, 0, 0);
        GraphicsUtil.drawClippedImage(g, image, x + w - hw, y, hw, hh, -hw, 0);
        GraphicsUtil.drawClippedImage(g, image, x, y + h - hh, hw, hh, 0, -hh);
        GraphicsUtil.drawClippedImage(g, image, x + w - hw, y + h - hh, hw, hh,
                -hw, -hh);
    }

    /**
     * Draws path markers. The phase term ((value - base) / 10 - animFrame) % 3 picks the frame, so
     * the -10 and -20 variants run a frame or two apart. Corners use one quadrant of the 48 px
     * frames in sheet 16, horizontal segments sheet 14 (three frames stacked), vertical segments
     * sheet 15 (three frames side by side).
     */
    private static final void drawTile(Graphics g, int row, int col) {
        switch (PuzzleGame.grid[row][col]) {
        case -6:
        case -16:
        case -26:
            GraphicsUtil
                    .drawClippedImage(
                            g,
                            ImageCache.images[16],
                            PuzzleGame.offsetX + col * TILE,
                            PuzzleGame.offsetY + row * TILE,
                            TILE,
                            TILE,
                            -TILE
                                    + ImageCache.imageWidths[16]
                                    / 3
                                    * (((PuzzleGame.grid[row][col] - -6) / 10 - PuzzleGame.animFrame) % 3),
                            -TILE);
            return;
        case -5:
        case -15:
        case -25:
            GraphicsUtil.drawClippedImage(
                    g,
                    ImageCache.images[16],
                    PuzzleGame.offsetX + col * TILE,
                    PuzzleGame.offsetY + row * TILE,
                    TILE,
                    TILE,
                    ImageCache.imageWidths[16]
                            / 3
                            * (((PuzzleGame.grid[row][col] - -5) / 10 - PuzzleGame.animFrame) % 3),
                    -TILE);
            return;
        case -4:
        case -14:
        case -24:
            GraphicsUtil.drawClippedImage(
                    g,
                    ImageCache.images[16],
                    PuzzleGame.offsetX + col * TILE,
                    PuzzleGame.offsetY + row * TILE,
                    TILE,
                    TILE,
                    -TILE
                            + ImageCache.imageWidths[16]
                            / 3
                            * (((PuzzleGame.grid[row][col] - -4) / 10 - PuzzleGame.animFrame) % 3),
                    0);
            return;
        case -3:
        case -13:
        case -23:
            GraphicsUtil
                    .drawClippedImage(
                            g,
                            ImageCache.images[16],
                            PuzzleGame.offsetX + col * TILE,
                            PuzzleGame.offsetY + row * TILE,
                            TILE,
                            TILE,
                            ImageCache.imageWidths[16]
                                    / 3
                                    * (((PuzzleGame.grid[row][col] - -3) / 10 - PuzzleGame.animFrame) % 3),
                            0);
            return;
        case -2:
        case -12:
        case -22:
            GraphicsUtil.drawClippedImage(g, ImageCache.images[15],
                    PuzzleGame.offsetX + col * TILE
                            + ((TILE - ImageCache.imageWidths[15] / 3) >> 1),
                    PuzzleGame.offsetY + row * TILE,
                    ImageCache.imageWidths[15] / 3,
                    TILE,
                    ImageCache.imageWidths[15]
                            / 3
                            * (((PuzzleGame.grid[row][col] - -2) / 10 - PuzzleGame.animFrame) % 3),
                    0);
            return;
        case -1:
        case -11:
        case -21:
            GraphicsUtil.drawClippedImage(g, ImageCache.images[14],
                    PuzzleGame.offsetX + col * TILE, PuzzleGame.offsetY + row
                    * TILE
                    + ((TILE - ImageCache.imageHeights[14] / 3) >> 1),
                    TILE, ImageCache.imageHeights[14] / 3, 0,
                    ImageCache.imageHeights[14]
                            / 3
                            * (((PuzzleGame.grid[row][col] - -1) / 10 - PuzzleGame.animFrame) % 3));
            return;
        }
    }

    /**
     * Item description popup opened by openPanel: the box grows 10 px per frame to 150 by 80,
     * centred, and the text list appears only once the full width is reached.
     */
    private static final void paintPanel(Graphics g) {
        // 动画效果
        if (PuzzleGame.panelWidth < 150) {
            PuzzleGame.panelWidth += 10;
        }
        if (PuzzleGame.panelHeight < 80) {
            PuzzleGame.panelHeight += 10;
        }

        g.setClip(0, 0, 240, 320);
        drawBox(g, (240 - PuzzleGame.panelWidth) >> 1,
                (320 - PuzzleGame.panelHeight) >> 1, PuzzleGame.panelWidth, PuzzleGame.panelHeight);

        if (PuzzleGame.panelWidth < 150) {
            return;
        }

        ScrollList.scrollBarX = 195;
        ScrollList.itemHeight = GraphicsUtil.defaultFont.getHeight() + 5;
        ScrollList.visibleCount = 80 / ScrollList.itemHeight;

        ScrollList.drawList(g, 120, 162, 1, 1);

        if (GameCanvas.keyStamp == 10000) {
            ScrollList.moveSelection(GameCanvas.lastKeyPressed);
        }
    }

    /**
     * Three nested fills give a 1 px white edge and a 1 px pink border around the light body.
     */
    private static final void drawBox(Graphics g, int x, int y, int w, int h) {
        g.setColor(0xffffff);
        g.fillRect(x, y, w, h);
        g.setColor(0xffbcf5);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(0xffeffd);
        g.fillRect(x + 2, y + 2, w - 4, h - 4);
    }

    /**
     * Shows the description of item index (0 to 4 power tiles, 5 to 9 special tiles) the first
     * time such a tile spawns; panelLoaded turns false after that, so later spawns of the same
     * kind skip it. While panelIndex is set, tick returns at once, so play waits until the panel
     * closes.
     */
    private static final void openPanel(int index) {
        if (PuzzleGame.panelLoaded[index]) {
            PuzzleGame.panelIndex = (byte) index;
            ScrollList.resetSelection();

            String data = GraphicsUtil.readTextWithEncoding("/text/props_" + (index + 1) + ".txt", "UTF-8");
            ScrollList.items = MenuScreen.wrapText(data, 120, GraphicsUtil.defaultFont);
            PuzzleGame.panelLoaded[index] = false;
            PuzzleGame.panelWidth = 0;
            PuzzleGame.panelHeight = 0;
        }
    }

    /**
     * Fire keys page down and close the panel once the last page is visible, # closes it at once,
     * and any other key goes to the list.
     */
    private static final void handlePanelKey() {
        if (PuzzleGame.panelWidth < 150) {
            return;
        }

        switch (GameCanvas.lastKeyPressed) {
        case -6:
        case -5:
        case Canvas.KEY_NUM5:
            // True once the remaining lines fit on the current page: 10 lines, 3 visible and
            // topIndex 7 give 7 + 3 + 1 = 11 > 10, so the panel closes.
            if (ScrollList.topIndex + ScrollList.visibleCount + 1 > ScrollList.items.length) {
                PuzzleGame.panelIndex = -1;
            }
            ScrollList.handleOption(-2);
            break;
        case Canvas.KEY_POUND:
            PuzzleGame.panelIndex = -1;
            break;
        default:
            ScrollList.handleOption(GameCanvas.lastKeyPressed);
        }
    }

    /**
     * A tap acts like a fire key, paging and closing in the same way.
     */
    private static final void handlePanelClick() {
        if (PuzzleGame.panelWidth < 150) {
            return;
        }
        if (ScrollList.topIndex + ScrollList.visibleCount + 1 > ScrollList.items.length) {
            PuzzleGame.panelIndex = -1;
        }
        ScrollList.handleOption(-2);
    }

    /**
     * Runs the pause-menu slot stored in MenuScreen.nextState: 0 resumes, 1 restarts the level
     * from savedScore, 2 opens the ranking scene, 3 settings, 4 loads and wraps the help text, 5
     * saves and returns to the main scene.
     */
    public static final void handleCommand() {
        switch (MenuScreen.nextState) {
        case 0:
            PuzzleGame.showMenu = false;
            PuzzleGame.isPaused = false;
            break;
        case 1:
            PuzzleGame.showMenu = false;
            PuzzleGame.isPaused = false;
            resetLevelData();
            break;
        case 2:
            ImageCache.setScene((byte) 2, GameCanvas.currentScreen);
            ImageCache.setNextScene((byte) 2);
            break;
        case 3:
            MenuScreen.state = 3;
            break;
        case 4:
            String data = GraphicsUtil.readTextWithEncoding("/text/help.txt", "UTF-8");
            ScrollList.items = MenuScreen.wrapText(data, 220, GraphicsUtil.defaultFont);
            MenuScreen.state = 4;
            break;
        case 5:
            // The save uses the theme number as the slot name, so each theme keeps its own record
            // store.
            saveRecord(String.valueOf(PuzzleGame.theme));

            ImageCache.setScene((byte) 0, (byte) 1);
            ImageCache.setNextScene((byte) 0);
            PuzzleGame.cursorFrame = 1;

            MenuScreen.selectedSlot = 0;
            break;
        }
    }

    /**
     * While a menu sub-screen is shown its own handler takes the key, and -7 ends the help screen;
     * state 5 swallows keys, and otherwise keys move through the six menu slots.
     */
    public static final void handleMenuKey() {
        switch (MenuScreen.state) {
        case 2:
            MenuScreen.updateRankMenu();
            return;
        case 3:
            MenuScreen.updateSettings();
            return;
        case 4:
            ScrollList.handleOption(GameCanvas.lastKeyPressed);
            switch (GameCanvas.lastKeyPressed) {
            case -7:
                MenuScreen.transitionOut = true;
                MenuScreen.state = -1;
                break;
            }
            return;
        case 5:
            return;
        }
        handleSelectKey();
    }

    /**
     * -7 asks to resume (nextState 0), a fire key picks the highlighted slot, and up and down wrap
     * selectedSlot through 0 to 5; handleCommand acts on nextState.
     */
    public static final void handleSelectKey() {
        switch (GameCanvas.lastKeyPressed) {
        case -7:
            MenuScreen.transitionOut = false;
            MenuScreen.nextState = 0;
            break;
        case -6:
        case -5:
        case Canvas.KEY_NUM5:
            MenuScreen.transitionOut = false;
            MenuScreen.nextState = MenuScreen.selectedSlot;
            break;
        case -2:
        case Canvas.KEY_NUM8:
            MenuScreen.selectedSlot = ++MenuScreen.selectedSlot > 5 ? 0
                    : MenuScreen.selectedSlot;
            break;
        case -1:
        case Canvas.KEY_NUM2:
            MenuScreen.selectedSlot = --MenuScreen.selectedSlot < 0 ? 5
                    : MenuScreen.selectedSlot;
            break;
        }
    }

    /**
     * Play-state keys: fire picks a tile, directions move the cursor with wrap-around inside the
     * inner area (swapped while reversed is set), and 0, 1, 3, 7 and 9 use items 4, 0, 1, 2 and 3.
     * The second switch handles soft keys, # and *.
     */
    private static final void handleGameKey() {
        switch (GameCanvas.lastKeyPressed) {
        case -5:
        case Canvas.KEY_NUM5:
            // Selection is ignored while a clear, an item or the lock effect is running.
            if (PuzzleGame.busy) {
                break;
            }

            PuzzleGame.idleCounter = 0;
            if (PuzzleGame.cursorFrame != 2) {
                PuzzleGame.cursorFrame = 1;
            }

            // Empty cells, smoke and markers cannot be picked.
            if (PuzzleGame.grid[PuzzleGame.centerRow][PuzzleGame.centerCol] < 0) {
                break;
            }

            if (PuzzleGame.selRow1 == -1) {
                PuzzleGame.selRow1 = PuzzleGame.centerRow;
                PuzzleGame.selCol1 = PuzzleGame.centerCol;
            } else {
                // Picking the same cell again cancels the selection; any other cell becomes the
                // second pick and trySwap decides.
                if (PuzzleGame.selRow1 == PuzzleGame.centerRow
                        && PuzzleGame.selCol1 == PuzzleGame.centerCol) {
                    PuzzleGame.clearSelection();
                } else {
                    PuzzleGame.selRow2 = PuzzleGame.centerRow;
                    PuzzleGame.selCol2 = PuzzleGame.centerCol;
                    PuzzleGame.trySwap();
                }
            }
            break;
        case -4:
        case Canvas.KEY_NUM6:
            PuzzleGame.idleCounter = 0;

            if (!PuzzleGame.reversed) {
                // With 5 inner columns, moving right from column 5 wraps to 1, so the border
                // columns are never reachable by the cursor.
                PuzzleGame.centerCol = ++PuzzleGame.centerCol > PuzzleGame.innerCols ? 1
                        : PuzzleGame.centerCol;
            } else {
                PuzzleGame.centerCol = --PuzzleGame.centerCol < 1 ? PuzzleGame.innerCols
                        : PuzzleGame.centerCol;
            }
            break;
        case -3:
        case Canvas.KEY_NUM4:
            PuzzleGame.idleCounter = 0;

            if (!PuzzleGame.reversed) {
                PuzzleGame.centerCol = --PuzzleGame.centerCol < 1 ? PuzzleGame.innerCols
                        : PuzzleGame.centerCol;
            } else {
                PuzzleGame.centerCol = ++PuzzleGame.centerCol > PuzzleGame.innerCols ? 1
                        : PuzzleGame.centerCol;
            }
            break;
        case -2:
        case Canvas.KEY_NUM8:
            PuzzleGame.idleCounter = 0;

            if (!PuzzleGame.reversed) {
                PuzzleGame.centerRow = ++PuzzleGame.centerRow > PuzzleGame.innerRows ? 1
                        : PuzzleGame.centerRow;
            } else {
                PuzzleGame.centerRow = --PuzzleGame.centerRow < 1 ? PuzzleGame.innerRows
                        : PuzzleGame.centerRow;
            }
            break;
        case -1:
        case Canvas.KEY_NUM2:
            PuzzleGame.idleCounter = 0;

            if (!PuzzleGame.reversed) {
                PuzzleGame.centerRow = --PuzzleGame.centerRow < 1 ? PuzzleGame.innerRows
                        : PuzzleGame.centerRow;
            } else {
                PuzzleGame.centerRow = ++PuzzleGame.centerRow > PuzzleGame.innerRows ? 1
                        : PuzzleGame.centerRow;
            }
            break;
        case Canvas.KEY_NUM0:
            if (PuzzleGame.activePower != -1) {
                return;
            }
            // Using an item costs one charge, drops tile 9 (10 points once it scores), blocks
            // picks and starts the icon drop; updatePowerTimer applies the effect when the icon
            // has fallen.
            if (PuzzleGame.powerCounts[4] > 0) {
                PuzzleGame.busy = true;
                dropTile(9);
                PuzzleGame.activePower = 4;
                PuzzleGame.powerCounts[4]--;
            }
            break;
        case Canvas.KEY_NUM1:
            if (PuzzleGame.activePower != -1) {
                return;
            }

            if (PuzzleGame.powerCounts[0] > 0) {
                PuzzleGame.busy = true;

                dropTile(9);
                PuzzleGame.activePower = 0;
                PuzzleGame.powerCounts[0]--;
            }
            break;
        case Canvas.KEY_NUM3:
            if (PuzzleGame.activePower != -1) {
                return;
            }
            if (PuzzleGame.powerCounts[1] > 0) {
                PuzzleGame.busy = true;
                dropTile(9);
                PuzzleGame.activePower = 1;
                PuzzleGame.powerCounts[1]--;
                // Item 1 reshuffles the board, which would leave the pick pointing at a different
                // tile, so the selection is cleared now.
                PuzzleGame.clearSelection();
            }
            break;
        case Canvas.KEY_NUM7:
            if (PuzzleGame.activePower != -1) {
                return;
            }
            if (PuzzleGame.powerCounts[2] > 0) {
                PuzzleGame.busy = true;
                dropTile(9);

                PuzzleGame.activePower = 2;
                PuzzleGame.powerCounts[2]--;
            }
            break;
        case Canvas.KEY_NUM9:
            if (PuzzleGame.activePower != -1) {
                return;
            }
            if (PuzzleGame.powerCounts[3] > 0) {
                PuzzleGame.busy = true;
                dropTile(9);

                PuzzleGame.activePower = 3;
                PuzzleGame.powerCounts[3]--;
            }
            break;
        }

        // 暂停
        switch (GameCanvas.lastKeyPressed) {
        case -7:
            // On a result banner -7 ends the run: a score above the stored one for this theme
            // leads to name entry, otherwise back to the main scene; progress is saved in both
            // cases.
            if (PuzzleGame.bannerState != -1) {
                String mainRecord = MenuScreen.readLastScore(String.valueOf(PuzzleGame.theme));

                int mainScore = 0;
                if (mainRecord != null) {
                    mainScore = Integer.parseInt(mainRecord);
                }

                if (PuzzleGame.score > mainScore) {
                    PuzzleGame.nameEntry = true;
                } else {
                    ImageCache.setScene((byte) 0, (byte) 1);
                    ImageCache.setNextScene((byte) 0);
                    PuzzleGame.cursorFrame = 1;
                }

                saveRecord(String.valueOf(PuzzleGame.theme));
                return;
            }

            // During play -7 opens the item shop, which pauses the game, and loads the text of the
            // item last chosen in the shop.
            PuzzleGame.showShop = true;
            PuzzleGame.isPaused = true;
            ScrollList.resetSelection();

            String data = GraphicsUtil.readTextWithEncoding("/text/props_" + (PuzzleGame.propIndex + 1) + ".txt", "UTF-8");
            ScrollList.items = MenuScreen.wrapText(data, 120, GraphicsUtil.defaultFont);
            break;
        case -6:
            // -6 on a banner continues: the next level after a pass, a retry from savedScore after
            // a fail, name entry after the final level; without a banner it opens the pause menu.
            switch (PuzzleGame.bannerState) {
            case 0:
                PuzzleGame.bannerState = -1;
                advanceBackground();
                break;
            case 1:
                PuzzleGame.bannerState = -1;
                resetLevelData();
                break;
            case 2:
                PuzzleGame.nameEntry = true;
                break;
            default:
                if (!PuzzleGame.showMenu) {
                    MenuScreen.transitionOut = true;
                    PuzzleGame.showMenu = true;
                    PuzzleGame.isPaused = true;
                }
            }
            break;
        case Canvas.KEY_POUND:
            PuzzleGame.isPaused = !PuzzleGame.isPaused;
            break;
        case Canvas.KEY_STAR:
            // * folds every bar away; pause keys 2, 4, 6 and 8 bring single bars back.
            closeMenus();
            break;
        }
    }

    /**
     * Maps a touch to a grid cell through the same translation paint uses: with boardTop 40 and
     * offsetY 0, y = 100 gives row (100 - 40) / 24 = 2. Touches outside the inner area are
     * ignored, and while reversed is set the cell is mirrored, so row 2 of 8 becomes 1 + 8 - 2 =
     * 7. The cursor moves even while busy; only the pick is skipped.
     */
    private static final void handlePointerPress(int x, int y) {
        int row = (y - PuzzleGame.offsetY - PuzzleGame.boardTop) / TILE;
        int col = (x - PuzzleGame.offsetX - PuzzleGame.boardLeft) / TILE;

        if (row < 1 || col < 1 || row > PuzzleGame.innerRows
                || col > PuzzleGame.innerCols) {
            return;
        }

        if (!PuzzleGame.reversed) {
            PuzzleGame.centerRow = row;
            PuzzleGame.centerCol = col;
        } else {
            PuzzleGame.centerRow = 1 + PuzzleGame.innerRows
                    - (y - PuzzleGame.offsetY - PuzzleGame.boardTop) / TILE;
            PuzzleGame.centerCol = 1 + PuzzleGame.innerCols
                    - (x - PuzzleGame.offsetX - PuzzleGame.boardLeft) / TILE;
        }
        if (PuzzleGame.busy) {
            return;
        }

        PuzzleGame.idleCounter = 0;
        if (PuzzleGame.cursorFrame != 2) {
            PuzzleGame.cursorFrame = 1;
        }

        if (PuzzleGame.grid[PuzzleGame.centerRow][PuzzleGame.centerCol] < 0) {
            return;
        }

        if (PuzzleGame.selRow1 == -1) {
            PuzzleGame.selRow1 = PuzzleGame.centerRow;
            PuzzleGame.selCol1 = PuzzleGame.centerCol;
        } else {
            if (PuzzleGame.selRow1 == PuzzleGame.centerRow
                    && PuzzleGame.selCol1 == PuzzleGame.centerCol) {
                PuzzleGame.clearSelection();
            } else {
                PuzzleGame.selRow2 = PuzzleGame.centerRow;
                PuzzleGame.selCol2 = PuzzleGame.centerCol;
                PuzzleGame.trySwap();
            }
        }
    }

    /**
     * Ends the pressed cursor frame, leaving frames 2 and 3 set by other states untouched.
     */
    private static final void handleGameRelease(int x, int y) {
        if (PuzzleGame.cursorFrame == 1) {
            PuzzleGame.cursorFrame = 0;
        }
    }

    /** 暂停状态下的按键：调整网格外观和指示栏 */
    private static final void handlePauseKey() {
        // While paused the keys restyle the board and bars instead of playing: 5 recentres a board
        // moved by handleDirectionalHold, 0 restores the default colours, 1 toggles dotted and
        // solid lines, 3 toggles cell fill, 7 and 9 pick random colours, and 2, 4, 6 and 8 toggle
        // the top, left, right and bottom bars.
        switch (GameCanvas.lastKeyPressed) {
        case -5:
        case Canvas.KEY_NUM5:
            PuzzleGame.offsetX = 0;
            PuzzleGame.offsetY = 0;
            return;
        case Canvas.KEY_POUND:
            PuzzleGame.isPaused = !PuzzleGame.isPaused;
            break;
        case Canvas.KEY_NUM0:
            PuzzleGame.gridLineColor = 0xfe9ae3;
            PuzzleGame.gridFillColor = 0xfcbbf0;
            return;
        case Canvas.KEY_NUM1:
            if (PuzzleGame.strokeStyle == Graphics.DOTTED) {
                PuzzleGame.strokeStyle = Graphics.SOLID;
                return;
            }
            PuzzleGame.strokeStyle = Graphics.DOTTED;
            return;
        case Canvas.KEY_NUM2:
            PuzzleGame.slideOpen[0] = !PuzzleGame.slideOpen[0];
            // The hide distance is taken from the bar's image size so the bar slides fully off
            // screen.
            PuzzleGame.slideMaxes[0] = ImageCache.imageHeights[25];
            return;
        case Canvas.KEY_NUM3:
            PuzzleGame.showGrid = !PuzzleGame.showGrid;
            return;
        case Canvas.KEY_NUM4:
            PuzzleGame.slideOpen[2] = !PuzzleGame.slideOpen[2];
            PuzzleGame.slideMaxes[2] = ImageCache.imageWidths[20];
            return;
        case Canvas.KEY_NUM6:
            PuzzleGame.slideOpen[3] = !PuzzleGame.slideOpen[3];
            PuzzleGame.slideMaxes[3] = ImageCache.imageWidths[29];
            return;
        case Canvas.KEY_NUM7:
            PuzzleGame.gridLineColor = GraphicsUtil.randomInt(0, 0xffffff);
            return;
        case Canvas.KEY_NUM8:
            // Key 8 cycles the bottom bar through three states: open, half hidden (maximum 19,
            // time bar still shown), fully hidden (maximum 26), then open again.
            if (PuzzleGame.slideOpen[1]) {
                PuzzleGame.slideMaxes[1] = 19;
                PuzzleGame.slideOpen[1] = false;
                return;
            }
            if (PuzzleGame.slideMaxes[1] == 19) {
                PuzzleGame.slideMaxes[1] = 26;
                return;
            }
            PuzzleGame.slideOpen[1] = true;
            return;
        case Canvas.KEY_NUM9:
            PuzzleGame.gridFillColor = GraphicsUtil.randomInt(0, 0xffffff);
            return;
        }
    }

    /** 道具商店的按键 */
    private static final void handleShopKey() {
        // Left and right cycle propIndex through the five items and reload its text, fire starts a
        // purchase through MenuScreen2, and -7 closes the shop and resumes play. Every key is also
        // passed to the list for scrolling.
        switch (GameCanvas.lastKeyPressed) {
        case -7:
            PuzzleGame.showShop = false;
            PuzzleGame.isPaused = false;
            break;
        case -6:
        case -5:
        case Canvas.KEY_NUM5:
            MenuScreen2.setMode((byte) 1);
            MenuScreen2.checkPayment();
            break;
        case -4:
        case Canvas.KEY_NUM6: {
            PuzzleGame.propIndex++;
            if (PuzzleGame.propIndex > 4) {
                PuzzleGame.propIndex = 0;
            }
            String data = GraphicsUtil.readTextWithEncoding("/text/props_" + (PuzzleGame.propIndex + 1) + ".txt", "UTF-8");
            ScrollList.items = MenuScreen.wrapText(data, 120, GraphicsUtil.defaultFont);
            break;
        }
        case -3:
        case Canvas.KEY_NUM4: {
            PuzzleGame.propIndex--;
            if (PuzzleGame.propIndex < 0) {
                PuzzleGame.propIndex = 4;
            }
            String data = GraphicsUtil.readTextWithEncoding("/text/props_" + (PuzzleGame.propIndex + 1) + ".txt", "UTF-8");
            ScrollList.items = MenuScreen.wrapText(data, 120, GraphicsUtil.defaultFont);
            break;
        }
        }
        ScrollList.handleOption(GameCanvas.lastKeyPressed);
    }

    /** 购买成功后增加商店中选中的道具 */
    public static final void addPurchasedProp() {
        // Each purchase adds 20 charges to the item chosen in the shop; the counts are shorts and
        // are saved with writeShort.
        PuzzleGame.powerCounts[PuzzleGame.propIndex] += 20;
    }

    /**
     * Routes a key to exactly one layer, in priority order: item description panel, shop, pause
     * menu, name entry, paused board, then play.
     */
    public static final void handleKeyPress() {
        if (PuzzleGame.panelIndex != -1) {
            handlePanelKey();
            return;
        }
        if (PuzzleGame.showShop) {
            handleShopKey();
            return;
        }
        if (PuzzleGame.showMenu) {
            handleMenuKey();
            return;
        }
        if (PuzzleGame.nameEntry) {
            switch (GameCanvas.lastKeyPressed) {
            case -7:
                PuzzleGame.nameBox.backspace();
                break;
            case -6:
                // -6 submits only when the widget's viewState is 0; the score goes to this theme's
                // ranking and the ranking scene opens.
                if (PuzzleGame.nameBox.viewState == 0) {
                    MenuScreen.rankType = PuzzleGame.theme;
                    ImageCache.setScene((byte) 2, (byte) 1);
                    ImageCache.setNextScene((byte) 2);
                    MenuScreen.submitScore(String.valueOf(PuzzleGame.theme),
                            PuzzleGame.nameBox.outputText.toString(),
                            String.valueOf(PuzzleGame.score));
                    PuzzleGame.nameEntry = false;
                }
                break;
            }
            // Every key, the soft keys handled above included, reaches the widget only while the
            // name is shorter than five characters.
            if (PuzzleGame.nameBox.outputText.length() < 5) {
                PuzzleGame.nameBox.handleKey(GameCanvas.lastKeyPressed);
            }
            return;
        }
        if (PuzzleGame.isPaused) {
            handlePauseKey();
            return;
        }
        handleGameKey();
    }

    /**
     * Releasing fire ends the pressed cursor frame, as handleGameRelease does for touches.
     */
    public static final void handleKeyRelease() {
        switch (GameCanvas.lastKeyReleased) {
        case -5:
        case Canvas.KEY_NUM5:
            if (PuzzleGame.cursorFrame == 1) {
                PuzzleGame.cursorFrame = 0;
            }
        }
    }

    /** 暂停状态下按住方向键移动游戏区域 */
    public static final void handleDirectionalHold() {
        // Pans the board 2 px per call in the held direction while paused with no menu; pause key
        // 5 resets offsetX and offsetY.
        if (PuzzleGame.showShop) {
            return;
        }

        if (PuzzleGame.isPaused && !PuzzleGame.showMenu) {
            if (GameCanvas.keyStamp == 10000) {
                switch (GameCanvas.lastKeyPressed) {
                case -4:
                    PuzzleGame.offsetX += 2;
                    break;
                case -3:
                    PuzzleGame.offsetX -= 2;
                    break;
                case -2:
                    PuzzleGame.offsetY += 2;
                    break;
                case -1:
                    PuzzleGame.offsetY -= 2;
                    break;
                }
            }
        }
    }

    /**
     * A tap pages or closes the description panel first, is ignored under the menu or shop, and
     * picks tiles only while playing.
     */
    public static final void handleGameTap(int x, int y) {
        if (PuzzleGame.panelIndex != -1) {
            handlePanelClick();
            return;
        }

        if (PuzzleGame.showMenu || PuzzleGame.showShop) {
            return;
        }

        if (!PuzzleGame.isPaused) {
            handlePointerPress(x, y);
        }
    }

    /**
     * Only a release during play reaches handleGameRelease; every other layer ignores it.
     */
    public static final void handlePointerRelease(int x, int y) {
        if (PuzzleGame.panelIndex != -1) {
            return;
        }

        if (PuzzleGame.showMenu || PuzzleGame.showShop) {
            return;
        }
        if (!PuzzleGame.isPaused) {
            handleGameRelease(x, y);
        }
    }

    /**
     * One update step. Nothing moves while the description panel or the intro arrows are up; the
     * bars keep sliding even on a result banner, which drops in 10 px per tick until it is
     * centred.
     */
    public static final void tick() {
        if (PuzzleGame.panelIndex != -1 || PuzzleGame.wipeType != -1) {
            return;
        }
        shiftSlides();

        if (PuzzleGame.bannerState != -1) {
            if (PuzzleGame.bannerY < (320 - ImageCache.imageHeights[31] / 3) >> 1) {
                PuzzleGame.bannerY += 10;
            }
            decayCombo();
            return;
        }
        handleDirectionalHold();
        if (PuzzleGame.isPaused) {
            return;
        }
        // Special tiles age on every unpaused tick, not only on timer ticks, so each one fires 100
        // updates after it spawns.
        updateHearts();

        // 消除
        if (PuzzleGame.clearing) {
            resolveMatches();
        }

        // Cursor frames 1 (pressed) and 3 (clearing) are kept; otherwise the cursor shows frame 2
        // over a non-tile cell and 0 over a tile.
        if (PuzzleGame.cursorFrame != 3 && PuzzleGame.cursorFrame != 1) {
            if (PuzzleGame.grid[PuzzleGame.centerRow][PuzzleGame.centerCol] < 0) {
                PuzzleGame.cursorFrame = 2;
            } else {
                PuzzleGame.cursorFrame = 0;
            }
        }

        // The slower rules run only when the timer fires; each clear refills timeLeft to 240, so a
        // level is lost after about 240 timer ticks without a match.
        if (PuzzleGame.timer.tick()) {
            if (PuzzleGame.timeLeft > 0) {
                PuzzleGame.timeLeft--;
            } else {
                // Time out: the fail banner goes up, the bottom bar hides fully and the drop
                // column empties.
                PuzzleGame.bannerState = 1;
                PuzzleGame.slideOpen[1] = false;
                PuzzleGame.slideMaxes[1] = 26;
                resetColumns();
                MidiPlayer.playTrack("lose", 1);
            }

            // More than 80 timer ticks without a move drop penalty tile 16, which costs 10 points
            // when it scores.
            PuzzleGame.idleCounter++;
            if (PuzzleGame.idleCounter > 80) {
                dropTile(16);
                PuzzleGame.idleCounter = 0;
            }
            // 随机生成道具方块
            if (PuzzleGame.bonusCount < 8) {
                // At most eight bonus spawns per level, with one attempt every 101 timer ticks.
                if (PuzzleGame.blockDelay > 0) {
                    PuzzleGame.blockDelay--;
                } else {
                    spawnBonus(100);
                    PuzzleGame.blockDelay = 100;
                }
            }

            if (PuzzleGame.flipped) {
                advanceFlip();
            }

            if (PuzzleGame.locked) {
                updateLock();
            }

            if (PuzzleGame.reversed) {
                tickMirror();
            }

            // Every 100 timer ticks the board is probed, and a board with no linkable pair is
            // reshuffled.
            PuzzleGame.stuckTimer--;
            if (PuzzleGame.stuckTimer == 0) {
                PuzzleGame.shuffleIfStuck();
                PuzzleGame.stuckTimer = 100;
            }
            shiftByMode();
        }

        // The drop column, the combo popups and the item icon advance on every tick, not only on
        // timer ticks.
        updateColumns();
        checkColumnMerge();
        decayCombo();
        updatePowerTimer();
        // 检查是否过关
        if (PuzzleGame.bannerState != 0) {
            // At most one tile left on the board raises the pass or final banner.
            PuzzleGame.checkBoardCleared();
        }
    }

    /**
     * Moves each visible popup 10 px up per tick; starting from 160 it stays on screen for 16
     * ticks.
     */
    private static final void decayCombo() {
        for (int i = 0; i < PuzzleGame.comboRecords.length; i++) {
            if (PuzzleGame.comboRecords[i][2] > 0) {
                PuzzleGame.comboRecords[i][2] -= 10;
            }
        }
    }

    /**
     * Ages every special tile by 10 per tick; at 2000 + kind, 100 ticks after it spawned, it
     * fires: 5 reverses the directions, 6 turns rows face down, 7 halves the time, 8 locks picks,
     * 9 fills empty cells with new pairs.
     */
    private static final void updateHearts() {
        for (int row = 0; row <= PuzzleGame.rows - 1; row++) {
            for (int col = 0; col <= PuzzleGame.cols - 1; col++) {
                if (PuzzleGame.grid[row][col] >= 1000) {
                    PuzzleGame.grid[row][col] += 10;
                    // 爱心道具
                    if (PuzzleGame.grid[row][col] / 1000 == 2) {
                        switch (PuzzleGame.grid[row][col] % 10) {
                        case 5:
                            PuzzleGame.reversed = true;
                            break;
                        case 6:
                            PuzzleGame.flipped = true;
                            break;
                        case 7:
                            halveTime();
                            break;
                        case 8:
                            PuzzleGame.locked = true;
                            break;
                        case 9:
                            scatterHearts();
                            break;
                        }

                        // Both halves of the pair got the same value at spawn; the one later in
                        // scan order has not aged yet this tick, so it is exactly 10 lower. Both
                        // turn to smoke and a penalty tile drawn from 17 to 19 (15 points) drops.
                        int tmp = PuzzleGame.grid[row][col];

                        for (int i = 0; i <= PuzzleGame.rows - 1; i++) {
                            for (int j = 0; j <= PuzzleGame.cols - 1; j++) {
                                if (PuzzleGame.grid[i][j] + 10 == tmp) {
                                    PuzzleGame.grid[i][j] = -101;
                                }
                            }
                        }

                        PuzzleGame.grid[row][col] = -101;
                        dropTile(GraphicsUtil.randomInt(17, 19));
                    }
                    // 消除样式
                } else if (PuzzleGame.clearing && !PuzzleGame.animating) {
                    // On the first tick of a clear, before resolveMatches sets animating, each
                    // marker gets a random 0, -10 or -20 so its segment animates out of step with
                    // its neighbours.
                    switch (PuzzleGame.grid[row][col]) {
                    case -6:
                    case -5:
                    case -4:
                    case -3:
                    case -2:
                    case -1:
                        PuzzleGame.grid[row][col] += GraphicsUtil.randomInt(0, 2) * -10;
                        break;
                    }
                }
            }
        }
    }

    private static final void updatePowerTimer() {
        if (PuzzleGame.activePower != -1) {
            // The item icon drops 15 px per tick and fires once it passes 160, which takes 11
            // ticks. busy is cleared for every item except 0 when it finds a pair, whose auto-clear
            // clears it when it ends.
            PuzzleGame.powerTimer += 15;

            if (PuzzleGame.powerTimer > 160) {
                switch (PuzzleGame.activePower) {
                case 0:
                    findPair();
                    PuzzleGame.busy = PuzzleGame.solving;
                    break;
                case 1:
                    reshuffleGrid();
                    PuzzleGame.busy = false;
                    break;
                case 2:
                    PuzzleGame.busy = false;
                    clearEffects();
                    break;
                case 3:
                    restoreTime();
                    PuzzleGame.busy = false;
                    break;
                case 4:
                    removeRandomTile();
                    PuzzleGame.busy = false;
                    break;
                }
                PuzzleGame.powerTimer = 0;
                PuzzleGame.activePower = -1;
            }
        }
    }

    /**
     * Clear animation: runs six ticks (animFrame 1 to 6), shows cursor frame 3 from the second
     * tick on, then finishes the clear.
     */
    private static final void resolveMatches() {
        if (PuzzleGame.animFrame > 0) {
            PuzzleGame.cursorFrame = 3;
        }

        PuzzleGame.animating = true;
        PuzzleGame.animFrame++;
        if (PuzzleGame.animFrame > 5) {
            // An item-found pair takes this shorter exit: it resets the clear flags, the selection
            // and the path markers, and returns before the smoke, clock refill and scoring steps
            // below.
            if (PuzzleGame.solving) {
                PuzzleGame.cursorFrame = 0;
                PuzzleGame.animating = false;
                PuzzleGame.clearing = false;
                PuzzleGame.busy = false;
                PuzzleGame.animFrame = 0;
                PuzzleGame.clearSelection();
                PuzzleGame.clearMarked();
                PuzzleGame.solving = false;
                return;
            }
            PuzzleGame.clearing = false;
            PuzzleGame.busy = false;
            PuzzleGame.animating = false;
            PuzzleGame.animFrame = 0;
            PuzzleGame.cursorFrame = 0;
            // collectTile reads the first pick's value, so it runs before that cell becomes smoke.
            PuzzleGame.collectTile();
            PuzzleGame.grid[PuzzleGame.selRow1][PuzzleGame.selCol1] = -101;
            PuzzleGame.grid[PuzzleGame.selRow2][PuzzleGame.selCol2] = -101;
            PuzzleGame.clearSelection();
            PuzzleGame.clearMarked();

            // Every clear refills the clock, which is also what the combo window in trySwap
            // measures.
            PuzzleGame.timeLeft = 240;

            // The combo bonus is (combo - 1) * 5 - combo, so combo 2 gives 3 and combo 4 gives 11;
            // a clear outside a combo gives 5. The popup stores combo - 1 and best - 1 and starts
            // at y 160.
            if (PuzzleGame.comboCount > 1) {
                PuzzleGame.score += (PuzzleGame.comboCount - 1) * 5 - PuzzleGame.comboCount;

                PuzzleGame.comboRecords[PuzzleGame.recordIndex][0] = PuzzleGame.comboCount - 1;
                PuzzleGame.comboRecords[PuzzleGame.recordIndex][1] = PuzzleGame.maxCombo - 1;
                PuzzleGame.comboRecords[PuzzleGame.recordIndex][2] = 160;
                PuzzleGame.recordIndex = ++PuzzleGame.recordIndex % PuzzleGame.comboRecords.length;
                return;
            }
            PuzzleGame.score += 5;
        }
    }

    /**
     * Picks a random cell and, if the draw from 0 to chance is under 50, turns it and one
     * same-valued cell into a bonus: a power tile 100 + (0 to 4) if a 0 to 100 draw is under 40,
     * otherwise a special tile 1000 + (5 to 9). Hitting an empty or border cell retries with
     * chance lowered by 10, which makes the under-50 test more likely to pass.
     */
    private static final void spawnBonus(int chance) {
        if (GraphicsUtil.randomInt(0, chance) < 50) {
            int row = GraphicsUtil.randomInt(0, PuzzleGame.innerRows);
            int col = GraphicsUtil.randomInt(0, PuzzleGame.innerCols);
            int oldTile;

            if ((oldTile = PuzzleGame.grid[row][col]) >= 0) {
                int value;
                // 普通加分道具
                if (GraphicsUtil.randomInt(0, 100) < 40) {
                    openPanel(value = GraphicsUtil.randomInt(0, 4));
                    value += 100;
                }
                // 特殊道具
                else {
                    openPanel(value = GraphicsUtil.randomInt(5, 9));
                    value += 1000;
                }

                // The partner is the first other cell in scan order still holding the old value,
                // so the bonus keeps its pair; bonusCount only counts spawns that found one.
                PuzzleGame.grid[row][col] = value;
                for (int i = 1; i <= PuzzleGame.innerRows; i++) {
                    for (int j = 1; j <= PuzzleGame.innerCols; j++) {
                        if (PuzzleGame.grid[i][j] == oldTile) {
                            PuzzleGame.grid[i][j] = value;
                            PuzzleGame.bonusCount++;
                            return;
                        }
                    }
                }
                return;
            }
            spawnBonus(chance - 10);
        }
    }

    /**
     * One pixel per tick per bar. The third branch moves a bar back up when its maximum was
     * reduced below its current offset, for example when updateSlidePanels sets the bottom maximum
     * to 19 while the bar sits at -26.
     */
    private static final void shiftSlides() {
        for (int i = 0; i < PuzzleGame.slideOpen.length; i++) {
            if (PuzzleGame.slideOpen[i]) {
                if (PuzzleGame.slideOffsets[i] < 0) {
                    PuzzleGame.slideOffsets[i]++;
                }
            } else if (PuzzleGame.slideOffsets[i] > -PuzzleGame.slideMaxes[i]) {
                PuzzleGame.slideOffsets[i]--;
            } else if (PuzzleGame.slideOffsets[i] < -PuzzleGame.slideMaxes[i]) {
                PuzzleGame.slideOffsets[i]++;
            }
        }
    }

    /**
     * Only the targets change here; shiftSlides animates the bars away over the following ticks.
     */
    private static final void closeMenus() {
        for (int i = 0; i < PuzzleGame.slideOpen.length; i++) {
            PuzzleGame.slideOpen[i] = false;
        }
    }

    /**
     * Opens the side bars only when at least 44 px of width remain beside the board, that is at
     * most 8 inner columns (240 - 8 * 24 = 48), and the top and bottom bars only when at most 11
     * inner rows fit (320 - 11 * 24 = 56). The largest board, 12 rows by 9 columns, hides all
     * four, and the bottom maximum of 19 keeps its time bar on screen.
     */
    private static final void updateSlidePanels() {

        if ((240 - (PuzzleGame.innerCols * TILE)) >= 44) {
            // 有空间放开盘边框
            PuzzleGame.slideOpen[2] = true;
            PuzzleGame.slideOpen[3] = true;
        } else {
            // 没空间收起盘边框
            PuzzleGame.slideOpen[2] = false;
            PuzzleGame.slideOpen[3] = false;
        }

        if ((320 - (PuzzleGame.innerRows * TILE)) >= 44) {
            // 有空间放开盘边框
            PuzzleGame.slideOpen[0] = true;
            PuzzleGame.slideOpen[1] = true;
        } else {
            // 没空间收起盘边框
            PuzzleGame.slideOpen[0] = false;
            PuzzleGame.slideOpen[1] = false;

            PuzzleGame.slideMaxes[1] = 19;
        }
    }

    /** 有可连的方块时返回 true，否则重新洗牌并返回 false */
    private static final boolean shuffleIfStuck() {
        // Uses the same pair scan as findPair. On the first linkable pair it wipes the probe's
        // path markers and leaves the board as it is; only a board without any link is shuffled.
        int row;
        int col;
        int startCol;
        int col2;

        for (row = 1; row <= PuzzleGame.innerRows; row++) {
            for (col = 1; col <= PuzzleGame.innerCols; col++) {
                if (PuzzleGame.grid[row][col] >= 0) {
                    startCol = 0;

                    for (int row2 = row; row2 <= PuzzleGame.innerRows; row2++) {
                        if (startCol == 0) {
                            startCol = col + 1;
                        } else {
                            startCol = 1;
                        }

                        for (col2 = startCol; col2 <= PuzzleGame.innerCols; col2++) {
                            if (PuzzleGame.grid[row][col] == PuzzleGame.grid[row2][col2]) {
                                if (tracePathUp(row, col, row2, col2)
                                        || tracePathDown(row, col, row2, col2)
                                        || tracePathBackward(row, col, row2, col2)
                                        || tracePathForward(row, col, row2, col2)) {
                                    PuzzleGame.clearMarked();
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }

        PuzzleGame.shuffleGrid();
        return false;
    }

    private static final void checkBoardCleared() {
        // Only cells equal to -100 count, so smoke has to finish before a level can end. At most
        // one non-empty inner cell is allowed: with 40 cells, 39 empty ones end the level. Level 9
        // and beyond ends the game with banner 2, and the bottom bar hides and the drop column
        // empties.
        int row, col, emptyCount = 0, cellCount = PuzzleGame.innerRows * PuzzleGame.innerCols;// 总格数
        for (row = 1; row <= PuzzleGame.innerRows; row++) {
            for (col = 1; col <= PuzzleGame.innerCols; col++) {
                if (PuzzleGame.grid[row][col] == -100) {
                    emptyCount++;
                }
            }
        }

        if (emptyCount >= cellCount - 1) {
            if (PuzzleGame.level >= 9) {
                PuzzleGame.bannerState = 2;
            } else {
                PuzzleGame.bannerState = 0;
            }

            PuzzleGame.slideOpen[1] = false;
            PuzzleGame.slideMaxes[1] = 26;
            resetColumns();
        }
    }

    /**
     * Retry: rolls the score back to savedScore, refills and reshuffles the current level's grid
     * at the same size, and resets the per-level state, the drop column and the combo popups
     * before replaying the previous music track.
     */
    private static final void resetLevelData() {
        PuzzleGame.score = PuzzleGame.savedScore;
        PuzzleGame.fillGrid();
        PuzzleGame.shuffleGrid();
        PuzzleGame.restartLevel();

        PuzzleGame.resetColumns();
        PuzzleGame.comboRecords = new int[5][3];
        PuzzleGame.recordIndex = 0;

        MidiPlayer.playTrack(MidiPlayer.previousTrack, 1);
    }

    // // // // // // // // 对游户进度的RMS存储管理的逻辑部分 // // // // //

    public static final void saveRecord(String slotName) {
        // Keeps one record per level in the store named after slotName. Record IDs start at 1, so
        // while level is within the current count the record numbered level is overwritten;
        // otherwise the state is appended as a new record. Any failure is printed and otherwise
        // ignored.
        try {
            String name = "Tollgate" + slotName;
            RecordStore rs = RecordStore.openRecordStore(name, true);
            int numRecords = rs.getNumRecords();
            if (PuzzleGame.level > numRecords) {
                byte[] data = encodeState();
                rs.addRecord(data, 0, data.length);
            } else {
                byte[] data = encodeState();
                rs.setRecord(PuzzleGame.level, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Layout: level, score, every grid cell row by row as ints, then the five item counts as
     * shorts. Level 1 with its 10 by 7 grid gives 4 + 4 + 70 * 4 + 5 * 2 = 298 bytes.
     */
    public static final byte[] encodeState() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(PuzzleGame.level);
            dos.writeInt(PuzzleGame.score);
            for (int i = 0; i < PuzzleGame.grid.length; i++) {
                for (int j = 0; j < PuzzleGame.grid[i].length; j++) {
                    dos.writeInt(PuzzleGame.grid[i][j]);
                }
            }
            for (int i = 0; i < PuzzleGame.powerCounts.length; i++) {
                dos.writeShort(PuzzleGame.powerCounts[i]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return baos.toByteArray();
    }

    /**
     * Reads a record written by encodeState into the current arrays. The loop bounds come from the
     * existing grid, so it has to have the saved level's dimensions already; rows, cols and the
     * inner size are not changed here.
     */
    public static final void loadRecord(String slotName, int recordIndex) {
        try {
            String name = "Tollgate" + slotName;
            RecordStore rs = RecordStore.openRecordStore(name, true);
            byte[] data = rs.getRecord(recordIndex);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            PuzzleGame.level = dis.readInt();
            PuzzleGame.score = dis.readInt();
            for (int i = 0; i < PuzzleGame.grid.length; i++) {
                for (int j = 0; j < PuzzleGame.grid[i].length; j++) {
                    PuzzleGame.grid[i][j] = dis.readInt();
                }
            }
            for (int i = 0; i < PuzzleGame.powerCounts.length; i++) {
                PuzzleGame.powerCounts[i] = dis.readShort();
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns level and score, the first two ints, of every record in order, with row i taken from
     * record ID i + 1, or null when the store is empty.
     */
    public static final int[][] loadRecords(String slotName) {
        int[][] results = null;
        try {
            String name = "Tollgate" + slotName;
            RecordStore rs = RecordStore.openRecordStore(name, true);
            int numRecords = rs.getNumRecords();
            if (numRecords == 0) {
                rs.closeRecordStore();
                return null;
            }
            results = new int[numRecords][2];

            ByteArrayInputStream bais = null;
            DataInputStream dis = null;

            for (int i = 0; i < numRecords; i++) {
                byte[] data = rs.getRecord(i + 1);
                bais = new ByteArrayInputStream(data);
                dis = new DataInputStream(bais);
                results[i][0] = dis.readInt();
                results[i][1] = dis.readInt();
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return results;
    }
}
