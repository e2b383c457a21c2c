/*
 * Runs a vertical jumping mini-game in which a frog hops upward from cloud to cloud, one row at a
 * time, with both game logic and drawing advanced by a single render call per frame. The
 * constructor sets the geometry and a table of cloud rows, load reads the images, and render
 * switches on gameState: 1 places the visible rows for the chosen stage, 2 plays the frog's
 * settle, idle, jump, fall and landing sub-states, and 3 scrolls everything down one row before
 * advanceRopes shifts the rows and play resumes. press starts a jump and command toggles a
 * forced-landing flag. Render returns the state field, which changes to report lost lives, a
 * reached target, a pause key or a caught exception. The layout table, layoutOffset, the per-row
 * position, speed and anchor arrays, sceneCoords and frogPosition are shared by render,
 * getRopePoint and advanceRopes, so all of them must stay indexed by the same visible row numbers.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * There is no separate update method, so game time advances exactly as fast as render is called.
 */
public final class FrogJumpScreen implements Stage {
    /**
     * Compared with HARD_MODE to choose 3 starting lives, a landing target and no bonus lives; any
     * other value gives 1 starting life and a bonus life every tenth landing.
     */
    private int mode;
    private byte HARD_MODE = 0x1E;
    private int screenWidth;
    private int screenHeight;
    /**
     * Returned by render every frame: 999 after construction, load or command 999, 0 when lives
     * run out, 1 when the hard-mode target is reached, 2 after the pause key, and 10 plus
     * gameState when render catches an exception.
     */
    private int state;
    /**
     * Set by command 9 and cleared by command -1; while it is set, every finished jump is treated
     * as a landing whatever the hit test says.
     */
    private boolean hold;
    /**
     * Raised by setState; only gameState 3 reads and clears it, so the scroll scene is built once,
     * on its first frame.
     */
    private boolean dirty;
    private int stage;
    /**
     * 1 lays out a stage, 2 is play and 3 scrolls one row; any value without a case, such as the
     * initial 0, draws only the sky and the HUD.
     */
    private int gameState;
    /**
     * Counts successful landings; the HUD and getScore show it multiplied by 10.
     */
    private int score;
    private int lives;
    /**
     * Landings needed in hard mode, reset to stage*3+8 when a stage is laid out, e.g. 14 for stage
     * 2.
     */
    private int targetCount;
    public Image frogImage;
    public Image rulerImage;
    public Image cloudImage;
    public Image numberImage;
    public Image barImage;
    public Image swanImage;
    public Image backCloudImage;
    /**
     * Play sub-state within gameState 2: 0 settles the frog onto the bottom cloud, 1 waits for the
     * jump key, 2 jumps, 3 falls and 4 lands on the next cloud.
     */
    public int subState;
    /**
     * Set together with each sub-state change; every sub-state clears it on its first frame to run
     * one-off setup such as restarting frogAnimator.
     */
    public boolean stateChanged;
    /**
     * Armed on the first idle frame and cleared when the jump starts, so a key press during
     * settling is ignored and one idle period allows one jump.
     */
    public boolean pendingJump;
    public boolean swanVisible;
    public int cloudWidth;
    public int cloudHeight;
    public int frogSize;
    public int frogHeight;
    public int landingY;
    public int lastX;
    /**
     * Allowed horizontal distance in pixels between the frog's centre and the target cloud's
     * centre for a jump to count as a landing.
     */
    public int hitRange;
    /**
     * Number of rows in play: row 0 holds the frog and row 1 is the jump target. The scroll state
     * also needs the row above them, which is why ropes and sceneCoords have ropeCount+1 entries.
     */
    public int ropeCount;
    public int rulerLength;
    public int baseY;
    public int rowSpacing;
    public int originX;
    /**
     * Row layoutOffset+i describes visible row i, counted upward from the bottom; render,
     * getRopePoint and advanceRopes all use this mapping.
     */
    public int[][] layout;
    /**
     * Jump frames: entry 1 is the rise above the take-off point and entries 2 to 4 are copied
     * unchanged into jumpPath for drawFrameSized.
     */
    public int[][] swanPath;
    /**
     * Fall frames as heights above baseY; the negative values carry the frog below the bottom row.
     */
    public int[] swanBounce;
    /**
     * Heights the frog is raised above its cloud on successive settle frames; the last value, 0,
     * holds it on the cloud.
     */
    public int[] jumpOffsets;
    /**
     * Used as an index into jumpOffsets in sub-state 0 but as a pixel scroll distance in gameState
     * 3; both paths reset it to 0 before use.
     */
    public int bounceOffset;
    /**
     * Rebuilt at the start of each jump and each fall as rows of {x, y, ...}; frogPosition is
     * pointed at the row for the current frame.
     */
    public int[][] jumpPath;
    /**
     * Background clouds as {x, y, srcX, srcY, width, height} within backCloudImage; y moves down
     * during scrolls and is reset to the top row once it passes the screen bottom.
     */
    public int[][] cloudSpawns;
    /**
     * Frog top-left {x, y}, which the ruler marker and the height number follow. It is reassigned
     * to fresh arrays and to jumpPath rows, so writes through it can land in those arrays.
     */
    public int[] frogPosition;
    /**
     * Cloud top-left positions for rows 0 to ropeCount, captured once at the start of a scroll and
     * then reused by advanceRopes.
     */
    public int[][] sceneCoords;
    public int layoutOffset;
    /**
     * Rows climbed, starting from stage*8; times 10, it is the base of the height number beside
     * the ruler.
     */
    public int column;
    public MovingAnimation[] ropes;
    public MovingAnimation swanSprite;
    public int swanX;
    public int swanY;
    /**
     * Moving-cloud state per visible row: anchor is the endpoint the cloud is heading for, speed
     * is its x step and slope its y step per frame; ropeX and ropeY hold fixed-cloud positions
     * instead.
     */
    public int[] anchorX;
    public int[] anchorY;
    public int[] ropeSpeed;
    public int[] ropeSlope;
    public int[] ropeX;
    public int[] ropeY;
    public Animation frogAnimator;
    public int hudY;

