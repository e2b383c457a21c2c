/*
 * A side-scrolling cave game in which a bird falls under rising downward speed and a key pushes it
 * up, while walls and stacked blocks scroll left past it. The walls live in a ring buffer of
 * columns indexed from head. Each call to render advances the simulation only while gameState is
 * 2, then draws the frame, and returns a result code: 999 to keep going, 0 on a crash, 1 when time
 * runs out, 2 on a pause key, or 10 plus the state on an exception. The bird starts resting on a
 * block; hold moves state 1 to play, and press, hold and release all change velocity, which render
 * adds to birdY each frame. load must run before drawing, and dispose drops the images and buffer.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BirdGame implements Stage {

    // Mode codes: 30 = timed, 33 = endless.
    private int mode;
    private byte modeTimed = 30;
    private byte modeEndless = 33;

    /**
     * Screen size is copied once when the object is built, so later changes in GameCanvas are not
     * seen here.
     */
    private int width = GameCanvas.screenWidth;
    private int height = GameCanvas.screenHeight;
    private int screenResult = 999;
    private boolean paused = false;

    // Difficulty level, capped at maxLevel in endless mode.
    private int level = 0;
    private int maxLevel = 5;

    public int gameState; // 1=waiting for key 2=play 3=crashed 4=time up
    private int seconds;
    public int elapsed;
    public long now;
    public long startTime;
    public int timeLimit;
    public int lastKeyCode;

    public Image blockImage;
    public Image rockImage;
    public Image birdImage;
    public Image barImage;

    public int blockSize = 11;

    // Columns between floating blocks, and columns added since the last one.
    public int gapInterval = 0;
    public int gapCount = 0;

    public int columnWidth = 23;
    public int rockHeight = 61;

    public int birdWidth = 32;
    public int birdHeight = 32;

    public int scrollX;
    public int offsetY;
    public int birdX = 30;
    public int birdY;
    public int velocity;
    public int maxVelocity = 15;
    public int columnSpan;   // vertical wall spacing at the current level
    public int gapSize;

    // Ring buffer of wall columns: [topHeight, bottomY, blockY, blockCount].
    // topHeight/bottomY/blockY == -99 marks an unused slot.
    public int[][] columns;
    public int head;            // index of the leftmost (oldest) column
    public int columnsFilled;   // number of live columns
    public int gravity = -7;
    /**
     * One more column than fits across the screen, e.g. width 176 gives 176 / 23 + 1 = 8, so the
     * buffer holds 16 slots.
     */
    public int columnCount = width / columnWidth + 1;
    public int firstVisible;
    public int lastVisible;

    public Animation birdSprite;
    public int barY = 11;

    public int rockRepeat;
    public int deathFrames;

    public BirdGame(int level, int modeSelection) {
        this.level = level;
        mode = modeSelection;
        columns = new int[columnCount * 2][4];

        // Reset all columns
        for (int i = 0; i < columns.length; i++) {
            columns[i][0] = -99;
            columns[i][1] = -99;
            columns[i][2] = -99;
            columns[i][3] = -99;
        }

        // For example, level 0 gives 30000 ms and level 2 gives 36000 ms; endless mode also uses
        // this as the length of each level step.
        timeLimit = (level * 3 + 30) * 1000; // scales with level
        head = 0;
        columnsFilled = 0;

        applyDifficulty();

        // Fill the first columnCount columns with flat walls (top=0, bottom at full span)
        for (int i = 0; i < columnCount; i++) {
            columns[i][0] = 0;
            columns[i][1] = columns[i][0] + columnSpan;
            columns[i][2] = -99;
            columns[i][3] = -99;
            columnsFilled++;
        }

        // Place a single block in the bird's starting column; the bird rests on it
        int birdCol = birdX / columnWidth;
        // With birdX 30 this gives 30 / 23 = 1, and since 30 % 23 is 7 it becomes column 2.
        if (birdX % columnWidth != 1) birdCol++;

        // At level 0 the bottom is 190, so the block sits at 190 - 11 - 50 = 129, and the bird set
        // below has its feet exactly on it, since 97 + 32 = 129.
        columns[birdCol][2] = columns[birdCol][1] - blockSize - 50;
        columns[birdCol][3] = 1;

        birdY = columns[0][1] - birdHeight - blockSize - 50;

        birdSprite = new Animation();
        birdSprite.start();

        gameState = 0;
    }

    // Scale wall span, block cadence, block stack height and top height range
    // from the current level.
    public final void applyDifficulty() {
        // Level 0 gives span 190, a block every 10 columns, stacks of 1 and gapSize 50; level 5
        // gives 180, 7, 3 and 60; from level 6 gapSize is held at rockHeight.
        columnSpan = 190 - level * 2;
        gapInterval = 10 - (level + 1) / 2;
        rockRepeat = 1 + level / 2;
        gapSize = 50 + level * 2;
        if (gapSize > rockHeight) {
            gapSize = rockHeight;
        }
    }

    public final void load() {
        System.out.println("q41");

        try {
            // Resetting to 999 first means a new run does not start with a stale result code.
            screenResult = 999;
            blockImage = Image.createImage("/Game_17_Bird/Game_17_Bird_block.png");
            rockImage = Image.createImage("/Game_17_Bird/Game_17_Bird_rock.png");
            barImage = Image.createImage("/bar.png");
            birdImage = Image.createImage("/Game_17_Bird/Game_17_Bird_leon.png");
        } catch (Exception e) {
            System.out.println("Game_17_Bird Create error:InitPauseDate");
            // Loading failures are not rethrown; the images stay null and the error is only
            // reported through this code.
            GameCanvas.errorCode = "G:InitPauseDate";
        }
    }

    // Main game step: timer, physics, collisions, drawing.
    public final int render(Graphics g) {
        try {
            switch (gameState) {
                case 2:
                    now = System.currentTimeMillis();

                    if (startTime == 0) {
                        // On the first play frame the clock starts, and GameCanvas.totalPlayMs is
                        // zeroed so that the subtraction below starts from zero.
                        GameCanvas.totalPlayMs = 0;
                        startTime = now;
                    }

                    elapsed = (int) (now - startTime - GameCanvas.totalPlayMs);

                    if (mode == modeTimed) {
                        if (elapsed > timeLimit) {
                            elapsed = timeLimit;
                            deathFrames = 0;
                            gameState = 4;
                            screenResult = 1;
                        }
                    } else if (mode == modeEndless && level < maxLevel) {
                        // The level goes up each time elapsed passes another whole timeLimit, e.g.
                        // with 30000 ms, level 1 begins at 30000 ms and level 2 once elapsed /
                        // 30000 exceeds 1.
                        if (elapsed / timeLimit > level) {
                            level++;
                            applyDifficulty();
                            if (level >= maxLevel) level = maxLevel;
                        }
                    }

                    // Apply gravity to bird
                    if (velocity < maxVelocity) {
                        // Positive velocity moves the bird down, so this adds one pixel per frame
                        // of downward speed, up to 15.
                        velocity++;
                    }
                    birdY += velocity;

                    // Scroll columns
                    scrollX += gravity;

                    // Check if we need to recycle a column (when a full column has scrolled off)
                    if (-scrollX > columnWidth) {
                        columns[head][0] = -99;
                        columns[head][1] = -99;
                        columns[head][2] = -99;
                        columns[head][3] = -99;

                        // After four frames scrollX is -28; 28 / 23 moves head one slot on, drops
                        // one live column and leaves scrollX at -5, so drawing stays continuous.
                        head = wrapIndex(head, (-scrollX) / columnWidth);
                        columnsFilled -= (-scrollX) / columnWidth;
                        scrollX += columnWidth;

                        // Add new wall columns at the right
                        if (columnsFilled <= columnCount) {
                            int lastHeight = columns[wrapIndex(head, columnsFilled - 1)][0];
                            int nextHeight = TransitionEffects.randomInt(gapSize);
                            int span;

                            // Pick a run length shorter than columnCount
                            span = columnCount;
                            while (span >= columnCount) {
                                span = 7 - level + TransitionEffects.randomInt(12);
                            }
                            // Rounds the step up when it does not divide evenly, e.g. from 0
                            // toward 30 over 8 columns gives 30 / 8 = 3 with remainder 6, so 4 per
                            // column, ending at 32.
                            int stepHeight = (nextHeight - lastHeight) / span;
                            if ((nextHeight - lastHeight) % span != 0) {
                                stepHeight++;
                            }

                            // Append span columns, stepping the top height toward nextHeight
                            for (int i = 0; i < span; i++) {
                                int columnIdx = wrapIndex(head, columnsFilled);
                                // Each new top is built from the previous live column, so heights
                                // change in even steps rather than jumping.
                                columns[columnIdx][0] = columns[wrapIndex(head, columnsFilled - 1)][0] + stepHeight;
                                columns[columnIdx][1] = columns[columnIdx][0] + columnSpan;
                                columns[columnIdx][2] = -99;
                                columns[columnIdx][3] = -99;
                                columnsFilled++;

                                gapCount++;
                                if (gapCount >= gapInterval) {
                                    // Subtracting rather than zeroing keeps any surplus, so blocks
                                    // keep a steady cadence when gapInterval drops between levels.
                                    gapCount -= gapInterval;

                                    int minY1 = columns[columnIdx][0] + rockHeight + birdHeight;

                                    // The stack starts at least a bird height below the top rock,
                                    // and the random part leaves room below it; at level 0 that
                                    // range is 190 - 61 - 64 = 65.
                                    columns[columnIdx][2] = minY1 + TransitionEffects.randomInt(columnSpan - rockHeight - 2 * birdHeight);
                                    columns[columnIdx][3] = rockRepeat;
                                }
                            }
                        }
                    }

                    // Both bounds round up to a column index, e.g. scrollX -5 gives 35 / 23 = 1
                    // remainder 12, so 2, and (35 + 32) / 23 = 2 remainder 21, so 3, which tests
                    // just column 2.
                    firstVisible = (birdX - scrollX) / columnWidth;
                    if ((birdX - scrollX) % columnWidth != 0) {
                        firstVisible++;
                    }
                    lastVisible = (birdX - scrollX + birdWidth) / columnWidth;
                    if ((birdX - scrollX + birdWidth) % columnWidth != 0) {
                        lastVisible++;
                    }

                    if (paused) break;

                    // Check for collisions with walls
                    for (int offset = 0; offset < lastVisible - firstVisible; offset++) {
                        int idx = wrapIndex(head, firstVisible + offset);
                        // Each edge allows 5 pixels of overlap before counting as a hit.
                        if (columns[idx][0] + rockHeight > birdY + 5 ||
                                columns[idx][1] < birdY + birdHeight - 5) {
                            // Hit wall - game over
                            gameState = 3;
                            screenResult = 0;
                            // This break leaves only the column loop; the frame is still drawn
                            // with the crashed bird.
                            break;
                        }

                        // Check for collision with floating blocks
                        if (columns[idx][2] < birdY + birdHeight - 5) {
                            if (columns[idx][2] + columns[idx][3] * blockSize > birdY + 5) {
                                // Hit a block - game over
                                gameState = 3;
                                screenResult = 0;
                                break;
                            }
                        }
                    }
                    break;
            }

            // Clear the background
            TransitionEffects.fillRectColor(g, 0, 0, width, height, 0x6EC1E1);

            // Draw rocks
            for (int i = 0; i < columnsFilled; i++) {
                int colIdx = wrapIndex(head, i);

                // Draw top rock
                TransitionEffects.drawImageClipped(g, rockImage, scrollX + i * columnWidth - 22, offsetY + columns[colIdx][0], 0, 0, 66, rockHeight);
                // Draw bottom rock
                TransitionEffects.drawImageClipped(g, rockImage, scrollX + i * columnWidth - 22, offsetY + columns[colIdx][1], 66, 0, 66, rockHeight);

                // Draw blocks
                if (columns[colIdx][2] != -99) {
                    for (int blockRow = 0; blockRow < columns[colIdx][3]; blockRow++) {
                        TransitionEffects.drawImageClipped(g, blockImage, scrollX + i * columnWidth,
                                offsetY + columns[colIdx][2] + blockRow * blockSize, 0, 0, blockSize, blockSize);
                    }
                }
            }

            // Draw bird
            switch (gameState) {
                case 0:
                case 1:
                    TransitionEffects.drawImageClipped(g, birdImage, birdX, birdY + offsetY + 4, 0, 0, birdWidth, birdHeight + 5);
                    break;
                case 2:
                    int[][] birdClips = new int[2][];
                    // Two flap frames come from source x 0 and birdWidth; the crash frame below
                    // uses 2 * birdWidth.
                    birdClips[0] = new int[]{0, 0, 1};
                    birdClips[1] = new int[]{birdWidth, 0, 1};
                    birdSprite.drawFrame(g, birdImage, birdX, birdY + offsetY, birdClips, birdWidth, birdHeight);
                    break;
                case 3:
                    TransitionEffects.drawImageClipped(g, birdImage, birdX, birdY + offsetY - 2, 2 * birdWidth, 0, birdWidth, birdHeight + 5);
                    break;
                case 4:
                    deathFrames++;
                    // The time-up bird drifts 6 pixels right and 3 up each frame, counted from
                    // deathFrames, which is reset when time runs out.
                    TransitionEffects.drawImageClipped(g, birdImage, birdX + 6 * deathFrames, birdY + offsetY - 3 * deathFrames, birdWidth, 0, birdWidth, birdHeight + 5);
                    break;
            }

            // Draw top bar background
            TransitionEffects.fillRectColor(g, 0, 0, width, offsetY + gapSize + 5, 0x000000);

            // Draw time bar at the bottom of the top bar
            barY = offsetY + gapSize + 5 - 21;
            TransitionEffects.drawImageClipped(g, barImage, 0, barY, 0, 0, 126, 21);
            // Draw elapsed seconds
            TransitionEffects.drawNumberRightAligned(g, barImage, 67, barY + 6, 0, 21, elapsed / 1000 + "", 8, 10, 4);
            // Timed mode shows the time limit, endless mode an icon from the bar image.
            if (mode == modeTimed) {
                TransitionEffects.drawNumberRightAligned(g, barImage, 99, barY + 6, 0, 21, timeLimit / 1000 + "", 8, 10, 2);
            } else {
                TransitionEffects.drawImageClipped(g, barImage, 80, barY + 6, 80, 21, 16, 10);
            }

            // Draw bottom bar background
            TransitionEffects.fillRectColor(g, 0, offsetY + columnSpan + rockHeight, width, height - (offsetY + columnSpan + rockHeight - 5), 0x000000);

            // Draw "is paused" spot
            if (paused) {
                TransitionEffects.fillRectColor(g, width - 7, 2, 5, 5, 0xFFFF00);
            }
        } catch (Exception ex) {
            System.out.println(" gameState=" + gameState);
            // A failure during the frame is reported as 10 plus the state, e.g. 12 during play.
            screenResult = 10 + gameState;
        }

        return screenResult;
    }

    // Wrap index into the ring buffer, allowing negative offsets.
    public final int wrapIndex(int idx, int offset) {
        int result;
        if (offset >= 0) {
            result = idx + offset;
            while (result >= columns.length) result -= columns.length;
        } else {
            result = idx + offset;
            while (result < 0) result += columns.length;
        }
        return result;
    }

    // Key press: jolt the bird upward, or pause on key 6.
    public final void press(int key, int eventType, int state) {
        switch (key) {
            case 5:
            case 53:
                // A tap sets a fixed upward speed instead of adding to the current one.
                velocity = -3;
                break;
            case 6:
                GameCanvas.pauseStartMs = System.currentTimeMillis();
                // The result code 2 asks the caller to pause, and the time the pause started is
                // stored in GameCanvas.
                screenResult = 2;
                break;
            case 7:
                break;
        }
    }

    // Starts play, or boosts the bird upward while playing.
    public final void hold(int key) {
        lastKeyCode = key;
        switch (lastKeyCode) {
            case 5:
            case 53:
                switch (gameState) {
                    case 1:
                        gameState = 2;
                        break;
                    case 2:
                        // Holding the key speeds the climb by 2 each call, stopping at -15.
                        if (velocity > -maxVelocity) {
                            velocity -= 2;
                        }
                        break;
                }
                break;
        }
    }

    public final void release(int key) {
        // This checks the key last seen by hold, not the key passed in, so releasing any key stops
        // the climb if 5 or 53 was the last one held.
        switch (lastKeyCode) {
            case 5:
            case 53:
                velocity = 0;
                break;
        }
    }

    public final void setState(int state) {
        gameState = state;
    }

    public final int getScore() {
        // Truncates to whole seconds, e.g. 36999 ms scores 36.
        seconds = elapsed / 1000;
        return seconds;
    }

    // 9 pauses, -1 resumes, 999 resets the result code.
    public final void command(int command) {
        // The three codes are checked separately, and any other value changes nothing.
        if (command == 9) {
            paused = true;
        }

        if (command == -1) {
            paused = false;
        }

        if (command == 999) {
            screenResult = 999;
        }
    }

    public final void dispose() {
        rockImage = null;
        blockImage = null;
        barImage = null;
        birdImage = null;
        birdSprite = null;
        // After this the object cannot draw again, because render reads the buffer and the images.
        columns = null;
        System.gc();
    }
}
