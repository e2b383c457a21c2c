import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer{
	private String fn="";
	private String lastFn="";
	private int lc;
	private  Player player=null;
	private  InputStream is=null;
	/**
	 * The only instance; every static entry point works through it.
	 */
	private static SoundPlayer sp=new SoundPlayer(); //单态模式使用单体对象

	private SoundPlayer(){
	}

	public static final void playOnce(String fn){//播放一次
		sp.lc = 1;
		sp.play(fn);
		// The looped track is replaced, so the next loop request plays it again.
		sp.lastFn="";
	}
	/**
	 * While a looped track is recorded in lastFn, further loop requests are ignored until stopAll
	 * or playOnce clears it.
	 */
	public static final void playLooped(String fn){//循环播放
		if(sp.lastFn.equals("")){
			sp.lc = 99;
			sp.play(fn);
			sp.lastFn=fn;

		}
	}
	public static final void stopAll(){//停止播放
		sp.release();
		sp.lastFn="";
	}

	public final synchronized void play(String fn)
	{
		System.out.println("q3");
		// A new name, or a name whose player failed to load, releases and rebuilds the player. The
		// same name reuses the existing player without reloading the resource, with this call's
		// loop count.
		if (!fn.equals(this.fn) || player == null)
		{
			System.out.println("q4");
			release();
			this.fn = fn;
			startPlayer();
		}
		else try
		{
			if (player.getState() == Player.STARTED) player.stop();
			while (player.getState() != Player.PREFETCHED);
			if (player.getState() == Player.PREFETCHED)
			{
				player.setLoopCount(lc);
				player.start();
			}
		}
		catch (MediaException mex)
		{
			System.out.println("restart:"+mex);
		}
	}
	public final void release()
	{
		if (player != null)
		{
			player.close();
			player = null;
		}
		if (is != null)
		{
			try
			{
				is.close();
			}
			catch (Exception e)
			{}
			is = null;
		}
		// Clearing the name makes the next play of any file rebuild the player.
		fn = "";
	}
	public final void startPlayer()
	{

		player = null;
		if (fn != null)
		{
			try
			{
				System.out.println("filename");
				is = getClass().getResourceAsStream(fn);
				// The type comes from the last three characters. Only "wav" and "mid" create a
				// player; any other name leaves player null, so realize throws, the exception is
				// swallowed and nothing plays.
				String format = fn.substring(fn.length() - 3);
				if (format.equals("wav"))player = Manager.createPlayer(is, "audio/x-wav");
				else if (format.equals("mid"))player = Manager.createPlayer(is, "audio/midi");

				player.realize();

				VolumeControl vc = (VolumeControl)player.getControl("VolumeControl");
				if (vc != null) vc.setLevel(100);

				// lc is set by the caller before play: 1 for a single play, 99 for looped play.
				player.setLoopCount(lc);
				player.start();
			}
			catch (Exception e)
			{

			}
		}
	}
}
