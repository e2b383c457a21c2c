/*
 * Runs one mahjong mini-game in which the player sees a 13-tile hand and, before a per-round timer
 * runs out, marks the slot tiles that match the record's answer list. The caller loads images with
 * load and then calls render once per frame. render both draws and advances a state machine (1
 * deal a map, 2 intro animation, 3 play, 4 reveal the picks, 5 decide the next round, 6 result
 * screen) and returns result, which is 999 while play goes on. press moves the slot cursor and
 * toggles picks during state 3. A full selection or an expired clock ends the round through the
 * shared isTimeOut flag. Each round's hand and answers come from one 24-character record of a text
 * resource, chosen by level and an unused map index.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MahjongStage implements Stage {
    public int mode;
    /**
     * mode is compared with these two codes. In modeTimed, reaching target right rounds ends the
     * game with result 1. In modeEndless, every target right rounds calls nextLevel instead.
     */
    public byte modeTimed = 30;
    public byte modeEndless = 33;
    public int screenWidth = GameCanvas.screenWidth;
    public int screenHeight = GameCanvas.screenHeight;
    /**
     * Value returned by render: 999 keeps the stage running, 1 means target was reached, 0 means
     * lives ran out, 2 means pause was requested, and 10 plus the state number means render caught
     * an exception.
     */
    public int result = 999;
    public boolean showAnswer = false;
    public boolean isTimeOut;
    public int level = 0;
    public int state = 0;
    public int score = 0;
    /**
     * Right rounds needed: the win count in timed mode and the step between level-ups in endless
     * mode. It is also shown in the title bar in timed mode.
     */
    public int target = 2;
    public int timeElapse;
    public int timeLeft;
    public long nowTime;
    public long startTime;
    /**
     * Round length in milliseconds, set in state 1 from level.
     */
    public int timeLimit;
    /**
     * Set when a state needs one-time setup on its first frame. States 4 and 6 clear it after
     * doing that setup.
     */
    public boolean stateChanged = true;
    public String mapFileName = "/Game_5Mahjong/mahjiongmap.txt";
    public Image imgNumber;
    public Image imgTiles;
    public Image imgBackground;
    public Image imgBar;
    /**
     * The layout fields below are derived from originX and offsetY. Java runs field initializers
     * in declaration order, so these two must stay above them. With 32 and 56, HandX is 47, HandY2
     * 100, HandBottomY 136, SlotY 216, TimeBarX 129 and TitleY 35.
     */
    public int originX = 32;
    public int offsetY = 56;
    public int HandX = 15 + originX;
    public int lives;
    public int HandY2 = offsetY + 44;
    public int HandBottomY = offsetY + 80;
    public int SlotX = originX;
    public int SlotY = offsetY + 160;
    public int cellW = 20;
    public int cellH = 34;
    public int TimeBarX = originX + 97;
    public int TimeBarY = offsetY + 3;
    public int HandSY = offsetY;
    /**
     * Vertical offsets added to offsetY, one per frame in intro phase 2. The hand, and the
     * background that also draws at HandSY, bounce and then settle at offsetY, and the trailing
     * zeros hold them still before phase 3.
     */
    public int[] stepTable = {4, -2, 2, -1, 0, 0, 0};
    public int stepIndex;
    public int phase;
    public int[] selectOffsets;
    public int animFrame;
    public int curtainX;
    public int barX;
    /**
     * Number of valid entries at the front of usedTileLog.
     */
    public int usedTileCount = 0;
    /**
     * Display state of the nine slot tiles: 0 is resting, 1 is raised 5 pixels as picked, and 2 is
     * drawn from the highlight row as an answer.
     */
    public int[] slotTileIdx;
    /**
     * Map indices dealt since the game started or since the last nextLevel, so no map repeats
     * within a level. Its size, target + lives - 1, is 4 with the default values.
     */
    public int[] usedTileLog;
    /**
     * 13 hand tile values from the map record. Entries 0 to 5 form the upper row and 6 to 12 the
     * lower row, and value v is drawn from source x (v - 1) * cellW.
     */
    public int[] handTileIdx;
    /**
     * One row per answer cell. [0] is the picked slot number 1 to 9, or 99 for empty, and [1]
     * becomes 1 once scoring finds that pick among the answers.
     */
    public int[][] cellData;
    public boolean rightCard = false;
    public boolean showTimeUp;
    public int TitleY = offsetY - 21;
    /**
     * Answer slot numbers from the record, slotCount of them, each 1 to 9.
     */
    public int[] tileIndices;
    /**
     * How many picks the round needs; filling that many cells ends the round.
     */
    public int slotCount;
    /**
     * Cursor column over the slots, kept between 0 and 8 by press.
     */
    public int currentTile;
    /**
     * Number of non-empty cells in cellData.
     */
    public int selectCount;

    /**
     * Only sizes arrays and sets lives. Images come from load and the first map from state 1.
     * render draws nothing stage-specific in state 0, so play starts only after state is set to 1,
     * for example through setState.
     */
    public MahjongStage(int lv, int mode) {
        level = lv;
        this.mode = mode;
        slotTileIdx = new int[9];
        if (mode == modeTimed) {
            lives = 3;
        } else {
            lives = 3;
        }
        usedTileLog = new int[target + lives - 1];
        for (int i = 0; i < usedTileLog.length; i++) {
            usedTileLog[i] = -1;
        }
        handTileIdx = new int[13];
        state = 0;
    }

    /**
     * On failure the error is flagged in GameCanvas.errorCode. Any image not yet loaded stays
     * null.
     */
    public final void load() {
        try {
            // Resets the return value so a reloaded stage reports that play is running.
            result = 999;
            imgBar = Image.createImage("/bar.png");
            imgBackground = Image.createImage("/Game_5Mahjong/Mahjong_0.png");
            imgTiles = Image.createImage("/Game_5Mahjong/Mahjong_1.png");
            imgNumber = Image.createImage("/Game_5Mahjong/number_yellow.png");
        } catch (Exception e) {
            System.out.println("Game_5Mahjong Create error:InitPauseDate");
            GameCanvas.errorCode = "G:InitPauseDate";
        }
    }

    /**
     * Draws one frame, advances the state machine and then returns result. The title bar, score
     * and lives are drawn in every state. The switch adds each state's own drawing, and the bottom
     * offsetY rows are blacked out last.
     */
    public final int render(Graphics graphics) {
        try {
            TransitionEffects.fillRectColor(graphics, 0, 0, screenWidth, screenHeight, 0x3D7FA2);
            TransitionEffects.drawImageClipped(graphics, imgBackground, originX, HandSY, 0, 0, screenWidth, screenHeight);
            TransitionEffects.fillRectColor(graphics, 0, 0, screenWidth, TitleY + 21, 0);
            TransitionEffects.drawImageClipped(graphics, imgBar, 0, TitleY, 0, 0, 126, 21);
            TransitionEffects.fillRectColor(graphics, 0, TitleY + 20, screenWidth, 1, 0x999999);
            TransitionEffects.drawNumberRightAligned(graphics, imgBar, 67, TitleY + 6, 0, 21, score + "", 8, 10, 4);
            // In timed mode the target count is shown beside the score. Endless mode shows a fixed
            // icon from the bar image instead.
            if (mode == modeTimed) {
                TransitionEffects.drawNumberRightAligned(graphics, imgBar, 99, TitleY + 6, 0, 21, target + "", 8, 10, 2);
            } else {
                TransitionEffects.drawImageClipped(graphics, imgBar, 80, TitleY + 6, 80, 21, 16, 10);
            }

            // One life icon per remaining life, placed right to left from the screen edge: the
            // first at screenWidth - 25 and each next one 22 pixels further left.
            if (lives <= 3) {
                for (int n = 0; n < lives; n++) {
                    TransitionEffects.drawImageClipped(graphics, imgBar, screenWidth - (n + 1) * 22 - 3, TitleY + 1, 143, 1, 20, 18);
                }
            }

            switch (state) {
                // Deals a new round. It clears the slots, picks an unused map, loads it and resets
                // the answer cells to empty (99), then hands over to the intro animation in state
                // 2.
                case 1:
                    for (int n = 0; n < 9; n++) {
                        slotTileIdx[n] = 0;
                    }
                    // pick a map that has not been played yet
                    int cardIdx = -1;
                    boolean flagCard = true;
                    // Retries until the drawn index is not among the first usedTileCount log
                    // entries. This ends only while some of the 13 indices are still unused.
                    while (flagCard) {
                        flagCard = false;
                        cardIdx = TransitionEffects.randomInt(13);
                        for (int n = 0; n < usedTileCount; n++) {
                            if (usedTileLog[n] == cardIdx) {
                                flagCard = true;
                                break;
                            }
                        }
                    }
                    // Records the map so later rounds of this level skip it; nextLevel clears the
                    // log.
                    usedTileLog[usedTileCount] = cardIdx;
                    usedTileCount++;
                    currentTile = 0;
                    readDatInfoFile(cardIdx);

                    // cellData is rebuilt from the new slotCount, so it always has one row per
                    // answer.
                    cellData = new int[slotCount][2];
                    for (int n = 0; n < slotCount; n++) {
                        cellData[n][0] = 99;
                        cellData[n][1] = 0;
                    }
                    isTimeOut = false;
                    rightCard = false;
                    selectCount = 0;
                    state = 2;
                    phase = 0;
                    // For example, level 1 gives (8 + 20) * 1000 = 28000 ms and level 5 gives
                    // 60000 ms.
                    timeLimit = (level * 8 + 20) * 1000;
                    break;
                case 2:
                    // Intro animation, one phase step per frame. The tile backs drop in and
                    // bounce, the rows separate, the upper row turns face up, and then the full
                    // hand, slot strip, count panel and time bar slide in.
                    switch (phase) {
                        case 0:
                            // Three y positions for the falling backs: just above the top edge
                            // (-cellH + 3 = -31), then 42, then 84.
                            selectOffsets = new int[]{-cellH + 3, 42, 84};
                            animFrame = 0;
                            phase = 1;
                            break;
                        case 1:
                            for (int ii = 0; ii < 7; ii++) {
                                // Source (180, 28) is the tile back. The upper six are drawn 8
                                // pixels above the lower seven.
                                TransitionEffects.drawImageClipped(graphics, imgTiles, HandX + ii * cellW, selectOffsets[animFrame], 180, 28, cellW, cellH - 1);
                            }
                            for (int n = 0; n < 6; n++) {
                                TransitionEffects.drawImageClipped(graphics, imgTiles, HandX + n * cellW, selectOffsets[animFrame] - 8, 180, 28, cellW, cellH - 1);
                            }
                            if (++animFrame >= selectOffsets.length) {
                                stepIndex = 0;
                                phase = 2;
                            }
                            break;
                        case 2:
                            for (int ii = 0; ii < 7; ii++) {
                                TransitionEffects.drawImageClipped(graphics, imgTiles, HandX + ii * cellW, HandSY + selectOffsets[selectOffsets.length - 1], 180, 28, cellW, cellH - 1);
                            }
                            for (int n = 0; n < 6; n++) {
                                TransitionEffects.drawImageClipped(graphics, imgTiles, HandX + n * cellW, HandSY + selectOffsets[selectOffsets.length - 1] - 8, 180, 28, cellW, cellH - 1);
                            }
                            // Moves HandSY by the table step, for example offsetY + 4 and then
                            // offsetY - 2. Phase 2 draws the backs at HandSY + 84, so they bounce
                            // with it.
                            HandSY = stepTable[stepIndex] + offsetY;
                            if (++stepIndex >= stepTable.length) {
                                // stepIndex is clamped to the last entry, which is 0, so HandSY
                                // stays at offsetY after the bounce.
                                stepIndex = stepTable.length - 1;
                                animFrame = 0;
                                // Lift offsets for phase 3: the upper row moves from offsetY + 75
                                // up to offsetY + 47 in steps of 7 over five frames.
                                selectOffsets = new int[]{0, 7, 14, 21, 28};
                                phase = 3;
                            }
                            break;
                        case 3:
                            for (int ii = 0; ii < 7; ii++) {
                                TransitionEffects.drawImageClipped(graphics, imgTiles, HandX + ii * cellW, 83 + offsetY, 180, 28, cellW, cellH - 1);
                            }
                            for (int n = 0; n < 6; n++) {
                                TransitionEffects.drawImageClipped(graphics, imgTiles, HandX + n * cellW, offsetY + 75 - selectOffsets[animFrame], 180, 28, cellW, cellH - 1);
                            }
                            if (++animFrame >= selectOffsets.length) {
                                phase = 4;
                            }
                            break;
                        case 4:
                            for (int ii = 0; ii < 7; ii++) {
                                TransitionEffects.drawImageClipped(graphics, imgTiles, HandX + ii * cellW, 83 + offsetY, 180, 28, cellW, cellH - 1);
                            }
                            for (int n = 0; n < 6; n++) {
                                // The upper row is now face up: tile value v selects source x (v -
                                // 1) * cellW.
                                TransitionEffects.drawImageClipped(graphics, imgTiles, HandX + n * cellW, HandY2, (handTileIdx[n] - 1) * cellW, 28, cellW, cellH);
                            }
                            if (TransitionEffects.tickFrames(3)) {
                                phase = 5;
                                // Start positions for the slide-in: slot strip at -180, count
                                // panel at -500 and time bar at -200, each moved 40 pixels per
                                // frame.
                                animFrame = -180;
                                curtainX = -500;
                                barX = -200;
                            }
                            break;
                        case 5:
                            for (int n = 0; n < 6; n++) {
                                TransitionEffects.drawImageClipped(graphics, imgTiles, HandX + n * cellW, HandY2, (handTileIdx[n] - 1) * cellW, 28, cellW, cellH);
                            }
                            for (int n = 0; n < 7; n++) {
                                TransitionEffects.drawImageClipped(graphics, imgTiles, HandX + n * cellW, HandBottomY, (handTileIdx[n + 6] - 1) * cellW, 28, cellW, cellH);
                            }
                            // The slot strip is drawn before its step. It is drawn at -180, -140,
                            // -100, -60, -20 and 20, and then stays at originX (32) once the clamp
                            // below applies.
                            TransitionEffects.drawImageClipped(graphics, imgTiles, animFrame, SlotY, 0, 28, cellW * 9, cellH);
                            animFrame += 40;
                            TransitionEffects.drawImageClipped(graphics, imgTiles, curtainX, 121 + offsetY, 0, 0, 96, 28);
                            TransitionEffects.drawImageClipped(graphics, imgTiles, barX, TimeBarY, 96, 5, 15, 16);
                            // The bar frame is one pixel per second of timeLimit, because
                            // timeLimit * 3 / 3000 equals timeLimit / 1000 in integer math. For
                            // example, 28000 ms gives 28 pixels plus 1 for the border.
                            TransitionEffects.fillRectColor(graphics, barX + 15, TimeBarY + 1, timeLimit * 3 / 3000 + 1, 14, 0);
                            for (int n = 0; n < timeLimit * 3 / 3000; n++) {
                                TransitionEffects.drawImageClipped(graphics, imgTiles, barX + 15 + n, TimeBarY + 2, 111, 7, 1, 12);
                            }
                            curtainX += 40;
                            // The clamps stop the slide at originX / 2 for the panel, at TimeBarX
                            // for the bar and at originX for the strip.
                            if (curtainX >= originX / 2) {
                                curtainX = originX / 2;
                            }
                            barX += 40;
                            if (barX >= TimeBarX) {
                                barX = TimeBarX;
                            }
                            if (animFrame >= originX) {
                                animFrame = originX;
                            }
                            if (TransitionEffects.tickFrames(8)) {
                                state = 3;
                                showTimeUp = false;
                                // A startTime of 0 tells state 3 to take its first timestamp on
                                // its first frame.
                                startTime = 0L;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // Play state. It runs the clock, scores the picks once time is out or press has
                // filled every cell, and draws the timer, hand, slots, count and cursor.
                case 3:
                    nowTime = System.currentTimeMillis();
                    // On the first frame of the round, GameCanvas.totalPlayMs is zeroed together
                    // with taking the start time, so elapsed time counts from here.
                    if (startTime == 0L) {
                        GameCanvas.totalPlayMs = 0L;
                        startTime = System.currentTimeMillis();
                    }
                    // Elapsed time subtracts GameCanvas.totalPlayMs. This stage only zeroes that
                    // value, so any time added to it elsewhere is left out of the round time.
                    timeElapse = (int) (nowTime - startTime - GameCanvas.totalPlayMs);
                    timeLeft = timeLimit - timeElapse;
                    // The time-up label replaces the bar once at most 1 ms is left; the round
                    // itself ends at 0.
                    if (timeLeft <= 1) {
                        showTimeUp = true;
                    }
                    if (timeLeft <= 0) {
                        isTimeOut = true;
                    }
                    // isTimeOut is consumed here whether the clock or press set it, so scoring
                    // runs once per round.
                    if (isTimeOut) {
                        isTimeOut = false;
                        // mark each chosen tile as correct or wrong
                        int rightnum = 0;
                        // Each cell is compared with every answer. An empty cell holds 99, which
                        // no single-digit answer equals, so its flag stays 0. rightCard needs all
                        // slotCount cells to match: answers {3, 6} with picks {6, 3} give rightnum
                        // 2 and a right hand, while picks {6, empty} give 1 and a wrong one.
                        for (int i = 0; i < slotCount; i++) {
                            cellData[i][1] = 0;
                            for (int i2 = 0; i2 < slotCount; i2++) {
                                if (cellData[i][0] == tileIndices[i2]) {
                                    cellData[i][1] = 1;
                                    if (++rightnum == slotCount) {
                                        rightCard = true;
                                    }
                                    break;
                                }
                            }
                        }
                        // stateChanged makes state 4 rebuild the slot display and play the sound
                        // once.
                        state = 4;
                        stateChanged = true;
                    }

                    TransitionEffects.drawImageClipped(graphics, imgTiles, TimeBarX, TimeBarY, 96, 5, 15, 16);
                    if (showTimeUp) {
                        TransitionEffects.drawImageClipped(graphics, imgTiles, TimeBarX + 15 + 1, TimeBarY + 3, 114, 7, 41, 11);
                    } else {
                        TransitionEffects.fillRectColor(graphics, TimeBarX + 15, TimeBarY + 1, timeLimit * 3 / 3000 + 1, 14, 0);
                        TransitionEffects.fillRectColor(graphics, TimeBarX + 15, TimeBarY + 2, timeLimit * 3 / 3000, 12, 0xffffff);
                        // Fills one pixel per remaining second; for example, 12500 ms left gives
                        // 12 pixels.
                        for (int n = 0; n < timeLeft * 3 / 3000; n++) {
                            TransitionEffects.drawImageClipped(graphics, imgTiles, TimeBarX + 15 + n, TimeBarY + 2, 111, 7, 1, 12);
                        }
                    }
                    for (int n = 0; n < 6; n++) {
                        TransitionEffects.drawImageClipped(graphics, imgTiles, HandX + n * cellW, HandY2, (handTileIdx[n] - 1) * cellW, 28, cellW, cellH);
                    }
                    for (int n = 0; n < 7; n++) {
                        TransitionEffects.drawImageClipped(graphics, imgTiles, HandX + n * cellW, HandBottomY, (handTileIdx[n + 6] - 1) * cellW, 28, cellW, cellH);
                    }
                    for (int n = 0; n < 9; n++) {
                        // A picked slot (1) is drawn 5 pixels higher, and an answer slot (2) is
                        // drawn from the highlight row at source y 62.
                        switch (slotTileIdx[n]) {
                            case 0:
                                TransitionEffects.drawImageClipped(graphics, imgTiles, SlotX + n * cellW, SlotY, n * cellW, 28, cellW, cellH);
                                break;
                            case 1:
                                TransitionEffects.drawImageClipped(graphics, imgTiles, SlotX + n * cellW, SlotY - 5, n * cellW, 28, cellW, cellH);
                                break;
                            case 2:
                                TransitionEffects.drawImageClipped(graphics, imgTiles, SlotX + n * cellW, SlotY - 1, n * cellW, 62, cellW, cellH - 1);
                                break;
                            default:
                                break;
                        }
                    }

                    TransitionEffects.drawImageClipped(graphics, imgTiles, originX, 121 + offsetY, 0, 0, 96, 28);
                    // Shows the needed count as one 8-pixel glyph from the number strip; for
                    // example, slotCount 3 takes source x 24.
                    TransitionEffects.drawImageClipped(graphics, imgNumber, 62 + originX, 129 + offsetY, slotCount * 8, 0, 8, 9);
                    // Cursor marker above the slot at column currentTile, 6 pixels in from that
                    // slot's left edge.
                    TransitionEffects.drawImageClipped(graphics, imgTiles, currentTile * cellW + 6 + originX, SlotY - 18, 180, 61, 15, 21);
                    // The answer digits are concatenated, so answers {3, 6} show as "36".
                    // command(9) turns this on and command(-1) turns it off.
                    if (showAnswer) {
                        String stars = "";
                        for (int i = 0; i < slotCount; i++) {
                            stars += tileIndices[i];
                        }
                        TransitionEffects.drawStringColor(graphics, stars, 41, 192, 0);
                    }
                    break;
                // Reveal state. It shows only the player's picks raised, marks wrong picks, and
                // draws the hand from row 62 on a right hand or row 28 otherwise, before moving to
                // state 5.
                case 4:
                    if (stateChanged) {
                        stateChanged = false;
                        for (int n = 0; n < 9; n++) {
                            slotTileIdx[n] = 0;
                        }
                        // Picked slot numbers are 1-based, so pick 4 raises slotTileIdx[3]. Empty
                        // cells (99) are skipped.
                        for (int n = 0; n < slotCount; n++) {
                            if (cellData[n][0] != 99) {
                                slotTileIdx[cellData[n][0] - 1] = 1;
                            }
                        }
                        SoundPlayer.stopAll();
                        if (rightCard) {
                            GameOptions.playEffect(GameCanvas.succeedSmallMusic);
                        } else {
                            GameOptions.playEffect(GameCanvas.failSmallMusic);
                        }
                    }
                    TransitionEffects.drawImageClipped(graphics, imgTiles, TimeBarX, TimeBarY, 96, 5, 15, 16);
                    if (showTimeUp) {
                        TransitionEffects.drawImageClipped(graphics, imgTiles, TimeBarX + 15 + 1, TimeBarY + 3, 114, 7, 41, 11);
                    } else {
                        TransitionEffects.fillRectColor(graphics, TimeBarX + 15, TimeBarY + 1, timeLimit * 3 / 3000 + 1, 14, 0);
                        TransitionEffects.fillRectColor(graphics, TimeBarX + 15, TimeBarY + 2, timeLimit * 3 / 3000, 12, 0xffffff);
                        for (int n = 0; n < timeLeft * 3 / 3000; n++) {
                            TransitionEffects.drawImageClipped(graphics, imgTiles, TimeBarX + 15 + n, TimeBarY + 2, 111, 7, 1, 12);
                        }
                    }

                    for (int n = 0; n < 6; n++) {
                        TransitionEffects.drawImageClipped(graphics, imgTiles, HandX + n * cellW, HandY2, (handTileIdx[n] - 1) * cellW, rightCard ? 62 : 28, cellW, cellH);
                    }
                    for (int n = 0; n < 7; n++) {
                        TransitionEffects.drawImageClipped(graphics, imgTiles, HandX + n * cellW, HandBottomY, (handTileIdx[n + 6] - 1) * cellW, rightCard ? 62 : 28, cellW, cellH);
                    }
                    for (int n = 0; n < 9; n++) {
                        switch (slotTileIdx[n]) {
                            case 0:
                                TransitionEffects.drawImageClipped(graphics, imgTiles, SlotX + n * cellW, SlotY, n * cellW, 28, cellW, cellH);
                                break;
                            case 1:
                                TransitionEffects.drawImageClipped(graphics, imgTiles, SlotX + n * cellW, SlotY - 5, n * cellW, 28, cellW, cellH);
                                break;
                            default:
                                break;
                        }
                    }
                    // Cells whose scoring flag is 0 get the mark from source (195, 71) over their
                    // picked column.
                    for (int n = 0; n < slotCount; n++) {
                        if (cellData[n][1] == 0) {
                            TransitionEffects.drawImageClipped(graphics, imgTiles, SlotX + (cellData[n][0] - 1) * cellW, SlotY - 5, 195, 71, 19, 21);
                        }
                    }
                    TransitionEffects.drawImageClipped(graphics, imgTiles, originX, 121 + offsetY, 0, 0, 96, 28);
                    TransitionEffects.drawImageClipped(graphics, imgNumber, 62 + originX, 129 + offsetY, slotCount * 8, 0, 8, 9);
                    TransitionEffects.drawImageClipped(graphics, imgTiles, currentTile * cellW + 6 + originX, SlotY - 18, 180, 61, 15, 21);
                    if (TransitionEffects.tickFrames(2)) {
                        state = 5;
                        stateChanged = true;
                    }
                    break;
                case 5:
                    // Waits until tickFrames(20) returns true before deciding. Until then only the
                    // result drawing below runs.
                    if (TransitionEffects.tickFrames(20)) {
                        if (rightCard) {
                            if (mode == modeTimed) {
                                // Timed mode: each right hand adds 1. Reaching target returns
                                // result 1 through state 6; otherwise a new round is dealt.
                                score++;
                                if (score >= target) {
                                    result = 1;
                                    state = 6;
                                } else {
                                    state = 1;
                                }
                            } else if (mode == modeEndless) {
                                if (rightCard) {
                                    score++;
                                    if (score % target == 0) {
                                        // Endless mode never ends on a win. Every target right
                                        // hands raise the level, and play continues with a fresh
                                        // map.
                                        nextLevel();
                                    }
                                    state = 1;
                                }
                            }
                        } else {
                            // A wrong hand costs a life in either mode. At 0 lives, result 0 is
                            // returned from this frame on.
                            lives--;
                            if (lives <= 0) {
                                result = 0;
                                state = 6;
                            } else {
                                state = 1;
                            }
                        }
                    }
                    // the result screen is still drawn in this frame
                case 6:
                    // State 4 sets stateChanged just before moving to state 5. Because state 5
                    // falls through, the answer slots are marked and the blink counter is reset
                    // exactly once.
                    if (stateChanged) {
                        stateChanged = false;
                        for (int n = 0; n < slotCount; n++) {
                            // Answer numbers are 1-based slot numbers, so answer 7 marks
                            // slotTileIdx[6] for the blink.
                            slotTileIdx[tileIndices[n] - 1] = 2;
                        }
                        animFrame = 0;
                    }
                    TransitionEffects.drawImageClipped(graphics, imgTiles, TimeBarX, TimeBarY, 96, 5, 15, 16);
                    if (showTimeUp) {
                        TransitionEffects.drawImageClipped(graphics, imgTiles, TimeBarX + 15 + 1, TimeBarY + 3, 114, 7, 41, 11);
                    } else {
                        TransitionEffects.fillRectColor(graphics, TimeBarX + 15, TimeBarY + 1, timeLimit * 3 / 3000 + 1, 14, 0);
                        TransitionEffects.fillRectColor(graphics, TimeBarX + 15, TimeBarY + 2, timeLimit * 3 / 3000, 12, 0xffffff);
                        for (int n = 0; n < timeLeft * 3 / 3000; n++) {
                            TransitionEffects.drawImageClipped(graphics, imgTiles, TimeBarX + 15 + n, TimeBarY + 2, 111, 7, 1, 12);
                        }
                    }

                    for (int n = 0; n < 6; n++) {
                        TransitionEffects.drawImageClipped(graphics, imgTiles, HandX + n * cellW, HandY2, (handTileIdx[n] - 1) * cellW, rightCard ? 62 : 28, cellW, cellH);
                    }
                    for (int n = 0; n < 7; n++) {
                        TransitionEffects.drawImageClipped(graphics, imgTiles, HandX + n * cellW, HandBottomY, (handTileIdx[n + 6] - 1) * cellW, rightCard ? 62 : 28, cellW, cellH);
                    }
                    for (int n = 0; n < 9; n++) {
                        switch (slotTileIdx[n]) {
                            case 0:
                                TransitionEffects.drawImageClipped(graphics, imgTiles, SlotX + n * cellW, SlotY, n * cellW, 28, cellW, cellH);
                                break;
                            case 1:
                                TransitionEffects.drawImageClipped(graphics, imgTiles, SlotX + n * cellW, SlotY - 5, n * cellW, 28, cellW, cellH);
                                break;
                            case 2:
                                // correct answer tiles blink
                                if ((animFrame / 3) % 2 == 0) {
                                    // Drawn on frames 0 to 2, 6 to 8 and so on, and hidden on 3 to
                                    // 5, 9 to 11, because animFrame / 3 switches between even and
                                    // odd every three frames.
                                    TransitionEffects.drawImageClipped(graphics, imgTiles, SlotX + n * cellW, SlotY - 1, n * cellW, 62, cellW, cellH - 1);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    animFrame++;
                    for (int n = 0; n < slotCount; n++) {
                        if (cellData[n][1] == 0) {
                            TransitionEffects.drawImageClipped(graphics, imgTiles, SlotX + (cellData[n][0] - 1) * cellW, SlotY - 5, 195, 71, 19, 21);
                        }
                    }
                    if (rightCard) {
                        TransitionEffects.drawImageClipped(graphics, imgTiles, 59, 57, 200, 22, 48, 49);
                    }
                    TransitionEffects.drawImageClipped(graphics, imgTiles, originX, 121 + offsetY, 0, 0, 96, 28);
                    TransitionEffects.drawImageClipped(graphics, imgNumber, 62 + originX, 129 + offsetY, slotCount * 8, 0, 8, 9);
                    TransitionEffects.drawImageClipped(graphics, imgTiles, currentTile * cellW + 6 + originX, SlotY - 18, 180, 61, 15, 21);
                    break;
                default:
                    break;
            }
            // Blanks the bottom offsetY rows last, so nothing drawn above reaches into them.
            TransitionEffects.fillRectColor(graphics, 0, screenHeight - offsetY, screenWidth, offsetY, 0);
        } catch (Exception e) {
            System.out.println("Game_5Mahjong gameState=" + state);
            // Reports where the failure happened; for example, an exception in state 3 makes
            // render return 13.
            result = 10 + state;
        }
        return result;
    }

    /**
     * func selects the action. Left, right, fire and keys 1 to 9 act only in state 3, while the
     * right soft key pauses in any state.
     */
    public final void press(int func, int gameKey, int rubbKey) {
        switch (func) {
            // left
            case 3:
                if (state == 3) {
                    // The cursor wraps: left from column 0 goes to 8, and right from 8 goes to 0.
                    currentTile--;
                    if (currentTile < 0) {
                        currentTile = 8;
                        return;
                    }
                }
                break;
            // right
            case 4:
                if (state == 3) {
                    currentTile++;
                    if (currentTile >= 9) {
                        currentTile = 0;
                    }
                }
                break;
            // number keys 1..9 pick a slot and then toggle it like fire
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                // Key '1' (49) selects column 0 and key '9' (57) selects column 8.
                if (state == 3) {
                    currentTile = func - 49;
                }
            // fire: toggle the slot under the cursor
            case 5:
                if (state == 3) {
                    boolean isSelect = false;
                    int n = -1;
                    // Looks for a cell that already holds this slot number (currentTile + 1). A
                    // match means the key deselects that slot.
                    for (int ii = 0; ii < slotCount; ii++) {
                        if (cellData[ii][0] == currentTile + 1) {
                            isSelect = true;
                            n = ii;
                            break;
                        }
                    }
                    if (isSelect) {
                        slotTileIdx[currentTile] = 0;
                        // Setting the cell back to 99 lets a later pick reuse it.
                        cellData[n][0] = 99;
                        selectCount--;
                        return;
                    }
                    slotTileIdx[currentTile] = 1;
                    int free = 0;
                    // Fills the first empty cell, so cell order follows free positions, not pick
                    // order. Scoring compares each cell with every answer, so the order does not
                    // matter.
                    while (free < slotCount && cellData[free][0] != 99) {
                        free++;
                    }
                    cellData[free][0] = currentTile + 1;
                    selectCount++;
                    // Filling the last cell ends the round early. render scores it on the next
                    // frame, just as it does on a timeout.
                    if (selectCount == slotCount) {
                        isTimeOut = true;
                        return;
                    }
                }
                break;
            // right soft key: pause
            case 6:
                // The pause start time is recorded and result 2 is returned to the caller through
                // render.
                GameCanvas.pauseStartMs = System.currentTimeMillis();
                // render returns result, so the value 2 set here reaches the caller on the next
                // frame. command(999) sets it back to 999.
                result = 2;
                return;
            default:
                break;
        }
    }

    public final void pointerPressed(int x) {
    }

    public final void hold(int keyCode) {
    }

    public final void release(int keyCode) {
    }

    public final void p2(int time) {
    }

    /**
     * Loads the hand, answer count and answers for map mapIndex of the current level. If the
     * stream ends before the record, nothing is read.
     */
    public final void readDatInfoFile(int mapIndex) {
        try {
            // each map record is 24 characters long
            long row = 24 * (13 * level + mapIndex);
            // getResourceAsStream gives null for a missing resource. The exception that follows is
            // caught below, and the previous round's data is kept.
            InputStream is = getClass().getResourceAsStream(mapFileName);
            // Jumps to the chosen record. For example, level 1, map 2 starts at 24 * (13 + 2) =
            // 360. After that come 13 hand digits, one separator, the answer count, one separator
            // and then that many answer digits. One skip call may skip fewer bytes than asked, so
            // it is repeated until the record is reached or nothing more is skipped.
            long skipped = 0;
            for (long n; skipped < row && (n = is.skip(row - skipped)) > 0; ) {
                skipped += n;
            }
            if (skipped == row) {
                for (int n = 0; n < 13; n++) {
                    handTileIdx[n] = -1;
                    // read() - 48 turns an ASCII digit into its value, so '7' becomes 7.
                    handTileIdx[n] = is.read() - 48;
                }
                // Skips the separator after the hand; the read after the count skips the second
                // one.
                is.read();
                slotCount = is.read() - 48;
                is.read();
                // The answer array is sized from the count just read; for example, a count of 3
                // reads three more digits.
                tileIndices = new int[slotCount];
                for (int n = 0; n < slotCount; n++) {
                    tileIndices[n] = 0;
                    tileIndices[n] = is.read() - 48;
                }
            }
            is.close();
        } catch (Exception e) {
            System.out.println("read Mahjiong map file error:  " + e);
        }
    }

    /**
     * Sets the state directly. Setting 1 deals a new round on the next render.
     */
    public final void setState(int s) {
        state = s;
    }

    public final int getScore() {
        return score;
    }

    /**
     * Moves to the next 13-record block of the map file, capped at level 5, and clears the map log
     * so any of the 13 maps can be dealt again.
     */
    public final void nextLevel() {
        usedTileCount = 0;
        level++;
        if (level >= 5) {
            level = 5;
        }
        for (int n = 0; n < usedTileLog.length; n++) {
            usedTileLog[n] = -1;
        }
    }

    /**
     * 9 shows the answer digits in state 3, -1 hides them, and 999 clears a pending result such as
     * the pause value 2.
     */
    public final void command(int where) {
        if (where == 9) {
            showAnswer = true;
        }
        if (where == -1) {
            showAnswer = false;
        }
        if (where == 999) {
            result = 999;
        }
    }

    /**
     * Drops every image and array reference and then calls System.gc so the memory can be
     * reclaimed.
     */
    public final void dispose() {
        imgNumber = null;
        imgTiles = null;
        imgBackground = null;
        imgBar = null;
        stepTable = null;
        selectOffsets = null;
        slotTileIdx = null;
        usedTileLog = null;
        handTileIdx = null;
        cellData = null;
        tileIndices = null;
        System.gc();
    }
}
