/*
 * Runs one 4x4 memory-match round after another, driven entirely by per-frame calls to render,
 * which draws the screen and advances an integer state machine held in gameState: new board,
 * reveal, memorize countdown, cover, play, optional board rotation, and round result. press moves
 * the cursor and flips cards, but only while the play state is active and no flip is animating.
 * The play timer runs on wall-clock time minus accumulated paused time, so rotation interludes are
 * not charged against the player. render returns exitCode to the caller, 999 while the screen
 * should keep running, and load must run before render or press because it allocates the cursor.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Card-matching minigame: all pairs on a 4x4 board have to be found before the time runs out.
 */
public final class CardMatchScreen implements Stage {
	/**
	 * Compared against modeCountdown and modeSurvival; it decides what the top bar shows and what
	 * happens after a round ends.
	 */
	private int mode;
	/**
	 * Mode codes 30 and 33; any other mode value leaves state 9 with no branch taken, so the round
	 * never advances or exits.
	 */
	private byte modeCountdown=30;
	private byte modeSurvival=33;
	private int screenWidth=GameCanvas.screenWidth;
	private int screenHeight=GameCanvas.screenHeight;
	/**
	 * Value handed back from every render call: 999 keeps the screen running, 1 is a
	 * countdown-mode win, 0 is out of lives, 2 is a pause request from press, and 10+gameState
	 * reports an exception caught in render.
	 */
	private int exitCode=999;
	/**
	 * Switched by command codes 9 and -1; while set, the play state prints the position of the
	 * selected card's partner.
	 */
	private boolean hintsOn=false;

	private int level;
	/**
	 * 0 draws card backs, 1 builds a board, 2 reveals, 3 memorize countdown, 4 covers, 5 play, 6
	 * bands close, 7 rotation, 8 bands open, 9 round result.
	 */
	private int gameState;
	/**
	 * Only raised in survival mode, once per cleared board.
	 */
	private int score=0;
	/**
	 * Play time in milliseconds since startTime, less both paused totals; msRemaining is timeLimit
	 * minus this and drives the on-screen seconds.
	 */
	public int msElapsed;
	public int msRemaining;
	public long now;
	public long startTime;
	/**
	 * Sum of the rotation interludes (pauseStart to pauseEnd), subtracted from elapsed time so the
	 * clock stops while the board turns.
	 */
	public long pausedTime=0l;
	public long pauseStart;
	public long pauseEnd;
	public int lives;
	/**
	 * Set per board from level; in state 5 it is the budget msRemaining counts down from.
	 */
	public int timeLimit;
	/**
	 * Memorize-phase ticks left; drawn as the big number and decremented every 8 frames in state
	 * 3.
	 */
	public int countdown;
	/**
	 * Latches once msRemaining reaches 1 or less, so the display shows 0 instead of a negative or
	 * fractional second count.
	 */
	public boolean timeUp;
	/**
	 * One-shot flag: in state 6 it triggers recording pauseStart, and in state 9 it triggers
	 * stopping sounds and playing the result effect exactly once.
	 */
	public boolean resetTimer=false;
	public Image numberImage;
	public Image barImage;
	public Image cardImage;
	public Image backImage;
	public Image symbolImage;
	public Image cursorImage;

	/**
	 * Vertical position at which the sliding band images from backImage are drawn in states 6, 7
	 * and 8.
	 */
	public int bandSpace=50;
	public int offsetX=32;
	public int offsetY=56;
	public int barY=29;
	/**
	 * With the defaults the board's top-left corner is (42, 85).
	 */
	public int boardOriginX=10+offsetX;
	public int boardOriginY=barY+offsetY;
	/**
	 * Cards are laid out at a step of cellSize-1 (39 pixels), so neighbouring cards share a
	 * one-pixel border; touch mapping in press uses the same step.
	 */
	public int cellSize=40;
	public int cardSize=40;
	/**
	 * Sixteen screen points around the rotation symbol; each quarter turn of the animation uses
	 * four consecutive points starting at logoRot*4, and the sprite for point i is taken from x =
	 * i*16 in symbolImage.
	 */
	public int[][] logoPositions={{82+offsetX,67+offsetY},{92+offsetX,69+offsetY},{100+offsetX,77+offsetY},{107+offsetX,86+offsetY},{111+offsetX,96+offsetY},{107+offsetX,104+offsetY},{100+offsetX,112+offsetY},{92+offsetX,121+offsetY},{82+offsetX,125+offsetY},{72+offsetX,120+offsetY},{63+offsetX,113+offsetY},{56+offsetX,105+offsetY},{53+offsetX,95+offsetY},{57+offsetX,86+offsetY},{63+offsetX,77+offsetY},{73+offsetX,68+offsetY}};
	/**
	 * Which quarter (0..3) of logoPositions the rotation animation is on; it wraps in both
	 * directions and carries over between rotations.
	 */
	public int logoRot=0;
	/**
	 * Direction of the coming rotation: 1 turns the board clockwise, -1 counter-clockwise.
	 */
	public int rotSpeed;
	/**
	 * Number of quarter-turn animation steps to play, 1 to 3; rotCount counts finished steps until
	 * it equals rotTarget.
	 */
	public int rotTarget;
	public int rotCount;
	public boolean rotStart=false;
	/**
	 * Indexed [row][col]; element 0 is the face value 0..11, which also selects its sprite at x =
	 * value*40, and element 1 is 1 for face up and 0 for face down.
	 */
	public int[][][] cardData;
	/**
	 * {row, col, face value} of a face-up card still waiting for its partner; all three are -1
	 * when no such card exists.
	 */
	public int[] pickedData;
	/**
	 * isFlipping animates the card under the cursor turning up; isShakeFlipping animates a
	 * mismatched pair turning back down. While either is set press ignores play input.
	 */
	public boolean isFlipping;
	public boolean isShakeFlipping;
	/**
	 * Counts cards still face down: each flip up subtracts one and a mismatch adds two back, so
	 * reaching zero means all 16 are matched.
	 */
	public int pairCount;
	/**
	 * Animation step shared by every flip effect; quadrants of the card back are drawn cellSize/2
	 * - flipT (or minus 2 more) wide, so larger values show less of the back.
	 */
	public int flipT;
	/**
	 * Two animators used together: in the band states one per screen half, in rotation one for the
	 * centre symbol and one for the orbiting marks. Element 0 also plays the result icon in state
	 * 9.
	 */
	private Animation[] animations;
	/**
	 * {row, col} of the selected cell, each kept in 0..3; allocated in load.
	 */
	public int[] cursor;
	/**
	 * Outcome of the finished round read by state 9: true when every pair was found, false when
	 * time ran out.
	 */
	public boolean unlockState;

