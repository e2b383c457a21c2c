/*
 * Static drawing helpers for a MIDP Graphics context. They cover timed screen transitions,
 * translucent fills, clipped atlas and digit images, text, arrows, and small random and
 * frame-counting utilities. Fades and transitions share one set of static fields: startFade,
 * initTransition or initScroll sets width, height, position, step and target, and each frame
 * drawFade or drawTransition moves position by step and reports done once it meets target. Most
 * drawing methods set their own clip before painting, which replaces any clip the caller had.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TransitionEffects 
{
	
	

	  
	public static final void startFade(int aWidth, int aHeight, int type) {
	
		// reset variables
		done = false;

		width = aWidth;
		height = aHeight;
		
		// Fade length: position runs 0 to 5 or 5 to 0, and drawFade multiplies it by 50 to get
		// alpha, so the darkest frame has alpha 250.
		int gradientSteps = 5;
		// Only one row of width pixels is kept and drawFade repeats it down every row, so memory
		// is width ints rather than width*height; entries start as black with zero alpha.
		fadeBuffer = new int[width * 1];
		for (int i = 0; i < fadeBuffer.length; i++) fadeBuffer[i] = (0); 

		switch (type)
		{
			// fade out
			case 0:
				
				target = gradientSteps;
				position = 0;
				step = 1;
				
				break;

			// fade in
			case 1:
				
				// Any type other than 0 or 1 leaves target, position and step as the previous run
				// left them.
				target = 0;
				position = gradientSteps;
				step = -1;

				break;

		}	
	
	}
	  
	public static final boolean drawFade(Graphics g) {
	
		g.setClip(0, 0, width, height);

		// Position moves before the check, so the first frame already draws a step and the frame
		// that reaches target is drawn and returns true; fade out draws alpha 50, 100, 150, 200,
		// 250 and the fifth call returns true, while later calls keep drawing alpha 250.
		if (!done) position += step;
		if (position == target) done = true;
	
		// Only the top byte changes; the low 24 bits stay 0 (black), and position*50 stays within
		// one byte.
		for (int i = 0; i < fadeBuffer.length; i++)
			fadeBuffer[i] = ((position * 50) << 24) | (fadeBuffer[i] & 0xffffff);
			
		for (int i = 0; i < height; i++)
			g.drawRGB(fadeBuffer, 0, width, 0, i, width, 1, true);
	
		return done;
	  
	
	} 
	
	public static final void releaseFadeBuffer() {
		
		if (fadeBuffer != null) {
			fadeBuffer = null;
		 	System.gc();
		}
	}
	  
	public static final void initTransition(int aWidth, int aHeight, int aType, int aSteps, int aSizeX, int aSizeY, int aColor) {
		
		// reset variables
		done = false;

		type = aType;
		position = 0;

		width = aWidth;
		height = aHeight;
		
		switch (type)
		{
		
			// roller out
			case 10:

				step = 1;
				target = aSteps;
				color = aColor;
				
				// stepX is aSizeX/aSteps rounded up and startX pulls the start left so that startX
				// + aSteps*stepX equals aSizeX; for aSizeX 100 and aSteps 8, stepX is 13 and
				// startX is -4.
				stepX = aSizeX / aSteps + (aSizeX % aSteps == 0 ? 0 : 1);
		 		startX = aSizeX - stepX * aSteps;
		 		
		 		// Here tileSize is the right band's growth per step, rounded up, and endX -
		 		// aSteps*tileSize equals aSizeX, so on the last step the left and right bands meet
		 		// at aSizeX.
		 		tileSize = (width - aSizeX) / aSteps + ((width - aSizeX) % aSteps == 0 ? 0 : 1);

		 		endX = (aSizeX + tileSize * aSteps);				
							
				stepY = aSizeY / aSteps + (aSizeY % aSteps == 0 ? 0 : 1);
				startY = aSizeY - stepY * aSteps;
				
				lowerStepY = (height - aSizeY) / aSteps + ((height - aSizeY) % aSteps == 0 ? 0 : 1);
				lowerStartY = (aSizeY + lowerStepY * aSteps);
				
				break;
				
			// diagonal out
			case 20:

				step = 2;
				// Strips are stepX wide and start fully off screen to the left; with width 240,
				// height 320 and aSizeX 20, target is 29, stepX 580 and startX -580.
				target = (height + width) / aSizeX + 1;
		 		
		 		tileSize = aSizeX;
				stepX = height + width  + aSizeX;
		 		startX = -stepX; 
				
				break;		
					
			// diagonal in
			case 30:

				step = 2;
								
				break;		
					
			// fade; drawTransition has no drawing for this type
			case 40:
			
				target = 10;
				position = 0;
				step = 1;
				break;
			
			};
		
		}

	 public static final void initScroll(int aWidth, int aHeight, int aType, int aSteps, int aSizeX, int aSizeY, int aColor)
	 {

		// reset variables
		done = false;

		type = aType;
		width = aWidth;
		height = aHeight;

		switch (type)
		{
		
			// roller out
			case 10:

				done = false;

				// Runs the roller backwards: position counts down from aSteps to 0, so the bands
				// shrink back.
				position = aSteps;
				target = 0;
				step = -1;

				color = aColor;
				
				stepX = aSizeX / aSteps + (aSizeX % aSteps == 0 ? 0 : 1);
		 		startX = aSizeX - stepX * aSteps;
		 		
		 		tileSize = (width - aSizeX) / aSteps + ((width - aSizeX) % aSteps == 0? 0 : 1);
		 		endX = (aSizeX + tileSize * aSteps);				
							
				stepY = aSizeY / aSteps + (aSizeY % aSteps == 0 ? 0 : 1);
				startY = aSizeY - stepY * aSteps;
				
				lowerStepY = (height - aSizeY) / aSteps + ((height - aSizeY) % aSteps == 0? 0 : 1);
				lowerStartY = (aSizeY + lowerStepY * aSteps);
				
				break;

				
			// diagonal out
			case 20:

				step = 2;				
				tileSize = aSizeX;
				stepX = height + width  + aSizeX;
				startX = -stepX; 
				
				// Starts where the covering run ends and moves on until the strips pass the right
				// edge; with width 240, height 320 and aSizeX 20, position goes from 29 toward a
				// target of 58, where row 16's left edge is -580 + (58 - 16)*20 = 260, past the
				// screen width.
				position = (height + width) / aSizeX + 1;		
					
			 	target = (stepX + width + height) / tileSize + 1;

				break;		
					

			// diagonal in
			case 30:

				step = 2;
								
				break;		
					

			// fade; drawTransition has no drawing for this type
			case 40:
				
				target = 10;
				position = 0;
				step = 1;
					
				break;
		
		}
		
	}
		

	 public static final boolean drawTransition(Graphics g)
	 {
	
		// Once done is true, later calls draw nothing and just return true, unlike drawFade, which
		// keeps redrawing.
		if (!done) {
		
			switch (type) {			
		
				// roller out
				case 10:
					
					position += step;
					// Equality is enough here because step is 1 or -1 and the roller starts a
					// whole number of steps away from target.
					if (position == target) done = true;

					// Each band is filled black and then given a one-pixel edge in color at its
					// moving border.
					fillRectColor(g, startX, 0, position * stepX, height, 0);
					fillRectColor(g, startX + position * stepX, 0, 1, height, color);
											
					fillRectColor(g, 0, startY, width, position * stepY, 0);
					fillRectColor(g, 0, startY + position * stepY, width, 1, color);
				
					fillRectColor(g, endX - position * tileSize, 0, position * tileSize, height, 0);
					fillRectColor(g, endX - position * tileSize, 0, 1, height, color);

					fillRectColor(g, startX + position * stepX + 1, lowerStartY - position * lowerStepY, width, position * lowerStepY, 0);
					fillRectColor(g, startX + position * stepX + 1, lowerStartY - position * lowerStepY, width, 1, color);
			
					break;				
					
				// diagonal out
				case 20:
					
					position += step;

					// The test is >= because step 2 can jump past target.
					if (position >= target) done = true;

					// One strip per tileSize-high row, plus one row for any partial row at the
					// bottom; row i lags i tiles behind row 0, which makes the stepped diagonal
					// edge.
					for (int i = 0; i < (height / tileSize) + 1; i++) 
						fillRectColor(g, startX + ((position - i) * tileSize), i * tileSize, stepX, tileSize, color); 

					break;				

				// diagonal in
				case 30:

					position += step;

					if (position >= target) done = true;
					
					for (int i = 0; i < (height / tileSize) + 1; i++) 
						fillRectColor(g, startX + ((position - i) * tileSize), i * tileSize, stepX, tileSize, color); 
										
					break;				

			}
			
	 	
	 	}

		return done;
	  
	
	} 

	 public static final void createColorBuffer(int aWidth, int aHeight, int rgb, int alpha) {
	
		colorBuffer = new int[aWidth * 1];
		for (int i = 0; i < colorBuffer.length; i++) colorBuffer[i] = (rgb); 
	
		// Alpha goes into the top byte; bits of alpha above the low 8 are shifted out.
		for (int i = 0; i < colorBuffer.length; i++) colorBuffer[i] = (alpha << 24) | (colorBuffer[i] & 0xffffff);
		  		
		
	}
	
	/**
	 * aWidth must not exceed the width given to createColorBuffer, or drawRGB reads past the row
	 * and throws ArrayIndexOutOfBoundsException.
	 */
	public static final void drawColorBuffer(Graphics g, int xpos, int ypos, int aWidth, int aHeight) {
	
		g.setClip(xpos, ypos, aWidth, aHeight);
		
		for (int i = 0; i < aHeight; i++)
			g.drawRGB(colorBuffer, 0, aWidth, xpos, ypos + i, aWidth, 1, true);
			
	}

	public static final void fillRectColor(Graphics g, int xpos, int ypos, int aWidth, int aHeight, int color) {

		// normalize negative width/height
		if (aWidth < 0) { xpos += aWidth; aWidth = -aWidth; }
		// Negative sizes are mirrored; for example, xpos 10 with width -4 becomes xpos 6 with
		// width 4.
		if (aHeight < 0) { ypos += aHeight; aHeight = -aHeight; }
		
		g.setClip(xpos, ypos, aWidth, aHeight);
	
		g.setColor(color);

		g.fillRect(xpos, ypos, aWidth, aHeight);
	
	}
	
	public static final void drawColoredLine(Graphics g, int x1, int y1, int x2, int y2, int color) {

		// x1 is treated as the left end and kept at 1 or more, and x2 is kept below screenWidth; y
		// values are not clamped.
		if (x1 <= 0) x1 = 0 + 1;
		if (x2 >= GameCanvas.screenWidth) x2 = GameCanvas.screenWidth - 1;		

		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		g.setColor(color);
		
		g.drawLine(x1, y1, x2, y2);
		
	}
	

	/**
	 * Shows one cell of an atlas: the image is shifted so that (clipXpos, clipYpos) lands at
	 * (xpos, ypos), and the clip cuts it to clipWidth by clipHeight; it draws nothing only when
	 * the cell starts right of or below the screen.
	 */
	public static final void drawImageClipped(Graphics g, Image img, int xpos, int ypos, int clipXpos, int clipYpos, int clipWidth, int clipHeight) {

		if (xpos < GameCanvas.screenWidth && ypos < GameCanvas.screenHeight) {
   
   			g.setClip(xpos, ypos, clipWidth, clipHeight);            	
    		g.drawImage(img, xpos - clipXpos, ypos - clipYpos, 0);
               
		} 

	}

	/**
	 * xpos is the right edge and digits are drawn from last to first, each moving one cell left. A
	 * digit d takes the atlas cell at clipXpos + clipWidth*d, so "42" with numDigits 4 becomes
	 * "0042" and fills four cells left of xpos.
	 */
	public static final void drawNumberRightAligned(Graphics g, Image img, int xpos, int ypos, int clipXpos, int clipYpos, String valueText, int clipWidth, int clipHeight, int numDigits)  {
		
		if (!valueText.equals("")) {
	   		
			if (valueText.length() < numDigits) {
			
				int zeroes = numDigits - valueText.length();
				
				for (int i = 0; i < zeroes; i++) {
				
					valueText = "0" + valueText;
				}
			
			}
			
	   		g.setClip(xpos - clipWidth * valueText.length(), ypos, clipWidth * valueText.length(), clipHeight);			   		
				
			for (int i = 0; i < valueText.length(); i++) {
				
				drawImageClipped(g, img, xpos - clipWidth * (i + 1), ypos, clipXpos + clipWidth * Character.digit(valueText.charAt(valueText.length() - 1 - i), base), clipYpos, clipWidth, clipHeight);
	
			}		
			
		}
   		
	}

	public static final void drawText(Graphics g, int aColor, String aText, int xpos, int ypos, int anchor)  {
		
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);			   		
		g.setColor(aColor);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString(aText, xpos, ypos, anchor);
		
		
	}

	public static final int randomInt(int range) {

		// The shift pair clears the sign bit so the remainder is never negative; range must be
		// positive, and 0 throws ArithmeticException.
		return (random.nextInt() << 1 >>> 1) % range;
		
	}

	public static final int[] shuffle(int[] array) {
	
		int length = array.length;
	
		// Swaps each index with a random one in place and returns the same array; an empty array
		// skips the loop, so randomInt is never called with 0.
		for (int i = 0; i < length; i++) {
			int other = randomInt(length);
			int value = array[i];
			array[i] = array[other];
			array[other] = value;
		}
	
		return array;
  
	}


	public static final void resetFrameCounter() {

		tickCount = 0;

	}

	public static final boolean tickFrames(int value) {

		tickCount++;
		// Returns true once every value+1 calls: with value 3, calls 1 to 3 return false and call
		// 4 returns true and resets.
		if (tickCount > value) {
			tickCount = 0;
			return true;
		} else {
			return false;
		}
	}

	public static final void resetCounter(int id) {
		counters[id] = 0;
	}

	public static final boolean tickCounter(int id, int value) {

		// id must be 0 to 9, the size of counters.
		counters[id]++;

		if (counters[id] > value) {
			counters[id] = 0;
			return true;
		} else
			return false;

	}


	/*
	*	DRAWING 
	*/

	public static final void drawStringColor(Graphics g, String str, int xpos, int ypos, int color) {
	
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(color);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString(str, xpos, ypos, Graphics.LEFT | Graphics.TOP);
		
	}
	
	public static final void drawCenteredString(Graphics g, String text, int stringColor, int xpos, int ypos, int maxWidth, int maxHeight) {
	
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
	
		int textWidth = g.getFont().stringWidth(text);
	 	int textHeight = g.getFont().getHeight();
  
	 	// The offsets go negative when the text is larger than the box, and the clip then crops
	 	// it; anchor 0 is treated as TOP|LEFT.
	 	int anchorX = xpos + (maxWidth - textWidth) / 2;	 	
	 	int anchorY = ypos + (maxHeight - textHeight) / 2;	 	
	
	 	g.setClip(xpos, ypos, maxWidth, maxHeight);
	 	g.setColor(stringColor);
	
		g.drawString(text, anchorX, anchorY, 0);
		
	}
	
	public static final void drawArrow(Graphics g, int xpos, int ypos, int direction, int arrowColor, int outlineColor) {
		
		g.setColor(arrowColor);
		// Each arrow fits a 9 by 9 box: five lines fill a triangle, then three lines in
		// outlineColor trace its edges; a direction other than the four constants draws only the
		// clip change.
		g.setClip(xpos, ypos, 9, 9);

		switch (direction) {
		
			case LEFT:
			
				for (int i = 0; i < 5; i++) 
					g.drawLine(xpos + i, ypos + 4 - i, xpos + i, ypos + 4 + i);

				g.setColor(outlineColor);

				g.drawLine(xpos + 0, ypos + 4, xpos + 4, ypos + 0);
				g.drawLine(xpos + 0, ypos + 4, xpos + 4, ypos + 8);
				g.drawLine(xpos + 4, ypos + 0, xpos + 4, ypos + 8);

				break;

			case RIGHT:
			
				for (int i = 0; i < 5; i++) 
					g.drawLine(xpos + i, ypos + i, xpos + i, ypos + 8 - i);

				g.setColor(outlineColor);

				g.drawLine(xpos + 0, ypos + 0, xpos + 4, ypos + 4);
				g.drawLine(xpos + 0, ypos + 8, xpos + 4, ypos + 4);
				g.drawLine(xpos + 0, ypos + 0, xpos + 0, ypos + 8);

				break;

			case UP:
			
				for (int i = 0; i < 5; i++) 
					g.drawLine(xpos + 4 - i, ypos + i, xpos + 4 + i, ypos + i);

				g.setColor(outlineColor);

				g.drawLine(xpos + 4, ypos + 0, xpos + 0, ypos + 4);
				g.drawLine(xpos + 4, ypos + 0, xpos + 8, ypos + 4);
				g.drawLine(xpos + 0, ypos + 4, xpos + 8, ypos + 4);

				break;

			case DOWN:
			
				for (int i = 0; i < 5; i++) 
					g.drawLine(xpos + i, ypos + i, xpos + 8 - i, ypos + i);

				g.setColor(outlineColor);

				g.drawLine(xpos + 0, ypos + 0, xpos + 4, ypos + 4);
				g.drawLine(xpos + 8, ypos + 0, xpos + 4, ypos + 4);
				g.drawLine(xpos + 0, ypos + 0, xpos + 8, ypos + 0);

				break;
			
		}
		
	}
	
	
	public static final void drawImageSequence(Graphics g, Image img, int xpos, int ypos, int atlasXpos, int atlasYpos, int elementWidth, int elementHeight, int[] sequence)  {
		
		for (int i = 0; i < sequence.length; i++) {
		
			if (sequence[i] >= 0) {

				int atlasPos = sequence[i];
				// The atlas has 7 cells per row, so index 9 is column 2, row 1; negative entries
				// are skipped and do not move xpos on.
				int atlasXOffset = (atlasPos % 7) * elementWidth;
				int atlasYOffset = (atlasPos / 7) * elementHeight;
				
	    		drawImageClipped(g, img, xpos, ypos, atlasXpos + atlasXOffset, atlasYpos + atlasYOffset, elementWidth, elementHeight);
	    		xpos += + elementWidth;
				
			}
		}
		
	}
	

	public static final void drawNumber(Graphics g, Image img, int xpos, int ypos, int clipXpos, int clipYpos, int value, int clipWidth, int clipHeight)  {
		
	   	String valueText = "" + value;
	   	
   		// Digits go left to right from xpos, one cell per character of the decimal string.
   		g.setClip(xpos, ypos, clipWidth * valueText.length(), clipHeight);			   		
			
		for (int i = 0; i < valueText.length(); i++) 
			drawImageClipped(g, img, xpos + i * clipWidth, ypos, clipXpos + clipWidth * Character.digit(valueText.charAt(i), base), clipYpos, clipWidth, clipHeight);
   		
	}


	public static final void drawNumberLeftAligned(Graphics g, Image img, int xpos, int ypos, int clipXpos, int clipYpos, String valueText, int clipWidth, int clipHeight, int numDigits)  {
		
		if (!valueText.equals("")) {
	   		
			if (valueText.length() < numDigits) {
			
				int zeroes = numDigits - valueText.length();
				
				for (int i = 0; i < zeroes; i++) {
				
					valueText = "0" + valueText;
				}
			
			}
			
	   		// Same padding as drawNumberRightAligned, but xpos is the left edge and digits go from
	   		// first to last.
	   		g.setClip(xpos, ypos, clipWidth * valueText.length(), clipHeight);			   		
				
			for (int i = 0; i < valueText.length(); i++) {
				
				drawImageClipped(g, img, xpos + clipWidth * i, ypos, clipXpos + clipWidth * Character.digit(valueText.charAt(i), base), clipYpos, clipWidth, clipHeight);
	
			}		
			
		}
   		
	}


	public static int tickCount = 0;
	/**
	 * Ten separate counters for tickCounter and resetCounter, apart from tickCount.
	 */
	public static int counters[] = new int[10];

	private static Random random = new Random(System.currentTimeMillis());

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int UP = 2;
	public static final int DOWN = 3;
	public static final int base = 10;	


	// fade variables 
	public static int type;
	public static int target;
	public static boolean done;

	/**
	 * Shared by fades and transitions, so starting one resets the other's progress.
	 */
	public static int position;
	public static int step;
	
	/// buffer
	public static int colorBuffer[];
	public static int fadeBuffer[];

	public static int width;
	public static int height;
	public static int color;

	public static int stepX;
	public static int startX;
	public static int endX;
	/**
	 * Holds the right band's step for the roller types and the strip row height for the diagonal
	 * types.
	 */
	public static int tileSize;

	public static int stepY;
	public static int lowerStepY;
	public static int lowerStartY;
	public static int startY;

}
