/*
 * Runs a balancing minigame as a Stage. render is called once per frame; it advances a small state
 * machine and draws the scene, while press and hold read direction keys and push panOffset against
 * the character's tilt. The tilt is held in position, from -8 to 8, and it drifts away from zero
 * on a timer unless panOffset divided by 10 outweighs it. State 1 resets a round, -1 and -2 bring
 * the character in and close the letterbox bars, 2 is play, 3 shows a fall, 4 an exit, and 5 fades
 * back to 1. render's return value carries the outcome to the caller.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BalanceGame implements Stage {

   private int gameMode;
   /**
    * gameMode is compared with timedMode and levelMode to choose either a countdown round or a
    * round whose level rises every timeLimit milliseconds.
    */
   private byte timedMode = 30;
   private byte levelMode = 33;
   private int screenWidth = GameCanvas.screenWidth;
   private int screenHeight = GameCanvas.screenHeight;
   /**
    * Value returned by render. load and command(999) reset it to 999. It becomes 0 when lives run
    * out, 1 after the exit popup, 2 on the pause key, or 10 plus the state when render throws.
    */
   private int result = 999;
   /**
    * Raised by setState so states -1, 3 and 4 can run their entry setup once, on the first frame
    * after the switch.
    */
   private boolean stateChanged = false;
   private int level = 0;
   private int state;
   private int score;
   /**
    * Round time in milliseconds, less GameCanvas.totalPlayMs; the HUD and getScore show it divided
    * by 100.
    */
   public int elapsed;
   public int timeLeft;
   public long now;
   public long startTime;
   public int timeLimit;
   public int lives = 1;
   /**
    * Push per hold call; press zeroes it and hold grows it by accelRate up to accelCap.
    */
   public int holdAccel;
   public Image barImage;
   public Image leonImage;
   public Image cloudImage1;
   public Image cloudImage2;
   public int frameWidth = 68;
   public int frameHeight = 70;
   public int originX;
   public int originY;
   public int boxWidth;
   public int boxHeight;
   public int moveDir;
   public int cellStepX;
   public int cellStepY;
   /**
    * Rows are indexed by absolute tilt and hold a pixel offset x, a pixel offset y and a sprite
    * sheet column.
    */
   public int[][] frameTable;
   public int tolerance;
   public int accelCap;
   public int accelRate;
   public int moveStep;
   /**
    * Signed tilt: positive values are drawn shifted right, negative values shifted left; the
    * values ±9 occur only inside state 3.
    */
   public int position;
   public int maxPosition;
   public int stepLimit;
   /**
    * Player's counter-push, kept within ±panLimit; the tilt step uses panOffset / 10, so ±120
    * counts as ±12.
    */
   public int panOffset;
   public int panLimit;
   public int nearCloudY;
   public int farCloudY;
   public int bottomCloudY;
   public int farCloudX;
   public int cloudWidth;
   public int cloudHeight;
   public int cloud2Width;
   public int cloud2Height;
   /**
    * Height of each black letterbox bar in tens of pixels; the HUD is drawn only when it is
    * exactly 9.
    */
   public int fadeFrame;
   public Animation sprite;
   public MovingAnimation popup;
   public int barY;


   /**
    * Layout is fixed here. State 0 has no case in render, so only sky and clouds are drawn until
    * setState(1) is called.
    */
   public BalanceGame(int level, int mode) {
      this.originX = (this.screenWidth - this.frameWidth) / 2;
      this.originY = (this.screenHeight - this.frameHeight) / 2;
      this.boxWidth = 40;
      this.boxHeight = 48;
      this.cellStepX = 5;
      this.cellStepY = 3;
      // Row i shifts the sprite i*5 px sideways and i*3 px down and selects sheet column i, except
      // rows 9 and 10, which select columns 10 and 11; for example, row 9 is {45, 27, 10}, the
      // fallen pose.
      this.frameTable = new int[][]{{0 * this.cellStepX, 0 * this.cellStepY, 0}, {1 * this.cellStepX, 1 * this.cellStepY, 1}, {2 * this.cellStepX, 2 * this.cellStepY, 2}, {3 * this.cellStepX, 3 * this.cellStepY, 3}, {4 * this.cellStepX, 4 * this.cellStepY, 4}, {5 * this.cellStepX, 5 * this.cellStepY, 5}, {6 * this.cellStepX, 6 * this.cellStepY, 6}, {7 * this.cellStepX, 7 * this.cellStepY, 7}, {8 * this.cellStepX, 8 * this.cellStepY, 8},{9 * this.cellStepX, 9 * this.cellStepY, 10},{10 * this.cellStepX, 10 * this.cellStepY, 11}};
      this.position = 0;
      this.maxPosition = 8;
      this.stepLimit = 8;
      this.panOffset = 0;
      this.panLimit = 120;
      this.nearCloudY = 75;
      this.farCloudY = 150;
      this.bottomCloudY = 215;
      this.farCloudX = this.screenWidth / 2;
      this.cloudWidth = 42;
      this.cloudHeight = 20;
      this.cloud2Width = 65;
      this.cloud2Height = 31;
      this.barY = 69;
      this.level = level;
      this.gameMode = mode;
      this.sprite = new Animation();
      this.popup = new MovingAnimation();
      this.setState(0);
   }

   /**
    * Loads the four images. On any failure it only logs and sets GameCanvas.errorCode, which
    * leaves the images that were not yet loaded null.
    */
   public final void load() {
      try {
         this.result = 999;
         this.barImage = Image.createImage("/bar.png");
         this.leonImage = Image.createImage("/Game_15_Balance/Game_15_leon.png"); 
         this.cloudImage1 = Image.createImage("/Game_15_Balance/Game_15_cloud1.png");
         this.cloudImage2 = Image.createImage("/Game_15_Balance/Game_15_cloud2.png");
      } catch (Exception e) {
         System.out.println("Game_13_Up Create error:InitPauseDate");
         GameCanvas.errorCode = "G:InitPauseDate";
      }

   }

   /**
    * Derives tilt timing and push strength from level using integer division: level 0 gives
    * tolerance 3, accelCap 40, accelRate 10 and moveStep 5, and level 4 gives 1, 50, 30 and 7.
    */
   public final void updateDifficulty() {
      this.tolerance = 3 - this.level / 2;
      this.accelCap = (4 + this.level / 3) * 10;
      this.accelRate = 10 + this.level * 5;
      this.moveStep = 5 + this.level / 2;
   }

   public final int render(Graphics g) {
      try {
         // Sky fill. The clouds are drawn after the state's sprite, so they pass in front of the
         // character.
         TransitionEffects.fillRectColor(g, 0, 0, this.screenWidth, this.screenHeight, 0x6EC1E1);
         // Each cloud rises at its own speed (6, 15 and 9 px per frame) and wraps to the bottom
         // edge once it is fully above the top. The fast cloud also gets a new x of screenWidth /
         // 2 - 30 plus randomInt(60).
         this.nearCloudY -= 6;
         if (this.nearCloudY < -this.cloudHeight) {
            this.nearCloudY = this.screenHeight;
         }

         this.farCloudY -= 15;
         if (this.farCloudY < -this.cloudHeight) {
            this.farCloudY = this.screenHeight;
            this.farCloudX = this.screenWidth / 2 - 30 + TransitionEffects.randomInt(60);
         }

         this.bottomCloudY -= 9;
         if (this.bottomCloudY < -this.cloud2Height) {
            this.bottomCloudY = this.screenHeight;
         }

         switch(this.state) {
         // Letterbox bars grow 10 px per frame. At 9, play starts and fadeFrame stays at 9, so the
         // HUD appears.
         case -2:
            ++this.fadeFrame;
            if (this.fadeFrame >= 9) {
               this.fadeFrame = 9;
               this.setState(2);
            }

            TransitionEffects.drawImageClipped(g, this.leonImage, this.originX, this.originY, 0, 0, this.frameWidth, this.frameHeight);
            break;
         // Entry animation: the popup carries the upright frame from above the screen down to the
         // origin. moveAndDraw returning 2 or more ends it and starts closing the bars.
         case -1:
            if (this.stateChanged) {
               this.stateChanged = false;
               this.popup.startAt(this.originX, -this.boxHeight);
            }

            // Two of the clouds rise 2 px faster while the character descends.
            this.nearCloudY -= 2;
            this.bottomCloudY -= 2;
            if (this.popup.moveAndDraw(g, this.leonImage, new int[][]{{0, 0, 1}}, this.frameWidth, this.frameHeight, this.originX, this.originY, 0, 18) >= 2) {
               this.setState(-2);
               this.fadeFrame = 0;
            }
            break;
         // Round setup, which lasts one frame. It clears timers, tilt and push, and picks
         // timeLimit: the countdown in timed mode, otherwise a level-up period of 8000 ms. It then
         // hands over to the entry animation.
         case 1:
            this.timeLeft = (10 + this.level * 5) * 1000;
            this.elapsed = 0;
            this.panOffset = 0;
            this.fadeFrame = 0;
            this.position = 0;
            this.sprite.start();
            if (this.gameMode == this.timedMode) {
               this.timeLimit = (10 + this.level * 5) * 1000;
            } else {
               this.timeLimit = 8000;
            }

            this.moveDir = 0;
            // A startTime of 0 tells state 2 to start the clock on its first frame.
            this.startTime = 0L;
            this.updateDifficulty();
            this.setState(-1);
            break;
         case 2:
            // The clock advances only while the tilt is inside ±maxPosition.
            if (Math.abs(this.position) < this.maxPosition) {
               this.now = System.currentTimeMillis();
               if (this.startTime == 0L) {
                  // Zeroing totalPlayMs here makes elapsed count from this frame, less any amount
                  // later added to GameCanvas.totalPlayMs.
                  GameCanvas.totalPlayMs = 0L;
                  this.startTime = System.currentTimeMillis();
               }

               this.elapsed = (int)(this.now - this.startTime - GameCanvas.totalPlayMs);
               if (this.gameMode == this.timedMode) {
                  this.timeLeft = this.timeLimit - this.elapsed;
                  if (this.timeLeft < 0) {
                     this.timeLeft = 0;
                     // Surviving the countdown ends the round through the exit animation in state
                     // 4.
                     this.setState(4);
                  }
               } else if (this.gameMode == this.levelMode && this.elapsed / this.timeLimit > this.level) {
                  // In level mode the level rises once per timeLimit. For example, with 8000 ms
                  // and elapsed at 16500, 16500 / 8000 = 2 exceeds level 1, so the level becomes
                  // 2.
                  ++this.level;
                  this.updateDifficulty();
               }
            }

            // 平衡时随机向一侧倾斜
            if (this.position == 0 && TransitionEffects.tickFrames(8)) {
               // randomInt(2) picks -1 or +1, and the frame counter is reset after each nudge so
               // the next one waits another 8 frames.
               this.position += TransitionEffects.randomInt(2) == 0 ? -1 : 1;
               TransitionEffects.resetFrameCounter();
            }

            // When GameCanvas.lastKey equals 999, the direction last set by press keeps moving
            // panOffset by moveStep each frame, clamped to ±panLimit.
            if (GameCanvas.lastKey == 999) {
               switch(this.moveDir) {
               case -1:
                  this.panOffset -= this.moveStep;
                  if (this.panOffset < -this.panLimit) {
                     this.panOffset = -this.panLimit;
                  }
                  break;
               case 1:
                  this.panOffset += this.moveStep;
                  if (this.panOffset > this.panLimit) {
                     this.panOffset = this.panLimit;
                  }
               }
            }

            // 倾斜继续加大，除非玩家的反向修正足够
            if (TransitionEffects.tickCounter(0, this.tolerance)) {
               // For a right tilt, correction applies only while position ≤ stepLimit and
               // panOffset / 10 is below -position. The change is position + panOffset / 10, but
               // never less than -3. For example, at position 2 with panOffset -50, -5 < -2 and
               // the sum is -3, so position becomes -1. With panOffset -120 the sum of -10 is
               // capped at -3, which also gives -1. Without enough push the tilt grows by 1.
               if (this.position > 0) {
                  if (this.position <= this.stepLimit && this.panOffset / 10 < -this.position) {
                     this.position += this.position + this.panOffset / 10 < -3 ? -3 : this.position + this.panOffset / 10;
                  } else {
                     ++this.position;
                  }
               } else if (this.position < 0) {
                  // Mirror of the right-tilt case: a push above -position moves the tilt up by at
                  // most 3; otherwise it falls by 1. A tilt of 0 is left unchanged.
                  if (this.position >= -this.stepLimit && this.panOffset / 10 > -this.position) {
                     this.position += this.position + this.panOffset / 10 > 3 ? 3 : this.position + this.panOffset / 10;
                  } else {
                     --this.position;
                  }
               }

               // Passing ±maxPosition pins the tilt at ±8 and starts the fall; state 3 then moves
               // it to ±9.
               if (this.position > this.maxPosition) {
                  this.position = this.maxPosition;
                  this.setState(3);
               } else if (this.position < -this.maxPosition) {
                  this.position = -this.maxPosition;
                  this.setState(3);
               }
            }

            // Draws the two-cell lean animation from the frameTable row for |position|. Right
            // leans use the sheet row at y = frameHeight and shift right; left leans use the row
            // at y = 0 and shift left.
            if (this.position >= 0 && this.position < 9) {
               this.sprite.drawFrame(g, this.leonImage, this.originX + this.frameTable[this.position][0], this.originY + this.frameTable[this.position][1], new int[][]{{this.frameTable[this.position][2] * this.frameWidth, this.frameHeight, 3}, {(this.frameTable[this.position][2] + 1) * this.frameWidth, this.frameHeight, 3}}, this.frameWidth, this.frameHeight);
            } else if (this.position < 0 && this.position > -9) {
               this.sprite.drawFrame(g, this.leonImage, this.originX - this.frameTable[-this.position][0], this.originY + this.frameTable[-this.position][1], new int[][]{{this.frameTable[-this.position][2] * this.frameWidth, 0, 3}, {(this.frameTable[-this.position][2] + 1) * this.frameWidth, 0, 3}}, this.frameWidth, this.frameHeight);
            }
            break;
         // Fall: on entry the tilt steps from ±8 to ±9 and the popup starts near the fallen pose.
         // It drops the 40×48 cell at sheet x 755 toward originY + 150, and when it finishes a
         // life is spent.
         case 3:
            if (this.stateChanged) {
               this.stateChanged = false;
               if (this.position == 8) {
                  ++this.position;
                  this.popup.startAt(this.originX + this.frameTable[this.position][0] - 3, this.originY + this.frameTable[this.position][1] + 37);
               } else if (this.position == -8) {
                  --this.position;
                  this.popup.startAt(this.originX - this.frameTable[-this.position][0] + 32, this.originY + this.frameTable[-this.position][1] + 37);
               }
            }

            if (this.position == 9) {
               TransitionEffects.drawImageClipped(g, this.leonImage, this.originX + this.frameTable[this.position][0], this.originY + this.frameTable[this.position][1], this.frameTable[this.position][2] * this.frameWidth, this.frameHeight, this.frameWidth, this.frameHeight);
               if (this.popup.moveAndDraw(g, this.leonImage, new int[][]{{755, 0, 1}}, this.boxWidth, this.boxHeight, this.originX + this.frameTable[this.position][0] - 3, this.originY + 150, 0, 18) >= 2) {
                  // With no lives left, result 0 ends the game; otherwise state 5 fades out and
                  // restarts the round.
                  --this.lives;
                  if (this.lives <= 0) {
                     this.result = 0;
                  } else {
                     this.setState(5);
                     SoundPlayer.stopAll();
                     GameOptions.playEffect(GameCanvas.failSmallMusic);
                  }
               }
            } else if (this.position == -9) {
               TransitionEffects.drawImageClipped(g, this.leonImage, this.originX - this.frameTable[-this.position][0], this.originY + this.frameTable[-this.position][1], this.frameTable[-this.position][2] * this.frameWidth, 0, this.frameWidth, this.frameHeight);
               if (this.popup.moveAndDraw(g, this.leonImage, new int[][]{{755, 0, 1}}, this.boxWidth, this.boxHeight, this.originX - this.frameTable[-this.position][0] + 32, this.originY + 150, 0, 18) >= 2) {
                  --this.lives;
                  if (this.lives <= 0) {
                     this.result = 0;
                  } else {
                     SoundPlayer.stopAll();
                     GameOptions.playEffect(GameCanvas.failSmallMusic);
                     this.setState(5);
                  }
               }
            }
            break;
         // Exit animation: the upright frame moves from the origin off the top of the screen. Once
         // moveAndDraw reports 2 or more, render returns 1.
         case 4:
            if (this.stateChanged) {
               this.stateChanged = false;
               this.popup.startAt(this.originX, this.originY);
            }

            if (this.popup.moveAndDraw(g, this.leonImage, new int[][]{{0, 0, 1}}, this.frameWidth, this.frameHeight, this.originX, -this.boxHeight, 0, -12) >= 2) {
               this.result = 1;
            }
            break;
         // The bars keep closing past 9, which hides the HUD. Once fadeFrame * 10 exceeds
         // screenHeight, state 1 starts a fresh round.
         case 5:
            if (this.stateChanged) {
               this.stateChanged = false;
            }

            ++this.fadeFrame;
            if (this.fadeFrame * 10 > this.screenHeight) {
               this.setState(1);
            }
         }

         TransitionEffects.drawImageClipped(g, this.cloudImage2, 6, this.bottomCloudY, 0, 0, this.cloud2Width, this.cloud2Height);
         TransitionEffects.drawImageClipped(g, this.cloudImage1, this.screenWidth - this.cloudWidth - 18, this.nearCloudY, 0, 0, this.cloudWidth, this.cloudHeight);
         TransitionEffects.drawImageClipped(g, this.cloudImage1, this.farCloudX, this.farCloudY, 0, 0, this.cloudWidth, this.cloudHeight);
         // Black bars fadeFrame * 10 px tall at the top and bottom; at 0 they have no height.
         TransitionEffects.fillRectColor(g, 0, 0, this.screenWidth, this.fadeFrame * 10, 0);
         TransitionEffects.fillRectColor(g, 0, this.screenHeight - this.fadeFrame * 10, this.screenWidth, this.fadeFrame * 10, 0);
         // The HUD shows from the end of state -2 until state 5 moves fadeFrame on.
         if (this.fadeFrame == 9) {
            TransitionEffects.fillRectColor(g, 0, 0, this.screenWidth, this.barY + 21, 0);
            TransitionEffects.drawImageClipped(g, this.barImage, 0, this.barY, 0, 0, 126, 21);
            TransitionEffects.fillRectColor(g, 0, this.barY + 20, this.screenWidth, 1, 0x999999);
            // Elapsed time in tenths of a second, so 12345 ms shows 123. Timed mode shows the
            // limit the same way; other modes show a fixed icon.
            TransitionEffects.drawNumberRightAligned(g, this.barImage, 67, this.barY + 6, 0, 21, "" + this.elapsed / 100, 8, 10, 4);
            if (this.gameMode == this.timedMode) {
               TransitionEffects.drawNumberRightAligned(g, this.barImage, 99, this.barY + 6, 0, 21, "" + this.timeLimit / 100, 8, 10, 2);
            } else {
               TransitionEffects.drawImageClipped(g, this.barImage, 80, this.barY + 6, 80, 21, 16, 10);
            }

            // Up to three life icons, 22 px apart, counted in from the right edge; more than three
            // lives draws none.
            if (this.lives <= 3) {
               for(int i = 0; i < this.lives; ++i) {
                  TransitionEffects.drawImageClipped(g, this.barImage, this.screenWidth - (i + 1) * 22 - 3, this.barY + 1, 143, 1, 20, 18);
               }
            }
         }
      } catch (Exception e) {
         // Any exception becomes result 10 + state, for example 12 for a failure during play.
         System.out.println("Game_9Sudu gameState=" + this.state);
         this.result = 10 + this.state;
      }

      return this.result;
   }

   /**
    * Keys 3 or 52 (the MIDP code for '4') set a left drift, and 4 or 54 ('6') a right one. Key 6
    * requests a pause with result 2. Every press resets holdAccel, so holding ramps up from zero.
    */
   public final void press(int code, int x, int y) {
      switch(code) {
      case 3:
      case 52:
         this.moveDir = -1;
         break;
      case 4:
      case 54:
         this.moveDir = 1;
         break;
      case 6:
         GameCanvas.pauseStartMs = System.currentTimeMillis();
         this.result = 2;
      }

      this.holdAccel = 0;
   }

   /**
    * Each call grows holdAccel by accelRate up to accelCap and adds it to panOffset in the held
    * direction. At level 0 the pushes run 10, 20, 30, 40, 40, reaching the 120 cap on the fifth
    * call.
    */
   public final void hold(int code) {
      this.holdAccel += this.accelRate;
      if (this.holdAccel > this.accelCap) {
         this.holdAccel = this.accelCap;
      }

      switch(code) {
      case 4:
      case 54:
         this.panOffset += this.holdAccel;
         if (this.panOffset > this.panLimit) {
            this.panOffset = this.panLimit;
         }
         break;
      case 3:
      case 52:
         this.panOffset -= this.holdAccel;
         if (this.panOffset < -this.panLimit) {
            this.panOffset = -this.panLimit;
         }
      }

   }

   public final void release(int code) {
   }

   /**
    * Besides switching state, raises stateChanged so the entry setup in render runs once.
    */
   public final void setState(int newState) {
      this.state = newState;
      this.stateChanged = true;
   }

   /**
    * The score is elapsed time in tenths of a second; it is stored and returned.
    */
   public final int getScore() {
      this.score = this.elapsed / 100;
      return this.score;
   }

   /**
    * Only command 999 has an effect: it resets result to 999.
    */
   public final void command(int cmd) {
      if (cmd == 999) {
         this.result = 999;
      }

   }

   /**
    * Drops all images, tables and animations and asks for garbage collection; the stage must not
    * be used after this.
    */
   public final void dispose() {
      this.barImage = null;
      this.leonImage = null;
      this.cloudImage1 = null;
      this.cloudImage2 = null;
      this.frameTable = null;
      this.sprite = null;
      this.popup = null;
      System.gc();
   }
}