	/**
	 * Stores level and mode and starts in state 0, where only card backs are drawn; a board is
	 * built once state 1 is entered through setState.
	 */
	public CardMatchScreen(int level, int mode) {
		this.level=level;
		this.mode=mode;
		this.lives=mode==this.modeCountdown?3:3;
		this.animations=new Animation[2];
		for(int i=0;i < 2;++i) {
			this.animations[i]=new Animation();
		}
		this.gameState=0;
	}

	/**
	 * Loads every sprite sheet and allocates cursor; a failure is only reported through
	 * GameCanvas.errorCode, leaving later images null.
	 */
	public final void load() {
		try {
			this.exitCode=999;
			this.cardImage=Image.createImage("/Game_12Doubles/game_12doubles.png");
			this.backImage=Image.createImage("/Game_12Doubles/game_12doubles_2.png");
			this.symbolImage=Image.createImage("/Game_12Doubles/game_12doubles_3.png");
			this.barImage=Image.createImage("/bar.png");
			this.cursorImage=Image.createImage("/camera_2.png");
			this.numberImage=Image.createImage("/number_00cc00b.png");
			this.cursor=new int[2];
		} catch (Exception e) {
			System.out.println("Game_9Sudu Create error:InitPauseDate");
			GameCanvas.errorCode="G:InitPauseDate";
		}
	}

