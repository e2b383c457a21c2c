import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MovingAnimation extends Animation
{
	public int posX = -1,posY = -1;


	public final void startAt(int x,int y)
	{
		setPosition(x,y);
		start();
	}
	/**
	 * Returns 0 to 3. Each axis at its target adds 1, but a single axis alone counts as 0.
	 * Finishing an animation loop adds 1. So 2 means arrived, 1 means the loop ended, and 3 means
	 * both. frameWidth and frameHeight give the frame size.
	 */
	public final int moveAndDraw(Graphics g,Image image,int[][] frames, int frameWidth,int frameHeight,int desX,int desY,int vx,int vy)
	{
		/*x,y目的位置*/
		 if (running)
		 {
			 int ret=0;
			 posX += vx;
			 posY += vy;
			 if (vx<0 && posX<=desX) { posX = desX; ret++; }
			 if (vx>0 && posX>=desX) { posX = desX; ret++; }
			 // An axis with zero velocity counts as arrived only if it already sits on the target.
			 if (vx == 0 && posX == desX) ret++;
			 if (vy<0 && posY<=desY) { posY = desY; ret++; }
			 if (vy>0 && posY>=desY) { posY = desY; ret++; }
			 if (vy == 0 && posY == desY) ret++;
			 if (ret == 1) ret=0;

			 int result=drawFrame(g, image, posX, posY, frames, frameWidth, frameHeight);
			 if (result == 1) ret++;
			 return ret;
		 }
		 return 0;
	}

	/************************************************************************
	*                       Private Functions
	*************************************************************************/
	/**
	设置动画的位置
	@param x The new x position of the animation
	@param y The new y position of the animation
	*/
	private final void setPosition(int x, int y)
	{
		posX = x;
		posY = y;
	}
}
