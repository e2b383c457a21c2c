/*
 * Runs a reaction minigame on a 3×3 grid as a Stage. render draws the grid each frame and, during
 * play, lights random empty cells that the player must hit with keys 1 to 9, or a tap, before a
 * per-cell timer runs out. A cell's entry in cellStates goes from 0 (empty) to 1 (lit), then to 5
 * on a hit or 7 on a miss or a wrong press, and back to 0 once its Animation finishes. Hits raise
 * score toward targetCount, and misses cost lives unless highlighted is set through command.
 * render's return value reports the outcome.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PhotoGame implements Stage {

   private int gameMode;
   private byte timedMode = 30;
   private int screenWidth = GameCanvas.screenWidth;
   private int screenHeight = GameCanvas.screenHeight;
   private int result = 999;
   /**
    * Set by command(9) and cleared by command(-1). While it is true, a yellow dot is drawn and
    * misses cost no life.
    */
   private boolean highlighted = false;
   private int level = 0;
   public int state;
   private int score;
   /**
    * Hits needed: in timed mode reaching it wins; otherwise it is the hit count per level.
    */
   private int targetCount;
   public int lives = 3;
   public int heldKey;
   public Image photoImage;
   public Image barImage;
   /**
    * Cells are 52 px wide on a 60 px pitch, leaving 8 px gaps.
    */
   public int cellSize = 52;
   public int cellStep = 60;
   public int gridX;
   public int gridY;
   /**
    * Indexed row by row: cell i sits at column i % 3 and row i / 3, and key 49 + i maps to it.
    */
   public int[] cellStates;
   /**
    * Frames between spawns, passed to tickFrames.
    */
   public int spawnTimer;
   /**
    * Ticks a lit cell waits before it turns into a miss.
    */
   public int tapWindow;
   public Animation[] cellSprites;
   public int barY;


   /**
    * gridX centres the grid: two steps plus one cell wide, so on a 240 px screen it is (240 - 120
    * - 52) / 2 = 34. State 0 has no case in render, so only the idle grid shows until setState(1)
    * is called.
    */
   public PhotoGame(int level, int mode) {
      this.gridX = (this.screenWidth - this.cellStep * 2 - this.cellSize) / 2;
      this.gridY = 90;
      this.barY = 38;
      this.level = level;
      this.gameMode = mode;
      this.cellStates = new int[9];

      for(int i = 0; i < this.cellStates.length; ++i) {
         this.cellStates[i] = 0;
      }

      this.cellSprites = new Animation[9];

      for(int i = 0; i < this.cellSprites.length; ++i) {
         this.cellSprites[i] = new Animation();
      }

      this.state = 0;
   }

   /**
    * On failure it only logs and sets GameCanvas.errorCode.
    */
   public final void load() {
      try {
         this.result = 999;
         this.photoImage = Image.createImage("/Game_16_Photo/Game_16_photo.png");
         this.barImage = Image.createImage("/bar.png");
      } catch (Exception e) {
         System.out.println("Game_16_Photo Create error:InitPauseDate");
         GameCanvas.errorCode = "G:InitPauseDate";
      }

   }

   public final int render(Graphics g) {
      try {
         // Black background, then each cell's idle image from sheet position (0, 0); lit and
         // animated cells are drawn over it later.
         TransitionEffects.fillRectColor(g, 0, 0, this.screenWidth, this.screenHeight, 0);

         for(int i = 0; i < this.cellStates.length; ++i) {
            TransitionEffects.drawImageClipped(g, this.photoImage, this.gridX + i % 3 * this.cellStep, this.gridY + i / 3 * this.cellStep, 0, 0, this.cellSize, this.cellSize);
         }

         TransitionEffects.drawImageClipped(g, this.barImage, 0, this.barY, 0, 0, 126, 21);
         TransitionEffects.fillRectColor(g, 0, this.barY + 20, this.screenWidth, 1, 0x999999);
         TransitionEffects.drawNumberRightAligned(g, this.barImage, 67, this.barY + 6, 0, 21, "" + this.score, 8, 10, 4);
         if (this.gameMode == this.timedMode) {
            TransitionEffects.drawNumberRightAligned(g, this.barImage, 99, this.barY + 6, 0, 21, "" + this.targetCount, 8, 10, 2);
         } else {
            TransitionEffects.drawImageClipped(g, this.barImage, 80, this.barY + 6, 80, 21, 16, 10);
         }

         // Up to three life icons from the right edge; more than three lives draws none.
         if (this.lives <= 3) {
            for(int i = 0; i < this.lives; ++i) {
               TransitionEffects.drawImageClipped(g, this.barImage, this.screenWidth - (i + 1) * 22 - 3, this.barY + 1, 143, 1, 20, 18);
            }
         }

         if (this.highlighted) {
            TransitionEffects.fillRectColor(g, this.screenWidth - 7, 2, 5, 5, 0xFFFF00);
         }

         int emptyCount;
         int slot;
         switch(this.state) {
         // Round setup: restarts all cell animations, zeroes the score and derives difficulty,
         // then plays from the next frame.
         case 1:
            for(int i = 0; i < this.cellSprites.length; ++i) {
               this.cellSprites[i].start();
            }

            this.score = 0;
            this.updateDifficulty();
            this.state = 2;
            break;
         case 2:
            // When the spawn timer fires, it is rerolled to 15 - 2*level plus randomInt(4) frames.
            // One cell lights, or two when randomInt(9 - level) returns 0.
            if (TransitionEffects.tickFrames(this.spawnTimer)) {
               TransitionEffects.resetFrameCounter();
               this.spawnTimer = TransitionEffects.randomInt(4) + 15 - this.level * 2;
               slot = 1;
               if (0 == TransitionEffects.randomInt(9 - this.level)) {
                  slot = 2;
               }

               emptyCount = 0;

               for(int i = 0; i < this.cellStates.length; ++i) {
                  if (this.cellStates[i] == 0) {
                     ++emptyCount;
                  }
               }

               // Spawns only when empty cells strictly outnumber the wanted count, so the retry
               // loop always finds a free cell; with 2 wanted and exactly 2 empty, nothing lights.
               if (slot < emptyCount) {
                  for(int i = 0; i < slot; ++i) {
                     int cell;
                     // Rerolls a random index until it lands on an empty cell, then lights that
                     // cell and restarts its counter.
                     for(cell = TransitionEffects.randomInt(9); this.cellStates[cell] != 0; cell = TransitionEffects.randomInt(9)) {
                     }

                     this.cellStates[cell] = 1;
                     TransitionEffects.resetCounter(cell);
                  }
               }
            }

            for(int i = 0; i < this.cellStates.length; ++i) {
               switch(this.cellStates[i]) {
               case 1:
                  TransitionEffects.drawImageClipped(g, this.photoImage, this.gridX + i % 3 * this.cellStep, this.gridY + i / 3 * this.cellStep, 0, this.cellSize, this.cellSize, this.cellSize);
                  // A lit cell left longer than tapWindow becomes a miss; the fail sound is
                  // skipped on the last life.
                  if (TransitionEffects.tickCounter(i, this.tapWindow)) {
                     this.cellStates[i] = 7;
                     if (this.lives != 1) {
                        SoundPlayer.stopAll();
                        GameOptions.playEffect(GameCanvas.failSmallMusic);
                     }
                  }
                  break;
               case 5:
                  // Hit animation of three cells from the sheet's top row. When drawFrame returns
                  // 1, the cell empties and counts as a hit.
                  if (1 == this.cellSprites[i].drawFrame(g, this.photoImage, this.gridX + i % 3 * this.cellStep, this.gridY + i / 3 * this.cellStep, new int[][]{{this.cellSize, 0, 1}, {2 * this.cellSize, 0, 1}, {3 * this.cellSize, 0, 8}}, this.cellSize, this.cellSize)) {
                     this.cellSprites[i].start();
                     this.cellStates[i] = 0;
                     ++this.score;
                     // Timed mode wins at targetCount. Other modes raise the level, capped at 7:
                     // at level 0 with a target of 12, the 12th hit gives 12 / 12 = 1 > 0, so the
                     // level becomes 1 and the target 16.
                     if (this.score >= this.targetCount) {
                        if (this.gameMode == this.timedMode) {
                           this.result = 1;
                           this.state = 3;
                        } else if (this.score / this.targetCount > this.level) {
                           if (this.level < 7) {
                              ++this.level;
                           }

                           this.updateDifficulty();
                        }
                     }
                  }
                  break;
               case 7:
                  // Miss animation from the second sheet row. When it ends a life is lost unless
                  // highlighted is set, and at zero lives result 0 ends play.
                  if (1 == this.cellSprites[i].drawFrame(g, this.photoImage, this.gridX + i % 3 * this.cellStep, this.gridY + i / 3 * this.cellStep, new int[][]{{this.cellSize, this.cellSize, 1}, {2 * this.cellSize, this.cellSize, 1}, {3 * this.cellSize, this.cellSize, 8}}, this.cellSize, this.cellSize)) {
                     this.cellSprites[i].start();
                     this.cellStates[i] = 0;
                     if (!this.highlighted) {
                        --this.lives;
                        if (this.lives <= 0) {
                           this.result = 0;
                           this.state = 3;
                        }
                     }
                  }
               }
            }
            break;
         // Frozen end screen: lit cells and the last frames of hit and miss animations stay drawn.
         case 3:
            for(int i = 0; i < this.cellStates.length; ++i) {
               switch(this.cellStates[i]) {
               case 1:
                  TransitionEffects.drawImageClipped(g, this.photoImage, this.gridX + i % 3 * this.cellStep, this.gridY + i / 3 * this.cellStep, 0, this.cellSize, this.cellSize, this.cellSize);
                  break;
               case 5:
                  this.cellSprites[i].drawFrame(g, this.photoImage, this.gridX + i % 3 * this.cellStep, this.gridY + i / 3 * this.cellStep, new int[][]{{3 * this.cellSize, 0, 8}}, this.cellSize, this.cellSize);
                  break;
               case 7:
                  this.cellSprites[i].drawFrame(g, this.photoImage, this.gridX + i % 3 * this.cellStep, this.gridY + i / 3 * this.cellStep, new int[][]{{3 * this.cellSize, this.cellSize, 8}}, this.cellSize, this.cellSize);
               }
            }
         }
      } catch (Exception e) {
         // Exceptions become result 10 + state.
         System.out.println(" gameState=" + this.state);
         this.result = 10 + this.state;
      }

      return this.result;
   }

   /**
    * Level 0 needs 12 hits with a tapWindow of 60; level 7 needs 40 hits with 39. spawnTimer goes
    * back to 10, so a new spawn comes soon.
    */
   public final void updateDifficulty() {
      this.targetCount = 12 + this.level * 4;
      this.tapWindow = 60 - this.level * 3;
      this.spawnTimer = 10;
   }

   public final void press(int code, int x, int y) {
      // 触屏点中格子时换算成对应的数字键
      if (x > this.gridX && y > this.gridY && (x - this.gridX) / this.cellStep < 3 && (x - this.gridX) % this.cellStep < this.cellSize && (y - this.gridY) % this.cellStep < this.cellSize) {
         // The tap must fall inside a cell, not a gap. For example, x = gridX + 70 and y = gridY +
         // 130 give column 1 and row 2, so the key is 49 + 1 + 6 = 56, cell 7. A tap below the
         // third row yields a code above 57, which the switch ignores.
         code = 49 + (x - this.gridX) / this.cellStep + (y - this.gridY) / this.cellStep * 3;
      }

      switch(code) {
      // Key 6 requests a pause: it records the time, and the next render returns 2.
      case 6:
         GameCanvas.pauseStartMs = System.currentTimeMillis();
         this.result = 2;
         return;
      case 49:
      case 50:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 56:
      case 57:
         // A lit cell becomes a hit, and pressing an empty cell counts as a miss. Cells that are
         // already animating ignore the press.
         if (this.cellStates[code - 49] == 1) {
            this.cellStates[code - 49] = 5;
            return;
         }

         if (this.cellStates[code - 49] == 0) {
            this.cellStates[code - 49] = 7;
            if (this.lives != 1) {
               SoundPlayer.stopAll();
               GameOptions.playEffect(GameCanvas.failSmallMusic);
            }
         }
      }

   }

   /**
    * Only stores the held key in heldKey.
    */
   public final void hold(int code) {
      this.heldKey = code;
   }

   public final void release(int code) {
   }

   public final void setState(int newState) {
      this.state = newState;
   }

   public final int getScore() {
      return this.score;
   }

   /**
    * Commands 9 and -1 switch highlighted on and off; 999 resets result to 999.
    */
   public final void command(int cmd) {
      if (cmd == 9) {
         this.highlighted = true;
      }

      if (cmd == -1) {
         this.highlighted = false;
      }

      if (cmd == 999) {
         this.result = 999;
      }

   }

   /**
    * Drops images, cell states and sprites and requests garbage collection; the stage must not be
    * rendered after this.
    */
   public final void dispose() {
      this.barImage = null;
      this.photoImage = null;
      this.cellStates = null;

      for(int i = 0; i < this.cellSprites.length; ++i) {
         this.cellSprites[i] = null;
      }

      System.gc();
   }
}
