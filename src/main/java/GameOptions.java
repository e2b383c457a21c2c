/*
 * Keeps four game settings in a static array, steps the selected one up or down within its label
 * count, and saves and loads all four as a single record of four ints in the options record store.
 * The sound setting decides whether playEffect and playMusic hand a file to SoundPlayer.
 * Constructing the class reloads the stored values.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class GameOptions
{
	/**
	 * Index 2 is the sound switch, where 0 means on. Index 3 has no label row but is still saved
	 * and loaded.
	 */
	public static int options[]={0,0,0,0};	//设置，0=游戏难度，1=游戏速度，2=声音

	/**
	 * Row lengths set each option's upper bound in changeOption: 2, 5 and 2 choices.
	 */
	private static final  String[][] optionLabels = {
		{"\u7b80\u5355","\u56f0\u96be"},
		{"\u5feb\u901f","\u8f83\u5feb","\u4e2d\u901f","\u8f83\u6162","\u6162\u901f"},
		{"\u6253\u5f00","\u5173\u95ed"},

	};
	/**
	 * Fixed at 2, so changeOption only adjusts the sound setting.
	 */
	private static int selectedOption = 2;

	public GameOptions(){
		loadOptions();
	}
	/**
	 * 播放音效
	 * @param fileName 音效音乐文件名
	 */
	public static final void playEffect(String fileName){
		if(options[2]==0 && fileName != "")
			SoundPlayer.playOnce(fileName);
	}
	/**
	 * 开启音效音乐
	 * @param fileName 播放的音乐文件名
	 */
	public static final void playMusic(String fileName){
		if(options[2]==0 && fileName !="")
			SoundPlayer.playLooped(fileName);
	}
	/**
	 * Sets the sound setting: 0 on, 1 off. saveOptions stores it.
	 */
	public static final void setSoundMode(int mode){
		options[2] = mode;
	}
	/**
	 * Direction 0 decrements and 1 increments, each clamped to 0..labels-1. For sound, 1 plus one
	 * step stays at 1. Direction 2 does nothing.
	 */
	public static final void changeOption(int direction){
		switch(direction){
  			case 0:                			//游戏选项的上页面
  				options[selectedOption] = options[selectedOption]-1;
  				if(options[selectedOption]<0)
  				{
  					options[selectedOption] =0;
  					return;
  				}

  				break;
  			case 1:                			//游戏选项的下页面
  				options[selectedOption] = options[selectedOption]+1;
  				if(options[selectedOption]>optionLabels[selectedOption].length-1)
  					options[selectedOption] = optionLabels[selectedOption].length-1;
  				break;

  			case 2:

  				break;
  		}
	}
	public final static void saveOptions()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(out);
		try{
			dout.writeInt(options[0]);
			dout.writeInt(options[1]);
			dout.writeInt(options[2]);
			dout.writeInt(options[3]);
		}
		catch(Exception e){System.out.println("save option error:  "+e.getMessage());}
		RecordStore rs = null;
		try{
			rs = RecordStore.openRecordStore(GameCanvas.optionStoreName, true);
			// An empty store gets its first record, which becomes record 1. Later saves overwrite
			// record 1.
			if(rs.getNumRecords()<1) rs.addRecord(out.toByteArray(), 0, out.size());
			else rs.setRecord(1, out.toByteArray(), 0, out.size());

			rs.closeRecordStore();

		}
		catch(Exception e){
			System.out.println("write option file error:   "+e.getMessage());
			// A failed write still closes the store that was opened.
			try{ if(rs != null) rs.closeRecordStore(); } catch(Exception ce){}
		}
	}
	public final static void loadOptions(){
		RecordStore rs;
		byte[] data=null;
		int len=-1;
		try{
			rs = RecordStore.openRecordStore(GameCanvas.optionStoreName, true);
			if(rs.getNumRecords()>0){
				len = rs.getRecordSize(1);
				data = new byte[len];
				rs.getRecord(1, data, 0);
			}
			rs.closeRecordStore();
		}
		catch(Exception e){System.out.println("read option file error:  "+e.getMessage());}
		// len stays -1 when there is no record or the read fails, so the current values are kept.
		if (len <= 0) return;
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		DataInputStream din = new DataInputStream(in);
		try
		{	options[0]=din.readInt();
			options[1]=din.readInt();
			options[2]=din.readInt();
			options[3]=din.readInt();
		}
		catch (Exception e){System.out.println("load option error:   "+e.getMessage());}
	}
}