    /**
     * Lives are 3 in hard mode and 1 otherwise; the game starts in gameState 0, so until gameState
     * becomes 1 render draws only the sky and the HUD.
     */
    public FrogJumpScreen(int stage, int mode) {
        this.screenWidth = GameCanvas.screenWidth;
        this.screenHeight = GameCanvas.screenHeight;
        this.state = 999;
        this.hold = false;
        this.dirty = false;
        this.stage = 0;
        this.score = 0;
        this.lives = 0;
        this.targetCount = 8;
        this.subState = 0;
        this.stateChanged = false;
        this.pendingJump = false;
        this.swanVisible = false;
        this.cloudWidth = 24;
        this.cloudHeight = 12;
        this.frogSize = 26;
        this.frogHeight = 33;
        this.landingY = 42;
        this.lastX = 0;
        this.hitRange = 10;
        this.ropeCount = 3;
        this.rulerLength = 96;
        // Puts the bottom row 24 px above the 52 px black strip that render paints along the
        // bottom edge; a 208 px screen gives 132.
        this.baseY = this.screenHeight - 24 - 52;
        this.rowSpacing = 93;
        // Centres the ruler span plus one cloud width on screen, e.g. a 176 px width gives
        // (176-96-24)/2 = 28.
        originX = (this.screenWidth - this.rulerLength - this.cloudWidth) / 2;
        // Rows are either {0, slot} for a fixed cloud or
        // {9, x1, y1, x2, y2, startX, startY, speed} for a cloud moving between two points.
        this.layout = new int[][]{
                {0, 2},
                {9, 0, 0, this.rulerLength, 0, 0, 0, 3},
                {9, 0, 0, this.rulerLength, 0, this.rulerLength, 0, -3},
                {0, 3},

                {9, 0, 0, this.rulerLength, 0, 0, 0, 3},
                {0, 2},
                {9, 0, 0, this.rulerLength, 0, 0, 0, 3},
                {9, 0, 0, this.rulerLength, 0, this.rulerLength, 0, -3},

                {0, 2},
                {0, 2},
                {0, 2},
                {9, 0, 0, this.rulerLength, 0, 0, 0, 3},

                {9, 0, 0, this.rulerLength, 0, this.rulerLength, 0, -3},
                {0, 3},
                {9, 0, 0, this.rulerLength, 0, this.rulerLength, 0, -3},
                {9, 0, 0, this.rulerLength, 0, 0, 0, 3},

                {0, 1},
                {9, 10, 0, this.rulerLength / 2, 0, 10, 0, 1},
                {9, 10, 0, this.rulerLength * 2 / 3, 0, 10, 0, 1},
                {0, 2},

                {9, 0, 0, this.rulerLength, 0, 0, 0, 3},
                {9, 0, 0, this.rulerLength, 0, this.rulerLength, 0, -3},
                {9, 0, 0, this.rulerLength, 0, 0, 0, 3},
                {0, 3},

                {9, 0, 0, this.rulerLength, 0, 0, 0, -3},
                {9, 0, 0, this.rulerLength, 0, -1, 0, -3},
                {9, this.rulerLength / 2, 0, this.rulerLength, 0, this.rulerLength, 0, -1},
                {9, this.rulerLength / 2, 0, this.rulerLength, 0, this.rulerLength, 0, -2},

                {9, 0, 0, this.rulerLength, 0, 0, 0, 3},
                {9, 0, 0, this.rulerLength, 0, this.rulerLength, 0, -3},
                {9, 0, 0, this.rulerLength, 0, 0, 0, 2},
                {9, 0, -34, this.rulerLength, 30, 0, -34, 3},

                {0, 2},
                {9, 0, 0, this.rulerLength, 0, this.rulerLength, 0, -2},
                {9, 0, 0, this.rulerLength, 0, this.rulerLength, 0, -2},
                {9, 0, 0, this.rulerLength, 0, -1, 0, -2},

                {9, 0, -25, this.rulerLength, 23, 0, -25, 2},
                {9, 0, 0, this.rulerLength, 0, this.rulerLength, 0, -3},
                {9, 0, 0, this.rulerLength, 0, this.rulerLength, 0, -2},
                {0, 1},

                {9, 10, 0, this.rulerLength * 2 / 3, 0, 10, 0, 1},
                {9, 0, 0, this.rulerLength, 0, 0, 0, 2},
                {9, 0, 0, this.rulerLength, 0, this.rulerLength, 0, -3},
                {9, 0, 0, this.rulerLength, 0, this.rulerLength, 0, -2},

                {9, 0, 0, this.rulerLength, 0, 0, 0, 3},
                {9, 0, 0, this.rulerLength, 0, this.rulerLength, 0, -2},
                {0, 2},
                {0, 2},

                {9, 0, 23, this.rulerLength, -25, this.rulerLength, -25, -2},
                {9, 0, 0, this.rulerLength, 0, this.rulerLength, 0, -3},
                {9, 0, 0, this.rulerLength, 0, this.rulerLength, 0, -2},
                {0, 3},

                {9, 0, 0, this.rulerLength, 0, this.rulerLength, 0, -3},
                {9, 0, 0, this.rulerLength, 0, 0, 0, 3},
                {0, 2},
                {9, 0, 0, this.rulerLength, 0, 0, 0, 3},

                {9, 0, 0, this.rulerLength, 0, this.rulerLength, 0, -3},
                {9, 0, 0, this.rulerLength, 0, 0, 0, 3},
                {0, 3},
                {9, 0, 0, this.rulerLength, 0, this.rulerLength, 0, -3},

                {9, 0, 0, this.rulerLength, 0, 0, 0, 3},
                {0, 2},
                {9, 0, 0, this.rulerLength, 0, this.rulerLength, 0, -3},
                {9, 0, 0, this.rulerLength, 0, 0, 0, 3},

                {9, 0, 0, this.rulerLength, 0, this.rulerLength, 0, -2},
                {9, 0, 0, this.rulerLength, 0, 0, 0, 2},
                {0, 2},
                {0, 2},

                {0, 2},
                {9, 0, 0, this.rulerLength, 0, this.rulerLength, 0, -2},
                {9, 0, 0, this.rulerLength, 0, this.rulerLength, 0, -3},
                {9, 0, 0, this.rulerLength, 0, 0, 0, 3},

                {0, 2},
                {9, 0, 0, this.rulerLength, 0, this.rulerLength, 0, -3},
                {9, 0, -34, this.rulerLength, 30, 0, -34, 3},
                {9, 0, -25, this.rulerLength, 23, 0, -25, 2},

                {9, 0, 23, this.rulerLength, -25, this.rulerLength, -25, -2},
                {0, 2},
                {0, 2},
                {0, 2},
        };
        // The rise peaks at 108 and ends at 99 above the take-off point; the final rise decides
        // whether the frog reaches the target height.
        this.swanPath = new int[][]{
                {0, 33, this.frogSize, 0, 1},
                {0, 62, this.frogSize, 0, 1},
                {0, 84, this.frogSize, 0, 1},
                {0, 99, this.frogSize, 0, 1},
                {0, 108, this.frogSize, 0, 1},
                {0, 108, this.frogSize * 2, 0, 1},
                {0, 99, this.frogSize * 2, 0, 1},
        };
        // Runs from 84 px above baseY down to 100 px below it, so the frog drops off the bottom of
        // the play field.
        this.swanBounce = new int[]{84, 62, 33, -10, -60, -100};
        this.jumpOffsets = new int[]{45, 35, 22, 0};
        this.bounceOffset = 0;
        this.cloudSpawns = new int[][]{
                {12, this.baseY - 3 * this.rowSpacing - 35, 0, 0, 82, 22},
                {80, this.baseY - 2 * this.rowSpacing - 35, 82, 0, 46, 22},
                {80, this.baseY - 1 * this.rowSpacing - 35, 0, 0, 82, 22},
                {37, this.baseY - 35, 82, 0, 46, 22},
        };
        this.frogPosition = new int[2];
        this.layoutOffset = 0;
        this.swanX = 0;
        this.swanY = 0;
        this.anchorX = new int[this.ropeCount];
        this.anchorY = new int[this.ropeCount];
        this.ropeSpeed = new int[this.ropeCount];
        this.ropeSlope = new int[this.ropeCount];
        this.ropeX = new int[this.ropeCount];
        this.ropeY = new int[this.ropeCount];
        this.hudY = 39;
        this.stage = stage;
        this.mode = mode;
        this.score = 0;
        // Hard mode starts with three lives but never earns more, while the other mode starts with
        // one and gains one every tenth landing.
        if (mode == this.HARD_MODE) {
            this.lives = 3;
        } else {
            this.lives = 1;
        }
        this.frogAnimator = new Animation();
        // One mover more than the visible rows, matching the extra row that the scroll state
        // handles.
        this.ropes = new MovingAnimation[this.ropeCount + 1];
        int idx = 0;
        while (idx < this.ropeCount + 1) {
            this.ropes[idx] = new MovingAnimation();
            ++idx;
        }
        this.swanSprite = new MovingAnimation();
        // Also raises dirty, which gameState 3 reads on its first frame.
        this.setState(0);
    }

