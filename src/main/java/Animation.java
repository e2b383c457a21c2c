import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frame-tick animation. Each draw call counts down the current row's tick value, and frameTicks -1
 * means "load ticks from the current row".
 */
public class Animation
{

	public boolean running = false;
	/** The current loop count of the animation */
	public int loopCount = 0;
	/** The current frame tick of the animation */
	private int frameTicks = -1;
	/** The current frame index of the animation */
	public int frameIndex = -1;

	/**
	 * Restarts from row 0. The tick count is reloaded on the next draw.
	 */
	public final void start()
	{
		running = true;
		loopCount = 0;
		frameIndex = 0;
		frameTicks = -1;
	}

	/**************************************************************************
	*渲染图片给定的帧
	*@param g
	*@param img 图像
	*@param x 该帧的显示, x位置
	*@param y 该帧的显示, y位置
	*@param frames 该数组:[sx,sy,tick]
	*@param width 帧宽度
	*@param height 帧高
	*/
	public final int drawFrame(Graphics g, Image img, int x, int y,int[][] frames,int width,int height)
	{
		if (running)
		{
			boolean endLoop=false;
			// Guards against frameIndex being left past the end by a longer frame array used
			// earlier.
			if (frameIndex>=frames.length) frameIndex=0;
			if (frameTicks == -1) frameTicks = frames[frameIndex][2];

			if (frameTicks > 0)
			{
				//渲染这一帧
				TransitionEffects.drawImageClipped(g,img,x,y,frames[frameIndex][0],frames[frameIndex][1],width, height);
			}
			frameTicks--;
			if (frameTicks == 0)
			{
				// Get the next frame for the animation
				frameIndex++;
				//  Check for the animation end flag
				if (frameIndex == frames.length || (frames[frameIndex][2]==-1)) // 结束动画
				{
					frameIndex = 0;// Set back to normal
					endLoop = true;
					loopCount++;
				}
				frameTicks = frames[frameIndex][2];
			}
			if (endLoop) { return 1; }
		}
		return 0;
	}
	// ---[sx,sy,tick]
	public final int drawFramePos(Graphics g, Image img,int[][] frames,int x,int y,int width,int height)
	{
		if (running)
		{
			boolean endLoop=false;
			if (frameIndex>=frames.length) frameIndex=0;
			if (frameTicks == -1) frameTicks = frames[frameIndex][2];

			if (frameTicks > 0)
			{
				TransitionEffects.drawImageClipped(g,img,frames[frameIndex][0],frames[frameIndex][1],x,y,width,height);
			}
			frameTicks--;
			if (frameTicks == 0)
			{
				// Get the next frame for the animation
				frameIndex++;
				//  Check for the animation end flag
				if (frameIndex == frames.length || (frames[frameIndex][2]==-1)) // 结束动画
				{
					frameIndex = 0;// Set back to normal
					endLoop = true;
					loopCount++;
				}
				frameTicks = frames[frameIndex][2];
			}
			if (endLoop) { return 1; }
		}
		return 0;
	}
	/**
	 * Rows hold five ints, with the tick count at index 4.
	 */
	public final int drawFrameSized(Graphics g, Image img,int[][] frames,int width,int height)
	{
		if (running)
		{

			boolean endLoop=false;
			if (frameIndex>=frames.length) frameIndex=0;
			if (frameTicks == -1) frameTicks = frames[frameIndex][4];

			if (frameTicks > 0)
			{
				TransitionEffects.drawImageClipped(g,img,frames[frameIndex][0],frames[frameIndex][1],frames[frameIndex][2],frames[frameIndex][3],width,height);
			}
			frameTicks--;
			if (frameTicks == 0)
			{
				//得到下一帧的动画
				frameIndex++;
				//检查动画结束标记
				if (frameIndex == frames.length || (frames[frameIndex][4]==-1)) //结束动画
				{
					frameIndex = 0;// Set back to normal
					endLoop = true;
					loopCount++;
				}
				frameTicks = frames[frameIndex][4];
			}
			if (endLoop) { return 1; }
		}
		return 0;
	}
	/**
	 * Rows hold seven ints, with the tick count at index 6.
	 */
	public final int drawFrameSimple(Graphics g, Image img,int[][] frames)
	{
		if (running)
		{
			if (frameIndex>=frames.length) {
				frameIndex=0;
			}
			boolean endLoop=false;
			if (frameTicks == -1) frameTicks = frames[frameIndex][6];
			if (frameTicks > 0)
			{
				TransitionEffects.drawImageClipped(g,img,frames[frameIndex][0],frames[frameIndex][1],frames[frameIndex][2],frames[frameIndex][3],frames[frameIndex][4],frames[frameIndex][5]);
			}
			frameTicks--;
			if (frameTicks == 0)
			{
				frameIndex++;
				//  Check for the animation end flag
				if (frameIndex == frames.length || (frames[frameIndex][6]==-1))
				{
					frameIndex = 0;// Set back to normal
					endLoop = true;
					loopCount++;
				}
				frameTicks = frames[frameIndex][6];
			}
			if (endLoop) { return 1; }
		}
		return 0;
	}


}
