/*
 * Runs one memory-sequence mini-game as a Stage driven by render and press. Each render draws the
 * score bar and then the screen for the current state. State 1 builds a random sequence, 5 shows
 * its items one by one, 7 lets the player pick an item for each slot, and 8 grades the picks and
 * then starts a new round or ends the game. render returns result: 999 means keep going, 1 means
 * won, 0 means lost, 2 means pause was pressed, and 10+state means an exception was caught.
 * setState flags redraw so a state's setup runs once on the next render.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene implements Stage{
	/** 难度 */
	private int mode;
	private byte modeEasy =30;
	private byte modeHard =33;

	private int width = GameCanvas.screenWidth;
	private int height = GameCanvas.screenHeight;
	/**
	 * Reset to 999 by load and by command(999) after the caller has handled a non-continue value.
	 */
	private int result=999;
	private boolean paused = false;
	private boolean redraw = false;
	private int level =0;
	private int maxLevel =8;
	/**
	 * State 0 only draws the intro panel. Leaving it takes an outside setState(1), which also sets
	 * redraw so the round gets built.
	 */
	private int state;
	private int score = 0;
	private int streak =0;
	/**
	 * Starts at 1, so in easy mode the first correct round gives result 1.
	 */
	private int goal = 1;

	//图片声明
	public Image barImage;
	public Image gameImage;
	public Image cameraImage;

	//坐标等变量
	public int panelX =19,panelY =115,panelW =149,panelH =90;
	public int listX =0,listY =50;
	public int cursor;
	public int barY = 50;

	public int visibleCount;
	public int scrollMax;
	public boolean selecting;
	public int cameraDx = 32,cameraDy = 56;
	public int[] order;
	public int pageIndex;
	public int[] picked;
	public boolean[] locked;
	public int row;
	public Animation[] anims;
	public int lives;
	public int slotCount =7;
	public boolean correct;

	public GameScene(int lv, int mod){
		level = lv;
		mode = mod;

		if(mode ==modeEasy){
			lives =3;
		}else
			lives=3;

		// One slot animation per sequence position. The longest sequence is 3+maxLevel = 11.
		anims = new Animation[11];
		for(int i = 0; i < anims.length; i++)
			anims[i] = new Animation();
		state = 0;
	}

	public final void load(){
		try{
			result =999;
			gameImage = Image.createImage("/Game_11Color/game_color.png");
			barImage = Image.createImage("/bar.png");
			cameraImage = Image.createImage("/camera_2.png");
		}
		catch(Exception e){System.out.println("Game_9Sudu Create error:InitPauseDate"); GameCanvas.errorCode ="G:InitPauseDate";}
	}
	public final int render(Graphics gr){
		try{
			TransitionEffects.fillRectColor(gr, 0, 0,width,height, 0x000000);

			TransitionEffects.fillRectColor(gr, 0, 0,width, barY+21, 0x000000);
			TransitionEffects.drawImageClipped(gr, barImage, 0, barY, 0, 0, 126, 21);
			TransitionEffects.fillRectColor(gr, 0, barY+20, width, 1, 0x999999);

			TransitionEffects.drawNumberRightAligned(gr, barImage, 67, barY+6, 0, 21, ""+score,8, 10,4);

            if(mode ==modeEasy){
				TransitionEffects.drawNumberRightAligned(gr, barImage, 99, barY+6, 0, 21, ""+goal,8, 10,2);
			}else
				TransitionEffects.drawImageClipped(gr, barImage, 80, barY+6, 80, 21,16,10);

			// Draws one heart per remaining life, right to left, 22 px apart.
			if(lives<=3){
				for(int i=0;i<lives;i++){
					TransitionEffects.drawImageClipped(gr, barImage, width-(i+1)*22-3, barY+1,143,1,20,18);
				}
			}
			switch(state){
				case 0:
					TransitionEffects.drawImageClipped(gr, gameImage, panelX, panelY, 0, 0, panelW, panelH);
					TransitionEffects.drawImageClipped(gr, gameImage, panelX+44, panelY+17, 149, 50, 61, 40);
					break;
				case 1:
					if(redraw){
						redraw =false;
						if(mode ==modeEasy){
							order = new int[3+level];
						}else{
							order = new int[3+level];
						}
						picked = new int[order.length];
						locked = new boolean[order.length];
						cursor = 0;
						pageIndex = 0;
						// Each value comes from randomInt(slotCount). The first slotCount
						// positions are redrawn until they differ from all earlier ones. Later
						// positions only have to differ from the one just before. At level 2, for
						// example, all five values are distinct.
						for(int c=0;c<order.length;c++){
							locked[c] = true;
							picked[c] = -1;
							int value = -1;
							boolean retry=true;
							while(retry){
								retry=false;
								value = TransitionEffects.randomInt(slotCount);
								if(c<slotCount){
									for(int r=0;r<c;r++)
										if(value==order[r]){
											retry=true;
											break;
										}
								}else if(value==order[c-1]){
									retry=true;
								}
							}
							order[c] = value;
						}
						// The clamp comes after the sequence is built, so it only limits the
						// length of later rounds.
						if(level >maxLevel){
							level = maxLevel;
						}
						// Slots are laid out 7 per row. A length of 11 gives visibleCount 7 and
						// scrollMax 4 in a second row.
						visibleCount = order.length;
						if(order.length >7)
							visibleCount = 7;
						scrollMax = order.length -7;
						if(scrollMax <0)
							scrollMax=0;
						TransitionEffects.resetFrameCounter();
					}

					TransitionEffects.drawImageClipped(gr, gameImage, panelX, panelY, 0, 0, panelW, panelH);
					TransitionEffects.drawImageClipped(gr, gameImage, panelX+44, panelY+17, 149, 50, 61, 40);
					if(TransitionEffects.tickFrames(16)){
						setState(5);
					}

					break;
				case 5://显示题目
					if(redraw){
						redraw =false;
						TransitionEffects.resetFrameCounter();
					}
					TransitionEffects.drawImageClipped(gr, gameImage, panelX, panelY, 0, 0, panelW, panelH);//范框

					// The position indicator uses one of two label images depending on whether
					// pageIndex is below 7, followed by the digit pageIndex%7.
					TransitionEffects.drawImageClipped(gr, gameImage, panelX+150, panelY+22, 154, 162+(pageIndex<7?0:17), 33, 17);
					TransitionEffects.drawImageClipped(gr, gameImage, panelX+183, panelY+22, 155, 195+(pageIndex%7)*16, 15, 16);
					// Item sprites sit in a grid four rows tall of 57x55 cells. Value 5 reads from
					// source (57, 235).
					TransitionEffects.drawImageClipped(gr, gameImage, panelX+46, panelY+15, (order[pageIndex]/4)*57, 180+(order[pageIndex]%4)*55, 57, 55);
					// Each item stays up until tickFrames(32) reports true. After the last one,
					// input begins.
					if(TransitionEffects.tickFrames(32)){
						pageIndex++;
						if(pageIndex >=order.length){
							setState(7);
						}
					}
					break;
				case 7:
					TransitionEffects.fillRectColor(gr, 0, listY+28, width, 164, 0xffffff);
					TransitionEffects.drawImageClipped(gr, gameImage, listX, listY, 0, 139, 149, 41);
					TransitionEffects.drawImageClipped(gr, gameImage, listX+188, listY+32, 149, 139, 47, 11);
					TransitionEffects.drawImageClipped(gr, gameImage, listX, listY+47, 0, 90, 34*visibleCount+1, 49);
					if(scrollMax >0){
						TransitionEffects.drawImageClipped(gr, gameImage, listX+1, listY+98, 149, 151, 47, 11);
						TransitionEffects.drawImageClipped(gr, gameImage, listX, listY+111, 0, 90, 34*scrollMax +1, 49);
					}
					for(int c = 0; c < order.length; c++){
						if(picked[c] !=-1){
							TransitionEffects.drawImageClipped(gr, gameImage, listX+1+(c%7)*34, listY+62+(c/7)*64, 118, 183+picked[c]*34, 33, 33);
						}
					}
					TransitionEffects.drawImageClipped(gr, gameImage, 194, 184, 196, 139, 30, 32);
					if(selecting){
						// The chooser column is shifted up by row*34 so the highlighted choice
						// lines up with the slot. The other slotCount-1 cells are drawn over with
						// a fixed tile.
						TransitionEffects.drawImageClipped(gr, gameImage, listX-2+cursor%7*34, listY+62+(cursor/7)*64-row*34-3, 115, 180, 39, 243);
						for(int columns = 0; columns < slotCount; columns++){
							if(row !=columns)
								TransitionEffects.drawImageClipped(gr, gameImage, listX+1+(cursor%7)*34, listY+62+(cursor/7)*64-row*34+columns*34, 186, 0, 33, 33);
						}
					}
					// A cursor equal to order.length points at the submit button, not a slot.
					if(cursor == order.length){
						TransitionEffects.drawImageClipped(gr, gameImage, 190, 182, 149,0,37,36);
					}
					else{
						TransitionEffects.drawImageClipped(gr, gameImage, listX-1+cursor%7*34, listY+61+(cursor/7)*64, 149,0, 37, 36);
					}
					// While command 9 is active, this prints the answer with each value plus 1, so
					// {0,3,6} shows "147".
					if(paused){
						String text="";
						for(int c = 0; c < order.length; c++){
							text+= order[c]+1;
						}
						TransitionEffects.drawStringColor(gr, text, 120, 216, 0x999999);
					}

					break;
				case 8:
					if(redraw){
						redraw =false;
						correct =true;
						// Wrong slots are unlocked and their animations started. The animation
						// alternates every 5 ticks between source x -33 and the correct item.
						for(int c = 0; c < order.length; c++){
							if(order[c] != picked[c]){
								anims[c].start();
								correct =false;
								locked[c] = false;
							}
						}
						TransitionEffects.resetFrameCounter();
						SoundPlayer.stopAll();
						GameOptions.playEffect(correct ? GameCanvas.succeedSmallMusic :GameCanvas.failSmallMusic);
					}
					TransitionEffects.fillRectColor(gr, 0, listY+28, width, 164, 0xffffff);
					TransitionEffects.drawImageClipped(gr, gameImage, listX, listY, 0, 139, 149, 41);
					TransitionEffects.drawImageClipped(gr, gameImage, listX+188, listY+32, 149, 139, 47, 11);
					TransitionEffects.drawImageClipped(gr, gameImage, listX, listY+47, 0, 90, 34*visibleCount+1, 49);
					if(scrollMax >0){
						TransitionEffects.drawImageClipped(gr, gameImage, listX+1, listY+98, 149, 151, 47, 11);
						TransitionEffects.drawImageClipped(gr, gameImage, listX, listY+111, 0, 90, 34*scrollMax +1, 49);
					}
					for(int c = 0; c < order.length; c++){
						if(picked[c] !=-1)
							TransitionEffects.drawImageClipped(gr, gameImage, listX+1+(c%7)*34, listY+62+(c/7)*64, 118, 183+picked[c]*34, 33, 33);
						if(!locked[c]){
							TransitionEffects.drawImageClipped(gr, gameImage, listX+10+(c%7)*34, listY+72+(c/7)*64,220,0, 14,14);
							anims[c].drawFrame(gr, gameImage, listX+1+(c%7)*34, listY+62+(c/7)*64, new int[][]{{-33,33,5},{118,183+order[c]*34,5}}, 33, 33);
						}
					}
					TransitionEffects.drawImageClipped(gr, cameraImage, 67+cameraDx, 76+cameraDy, correct ? 0:48, 0 , 48, 49);
					TransitionEffects.drawImageClipped(gr, gameImage, 194, 184, 196, 139, 30, 32);
					// A correct round waits 10 ticks before moving on and a wrong one waits 32.
					if(TransitionEffects.tickFrames(correct ? 10:32)){
						if(correct){
							score++;
							streak++;
							// Easy mode counts total score toward the goal. Hard mode counts the
							// current streak and, when it is met, sets a new goal of 2 plus
							// randomInt(2) and raises the level. A mode matching neither just
							// starts the next round.
							if(mode ==modeEasy && score >= goal){
								result = 1;
								break;
							}else if(mode == modeHard && streak >= goal){
								streak = 0;
								goal = 2+TransitionEffects.randomInt(2);
								level++;
								if(level >maxLevel)
									level = maxLevel;
								setState(1);
								break;
							}else{
								setState(1);
								break;
							} }
						else{
							// Each wrong round costs a life. Reaching 0 gives result 0, and
							// otherwise a new round starts.
							lives--;
							if(lives == 0){
								result = 0;
								break;
							}
							setState(1);
						}
					}
					break;
			}
		}
		catch(Exception e){System.out.println("Game_9Sudu gameState="+state); result =10+state;}
		return result;
	}

	public final void press(int keyCode,int x,int y){
		switch(keyCode){
			// Codes 50, 56, 52, 54 and 53 are the characters '2', '8', '4', '6' and '5'.
			case 1:case 50:		//上 / 数字键2
				if(state == 7&& selecting && row >0){
					row--;
				}
				break;
			case 2:case 56:		//下 / 数字键8
				// Row is capped at 6, one below slotCount. It is not reset when the chooser opens,
				// so the previous choice stays highlighted.
				if(state == 7&& selecting && row < 6){
					row++;
					}
				break;
			case 3:case 52:		//左 / 数字键4
				if(state == 7&& !selecting){
					// Going left from 0 wraps to the last slot and skips the submit position.
					// Going right reaches order.length, the submit button, before wrapping to 0.
					cursor--;
					if(cursor <0){
						cursor = order.length-1;
					}
				}
				break;
			case 4:case 54:		//右 / 数字键6
				if(state == 7&& !selecting){
					cursor++;
					if(cursor > order.length){
						cursor = 0;
					}
				}
				break;
			case 5:case 53:		//确定 / 数字键5
				if(state == 7){
					if(selecting){
						selecting = false;
						// Confirming stores the highlighted row as this slot's pick. Confirming on
						// the submit button grades the round.
						picked[cursor] = row;
					}else if(cursor < order.length){
						selecting = true;
					}else
						setState(8);
				}
				break;
			case 6:				//暂停
				// Stores the pause time on GameCanvas and returns 2 from the next render.
				GameCanvas.pauseStartMs= System.currentTimeMillis();
				result =2;
				break;
		}
	}
	public final void hold(int keyCode){}
	public final void release(int keyCode){}

	public final void setState(int newState){
		state = newState;
		redraw =true;
	}

	public final int getScore(){
		return score;
	}

	public final void command(int cmd){
		if(cmd==9)
			paused =true;
		if(cmd==-1)
			paused =false;
		if(cmd ==999)
			result =999;
	}

	/**
	 * After this, render would fail on the null images and arrays until load and a new round run.
	 */
	public final void dispose(){
		barImage = null;
		gameImage = null;
		cameraImage=null;
		order = null;
		picked = null;
		locked = null;
		for(int i = 0; i < anims.length; i++)
			anims[i]=null;
		anims=null;
		System.gc();
	}


}