    /**
     * Resets state to 999 before loading; if any image fails, the ones after it are left unloaded
     * and the failure is reported only through GameCanvas.errorCode.
     */
    public final void load() {
        try {
            this.state = 999;
            this.rulerImage = Image.createImage("/Game_13_Up/Game_13_Up_ruler.png");
            this.frogImage = Image.createImage("/Game_13_Up/Game_13_Up_frog.png");
            this.cloudImage = Image.createImage("/Game_13_Up/Game_13_Up_cloud.png");
            this.swanImage = Image.createImage("/Game_13_Up/Game_13_Up_swan.png");
            this.backCloudImage = Image.createImage("/Game_13_Up/Game_13_Up_backcloud.png");
            this.barImage = Image.createImage("/bar.png");
            this.numberImage = Image.createImage("/Game_13_Up/number_blue.png");
        } catch (Exception exc) {
            System.out.println("Game_13_Up Create error:InitPauseDate");
            GameCanvas.errorCode = "G:InitPauseDate";
        }
    }

    /**
     * Draws one frame and advances the game by one step. The HUD and the bottom strip are painted
     * after the play field, so they cover anything above hudY+21 and the last 52 px.
     */
    public final int render(Graphics graphics) {
        try {
            TransitionEffects.fillRectColor(graphics, 0, 0, this.screenWidth, this.screenHeight, 0x43B4FF);
            switch (this.gameState) {
                case 1:
                    // Each stage starts eight layout rows further on; e.g. stage 2 starts at row
                    // 16 and needs 14 landings.
                    this.layoutOffset = this.stage * 8;
                    this.targetCount = this.stage * 3 + 8;
                    this.column = this.layoutOffset;
                    for (int idx = 0; idx < this.ropeCount; ++idx) {
                        switch (this.layout[this.layoutOffset + idx][0]) {
                            case 0:
                                switch (this.layout[this.layoutOffset + idx][1]) {
                                    case 1:
                                        // Slots 1, 2 and 3 centre the 24 px cloud at a third, half
                                        // or two thirds of the ruler; slot 2 gives originX + 48 -
                                        // 12 = originX + 36.
                                        this.ropeX[idx] = this.originX + this.rulerLength / 3 - this.cloudWidth / 2;
                                        break;

                                    case 2:
                                        this.ropeX[idx] = this.originX + this.rulerLength / 2 - this.cloudWidth / 2;
                                        break;

                                    case 3:
                                        this.ropeX[idx] = this.originX + this.rulerLength * 2 / 3 - this.cloudWidth / 2;
                                        break;

                                    default:
                                        break;
                                }
                                // Each row sits rowSpacing px above the one below it, so row 2 is
                                // 186 px above baseY.
                                this.ropeY[idx] = this.baseY - this.rowSpacing * idx;
                                break;

                            case 9:
                                // A start x of -1 copies the previous moving row's start, speed
                                // and slope, so both clouds move in step; the previous row is only
                                // read when this start is -1.
                                if (this.layout[this.layoutOffset + idx][5] == -1 && this.layout[this.layoutOffset + idx - 1][0] == 9) {
                                    this.ropes[idx].startAt(this.originX + this.layout[this.layoutOffset + idx - 1][5], this.baseY - this.rowSpacing * idx + this.layout[this.layoutOffset + idx - 1][6]);
                                    this.ropeSpeed[idx] = this.layout[this.layoutOffset + idx - 1][7];
                                    // Slope is the y step that goes with the x step: {9, 0, -34,
                                    // 96, 30, 0, -34, 3} gives (30+34)*3/96 = 2, and integer
                                    // division truncates slopes that do not divide evenly.
                                    this.ropeSlope[idx] = (this.layout[this.layoutOffset + idx - 1][4] - this.layout[this.layoutOffset + idx - 1][2]) * this.ropeSpeed[idx] / (this.layout[this.layoutOffset + idx - 1][3] - this.layout[this.layoutOffset + idx - 1][1]);
                                } else {
                                    this.ropes[idx].startAt(this.originX + this.layout[this.layoutOffset + idx][5], this.baseY - this.rowSpacing * idx + this.layout[this.layoutOffset + idx][6]);
                                    this.ropeSpeed[idx] = this.layout[this.layoutOffset + idx][7];
                                    this.ropeSlope[idx] = (this.layout[this.layoutOffset + idx][4] - this.layout[this.layoutOffset + idx][2]) * this.ropeSpeed[idx] / (this.layout[this.layoutOffset + idx][3] - this.layout[this.layoutOffset + idx][1]);
                                }
                                // A cloud moving right heads for the (x2, y2) end and one moving
                                // left heads for (x1, y1).
                                if (this.ropeSpeed[idx] > 0) {
                                    this.anchorX[idx] = this.originX + this.layout[this.layoutOffset + idx][3];
                                    this.anchorY[idx] = this.baseY - this.rowSpacing * idx + this.layout[this.layoutOffset + idx][4];
                                } else {
                                    this.anchorX[idx] = this.originX + this.layout[this.layoutOffset + idx][1];
                                    this.anchorY[idx] = this.baseY - this.rowSpacing * idx + this.layout[this.layoutOffset + idx][2];
                                }
                                break;

                            default:
                                break;
                        }
                    }
                    // Setup runs once; play starts on the next frame in sub-state 0, so the frog
                    // settles onto the bottom cloud.
                    this.setState(2);
                    this.setSubState(0);
                    break;

                case 2:
                    int index;
                    for (index = 0; index < 4; ++index) {
                        TransitionEffects.drawImageClipped(graphics, this.backCloudImage, this.cloudSpawns[index][0], this.cloudSpawns[index][1], this.cloudSpawns[index][2], this.cloudSpawns[index][3], this.cloudSpawns[index][4], this.cloudSpawns[index][5]);
                    }
                    // The swan crosses toward the right edge at speed 1 with no slope and is
                    // hidden once its mover returns 2 or more.
                    if (this.swanVisible && this.swanSprite.moveAndDraw(graphics, this.swanImage, new int[][]{{46 * 2, 0, 8}, {46, 0, 3}, {46 * 2, 0, 1}, {0, 0, 3}}, 46, 37, this.screenWidth, this.swanY, 1, 0) >= 2) {
                        this.swanVisible = false;
                    }
                    for (index = 0; index < this.ropeCount; ++index) {
                        switch (this.layout[this.layoutOffset + index][0]) {
                            case 0:
                                TransitionEffects.drawImageClipped(graphics, this.cloudImage, this.ropeX[index], this.ropeY[index], 0, 0, this.cloudWidth, this.cloudHeight);
                                break;
                            case 9:
                                // When the mover returns 2 or more, the anchor flips to the
                                // opposite endpoint and speed and slope change sign, so the cloud
                                // shuttles between the row's two points.
                                if (this.ropes[index].moveAndDraw(graphics, this.cloudImage, new int[][]{{0, 0, 1}}, this.cloudWidth, this.cloudHeight, this.anchorX[index], this.anchorY[index], this.ropeSpeed[index], this.ropeSlope[index]) >= 2) {
                                    if (this.ropeSpeed[index] > 0) {
                                        this.anchorX[index] = this.originX + this.layout[this.layoutOffset + index][1];
                                        this.anchorY[index] = this.baseY - this.rowSpacing * index + this.layout[this.layoutOffset + index][2];
                                    } else {
                                        this.anchorX[index] = this.originX + this.layout[this.layoutOffset + index][3];
                                        this.anchorY[index] = this.baseY - this.rowSpacing * index + this.layout[this.layoutOffset + index][4];
                                    }
                                    this.ropeSpeed[index] = -this.ropeSpeed[index];
                                    this.ropeSlope[index] = -this.ropeSlope[index];
                                }
                        }
                    }
                    switch (this.subState) {
                        case 0:
                            if (this.stateChanged) {
                                this.stateChanged = false;
                                this.frogAnimator.start();
                                this.bounceOffset = 0;
                            }
                            int[] pos = this.getRopePoint(0);
                            this.frogPosition[0] = pos[0];
                            // The raise steps through 45, 35, 22 and then stays at 0, so the frog
                            // drops onto the cloud over four frames.
                            this.frogPosition[1] = pos[1] - this.jumpOffsets[this.bounceOffset];
                            // A frame result of 1 ends the settle animation and moves to idle.
                            if (1 == this.frogAnimator.drawFrame(graphics, this.frogImage, this.frogPosition[0], this.frogPosition[1], new int[][]{{this.frogSize * 2, 0, 3}, {this.frogSize * 3, 0, 1}}, this.frogSize, this.landingY)) {
                                this.setSubState(1);
                            }
                            if (this.bounceOffset < this.jumpOffsets.length - 1) {
                                ++this.bounceOffset;
                            }
                            break;
                        case 1:
                            if (this.stateChanged) {
                                this.stateChanged = false;
                                this.pendingJump = true;
                            }
                            // Re-read every frame so the frog rides a moving cloud while waiting.
                            this.frogPosition = this.getRopePoint(0);
                            TransitionEffects.drawImageClipped(graphics, this.frogImage, this.frogPosition[0], this.frogPosition[1], 0, 0, this.frogSize, this.frogHeight);
                            break;
                        case 2:
                            if (this.stateChanged) {
                                this.stateChanged = false;
                                // The jump is fixed to the take-off point: x stays put and y is
                                // take-off y minus each rise, e.g. take-off y 109 gives frames at
                                // 76, 47, ... and finally 10.
                                this.jumpPath = new int[this.swanPath.length][this.swanPath[0].length];
                                for (int i = 0; i < this.swanPath.length; ++i) {
                                    this.jumpPath[i][0] = this.frogPosition[0];
                                    this.jumpPath[i][1] = this.frogPosition[1] - this.swanPath[i][1];
                                    for (int j = 2; j < this.swanPath[0].length; ++j) {
                                        this.jumpPath[i][j] = this.swanPath[i][j];
                                    }
                                }
                                this.frogAnimator.start();
                            }
                            // Tracks the current jump frame so the ruler marker follows the frog
                            // through the air.
                            this.frogPosition = this.jumpPath[this.frogAnimator.frameIndex];
                            if (1 == this.frogAnimator.drawFrameSized(graphics, this.frogImage, this.jumpPath, this.frogSize, this.frogHeight)) {
                                this.frogPosition = this.getRopePoint(1);
                                // Landing needs the centres within hitRange and the final jump
                                // frame no lower than the target. For frog x 60 (centre 73) and
                                // cloud x 70 (target x 69), the window is 71 to 91, so it passes.
                                // From a fixed bottom cloud the final y is baseY-122; a fixed
                                // target is at baseY-116 and passes, but a cloud raised 34 px sits
                                // at baseY-150 and fails.
                                if (this.frogPosition[0] + this.cloudWidth / 2 - this.hitRange <= this.jumpPath[0][0] + this.frogSize / 2 && this.jumpPath[0][0] + this.frogSize / 2 <= this.frogPosition[0] + this.cloudWidth / 2 + this.hitRange && this.jumpPath[this.jumpPath.length - 1][1] <= this.frogPosition[1]) {
                                    this.setSubState(4);
                                } else {
                                    this.setSubState(3);
                                }
                                // Checked after the hit test so that the hold flag overrides a
                                // miss.
                                if (this.hold) {
                                    this.setSubState(4);
                                }
                            }
                            break;
                        case 3:
                            if (this.stateChanged) {
                                this.stateChanged = false;
                                // The fall starts at the jump's take-off x, not at where the jump
                                // ended.
                                this.lastX = this.jumpPath[0][0];
                                this.jumpPath = new int[this.swanBounce.length][3];
                                for (int i = 0; i < this.jumpPath.length; ++i) {
                                    this.jumpPath[i][0] = this.lastX;
                                    this.jumpPath[i][1] = this.baseY - this.swanBounce[i];
                                    if (i == this.jumpPath.length - 1) {
                                        // The last fall frame is held for six units while every
                                        // other frame lasts one.
                                        this.jumpPath[i][2] = 6;
                                    } else {
                                        this.jumpPath[i][2] = 1;
                                    }
                                }
                                this.frogAnimator.start();
                            }
                            this.frogPosition = this.jumpPath[this.frogAnimator.frameIndex];
                            // Once state is 0, the fall is neither drawn nor counted again, so a
                            // life is not lost twice.
                            if (this.state != 0 && 1 == this.frogAnimator.drawFramePos(graphics, this.frogImage, this.jumpPath, 4 * this.frogSize, 0, this.frogSize, this.frogHeight)) {
                                --this.lives;
                                if (this.lives <= 0) {
                                    this.state = 0;
                                } else {
                                    SoundPlayer.stopAll();
                                    GameOptions.playEffect(GameCanvas.failSmallMusic);
                                    // The frog restarts on the same bottom cloud in sub-state 0;
                                    // stateChanged is set directly so the settle animation
                                    // restarts.
                                    this.setState(2);
                                    this.subState = 0;
                                    this.stateChanged = true;
                                }
                            }
                            break;
                        case 4:
                            if (this.stateChanged) {
                                this.stateChanged = false;
                                this.frogAnimator.start();
                            }
                            this.frogPosition = this.getRopePoint(1);
                            if (1 == this.frogAnimator.drawFrame(graphics, this.frogImage, this.frogPosition[0], this.frogPosition[1], new int[][]{{3 * this.frogSize, 0, 1}, {0, 0, 3}}, this.frogSize, this.landingY)) {
                                // Landing hands over to the scroll, which moves the landed row
                                // down to the bottom.
                                this.setState(3);
                                ++this.score;
                                // A life is gained when the score reaches 10, 20 and so on.
                                if (this.mode != this.HARD_MODE && this.score % 10 == 0) {
                                    ++this.lives;
                                }
                                if (this.mode == this.HARD_MODE && this.score >= this.targetCount) {
                                    this.state = 1;
                                }
                            }
                            break;
                    }
                    // Tiles 9 px ruler segments down the right edge, one more than fits so the
                    // bottom is covered.
                    for (index = 0; index < this.screenHeight / 9 + 1; ++index) {
                        TransitionEffects.drawImageClipped(graphics, this.rulerImage, this.screenWidth - 16, index * 9, 16, 0, 16, 9);
                    }
                    TransitionEffects.drawImageClipped(graphics, this.rulerImage, this.screenWidth - 16, this.frogPosition[1] + this.cloudHeight - 15, 0, 0, 16, 46);
                    // Height shown is column*10 + (baseY - frogY)/9 - 2: on a fixed bottom cloud
                    // (baseY-23) that is 0 + 2 - 2 = 0, and on a fixed next row (baseY-116) it is
                    // 12 - 2 = 10, so each row counts 10.
                    TransitionEffects.drawNumberLeftAligned(graphics, this.numberImage, this.screenWidth - 16, this.frogPosition[1] + this.cloudHeight + 5, 0, 0, "" + (this.column * 10 + (this.baseY - this.frogPosition[1]) / 9 - 2), 5, 7, 3);
                    break;

                case 3:
                    if (this.dirty) {
                        this.dirty = false;
                        // First scroll frame: freezes every cloud where it is, including the row
                        // about to enter from the top.
                        this.sceneCoords = new int[this.ropeCount + 1][2];
                        for (int idx = 0; idx < this.ropeCount; ++idx) {
                            this.sceneCoords[idx] = this.getRopePoint(idx);
                            this.sceneCoords[idx][0] = this.sceneCoords[idx][0] - (this.cloudWidth - this.frogSize) / 2;
                            // Undoes getRopePoint's offsets, adding back 1 px in x and the 23 px
                            // (2*10+3) in y to get the cloud's top-left.
                            this.sceneCoords[idx][1] = this.sceneCoords[idx][1] + 2 * 10 + 3;
                        }
                        // The entering row uses its layout start, or the row below's current x
                        // when its start is -1 after a moving row.
                        switch (this.layout[this.layoutOffset + this.ropeCount][0]) {
                            case 0:
                                switch (this.layout[this.layoutOffset + this.ropeCount][1]) {
                                    case 1:
                                        this.sceneCoords[this.ropeCount][0] = this.originX + this.rulerLength / 3 - this.cloudWidth / 2;
                                        break;
                                    case 2:
                                        this.sceneCoords[this.ropeCount][0] = this.originX + this.rulerLength / 2 - this.cloudWidth / 2;
                                        break;
                                    case 3:
                                        this.sceneCoords[this.ropeCount][0] = this.originX + this.rulerLength * 2 / 3 - this.cloudWidth / 2;
                                        break;
                                }
                                this.sceneCoords[this.ropeCount][1] = this.baseY - this.rowSpacing * this.ropeCount;
                                break;
                            case 9:
                                if (this.layout[this.layoutOffset + this.ropeCount][5] == -1 && this.layout[this.layoutOffset + this.ropeCount - 1][0] == 9) {
                                    this.sceneCoords[this.ropeCount][0] = this.sceneCoords[this.ropeCount - 1][0];
                                    this.sceneCoords[this.ropeCount][1] = this.baseY - this.rowSpacing * this.ropeCount + this.layout[this.layoutOffset + this.ropeCount][6];
                                } else {
                                    this.sceneCoords[this.ropeCount][0] = this.originX + this.layout[this.layoutOffset + this.ropeCount][5];
                                    this.sceneCoords[this.ropeCount][1] = this.baseY - this.rowSpacing * this.ropeCount + this.layout[this.layoutOffset + this.ropeCount][6];
                                }
                                break;
                        }
                        this.bounceOffset = 0;
                        // Freezes the swan at its mover position so it can scroll with the clouds.
                        if (this.swanVisible) {
                            this.swanX = this.swanSprite.posX;
                            this.swanY = this.swanSprite.posY;
                        }
                    }
                    for (int idx = 0; idx < 4; ++idx) {
                        TransitionEffects.drawImageClipped(graphics, this.backCloudImage, this.cloudSpawns[idx][0], this.cloudSpawns[idx][1], this.cloudSpawns[idx][2], this.cloudSpawns[idx][3], this.cloudSpawns[idx][4], this.cloudSpawns[idx][5]);
                    }
                    if (this.swanVisible) {
                        TransitionEffects.drawImageClipped(graphics, this.swanImage, this.swanX, this.swanY, 46, 0, 46, 37);
                        // Moves with the clouds' 15 px per frame scroll.
                        this.swanY += 15;
                    }
                    for (int idx = 0; idx < this.ropeCount + 1; ++idx) {
                        TransitionEffects.drawImageClipped(graphics, this.cloudImage, this.sceneCoords[idx][0], this.sceneCoords[idx][1] + this.bounceOffset, 0, 0, this.cloudWidth, this.cloudHeight);
                        if (idx == 1) {
                            // The frog is drawn on row 1, the cloud it just landed on, 23 px above
                            // the cloud top.
                            TransitionEffects.drawImageClipped(graphics, this.frogImage, this.sceneCoords[idx][0] + (this.cloudWidth - this.frogSize) / 2, this.sceneCoords[idx][1] - 23 + this.bounceOffset, 0, 0, this.frogSize, this.frogHeight);
                        }
                    }
                    // Starts one screen above the top so the ruler stays filled while it is
                    // shifted down by bounceOffset.
                    for (int idx = -this.screenHeight / 9 - 1; idx < this.screenHeight / 9 + 1; ++idx) {
                        TransitionEffects.drawImageClipped(graphics, this.rulerImage, this.screenWidth - 16, idx * 9 + this.bounceOffset, 16, 0, 16, 9);
                    }
                    TransitionEffects.drawImageClipped(graphics, this.rulerImage, this.screenWidth - 16, this.frogPosition[1] + this.cloudHeight - 15 + this.bounceOffset, 0, 0, 16, 46);
                    TransitionEffects.drawNumberLeftAligned(graphics, this.numberImage, this.screenWidth - 16, this.frogPosition[1] + this.cloudHeight + 5 + this.bounceOffset, 0, 0, "" + (this.column * 10 + (this.baseY - this.frogPosition[1]) / 9 - 2), 5, 7, 3);
                    // At 15 px per frame, the offsets drawn are 0, 15, ..., 90; after the seventh
                    // frame it reaches 105, which passes rowSpacing 93 and ends the scroll.
                    this.bounceOffset += 15;
                    for (int idx = 0; idx < 4; ++idx) {
                        // Background clouds move 13 px per frame, slower than the 15 px rows,
                        // which gives a depth effect.
                        this.cloudSpawns[idx][1] = this.cloudSpawns[idx][1] + 13;
                    }
                    // Clamped so advanceRopes, which adds exactly rowSpacing, places every row one
                    // row lower.
                    if (this.bounceOffset >= this.rowSpacing) {
                        this.bounceOffset = this.rowSpacing;
                        this.advanceRopes();
                        this.setState(2);
                        // Resumes in idle rather than settle, because the frog is already standing
                        // on the new bottom cloud.
                        this.setSubState(1);
                        if (this.swanVisible) {
                            this.swanSprite.startAt(this.swanX, this.swanY);
                        } else if (!this.swanVisible && 0 == TransitionEffects.randomInt(8)) {
                            this.swanVisible = true;
                            // Places the swan 55 px above the row-1 line.
                            this.swanY = this.baseY - this.rowSpacing - 1 * (23 + 30 + 2);
                            this.swanSprite.startAt(-46, this.swanY);
                        }
                        for (int idx = 0; idx < 4; ++idx) {
                            // Background clouds that scrolled past the bottom come back at the top
                            // row height with a new random x.
                            if (this.cloudSpawns[idx][1] > this.screenHeight) {
                                this.cloudSpawns[idx][0] = TransitionEffects.randomInt(this.screenWidth - 5) - 5;
                                this.cloudSpawns[idx][1] = this.baseY - 3 * this.rowSpacing - 35;
                            }
                        }
                    }
                    break;
            }
            // The HUD is painted over the top hudY+21 px on every frame, whatever gameState is.
            TransitionEffects.fillRectColor(graphics, 0, 0, this.screenWidth, this.hudY + 21, 0);
            TransitionEffects.drawImageClipped(graphics, this.barImage, 0, this.hudY, 0, 0, 126, 21);
            TransitionEffects.fillRectColor(graphics, 0, this.hudY + 20, this.screenWidth, 1, 0x999999);
            // Score and target are shown multiplied by 10, the same scale as getScore.
            TransitionEffects.drawNumberRightAligned(graphics, this.barImage, 67, this.hudY + 6, 0, 21, "" + this.score * 10, 8, 10, 4);
            if (this.mode == this.HARD_MODE) {
                TransitionEffects.drawNumberRightAligned(graphics, this.barImage, 99, this.hudY + 6, 0, 21, "" + this.targetCount * 10, 8, 10, 2);
            } else {
                // Outside hard mode, a fixed image from the bar sheet is shown where the target
                // would be.
                TransitionEffects.drawImageClipped(graphics, this.barImage, 80, this.hudY + 6, 80, 21, 16, 10);
            }
            // Up to three lives are drawn as icons spaced 22 px apart from the right edge; more
            // lives are shown as one icon and a number.
            if (this.lives <= 3) {
                for (int idx = 0; idx < this.lives; ++idx) {
                    TransitionEffects.drawImageClipped(graphics, this.barImage, this.screenWidth - (idx + 1) * 22 - 3, this.hudY + 1, 143, 1, 20, 18);
                }
            } else {
                TransitionEffects.drawImageClipped(graphics, this.barImage, this.screenWidth - 44 - 3, this.hudY + 1, 143, 1, 20, 18);
                TransitionEffects.drawNumberLeftAligned(graphics, this.barImage, this.screenWidth - 22 - 3, this.hudY + 10, 0, 21, "" + this.lives, 8, 10, 2);
            }
            TransitionEffects.fillRectColor(graphics, 0, this.screenHeight - 52, this.screenWidth, 52, 0);
        } catch (Exception e) {
            System.out.println("Game_9Sudu gameState=" + this.gameState);
            // Any exception while drawing ends the frame and reports 10 plus the current gameState
            // through the return value.
            this.state = 10 + this.gameState;
        }
        return this.state;
    }

