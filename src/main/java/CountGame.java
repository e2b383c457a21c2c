/*
 * Runs a round-based car-counting minigame as a Stage, where render both advances and draws each
 * frame according to gameState. State 1 resets the round and state 2 reveals the panel image.
 * State 3 sends cars into the panel and back out in alternating phases, while queueColors keeps a
 * stack of the cars inside. State 4 closes the panel, state 7 lets press move a selector over
 * eight numbers, and state 9 drives the remaining cars out one by one, then compares the chosen
 * number with queueLength to score or cost a life. load must run before render because render
 * draws the images load creates, and render returns exitCode, which stays 999 until an ending path
 * or an exception sets it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CountGame implements Stage {
    public int gameMode;
    /**
     * gameMode is compared with these two values: with modeTimed the first correct answer can end
     * the game, with modeEndless correct answers raise the level instead.
     */
    public byte modeTimed = 30;
    public byte modeEndless = 33;
    /**
     * Selects the branch of render's switch; 0 has no branch, so only the HUD is drawn until the
     * state becomes 1.
     */
    public int gameState = 0;
    public Image backgroundImage;
    public Image pauseImage;
    public Image barImage;
    public Image runningCarImage;
    public Image cameraImage;
    public MovingAnimation[] carSprites;
    public Animation cameraSprite;
    /**
     * 0 when the chosen number matched queueLength in state 9, 1 otherwise; it picks the sound,
     * the camera frame column and whether a life is lost.
     */
    public int resultCode;
    /**
     * One row per lane: [0] is -1 when free, 0 for an entering car and 1 for a leaving one; [1]
     * its y; [2] its speed; [3] 3 while entering, 4 while leaving, -1 once finished; [4] the
     * column of its frame in runningCarImage.
     */
    public int[][] carTable;
    /**
     * Stack of the frame columns of the cars inside the panel, bottom at index 0 and top at
     * queueLength - 1; free slots hold -1, and there are 30 slots.
     */
    public int[] queueColors;
    /**
     * Set by setState so that states 2, 4, 7 and 9 run their one-time setup on the first frame
     * after entering.
     */
    private boolean stateInitPending = false;
    private int level;
    private int score;
    private int targetScore;
    /**
     * Both modes start with 3; the HUD draws one icon per life only while the count is at most 3.
     */
    private int livesLeft;
    /**
     * Lets the catch block in render record GameCanvas.errorDetail for the first exception only.
     */
    public boolean errorReportPending = true;
    public int tickCount = 0;
    /**
     * fadeProgress is the number of panel-image rows shown (state 2) or hidden (state 4); fadeStep
     * stays 0 until tickFrames(28) first reports true, then adds 3 per frame.
     */
    public int fadeProgress = 0;
    public int fadeStep = 0;
    /**
     * 1 while waiting for entering cars, 2 while waiting for leaving cars; state 3 alternates
     * between them.
     */
    public int phase;
    /**
     * One-shot requests consumed at the top of state 3: needsSpawn and needsRandomSpawnA start a
     * batch of entering cars, needsCountRoll and needsSecondRoll a batch of leaving cars;
     * slotReady and awaitingClear record that the current entering and leaving batches are done.
     */
    public boolean needsSecondRoll;
    public boolean needsCountRoll;
    public boolean needsSpawn;
    public boolean needsRandomSpawnA;
    public boolean slotReady;
    public boolean awaitingClear;
    /**
     * arrivedCount and outdoorArrived count cars of the current batch that reached their target;
     * requiredIndoor and requiredOutdoor are the batch sizes, and pendingSpawns and outdoorCount
     * how many of them are still to be started.
     */
    public int arrivedCount;
    /**
     * Number of completed phases in the round; phase 2 ends the round once it exceeds level * 2 +
     * 2.
     */
    public int stepCount;
    /**
     * Selector change requested by press for the next state 7 frame: 0 left, 2 right, 4 range
     * down, 6 range up, 9 none.
     */
    public int pendingAction;
    /**
     * Cars currently inside the panel, which is also the number the player must pick in state 7.
     */
    public int queueLength;
    public int requiredIndoor;
    public int requiredOutdoor;
    public int pendingSpawns;
    public int outdoorCount;
    public int outdoorArrived;
    public int panelOffsetX = 0;
    public int panelOffsetY = 0;
    public int laneCount = 18;
    public int hudTop = 65;
    public int panelSrcX = 0;
    public int panelSrcY = 172;
    public int panelWidth = 94;
    public int panelHeight = 66;
    /**
     * With both offsets at 0 the panel sits at x 73, y 65 + 21 + 60 = 146, and cars run at y 160
     * and below.
     */
    public int panelX = 73 + this.panelOffsetX;
    public int panelY = (this.hudTop + 21 + 60) + this.panelOffsetY;
    public int laneStartY = 160 + this.panelOffsetY;
    public int carWidth = 32;
    public int carHeight = 30;
    public int laneSpacing = 9;
    /**
     * Index 0..7 of the highlighted number in the selector; the value shown there is displayBase +
     * selectedSlot.
     */
    public int selectedSlot = 2;
    public int menuX = 3;
    public int menuY = 245;
    public int selectorSrcX = 0;
    public int selectorSrcY = 153;
    public int selectorWidth = 233;
    public int selectorHeight = 31 - 12;
    public int arrowSrcX = 194;
    public int arrowSrcY = 189;
    public int arrowWidth = 29;
    public int arrowHeight = 29;
    public int counterX = 186;
    /**
     * 65 + 33 + 21 = 119 with the default hudTop.
     */
    public int counterY = this.hudTop + 33 + 21;
    public int digitBaseX;
    /**
     * Smallest of the eight numbers the selector shows; state 7 sets it to 5, or 3 when
     * queueLength is 5, and press keeps it between 0 and 99.
     */
    public int displayBase;
    public int carsDelivered;
    /**
     * One past the index of the car being driven out in state 9, counting down from queueLength,
     * so cars leave from the top of the stack.
     */
    public int unloadIndex;
    public int arrowX;
    public int screenWidth = GameCanvas.screenWidth;
    public int screenHeight = GameCanvas.screenHeight;
    /**
     * Returned by render each frame: 999 until set to 0 (no lives left), 1 (target score reached),
     * 2 (key 6 pressed) or 10 + gameState (an inconsistency or an exception).
     */
    public int exitCode = 999;
    /**
     * Toggled by command; when on, render draws queueLength as text at 41, 90.
     */
    public boolean debugEnabled = false;

    /**
     * Allocates laneCount sprites and carTable rows plus 30 queue slots; no images are loaded
     * here, and gameState starts at 0, which render treats as HUD only.
     */
    public CountGame(int level, int gameMode) {
        this.level = level;
        this.gameMode = gameMode;
        if (gameMode == this.modeTimed) {
            this.livesLeft = 3;
        } else {
            this.livesLeft = 3;
        }
        this.score = 0;
        this.queueColors = new int[30];
        this.carSprites = new MovingAnimation[this.laneCount];
        for (int i = 0; i < this.laneCount; i++) {
            this.carSprites[i] = new MovingAnimation();
        }
        this.cameraSprite = new Animation();
        this.carTable = new int[this.laneCount][5];
        this.gameState = 0;
    }

    @Override // Stage
    public final void load() {
        try {
            this.exitCode = 999;
            this.backgroundImage = Image.createImage("/game_6countl/game_6countl_1.png");
            this.pauseImage = Image.createImage("/game_6countl/game_6countl_2.png");
            this.runningCarImage = Image.createImage("/game_6countl/camera_run_1.png");
            this.barImage = Image.createImage("/bar.png");
            this.cameraImage = Image.createImage("/camera_2.png");
        } catch (Exception e) {
            System.out.println("Game_6Countl Create error:InitPauseDate");
            GameCanvas.errorCode = "G:InitPauseDate";
        }
    }

    @Override // Stage
    public final int render(Graphics g) {
        try {
            // The screen is cleared and the playfield drawn from y hudTop + 21, then the strip
            // above it is blackened again before the bar and its 1-pixel grey separator go on top.
            TransitionEffects.fillRectColor(g, 0, 0, this.screenWidth, this.screenHeight, 0);
            TransitionEffects.drawImageClipped(g, this.backgroundImage, 0, this.hudTop + 21 + this.panelOffsetY, 0, 0, this.screenWidth, 127);
            TransitionEffects.fillRectColor(g, 0, 0, this.screenWidth, this.hudTop + 21, 0);
            TransitionEffects.drawImageClipped(g, this.barImage, 0, this.hudTop, 0, 0, 126, 21);
            TransitionEffects.fillRectColor(g, 0, this.hudTop + 20, this.screenWidth, 1, 0x999999);
            // The score is right-aligned at x 67 with digit glyphs cut from barImage.
            TransitionEffects.drawNumberRightAligned(g, this.barImage, 67, this.hudTop + 6, 0, 21, "" + this.score, 8, 10, 4);
            // In modeTimed mode the target is shown as a number; otherwise a fixed 16x10 piece of
            // the bar is drawn in its place.
            if (this.gameMode == this.modeTimed) {
                TransitionEffects.drawNumberRightAligned(g, this.barImage, 99, this.hudTop + 6, 0, 21, "" + this.targetScore, 8, 10, 2);
            } else {
                TransitionEffects.drawImageClipped(g, this.barImage, 80, this.hudTop + 6, 80, 21, 16, 10);
            }
            // Life icons go right to left from the screen edge, 22 pixels apart: life 0 at
            // screenWidth - 25, life 1 at screenWidth - 47.
            if (this.livesLeft <= 3) {
                for (int i = 0; i < this.livesLeft; i++) {
                    TransitionEffects.drawImageClipped(g, this.barImage, (this.screenWidth - (22 * (i + 1))) - 3, this.hudTop + 1, 143, 1, 20, 18);
                }
            }
            switch (this.gameState) {
                case 1:
                    // Target per round: 1 in modeTimed; otherwise 1 for levels 0-1, 2 for levels
                    // 2-3 and 3 above, which the endless branch of state 9 multiplies by level +
                    // 1.
                    if (this.gameMode == this.modeTimed) {
                        this.targetScore = 1;
                    } else {
                        switch (this.level) {
                            case 0:
                            case 1:
                                this.targetScore = 1;
                                break;
                            case 2:
                            case 3:
                                this.targetScore = 2;
                                break;
                            default:
                                this.targetScore = 3;
                                break;
                        }
                    }
                    // Frees every lane and empties the stack so a new round starts with no cars;
                    // selectedSlot is not reset, so the selector starts where the last round left
                    // it.
                    for (int lane = 0; lane < this.laneCount; lane++) {
                        this.carTable[lane][0] = -1;
                        this.carTable[lane][3] = 0;
                    }
                    for (int slot = 0; slot < this.queueColors.length; slot++) {
                        this.queueColors[slot] = -1;
                    }
                    this.queueLength = 0;
                    this.unloadIndex = 0;
                    this.stepCount = 0;
                    // Both batch-done flags start true, with phase 1 and needsSpawn set, so the
                    // first frame of state 3 starts a batch of entering cars.
                    this.slotReady = true;
                    this.awaitingClear = true;
                    this.phase = 1;
                    this.needsSpawn = true;
                    this.needsRandomSpawnA = false;
                    this.needsCountRoll = false;
                    this.needsSecondRoll = false;
                    // setState is used rather than a plain assignment so state 2 runs its one-time
                    // setup.
                    setState(2);
                    break;
                case 2:
                    // On the first frame the frame counter and the reveal restart, so each round's
                    // reveal begins from zero.
                    if (this.stateInitPending) {
                        this.stateInitPending = false;
                        TransitionEffects.resetFrameCounter();
                        this.fadeProgress = 0;
                        this.fadeStep = 0;
                    }
                    TransitionEffects.drawImageClipped(g, this.backgroundImage, this.panelX, this.panelY, this.panelSrcX, this.panelSrcY, this.panelWidth, this.panelHeight);
                    TransitionEffects.drawImageClipped(g, this.backgroundImage, this.panelX + 6, this.panelY + 3, 94, 215, 41, 20);
                    // The top fadeProgress rows of the 82-pixel-wide panel image are drawn, so the
                    // image grows downward.
                    TransitionEffects.drawImageClipped(g, this.pauseImage, this.panelX + 6, this.panelY + 3, 0, 0, 82, this.fadeProgress);
                    // Once tickFrames(28) reports true, fadeProgress goes 3, 6, ... and reaches 51
                    // after 17 frames, moving on to state 3.
                    if (TransitionEffects.tickFrames(28)) {
                        this.fadeStep = 3;
                    }
                    this.fadeProgress += this.fadeStep;
                    if (this.fadeProgress >= 50) {
                        setState(3);
                        break;
                    }
                    break;
                case 3:
                    // A new batch of entering cars: requiredIndoor = randomInt(level + 3) + 2, so
                    // the range widens with level; slotReady stays false until they have all
                    // arrived.
                    if (this.needsSpawn) {
                        this.needsSpawn = false;
                        this.requiredIndoor = TransitionEffects.randomInt(this.level + 3) + 2;
                        this.pendingSpawns = this.requiredIndoor;
                        this.slotReady = false;
                    }
                    if (this.needsRandomSpawnA) {
                        this.needsRandomSpawnA = false;
                        // The extra batch uses randomInt(3) plus the larger of level - 2 and 1; at
                        // level 4 that is randomInt(3) + 2.
                        this.requiredIndoor = TransitionEffects.randomInt(3) + (this.level - 2 <= 0 ? 1 : this.level - 2);
                        this.pendingSpawns = this.requiredIndoor;
                        this.slotReady = false;
                    }
                    // At most one car is started per frame, and only when no entering car still
                    // has posX in (-carWidth, 0], so a new car never starts on top of one just
                    // launched.
                    if (this.pendingSpawns > 0) {
                        boolean zonesClear = true;
                        for (int lane = 0; lane < this.laneCount; lane++) {
                            if (this.carTable[lane][3] == 3 && this.carSprites[lane].posX <= 0 && this.carSprites[lane].posX > -this.carWidth) {
                                zonesClear = false;
                            }
                        }
                        if (zonesClear) {
                            for (int lane = 0; lane < this.laneCount; lane++) {
                                // Takes the first free lane; lane y steps by laneSpacing through
                                // (lane * 2) / 5, e.g. lanes 0-2 at laneStartY, lanes 3-4 at
                                // laneStartY + 9, lanes 5-7 at laneStartY + 18.
                                if (this.carTable[lane][0] == -1) {
                                    this.carTable[lane][0] = 0;
                                    this.carTable[lane][1] = this.laneStartY + (this.laneSpacing * ((lane * 2) / 5));
                                    // Speed is 3 + randomInt(3) + level, and column [4] gets 3 +
                                    // randomInt(3) to pick the car's frame column in
                                    // runningCarImage.
                                    this.carTable[lane][2] = 3 + TransitionEffects.randomInt(3) + this.level;
                                    this.carTable[lane][3] = 3;
                                    this.carTable[lane][4] = 3 + TransitionEffects.randomInt(3);
                                    int spawnX = -this.carWidth;
                                    this.carSprites[lane].startAt(spawnX, this.carTable[lane][1]);
                                    this.pendingSpawns--;
                                    break;
                                }
                            }
                        }
                    }
                    if (this.needsCountRoll) {
                        this.needsCountRoll = false;
                        // Leaving batch size is randomInt(queueLength - 1) + 1, capped at 8
                        // whatever the number of cars inside.
                        this.requiredOutdoor = TransitionEffects.randomInt(this.queueLength - 1) + 1;
                        if (this.requiredOutdoor > 8) {
                            this.requiredOutdoor = 8;
                        }
                        this.outdoorCount = this.requiredOutdoor;
                        this.awaitingClear = false;
                    }
                    if (this.needsSecondRoll) {
                        this.needsSecondRoll = false;
                        // The extra leaving batch of randomInt(3) + 1 cars is only rolled when
                        // more than 3 cars are inside.
                        if (this.queueLength > 3) {
                            this.requiredOutdoor = TransitionEffects.randomInt(3) + 1;
                            this.outdoorCount = this.requiredOutdoor;
                            this.awaitingClear = false;
                        }
                    }
                    // Leaving cars start at the panel's right edge (x 73 + 94 - 32 = 135 by
                    // default), one per frame, and only when no leaving car still has posX in
                    // (panelX, panelX + panelWidth].
                    if (this.outdoorCount > 0) {
                        boolean zonesClear = true;
                        for (int lane = 0; lane < this.laneCount; lane++) {
                            if (this.carTable[lane][3] == 4 && this.carSprites[lane].posX <= this.panelX + this.panelWidth && this.carSprites[lane].posX > this.panelX) {
                                zonesClear = false;
                            }
                        }
                        if (zonesClear) {
                            for (int lane = 0; lane < this.laneCount; lane++) {
                                if (this.carTable[lane][0] == -1) {
                                    this.carTable[lane][0] = 1;
                                    this.carTable[lane][1] = this.laneStartY + (this.laneSpacing * ((lane * 2) / 5));
                                    this.carTable[lane][2] = 3 + TransitionEffects.randomInt(3) + this.level;
                                    this.carTable[lane][3] = 4;
                                    // Pops the top of the stack into the car's frame column; an
                                    // empty stack is reported through exitCode 10 + gameState
                                    // instead.
                                    if (this.queueLength - 1 >= 0) {
                                        this.carTable[lane][4] = this.queueColors[this.queueLength - 1];
                                        this.queueColors[this.queueLength - 1] = -1;
                                    } else {
                                        System.out.println("indoors error***********8");
                                        this.exitCode = 10 + this.gameState;
                                    }
                                    int outSpawnX = (this.panelX + this.panelWidth) - this.carWidth;
                                    this.carSprites[lane].startAt(outSpawnX, this.carTable[lane][1]);
                                    this.outdoorCount--;
                                    this.queueLength--;
                                    break;
                                }
                            }
                        }
                    }
                    // Moves and draws every active car; moveAndDraw is given the target x (panelX
                    // for entering cars, screenWidth for leaving ones), and a result of 2 or more
                    // is treated as arrival.
                    for (int lane = 0; lane < this.laneCount; lane++) {
                        if (this.carTable[lane][0] == 0 && this.carTable[lane][3] == 3) {
                            int[][] inCarFrameData = {new int[]{this.carTable[lane][4] * this.carWidth, 0, 3}, new int[]{this.carTable[lane][4] * this.carWidth, this.carHeight, 3}};
                            int hitZoneResult = this.carSprites[lane].moveAndDraw(g, this.runningCarImage, inCarFrameData, this.carWidth, this.carHeight, this.panelX, this.carTable[lane][1], this.carTable[lane][2], 0);
                            if (hitZoneResult >= 2) {
                                // An arriving car pushes its frame column onto the stack, and an
                                // occupied top slot is reported through exitCode; the lane is then
                                // freed for reuse.
                                if (this.queueColors[this.queueLength] == -1) {
                                    this.queueColors[this.queueLength] = this.carTable[lane][4];
                                } else {
                                    System.out.println("Game_6Countl: ***************indoorCars");
                                    this.exitCode = 10 + this.gameState;
                                }
                                this.queueLength++;
                                this.arrivedCount++;
                                this.carTable[lane][0] = -1;
                                this.carTable[lane][3] = -1;
                            }
                        }
                        if (this.carTable[lane][0] == 1 && this.carTable[lane][3] == 4) {
                            int[][] outCarFrameData = {new int[]{this.carTable[lane][4] * this.carWidth, 0, 3}, new int[]{this.carTable[lane][4] * this.carWidth, this.carHeight, 3}};
                            int hitZoneResult = this.carSprites[lane].moveAndDraw(g, this.runningCarImage, outCarFrameData, this.carWidth, this.carHeight, this.screenWidth, this.carTable[lane][1], this.carTable[lane][2], 0);
                            if (hitZoneResult >= 2) {
                                // Leaving cars only count toward outdoorArrived, since their frame
                                // columns were already popped when they started.
                                this.outdoorArrived++;
                                this.carTable[lane][0] = -1;
                                this.carTable[lane][3] = -1;
                            }
                        }
                    }
                    // Phase 1 waits for the entering batch, for any leaving batch and for a
                    // tickFrames(10) pause, then counts a step, requests a leaving batch and, at
                    // levels 2, 3, 4 and 5, adds an extra entering batch when randomInt(5),
                    // randomInt(4), randomInt(4) or randomInt(3) returns 0.
                    switch (this.phase) {
                        case 1:
                            // A leaving batch that finishes during phase 1 (one from
                            // needsSecondRoll) sets awaitingClear; the requiredOutdoor != 0 test
                            // keeps the empty case 0 >= 0 from counting as done.
                            if (this.outdoorArrived >= this.requiredOutdoor && this.requiredOutdoor != 0) {
                                this.outdoorArrived = 0;
                                this.requiredOutdoor = 0;
                                this.awaitingClear = true;
                            }
                            if (this.arrivedCount >= this.requiredIndoor && this.requiredIndoor != 0) {
                                this.slotReady = true;
                                if (this.slotReady && this.awaitingClear && TransitionEffects.tickFrames(10)) {
                                    this.arrivedCount = 0;
                                    this.requiredIndoor = 0;
                                    this.stepCount++;
                                    if (this.stepCount > (this.level * 2) + 4) {
                                        setState(8);
                                        this.pendingAction = 9;
                                    } else {
                                        this.needsCountRoll = true;
                                        switch (this.level) {
                                            case 2:
                                                if (TransitionEffects.randomInt(5) == 0) {
                                                    this.needsRandomSpawnA = true;
                                                }
                                                break;
                                            case 3:
                                                if (TransitionEffects.randomInt(4) == 0) {
                                                    this.needsRandomSpawnA = true;
                                                }
                                                break;
                                            case 4:
                                                if (TransitionEffects.randomInt(4) == 0) {
                                                    this.needsRandomSpawnA = true;
                                                }
                                                break;
                                            case 5:
                                                if (TransitionEffects.randomInt(3) == 0) {
                                                    this.needsRandomSpawnA = true;
                                                }
                                                break;
                                        }
                                        this.phase = 2;
                                    }
                                }
                            }
                            break;
                        case 2:
                            // Phase 2 marks the entering side done once any extra batch has
                            // arrived, or at once when there was none, because phase 1 left
                            // slotReady true; it then waits for the leaving batch.
                            if (this.arrivedCount >= this.requiredIndoor && this.requiredIndoor != 0) {
                                this.arrivedCount = 0;
                                this.requiredIndoor = 0;
                                this.slotReady = true;
                            }
                            if (this.outdoorArrived >= this.requiredOutdoor && this.requiredOutdoor != 0) {
                                this.awaitingClear = true;
                                if (this.slotReady && this.awaitingClear) {
                                    this.outdoorArrived = 0;
                                    this.requiredOutdoor = 0;
                                    this.stepCount++;
                                    // stepCount is 1 after the first phase 1, 2 after the
                                    // following phase 2 and so on, so the round ends in phase 2
                                    // when it reaches level * 2 + 4: after 4 phases at level 0,
                                    // after 8 at level 2.
                                    if (this.stepCount > (this.level * 2) + 2) {
                                        setState(4);
                                        // pendingAction 9 makes state 7 start with no selector
                                        // movement.
                                        this.pendingAction = 9;
                                    } else {
                                        this.needsSpawn = true;
                                        switch (this.level) {
                                            case 2:
                                                if (TransitionEffects.randomInt(5) == 0) {
                                                    this.needsSecondRoll = true;
                                                }
                                                break;
                                            case 3:
                                                if (TransitionEffects.randomInt(4) == 0) {
                                                    this.needsSecondRoll = true;
                                                }
                                                break;
                                            case 4:
                                                if (TransitionEffects.randomInt(4) == 0) {
                                                    this.needsSecondRoll = true;
                                                }
                                                break;
                                            case 5:
                                                if (TransitionEffects.randomInt(3) == 0) {
                                                    this.needsSecondRoll = true;
                                                }
                                                break;
                                        }
                                        this.phase = 1;
                                    }
                                }
                            }
                            break;
                    }
                    // The panel is drawn again after the cars, so cars that reach it disappear
                    // behind it.
                    TransitionEffects.drawImageClipped(g, this.backgroundImage, this.panelX, this.panelY, this.panelSrcX, this.panelSrcY, this.panelWidth, this.panelHeight);
                    TransitionEffects.drawImageClipped(g, this.pauseImage, this.panelX + 6, this.panelY + 3, 0, 0, 82, 50);
                    break;
                case 4:
                    if (this.stateInitPending) {
                        this.stateInitPending = false;
                        this.fadeProgress = 0;
                        this.fadeStep = 0;
                    }
                    TransitionEffects.drawImageClipped(g, this.backgroundImage, this.panelX, this.panelY, this.panelSrcX, this.panelSrcY, this.panelWidth, this.panelHeight);
                    // Closing: the image is drawn from row fadeProgress down and shifted down by
                    // the same amount, so it shrinks from the top, with the same timing as state
                    // 2.
                    TransitionEffects.drawImageClipped(g, this.pauseImage, this.panelX + 6, this.panelY + 3 + this.fadeProgress, 0, this.fadeProgress, 82, 50 - this.fadeProgress);
                    if (TransitionEffects.tickFrames(28)) {
                        this.fadeStep = 3;
                    }
                    this.fadeProgress += this.fadeStep;
                    if (this.fadeProgress >= 50) {
                        setState(7);
                        break;
                    }
                    break;
                case 7:
                    if (this.stateInitPending) {
                        this.stateInitPending = false;
                        // The range starts at 5..12, or at 3..10 when queueLength is 5.
                        this.displayBase = 5;
                        if (this.queueLength == 5) {
                            this.displayBase = 3;
                        }
                    }
                    TransitionEffects.drawImageClipped(g, this.backgroundImage, this.panelX, this.panelY, this.panelSrcX, this.panelSrcY, this.panelWidth, this.panelHeight);
                    TransitionEffects.drawImageClipped(g, this.backgroundImage, this.menuX, this.menuY, this.selectorSrcX, this.selectorSrcY, this.selectorWidth, this.selectorHeight);
                    // Applies a press for one frame: for 0 and 2 the arrow sits at the old slot (6
                    // pixels further for 2) and the slot moves; for 4 and 6 the range shifts by
                    // one and the small digits are drawn 13 pixels left or 11 pixels right of
                    // their normal x = menuX + 8. Drawing the selected digit below resets
                    // pendingAction to 9, whose branch restores the positions, so each offset
                    // lasts one frame.
                    switch (this.pendingAction) {
                        case 0:
                            this.arrowX = this.menuX + (this.selectedSlot * 28) + 4;
                            this.digitBaseX = this.menuX + 8;
                            this.selectedSlot--;
                            break;
                        case 2:
                            this.arrowX = this.menuX + (this.selectedSlot * 28) + 4 + 6;
                            this.digitBaseX = this.menuX + 8;
                            this.selectedSlot++;
                            break;
                        case 4:
                            this.displayBase--;
                            this.arrowX = this.menuX + 4;
                            this.digitBaseX = this.menuX - 5;
                            break;
                        case 6:
                            this.displayBase++;
                            this.arrowX = this.menuX + 196 + 4;
                            this.digitBaseX = this.menuX + 7 + 12;
                            break;
                        case 9:
                            this.arrowX = this.menuX + (this.selectedSlot * 28) + 4;
                            this.digitBaseX = this.menuX + 8;
                            break;
                    }
                    // Eight numbers, displayBase + 0..7, 28 pixels apart; when no move is pending,
                    // the selected one uses larger glyphs at x = menuX + selectedSlot * 28 + 4,
                    // which is 63 for slot 2.
                    for (int digitIdx = 0; digitIdx < 8; digitIdx++) {
                        if (digitIdx == this.selectedSlot) {
                            if (this.pendingAction == 9) {
                                TransitionEffects.drawNumberLeftAligned(g, this.backgroundImage, this.menuX + (this.selectedSlot * 28) + 4, this.menuY + 1, 94, 172, "" + (this.displayBase + digitIdx), 14, 17, 2);
                            } else {
                                TransitionEffects.drawNumberLeftAligned(g, this.backgroundImage, this.digitBaseX + (this.selectedSlot * 28), this.menuY + 4, 94, 190, "" + (this.displayBase + digitIdx), 10, 12, 2);
                                this.pendingAction = 9;
                            }
                        } else {
                            TransitionEffects.drawNumberLeftAligned(g, this.backgroundImage, this.digitBaseX + (digitIdx * 28), this.menuY + 4, 94, 203, "" + (this.displayBase + digitIdx), 10, 12, 2);
                        }
                    }
                    TransitionEffects.drawImageClipped(g, this.backgroundImage, this.arrowX, this.menuY - 5, this.arrowSrcX, this.arrowSrcY, this.arrowWidth, this.arrowHeight);
                    break;
                case 9:
                    // Unloading starts from the top of the stack: unloadIndex = queueLength, and
                    // car sprite 0 is placed at the panel centre, x = 73 + (94 - 32) / 2 = 104 by
                    // default.
                    if (this.stateInitPending) {
                        this.stateInitPending = false;
                        this.unloadIndex = this.queueLength;
                        this.carsDelivered = 0;
                        this.carSprites[0].startAt(this.panelX + ((this.panelWidth - this.carWidth) / 2), this.laneStartY);
                    }
                    TransitionEffects.drawImageClipped(g, this.backgroundImage, this.menuX, this.menuY, this.selectorSrcX, this.selectorSrcY, this.selectorWidth, this.selectorHeight);
                    for (int digitIdx = 0; digitIdx < 8; digitIdx++) {
                        if (digitIdx == this.selectedSlot) {
                            TransitionEffects.drawNumberLeftAligned(g, this.backgroundImage, this.menuX + (digitIdx * 28) + 4, this.menuY + 1, 94, 172, "" + (this.displayBase + digitIdx), 14, 17, 2);
                        } else {
                            TransitionEffects.drawNumberLeftAligned(g, this.backgroundImage, this.digitBaseX + (digitIdx * 28), this.menuY + 4, 94, 190, "" + (this.displayBase + digitIdx), 10, 12, 2);
                        }
                    }
                    TransitionEffects.drawImageClipped(g, this.backgroundImage, this.menuX + (this.selectedSlot * 28) + 4, this.menuY - 5, this.arrowSrcX, this.arrowSrcY, this.arrowWidth, this.arrowHeight);
                    // The counter shows which car is leaving, 1-based and capped at queueLength:
                    // with 3 cars it shows 1, 2, 3, then 3.
                    TransitionEffects.drawNumberLeftAligned(g, this.backgroundImage, this.counterX, this.counterY, 136, 220, "" + (1 + this.carsDelivered > this.queueLength ? this.queueLength : 1 + this.carsDelivered), 10, 17, 2);
                    // While at least two cars remain, the next one (index unloadIndex - 2) waits
                    // parked at the centre behind the moving one.
                    if (this.queueLength - 1 > this.carsDelivered) {
                        TransitionEffects.drawImageClipped(g, this.runningCarImage, this.panelX + ((this.panelWidth - this.carWidth) / 2), this.laneStartY, this.queueColors[this.unloadIndex - 2] * this.carWidth, 0, this.carWidth, this.carHeight);
                    }
                    // The top car (index unloadIndex - 1) drives right at speed 16; on arrival the
                    // next car restarts from the centre, and after the last one the answer is
                    // checked, giving resultCode 0 only if displayBase + selectedSlot equals
                    // queueLength.
                    if (this.unloadIndex > 0) {
                        int[][] exitCarFrameData = {new int[]{this.queueColors[this.unloadIndex - 1] * this.carWidth, 0, 1}, new int[]{this.queueColors[this.unloadIndex - 1] * this.carWidth, this.carHeight, 1}};
                        int exitResult = this.carSprites[0].moveAndDraw(g, this.runningCarImage, exitCarFrameData, this.carWidth, this.carHeight, this.screenWidth, this.laneStartY, 16, 0);
                        if (exitResult >= 2) {
                            this.unloadIndex--;
                            this.carsDelivered++;
                            if (this.carsDelivered >= this.queueLength) {
                                if (this.displayBase + this.selectedSlot == this.queueLength) {
                                    this.resultCode = 0;
                                } else {
                                    this.resultCode = 1;
                                }
                                SoundPlayer.stopAll();
                                GameOptions.playEffect(this.resultCode == 0 ? GameCanvas.succeedSmallMusic : GameCanvas.failSmallMusic);
                                this.cameraSprite.start();
                            } else {
                                this.carSprites[0].startAt(this.panelX + ((this.panelWidth - this.carWidth) / 2), this.laneStartY);
                            }
                        }
                    }
                    // After all cars have left, the camera frame for the result is drawn until
                    // tickFrames(40) reports true, and the result is applied on that frame.
                    if (this.carsDelivered >= this.queueLength) {
                        if (!TransitionEffects.tickFrames(40)) {
                            this.cameraSprite.drawFrame(g, this.cameraImage, (this.menuX + (this.selectedSlot * 28)) - 6, this.menuY - 15, new int[][]{new int[]{this.resultCode * 49, 0, 2}, new int[]{this.resultCode * 49, -80, 2}}, 48, 49);
                        } else if (this.resultCode == 0) {
                            // In modeTimed mode the target is 1, so the first correct answer sets
                            // exitCode 1; in modeEndless mode score keeps growing and the level
                            // rises, up to 5, once score reaches targetScore * (level + 1), e.g.
                            // score 6 at level 2 with target 2.
                            if (this.gameMode == this.modeTimed) {
                                this.score++;
                                if (this.score >= this.targetScore) {
                                    this.exitCode = 1;
                                } else {
                                    // gameState is assigned directly because state 1 does not read
                                    // stateInitPending.
                                    this.gameState = 1;
                                }
                            } else if (this.gameMode == this.modeEndless) {
                                this.score++;
                                if (this.score >= this.targetScore * (this.level + 1)) {
                                    this.level++;
                                    if (this.level > 5) {
                                        this.level = 5;
                                    }
                                }
                                this.gameState = 1;
                            }
                        } else {
                            // A wrong answer costs a life; at 0 lives the game ends with exitCode
                            // 0, otherwise a new round starts.
                            this.livesLeft--;
                            if (this.livesLeft <= 0) {
                                this.exitCode = 0;
                            } else {
                                this.gameState = 1;
                            }
                        }
                    }
                    break;
            }
            if (this.debugEnabled) {
                TransitionEffects.drawStringColor(g, this.queueLength + "", 41, 90, 0x999999);
            }
        } catch (Exception e) {
            // Only the first exception is copied to GameCanvas.errorDetail, but every one is
            // printed and sets exitCode, e.g. 13 for a failure in state 3.
            if (this.errorReportPending) {
                this.errorReportPending = false;
                GameCanvas.errorDetail = "test " + this.tickCount + e;
            }
            System.out.println("Game_6Countl gameState=" + this.gameState);
            System.out.println("Game_6Countl gameState=" + e);
            this.exitCode = 10 + this.gameState;
        }
        return this.exitCode;
    }

    @Override // Stage
    public final void press(int key, int x, int y) {
        switch (key) {
            case 3:
            case 52:
                if (this.gameState == 7) {
                    // Left moves the slot down while it is above 0, then shifts the range down
                    // until displayBase is 0.
                    if (this.selectedSlot > 0) {
                        this.pendingAction = 0;
                        return;
                    } else if (this.displayBase > 0) {
                        this.pendingAction = 4;
                        return;
                    } else {
                        return;
                    }
                }
                return;
            case 4:
            case 54:
                if (this.gameState == 7) {
                    // Right moves the slot up to 7, then shifts the range up until displayBase is
                    // 99, so the largest number shown is 106.
                    if (this.selectedSlot < 7) {
                        this.pendingAction = 2;
                        return;
                    } else if (this.displayBase < 99) {
                        this.pendingAction = 6;
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case 5:
            case 53:
                if (this.gameState == 7) {
                    // Confirming goes through setState so state 9 runs its unloading setup.
                    setState(9);
                    return;
                }
                return;
            case 6:
                this.exitCode = 2;
                return;
            default:
                return;
        }
    }

    @Override // Stage
    public final void hold(int i) {
    }

    @Override // Stage
    public final void release(int i) {
    }

    @Override // Stage
    public final void setState(int newState) {
        this.gameState = newState;
        this.stateInitPending = true;
    }

    @Override // Stage
    public final int getScore() {
        return this.score;
    }

    @Override // Stage
    public final void command(int command) {
        if (command == 9) {
            this.debugEnabled = true;
        }
        if (command == -1) {
            this.debugEnabled = false;
        }
        if (command == 999) {
            this.exitCode = 999;
        }
    }

    /**
     * Drops the images and carTable; load does not rebuild carTable, so states 1 and 3 of this
     * instance cannot run again afterwards.
     */
    public final void dispose() {
        this.backgroundImage = null;
        this.pauseImage = null;
        this.barImage = null;
        this.runningCarImage = null;
        this.cameraImage = null;
        this.carTable = null;
        System.gc();
    }
}