	/**
	 * Draws one frame: background and top bar, then the work of the current gameState, then a
	 * black strip at the bottom. State changes made here take effect on the next call, and the
	 * returned exitCode tells the caller whether to leave this screen.
	 */
	public final int render(Graphics graphics) {
		try {
			TransitionEffects.fillRectColor(graphics, 0, 0, this.screenWidth, this.screenHeight, 0x3F658C);
			// Black band behind the top bar, 21 pixels down from barY, finished by the grey rule
			// drawn at barY+20.
			TransitionEffects.fillRectColor(graphics, 0, 0, this.screenWidth, barY+20+1, 0);
			TransitionEffects.drawImageClipped(graphics, this.barImage, 0, barY, 0, 0, 126, 21);
			TransitionEffects.fillRectColor(graphics, 0, barY+20, this.screenWidth, 1, 0x999999);
			if(this.mode==this.modeCountdown) {
				// Countdown mode shows cards turned up so far against 16; with pairCount at 10 it
				// reads 6 / 16.
				TransitionEffects.drawNumberRightAligned(graphics, this.barImage, 67, barY+6, 0, 21, "" + (16-this.pairCount), 8, 10, 4);
				TransitionEffects.drawNumberRightAligned(graphics, this.barImage, 99, barY+6, 0, 21, "16", 8, 10, 2);
			} else {
				TransitionEffects.drawNumberRightAligned(graphics, this.barImage, 67, barY+6, 0, 21, "" + this.score, 8, 10, 4);
				TransitionEffects.drawImageClipped(graphics, this.barImage, 80, barY+6, 80, 21, 16, 10);
			}

			// Life icons are drawn from the right edge inward, 22 pixels apart; counts above 3
			// draw nothing.
			if(this.lives<=3) {
				for(int i=0;i < this.lives;++i) {
					TransitionEffects.drawImageClipped(graphics, this.barImage, this.screenWidth-(i+1)*22-3, barY+1, 143, 1, 20, 18);
				}
			}

			switch(this.gameState) {
				case 1:
					// Shorter limit for higher levels: level 1 gives 70000 ms, level 5 gives 50000
					// ms.
					this.timeLimit=(75-this.level*5)*1000;
					this.countdown=20;
					int[] pairValues=new int[16];

					// Marks every slot empty so the duplicate check below cannot match a leftover
					// value.
					for(int i=0;i < 8;++i) {
						pairValues[i]=-1;
						pairValues[i+8]=-1;
					}

					// pick 8 distinct card faces out of 12, each placed twice
					for(int pair=0;pair < 8;++pair) {
						boolean placed=false;

						// Rejection sampling: draws 0..11 until the value is not yet used; with 12
						// faces and only 8 needed a free value always exists.
						while(!placed) {
							int value=TransitionEffects.randomInt(12);
							boolean taken=false;

							// Only the first half needs checking because slot pair+8 always
							// mirrors slot pair.
							for(int k=0;k < 8;++k) {
								if(value==pairValues[k]) {
									taken=true;
									break;
								}
							}

							if(!taken) {
								pairValues[pair]=value;
								pairValues[pair+8]=value;
								placed=true;
							}
						}
					}

					// All 16 cards are about to be face down once the cover animation ends.
					this.pairCount=16;
					this.logoRot=0;
					// Card values are dealt from the shuffled array in row-major order, so index =
					// row*4 + col.
					int[] shuffled=TransitionEffects.shuffle(pairValues);
					this.cardData=new int[4][4][2];
					int index=0;

					for(int row=0;row < 4;++row) {
						for(int col=0;col < 4;++col) {
							this.cardData[row][col][0]=shuffled[index];
							// Cards start marked face up because states 2 to 4 show them before
							// state 4 turns every card down.
							this.cardData[row][col][1]=1;
							++index;
						}
					}

					// No card is waiting for a partner at the start of a board.
					this.pickedData=new int[3];
					this.pickedData[0]=-1;
					this.pickedData[1]=-1;
					this.pickedData[2]=-1;
					this.cursor[0]=0;
					this.cursor[1]=0;
					this.isFlipping=false;
					this.isShakeFlipping=false;
					this.timeUp=false;
					// Zero makes state 5 take a fresh start time on its first frame, so reveal and
					// memorize time is not counted.
					this.startTime=0l;
					this.flipT=0;
					// Moves on to the reveal and falls through into case 0, so this frame still
					// draws plain backs.
					this.gameState=2;
				case 0:
					for(int row=0;row < 4;++row) {
						for(int col=0;col < 4;++col) {
							TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+col*(this.cellSize-1), this.boardOriginY+row*(this.cellSize-1), 480, 0, this.cellSize, this.cellSize);
						}
					}
					break;
				// Reveal: each card face is drawn and the four back quadrants shrink toward the
				// corners as flipT grows by 5 per frame.
				case 2:
					for(int row=0;row < 4;++row) {
						for(int col=0;col < 4;++col) {
							TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+col*(this.cellSize-1), this.boardOriginY+row*(this.cellSize-1), this.cardData[row][col][0]*this.cardSize, 0, this.cardSize, this.cardSize);
							TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+col*(this.cellSize-1)+2, this.boardOriginY+row*(this.cellSize-1)+2, 480+this.flipT+2, this.flipT+2, this.cellSize/2-this.flipT-2, this.cellSize/2-this.flipT-2);
							TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+col*(this.cellSize-1)+this.cellSize/2+this.flipT, this.boardOriginY+row*(this.cellSize-1)+2, 480+this.cellSize/2, this.flipT+2, this.cellSize/2-this.flipT-2, this.cellSize/2-this.flipT-2);
							TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+col*(this.cellSize-1)+2, this.boardOriginY+row*(this.cellSize-1)+this.cellSize/2+this.flipT, 480+this.flipT+2, this.cellSize/2, this.cellSize/2-this.flipT-2, this.cellSize/2-this.flipT-2);
							TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+col*(this.cellSize-1)+this.cellSize/2+this.flipT, this.boardOriginY+row*(this.cellSize-1)+this.cellSize/2+this.flipT, 480+this.cellSize/2, this.cellSize/2, this.cellSize/2-this.flipT-2, this.cellSize/2-this.flipT-2);
						}
					}

					// flipT runs 0, 5, 10, 15; after the frame at 15 it becomes 20 and the
					// memorize phase starts.
					this.flipT+=5;
					if(this.flipT>15) {
						this.isFlipping=false;
						this.gameState=3;
					}
					break;
				// Memorize phase: all faces stay visible while countdown drops from 20 to 0, one
				// step every 8 frames.
				case 3:
					for(int row=0;row < 4;++row) {
						for(int col=0;col < 4;++col) {
							TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+col*(this.cellSize-1), this.boardOriginY+row*(this.cellSize-1), this.cardData[row][col][0]*this.cardSize, 0, this.cardSize, this.cardSize);
						}
					}

					TransitionEffects.drawNumberLeftAligned(graphics, this.numberImage, (this.screenWidth-28)/2, 60, 0, 0, "" + this.countdown, 14, 17, 2);
					if(TransitionEffects.tickFrames(8)) {
						TransitionEffects.resetFrameCounter();
						--this.countdown;
						if(this.countdown<=0) {
							// Covering starts from flipT 20 and shrinks toward 0 in state 4,
							// reversing the reveal.
							this.gameState=4;
							this.flipT=20;
						}
					}

					// Draws the skip button under the board; press over that area, or the select
					// key, jumps to state 4 early.
					if(GameCanvas.touched) {
						TransitionEffects.drawImageClipped(graphics, this.cardImage, (this.screenWidth-59)/2, this.boardOriginY+4*this.cellSize+2, 600, 15, 59, 17);
					} else {
						TransitionEffects.drawImageClipped(graphics, this.cardImage, (this.screenWidth-59)/2, this.boardOriginY+4*this.cellSize+2, 600, 0, 59, 32);
					}
					break;
				// Cover: the same quadrant drawing as state 2 with flipT falling, so the backs
				// grow back over the faces.
				case 4:
					for(int row=0;row < 4;++row) {
						for(int col=0;col < 4;++col) {
							TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+col*(this.cellSize-1), this.boardOriginY+row*(this.cellSize-1), this.cardData[row][col][0]*this.cardSize, 0, this.cardSize, this.cardSize);
							TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+col*(this.cellSize-1)+2, this.boardOriginY+row*(this.cellSize-1)+2, 480+this.flipT+2, this.flipT+2, this.cellSize/2-this.flipT-2, this.cellSize/2-this.flipT-2);
							TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+col*(this.cellSize-1)+this.cellSize/2+this.flipT, this.boardOriginY+row*(this.cellSize-1)+2, 480+this.cellSize/2, this.flipT+2, this.cellSize/2-this.flipT-2, this.cellSize/2-this.flipT-2);
							TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+col*(this.cellSize-1)+2, this.boardOriginY+row*(this.cellSize-1)+this.cellSize/2+this.flipT, 480+this.flipT+2, this.cellSize/2, this.cellSize/2-this.flipT-2, this.cellSize/2-this.flipT-2);
							TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+col*(this.cellSize-1)+this.cellSize/2+this.flipT, this.boardOriginY+row*(this.cellSize-1)+this.cellSize/2+this.flipT, 480+this.cellSize/2, this.cellSize/2, this.cellSize/2-this.flipT-2, this.cellSize/2-this.flipT-2);
						}
					}

					this.flipT-=5;
					// After the frame at flipT 5 it drops to 0, every card is marked face down and
					// play begins.
					if(this.flipT < 5) {
						for(int row=0;row < 4;++row) {
							for(int col=0;col < 4;++col) {
								this.cardData[row][col][1]=0;
							}
						}

						this.gameState=5;
					}
					break;
				// Play: updates the clock, draws the board, animates any flip in progress and
				// resolves picks when it ends.
				case 5:
					this.now=System.currentTimeMillis();
					// First play frame of a board: resets both paused totals and starts the clock
					// now.
					if(this.startTime==0l) {
						GameCanvas.totalPlayMs=0l;
						this.pausedTime=0l;
						this.startTime=System.currentTimeMillis();
					}

					// Elapsed play time excludes the canvas-wide total and this screen's rotation
					// pauses; the cast to int limits it to roughly 24 days.
					this.msElapsed=(int)(this.now-this.startTime-GameCanvas.totalPlayMs-this.pausedTime);
					this.msRemaining=this.timeLimit-this.msElapsed;
					// The display latches to 0 a millisecond before the round is actually lost.
					if(this.msRemaining<=1) {
						this.timeUp=true;
					}

					// Time up: the round fails and state 9 plays the result; timeLimit keeps the
					// final, non-positive remaining time.
					if(this.msRemaining<=0) {
						this.unlockState=false;
						this.resetTimer=true;
						this.gameState=9;
						this.animations[0].start();
						this.timeLimit=this.msRemaining;
						this.flipT=5;
					}

					for(int row=0;row < 4;++row) {
						for(int col=0;col < 4;++col) {
							if(this.cardData[row][col][1]==1) {
								TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+col*(this.cellSize-1), this.boardOriginY+row*(this.cellSize-1), this.cardData[row][col][0]*this.cardSize, 0, this.cardSize, this.cardSize);
							} else if(this.cardData[row][col][1]==0) {
								TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+col*(this.cellSize-1), this.boardOriginY+row*(this.cellSize-1), 480, 0, this.cellSize, this.cellSize);
							}
						}
					}

					// The selected card's highlighted back is drawn in four quadrants over its
					// face, shrinking over three frames until the face shows.
					if(this.isFlipping) {
						TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+this.cursor[1]*(this.cellSize-1), this.boardOriginY+this.cursor[0]*(this.cellSize-1), this.cardData[this.cursor[0]][this.cursor[1]][0]*this.cardSize, 0, this.cardSize, this.cardSize);
						TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+this.cursor[1]*(this.cellSize-1), this.boardOriginY+this.cursor[0]*(this.cellSize-1), 520+this.flipT, this.flipT, this.cellSize/2-this.flipT, this.cellSize/2-this.flipT);
						TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+this.cursor[1]*(this.cellSize-1)+this.cellSize/2+this.flipT, this.boardOriginY+this.cursor[0]*(this.cellSize-1), 520+this.cellSize/2, this.flipT, this.cellSize/2-this.flipT, this.cellSize/2-this.flipT);
						TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+this.cursor[1]*(this.cellSize-1), this.boardOriginY+this.cursor[0]*(this.cellSize-1)+this.cellSize/2+this.flipT, 520+this.flipT, this.cellSize/2, this.cellSize/2-this.flipT, this.cellSize/2-this.flipT);
						TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+this.cursor[1]*(this.cellSize-1)+this.cellSize/2+this.flipT, this.boardOriginY+this.cursor[0]*(this.cellSize-1)+this.cellSize/2+this.flipT, 520+this.cellSize/2, this.cellSize/2, this.cellSize/2-this.flipT, this.cellSize/2-this.flipT);
						this.flipT+=5;
						// flipT passes 15 on the third frame; the card then counts as face up and
						// is compared with the waiting card.
						if(this.flipT>15) {
							this.isFlipping=false;
							this.flipT=5;
							this.cardData[this.cursor[0]][this.cursor[1]][1]=1;
							// Same value as the waiting card: the pair stays up and clears the
							// pick; the last card turned up ends the board with a win.
							if(this.pickedData[2]==this.cardData[this.cursor[0]][this.cursor[1]][0]) {
								this.pickedData[2]=-1;
								--this.pairCount;
								if(this.pairCount==0) {
									this.resetTimer=true;
									this.unlockState=true;
									this.gameState=9;
									this.animations[0].start();
								}
							} else if(this.pickedData[2]==-1) {
								--this.pairCount;
								this.pickedData[1]=this.cursor[1];
								this.pickedData[0]=this.cursor[0];
								this.pickedData[2]=this.cardData[this.cursor[0]][this.cursor[1]][0];
							} else if(this.pickedData[2]!=-1 && this.pickedData[2]!=this.cardData[this.cursor[0]][this.cursor[1]][0]) {
								--this.pairCount;
								this.isShakeFlipping=true;
								this.flipT=15;
							}
						}
					} else if(this.isShakeFlipping) {
						TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+this.cursor[1]*(this.cellSize-1), this.boardOriginY+this.cursor[0]*(this.cellSize-1), 520+this.flipT, this.flipT, this.cellSize/2-this.flipT, this.cellSize/2-this.flipT);
						TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+this.cursor[1]*(this.cellSize-1)+this.cellSize/2+this.flipT, this.boardOriginY+this.cursor[0]*(this.cellSize-1), 520+this.cellSize/2, this.flipT, this.cellSize/2-this.flipT, this.cellSize/2-this.flipT);
						TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+this.cursor[1]*(this.cellSize-1), this.boardOriginY+this.cursor[0]*(this.cellSize-1)+this.cellSize/2+this.flipT, 520+this.flipT, this.cellSize/2, this.cellSize/2-this.flipT, this.cellSize/2-this.flipT);
						TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+this.cursor[1]*(this.cellSize-1)+this.cellSize/2+this.flipT, this.boardOriginY+this.cursor[0]*(this.cellSize-1)+this.cellSize/2+this.flipT, 520+this.cellSize/2, this.cellSize/2, this.cellSize/2-this.flipT, this.cellSize/2-this.flipT);
						TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+this.pickedData[1]*(this.cellSize-1), this.boardOriginY+this.pickedData[0]*(this.cellSize-1), 480+this.flipT, this.flipT, this.cellSize/2-this.flipT, this.cellSize/2-this.flipT);
						TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+this.pickedData[1]*(this.cellSize-1)+this.cellSize/2+this.flipT, this.boardOriginY+this.pickedData[0]*(this.cellSize-1), 480+this.cellSize/2, this.flipT, this.cellSize/2-this.flipT, this.cellSize/2-this.flipT);
						TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+this.pickedData[1]*(this.cellSize-1), this.boardOriginY+this.pickedData[0]*(this.cellSize-1)+this.cellSize/2+this.flipT, 480+this.flipT, this.cellSize/2, this.cellSize/2-this.flipT, this.cellSize/2-this.flipT);
						TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+this.pickedData[1]*(this.cellSize-1)+this.cellSize/2+this.flipT, this.boardOriginY+this.pickedData[0]*(this.cellSize-1)+this.cellSize/2+this.flipT, 480+this.cellSize/2, this.cellSize/2, this.cellSize/2-this.flipT, this.cellSize/2-this.flipT);
						this.flipT-=5;
						// Once flipT drops below 0 both cards are face down again and the pick is
						// cleared.
						if(this.flipT<0) {
							this.isShakeFlipping=false;
							this.flipT=5;
							this.cardData[this.cursor[0]][this.cursor[1]][1]=0;
							this.cardData[this.pickedData[0]][this.pickedData[1]][1]=0;
							this.pickedData[2]=-1;
							this.pickedData[0]=-1;
							this.pickedData[1]=-1;
							// Undoes the two decrements made when the two cards turned up.
							this.pairCount+=2;
							// From level 4 on, every mismatch starts the rotation interlude and
							// pauses the clock.
							if(this.level>=4) {
								this.gameState=6;
								this.resetTimer=true;
							}

							// Both animators are restarted here at every level, so they start from
							// their first frame when state 6 plays them.
							for(int i=0;i < 2;++i) {
								this.animations[i].start();
							}
						}
					} else if(this.cardData[this.cursor[0]][this.cursor[1]][1]==0) {
						TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+this.cursor[1]*(this.cellSize-1), this.boardOriginY+this.cursor[0]*(this.cellSize-1), 520, 0, this.cellSize, this.cellSize);
					}

					// Cursor frame at sprite x 560, drawn on top of whatever the cell shows; the
					// waiting card gets the same frame below.
					TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+this.cursor[1]*(this.cellSize-1), this.boardOriginY+this.cursor[0]*(this.cellSize-1), 560, 0, this.cellSize, this.cellSize);
					if(this.pickedData[2]!=-1) {
						TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+this.pickedData[1]*(this.cellSize-1), this.boardOriginY+this.pickedData[0]*(this.cellSize-1), 560, 0, this.cellSize, this.cellSize);
						// Prints the partner's one-based row and column as two digits, for example
						// 23 for row 1, column 2 counted from zero.
						if(this.hintsOn) {
							for(int row=0;row < 4;++row) {
								for(int col=0;col < 4;++col) {
									if((row!=this.pickedData[0] || col!=this.pickedData[1]) && this.pickedData[2]==this.cardData[row][col][0]) {
										TransitionEffects.drawStringColor(graphics, "" + (row+1) + (col+1), 213, 260, 0);
									}
								}
							}
						}
					}

					if(this.timeUp) {
						TransitionEffects.drawNumberLeftAligned(graphics, this.numberImage, (this.screenWidth-28)/2, 60, 0, 0, "0", 14, 17, 2);
					} else {
						TransitionEffects.drawNumberLeftAligned(graphics, this.numberImage, (this.screenWidth-28)/2, 60, 0, 0, "" + this.msRemaining/1000, 14, 17, 2);
					}
					break;
				// Rotation intro: the board stays visible while two band halves from backImage
				// slide in from the screen edges over seven frames.
				case 6:
					// Marks the moment the clock stops; the matching pauseEnd is taken when state
					// 8 finishes.
					if(this.resetTimer) {
						this.resetTimer=false;
						this.pauseStart=System.currentTimeMillis();
					}

					for(int row=0;row < 4;++row) {
						for(int col=0;col < 4;++col) {
							if(this.cardData[row][col][1]==1) {
								TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+col*(this.cellSize-1), this.boardOriginY+row*(this.cellSize-1), this.cardData[row][col][0]*this.cardSize, 0, this.cardSize, this.cardSize);
							} else if(this.cardData[row][col][1]==0) {
								TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+col*(this.cellSize-1), this.boardOriginY+row*(this.cellSize-1), 480, 0, this.cellSize, this.cellSize);
							}
						}
					}

					if(this.cardData[this.cursor[0]][this.cursor[1]][1]==0) {
						TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+this.cursor[1]*(this.cellSize-1), this.boardOriginY+this.cursor[0]*(this.cellSize-1), 520, 0, this.cellSize, this.cellSize);
					}

					TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+this.cursor[1]*(this.cellSize-1), this.boardOriginY+this.cursor[0]*(this.cellSize-1), 560, 0, this.cellSize, this.cellSize);
					if(this.timeUp) {
						TransitionEffects.drawNumberLeftAligned(graphics, this.numberImage, (this.screenWidth-28)/2, 60, 0, 0, "0", 14, 17, 2);
					} else {
						TransitionEffects.drawNumberLeftAligned(graphics, this.numberImage, (this.screenWidth-28)/2, 60, 0, 0, "" + this.msRemaining/1000, 14, 17, 2);
					}

					this.animations[0].drawFramePos(graphics, this.backImage, new int[][]{{-90,this.bandSpace,1},{-75,this.bandSpace,1},{-60,this.bandSpace,1},{-45,this.bandSpace,1},{-30,this.bandSpace,1},{-15,this.bandSpace,1},{0,this.bandSpace,1}},0,0,this.screenWidth/2,this.screenHeight);
					// When the right half reports its last frame, both animators restart and a
					// random direction and step count are chosen for state 7.
					if(1==this.animations[1].drawFramePos(graphics, this.backImage, new int[][]{{this.screenWidth/2+90,this.bandSpace,1},{this.screenWidth/2+75,this.bandSpace,1},{this.screenWidth/2+60,this.bandSpace,1},{this.screenWidth/2+45,this.bandSpace,1},{this.screenWidth/2+30,this.bandSpace,1},{this.screenWidth/2+15,this.bandSpace,1},{this.screenWidth/2,this.bandSpace,1}},this.screenWidth/2,0,this.screenWidth/2,this.screenHeight)) {
						for(int i=0;i < 2;++i) {
							this.animations[i].start();
						}

						// randomInt(2) gives 0 or 1, and 0 is mapped to -1, so each direction is
						// picked with equal odds.
						this.rotSpeed=TransitionEffects.randomInt(2);
						if(this.rotSpeed==0) {
							this.rotSpeed=-1;
						}

						this.rotCount=0;
						this.rotTarget=TransitionEffects.randomInt(3)+1;
						this.gameState=7;
					}
					break;
				// Rotation: over the band image, the centre symbol spins and five marks run along
				// a quarter of logoPositions per step until rotTarget steps are done, then the
				// board data is rotated to match.
				case 7:
					TransitionEffects.drawImageClipped(graphics, this.backImage, 0, this.bandSpace, 0, 0, this.screenWidth, this.screenHeight);
					if(this.rotSpeed==1) {
						this.animations[0].drawFrame(graphics, this.symbolImage, 99, 138, new int[][]{{0,0,2},{42,0,2},{84,0,2},{126,0,2},{0,0,2}}, 42, 42);
						// Marks the current quarter at points logoRot*4 to logoRot*4+4; the fifth
						// point wraps from 16 back to 0.
						if(1==this.animations[1].drawFrameSized(graphics, this.symbolImage, new int[][]{{this.logoPositions[this.logoRot*4][0],this.logoPositions[this.logoRot*4][1],this.logoRot*4*16,41,2},{this.logoPositions[this.logoRot*4+1][0],this.logoPositions[this.logoRot*4+1][1],(this.logoRot*4+1)*16,41,2},{this.logoPositions[this.logoRot*4+2][0],this.logoPositions[this.logoRot*4+2][1],(this.logoRot*4+2)*16,41,2},{this.logoPositions[this.logoRot*4+3][0],this.logoPositions[this.logoRot*4+3][1],(this.logoRot*4+3)*16,41,2},{this.logoPositions[this.logoRot*4+4>=16?0:this.logoRot*4+4][0],this.logoPositions[this.logoRot*4+4>=16?0:this.logoRot*4+4][1],(this.logoRot*4+4>=16?0:this.logoRot*4+4)*16,41,2}}, 16, 17)) {
							++this.rotCount;
							this.logoRot=this.logoRot+1;
							if(this.logoRot>3) {
								this.logoRot=0;
							}

							// All steps played: the board turns one quarter clockwise per step,
							// which lands on the same cards as the animation showed.
							if(this.rotTarget==this.rotCount) {
								// rotate the board a quarter turn per step, cursor included
								for(int turn = 0;turn < this.rotTarget % 4;++turn) {
									int[][][] copy=new int[4][4][2];

									int col;
									for(int row = 0;row < 4;++row) {
										for(col=0;col < 4;++col) {
											copy[row][col][0]=this.cardData[row][col][0];
											copy[row][col][1]=this.cardData[row][col][1];
										}
									}

									for(int row = 0;row < 4;++row) {
										for(col=0;col < 4;++col) {
											// Clockwise quarter turn: the new cell (row, col)
											// takes the old cell (3-col, row), so the old top-left
											// corner moves to the top-right.
											this.cardData[row][col][0]=copy[3-col][row][0];
											this.cardData[row][col][1]=copy[3-col][row][1];
										}
									}

									// The cursor follows its card: (r, c) becomes (c, 3-r). With
									// rotTarget 2, cursor (0,1) goes to (1,3) and then (3,2).
									int oldRow = this.cursor[0];
									int oldCol=this.cursor[1];
									this.cursor[0]=oldCol;
									this.cursor[1]=3-oldRow;
								}

								this.gameState=8;
							} else {
								for(int i = 0;i < 2;++i) {
									this.animations[i].start();
								}
							}
						}
					}

					// Counter-clockwise case: the same symbol frames in reverse order and marks
					// that step backward through logoPositions.
					if(this.rotSpeed==-1) {
						TransitionEffects.drawImageClipped(graphics, this.backImage, 0, this.bandSpace, 0, 0, this.screenWidth, this.screenHeight);
						this.animations[0].drawFrame(graphics, this.symbolImage, 99, 138, new int[][]{{0,0,2},{126,0,2},{84,0,2},{42,0,2},{0,0,2}}, 42, 42);
						// With logoRot 0 the marks run through points 0, 15, 14, 13, 12, listed
						// explicitly because logoRot*4-1 would be negative.
						if(this.logoRot==0 && 1==this.animations[1].drawFrameSized(graphics, this.symbolImage, new int[][]{{this.logoPositions[0][0],this.logoPositions[0][1],0,41,2},{this.logoPositions[15][0],this.logoPositions[15][1],240,41,2},{this.logoPositions[14][0],this.logoPositions[14][1],224,41,2},{this.logoPositions[13][0],this.logoPositions[13][1],208,41,2},{this.logoPositions[12][0],this.logoPositions[12][1],192,41,2}}, 16, 17)) {
							this.rotStart=true;
						} else if(this.logoRot!=0 && 1==this.animations[1].drawFrameSized(graphics, this.symbolImage, new int[][]{{this.logoPositions[this.logoRot*4][0],this.logoPositions[this.logoRot*4][1],this.logoRot*4*16,41,2},{this.logoPositions[this.logoRot*4-1][0],this.logoPositions[this.logoRot*4-1][1],(this.logoRot*4-1)*16,41,2},{this.logoPositions[this.logoRot*4-2][0],this.logoPositions[this.logoRot*4-2][1],(this.logoRot*4-2)*16,41,2},{this.logoPositions[this.logoRot*4-3][0],this.logoPositions[this.logoRot*4-3][1],(this.logoRot*4-3)*16,41,2},{this.logoPositions[this.logoRot*4-4][0],this.logoPositions[this.logoRot*4-4][1],(this.logoRot*4-4)*16,41,2}}, 16, 17)) {
							this.rotStart=true;
						}

						// A finished step moves logoRot back one quarter, wrapping 0 to 3.
						if(this.rotStart) {
							this.rotStart=false;
							this.logoRot=this.logoRot-1;
							if(this.logoRot<0) {
								this.logoRot=3;
							}

							++this.rotCount;
							if(this.rotTarget==this.rotCount) {
								// rotTarget is 1 to 3, so the modulo leaves it unchanged.
								this.rotTarget %= 4;

								// rotate the board the other way a quarter turn per step, cursor included
								for(int turn = 0;turn < this.rotTarget;++turn) {
									int[][][] copy=new int[4][4][2];

									int col;
									for(int row = 0;row < 4;++row) {
										for(col=0;col < 4;++col) {
											copy[row][col][0]=this.cardData[row][col][0];
											copy[row][col][1]=this.cardData[row][col][1];
										}
									}

									for(int row = 0;row < 4;++row) {
										for(col=0;col < 4;++col) {
											// Counter-clockwise quarter turn: the old cell (row,
											// col) moves to (3-col, row), the inverse of the
											// clockwise copy above.
											this.cardData[3-col][row][0]=copy[row][col][0];
											this.cardData[3-col][row][1]=copy[row][col][1];
										}
									}

									// The cursor follows its card: (r, c) becomes (3-c, r). One
									// step takes (0,1) to (2,0).
									int oldRow = this.cursor[0];
									int oldCol=this.cursor[1];
									this.cursor[0]=3-oldCol;
									this.cursor[1]=oldRow;
								}

								this.gameState=8;
								break;
							}

							for(int i = 0;i < 2;++i) {
								this.animations[i].start();
							}
						}
					}
					break;
				// Rotation outro: draws the rotated board and slides the band halves back out, in
				// the reverse order of state 6.
				case 8:
					for(int row=0;row < 4;++row) {
						for(int col=0;col < 4;++col) {
							if(this.cardData[row][col][1]==1) {
								TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+col*(this.cellSize-1), this.boardOriginY+row*(this.cellSize-1), this.cardData[row][col][0]*this.cardSize, 0, this.cardSize, this.cardSize);
							} else if(this.cardData[row][col][1]==0) {
								TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+col*(this.cellSize-1), this.boardOriginY+row*(this.cellSize-1), 480, 0, this.cellSize, this.cellSize);
							}
						}
					}

					if(this.cardData[this.cursor[0]][this.cursor[1]][1]==0) {
						TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+this.cursor[1]*(this.cellSize-1), this.boardOriginY+this.cursor[0]*(this.cellSize-1), 520, 0, this.cellSize, this.cellSize);
					}

					TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+this.cursor[1]*(this.cellSize-1), this.boardOriginY+this.cursor[0]*(this.cellSize-1), 560, 0, this.cellSize, this.cellSize);
					if(this.timeUp) {
						TransitionEffects.drawNumberLeftAligned(graphics, this.numberImage, (this.screenWidth-28)/2, 60, 0, 0, "0", 14, 17, 2);
					} else {
						TransitionEffects.drawNumberLeftAligned(graphics, this.numberImage, (this.screenWidth-28)/2, 60, 0, 0, "" + this.msRemaining/1000, 14, 17, 2);
					}

					this.animations[0].drawFramePos(graphics, this.backImage, new int[][]{{0,this.bandSpace,1},{-15,this.bandSpace,1},{-30,this.bandSpace,1},{-45,this.bandSpace,1},{-60,this.bandSpace,1},{-75,this.bandSpace,1},{-90,this.bandSpace,1}},0,0,this.screenWidth/2,this.screenHeight);
					// When the outro ends, play resumes and the whole interlude is added to
					// pausedTime, so msElapsed does not include it.
					if(1==this.animations[1].drawFramePos(graphics, this.backImage, new int[][]{{this.screenWidth/2,this.bandSpace,1},{this.screenWidth/2+15,this.bandSpace,1},{this.screenWidth/2+30,this.bandSpace,1},{this.screenWidth/2+45,this.bandSpace,1},{this.screenWidth/2+60,this.bandSpace,1},{this.screenWidth/2+75,this.bandSpace,1},{this.screenWidth/2+90,this.bandSpace,1}},this.screenWidth/2,0,this.screenWidth/2,this.screenHeight)) {
						this.gameState=5;
						this.pauseEnd=System.currentTimeMillis();
						this.pausedTime += this.pauseEnd-this.pauseStart;

						for(int i=0;i < 2;++i) {
							this.animations[i].start();
						}
					}
					break;
				// Round result: plays the win or fail effect once, shows the result icon over the
				// final board for 20 frames, then acts on the outcome.
				case 9:
					if(this.resetTimer) {
						this.resetTimer=false;
						SoundPlayer.stopAll();
						GameOptions.playEffect(this.unlockState?GameCanvas.succeedSmallMusic:GameCanvas.failSmallMusic);
					}

					if(TransitionEffects.tickFrames(20)) {
						// Countdown mode: a win exits with 1; a loss costs a life, and the board
						// is rebuilt until lives reach 0, which exits with 0.
						if(this.mode==this.modeCountdown) {
							if(this.unlockState) {
								this.exitCode=1;
							} else {
								--this.lives;
								if(this.lives<=0) {
									this.exitCode=0;
								} else {
									this.gameState=1;
								}
							}
						} else if(this.mode==this.modeSurvival) {
							// Survival mode: each win adds a point and a level and deals a new
							// board; losses cost lives as in countdown mode.
							if(this.unlockState) {
								++this.score;
								++this.level;
								// Level is capped at 5, which keeps timeLimit at no less than
								// 50000 ms and the rotation rule active.
								if(this.level>5) {
									this.level=5;
								}

								this.gameState=1;
							} else {
								--this.lives;
								if(this.lives<=0) {
									this.exitCode=0;
								} else {
									this.gameState=1;
								}
							}
						}

						// Cleared so the seconds shown until the new board's clock starts read 0.
						this.msRemaining=0;
					}

					for(int row=0;row < 4;++row) {
						for(int col=0;col < 4;++col) {
							if(this.cardData[row][col][1]==1) {
								TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+col*(this.cellSize-1), this.boardOriginY+row*(this.cellSize-1), this.cardData[row][col][0]*this.cardSize, 0, this.cardSize, this.cardSize);
							} else if(this.cardData[row][col][1]==0) {
								TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+col*(this.cellSize-1), this.boardOriginY+row*(this.cellSize-1), 480, 0, this.cellSize, this.cellSize);
							}
						}
					}

					TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+this.cursor[1]*(this.cellSize-1), this.boardOriginY+this.cursor[0]*(this.cellSize-1), 560, 0, this.cellSize, this.cellSize);
					if(this.pickedData[2]!=-1) {
						TransitionEffects.drawImageClipped(graphics, this.cardImage, this.boardOriginX+this.pickedData[1]*(this.cellSize-1), this.boardOriginY+this.pickedData[0]*(this.cellSize-1), 560, 0, this.cellSize, this.cellSize);
					}

					if(this.timeUp) {
						TransitionEffects.drawNumberLeftAligned(graphics, this.numberImage, (this.screenWidth-28)/2, 60, 0, 0, "0", 14, 17, 2);
					} else {
						TransitionEffects.drawNumberLeftAligned(graphics, this.numberImage, (this.screenWidth-28)/2, 60, 0, 0, "" + this.msRemaining/1000, 14, 17, 2);
					}

					// Result icon sprite: x 0 in cursorImage on a win, x 48 on a failure.
					this.animations[0].drawFrame(graphics, this.cursorImage, 66+this.offsetX, 84+this.offsetY, new int[][]{{this.unlockState?0:48,0,3},{0,-49,3}}, 48, 49);
			}

			// The bottom 40 pixels are always blacked out over whatever the state drew.
			TransitionEffects.fillRectColor(graphics, 0, this.screenHeight-40, this.screenWidth, 40, 0);
		} catch (Exception e) {
			System.out.println("Game_9Sudu gameState=" + this.gameState);
			this.exitCode=10+this.gameState;
		}

		// Stays 999 unless a result, a caught exception or a pause request from press has set it.
		return this.exitCode;
	}

	/**
	 * Handles a key or touch: key codes 50, 56, 52, 54 and 53 are the characters '2', '8', '4',
	 * '6' and '5', handled alongside 1 to 5. After the key switch, x and y are tested against the
	 * board or the skip button regardless of the key.
	 */
	public final void press(int key, int x, int y) {
		switch(key) {
			case 1:
			case 50:
				// Cursor moves only in play with no flip running, so a pending comparison cannot
				// switch to another card; every direction wraps around the 4x4 grid.
				if(this.gameState==5 && !this.isFlipping && !this.isShakeFlipping) {
					--this.cursor[0];
					if(this.cursor[0] < 0) {
						this.cursor[0]=3;
					}
				}
				break;
			case 2:
			case 56:
				if(this.gameState==5 && !this.isFlipping && !this.isShakeFlipping) {
					++this.cursor[0];
					if(this.cursor[0]>3) {
						this.cursor[0]=0;
					}
				}
				break;
			case 3:
			case 52:
				if(this.gameState==5 && !this.isFlipping && !this.isShakeFlipping) {
					--this.cursor[1];
					if(this.cursor[1] < 0) {
						this.cursor[1]=3;
					}
				}
				break;
			case 4:
			case 54:
				if(this.gameState==5 && !this.isFlipping && !this.isShakeFlipping) {
					++this.cursor[1];
					if(this.cursor[1]>3) {
						this.cursor[1]=0;
					}
				}
				break;
			case 5:
			case 53:
				// Only a face-down card can be flipped, so the waiting card cannot be picked twice
				// as its own partner.
				if(this.gameState==5 && !this.isFlipping && !this.isShakeFlipping && this.cardData[this.cursor[0]][this.cursor[1]][1]==0) {
					this.isFlipping=true;
					this.flipT=5;
				} else if(this.gameState==3) {
					this.gameState=4;
					this.flipT=20;
				}
				break;
			case 6:
				// Notes when the pause request was made and asks the caller to leave through
				// exitCode 2.
				GameCanvas.pauseStartMs=System.currentTimeMillis();
				this.exitCode=2;
				break;
			default:
				break;
		}

		// Touch is taken only in play with no flip running; the bounds are strict, so a point
		// exactly on the board's left or top edge is ignored.
		if(this.gameState==5 && !this.isFlipping && !this.isShakeFlipping) {
			// The touch point maps to a cell by dividing its offset by cellSize-1, the step the
			// cards are drawn at.
			if(x>this.boardOriginX && x<this.boardOriginX+(this.cellSize-1)*4 && y>this.boardOriginY && y<this.boardOriginY+(this.cellSize-1)*4) {
				// With origin (42, 85) and step 39, a touch at (120, 130) gives column (120-42)/39
				// = 2 and row (130-85)/39 = 1.
				this.cursor[1]=(x-this.boardOriginX)/(this.cellSize-1);
				this.cursor[0]=(y-this.boardOriginY)/(this.cellSize-1);
				if(this.cardData[this.cursor[0]][this.cursor[1]][1]==0) {
					this.isFlipping=true;
					this.flipT=5;
				} else if(this.gameState==3) {
					this.gameState=4;
					this.flipT=20;
				}
			}
		} else if(this.gameState==3 && x>(this.screenWidth-59)/2 && x<(this.screenWidth-59)/2+59 && y>this.boardOriginY+4*this.cellSize+2 && y<this.boardOriginY+4*this.cellSize+2+32) {
			this.gameState=4;
			this.flipT=20;
		}
	}

	/**
	 * Key releases and held keys need no handling on this screen.
	 */
	public final void release(int key) {
	}

	public final void hold(int key) {
	}

	/**
	 * Lets the caller jump to any state; setting 1 is what deals a board.
	 */
	public final void setState(int state) {
		this.gameState=state;
	}

	public final int getScore() {
		return this.score;
	}

	/**
	 * 9 turns partner hints on, -1 turns them off, and 999 clears exitCode so the screen keeps
	 * running, for example after a pause.
	 */
	public final void command(int code) {
		if(code==9) {
			this.hintsOn=true;
		}

		if(code==-1) {
			this.hintsOn=false;
		}

		if(code==999) {
			this.exitCode=999;
		}
	}

	/**
	 * Drops every image reference and asks for garbage collection; render and load need load to
	 * run again before further use.
	 */
	public final void dispose() {
		this.numberImage=null;
		this.barImage=null;
		this.cardImage=null;
		this.backImage=null;
		this.symbolImage=null;
		this.cursorImage=null;
		System.gc();
	}
}
