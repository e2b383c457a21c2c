/*
 * Runs a timed minigame in which the player opens a door in steps. During play, the door position
 * is added to a water total on every frame, and that total must reach 1400 before the clock runs
 * out. render both advances and draws the game once per frame. It is driven by gameState (round
 * setup, play, caught sequence, game over) and, inside play, by phase and subState, and it returns
 * resultCode each frame. press and hold change position and frameIndex only in play phase 0, while
 * the figure drawn from jingImage drifts between poses and, when the door is open, may turn toward
 * it. Five Animation objects are shared: actors[0] to [2] animate the lather and bubbles,
 * actors[3] the figure's turn, and actors[4] every end-of-round sequence, so it is restarted
 * before each use.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene2 implements Stage {

	/**
	 * Compared against singleMode (30): in single mode a won round ends the game with resultCode
	 * 1, otherwise rounds chain with score and level rising.
	 */
	private int mode;
	private byte singleMode = 30;
	private int screenWidth = GameCanvas.screenWidth;
	private int screenHeight = GameCanvas.screenHeight;
	/**
	 * Returned by render every frame: 999 while play continues, 0 when lives run out, 1 for a
	 * single-mode win, 2 after the pause key, and 10 plus gameState after an exception.
	 */
	private int resultCode = 999;
	private boolean paused = false;
	/**
	 * Set by setState and cleared by states 3 and 4 on their first frame, so actors[4] restarts
	 * only once per entry.
	 */
	private boolean stateChanged = false;
	private int level = 0;
	private int gameState;
	/**
	 * Within play: 0 running, 1 caught flash, 2 win sequence, 3 time up, 4 bonus display before
	 * the next round.
	 */
	private int phase;
	private int score;
	public int elapsedTime;
	public int timeLeft;
	public long currentTime;
	public long startTime;
	public int totalTime;
	public int lives;
	/**
	 * Counts hold calls since the last press, which resets it to 0.
	 */
	public int idleTicks;
	public int repeatDelay = 4;
	public int repeatInterval = 2;
	public Image wallImage;
	public Image latherImage;
	public Image barImage;
	public Image bathtubImage;
	public Image nozzleImage;
	public Image blebImage, jingImage, leonImage, spareTimeImage;
	public Image doorImage;
	public Image overImage;
	/**
	 * Grows by position on every running frame; at position 7 it reaches 1400 in 200 frames, at
	 * position 1 in 1400 frames.
	 */
	public int waterPoured;
	public int waterTarget;
	/**
	 * Door step from 0 (closed) to 7; it also indexes catchPoints as position - 1 and sets
	 * frameIndex to (position + 1) / 2.
	 */
	public int position;
	public int frameIndex;
	/**
	 * 0 idle drift, 1 turning toward the door, 2 turning back.
	 */
	public int subState;
	/**
	 * Selects the jingImage column as pose * jingFrameW; render draws poses 0 to 3 as idle, 4 as
	 * facing the door and 5 as the reaction when the door is found closed.
	 */
	public int pose;
	public int tickRange;
	public int range;
	/**
	 * Set per round from level and passed as the last value of the first six rows of the pose-4
	 * overlay sequence.
	 */
	public int hitType;
	// Timing
	public int tickInterval;
	public int tickCounter;
	// UI panel bounds (room interior)
	public int panelW = 192;
	public int panelH = 175;
	/**
	 * Centres the 192-pixel room; on a 240-pixel-wide screen panelX is 24.
	 */
	public int panelX = (screenWidth - panelW) / 2;
	public int panelY = 70;
	// Door anchor
	public int[] doorAnchor = { panelX + 147, panelY + 32 };
	public int leftX = panelX + 16;
	public int baseY = panelY + 122;
	// Bathtub position and size
	public int bathtubW = 83;
	public int bathtubH = 24;
	public int latherX = leftX - 9;
	public int latherY = baseY - 39;
	public int latherW = 96;
	public int latherH = 54;
	// Foam bubble positions
	public int bubbleRightX = leftX + 38;
	public int bubbleY = baseY - 14;
	public int bubbleW = 96;
	public int bubbleOffX = 32;
	public int bubbleOffY = 38;
	public int bubbleH = 14;
	public int bubbleLeftX = leftX - 8;
	public int bubbleLeftY = baseY - 14;
	// Water droplets
	public int blebSize = 19;
	/**
	 * Each row holds x, y and the source x in blebImage (0 or blebSize); render picks set A or B
	 * from actors[0]'s current frame, so the droplets switch along with the lather.
	 */
	public int[][] blebPosA = { { 60 + leftX, baseY - 103, 0 }, { 80 + leftX, baseY - 67, 0 },
			{ 44 + leftX, baseY - 61, 0 }, { -8 + leftX, baseY - 68, 0 }, { 6 + leftX, baseY - 43, blebSize },
			{ 56 + leftX, baseY - 36, blebSize } };
	public int[][] blebPosB = { { leftX + 60, baseY - 87, 0 }, { leftX + 38, baseY - 102, 0 },
			{ leftX + 78, baseY - 89, 0 }, { leftX - 7, baseY - 47, 0 }, { leftX + 72, baseY - 62, blebSize },
			{ leftX + 4, baseY - 61, blebSize } };
	// Door animation frames
	public int[][] doorFrames = { { doorAnchor[0], doorAnchor[1], 0, 0, 36 },
			{ doorAnchor[0] + 1, doorAnchor[1], 36, 0, 16 }, { doorAnchor[0] - 14, doorAnchor[1], 52, 0, 16 },
			{ doorAnchor[0] - 34, doorAnchor[1], 68, 0, 36 } };
	// Leon sprite positions per door position
	public int[][] catchPoints = { { doorAnchor[0] + 5, doorAnchor[1] + 23 }, { doorAnchor[0] + 3, doorAnchor[1] + 33 },
			{ doorAnchor[0] - 6, doorAnchor[1] + 34 }, { doorAnchor[0] - 12, doorAnchor[1] + 36 },
			{ doorAnchor[0] - 34, doorAnchor[1] + 43 }, { doorAnchor[0] - 40, doorAnchor[1] + 45 },
			{ doorAnchor[0] - 67, doorAnchor[1] + 49 } };
	// leon.png frame dimensions
	public int catchW = 52;
	public int catchH = 50;

	// Jing sprite
	public int jingX = leftX + 16;
	public int jingY = baseY - 39;
	public int jingFrameW = 53;
	public int jingFrameH = 41;

	// Water level bar positions
	public int waterStartX = panelX + 102;
	public int waterStartY = panelY + 6;
	public int scoreBarX = panelX + 8;
	public int scoreBarY = panelY + 155;

	// Animations
	public Animation[] actors;

	// UI info bar Y position
	public int infoY = panelY - 28;

	/**
	 * Single mode caps the starting level at 3; every mode starts with 3 lives and score 0, builds
	 * five Animation objects and enters gameState 0.
	 */
	public GameScene2(int level,int param) {
		this.level = level;
		this.lives = 3;
		this.mode = param;
		this.score = 0;
		if (mode == singleMode && this.level > 3) {
			this.level = 3;
		}
		actors = new Animation[5];
		for (int i = 0; i < actors.length; i++) {
			actors[i] = new Animation();
		}
		setState(0);
	}
 
	/**
	 * A failure stops at the failing image, leaves the later images null and records an error code
	 * on GameCanvas.
	 */
	public final void load() {
		try {
			resultCode = 999;
			barImage = Image.createImage("/bar.png");
			wallImage = Image.createImage("/Game_14_Peep/Game_14_wall.png");
			latherImage = Image.createImage("/Game_14_Peep/Game_14_lather.png");
			bathtubImage = Image.createImage("/Game_14_Peep/Game_14_bathtub.png");
			nozzleImage = Image.createImage("/Game_14_Peep/Game_14_nozzle.png");
			blebImage = Image.createImage("/Game_14_Peep/Game_14_bleb.png");
			jingImage = Image.createImage("/Game_14_Peep/Game_14_jing.png");
			leonImage = Image.createImage("/Game_14_Peep/Game_14_leon.png");
			doorImage = Image.createImage("/Game_14_Peep/Game_14_door.png");
			overImage = Image.createImage("/Game_14_Peep/Game_14_over.png");
			Image.createImage("/number_white.png");
			spareTimeImage = Image.createImage("/sparetime.png");
		} catch (Exception e) {
			System.out.println("Game_13_Up Create error:InitPauseDate");
			GameCanvas.errorCode = "G:InitPauseDate";
			return;
		}
	}

	/**
	 * Updates and draws in one pass, so the order of the blocks below decides which sprites end up
	 * on top.
	 */
	public final int render(Graphics graphic) {
		try {
			TransitionEffects.fillRectColor(graphic, 0, 0, screenWidth, screenHeight, 0);

			// Draw room interior background
			TransitionEffects.drawImageClipped(graphic, wallImage, panelX, panelY, 0, 0, panelW, panelH);

			// Draw nozzle
			TransitionEffects.drawImageClipped(graphic, nozzleImage, leftX - 2, baseY - 85, 0, 0, 23, 27);

			switch (gameState) {
			default:
				break;
			case 0:
				TransitionEffects.drawImageClipped(graphic, doorImage, doorFrames[0][0], doorFrames[0][1], doorFrames[0][2], doorFrames[0][3], doorFrames[0][4], 88);
				break;
			case 1:
				// Set up a new round
				TransitionEffects.drawImageClipped(graphic, doorImage, doorFrames[0][0], doorFrames[0][1], doorFrames[0][2], doorFrames[0][3], doorFrames[0][4], 88);

				// For level 2 this gives tickRange 10 and range 9, and totalTime 122000 ms, so the
				// timer bar starts 61 pixels long.
				tickRange = 12 - level;
				range =  10 - level / 2;
				// Level 5, reachable through chained rounds, matches no case and keeps the
				// previous round's hitType.
				switch (level) {
				case 0:
				case 1:
					hitType =  3;
					break;
				case 2:
				case 3:
					hitType =  2;

					break;
				case 4:
					hitType =  1;

					break;

				}
				tickInterval = 40;
				totalTime = (130 - level * 4) * 1000;
				waterTarget = 1400;
				
				for (int j = 0; j < actors.length; j++) {
					actors[j].start();
				}

				waterPoured = 0;
				position = 0;
				subState =  0;
				pose = 2;
				tickCounter = 0;
				setState(2);
				// A startTime of 0 marks the clock as not yet started; the first running frame
				// sets it.
				startTime = 0;
				frameIndex = 0;
				phase = 0;
				break;
			case 2:
				switch (phase) {
				case 0:
					waterPoured += position;

					currentTime = System.currentTimeMillis();

					if (startTime == 0) {
						GameCanvas.totalPlayMs = 0;
						startTime = System.currentTimeMillis();
					}
					// Wall-clock time since startTime, less GameCanvas.totalPlayMs, which is
					// zeroed when the clock starts.
					elapsedTime = (int) (currentTime - startTime - GameCanvas.totalPlayMs);
					timeLeft = totalTime - elapsedTime;
					// The water check comes first, so reaching the target wins even if time also
					// ran out on the same frame.
					if (waterPoured >= waterTarget) {
						waterPoured = waterTarget;
						phase = 2;

						actors[4].start();
						pose = 2;
					} else if (timeLeft <= 0) {
						timeLeft = 0;

						pose = 2;

						phase = 3;
					}
					switch (subState) {

					case 0: {
						// Idle: drift the pose randomly and maybe turn towards the door

						tickCounter++;

						// The pose moves every tickInterval (40) frames; poses 0 and 3 are pushed
						// back toward the middle instead of drifting further.
						if (tickCounter >= tickInterval) {
							tickCounter = 0;
							if (pose == 0) {
								pose = 1;
							} else if (pose == 3) {
								pose = 2;
							} else {
								pose = pose + TransitionEffects.randomInt(3) - 1;
							}
						}
						// A turn can start only while the door is open and play is not paused by
						// command(9). The bound passed to randomInt is range - position: for
						// example, range 9 and position 5 give randomInt(4), so a wider door
						// narrows it.
						if (TransitionEffects.tickFrames(tickRange)) {
							if (position != 0) {

								if (0 == TransitionEffects.randomInt(range - (position)) / 2) {
									if (!paused) {
										subState = 1;
									}
								}
							}

						}

						break;
					}
					case 1:
						// Turning towards the door
						if (pose < 4) {
							++pose;
							if (pose == 4) {
								actors[3].start();
							}
						}
						break;
					case 2:
						// Turning back
						--pose;
						if (pose == 2) {
							subState = 0;
							tickCounter = 0;
						}
						break;
					}
					break;

				case 3:
					// Time ran out: losing the last life sets resultCode 0, otherwise gameState 1
					// sets up the round again.
					lives--;
					if (lives <= 0) {
						resultCode = 0;
					}

					else {
						SoundPlayer.stopAll();
						GameOptions.playEffect(GameCanvas.failSmallMusic);
						setState(1);
					}

					break;
				}

				if (actors[0].frameIndex == 0) {
					for (int i = 0; i < blebPosA.length; i++) {

						TransitionEffects.drawImageClipped(graphic, blebImage, blebPosA[i][0], blebPosA[i][1], blebPosA[i][2], 0, blebSize, blebSize);

					}

				} else {
					for (int i = 0; i < blebPosB.length; i++) {

						TransitionEffects.drawImageClipped(graphic, blebImage, blebPosB[i][0], blebPosB[i][1], blebPosB[i][2], 0, blebSize, blebSize);

					}

				}

				// actors[0] switches between two lather rows that are latherH apart.
				actors[0].drawFrame(graphic, latherImage, latherX, latherY, new int[][] { { 0, 0, 3 }, { 0, latherH, 3 } }, latherW, latherH);
				switch (pose) {

				case 0:
				case 1:
				case 2:
				case 3: {

					actors[3].drawFrame(graphic, jingImage, (jingX), (jingY), new int[][] { { ((pose) * jingFrameW), 0, 5 }, { ((pose) * jingFrameW), jingFrameH, 5 }, }, jingFrameW, jingFrameH);
					break;
				}

				case 4: {
					TransitionEffects.drawImageClipped(graphic, jingImage, (jingX), (jingY), ((pose) * jingFrameW), 0, jingFrameW, jingFrameH);
				

					// The overlay animates a 26 by 9 patch over the face. When it ends with the
					// door still open, the player is caught (phase 1); with the door closed, pose
					// 5 plays before the figure turns back.
					if (1 == actors[3].drawFrame(graphic, jingImage, (jingX) + 24, (jingY) + 9,
							new int[][] { { ((pose) * jingFrameW) + 22, jingFrameH + 9, hitType },
									{ ((pose) * jingFrameW) + 21, jingFrameH + 8, hitType },
									{ ((pose) * jingFrameW) + 19, jingFrameH + 8, hitType },
									{ ((pose) * jingFrameW) + 17, jingFrameH + 10, hitType },
									{ ((pose) * jingFrameW) + 17, jingFrameH + 22, hitType },
									{ ((pose) * jingFrameW) + 17, jingFrameH + 10, hitType },
									{ ((pose) * jingFrameW) + 17, jingFrameH + 22, 1 }, },
							26, 9)) {

						if (position != 0) {
							phase = 1;
						} else {
							pose = 5;
							actors[3].start();

						}
					}
					break;
				}
				case 5: {
					// Pose 5 reuses column 4 as its base and shows a single overlay frame; when
					// that frame ends, subState 2 turns the figure back.
					TransitionEffects.drawImageClipped(graphic, jingImage, (jingX), (jingY), ((pose - 1) * jingFrameW), 0, jingFrameW, jingFrameH);
					

					if (1 == actors[3].drawFrame(graphic, jingImage, (jingX) + 24, (jingY) + 9,
							new int[][] { { ((pose - 1) * jingFrameW) + 17, jingFrameH + 22, 8 } }, 26, 9)

					) {
						subState = 2;

					}
					break;
				}
				default:
					break;
				}

				// Layering depends on position: at 1 or 2 the sprite is drawn first and the door
				// over it, while from 3 upward the door comes first and the sprite over it.
				switch (this.position) {
				case 0:

					TransitionEffects.drawImageClipped(graphic, doorImage, doorFrames[frameIndex][0], doorFrames[frameIndex][1], doorFrames[frameIndex][2], doorFrames[frameIndex][3], doorFrames[frameIndex][4], 88);
					break;
				case 1:
				case 2:
					if (phase == 2 ) {
						// When the win sequence ends, single mode returns 1. Otherwise the door
						// closes, score rises, level rises up to 5, and phase 4 shows the bonus
						// graphic.
						TransitionEffects.drawImageClipped(graphic, overImage, catchPoints[this.position - 1][0], catchPoints[this.position - 1][1], 0, 108, 60, 64);

						if (1 == actors[4].drawFrame(graphic, overImage, catchPoints[this.position - 1][0], catchPoints[this.position - 1][1],
								new int[][] { { 60, 108, 6 }, { 120, 108, 6 }, { 60, 108, 6 }, { 120, 108, 6 }, { 60, 108, 6 }, { 120, 108, 6 } }, 60, 64)

						) {
							if (mode == singleMode) {
								resultCode = 1;
							}

							else {  phase = 4; 
								frameIndex = 0; 
								position = 0; 
								actors[4].start();
								score++; if (level < 5) { level++; } 
								SoundPlayer.stopAll();
								GameOptions.playEffect(GameCanvas.failSmallMusic);
							 }
						}

					} else {
						// The sprite column is (position - 1) / 2 times catchW: positions 1 and 2
						// use x 0, 3 and 4 use 52, 5 and 6 use 104, and 7 uses 156.
						TransitionEffects.drawImageClipped(graphic, leonImage, catchPoints[this.position - 1][0], catchPoints[this.position - 1][1], ((this.position - 1) / 2) * catchW, 0, catchW, catchH);
					}
					TransitionEffects.drawImageClipped(graphic, doorImage, doorFrames[frameIndex][0], doorFrames[frameIndex][1], doorFrames[frameIndex][2], doorFrames[frameIndex][3], doorFrames[frameIndex][4], 88);

					break;
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					TransitionEffects.drawImageClipped(graphic, doorImage, doorFrames[frameIndex][0], doorFrames[frameIndex][1], doorFrames[frameIndex][2], doorFrames[frameIndex][3], doorFrames[frameIndex][4], 88);

					if (phase == 2 ) {
						TransitionEffects.drawImageClipped(graphic, overImage, catchPoints[this.position - 1][0], catchPoints[this.position - 1][1], 0, 108, 60, 64);

						if (1 == actors[4].drawFrame(graphic, overImage, catchPoints[this.position - 1][0], catchPoints[this.position - 1][1],
								new int[][] { { 60, 108, 6 }, { 120, 108, 6 }, { 60, 108, 6 }, { 120, 108, 6 }, { 60, 108, 6 }, { 120, 108, 6 } }, 60, 64)

						) {
							if (mode == singleMode) {
								resultCode = 1;
							}

							else {  phase = 4; 
                             frameIndex = 0; 
                             position = 0; 
                             actors[4].start();
                             score++; 
                             if (level < 5) 
                            	 { level++; } 
                            }
						}

					}

					else {
						TransitionEffects.drawImageClipped(graphic,  leonImage, catchPoints[this.position - 1][0], catchPoints[this.position - 1][1], ((this.position - 1) / 2) * catchW, 0, catchW, catchH);
					}

					break;
				}

				// Draw right wall edge and mask the area beside the room
				TransitionEffects.drawImageClipped(graphic, wallImage, (panelX + panelW) - 8, panelY, panelW - 8, 0, 8, panelH);
				TransitionEffects.fillRectColor(graphic, (panelX + panelW), (panelY), (screenWidth - panelW) / 2, (screenHeight), 0);

				// Drawn after the figure and the door so that the tub overlaps them.
				TransitionEffects.drawImageClipped(graphic, bathtubImage, leftX, baseY, 0, 0, bathtubW, bathtubH);

				actors[1].drawFramePos(graphic, latherImage, new int[][] { { bubbleRightX + 2, bubbleY, 2 }, { bubbleRightX, bubbleY, 2 }, }, bubbleW, bubbleOffX, bubbleOffY, bubbleH);
				actors[2].drawFramePos(graphic, latherImage, new int[][] { { bubbleLeftX, bubbleLeftY, 2 }, { bubbleLeftX + 2, bubbleLeftY, 2 }, }, bubbleW, bubbleOffX, bubbleOffY, bubbleH);

				// Draw water level bar
				for (int i = 0; i < waterPoured / 20; i++) {
					TransitionEffects.drawImageClipped(graphic, wallImage, waterStartX + 5 + i, waterStartY + 4, 0, 180, 1, 5);
				}
				TransitionEffects.drawImageClipped(graphic, wallImage, waterStartX + waterPoured / 20, waterStartY, 2, 175, 14, 13);

				// Draw timer bar

				for (int i = 0; i < timeLeft / 2000; i++) {
					TransitionEffects.drawImageClipped(graphic, wallImage, scoreBarX + 5 + i, scoreBarY + 4, 1, 180, 1, 5);
				}
				TransitionEffects.drawImageClipped(graphic, wallImage, scoreBarX + timeLeft / 2000, scoreBarY, 16, 175, 14, 13);

				TransitionEffects.drawImageClipped(graphic, barImage, 0, infoY, 0, 0, 126, 21);
				TransitionEffects.fillRectColor(graphic, 0, (infoY + 20), (screenWidth), 1, 0x999999);

				// Single mode shows water poured against the target; other modes show the rounds
				// won.
				if (mode == singleMode) {
					TransitionEffects.drawNumberRightAligned(graphic, barImage, 75, (infoY + 6), 0, 21, "" + waterPoured, 8, 10, 4);
					TransitionEffects.drawNumberRightAligned(graphic, barImage, 99, (infoY + 6), 0, 21, "" + waterTarget, 8, 10, 2);
				}

				else {
					TransitionEffects.drawNumberRightAligned(graphic, barImage, 75, (infoY + 6), 0, 21, "" + score, 8, 10, 4);
					TransitionEffects.drawImageClipped(graphic, barImage, 80, (infoY + 6), 80, 21, 16, 10);
				}
				// Lives are drawn right to left, 22 pixels apart, from the screen's right edge; a
				// count above 3 draws none.
				if (lives <= 3) {
					for (int i = 0; i < lives; i++) {
						TransitionEffects.drawImageClipped(graphic, barImage, screenWidth - ((i + 1) * 22) - 3, (infoY - -1), 143, 1, 20, 18);
					}
				}
				switch (phase) {
				case 1:
					if (1 == actors[4].drawFrame(graphic, overImage, (leftX) + 6, (baseY) - 125, new int[][] { { 0, 183 - 12, 5 } }, 176, 173

					)) {

						// setState raises stateChanged, so state 3 restarts actors[4] for its
						// full-screen sequence.
						setState(3);
						SoundPlayer.stopAll();
						GameOptions.playEffect(GameCanvas.failSmallMusic);
					}
					break;
				case 4:
					TransitionEffects.drawImageClipped(graphic, spareTimeImage, (screenWidth - 44) / 2, (screenHeight - 44) / 2, 0, 0, 44, 44);
					if (1 == actors[4].drawFrame(graphic, spareTimeImage, ((screenWidth - 44) / 2) + 14, ((screenHeight - 44) / 2) + 8,
							new int[][] { { 44, 0, 8 }, { 44 +1 * 20, 0, 8 }, { 44 +2 * 20, 0, 8 }, }, 20, 27)

					) {
						// gameState 1 builds the next round at the raised level.
						setState(1);
					}
					break;
				}

				break;
			case 3:
				if (stateChanged) {
					stateChanged = false;
					actors[4].start();
				}
				TransitionEffects.fillRectColor(graphic, 0, 0, screenWidth, screenHeight, 0);
				if (1 == actors[4].drawFrameSimple(graphic, overImage, new int[][] { { 0, 118, 0,  0, 20, 25, 2 }, { 26, 109, 0, 0, 20, 25, 2 }, { 48, 95, 0, 0, 20, 25, 2 }, { 82, 90, 0, 0, 20, 25, 2 }, { 108, 96, 0, 0, 20, 25, 2 }, { 85, 73, 55,  0, 116, 105, 12 } })

				) {
					// A life is lost only once the sequence ends; the last life leads to game-over
					// state 4, any other to a new round.
					lives--;
					if (lives <= 0) {
						setState(4);
					} else {
						setState(1);
					}

				}
				break;

			case 4:
				if (stateChanged) {
					stateChanged = false;

					actors[4].start();
				}

				TransitionEffects.fillRectColor(graphic, 0, 0, screenWidth, screenHeight, 0);

			
				if (1 == actors[4].drawFrameSimple(graphic, overImage,
						new int[][] { { (screenWidth - 55) / 2, (screenHeight - 54) / 2, 0, 26, 55, 54, 30 }, })

				) {
					// From this frame on, render returns 0.
					resultCode = 0;
				}

				break;
			}
		} catch (Exception exception) {
			System.out.println("Game_9Sudu gameState=" + gameState);
			// For example, an exception during play (gameState 2) returns 12.
			resultCode = 10 + gameState;

		}

		return resultCode;
	}

	/**
	 * Key 6 records the pause start on GameCanvas and makes render return 2. Keys 3 and 52 open
	 * the door a step and 4 and 54 close it, but only in play phase 0.
	 */
	public final void press(int keyCode, int actionType, int extra) {
		switch (keyCode) {

		case 6:

			GameCanvas.pauseStartMs = System.currentTimeMillis();

			resultCode = 2;

			break;
		case 3:
		case 52:

			if (phase == 0) {
				if (this.gameState == 2) {
					if (this.position < 7) {

						this.position += 1;

						if (this.frameIndex < this.doorFrames.length - 1) {
							// Growing the door only moves frameIndex while it is below 3, so
							// positions 5 to 7 show frame 3; position 7 would map to (7 + 1) / 2 =
							// 4, which is past the last of the four doorFrames entries.
							this.frameIndex = (this.position + 1) / 2;
						}
					}
				}
			}
			break;

		case 4:
		case 54:
			if (phase == 0) {
				if (this.gameState == 2) {
					if (this.position > 0) {

						this.position -= 1;
						// Closing never leaves doorFrames: going from position 7 to 6 gives (6 +
						// 1) / 2 = 3.
						this.frameIndex = (this.position + 1) / 2;
					}
				}
			}

			break;

		}
			// Any press, handled or not, restarts the hold repeat delay.
			idleTicks = 0;
	}

	public final void hold(int keyCode) {
		idleTicks++;
		// Key repeat after an initial delay
		if (idleTicks >= repeatDelay && (idleTicks - repeatDelay) % repeatInterval == 0) {
			switch (keyCode) {
			case 3:
			case 52:

				if (phase == 0) {
					if (this.gameState == 2) {
						if (this.position < 7) {

							this.position += 1;

							if (this.frameIndex < this.doorFrames.length - 1) {
								this.frameIndex = (this.position + 1) / 2;
							}
						}
					}
				}

				break;

			case 4:
			case 54:
				if (phase == 0) {
					if (this.gameState == 2) {
						if (this.position > 0) {

							this.position -= 1;
							this.frameIndex = (this.position + 1) / 2;
						}
					}
				}

				break;
			case 5:
			case 6:
			case 7:
			case 53:

				return;
			}
		}
	}

	// input release
	public final void release(int keyCode) {
	}

	/**
	 * Every state change raises stateChanged, which states 3 and 4 consume.
	 */
	public final void setState(int state) {
		gameState = state;
		stateChanged = true;
	}

	/**
	 * Counts rounds won outside single mode; single mode never raises it.
	 */
	public final int getScore() {
		return score;
	}

	/**
	 * 9 stops the figure from starting a turn, -1 lifts that, and 999 clears a pending result so
	 * render returns 999 again.
	 */
	public final void command(int code) {
		if (code == 9) {
			paused = true;
		}
		if (code == -1) {
			paused = false;
		}
		if (code == 999) {
			resultCode = 999;
		}
	}

	/**
	 * Every image field is null afterward, so load has to run again before render can draw.
	 */
	public final void dispose() {
		// nullify image data to free memory

		this.wallImage = null;
		this.latherImage = null;
		this.barImage = null;
		this.bathtubImage = null;
		this.nozzleImage = null;
		this.blebImage = null;

		this.jingImage = null;
		this.leonImage = null;
		this.doorImage = null;
		this.overImage = null;

		this.spareTimeImage = null;

		System.gc();

	}
}