    /**
     * Gives the frog's top-left on visible row index: the cloud x shifted by
     * (cloudWidth-frogSize)/2, which is -1 for 24 and 26, and y 23 px above the cloud top. A row
     * type other than 0 or 9 yields {0, 0}. Each call returns a new array.
     */
    public final int[] getRopePoint(int index) {
        int[] point = new int[2];
        if (this.layout[this.layoutOffset + index][0] == 0) {
            point[0] = this.ropeX[index] + (this.cloudWidth - this.frogSize) / 2;
            point[1] = this.ropeY[index] - 23;
        } else if (this.layout[this.layoutOffset + index][0] == 9) {
            point[0] = this.ropes[index].posX + (this.cloudWidth - this.frogSize) / 2;
            point[1] = this.ropes[index].posY - 23;
        }
        return point;
    }

    /**
     * Shifts the rows down by one after a scroll. It reads sceneCoords and the current speeds for
     * the rows that survive, then moves layoutOffset on, then writes the new row arrays, which
     * must happen in that order because the types are read at both offsets.
     */
    public final void advanceRopes() {
        int[][] next = new int[this.ropeCount][5];
        for (int idx = 0; idx < this.ropeCount; ++idx) {
            // The type is taken from the layout row that becomes visible row idx, which is the row
            // currently one above it.
            switch (this.layout[this.layoutOffset + idx + 1][0]) {
                case 0:
                    next[idx][0] = 0;
                    next[idx][1] = this.sceneCoords[idx + 1][0];
                    next[idx][2] = this.sceneCoords[idx + 1][1];
                    continue;
                case 9:
                    // Surviving moving clouds keep their frozen position and their current
                    // direction, so the scroll does not reset their motion.
                    if (idx < this.ropeCount - 1) {
                        next[idx][0] = 9;
                        next[idx][1] = this.sceneCoords[idx + 1][0];
                        next[idx][2] = this.sceneCoords[idx + 1][1];
                        next[idx][3] = this.ropeSpeed[idx + 1];
                        next[idx][4] = this.ropeSlope[idx + 1];
                        continue;
                    } else if (idx == this.ropeCount - 1) {
                        // The new top row copies the position and motion of the row below it when
                        // its start is -1, so paired clouds stay in step.
                        if (this.layout[this.layoutOffset + this.ropeCount][5] == -1 && this.layout[this.layoutOffset + this.ropeCount - 1][0] == 9) {
                            next[idx][0] = 9;
                            next[idx][1] = next[idx - 1][1];
                            next[idx][2] = this.baseY - this.rowSpacing * this.ropeCount + this.layout[this.layoutOffset + this.ropeCount][6];
                            next[idx][3] = next[idx - 1][3];
                            next[idx][4] = next[idx - 1][4];
                            continue;
                        } else {
                            next[idx][0] = 9;
                            next[idx][1] = this.originX + this.layout[this.layoutOffset + this.ropeCount][5];
                            next[idx][2] = this.baseY - this.rowSpacing * this.ropeCount + this.layout[this.layoutOffset + this.ropeCount][6];
                            next[idx][3] = this.layout[this.layoutOffset + this.ropeCount][7];
                            next[idx][4] = (this.layout[this.layoutOffset + this.ropeCount][4] - this.layout[this.layoutOffset + this.ropeCount][2]) * next[idx][3] / (this.layout[this.layoutOffset + this.ropeCount][3] - this.layout[this.layoutOffset + this.ropeCount][1]);
                            continue;
                        }
                    } else {
                        continue;
                    }

                default:
                    continue;
            }
        }
        // Wrapping at 77 to 8 keeps layoutOffset+3 within the 80-row table. It also carries rows
        // over consistently, because rows 77 to 79 are the same three fixed slot-2 clouds as rows
        // 8 to 10.
        ++this.layoutOffset;
        ++this.column;
        if (this.layoutOffset >= 77) {
            this.layoutOffset = 8;
        }
        for (int i = 0; i < this.ropeCount; ++i) {
            switch (this.layout[this.layoutOffset + i][0]) {
                case 0:
                    this.ropeX[i] = next[i][1];
                    // Adding rowSpacing moves each captured position down one row, matching the
                    // scroll that just finished.
                    this.ropeY[i] = next[i][2] + this.rowSpacing;
                    break;

                case 9:
                    this.ropes[i].startAt(next[i][1], next[i][2] + this.rowSpacing);
                    this.ropeSpeed[i] = next[i][3];
                    this.ropeSlope[i] = next[i][4];
                    // Anchors are recomputed for the new row index so the cloud shuttles within
                    // its new row band.
                    if (this.ropeSpeed[i] > 0) {
                        this.anchorX[i] = this.originX + this.layout[this.layoutOffset + i][3];
                        this.anchorY[i] = this.baseY - this.rowSpacing * i + this.layout[this.layoutOffset + i][4];
                    } else {
                        this.anchorX[i] = this.originX + this.layout[this.layoutOffset + i][1];
                        this.anchorY[i] = this.baseY - this.rowSpacing * i + this.layout[this.layoutOffset + i][2];
                    }
            }
        }
    }

