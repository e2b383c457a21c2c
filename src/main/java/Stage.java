/*
 * Common contract for the minigames: load resources, render each frame and return a result code,
 * receive key events, then dispose.
 */
import javax.microedition.lcdui.Graphics;

    public interface Stage {
    
    void load();//加载资源
    
    int render(Graphics g); //交给显示引擎
    
    void press(int keyCode,int x,int y);//按下按钮
    
    void hold(int keyCode);//按住按钮
    
    void release(int keyCode);//放开按钮
    
    void setState(int stat);//设置状态
    
    
    int getScore();
    
    void command(int cmd);
    
    void dispose();//销毁
}
