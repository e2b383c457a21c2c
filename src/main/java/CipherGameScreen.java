/*
 * Runs a diagonal bounce puzzle on a 10×10 grid. The grid's border holds 9, and its interior cells
 * are -1 (empty), 0 to 3 (targets counting hits) or 8 (blocks that vanish when hit). Each frame,
 * render draws the bar and board, runs the countdown and advances a state machine: open curtain,
 * pick cell, pick direction, slide, bounce, result flash, close curtain. press changes the cursor
 * and direction only in the picking states 3 and 4. load must run first so the images exist.
 * render returns resultCode: 0 or 1 when the run ends, 2 after the pause key, and 10 plus the
 * state after an exception.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CipherGameScreen implements Stage {

    /**
     * Compared with cursorSpeed. When they are equal, the bar shows extraCount and the run ends
     * after the first cleared level instead of going through every level.
     */
    private int mode;
    /**
     * Used only as the mode value that selects the single-level variant; nothing here reads it as
     * a speed.
     */
    private byte cursorSpeed = 30;
    private int screenWidth = GameCanvas.screenWidth;
    private int screenHeight = GameCanvas.screenHeight;
    /**
     * Returned by render on every frame. 999 is the value between results and is restored by load
     * and by command(999).
     */
    private int resultCode = 999;
    private boolean hintVisible = false;
    /**
     * Set by setState so that states 2, 8 and 9 can run one-time setup on their first frame. press
     * writes state 4 directly, which leaves this flag untouched.
     */
    private boolean stateChanged = false;
    private int levelIndex = 0;
    /**
     * Step of the frame loop: 0 does nothing, 1 resets the level, 2 opens the curtain, 3 picks a
     * cell, 4 picks a direction, 5 computes the slide, 6 animates it, 7 resolves the bounce, 8
     * flashes the result, 9 closes the curtain, 10 is final.
     */
    private int state;
    /**
     * Becomes true when a bounce leaves no interior cell at 0. State 8 uses it to choose the
     * success or failure frame.
     */
    public boolean levelCleared;
    /**
     * Count of cleared levels. It is shown in the bar and returned by getScore.
     */
    private int piecesPlaced;
    private int extraCount;
    /**
     * Lost on a timeout or on a throw that cannot bounce. Reaching 0 ends the run with resultCode
     * 0.
     */
    private int livesLeft;
    public int elapsedMs;
    public int timeLeftMs;
    public long nowMillis;
    /**
     * A value of 0 makes the next running frame restart the clock and zero GameCanvas.totalPlayMs.
     * Elapsed time subtracts that total, so time counted there is not charged against the limit.
     */
    public long startMillis = 1L;
    /**
     * 60 000 ms gives 60 seconds per attempt. The bar shows timeLeftMs / 1000.
     */
    public int timeLimitMs = 60000;
    /**
     * While true, the bar shows 0 and no time is charged. State 1 clears it, and a timeout sets it
     * again.
     */
    public boolean timerStopped = true;
    public Image barImage;
    public Image spriteSheet;
    public Image cameraImage;
    public Image numberImage;
    public Image ballImage;
    /**
     * Indexed [row][col]. 9 is border, -1 empty, 0 to 3 a target's hit count, 8 a block. 7 marks a
     * block hit on this frame; render draws it once and then empties the cell.
     */
    public int[][] board;
    /**
     * A target whose count reaches this value makes advanceCell return false, so the fourth hit on
     * one target fails the throw.
     */
    public int maxCellValue = 4;
    public int boardSize = 10;
    // Per level: cells set to 0, cells set to 8, and {hint cell, hint direction}
    public int[][][] levelData = {{{34, 56}, new int[0], {45, 3}}, {{18, 21, 38, 41, 58, 61, 78, 81}, new int[0], {62, 0}}, {{22, 36, 64}, {11, 13, 26, 31, 33, 35, 37, 46, 53, 55, 73, 75}, {45, 0}}, {{15, 44, 66, 81}, {12, 27, 62}, {23, 0}}, {{21, 27, 34, 41, 54, 57, 61, 67}, new int[0], {26, 0}}, {{25, 36, 41, 54, 58, 61, 83, 85}, {67}, {31, 0}}, {{22, 26, 33, 35, 55, 84, 86}, {11, 17, 53, 62}, {41, 0}}, {{27, 44, 77}, {32, 33, 34, 35, 36, 43, 45, 53, 54, 55, 62, 63, 64, 65, 66}, {47, 3}}};
    /**
     * Level cells are numbered row * boardSize + col. For example, 34 is row 3, column 4, and the
     * first level's hint {45, 3} marks row 4, column 5 with direction 3.
     */
    public int levelCount = levelData.length;
    public int cellSize = 20;
    /**
     * Eight interior cells of 20 pixels plus a 4-pixel frame on each side: 8 * 20 + 2 * 4 = 168.
     */
    public int boardPixels = 168;
    /**
     * Centres the board image plus one cell of margin on each side. The image itself is drawn one
     * cell in, at boardX + cellSize.
     */
    public int boardX = (screenWidth - boardPixels - 2 * cellSize) / 2;
    public int topBarY = 40;
    /**
     * The grid origin sits at the bottom of the 20-pixel bar that starts at topBarY.
     */
    public int gridY = topBarY + 20;
    public int sheetSrcY = 85;
    /**
     * sheetSrcY is the sprite-sheet row of the board image. sheetRowOffset is the y of the two
     * checkerboard rows of cell tiles, in which a tile's column is its cell value times cellSize.
     */
    public int sheetRowOffset = 25;
    // Column, row and diagonal direction of the piece
    public int[] cursor = {1, 1, 0};
    /**
     * cursor[2] holds the direction: 0 up-right, 1 down-right, 2 down-left, 3 up-left. It also
     * selects the piece and arrow frames. pathCol and pathRow are where the slide computed in
     * state 5 stops.
     */
    public int pathCol;
    public int pathRow;
    /**
     * Sheet y of the piece frames, one 20-pixel frame per direction.
     */
    public int pieceSrcY = 65;
    /**
     * The signs of the slide on each axis. Multiplied by stepSize, they give pieceSprite a step of
     * ±9 pixels per frame.
     */
    public int stepX;
    public int stepY;
    public int stepSize = 9;
    /**
     * Nudge the piece 4 pixels toward the wall it hits in states 7, 8 and 10. They stay 0 when the
     * piece sits on the interior edge in that direction.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    /**
     * Frames counted since state 2 or state 9 began.
     */
    public int tickCount = 0;
    /**
     * How far, in pixels, the curtain and the two ball halves are pulled apart from the centre: 0
     * is closed, boardPixels / 2 = 84 fully open.
     */
    public int shakeOffset = 0;
    public int ballSize = 84;
    /**
     * The 84-pixel ball is drawn as two 42-pixel halves, with its top at the vertical middle of
     * the board area.
     */
    public int ballY = topBarY + boardPixels / 2;
    public Animation cameraEffect;
    public MovingAnimation pieceSprite;

    /**
     * Both modes start with 3 lives; only the mode equal to cursorSpeed also sets extraCount to 1.
     * The board gets its border of 9 and an empty interior here, but the level's cells are placed
     * only in state 1.
     */
    public CipherGameScreen(int levelIndex, int mode) {
        this.levelIndex = levelIndex;
        this.mode = mode;
        if (mode == cursorSpeed) {
            livesLeft = 3;
            extraCount = 1;
        } else {
            livesLeft = 3;
        }

        board = new int[boardSize][boardSize];
        for (int row = 0; row < board.length; ++row) {
            for (int col = 0; col < board[0].length; ++col) {
                // The board is square, so mixing length and [0].length in these bounds still marks
                // exactly the outer ring.
                if (row == 0 || col == 0 || row == board[0].length - 1 || col == board.length - 1) {
                    board[row][col] = 9;
                } else {
                    board[row][col] = -1;
                }
            }
        }

        pieceSprite = new MovingAnimation();
        cameraEffect = new Animation();
        setState(0);
    }

    /**
     * Loads every image that render draws. If any load throws, the images from that call onward
     * stay null and only an error code is recorded.
     */
    public final void load() {
        try {
            resultCode = 999;
            cameraImage = Image.createImage("/camera_2.png");
            spriteSheet = Image.createImage("/Game_18_Cipher/Game_18_Cipher_a.png");
            barImage = Image.createImage("/bar.png");
            numberImage = Image.createImage("/number_00cc00b.png");
            ballImage = Image.createImage("/Game_18_Cipher/Game_18_Cipher_ball.png");
        } catch (Exception e) {
            System.out.println("Game_18_Cipher Create error:InitPauseDate");
            GameCanvas.errorCode = "G:InitPauseDate";
        }
    }

    public final int render(Graphics g) {
        try {
            TransitionEffects.fillRectColor(g, 0, 0, screenWidth, screenHeight, 0);
            TransitionEffects.fillRectColor(g, 0, 0, screenWidth, topBarY + 21, 0);
            TransitionEffects.drawImageClipped(g, barImage, 0, topBarY, 0, 0, 126, 21);
            TransitionEffects.fillRectColor(g, 0, topBarY + 20, screenWidth, 1, 0x999999);
            TransitionEffects.drawNumberRightAligned(g, barImage, 67, topBarY + 6, 0, 21, "" + piecesPlaced, 8, 10, 4);
            // The single-level mode shows extraCount where the other mode draws a fixed icon from
            // the bar image.
            if (mode == cursorSpeed) {
                TransitionEffects.drawNumberRightAligned(g, barImage, 99, topBarY + 6, 0, 21, "" + extraCount, 8, 10, 2);
            } else {
                TransitionEffects.drawImageClipped(g, barImage, 80, topBarY + 6, 80, 21, 16, 10);
            }

            // Lives are drawn from the right screen edge leftward, 22 pixels apart. A count above
            // 3 draws none.
            if (livesLeft <= 3) {
                for (int life = 0; life < livesLeft; ++life) {
                    TransitionEffects.drawImageClipped(g, barImage, screenWidth - (life + 1) * 22 - 3, topBarY + 1, 143, 1, 20, 18);
                }
            }

            if (timerStopped) {
                TransitionEffects.drawNumberLeftAligned(g, numberImage, (screenWidth - 28) / 2 + 30, topBarY + 2, 0, 0, "0", 14, 17, 2);
            } else {
                TransitionEffects.drawNumberLeftAligned(g, numberImage, (screenWidth - 28) / 2 + 30, topBarY + 2, 0, 0, "" + timeLeftMs / 1000, 14, 17, 2);
                nowMillis = System.currentTimeMillis();
                // State 1 sets startMillis to 0, so the first running frame restarts the clock
                // here and zeroes totalPlayMs, keeping earlier deductions from carrying into the
                // new attempt.
                if (startMillis == 0L) {
                    GameCanvas.totalPlayMs = 0L;
                    startMillis = System.currentTimeMillis();
                }

                // Example: 65 000 ms since the start with 5 000 ms in totalPlayMs gives elapsedMs
                // 60 000 and timeLeftMs 0, which stops the timer and costs a life below.
                elapsedMs = (int) (nowMillis - startMillis - GameCanvas.totalPlayMs);
                timeLeftMs = timeLimitMs - elapsedMs;
                if (timeLeftMs <= 0) {
                    timerStopped = true;
                    timeLeftMs = 0;
                    // The last life ends the run with result 0. Otherwise the failure sound plays
                    // and state 8 flashes the result before the level restarts.
                    --livesLeft;
                    if (livesLeft == 0) {
                        setState(10);
                        resultCode = 0;
                    } else {
                        SoundPlayer.stopAll();
                        GameOptions.playEffect(GameCanvas.failSmallMusic);
                        setState(8);
                    }
                }
            }

            TransitionEffects.drawImageClipped(g, spriteSheet, boardX + cellSize, gridY + cellSize, 0, sheetSrcY, boardPixels, boardPixels);

            for (int row = 0; row < board.length; ++row) {
                for (int col = 0; col < board[0].length; ++col) {
                    // Block cells get the block tile from column 4 of the cell-tile rows.
                    if (board[row][col] == 8) {
                        TransitionEffects.drawImageClipped(g, spriteSheet, boardX + 4 + col * cellSize, gridY + 4 + row * cellSize, 4 * cellSize, 2 * cellSize + sheetRowOffset, cellSize, cellSize);
                    }

                    // A 7 is a block removed by advanceCell on this frame. Its break tile is shown
                    // once and the cell is emptied, so later frames draw nothing there.
                    if (board[row][col] == 7) {
                        TransitionEffects.drawImageClipped(g, spriteSheet, boardX + 4 + col * cellSize, gridY + 4 + row * cellSize, 5 * cellSize, 2 * cellSize + sheetRowOffset, cellSize, cellSize);
                        board[row][col] = -1;
                    } else if (board[row][col] != -1) {
                        // Other values, including the border 9, take their tile column from the
                        // value and the row from checkerboard parity. Example: value 2 at row 3,
                        // column 4 gives x = 40 and y = 1 * 20 + 25 = 45.
                        TransitionEffects.drawImageClipped(g, spriteSheet, boardX + 4 + col * cellSize, gridY + 4 + row * cellSize, board[row][col] * cellSize, (row % 2 ^ col % 2) * cellSize + sheetRowOffset, cellSize, cellSize);
                    }
                }
            }

            // The curtain covers the board while it is idle, resetting, opening or closing. Two
            // black panels leave a gap of 2 * shakeOffset at the centre, and each panel edge gets
            // a white strip at most 4 pixels wide.
            if (state == 0 || state == 1 || state == 2 || state == 9) {
                TransitionEffects.fillRectColor(g, 0, gridY + cellSize, screenWidth / 2 - shakeOffset, boardPixels, 0);
                TransitionEffects.fillRectColor(g, screenWidth / 2 - shakeOffset, gridY + cellSize, shakeOffset > 4 ? 4 : shakeOffset, boardPixels, 0xFFFFFF);
                TransitionEffects.fillRectColor(g, screenWidth / 2 + shakeOffset, gridY + cellSize, screenWidth / 2 - shakeOffset, boardPixels, 0);
                TransitionEffects.fillRectColor(g, shakeOffset > 4 ? screenWidth / 2 + shakeOffset - 4 : screenWidth / 2, gridY + cellSize, shakeOffset > 4 ? 4 : shakeOffset, boardPixels, 0xFFFFFF);
            }

            // The two ball halves move outward by shakeOffset together with the curtain.
            TransitionEffects.drawImageClipped(g, ballImage, (screenWidth - ballSize) / 2 - shakeOffset, ballY, 0, 0, ballSize / 2, ballSize);
            TransitionEffects.drawImageClipped(g, ballImage, screenWidth / 2 + shakeOffset, ballY, ballSize / 2, 0, ballSize / 2, ballSize);
            switch (state) {
                case 0:
                default:
                    break;
                case 1:
                    // startMillis 0 makes the timer code above restart the full 60 seconds on the
                    // next frame.
                    timerStopped = false;
                    levelCleared = false;
                    startMillis = 0L;

                    // The grid is rebuilt first, so targets hit and blocks removed in the previous
                    // attempt are cleared before the level's cells are placed.
                    for (int row = 0; row < board.length; ++row) {
                        for (int col = 0; col < board[0].length; ++col) {
                            if (row == 0 || col == 0 || row == board[0].length - 1 || col == board.length - 1) {
                                board[row][col] = 9;
                            } else {
                                board[row][col] = -1;
                            }
                        }
                    }

                    for (int index = 0; index < levelData[levelIndex][0].length; ++index) {
                        // Each number splits into row n / 10 and column n % 10. For example, 56
                        // puts a 0 target at row 5, column 6.
                        board[levelData[levelIndex][0][index] / boardSize][levelData[levelIndex][0][index] % boardSize] = 0;
                    }

                    for (int index = 0; index < levelData[levelIndex][1].length; ++index) {
                        board[levelData[levelIndex][1][index] / boardSize][levelData[levelIndex][1][index] % boardSize] = 8;
                    }

                    setState(2);
                    break;
                case 2:
                    // tickCount restarts only on the first frame after setState. shakeOffset then
                    // grows 0, 9, 18 and so on, and is clamped to 84 on the eleventh frame, where
                    // tick 10 gives 90.
                    if (stateChanged) {
                        stateChanged = false;
                        tickCount = 0;
                    }

                    shakeOffset = tickCount * 9;
                    ++tickCount;
                    if (shakeOffset >= boardPixels / 2) {
                        shakeOffset = boardPixels / 2;
                        setState(3);
                    }
                    break;
                case 3:
                    // The piece follows the cursor. The hint shows the level's hint cell with a
                    // 24×25 arrow frame, shifted by -2 and -3 to centre it on the 20-pixel cell.
                    TransitionEffects.drawImageClipped(g, spriteSheet, boardX + 4 + cursor[0] * cellSize, gridY + 4 + cursor[1] * cellSize, cursor[2] * cellSize, pieceSrcY, cellSize, cellSize);
                    if (hintVisible) {
                        TransitionEffects.drawImageClipped(g, spriteSheet, boardX + 4 + levelData[levelIndex][2][0] % boardSize * cellSize - 2, gridY + 4 + levelData[levelIndex][2][0] / boardSize * cellSize - 3, levelData[levelIndex][2][1] * 24, 0, 24, 25);
                    }
                    break;
                case 4:
                    // In state 4 the arrow for the chosen direction is drawn under the piece.
                    TransitionEffects.drawImageClipped(g, spriteSheet, boardX + 4 + cursor[0] * cellSize - 2, gridY + 4 + cursor[1] * cellSize - 3, cursor[2] * 24, 0, 24, 25);
                    TransitionEffects.drawImageClipped(g, spriteSheet, boardX + 4 + cursor[0] * cellSize, gridY + 4 + cursor[1] * cellSize, cursor[2] * cellSize, pieceSrcY, cellSize, cellSize);
                    break;
                case 5:
                    setState(6);
                    // The slide starts from the chosen cell. Both branches below set the final
                    // state.
                    pathCol = cursor[0];
                    pathRow = cursor[1];
                    // Slide diagonally while the cells ahead are free
                    switch (cursor[2]) {
                        case 0:
                            // Moving up-right needs the cell above, the cell to the right and the
                            // diagonal cell all empty, so the piece never slips between two cells
                            // that touch only at a corner. The border of 9 ends every loop before
                            // an index leaves the array.
                            while (board[pathRow - 1][pathCol] == -1 && board[pathRow - 1][pathCol + 1] == -1 && board[pathRow][pathCol + 1] == -1) {
                                ++pathCol;
                                --pathRow;
                            }

                            stepX = 1;
                            stepY = -1;
                            break;
                        case 1:
                            // The same three-cell test, mirrored for down-right: right,
                            // below-right and below.
                            while (board[pathRow][pathCol + 1] == -1 && board[pathRow + 1][pathCol + 1] == -1 && board[pathRow + 1][pathCol] == -1) {
                                ++pathCol;
                                ++pathRow;
                            }

                            stepX = 1;
                            stepY = 1;
                            break;
                        case 2:
                            // The same test for down-left: below, below-left and left.
                            while (board[pathRow + 1][pathCol] == -1 && board[pathRow + 1][pathCol - 1] == -1 && board[pathRow][pathCol - 1] == -1) {
                                --pathCol;
                                ++pathRow;
                            }

                            stepX = -1;
                            stepY = 1;
                            break;
                        case 3:
                            // The same test for up-left: left, above-left and above.
                            while (board[pathRow][pathCol - 1] == -1 && board[pathRow - 1][pathCol - 1] == -1 && board[pathRow - 1][pathCol] == -1) {
                                --pathCol;
                                --pathRow;
                            }

                            stepX = -1;
                            stepY = -1;
                    }

                    // No free cell ahead means the piece bounces where it stands, without
                    // animation.
                    if (pathCol == cursor[0] && pathRow == cursor[1]) {
                        setState(7);
                    } else {
                        setState(6);
                        // The sprite starts at the chosen cell's pixel position, and state 6 moves
                        // it toward the stop cell.
                        pieceSprite.startAt(boardX + 4 + cursor[0] * cellSize, gridY + 4 + cursor[1] * cellSize);
                    }

                    TransitionEffects.drawImageClipped(g, spriteSheet, boardX + 4 + cursor[0] * cellSize + offsetX * 4, gridY + 4 + cursor[1] * cellSize + offsetY * 4, cursor[2] * cellSize, pieceSrcY, cellSize, cellSize);
                    break;
                case 6:
                    // Once moveAndDraw returns 2 or more, the cursor adopts the stop cell and
                    // state 7 resolves the bounce.
                    if (pieceSprite.moveAndDraw(g, spriteSheet, new int[][]{{cursor[2] * cellSize, pieceSrcY, 1}}, cellSize, cellSize, boardX + 4 + pathCol * cellSize, gridY + 4 + pathRow * cellSize, stepSize * stepX, stepSize * stepY) >= 2) {
                        cursor[0] = pathCol;
                        cursor[1] = pathRow;
                        setState(7);
                    }
                    break;
                case 7:
                    // Each nudge is skipped when the piece is on interior row or column 1 or 8 in
                    // the direction of travel, where the next cell is the border.
                    offsetX = 0;
                    offsetY = 0;
                    switch (cursor[2]) {
                        case 0:
                            if (cursor[0] != 8 && cursor[1] != 1) {
                                offsetX = 1;
                                offsetY = -1;
                            }
                            break;
                        case 1:
                            if (cursor[0] != 8 && cursor[1] != 8) {
                                offsetX = 1;
                                offsetY = 1;
                            }
                            break;
                        case 2:
                            if (cursor[0] != 1 && cursor[1] != 8) {
                                offsetX = -1;
                                offsetY = 1;
                            }
                            break;
                        case 3:
                            if (cursor[0] != 1 && cursor[1] != 1) {
                                offsetX = -1;
                                offsetY = -1;
                            }
                    }

                    TransitionEffects.drawImageClipped(g, spriteSheet, boardX + 4 + cursor[0] * cellSize + offsetX * 4, gridY + 4 + cursor[1] * cellSize + offsetY * 4, cursor[2] * cellSize, pieceSrcY, cellSize, cellSize);
                    // An impact tile is drawn half a cell toward the direction of travel, but only
                    // when the piece was nudged.
                    if (offsetX != 0 && offsetY != 0) {
                        TransitionEffects.drawImageClipped(g, spriteSheet, boardX + 4 + cursor[0] * cellSize + offsetX * cellSize / 2, gridY + 4 + cursor[1] * cellSize + offsetY * cellSize / 2, 5 * cellSize, 2 * cellSize + sheetRowOffset, cellSize, cellSize);
                    }

                    // Hit the blocking cell and bounce to a new direction
                    int direction = 0;
                    // direction is a flag set to 1 once the hit cell allows a bounce. Of the three
                    // cells ahead, the two side cells are tested before the corner, and only the
                    // first non-empty one counts. A wall above or below flips the vertical sign
                    // (up-right becomes down-right). A wall beside flips the horizontal sign
                    // (up-right becomes up-left). A lone corner reverses the piece (up-right
                    // becomes down-left).
                    switch (cursor[2]) {
                        case 0:
                            if (board[pathRow - 1][pathCol] != -1) {
                                if (this.advanceCell(pathRow - 1, pathCol)) {
                                    cursor[2] = 1;
                                    direction = 1;
                                }
                            } else if (board[pathRow][pathCol + 1] != -1) {
                                if (this.advanceCell(pathRow, pathCol + 1)) {
                                    cursor[2] = 3;
                                    direction = 1;
                                }
                            } else if (board[pathRow - 1][pathCol + 1] != -1 && this.advanceCell(pathRow - 1, pathCol + 1)) {
                                cursor[2] = 2;
                                direction = 1;
                            }
                            break;
                        case 1:
                            if (board[pathRow][pathCol + 1] != -1) {
                                if (this.advanceCell(pathRow, pathCol + 1)) {
                                    cursor[2] = 2;
                                    direction = 1;
                                }
                            } else if (board[pathRow + 1][pathCol] != -1) {
                                if (this.advanceCell(pathRow + 1, pathCol)) {
                                    cursor[2] = 0;
                                    direction = 1;
                                }
                            } else if (board[pathRow + 1][pathCol + 1] != -1 && this.advanceCell(pathRow + 1, pathCol + 1)) {
                                cursor[2] = 3;
                                direction = 1;
                            }
                            break;
                        case 2:
                            if (board[pathRow + 1][pathCol] != -1) {
                                if (this.advanceCell(pathRow + 1, pathCol)) {
                                    cursor[2] = 3;
                                    direction = 1;
                                }
                            } else if (board[pathRow][pathCol - 1] != -1) {
                                if (this.advanceCell(pathRow, pathCol - 1)) {
                                    cursor[2] = 1;
                                    direction = 1;
                                }
                            } else if (board[pathRow + 1][pathCol - 1] != -1 && this.advanceCell(pathRow + 1, pathCol - 1)) {
                                cursor[2] = 0;
                                direction = 1;
                            }
                            break;
                        case 3:
                            if (board[pathRow][pathCol - 1] != -1) {
                                if (this.advanceCell(pathRow, pathCol - 1)) {
                                    cursor[2] = 0;
                                    direction = 1;
                                }
                            } else if (board[pathRow - 1][pathCol] != -1) {
                                if (this.advanceCell(pathRow - 1, pathCol)) {
                                    cursor[2] = 2;
                                    direction = 1;
                                }
                            } else if (board[pathRow - 1][pathCol - 1] != -1 && this.advanceCell(pathRow - 1, pathCol - 1)) {
                                cursor[2] = 1;
                                direction = 1;
                            }
                    }

                    // A bounce clears the level only when no interior cell still holds 0.
                    // Otherwise state 5 slides again from the current cell in the new direction.
                    if (direction != 0) {
                        levelCleared = true;

                        for (int row = 1; row < board.length - 1; ++row) {
                            for (int col = 1; col < board[0].length - 1; ++col) {
                                if (board[row][col] == 0) {
                                    levelCleared = false;
                                    break;
                                }
                            }
                        }

                        if (!levelCleared) {
                            setState(5);
                            break;
                        }

                        // The mode equal to cursorSpeed ends after one cleared level. The other
                        // mode continues until levelIndex reaches levelCount, then ends with
                        // result 1.
                        ++piecesPlaced;
                        ++levelIndex;
                        if (mode == cursorSpeed) {
                            setState(10);
                            resultCode = 1;
                        } else if (levelIndex == levelCount) {
                            setState(10);
                            resultCode = 1;
                        } else {
                            SoundPlayer.stopAll();
                            GameOptions.playEffect(GameCanvas.succeedSmallMusic);
                            setState(8);
                        }
                        break;
                    }

                    // The slide always stops beside a non-empty cell, so reaching this point means
                    // advanceCell returned false: a target reached maxCellValue. That costs a
                    // life, and the same level restarts after the flash unless no lives remain.
                    --livesLeft;
                    if (livesLeft == 0) {
                        setState(10);
                        resultCode = 0;
                        break;
                    }

                    SoundPlayer.stopAll();
                    GameOptions.playEffect(GameCanvas.failSmallMusic);
                    setState(8);
                    break;
                case 8:
                    if (stateChanged) {
                        stateChanged = false;
                        // The camera animation restarts on entry so the flash begins at its first
                        // frame.
                        cameraEffect.start();
                    }

                    // Frame 0 of cameraImage marks success and frame 1 failure. The frame list
                    // alternates it three times with source x -49, 3 ticks each. When drawFrame
                    // returns 1, state 9 closes the curtain.
                    int resultFrame = levelCleared ? 0 : 1;
                    TransitionEffects.drawImageClipped(g, spriteSheet, boardX + 4 + cursor[0] * cellSize + offsetX * 4, gridY + 4 + cursor[1] * cellSize + offsetY * 4, cursor[2] * cellSize, pieceSrcY, cellSize, cellSize);
                    if (1 == cameraEffect.drawFrame(g, cameraImage, (screenWidth - 49) / 2, (screenHeight - 49) / 2, new int[][]{{-49, 0, 3}, {resultFrame * 49, 0, 3}, {-49, 0, 3}, {resultFrame * 49, 0, 3}, {-49, 0, 3}, {resultFrame * 49, 0, 3}}, 49, 49)) {
                        setState(9);
                    }
                    break;
                case 9:
                    if (stateChanged) {
                        stateChanged = false;
                        tickCount = 0;
                    }

                    // The mirror of state 2: 84, 75 and so on down to 0. State 1 then reloads
                    // levelIndex, which is the next level after a success or the same level after
                    // a failure.
                    shakeOffset = boardPixels / 2 - tickCount * 9;
                    ++tickCount;
                    if (shakeOffset <= 0) {
                        shakeOffset = 0;
                        setState(1);
                    }
                    break;
                case 10:
                    // Final state: the piece stays drawn while render keeps returning result 0 or
                    // 1.
                    TransitionEffects.drawImageClipped(g, spriteSheet, boardX + 4 + cursor[0] * cellSize + offsetX * 4, gridY + 4 + cursor[1] * cellSize + offsetY * 4, cursor[2] * cellSize, pieceSrcY, cellSize, cellSize);
            }
        } catch (Exception e) {
            System.out.println(" gameState=" + state);
            // Any exception during a frame becomes resultCode 10 plus the state in which it
            // happened.
            resultCode = 10 + state;
        }

        return resultCode;
    }

    /**
     * Records a hit on board[row][col] and reports whether the piece may bounce off it. A block
     * (8) becomes 7 and, like the border 9, returns true without counting. A target from 0 to 3 is
     * incremented, and reaching maxCellValue returns false. For example, a target at 0 becomes 1
     * and allows the bounce; a target at 3 becomes 4 and fails.
     */
    public final boolean advanceCell(int row, int col) {
        boolean canAdvance = true;
        if (board[row][col] == 8) {
            board[row][col] = 7;
        }

        if (board[row][col] > -1 && board[row][col] < maxCellValue) {
            board[row][col]++;
            if (board[row][col] == maxCellValue) {
                canAdvance = false;
            }
        }

        return canAdvance;
    }

    /**
     * Takes a key code and a pointer position in one call. Only states 3 and 4 react, apart from
     * key 6. The codes 50, 56, 52, 54 and 53 are the MIDP codes for the number keys 2, 8, 4, 6 and
     * 5.
     */
    public final void press(int keyCode, int pointerX, int pointerY) {
        switch (keyCode) {
            case 1:
            case 50:
                if (state == 3) {
                    // In state 3 the cursor moves within interior rows 1 to 8 and wraps, so up
                    // from row 1 goes to row 8.
                    --cursor[1];
                    if (cursor[1] <= 0) {
                        cursor[1] = 8;
                    }
                }

                if (state == 4) {
                    // In state 4, up turns a downward direction into the upward one on the same
                    // side: 1 to 0, 2 to 3.
                    if (cursor[2] == 1) {
                        cursor[2] = 0;
                    } else if (cursor[2] == 2) {
                        cursor[2] = 3;
                    }
                }
                break;
            case 2:
            case 56:
                if (state == 3) {
                    ++cursor[1];
                    if (cursor[1] >= 9) {
                        cursor[1] = 1;
                    }
                }

                if (state == 4) {
                    // Down turns an upward direction into the downward one on the same side: 0 to
                    // 1, 3 to 2.
                    if (cursor[2] == 0) {
                        cursor[2] = 1;
                    } else if (cursor[2] == 3) {
                        cursor[2] = 2;
                    }
                }
                break;
            case 3:
            case 52:
                if (state == 3) {
                    --cursor[0];
                    if (cursor[0] <= 0) {
                        cursor[0] = 8;
                    }
                }

                if (state == 4) {
                    // Left keeps the vertical half and points left: 0 to 3, 1 to 2.
                    if (cursor[2] == 0) {
                        cursor[2] = 3;
                    } else if (cursor[2] == 1) {
                        cursor[2] = 2;
                    }
                }
                break;
            case 4:
            case 54:
                if (state == 3) {
                    ++cursor[0];
                    if (cursor[0] >= 9) {
                        cursor[0] = 1;
                    }
                }

                if (state == 4) {
                    // Right keeps the vertical half and points right: 3 to 0, 2 to 1.
                    if (cursor[2] == 3) {
                        cursor[2] = 0;
                    } else if (cursor[2] == 2) {
                        cursor[2] = 1;
                    }
                }
                break;
            case 5:
            case 53:
                // Only an empty cell can take the piece. state is written directly, so
                // stateChanged stays as it was.
                if (state == 3 && board[cursor[1]][cursor[0]] == -1) {
                    state = 4;
                    break;
                }

                if (state == 4) {
                    setState(5);
                }
                break;
            case 6:
                // The pause key stamps the pause start time on GameCanvas and reports 2 through
                // resultCode until command(999) resets it.
                GameCanvas.pauseStartMs = System.currentTimeMillis();
                resultCode = 2;
        }

        // Pointer positions inside the 8×8 interior map to grid indices by (p - (boardX + 4)) /
        // cellSize, with the border counted as index 0.
        if (pointerX >= boardX + cellSize + 4 && pointerX <= boardX + cellSize + 4 + 8 * cellSize && pointerY >= gridY + cellSize + 4 && pointerY <= gridY + cellSize + 4 + 8 * cellSize) {
            if (state == 3) {
                // The first tap on a cell moves the cursor there, and a second tap on the same
                // empty cell confirms it.
                if (cursor[0] != (pointerX - (boardX + 4)) / cellSize || cursor[1] != (pointerY - (gridY + 4)) / cellSize) {
                    cursor[0] = (pointerX - (boardX + 4)) / cellSize;
                    cursor[1] = (pointerY - (gridY + 4)) / cellSize;
                    return;
                }

                if (board[cursor[1]][cursor[0]] == -1) {
                    state = 4;
                    return;
                }
            } else if (state == 4) {
                // A tap on one of the four diagonal neighbours sets that direction and launches.
                // For example, with the cursor at column 3, row 5, a tap in column 4, row 4 gives
                // direction 0.
                int col = (pointerX - (boardX + 4)) / cellSize;
                int row = (pointerY - (gridY + 4)) / cellSize;
                if (col == cursor[0] + 1) {
                    if (row == cursor[1] + 1) {
                        cursor[2] = 1;
                        this.setState(5);
                        return;
                    }

                    if (row == cursor[1] - 1) {
                        cursor[2] = 0;
                        this.setState(5);
                        return;
                    }
                } else if (col == cursor[0] - 1) {
                    if (row == cursor[1] + 1) {
                        cursor[2] = 2;
                        this.setState(5);
                        return;
                    }

                    if (row == cursor[1] - 1) {
                        cursor[2] = 3;
                        this.setState(5);
                        return;
                    }
                }
            }
        }
    }

    public final void hold(int keyCode) {
    }

    public final void release(int keyCode) {
    }

    /**
     * Every transition except the two direct writes in press marks stateChanged, so the new state
     * can run its one-time setup.
     */
    public final void setState(int newState) {
        state = newState;
        stateChanged = true;
    }

    public final int getScore() {
        return piecesPlaced;
    }

    /**
     * 9 shows the hint arrow in state 3, -1 hides it, and 999 resets resultCode so that render
     * stops returning an earlier value such as 2.
     */
    public final void command(int command) {
        if (command == 9) {
            hintVisible = true;
        }

        if (command == -1) {
            hintVisible = false;
        }

        if (command == 999) {
            resultCode = 999;
        }
    }

    /**
     * Drops the images and the level table and requests a collection. render and the state-1 reset
     * read these fields, so nothing should be drawn after this call.
     */
    public final void dispose() {
        spriteSheet = null;
        barImage = null;
        cameraImage = null;
        cameraEffect = null;
        numberImage = null;
        ballImage = null;
        levelData = (int[][][]) null;
        System.gc();
    }
}