    public final void setSubState(int subState) {
        this.subState = subState;
        this.stateChanged = true;
    }

    /**
     * Key codes 5 and 53, the latter being the number-5 key code in MIDP, start a jump only during
     * play, in idle, and once the jump has been armed.
     */
    public final void press(int keyCode, int x, int y) {
        switch (keyCode) {
            case 5:
            case 53:
                if (this.gameState == 2 && this.subState == 1 && this.pendingJump) {
                    this.setSubState(2);
                    this.pendingJump = false;
                }
                break;
            case 6:
                // Records the pause time in GameCanvas and asks the caller to pause by returning 2
                // from the next render.
                GameCanvas.pauseStartMs = System.currentTimeMillis();
                this.state = 2;
                return;
            case 7:
                return;
            default:
                break;
        }
    }

    public final void hold(int keyCode) {
    }

    public final void release(int keyCode) {
    }

    /**
     * Only gameState 3 reads dirty; any other state ignores it.
     */
    public final void setState(int gameState) {
        this.gameState = gameState;
        this.dirty = true;
    }

    /**
     * Same scale as the HUD score, 10 points per landing.
     */
    public final int getScore() {
        return this.score * 10;
    }

    /**
     * 9 and -1 switch the forced-landing flag on and off, and 999 puts the returned state back to
     * its initial value; other values are ignored.
     */
    public final void command(int command) {
        if (command == 9){
            this.hold = true;
        }
        if (command == -1){
            this.hold = false;
        }
        if (command == 999){
            this.state = 999;
        }
    }

    /**
     * Drops every image, table and animator reference and then requests garbage collection; render
     * and the other methods need these references, so nothing else should be called afterward.
     */
    public final void dispose() {
        this.numberImage = null;
        this.barImage = null;
        this.frogImage = null;
        this.cloudImage = null;
        this.swanImage = null;
        this.backCloudImage = null;
        this.rulerImage = null;
        this.layout = null;
        this.swanPath = null;
        this.swanBounce = null;
        this.jumpOffsets = null;
        this.jumpPath = null;
        this.cloudSpawns = null;
        this.sceneCoords = null;
        for (int i = 0; i < this.ropes.length; ++i) {
            this.ropes[i] = null;
        }
        this.ropes = null;
        this.swanSprite = null;
        this.anchorX = null;
        this.anchorY = null;
        this.ropeSpeed = null;
        this.ropeSlope = null;
        this.ropeX = null;
        this.ropeY = null;
        this.frogAnimator = null;
        System.gc();
    }
}
