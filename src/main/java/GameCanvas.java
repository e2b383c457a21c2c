/*
 * Drives the whole game's screen flow. A background thread repaints about every frameDelayMs
 * milliseconds, and each paint runs one frame of a numbered state machine. Each state is one
 * screen: splash, loading, sound choice, menus, level and question selection, the running
 * mini-game, pause, help, name entry or ending. Key and touch callbacks only store pendingKey,
 * lastKey and pointerX/pointerY; the current state reads them on its next frame and resets them to
 * 999 and -1. changeState and setSubState raise the stateEntered and pendingSetup flags so each
 * screen or step runs its one-time setup on its first frame, and changeState also drops the shared
 * image and animation references. Mini-games are created in state 11 as a Stage held in
 * currentScreen and driven through render, press, hold and release, while challenge results and
 * level progress are kept as int sequences in two record stores.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The thread started by startGameLoop calls run, which asks for a repaint each frame, so all
 * screen logic happens inside paint. commandAction only matters when useCommands is true, and it
 * produces the same pendingKey codes 6 and 7 that the drawn soft keys produce.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener {
    /**
     * Kept only so that run can call notifyDestroyed once the frame loop stops.
     */
    private GameMIDlet midlet;
    
    // 线程相关变量
    public volatile Thread thread = null;
    /**
     * Checked once per loop pass. run clears it after a frame painted in state 16, which the main
     * menu reaches through menuLevels and the pause dialog reaches through its confirm choice.
     */
    public boolean running = true;
    
    /** 自定义触屏虚拟键相关变量 */
    // 背景缓冲图像引用
    public static Image backBuffer;
    // 屏幕缓冲图形句柄
    private static Graphics screenGraphics;
    //是否需要缓冲背景图 true:是
    public static boolean needBackBuffer = false;

    // 是否使用系统命令作为软键
    public boolean useCommands = false;
    
    // 软键命令
    public Command okCommand;
    /**
     * These command fields and okCommand are created only when useCommands is true and otherwise
     * stay null. commandAction turns ok and menu into key 6 and back, skip and intro into key 7,
     * so states handle them like the soft keys.
     */
    public Command menuCommand;
    public Command spaceCommand;
    public Command backCommand;
    public Command skipCommand;
    public Command introCommand;

    //上次显示的虚拟键盘状态
    public int lastCommandMode;
    
    // 按键标识
    // 999:无按键
    public static int pendingKey = 999;
    /**
     * lastKey, like pendingKey above, uses 999 for no key. pendingKey is a one-shot press that the
     * current state consumes and resets, so a second press before the next frame replaces the
     * first. lastKey stays set until keyReleased and drives currentScreen.hold on every frame of
     * play.
     */
    public static int lastKey = 999;
    
    // 是否已经触摸过
    public static boolean touched = false;

    // 触摸事件坐标
    public int pointerX = -1;
    /**
     * A touch counts as present only when neither coordinate is -1. States read it on the next
     * frame and reset both, and pointerReleased also resets them, so a tap whose press and release
     * both fall between two frames is never seen.
     */
    public int pointerY = -1;
    
    // 软键尺寸
    public static byte softKeyWidth = 33;
    /**
     * pointerPressed widens these by half for its touch zones, giving 33 + 16 = 49 pixels wide and
     * 16 + 8 = 24 pixels tall in each bottom corner. refreshSoftKeys draws the labels from 33 by
     * 16 cells of keyImage.
     */
    public static byte softKeyHeight = 16;
    
    // 是否显示异常调试信息
    public static boolean showDebug = false;
    // 调试错误码：出错位置
    public static String errorCode = "";
    // 调试错误码：错误信息
    public static String errorDetail = "";

    // 秘笈输入
    public int[] inputKeys = {0, 0, 0, 0, 0, 0};
    // 秘笈代码 通用秘笈
    public int[] secretCode = {0, 0, 0, 4, 3, 6};
    // 秘笈代码
    public int[] secretCodeAlt = {0, 0, 0, 4, 3, 6};

    // 每帧间隔（毫秒）
    public static long frameDelayMs = 80;
    // 当前场景（游戏）
    public static Stage currentScreen;
    // 场景的返回结果
    public int lastResult;

    /**
     * Indexed by the main menu selection and passed to changeState. Entries 0 to 4 lead to state 9
     * (new or continued game), 33 (challenge slots), 12 (sound option), 14 (scrolling text) and
     * 16, the state that makes run stop.
     */
    private byte[] menuLevels = {9, 33, 12, 14, 16};
    /**
     * Rows of the pause panel from top to bottom, each an action code switched on in state 17: 11
     * resume, 18 save or restart, 19 help, -1 sound toggle, 5 back to selection, 4 main menu, 16
     * exit dialog. The -1 entry is the fourth row, which is why the sound icon is drawn at
     * buttonHeight * 3.
     */
    private byte[] optionItems = {11, 18, 19, -1, 5, 4, 16};

    // 场景控制
    // 开始时间（毫秒）
    private long frameStartMs = 0;
    // 当前时间（毫秒）
    private long frameNowMs = 0;
    // 循环耗时
    private int frameTimeMs = 80;
    // 主场景首次进入标志
    private boolean stateEntered = true;
    // 子场景首次进入标志
    private boolean pendingSetup = true;
    // 主场景
    private int state = 0;
    // 子场景
    private int subState;
    
    // 存储名称
    public static String optionStoreName = "optionFrogReturn";
    // 挑战赛存储
    public static String challengeStoreName = "challengeTop2";
    // 单机进度存储
    public static String progressStoreName = "SaveSinglegame";
    
    // 各关卡的题目范围
    public static int[] progressLevels = {2, 4, 6, 7, 8};
    // 每关的题目数
    public static int slotRows = 4;
    // 通关所需胜利次数
    public static int[] winTargets = {2, 2, 3, 3, 3};
    // 已经解锁到第几关（序号从0开始）
    public int highestUnlocked = 0;
    // 各关卡最好成绩（百分比）
    public int[] bestLevelScore = {0, 0, 0, 0, 0, 0};
    // 本关各题的游戏序号、状态
    public int[][] slotInfo = {{-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}};
    // 加载画面结束后返回的场景
    public int returnState;
    
    /**
     * These are fixed values, not read from getWidth or getHeight. Every layout constant and touch
     * zone in paint is computed from these two numbers.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;

    // 游戏音效
    // 主音乐
    public static String ingameMusic = "/sound/ingame.mid";
    //游戏选界面音乐
    public static String gamesMusic = "/sound/games.mid";
    //游戏开始音效
    public static String startMusic = "/sound/start.mid";
    //游戏成功音效
    public static String succeedBigMusic = "/sound/succeed_big.mid";
    //游戏失败音效
    public static String failBigMusic = "/sound/fail_big.mid";
    public static String succeedSmallMusic = "/sound/succeed_small.mid";
    public static String failSmallMusic = "/sound/fail_s.mid";

    // 文本资源文件名
    public static String textFile = "text.txt";
    //结果提示图片
    public static Image tfImage;
    //虚拟键盘图
    public static Image keyImage;
    //文字
    public String[] textLines;
    
    //数字图片
    public static Image numberImage;
    //字符图片
    public static Image charImage;
    //主图片
    public static Image mainImage;
    //副图片
    public static Image secondaryImage;
    // 三级图片
    public static Image tertiaryImage;
    //其他图片
    public static Image detailImage;
    //确认菜单图片
    public static Image affirmImage;
    // 游戏关卡菜单图片
    public static Image singleGameImage;
    /** 场景相关变量 */
    // 滚动文字列表
    private ScrollingTextList levelMap;
    //移动动画
    private MovingAnimation menuCursor;
    //帧动画
    private Animation spriteAnim;
    //多个帧动画
    private Animation[] spriteAnims;
            
    /** 计算用缓冲区 */
    public int[][] buttonPositions;
    public int[] spareCoords;
    
    /**
     * The int fields from here to animFrame are scratch layout values, and each state's entry
     * block assigns the ones it uses, so their meaning changes from state to state. A state that
     * does not set one reads what the previous state left. State 12 does this with lineCount,
     * which it always gets from the main menu because that menu is its only way in.
     */
    public int imageWidth;
    
    public int imageHeight;
    
    public int itemWidth;
    
    public int itemHeight;
    
    public int buttonWidth;
    
    public int buttonHeight;
    
    public int panelWidth;
    
    public int panelHeight;
    
    public int trackLength;
    
    public int trackThickness;
    
    public int extraCount;
    
    public int originX;
    
    public int originY;
    
    public int offsetX;
    
    public int panelY;
    
    public int altX;
    
    public int altY;
    
    public int trackX;
    
    public int trackY;
    
    public int scrollX;
    
    public int scrollY;
    
    public int lineCount;
    
    /**
     * A counter with several uses. It is a one-frame redraw flag in the main menu, the number of
     * spelled characters in state 13, the write position of the inputKeys ring in states 14 and
     * 17, the Pager indicator in state 19, the stripe width in state 20, a reveal counter in
     * states 29 and 31, and the sliding title x in state 30.
     */
    public int animFrame;
    /** 临时变量 */
    // 选中索引
    public int selectedIndex;    
    // 主菜单选择
    public int menuSelection;
    //已选游戏题目
    public int selectedSlot;
    //暂停菜单选项
    public int optionCursor;
    //触屏位置（纵）
    public int selectY;
    //触屏位置（横）
    public int selectX;
    // 临时图片缓冲区
    public static Image cachedImage;
    
    /** 游戏选择界面相关变量 */
    //游戏关卡数目
    public static byte stageCount = 5;
    //记忆打卡游戏数目
    public static byte slotCount = 10;
    //单个槽拼写最大字数
    public int wordLength = 6;
    // 游戏参数
    // 当前进入游戏的类别（打卡或闯关）
    public int loadMode;
    // 进入游戏槽
    public int currentSlot;
    //当前的游戏关卡
    public int currentStage;
    // 记忆打卡游戏通关标志
    public byte[] slotCleared;
    // 记忆打卡各游戏槽本地最高得分
    public int[] slotBestScore;
    //存储拼写的字母
    public int[][] slotWords;
    // 记忆打卡是否已经开始
    public byte[] slotStarted;
    // 记忆打卡得分
    public int[] slotScore;
    
    // 游戏计时，累计暂停时长(毫秒)
    public static long totalPlayMs = 0;
    // 游戏计时，暂停开始时间
    public static long pauseStartMs = 0;
    // 游戏计时，恢复时间
    public static long resumeMs = 0;
    

    /** 游戏选择界面临时变量 */
    //当前游戏选择
    public int challengeCursor;
    
    /**
     * Used by state 29 to start its closing transition only once, whether a timer or the skip key
     * starts it. It is cleared when that transition completes and level selection opens.
     */
    public boolean exitPending;
    // 下次进入的状态
    public int nextMode;
    //下次进入的子状态
    public int nextRound;
    //弹出窗主图层显现标志
    public boolean overlayOpen;
    //弹出窗变化阶段
    public int overlayPhase;
    //弹出窗确认
    public int overlayChoice;
    //弹出窗缓动值
    public int overlayHalfHeight;
    //游戏说明结束后返回的场景
    public int returnFrom;
    
    // 构造函数
    public GameCanvas(GameMIDlet m) {
        // useCommands is false from its initializer, which runs before this constructor body. So
        // the else branch always runs: the canvas goes full screen and refreshSoftKeys draws the
        // soft keys itself.
        midlet = m;
        
        // 按功能键设置
        if (useCommands) {
            // Each of these commands is later added or removed by refreshSoftKeys according to the
            // decimal digits of its mode argument.
            okCommand = new Command("\u786e\u5b9a", Command.SCREEN, 1);
            menuCommand = new Command("\u83dc\u5355", Command.SCREEN, 1);
            spaceCommand = new Command(" ", Command.SCREEN, 1);
            backCommand = new Command("\u8fd4\u56de", Command.SCREEN, 1);
            skipCommand = new Command("\u8df3\u8fc7", Command.SCREEN, 1);
            introCommand = new Command("\u4ecb\u7ecd", Command.SCREEN, 1);
        } else {
            // 设置全屏模式
            setFullScreenMode(true);
        }
    }
            
    /** 游戏循环处理 */
    
    /**
     * 启动游戏循环
     */
    public final synchronized void startGameLoop() {
        // A new thread is made on every call. frameStartMs is set before start so that the first
        // frame's sleep is measured from this moment.
        thread = new Thread(this);
        frameStartMs = System.currentTimeMillis();
        thread.start();
    }
    
    /**
     * 游戏循环主体
     */
    final public void run() {
        // An exception from sleep or from the loop body is printed together with errorDetail. The
        // thread then ends without reaching notifyDestroyed.
        try {
            while (running) {
                // 处理画面
                this.repaint();
                this.serviceRepaints();
                // 处理用时（毫秒）
                // 当前时间
                frameNowMs = System.currentTimeMillis();
                // Sleeps only when the frame finished inside frameDelayMs. For example, start
                // 1000, now 1030 and a delay of 80 give a 50 ms sleep. The second condition skips
                // the sleep when the clock reads earlier than frameStartMs, which would otherwise
                // produce a sleep longer than the delay. frameTimeMs records 80 after a sleep and
                // the real elapsed time otherwise; state 20 passes it to levelMap.animateScroll.
                if (frameNowMs < frameStartMs + frameDelayMs && frameNowMs >= frameStartMs) {
                    // 画面处理时间小于延迟，休眠至延迟时间
                    Thread.sleep(frameStartMs + frameDelayMs - frameNowMs);
                    // 延迟时间
                    frameTimeMs = 80;
                } else {
                    // 处理耗时超过延迟时间
                    frameTimeMs = (int) (System.currentTimeMillis() - frameStartMs);
                }
                frameStartMs = System.currentTimeMillis();
                // State 16 is tested after the frame has been painted, so the exit choice still
                // gets one frame drawn before the loop ends and the MIDlet is destroyed.
                if (state == 16) {
                    running = false;
                }
            }
            // Reached only after running has been cleared by the state 16 check.
            midlet.notifyDestroyed();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(errorDetail);
        }
    }
    
    /** 
     * 画面处理
     * @param g 图形句柄
     */
    final public void paint(Graphics g) {
        // An exception inside any state is caught below and recorded as errorCode
        // S:state:subState. The frame then stops partway, but the debug text and the soft-key band
        // after the switch are still drawn.
        try {
            // Each case is one screen, and most follow the same shape. First comes an entry block
            // guarded by stateEntered, then drawing and a sub-state switch. Next is an early break
            // when there is neither a pending key nor a full touch, and finally input handling
            // that resets pendingKey and the pointer.
            switch (state) {
                case 0: { // 启动界面
                    if (stateEntered) {
                        stateEntered = false;
                        //清除选项
                        pendingKey = 999;
                        // 加载图片
                        try {
                            // On failure, errorCode T:002 and the exception text are kept for the
                            // debug overlay. mainImage then stays null, so the centring call below
                            // throws and the outer catch handles this frame.
                            mainImage = Image.createImage("/monternet.png");
                        } catch (Exception e) {
                            errorCode = "T:002";
                            errorDetail = e.toString();
                            System.out.println("MONTERNET Create error:    ");
                        }
                        // 背景
                        TransitionEffects.fillRectColor(g, 0, 0, screenWidth, screenHeight, 0xffffff);
                        // 绘制图片
                        TransitionEffects.drawImageClipped(g, mainImage, (screenWidth - mainImage.getWidth()) / 2, (screenHeight - mainImage.getHeight()) / 2, 0, 0, mainImage.getWidth(), mainImage.getHeight());
                        // 重置帧计数
                        TransitionEffects.resetFrameCounter();
                    }
                    // Only the counter is advanced here. The screen change happens on the frame
                    // where tickFrames(12) first returns true after the reset in the entry block.
                    if (TransitionEffects.tickFrames(12)) {
                        // 转入下一个场景
                        changeState(1);
                    }
                    break;
                }

                case 1: { // 版权界面
                    if (stateEntered) {
                        stateEntered = false;
                        //清除选项
                        pendingKey = 999;
                        try {
                            mainImage = Image.createImage("/copyright.png");
                        } catch (Exception e) {
                            errorCode = "T:003";
                            errorDetail = e.toString();
                            System.out.println("COPYRIGHT Create error:    ");
                        }
                        TransitionEffects.fillRectColor(g, 0, 0, screenWidth, screenHeight, 0xffffff);
                        TransitionEffects.drawImageClipped(g, mainImage, (screenWidth - mainImage.getWidth()) / 2, (screenHeight - mainImage.getHeight()) / 2, 0, 0, mainImage.getWidth(), mainImage.getHeight());
                        TransitionEffects.resetFrameCounter();
                    }
                    if (TransitionEffects.tickFrames(12)) {
                        changeState(2);
                    }
                    break;
                }

                // Loading is spread over frames. subState counts up by one per frame from 0, and
                // only steps 1, 2, 6, 8, 9 and 10 do work, so every step is followed by a repaint
                // that widens the progress bar by 5 pixels.
                case 2: { // 加载界面：加载提示画面
                    if (stateEntered) {
                        stateEntered = false;
                        // 加载图片
                        try {
                            mainImage = Image.createImage("/erdo.png");
                        } catch (Exception e) {
                            errorCode = "T:02";
                            errorDetail = e.toString();
                            System.out.println("LOADING Create error:    ");
                        }
                        // 背景
                        TransitionEffects.fillRectColor(g, 0, 0, screenWidth, screenHeight, 0x000000);
                        // 绘制画面
                        TransitionEffects.drawImageClipped(g, mainImage, (screenWidth - mainImage.getWidth()) / 2, (screenHeight - mainImage.getHeight()) / 2, 0, 0, mainImage.getWidth(), mainImage.getHeight());
                        // 加载进度条背景
                        TransitionEffects.fillRectColor(g, (screenWidth - 50) / 2, screenHeight - 28, 50, 3, 0x666666);
                        // Assigned directly rather than with setSubState, because this state uses
                        // subState only as a step counter and never checks pendingSetup.
                        subState = 0;
                    }
                    switch (subState) {
                        case 1: {
                            // keyImage and tfImage live in static fields that changeState does not
                            // clear. They therefore stay loaded for refreshSoftKeys and for the
                            // win or lose banner in state 11.
                            keyImage = Image.createImage("/key.png");
                            break;
                        }
                        case 2: {
                            tfImage = Image.createImage("/tf.png");
                            break;
                        }
                        case 6: { // 读取参数配置
                            // The options must be read before any later screen runs, because
                            // states 3, 12 and 17 read and write GameOptions.options.
                            GameOptions.loadOptions();
                            //如果已使用过触摸屏
                            if (GameOptions.options[3] == 1) {
                                // options[3] records that the screen was touched on an earlier
                                // run. Restoring touched here keeps pointerPressed from saving the
                                // options again on the first touch of this run.
                                touched = true;
                            }
                            break;
                        }
                        case 8: { // 构建滚动文字列表对象
                            levelMap = new ScrollingTextList(screenWidth, screenHeight);
                            break;
                        }
                        case 9: { // 记忆打卡状态信息初始化
                            // These arrays must exist before loadChallengeTop, which fills them in
                            // place and sizes its loops by slotBestScore.length. The value -1 in
                            // slotCleared, slotStarted and slotWords means locked, never entered
                            // and empty character. These defaults remain when no challenge record
                            // exists.
                            slotCleared = new byte[slotCount];
                            slotStarted = new byte[slotCount];
                            slotBestScore = new int[slotCount];
                            slotScore = new int[slotCount];
                            slotWords = new int[slotCount][wordLength];
                            for (int i = 0; i < slotBestScore.length; i++) {
                                slotStarted[i] = -1;
                                slotCleared[i] = -1;
                                slotBestScore[i] = 0;
                                slotScore[i] = 0;
                                for (int ii = 0; ii < slotWords[0].length; ii++) {
                                    slotWords[i][ii] = -1;
                                }
                                
                            }
                            // A stored record overwrites the defaults set just above. If reading
                            // stops partway, the remaining entries keep their defaults.
                            loadChallengeTop();
                            
                            break;
                        }
                        case 10: { // 加载完成,转入下一个场景
                            changeState(3);
                            break;
                        }
                            
                    }
                    // Step 10 has already called changeState, so this increment carries subState
                    // 11 into state 3. State 3's entry block then resets it to 0.
                    subState++;
                    // 加载进度条
                    TransitionEffects.fillRectColor(g, (screenWidth - 50) / 2, screenHeight - 28, subState * 5, 3, 0xffffff);
                    break;
                }

                // First choice of the sound setting. Key 6 or a touch on the left button stores 0
                // in options[2], and key 7 or the right button stores 1. Either choice saves the
                // options and opens the intro animation in state 28.
                case 3: { // 声音选择
                    if (stateEntered) {
                        stateEntered = false;
                        //清除选项
                        pendingKey = 999;
                        // 图片布局
                        imageWidth = 68;
                        imageHeight = 75;
                        itemWidth = 35;
                        itemHeight = 40;
                        buttonWidth = 22;
                        buttonHeight = 19;
                        originX = 16;
                        // Both buttons sit 40 pixels above the bottom edge, so originY is 280 on
                        // the 320-pixel screen. They are placed 16 pixels in from the left and
                        // right edges.
                        originY = screenHeight - 40;
                        try {
                            spriteAnim = new Animation();
                            spriteAnim.start();
                            mainImage = Image.createImage("/sound.png");
                        } catch (Exception e) {
                            errorCode = "T:03";
                            errorDetail = e.toString();
                            System.out.println("MENU Create error:    ");
                        }
                        subState = 0;
                    }
                    TransitionEffects.fillRectColor(g, 0, 0, screenWidth, screenHeight, 0x000000);
                    TransitionEffects.drawImageClipped(g, mainImage, (screenWidth - imageWidth) / 2, 100, 0, 0, imageWidth, imageHeight);
                    spriteAnim.drawFrame(g, mainImage, (screenWidth - imageWidth) / 2, 100,
                        new int[][]{{imageWidth, 0, 1}, {-itemWidth, -itemHeight, 1}, {imageWidth, 0, 1}, {-itemWidth, -itemHeight, 5}}, itemWidth, itemHeight);
                    // 左右两个选择按钮
                    TransitionEffects.drawImageClipped(g, mainImage, originX, originY, imageWidth, itemHeight, buttonWidth, buttonHeight);
                    // The right button's image is the 22-pixel cell just after the left one in
                    // sound.png, at source x imageWidth + buttonWidth = 90 and source y itemHeight
                    // = 40.
                    TransitionEffects.drawImageClipped(g, mainImage, screenWidth - originX - buttonWidth, originY, imageWidth + buttonWidth, itemHeight, buttonWidth, buttonHeight);
                    // Leaves before the input code when there is no key and no complete touch, so
                    // the sound choice waits here frame after frame.
                    if (pendingKey == 999 && (pointerX == -1 || pointerY == -1)) {
                        break;
                    }
                    switch (pendingKey) {
                        case 6: {
                            GameOptions.options[2] = 0;
                            GameOptions.saveOptions();
                            changeState(28);
                            break;
                        }
                        case 7: {
                            GameOptions.options[2] = 1;
                            GameOptions.saveOptions();
                            changeState(28);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    // The touch zones match the drawn buttons: x from 17 to 37 on the left and
                    // from 203 to 223 on the right, with y from 281 to 298. A key and a touch in
                    // the same frame both act, so the options are saved twice and state 28 is
                    // requested twice.
                    if (pointerX > originX && pointerX < originX + buttonWidth && pointerY > originY && pointerY < originY + buttonHeight) {
                        GameOptions.options[2] = 0;
                        GameOptions.saveOptions();
                        changeState(28);
                    } else if (pointerX > screenWidth - originX - buttonWidth && pointerX < screenWidth - originX
                        && pointerY > originY && pointerY < originY + buttonHeight) {
                        GameOptions.options[2] = 1;
                        GameOptions.saveOptions();
                        changeState(28);
                    }
                    pendingKey = 999;
                    pointerX = -1;
                    pointerY = -1;
                    break;
                }

                // Main menu of five items chosen with left/right keys or by touch. Confirming
                // plays a transition centred on the chosen item, then changes to the state listed
                // for it in menuLevels.
                case 4: { // 主菜单
                    if (stateEntered) {
                        stateEntered = false;
                        // Stopping sound here silences the music started by state 28, along with
                        // anything left playing by the screens that return to this menu.
                        SoundPlayer.stopAll();
                        //清除选项
                        pendingKey = 999;
                        pointerX = -1;
                        pointerY = -1;
                        // 图片布局
                        originX = 0;
                        originY = 88;
                        offsetX = 17;
                        panelY = 99;
                        altX = 94;
                        altY = 163;
                        scrollX = 108;
                        scrollY = 201;
                        itemWidth = 44;
                        imageHeight = 56;
                        lineCount = 16;
                        animFrame = 0;
                        // selectedIndex holds the item shown before the last move. Starting it
                        // equal to menuSelection makes the first frame's extra redraw show the
                        // current item.
                        selectedIndex = menuSelection;
                        try {
                            mainImage = Image.createImage("/menu1.png");
                            secondaryImage = Image.createImage("/menu2.png");
                            tertiaryImage = Image.createImage("/menu3.png");
                        } catch (Exception e) {
                            errorCode = "T:04";
                            errorDetail = e.toString();
                            System.out.println("MENU Create error:    ");
                        }
                        // This fade-in is drawn by sub-state 3 until drawFade returns true.
                        // Sub-state 7 then releases its buffer on its first frame.
                        TransitionEffects.startFade(screenWidth, screenHeight, 1);
                        setSubState(3);
                    }
                    TransitionEffects.drawImageClipped(g, mainImage, 0, 0, 0, 0, screenWidth, screenHeight);
                    // menu2.png holds two 56-pixel rows per item, so the current row starts at
                    // (menuSelection * 2 + animFrame) * 56. With item 2 and animFrame 1, the
                    // source y is 280.
                    TransitionEffects.drawImageClipped(g, secondaryImage, originX, originY, 0, (menuSelection * 2 + animFrame) * imageHeight, screenWidth, imageHeight);
                    TransitionEffects.drawImageClipped(g, tertiaryImage, altX, altY, 0, 6 + menuSelection * 17, 55, 17);
                    // The small marker moves 2 pixels right per item, from x 108 for item 0 to x
                    // 116 for item 4.
                    TransitionEffects.drawImageClipped(g, tertiaryImage, scrollX + menuSelection * 2, scrollY, 0, 0, 20, 5);
                    // 选项切换后的第一帧画出上一个选项
                    if (animFrame == 0) {
                        // This runs only on the frame right after a move. The previous item's
                        // first row is drawn over the new one and animFrame becomes 1, so the
                        // change shows one frame late and later frames draw the new item's second
                        // row.
                        TransitionEffects.drawImageClipped(g, secondaryImage, originX, originY, 0, (selectedIndex * 2 + animFrame) * imageHeight, screenWidth, imageHeight);
                        animFrame = 1;
                    }
                    // Mode 13 puts command 1 on the left soft key and command 3 on the right. With
                    // drawn keys, these are the keyImage cells at source x 0 and 66.
                    refreshSoftKeys(13, g);
                    switch (subState) {
                        case 3: { // 渐显
                            if (TransitionEffects.drawFade(g)) {
                                setSubState(7);
                            }
                            break;
                        }
                        case 7: {
                            if (pendingSetup) {
                                pendingSetup = false;
                                // Done once on entering sub-state 7, after the fade has finished.
                                // From then on the menu only waits for input.
                                TransitionEffects.releaseFadeBuffer();
                            }
                            break;
                        }
                        case 9: { // 离开菜单
                            if (pendingSetup) {
                                pendingSetup = false;
                                // Per-item corrections to the transition centre, which is x = 17 +
                                // 44 * i + 18 + offsets[i] at y 109. Item 0 gives 17, item 2 gives
                                // 123 and item 4 gives 216.
                                int[] offsets = {-18, -3, 0, 3, 5};
                                selectX = offsetX + itemWidth * menuSelection + 18 + offsets[menuSelection];
                                selectY = panelY + 10;
                                TransitionEffects.initTransition(screenWidth, screenHeight, 10, lineCount, selectX, selectY, 0);
                            }
                            TransitionEffects.drawImageClipped(g, secondaryImage, originX, originY, 0, (menuSelection * 2 + 1) * imageHeight, screenWidth, imageHeight);
                            if (TransitionEffects.drawTransition(g)) {
                                // The selection cannot change during sub-state 9, because moves
                                // are accepted only in sub-state 7. So the state entered is always
                                // the one the transition was centred on.
                                changeState(menuLevels[menuSelection]);
                            }
                            break;
                        }
                    }
                    if (pendingKey == 999 && (pointerX == -1 || pointerY == -1)) {
                        break;
                    }
                    // 触摸选择菜单项
                    if (subState == 7 && pointerY > panelY && pointerY < panelY + 36) {
                        // Touch selects from five 36-pixel buttons spaced 44 pixels apart from x
                        // 17, with y between 99 and 135 exclusive. For example, x 70 lies between
                        // 61 and 97, so item 1 is chosen, and pendingKey 5 makes the confirm
                        // branch below start the exit.
                        for (int i = 0; i < 5; i++) {
                            if (pointerX > offsetX + itemWidth * i && pointerX < offsetX + itemWidth * i + 36) {
                                menuSelection = i;
                                pendingKey = 5;
                                break;
                            }
                        }
                    }
                    // 50, 52, 53, 54 and 56 are the MIDP codes of the number keys 2, 4, 5, 6 and
                    // 8. Each is grouped with a small code in the same case, and 6 is what the
                    // left soft key produces.
                    switch (pendingKey) {
                        case 3:
                        case 52: {
                            if (subState == 7) {
                                selectedIndex = menuSelection;
                                // Moves wrap at both ends: left from item 0 selects item 4, and
                                // right from item 4 selects item 0. The old item goes into
                                // selectedIndex for the one-frame redraw.
                                menuSelection--;
                                if (menuSelection < 0) {
                                    menuSelection = menuLevels.length - 1;
                                }
                                animFrame = 0;
                            }
                            break;
                        }
                        case 4:
                        case 54: {
                            if (subState == 7) {
                                selectedIndex = menuSelection;
                                menuSelection++;
                                if (menuSelection >= menuLevels.length) {
                                    menuSelection = 0;
                                }
                                animFrame = 0;
                            }
                            break;
                        }
                        case 5:
                        case 6:
                        case 53: {
                            if (subState == 7) {
                                setSubState(9);
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    pendingKey = 999;
                    pointerX = -1;
                    pointerY = -1;
                    break;
                }

                // Chooses between a new game and continuing saved progress. Without a stored
                // progress record the choice is skipped and a new game starts at once.
                case 9: { // 读取进度
                    if (stateEntered) {
                        stateEntered = false;
                        pendingKey = 999;
                        imageWidth = 61;
                        imageHeight = 34;
                        selectedIndex = 0;
                        try {
                            mainImage = Image.createImage("/loadgame.png");
                        } catch (Exception e) {
                            errorCode = "T:05";
                            errorDetail = e.toString();
                            System.out.println("LOADGAME Create error:    ");
                        }
                        subState = 0;
                        // loadMode 30 marks level play. State 11 reads it to pick the level and to
                        // decide what follows a game, and state 17 reads it to label and handle
                        // its second row.
                        loadMode = 30;
                    }
                    switch (subState) {
                        case 0: { // 没有存档直接开始新游戏
                            // loadProgress returns -1 when the progress store has no record or
                            // cannot be opened. In that case it has already reset highestUnlocked,
                            // bestLevelScore and currentStage.
                            if (loadProgress() == -1) {
                                selectedIndex = 0;
                                subState = 2;
                                break;
                            }
                            subState = 1;
                            break;
                        }
                        case 1: { // 选择新游戏或继续游戏
                            TransitionEffects.fillRectColor(g, 0, 0, screenWidth, screenHeight, 0x000000);
                            // The image is first drawn 5 pixels narrower. The selected half (17
                            // rows, top for new game and bottom for continue) is then drawn again
                            // at full width, so only that half shows its last 5 columns.
                            TransitionEffects.drawImageClipped(g, mainImage, (screenWidth - imageWidth) / 2, (screenHeight - imageHeight) / 2, 0, 0, imageWidth - 5, imageHeight);
                            TransitionEffects.drawImageClipped(g, mainImage, (screenWidth - imageWidth) / 2, (screenHeight - imageHeight) / 2 + selectedIndex * imageHeight / 2, 0, selectedIndex * imageHeight / 2, imageWidth, imageHeight / 2);
                            break;
                        }
                        case 2: {
                            // A new game clears progress in memory only and opens the intro in
                            // state 29. The stored record is not replaced until a later
                            // saveProgress.
                            if (selectedIndex == 0) {
                                // 新游戏
                                highestUnlocked = 0;
                                for (int i = 0; i < stageCount; i++) {
                                    bestLevelScore[i] = 0;
                                }
                                currentStage = 0;
                                changeState(29);
                                break;
                            }
                            if (selectedIndex == 1) {
                                // 继续游戏
                                loadProgress();
                                changeState(30);
                            }
                            break;
                        }
                    }
                    if (pendingKey == 999 && (pointerX == -1 || pointerY == -1)) {
                        break;
                    }
                    switch (pendingKey) {
                        case 1:
                        case 50: {
                            selectedIndex = 0;
                            break;
                        }
                        case 2:
                        case 56: {
                            selectedIndex = 1;
                            break;
                        }
                        case 5:
                        case 6:
                        case 53: {
                            subState = 2;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    // Touch must hit the 61-pixel-wide image, with x from 90 to 149. y from 144 to
                    // 159 picks new game and y from 161 to 176 picks continue, and both confirm at
                    // once; y exactly 160 falls in neither zone.
                    if (pointerX > (screenWidth - imageWidth) / 2 && pointerX < (screenWidth - imageWidth) / 2 + imageWidth) {
                        if (pointerY > (screenHeight - imageHeight) / 2 && pointerY < screenHeight / 2) {
                            subState = 2;
                            selectedIndex = 0;
                        } else if (pointerY > screenHeight / 2 && pointerY < screenHeight / 2 + imageHeight / 2) {
                            subState = 2;
                            selectedIndex = 1;
                        }
                    }
                    pointerX = -1;
                    pointerY = -1;
                    pendingKey = 999;
                    break;
                }

                // Runs one mini-game through its sub-states. Sub-state 0 may detour through help,
                // 4 creates and fades in the game, and 2 plays the start animation. Sub-state 7
                // forwards input and watches render's result, 8 drops the win or lose banner, and
                // 15 closes the game and records the outcome.
                case 11: { // 根据槽号进行游戏分配
                    // 初始化
                    if (stateEntered) {
                        stateEntered = false;
                        //清除选项
                        pendingKey = 999;
                    }
                    switch (subState) {
                        case 0: { // 首次进入该槽时先显示游戏说明
                            // The first entry into a slot for this save data shows the help
                            // screen, and state 19 comes back here with sub-state 4 because
                            // returnFrom is 11. slotStarted is saved at once, so the help is
                            // skipped on later visits.
                            if (slotStarted[currentSlot] == -1) {
                                slotStarted[currentSlot] = 1;
                                // 保存挑战赛成绩
                                saveChallengeTop();
                                changeState(19);
                                returnFrom = 11;
                                break;
                            }
                            // Uses setSubState rather than a plain assignment so that sub-state
                            // 4's pendingSetup block creates the game.
                            setSubState(4);
                            break;
                            
                        }
                        case 2: { // 开始动画
                            if (pendingSetup) {
                                pendingSetup = false;
                                TransitionEffects.releaseFadeBuffer();
                                // spriteAnim is the Animation made in sub-state 4, because
                                // changeState cleared the one belonging to the previous screen.
                                spriteAnim.start();
                                // 加载图片
                                try {
                                    mainImage = Image.createImage("/sparetime.png");
                                } catch (Exception e) {
                                    errorCode = "T:13";
                                    errorDetail = e.toString();
                                }
                                GameOptions.playEffect(startMusic);
                            }
                            // 绘制游戏画面
                            currentScreen.render(g);
                            TransitionEffects.drawImageClipped(g, mainImage, (screenWidth - 44) / 2, (screenHeight - 44) / 2, 0, 0, 44, 44);
                            // Drawn over the game's first rendered frame. When drawFrame returns
                            // 1, the game is switched to play with setState(1) and the borrowed
                            // image is dropped.
                            if (spriteAnim.drawFrame(g, mainImage, (screenWidth - 44) / 2 + 14, (screenHeight - 44) / 2 + 8, new int[][]{{44, 0, 8}, {64, 0, 8}, {84, 0, 8}}, 20, 27) == 1) {
                                // 切换到游戏画面
                                setSubState(7);
                                // 释放图片
                                mainImage = null;
                                currentScreen.setState(1);
                            }
                            break;
                        }

                        case 4: { // 画面加载
                            if (pendingSetup) {
                                pendingSetup = false;
                                // Level play and challenge both pass currentStage, and state 33
                                // sets that to 0, so challenge games are always created at stage
                                // 0. Any other loadMode passes -1.
                                int level = -1;
                                // 是否根据关卡分配
                                switch (loadMode) {
                                    case 30: { 
                                        level = currentStage;
                                        break;
                                    }
                                    case 33: {
                                        level = currentStage;
                                        break;
                                    }
                                    default: { 
                                        
                                        break;
                                    }
                                }
                                // 根据槽号创建游戏
                                switch (currentSlot) {
                                    // currentSlot picks the mini-game class. Level play gets it
                                    // from slotInfo through state 31, and the challenge gets it
                                    // from the cursor in state 33. Values outside 0 to 9 fall back
                                    // to the same class as slot 0.
                                    case 0: {
                                        currentScreen = new FrogJumpScreen(level, loadMode);
                                        break;
                                    }
                                    case 1: {
                                        currentScreen = new BirdGame(level, loadMode);
                                        break;
                                    }
                                    case 2: {
                                        currentScreen = new BalanceGame(level, loadMode);
                                        break;
                                    }
                                    case 3: {
                                        currentScreen = new GameScene(level, loadMode);
                                        break;
                                    }
                                    case 4: {
                                        currentScreen = new PhotoGame(level, loadMode);
                                        break;
                                    }
                                    case 5: {
                                        currentScreen = new CardMatchScreen(level, loadMode);
                                        break;
                                    }
                                    case 6: {
                                        currentScreen = new CountGame(level, loadMode);
                                        break;
                                    }
                                    case 7: {
                                        currentScreen = new CipherGameScreen(level, loadMode);
                                        break;
                                    }
                                    case 8: {
                                        currentScreen = new MahjongStage(level, loadMode);
                                        break;
                                    }
                                    case 9: {
                                        currentScreen = new GameScene2(level, loadMode);
                                        break;
                                    }
                                    default: {
                                        currentScreen = new FrogJumpScreen(level, loadMode);
                                        break;
                                    }
                                }
                                
                                // 数据加载
                                currentScreen.load();
                                // A fresh Animation is needed for sub-state 2, because the state
                                // change into this screen set spriteAnim to null.
                                spriteAnim = new Animation();
                                TransitionEffects.startFade(screenWidth, screenHeight, 1);
                            }
                            // 绘制画面
                            currentScreen.render(g);
                            // 渐显画面
                            if (TransitionEffects.drawFade(g)) {
                                // The game is rendered under the fade on every frame, which is why
                                // load has to run in the setup block before the first render.
                                setSubState(2);
                            }                                
                            // 设置键盘
                            refreshSoftKeys(33, g);
                            break;
                        }

                        case 7: { // 游戏中
                            // 初始化画面
                            if (pendingSetup) {
                                // First frame of play: pending and held keys left over from the
                                // start animation are dropped, and command(999) reaches the game
                                // before its first render of this sub-state.
                                pendingSetup = false;
                                pendingKey = 999;
                                lastKey = 999;
                                currentScreen.command(999);
                            }
                            // 显示游戏画面
                            lastResult = currentScreen.render(g);

                            // 处理事件
                            if (lastResult != 999) {
                                // render returns 999 while play goes on. 0 and 1 end the game as
                                // lose and win, and the same value later selects the banner row in
                                // tfImage; 2 requests the pause menu.
                                switch (lastResult) {
                                    case 0: { // 失败
                                        setSubState(8);
                                        GameOptions.playEffect(failBigMusic);
                                        break;
                                    }
                                    case 1: { // 过关
                                        setSubState(8);
                                        GameOptions.playEffect(succeedBigMusic);
                                        break;
                                    }
                                    case 2: { // 游戏暂停
                                        // For a pause, the game is rendered again into a new
                                        // screen-sized image, and g now points there. So the soft
                                        // keys drawn later this frame also land in that snapshot,
                                        // which state 17 draws as its background.
                                        backBuffer = Image.createImage(screenWidth, screenHeight);
                                        g = backBuffer.getGraphics();
                                        lastResult = currentScreen.render(g);
                                        changeState(17);
                                        break;
                                    }
                                    default: { // 未知结果
                                        // Only the last digit of an unknown result is kept, so a
                                        // result of 13 shows as G:3. The game stays in sub-state
                                        // 7.
                                        errorCode = "G:" + lastResult % 10;
                                        break;
                                    }
                                }
                            }
                            // 设置键盘
                            refreshSoftKeys(23, g);
                                                        
                            // 处理按键事件
                            if (pendingKey != 999 || (pointerX != -1 && pointerY != -1)) {
                                // Checked again because the result handling above may have moved
                                // to sub-state 8 this frame. In that case the input is left for
                                // the next screen to read.
                                if (subState == 7) {
                                    currentScreen.press(pendingKey, pointerX, pointerY);
                                    pointerY = pointerX = -1;
                                    pendingKey = 999;
                                }
                            }                                
                            // 处理持续性按键事件
                            if (lastKey != 999) {
                                // Called on every frame while a key is held, so on the frame a key
                                // goes down both press and hold run.
                                if (subState == 7) {
                                    currentScreen.hold(lastKey);
                                }
                            }
                            
                            
                            break;
                        }

                        case 8: { // 过关/游戏失败提示
                            if (pendingSetup) {
                                pendingSetup = false;
                                // A fresh Animation for the banner drop. tfImage is 85 pixels wide
                                // with 54-pixel rows, so lastResult 0 or 1 selects the row.
                                spriteAnim = new Animation();
                                spriteAnim.start();
                                
                                // 图片尺寸
                                imageWidth = 85;
                                imageHeight = 54;
                                //图片显示x坐标
                                originX = (screenWidth - imageWidth) / 2;
                            }
                            // 绘制背景
                            currentScreen.render(g);
                            // 提示图片落下动画
                            // 进入下一步子状态
                            if (spriteAnim.drawFramePos(
                                g,
                                tfImage,
                                new int[][]{{originX, 0, 1}, {originX, 40, 1}, {originX, 80, 1}, {originX, 100, 1}, {originX, 139, 1}, {originX, 105, 1}, {originX, 133, 1}, {originX, 112, 1}, {originX, 130, 1}, {originX, 118, 1}, {originX, 125, 16}},
                                0, lastResult * imageHeight, imageWidth, imageHeight
                            ) == 1) {
                                // The listed positions fall from y 0, bounce between 105 and 139,
                                // and settle on 125. That is the y at which sub-state 15 keeps
                                // drawing the banner, so the hand-over does not jump.
                                setSubState(15);
                            }
                            break;
                        }

                        // Closes the game and returns straight to state 30 or 33 according to
                        // loadMode, without recording a result.
                        case 10: { // 退出游戏
                            // 释放游戏变量
                            currentScreen.dispose();
                            // 释放游戏对象
                            currentScreen = null;
                            // 根据mode进入画面
                            changeState(loadMode);
                            break;
                        }                            
                        // Shows the game and banner under a closing transition. Nothing is
                        // recorded until drawTransition returns true.
                        case 15: { // 结束游戏
                            if (pendingSetup) {
                                pendingSetup = false;
                                TransitionEffects.initTransition(screenWidth, screenHeight, 20, -9, 15, -9, 0);
                            }
                            // 显示游戏画面
                            currentScreen.render(g);
                            // 显示提示图片
                            TransitionEffects.drawImageClipped(g, tfImage, originX, 125, 0, lastResult * imageHeight, imageWidth, imageHeight);
                            // dispose runs first, but in challenge mode getScore is read from the
                            // same object afterwards, so the score must stay readable after
                            // dispose.
                            if (TransitionEffects.drawTransition(g)) {
                                // 释放游戏变量
                                currentScreen.dispose();

                                if (loadMode == 33) {
                                    // 挑战赛
                                    int score = currentScreen.getScore();
                                    // The last score is always stored. Only a new best opens name
                                    // entry in state 13, which saves when the player finishes
                                    // there; other scores are saved here.
                                    slotScore[currentSlot] = score;
                                    if (score > slotBestScore[currentSlot]) {
                                        slotBestScore[currentSlot] = score;
                                        changeState(13);
                                    } else {
                                        // 保存挑战赛成绩
                                        saveChallengeTop();
                                        changeState(33);
                                    }
                                    
                                    
                                } else if (loadMode == 30) {
                                    // 单机模式 更新题目状态
                                    slotInfo[selectedSlot][1] = lastResult;
                                    // 游戏首次通关解锁挑战赛槽
                                    if (lastResult == 1 && slotCleared[currentSlot] == -1) {
                                        // slotInfo[selectedSlot][1] now holds 0 or 1 instead of 2
                                        // for unplayed. The first win of a game in level play
                                        // unlocks the same game on the challenge screen by turning
                                        // slotCleared from -1 to 0.
                                        slotCleared[currentSlot] = 0;
                                        // 保存挑战赛成绩
                                        saveChallengeTop();
                                    }
                                    // 检查本关题目是否全部完成
                                    boolean allPlayed = true;
                                    // A stage's four questions are finished once none of them
                                    // still holds status 2.
                                    for (int i = 0; i < slotRows; i++) {
                                        if (slotInfo[i][1] == 2) {
                                            allPlayed = false;
                                            break;
                                        }
                                    }
                                    if (!allPlayed) {
                                        // 返回题目选择画面
                                        changeState(31);
                                        // changeState does not touch subState, so calling
                                        // setSubState after it lets state 31 run its entry block,
                                        // which reloads images. Sub-state 8 then shows the result
                                        // picture for lastResult.
                                        setSubState(8);
                                    } else {
                                        // 统计胜利次数
                                        int winCount = 0;
                                        // The percentage uses integer division: 3 wins out of 4
                                        // give 75, and 1 win gives 25. It replaces the stored best
                                        // only when higher.
                                        for (int i = 0; i < slotRows; i++) {
                                            if (slotInfo[i][1] == 1) {
                                                winCount++;
                                            }
                                        }
                                        // 记录本关卡得分
                                        if (winCount * 100 / slotRows > bestLevelScore[currentStage]) {
                                            bestLevelScore[currentStage] = winCount * 100 / slotRows;
                                        }
                                        // 是否通过关卡
                                        if (winCount >= winTargets[currentStage]) {
                                            // winTargets requires 2 of 4 wins in stages 0 and 1
                                            // and 3 of 4 in stages 2 to 4. Passing advances
                                            // currentStage and raises highestUnlocked; failing
                                            // keeps the stage, so level selection offers it again.
                                            currentStage++;
                                            // 解锁下一关
                                            if (currentStage < stageCount) {
                                                if (highestUnlocked < currentStage) {
                                                    highestUnlocked = currentStage;
                                                }
                                            }
                                        }
                                        // 判断是否最后一关
                                        if (currentStage >= stageCount) {
                                            // After passing stage 4, currentStage is 5, which is
                                            // past the arrays. It is set back to 4 before saving,
                                            // and the ending in state 20 follows. Every other
                                            // outcome returns to level selection without saving.
                                            changeState(20);
                                            currentStage = stageCount - 1;
                                            saveProgress(1);
                                        } else {
                                            // 返回关卡选择画面
                                            changeState(30);
                                        }
                                    }
                                }
                                // The game object is dropped for every outcome, after its score
                                // and result have been used.
                                currentScreen = null;
                            }
                            break;
                        }
                            
                    }
                    break;
                }

                // Sound option screen. Left and right keys choose between two positions 52 pixels
                // apart, and confirm passes the choice to GameOptions.setSoundMode, saves, and
                // returns to the main menu. This screen has no touch handling.
                case 12: { // 选项设置
                    if (stateEntered) {
                        stateEntered = false;
                        try {
                            imageHeight = 74;
                            imageWidth = 120;
                            itemWidth = 15;
                            originY = 94;
                            offsetX = 16;
                            panelY = 58;
                            mainImage = Image.createImage("/option.png");
                            secondaryImage = Image.createImage("/kuang_1.png");
                        } catch (Exception e) {
                            errorCode = "T:25";
                            errorDetail = e.toString();
                        }
                        // options[2] is 0 or 1, as written by states 3 and 17, so it doubles as
                        // the starting cursor position.
                        selectedIndex = GameOptions.options[2];
                        setSubState(0);
                    }
                    TransitionEffects.fillRectColor(g, 0, 0, screenWidth, screenHeight, 0x333333);
                    TransitionEffects.drawImageClipped(g, secondaryImage, 0, 0, 0, 0, screenWidth, imageHeight / 2);
                    TransitionEffects.drawImageClipped(g, secondaryImage, 0, screenHeight - imageHeight / 2, 0, imageHeight / 2, screenWidth, imageHeight / 2);
                    TransitionEffects.drawImageClipped(g, mainImage, (screenWidth - imageWidth) / 2, originY, 0, 0, imageWidth, imageWidth);
                    // The 15-pixel marker sits at x 60 + 16 + selectedIndex * 52, which is 76 or
                    // 128, and at y 94 + 58 = 152.
                    TransitionEffects.drawImageClipped(g, mainImage, (screenWidth - imageWidth) / 2 + offsetX + selectedIndex * 52, originY + panelY, 0, imageWidth, itemWidth, itemWidth);
                    refreshSoftKeys(13, g);
                    switch (subState) {
                        case 0: {
                            if (pendingSetup) {
                                pendingSetup = false;
                                TransitionEffects.initScroll(screenWidth, screenHeight, 10, lineCount, screenWidth / 2, screenHeight / 2, 0);
                            }
                            TransitionEffects.drawTransition(g);
                            break;
                        }
                        case 9: { // 保存设置并返回主菜单
                            if (pendingSetup) {
                                pendingSetup = false;
                                TransitionEffects.initTransition(screenWidth, screenHeight, 10, lineCount, screenWidth / 2, screenHeight / 2, 0);
                            }
                            if (TransitionEffects.drawTransition(g)) {
                                if (selectedIndex == 0) {
                                    GameOptions.setSoundMode(0);
                                } else {
                                    GameOptions.setSoundMode(1);
                                }
                                GameOptions.saveOptions();
                                changeState(4);
                            }
                            break;
                        }
                    }
                    // Keys are consumed in any sub-state but act only in sub-state 0, so presses
                    // made during the closing transition are discarded.
                    if (pendingKey != 999) {
                        if (subState == 0) {
                            switch (pendingKey) {
                                case 3:
                                case 52: {
                                    selectedIndex = 0;
                                    break;
                                }
                                case 4:
                                case 54: {
                                    selectedIndex = 1;
                                    break;
                                }
                                case 5:
                                case 6:
                                case 53: {
                                    setSubState(9);
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                        pendingKey = 999;
                    }
                    break;
                }

                // Name entry after a new challenge best, on a 7 by 4 grid of 22-pixel cells.
                // Indices 0 to 25 are stored as characters, 26 deletes the last one, and 27 saves
                // and returns to the challenge screen. Up to six indices are kept per slot in
                // slotWords.
                case 13: { // 挑战赛新纪录拼写
                    if (stateEntered) {
                        stateEntered = false;
                        // 关闭所有音乐
                        SoundPlayer.stopAll();
                        //清除选项
                        pendingKey = 999;
                        // 图片布局
                        imageWidth = 177;
                        imageHeight = 165;
                        itemWidth = 22;
                        buttonWidth = 14;
                        buttonHeight = 17;
                        // With the 177-pixel box starting at x 31, the cell grid begins 11 pixels
                        // in and 78 down, at (42, 156). The score is centred by its digit count:
                        // 1234 has 4 digits of 14 pixels, so it starts at x 92.
                        originX = (screenWidth - imageWidth) / 2;
                        originY = 78;
                        offsetX = 50;
                        // 分数位数
                        lineCount = ("" + slotScore[currentSlot]).length();
                        // 加载图片
                        try {
                            charImage = Image.createImage("/letter.png");
                            numberImage = Image.createImage("/number_00cc00b.png");
                        } catch (Exception e) {
                            errorCode = "T:14";
                            errorDetail = e.toString();
                        }
                        
                        // 已拼写位数
                        animFrame = 0;
                        // Counts the characters already spelled for this slot by scanning from
                        // position 5 down. The first non-empty position i gives a count of i + 1,
                        // so a word of 3, 7, -1, -1, -1, -1 gives 2.
                        for (int i = 5; i >= 0; i--) {
                            if (slotWords[currentSlot][i] != -1) {
                                animFrame = i + 1;
                                break;
                            }                
                        }
                        // 已有拼写时光标放在删除键上
                        if (animFrame == 0) {
                            // A new name starts on cell 0. An existing name starts on cell 26, so
                            // a single confirm begins deleting it.
                            selectedIndex = 0;
                        } else {
                            selectedIndex = 26;
                        }
                    }
                    
                    TransitionEffects.fillRectColor(g, 0, 0, screenWidth, screenHeight, 0x0f000000);
                    // 拼写输入框
                    TransitionEffects.drawImageClipped(g, charImage, originX, originY, 0, 0, imageWidth, imageHeight);
                    
                    // 分数
                    TransitionEffects.drawNumber(
                        g, numberImage, (screenWidth - lineCount * buttonWidth) / 2, offsetX, 0, 0,
                        slotScore[currentSlot], buttonWidth, buttonHeight
                    );
                    // 光标
                    TransitionEffects.drawImageClipped(
                        g, charImage, originX + 11 + (selectedIndex % 7) * itemWidth,
                        originY + 78 + (selectedIndex / 7) * itemWidth, 0, 166, itemWidth, itemWidth
                    );
                    // 绘制拼写字符
                    TransitionEffects.drawImageSequence(
                        g, charImage, (screenWidth - animFrame * itemWidth) / 2, originY + 33,
                        11, 78, itemWidth, itemWidth, slotWords[currentSlot]
                    );
                    
                    if (pendingKey == 999 && (pointerX == -1 || pointerY == -1)) {
                        break;
                    }
                    // 处理触摸事件
                    if (pointerX > originX + 11 && pointerX < originX + 11 + itemWidth * 7 
                        && pointerY > originY + 78 && pointerY < originY + 78 + itemWidth * 4
                    ) {
                        // Touch converts to a cell index and confirms it. A touch at (92, 186) is
                        // 50 pixels right of and 30 pixels below the grid origin, which is column
                        // 2, row 1, index 9.
                        selectedIndex = (pointerX - originX - 11) / itemWidth + 
                            ((pointerY - originY - 78) / itemWidth) * 7;
                        pendingKey = 5;
                    }                                
                    
                    // 处理按键事件
                    switch (pendingKey) {
                        case 1:
                        case 50: {
                            // Up from the top row wraps to the bottom row in the same column, so
                            // index 3 goes to 24.
                            if (selectedIndex > 6) {
                                (selectedIndex) -= 7;
                            } else {
                                selectedIndex += 21;
                            }
                            break;
                        }
                        case 2:
                        case 56: {
                            // Down from the bottom row wraps to the top row in the same column, so
                            // index 24 goes to 3.
                            if (selectedIndex < 21) {
                                (selectedIndex) += 7;
                            } else {
                                selectedIndex -= 21;
                            }
                            break;
                        }
                        case 3:
                        case 52: {
                            // Left from column 0 goes to column 6 of the same row, and right from
                            // column 6 goes back to column 0. So 7 becomes 13, and 13 becomes 7.
                            if (selectedIndex % 7 == 0) {
                                selectedIndex += 6;
                            } else {
                                (selectedIndex) --;
                            }
                            
                            break;
                        }
                        case 4:
                        case 54: {
                            if (selectedIndex % 7 == 6) {
                                selectedIndex -= 6;
                            } else {
                                (selectedIndex) ++;
                            }
                            break;
                        }
                        case 5:
                        case 53: {
                            // 27 finishes and saves, and 26 removes the last stored index. Any
                            // other index is appended while fewer than six are stored; a seventh
                            // is ignored.
                            if (selectedIndex == 27) {
                                // 结束拼写
                                // 保存挑战成绩
                                saveChallengeTop();
                                changeState(33);
                                charImage = null;
                            } else if (selectedIndex == 26) {
                                // 删除字符
                                if (animFrame > 0) {
                                    slotWords[currentSlot][animFrame - 1] = -1;
                                    animFrame--;
                                }
                            } else if (animFrame < slotWords[currentSlot].length) {
                                // 写入字符
                                slotWords[currentSlot][animFrame] = selectedIndex;
                                animFrame++;
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                        
                    }
                    // 清除临时变量
                    pointerX = -1;
                    pointerY = -1;
                    pendingKey = 999;
                    break;
                }
                // Scrolling text screen opened from the main menu, listing items read from the 999
                // section of text.txt. Up and down move through the items, and confirm fades out
                // to the menu. The # key checks the last six stored key values against secretCode
                // to switch the debug overlay.
                case 14: { // 文字说明界面
                    if (stateEntered) {
                        stateEntered = false;
                        // 关闭所有音乐
                        SoundPlayer.stopAll();
                        // 加载文字
                        textLines = readTaggedLines(textFile, "999");
                        // 初始化滚动列表
                        levelMap.setItems(textLines);

                        // animFrame restarts the inputKeys ring at position 0. Earlier contents of
                        // inputKeys are kept from any previous visit.
                        setSubState(0);
                        animFrame = 0;
                    }
                    // 绘制滚动列表
                    levelMap.drawItems(g, 0, 0);
                    // 设置键盘
                    refreshSoftKeys(13, g);
                    switch (subState) {
                        case 0: {
                            if (pendingSetup) {
                                pendingSetup = false;
                                // 转场：渐显
                                TransitionEffects.startFade(screenWidth, screenHeight, 1);
                            }
                            if (TransitionEffects.drawFade(g)) {
                                setSubState(7);
                            }
                            break;
                        }

                        case 9: { // 转场：渐隐后转场
                            if (pendingSetup) {
                                pendingSetup = false;
                                TransitionEffects.startFade(screenWidth, screenHeight, 0);
                            }
                            
                            if (TransitionEffects.drawFade(g)) {
                                changeState(4);
                            }
                            break;
                        }
                            
                    }
                    // 按键事件响应
                    if (pendingKey != 999) {
                        if (subState == 7) {
                            switch (pendingKey) {
                                case 1:
                                case 50: {                                        
                                    ScrollingTextList.selectPrevious();
                                    
                                    break;
                                }
                                case 2:
                                case 56: {                                        
                                    ScrollingTextList.selectNext();
                                    
                                    break;
                                }
                                case 5:
                                case 6:
                                case 53:  { // 离开界面
                                    setSubState(9);
                                    break;
                                }
                                case 35: {
                                    // 检查秘笈，开关调试信息
                                    boolean secretMatched = true;
                                    // 35 is the MIDP code of the # key. The loop reads the ring
                                    // from animFrame, which is the oldest of the last six values,
                                    // so the six values stored before # must equal secretCode in
                                    // order. On a match, animFrame has wrapped back to where it
                                    // started.
                                    for (int i = 0; i < secretCode.length; i++) {
                                        if (secretCode[i] != inputKeys[animFrame]) {
                                            secretMatched = false;
                                            break;
                                        }
                                        animFrame++;
                                        if (animFrame >= inputKeys.length) {
                                            animFrame = 0;
                                        }
                                    }
                                    // Any other sequence switches the overlay off, so # also
                                    // serves to hide it.
                                    if (secretMatched) {
                                        showDebug = true;
                                        errorCode = "";
                                    } else {
                                        showDebug = false;
                                    }
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                        // Every key, # included, is stored as its code minus 48, so the number
                        // keys 48 to 57 become 0 to 9. The ring then advances and wraps after six
                        // entries.
                        inputKeys[animFrame] = pendingKey - 48;
                        animFrame++;
                        if (animFrame >= inputKeys.length) {
                            animFrame = 0;
                        }
                        pendingKey = 999;
                    }
                    break;
                }
                // Pause menu over a frozen game picture, with seven rows picked by up/down or
                // touch. Confirm runs the row's optionItems code, and the right soft key resumes
                // play. The exit row opens a yes/no strip that stops the program on choice 0.
                case 17: { // 游戏暂停，弹出菜单项
                    if (stateEntered) {
                        stateEntered = false;
                        SoundPlayer.stopAll();
                        // 设置覆盖状态
                        overlayOpen = false;
                        // 释放缓冲区
                        TransitionEffects.releaseFadeBuffer();
                        // 图片布局
                        buttonWidth = 20;
                        buttonHeight = 27;
                        panelWidth = 80;
                        panelHeight = 182;
                        // The 80 by 182 panel is centred, so offsetX is 80 and panelY is 69. Rows
                        // are 27 pixels apart, and the arrow sits 15 pixels left of the panel.
                        offsetX = (screenWidth - panelWidth) / 2;
                        panelY = (screenHeight - panelHeight) / 2;
                        // 加载图片
                        try {
                            mainImage = Image.createImage("/pause.png");
                            secondaryImage = Image.createImage("/affirm.png");
                        } catch (Exception e) {
                            errorCode = "T:15";
                            errorDetail = e.toString();
                            System.out.println("PAUSE Create error:    ");
                        }
                        // 背景缓冲
                        if (needBackBuffer) {
                            // needBackBuffer is raised only by hideNotify, where no game frame was
                            // captured, so a new screen-sized image becomes the background.
                            // Otherwise backBuffer keeps the snapshot taken in state 11.
                            // changeState never clears it, so it also survives visits to states 18
                            // and 19.
                            needBackBuffer = false;
                            backBuffer = Image.createImage(screenWidth, screenHeight);
                        }
                        // 秘笈输入位置
                        animFrame = 0;
                        // 创建颜色缓冲区
                        TransitionEffects.createColorBuffer(screenWidth, 1, 0, 150);
                    }
                    
                    // 绘制背景
                    TransitionEffects.drawImageClipped(g, backBuffer, 0, 0, 0, 0, screenWidth, screenHeight);
                    // 半透明遮罩层
                    TransitionEffects.drawColorBuffer(g, 0, 0, screenWidth, screenHeight);
                    
                    // 菜单
                    TransitionEffects.drawImageClipped(g, mainImage, offsetX, panelY, 0, 0, panelWidth, panelHeight);
                    // In challenge mode the second row, whose code 18 restarts the game instead of
                    // saving, is covered by a different label from source y 189. The sound icon on
                    // the fourth row takes its cell from options[2], at source x 20 or 40.
                    if (loadMode == 33) {
                        TransitionEffects.drawImageClipped(g, mainImage, offsetX, panelY + buttonHeight, 0, buttonHeight * 7, panelWidth, buttonWidth);
                    }
                    // 声音开关状态
                    TransitionEffects.drawImageClipped(g, mainImage, offsetX + 53, panelY + buttonHeight * 3, buttonWidth + GameOptions.options[2] * buttonWidth, panelHeight + buttonHeight, buttonWidth, buttonWidth);
                    // 箭头
                    TransitionEffects.drawImageClipped(
                        g, mainImage, offsetX - 15, panelY + optionCursor * buttonHeight, 0,
                        panelHeight + buttonHeight, buttonWidth, buttonWidth
                    );
                    
                    // 退出确认窗
                    if (overlayOpen) {
                        // The dialog spends one frame in phase 0 to reset. From phase 1 the black
                        // strip grows 4 pixels on each side per frame (4, 8, 12, 16), and only at
                        // 16 does it show the prompt and the choice marker.
                        switch (overlayPhase) {
                            case 0: { // 准备
                                // Choice 1 is preselected, and confirming it only closes the
                                // dialog.
                                overlayHalfHeight = 0;
                                overlayChoice = 1;
                                overlayPhase = 1;
                                break;
                            }
                            case 1: { // 弹出
                                TransitionEffects.fillRectColor(g, 0, screenHeight / 2 - overlayHalfHeight, screenWidth, overlayHalfHeight * 2, 0x000000);
                                TransitionEffects.drawColoredLine(g, 0, screenHeight / 2 - overlayHalfHeight, screenWidth, screenHeight / 2 - overlayHalfHeight, 0x3366ff);
                                TransitionEffects.drawColoredLine(g, 0, screenHeight / 2 + overlayHalfHeight, screenWidth, screenHeight / 2 + overlayHalfHeight, 0x3366ff);
                                if (overlayHalfHeight < 16) {
                                    overlayHalfHeight += 4;
                                }
                                if (overlayHalfHeight == 16) {
                                    // 显示提示
                                    TransitionEffects.drawImageClipped(
                                        g, secondaryImage, (screenWidth - 126) / 2, (screenHeight - 14) / 2,
                                        0, 0, 126, 14
                                    );
                                    // The 6-pixel marker sits at x 57 + 83 + overlayChoice * 25,
                                    // so choice 0 puts it at 140 and choice 1 at 165.
                                    TransitionEffects.drawImageClipped(
                                        g, secondaryImage, (screenWidth - 126) / 2 + 83 + overlayChoice * 25,
                                        (screenHeight - 14) / 2, 127, 14, 6, 14
                                    );
                                }
                                break;
                            }
                                
                        }
                    }
                    // 设置键盘
                    refreshSoftKeys(14, g);
                    if (pendingKey == 999 && (pointerX == -1 || pointerY == -1)) {
                        break;
                    }
                    // 触摸事件处理
                    if (pointerX > offsetX && pointerX < offsetX + panelWidth
                        && pointerY > panelY && pointerY < panelY + panelHeight
                        && (pointerY - panelY) % buttonHeight < buttonWidth
                    ) {
                        // Only the top 20 pixels of each 27-pixel row react. y = 69 + 81 + 5 = 155
                        // gives row 3, the sound toggle, while y = 69 + 22 falls in a gap and is
                        // ignored. A hit then confirms as key 5.
                        optionCursor = (pointerY - panelY) / buttonHeight;
                        pendingKey = 5;
                    }                           
                    // 按键事件
                    switch (pendingKey) {
                        case 1:
                        case 50: {
                            if (!overlayOpen) {
                                // Up and down wrap over the seven rows and are ignored while the
                                // dialog is open; there, left and right pick choice 0 or 1.
                                optionCursor--;
                                if (optionCursor < 0) {
                                    optionCursor = optionItems.length - 1;
                                }
                            }
                            break;
                        }
                        case 2:
                        case 56: {
                            if (!overlayOpen) {
                                optionCursor++;
                                if (optionCursor >= optionItems.length) {
                                    optionCursor = 0;
                                }
                            }
                            break;
                        }
                        case 3:
                        case 52: {
                            if (overlayOpen) {
                                if (overlayChoice > 0) {
                                    overlayChoice = 0;
                                }
                            }
                            break;
                        }
                        case 4:
                        case 54: {
                            if (overlayOpen) {
                                if (overlayChoice < 1) {
                                    overlayChoice = 1;
                                }
                            }
                            break;
                        }
                        case 5:
                        case 6:
                        case 53: {
                            if (!overlayOpen) {
                                switch (optionItems[optionCursor]) {
                                    case 11: { // 继续游戏
                                        // Resuming re-enters the game's play sub-state, whose
                                        // pendingSetup block clears held keys and sends
                                        // command(999). The time since pauseStartMs is added to
                                        // totalPlayMs.
                                        changeState(11);
                                        setSubState(7);
                                        //累计暂停时间
                                        resumeMs = System.currentTimeMillis();
                                        totalPlayMs = totalPlayMs + (resumeMs - pauseStartMs);
                                        break;
                                    }
                                    case 16: { // 退出游戏
                                        overlayOpen = true;
                                        overlayChoice = 1;
                                        overlayPhase = 0;
                                        break;
                                    }
                                    case 18: {
                                        // In level play, state 18 saves progress and then, because
                                        // returnState is 31, comes back to this pause screen. In
                                        // challenge mode the game is discarded and state 11 starts
                                        // the same slot again from sub-state 0, which goes
                                        // straight to loading because slotStarted is already 1.
                                        if (loadMode == 30) {
                                            // 保存进度
                                            returnState = 31;
                                            changeState(18);
                                            break;
                                        } else if (loadMode == 33) {
                                            // 挑战赛
                                            currentScreen.dispose();
                                            currentScreen = null;
                                            changeState(11);
                                            setSubState(0);
                                        }
                                        break;
                                    }
                                    case 19: { // 游戏说明
                                        // returnFrom 17 makes state 19 come back to this pause
                                        // screen. The game object and backBuffer stay in place
                                        // meanwhile.
                                        changeState(19);
                                        // 改变返回位置
                                        returnFrom = 17;
                                        break;
                                    }
                                        
                                    case 4: { // 返回主菜单
                                        // 游戏退出
                                        currentScreen.dispose();
                                        currentScreen = null;
                                        changeState(4);
                                        break;
                                    }
                                    case 5: { // 返回选择界面
                                        // 游戏退出
                                        currentScreen.dispose();
                                        currentScreen = null;
                                        // 是打卡还是挑战赛
                                        if (loadMode == 30) {
                                            // Level play goes back to question selection at
                                            // sub-state 8, and challenge play goes back to the
                                            // slot grid. This game's result is not recorded.
                                            changeState(31);
                                            setSubState(8);
                                        } else if (loadMode == 33) {
                                            changeState(33);
                                        }
                                        break;
                                    }
                                    case -1: { // 声音开关
                                        // 1 - x flips 0 and 1. The change is saved immediately,
                                        // and the icon drawn above shows it on the next frame.
                                        GameOptions.options[2] = 1 - GameOptions.options[2];
                                        // 保存设置选项
                                        GameOptions.saveOptions();
                                        break;
                                    }
                                        
                                }
                            } else {
                                // Choice 0 moves to state 16, which makes run stop after the next
                                // frame. Choice 1 only closes the dialog.
                                if (overlayChoice == 0) {
                                    changeState(16);
                                } else {
                                    overlayOpen = false;
                                }
                            }
                            
                            break;
                        }
                        case 7: {
                            if (!overlayOpen) { // 秘笈输入
                                // The right soft key resumes play. First it compares the six
                                // values stored before it with secretCodeAlt, in the same way
                                // state 14 does; the game receives command 9 on a match and -1
                                // otherwise.
                                boolean secretMatched = true;
                                for (int i = 0; i < secretCodeAlt.length; i++) {
                                    if (secretCodeAlt[i] != inputKeys[animFrame]) {
                                        secretMatched = false;
                                        break;
                                    }
                                    animFrame++;
                                    if (animFrame >= inputKeys.length) {
                                        animFrame = 0;
                                    }
                                }

                                if (secretMatched) {
                                    currentScreen.command(9);
                                } else {
                                    currentScreen.command(-1);
                                }
                                //累计暂停时间
                                resumeMs = System.currentTimeMillis();
                                totalPlayMs = totalPlayMs + (resumeMs - pauseStartMs);
                                changeState(11);
                                setSubState(7);
                            }    
                            
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    // Every handled frame stores pendingKey minus 48 into the ring, including keys
                    // that were acted on above.
                    inputKeys[animFrame] = pendingKey - 48;
                    animFrame++;
                    if (animFrame >= inputKeys.length) {
                        animFrame = 0;
                    }
                    pendingKey = 999;
                    pointerX = -1;
                    pointerY = -1;
                    break;
                }
                // Save screen. The message is drawn once on entry, and progress is saved when
                // returnState is 30 or 31. After tickFrames(8) the screen goes to the main menu
                // for 30 or back to the pause menu for 31.
                case 18: { // 保存进度画面
                    if (stateEntered) {
                        stateEntered = false;
                        // 背景
                        TransitionEffects.fillRectColor(g, 0, 0, screenWidth, screenHeight, 0x0f000000);
                        // 加载图片
                        try {
                            mainImage = Image.createImage("/load.png");
                        } catch (Exception e) {
                            errorCode = "T:23";
                            errorDetail = e.toString();
                        }
                        TransitionEffects.drawImageClipped(g, mainImage, (screenWidth - 151) / 2, (screenHeight - 41) / 2, 0, 0, 151, 41);

                        if (returnState == 30 || returnState == 31) {
                            // 保存单机进度
                            saveProgress(1);
                        }
                        TransitionEffects.resetFrameCounter();
                        
                    }
                    if (TransitionEffects.tickFrames(8)) {
                        if (returnState == 30) {
                            // 返回主菜单
                            changeState(4);
                            mainImage = null;
                            break;
                        }
                        if (returnState == 31) {
                            // 返回暂停界面
                            changeState(17);
                            mainImage = null;
                            break;
                        }
                        
                    }
                    break;
                }
                // Help page for the current slot, framed from three parts of gameHelp.png: a
                // 60-pixel top, a 29-pixel middle band repeated lineCount times, and a 12-pixel
                // footer. Up and down turn pages, and confirm fades out and returns to the screen
                // named by returnFrom.
                case 19: { // 游戏简要说明
                    if (stateEntered) {
                        stateEntered = false;
                        // 图片参数加载
                        originX = 6;
                        originY = 38;
                        offsetX = screenWidth / 2;
                        panelY = originY + 66;
                        imageWidth = 203;
                        imageHeight = 240;
                        itemHeight = 60;
                        buttonHeight = 29;
                        // 页脚
                        panelHeight = 12;
                        selectedIndex = subState;
                        // 计算中间栏数量
                        lineCount = (imageHeight - itemHeight - panelHeight) / buttonHeight;
                        // Counts the bands needed to fill 240 - 60 - 12 = 168 pixels. 168 / 29 is
                        // 5 with 23 left over, so one more band makes 6; the footer is drawn after
                        // the bands and covers the overlap.
                        if ((imageHeight - itemHeight - panelHeight) % buttonHeight != 0) {
                            lineCount++;
                        }
                        // 加载图片
                        try {
                            mainImage = Image.createImage("/gameHelp.png");
                            secondaryImage = Image.createImage("/gameHelp_1.png");
                        } catch (Exception e) {
                            errorCode = "T:12";
                            errorDetail = e.toString();
                        }
                        
                        // 加载文字
                        textLines = readTaggedLines(textFile, "" + currentSlot);
                        // The text comes from the section tagged with the slot number, for example
                        // <3> for slot 3. Pager lays it out starting from x 120 (half the screen
                        // width) and y 104.
                        Pager.configure(offsetX, panelY, 140, imageHeight - 82, 20, textLines, 0xffffff, 17);
                        // 初始化指示状态
                        animFrame = Pager.scrollState();
                        
                        // 渐变初始化
                        TransitionEffects.startFade(screenWidth, screenHeight, 1);
                        setSubState(0);
                    }
                    // 重置画布
                    TransitionEffects.fillRectColor(g, 0, 0, screenWidth, screenHeight, 0x000000);
                    // 绘制顶栏
                    TransitionEffects.drawImageClipped(g, mainImage, originX, originY, 0, 0, imageWidth, itemHeight);
                    // 绘制中间栏
                    for (int i = 0; i < lineCount; i++) {
                        TransitionEffects.drawImageClipped(
                            g, mainImage, originX, originY + itemHeight + i * buttonHeight, 0,
                            itemHeight, imageWidth, buttonHeight
                        );
                    }
                    // 绘制底栏
                    TransitionEffects.drawImageClipped(g, mainImage, originX, originY + imageHeight - panelHeight, 0, itemHeight + buttonHeight, imageWidth, panelHeight);
                    // 三角翻页指示
                    if (animFrame == 2 || animFrame == 3) {
                        // 上三角
                        TransitionEffects.drawImageClipped(
                            g, secondaryImage, originX + 112, originY + 43, 0, 0, 11, 6
                        );
                    }
                    // Pager.scrollState decides the arrows: 1 shows only the down arrow, 2 shows
                    // both, 3 shows only the up arrow, and any other value shows none.
                    if (animFrame == 1 || animFrame == 2) {
                        // 下三角
                        TransitionEffects.drawImageClipped(
                            g, secondaryImage, originX + 112, originY + imageHeight - panelHeight + 10, 0, 6, 11, 7
                        );
                    }
                    // 文字呈现
                    Pager.drawPage(g);
                    // 设置键盘
                    refreshSoftKeys(13, g);
                    // Sub-state 0 keeps calling drawFade after the fade finishes and also accepts
                    // input. Only sub-state 9 ends the screen.
                    switch (subState) {
                        case 0: { // 渐显
                            TransitionEffects.drawFade(g);
                            break;
                        }
                        case 9: { // 离开画面
                            if (pendingSetup) {
                                pendingSetup = false;
                                TransitionEffects.startFade(screenWidth, screenHeight, 0);
                            }
                            if (TransitionEffects.drawFade(g)) {
                                // Coming back to state 11, the game then loads at sub-state 4,
                                // which skips the first-entry check that sent it here.
                                if (returnFrom == 17) {
                                    changeState(17);
                                } else if (returnFrom == 11) {
                                    changeState(11);
                                    setSubState(4);
                                }
                            }
                            break;
                        }
                            
                    }
                    if (pendingKey == 999 && (pointerX == -1 || pointerY == -1)) {
                        break;
                    }
                    // 按键事件处理
                    if (subState == 0) {
                        switch (pendingKey) {
                            case 1:
                            case 50: {
                                // 上一页
                                Pager.prevPage();
                                // animFrame is refreshed after each page turn so the arrows match
                                // the new page.
                                animFrame = Pager.scrollState();
                                break;
                            }
                            case 2:
                            case 56: {
                                // 下一页
                                Pager.nextPage();
                                animFrame = Pager.scrollState();
                                break;
                            }
                            case 5:
                            case 6:
                            case 53: { // 离开说明
                                setSubState(9);
                                break;
                            }
                            default: {
                                break;
                                
                            }
                                
                        }
                        switch (pendingKey) {
                            case 5:
                            case 6:
                            case 53: {
                                setSubState(9);
                                break;
                            }
                            default: {
                                break;
                            }
                                
                        }
                    }
                    pointerX = -1;
                    pointerY = -1;
                    pendingKey = 999;
                    break;
                }
                // Ending shown after the last stage. A picture is revealed by vertical blinds, the
                // blinds close again, and then levelMap scrolls the designMap text before the main
                // menu returns.
                case 20: {  // 全部通关画面
                    if (stateEntered) {
                        stateEntered = false;
                        // 清除所有按键
                        pendingKey = 999;
                        // 加载图片
                        try {
                            charImage = Image.createImage("/before_singlegame_2.png");
                            mainImage = Image.createImage("/pass.png");
                        } catch (Exception e) {
                            errorCode = "T:24";
                            errorDetail = e.toString();
                        }
                        animFrame = 16;
                        subState = 0;
                        TransitionEffects.resetFrameCounter();
                    }
                    switch (subState) {
                        case 0: { // 渐显
                            // 背景
                            TransitionEffects.fillRectColor(g, 0, 0, screenWidth, screenHeight, 0x000000);
                            TransitionEffects.drawImageClipped(
                                g, charImage, 54, 99, 13, 15, 121, 85
                            );
                            TransitionEffects.drawImageClipped(g, mainImage, 20, 193, 0, 0, 204, 70);
                            // Draws 240 / 16 + 1 = 16 black stripes, one every 16 pixels. At a
                            // starting width of 16 they cover the picture, and shrinking by 1
                            // pixel per frame opens it in 16 frames.
                            for (int i = 0; i < screenWidth / 16 + 1; i++) {
                                TransitionEffects.fillRectColor(g, i * 16, 0, animFrame, screenHeight, 0x000000);
                            }
                            if (animFrame > 0) {
                                animFrame--;
                            }
                            // Keys 2, 5, 6 and 56, or tickFrames(80), move on to sub-state 1.
                            // There the stripes grow again from the current width until animFrame
                            // reaches 20.
                            if (TransitionEffects.tickFrames(80)) {
                                subState = 1;
                            }
                            break;
                        }
                        case 1: { // 渐隐
                            // 背景
                            TransitionEffects.fillRectColor(g, 0, 0, screenWidth, screenHeight, 0x000000);
                            TransitionEffects.drawImageClipped(
                                g, charImage, 54, 99, 13, 15, 121, 85
                            );
                            TransitionEffects.drawImageClipped(g, mainImage, 20, 193, 0, 0, 204, 70);
                            for (int i = 0; i < screenWidth / 16 + 1; i++) {
                                TransitionEffects.fillRectColor(g, i * 16, 0, animFrame, screenHeight, 0x000000);
                            }
                            // Widths above 16 already cover everything, so the frames up to 20
                            // only hold the black screen before the text is loaded.
                            animFrame++;
                            if (animFrame == 20) {
                                // 重置帧计数器
                                TransitionEffects.resetFrameCounter();
                                // 加载文字
                                textLines = readTaggedLines(textFile, "designMap");
                                // 初始化滚动列表
                                levelMap.setItems(textLines);
                                subState = 2;
                            }
                            break;
                        }
                        case 2: { // 滚动文字
                            // frameTimeMs from run is passed in, so the scroll follows the real
                            // frame time. Because of the &&, tickFrames is only called once the
                            // list reports it has finished.
                            levelMap.animateScroll(g, frameTimeMs);
                            // 滚动结束后返回主菜单
                            if (ScrollingTextList.scrollFinished && TransitionEffects.tickFrames(12)) {     
                                changeState(4);
                            }
                            break;
                        }
                            
                    }
                    // 按键事件
                    if (pendingKey != 999) {
                        // Keys only skip the blinds. Once the stripes are closing or the text is
                        // scrolling, presses are discarded.
                        switch (pendingKey) {
                            case 2:
                            case 5:
                            case 6:
                            case 56: {
                                if (subState == 0) {
                                    subState = 1;
                                }
                                break;
                            }
                            default: {
                                break;
                            }
                                
                        }
                        pendingKey = 999;
                    }
                    break;
                }
                // Intro before the main menu, which starts the ingame music. After a wait a panel
                // moves in from below the screen and shakes into place, then a hint appears. Any
                // key or touch then starts a transition into the main menu.
                case 28: { // 开场菜单动画
                    if (stateEntered) {
                        stateEntered = false;
                        //清除选项
                        pendingKey = 999;
                        pointerX = -1;
                        pointerY = -1;
                        // 图片参数加载
                        originX = 77;
                        originY = 235;
                        offsetX = 86;
                        panelY = 287;
                        imageWidth = 85;
                        imageHeight = 54;
                        itemWidth = 73;
                        itemHeight = 11;
                        lineCount = 10;
                        // 加载图片
                        try {
                            spriteAnim = new Animation();
                            menuCursor = new MovingAnimation();
                            mainImage = Image.createImage("/before_menu1.png");
                            secondaryImage = Image.createImage("/before_menu2.png");
                        } catch (Exception e) {
                            errorCode = "T:03";
                            errorDetail = e.toString();
                            System.out.println("MENU Create error:    ");
                        }
                        // 背景音乐
                        GameOptions.playEffect(ingameMusic);
                        subState = 0;
                    }
                    TransitionEffects.drawImageClipped(g, mainImage, 0, 0, 0, 0, screenWidth, screenHeight);
                    
                    switch (subState) {
                        case 0: { // 等待
                            // lineCount is 10 here and serves both as this wait length and later
                            // as an argument to initTransition.
                            if (TransitionEffects.tickFrames(lineCount)) {
                                menuCursor.startAt(originX, screenHeight);
                                subState = 3;
                            }
                            break;
                        }
                        case 3: { // 移入动画
                            // menuCursor was started at x 77 below the screen. Once moveAndDraw
                            // returns 2 or more, the shake animation starts.
                            if (menuCursor.moveAndDraw(g, secondaryImage, new int[][]{{0, 0, 1}}, imageWidth, imageHeight, originX, originY, 0, -18) >= 2) {
                                spriteAnim.start();
                                subState = 4;
                            }
                            break;
                        }
                        case 4: { // 摇晃动画
                            // The listed y offsets of +10, -5, +8, -2, +1, -1 and 0 around originY
                            // settle the panel at y 235.
                            if (spriteAnim.drawFramePos(
                                g, secondaryImage, new int[][]{{originX, originY + 10, 1}, {originX, originY - 5, 1}, {originX, originY + 8, 1}, {originX, originY - 2, 1}, {originX, originY + 1, 1}, {originX, originY - 1, 1}, {originX, originY, 1}}, 0, 0, imageWidth, imageHeight
                            ) == 1) {
                                setSubState(7);
                            }
                            break;
                        }
                        case 7: { // 显示菜单
                            if (pendingSetup) {
                                pendingSetup = false;
                            }
                            TransitionEffects.drawImageClipped(g, secondaryImage, originX, originY, 0, 0, imageWidth, imageHeight);
                            // 绘制触屏提示
                            TransitionEffects.drawImageClipped(g, secondaryImage, offsetX, panelY, 0, 55, itemWidth, itemHeight);                                        
                            break;
                        }
                        case 9: { // 退出动画
                            if (pendingSetup) {
                                pendingSetup = false;
                                // A key press reaches this point with the pointer still at -1, -1,
                                // so the transition is centred on the screen at (120, 160). A
                                // touch centres it on the touch point instead.
                                if (selectX == -1 && selectY == -1) {
                                    selectX = screenWidth / 2;
                                    selectY = screenHeight / 2;
                                }
                                TransitionEffects.initTransition(screenWidth, screenHeight, 10, lineCount, selectX, selectY, 0);
                            }
                            TransitionEffects.drawImageClipped(g, secondaryImage, originX, originY, 0, 0, imageWidth, imageHeight);
                            TransitionEffects.drawImageClipped(g, secondaryImage, offsetX, panelY, 0, 55, itemWidth, itemHeight);                                        
                            if (TransitionEffects.drawTransition(g)) {
                                changeState(4);
                            }
                            break;
                        }
                            
                    }
                    if (pendingKey == 999 && (pointerX == -1 || pointerY == -1)) {
                        break;
                    }
                    // 任意键或触摸进入主菜单
                    if (subState == 7) {
                        // Only sub-state 7 accepts input. Earlier presses are dropped by the
                        // resets below.
                        selectX = pointerX;
                        selectY = pointerY;
                        setSubState(9);
                    }
                    pendingKey = 999;
                    pointerX = -1;
                    pointerY = -1;

                    break;
                }

                // Story intro before a new game. Pictures and two blocks of text are revealed line
                // by line, the first block is erased, a frame animation plays, and a picture grows
                // from its centre. After a pause a transition leads to level selection, and key 7
                // skips ahead.
                case 29: { // 新游戏开场动画
                    if (stateEntered) {
                        stateEntered = false;
                        // 设置软键
                        refreshSoftKeys(33, g);
                        //清除选项
                        pendingKey = 999;
                        // 图片参数
                        originX = 0;
                        originY = 90;
                        offsetX = 0;
                        panelY = 216;
                        altX = 97;
                        altY = 6;
                        scrollX = 15;
                        scrollY = 0;
                        selectedIndex = 0;
                        imageWidth = 81;
                        imageHeight = 87;
                        itemWidth = 240;
                        itemHeight = 68;
                        buttonWidth = 26;
                        buttonHeight = 19;
                        panelWidth = 139;
                        panelHeight = 99;
                        lineCount = 16;
                        animFrame = 0;
                        // 加载图片
                        try {
                            spriteAnims = new Animation[2];
                            for (int i = 0; i < spriteAnims.length; i++) {
                                spriteAnims[i] = new Animation();
                            }
                            mainImage = Image.createImage("/before_singlegame.png");
                            secondaryImage = Image.createImage("/before_singlegame_1.png");
                            tertiaryImage = Image.createImage("/before_singlegame_2.png");
                            detailImage = Image.createImage("/before_singlegame_3.png");
                            charImage = Image.createImage("/before_singlegame_char.png");
                        } catch (Exception e) {
                            errorCode = "T:05";
                            errorDetail = e.toString();
                            System.out.println("CARTOON Create error:    ");
                        }
                        setSubState(0);
                    }
                    TransitionEffects.fillRectColor(g, 0, 0, screenWidth, screenHeight, 0x000000);
                    // 绘制背景
                    TransitionEffects.drawImageClipped(g, mainImage, originX, originY, 0, 0, screenWidth, screenHeight);
                    switch (subState) {
                        case 0: { // 初始化
                            if (pendingSetup) {
                                pendingSetup = false;
                                TransitionEffects.initScroll(screenWidth, screenHeight, 20, -9, 15, -9, 0);
                            }
                            TransitionEffects.drawImageClipped(g, secondaryImage, originX + 17, originY + 6, 0, 0, imageWidth, imageHeight);
                            if (TransitionEffects.drawTransition(g)) {
                                subState = 1;
                            }
                            break;
                        }
                            
                        case 1: { // 第一段文字逐行显现
                            TransitionEffects.drawImageClipped(g, secondaryImage, originX + 17, originY + 6, 0, 0, imageWidth, imageHeight);
                            TransitionEffects.drawImageClipped(g, charImage, offsetX, panelY, 0, 0, itemWidth, itemHeight);
                            // 黑色遮罩层
                            TransitionEffects.fillRectColor(g, scrollX, panelY + scrollY * 23, screenWidth, 23, 0x000000);
                            // Line reveal: a black box from scrollX to the right edge hides the
                            // rest of line scrollY, whose lines are 23 pixels tall from y 216, and
                            // a 50-pixel box hides the lines below. scrollX grows by 6 per frame,
                            // so 36 frames (15 to 231) finish one line.
                            TransitionEffects.fillRectColor(g, offsetX, panelY + (scrollY + 1) * 23, screenWidth, 50, 0x000000);
                            scrollX = scrollX + 6;
                            if (scrollX > 230) {
                                scrollX = 15;
                                scrollY++;
                                // After the fourth line the first text is complete, and the erase
                                // starts with selectedIndex at 0.
                                if (scrollY >= 4) {
                                    subState = 2;
                                    selectedIndex = 0;
                                }
                                
                            }                                    
                            // 设置软键
                            refreshSoftKeys(35, g);
                            break;
                        }
                            
                        case 2: { // 文字擦除
                            TransitionEffects.drawImageClipped(g, secondaryImage, originX + 17, originY + 6, 0, 0, imageWidth, imageHeight);
                            TransitionEffects.drawImageClipped(g, charImage, offsetX, panelY, 0, 0, itemWidth, itemHeight);
                            TransitionEffects.fillRectColor(g, scrollX, panelY + scrollY * 23, screenWidth, 23, 0x000000);
                            TransitionEffects.fillRectColor(g, offsetX, panelY + (scrollY + 1) * 23, screenWidth, 50, 0x000000);
                            for (int i = 0; i < 3; i++) {
                                // Erase: a black band of height selectedIndex covers the top of
                                // each of the first three text lines and grows by 1 pixel per
                                // frame. At 23 both frame animations start.
                                TransitionEffects.fillRectColor(g, 15, panelY + i * 23, screenWidth, selectedIndex, 0x000000);
                            }
                            selectedIndex++;
                            if (selectedIndex >= 23) {
                                subState = 3;
                                spriteAnims[0].start();
                                spriteAnims[1].start();
                            }
                            // 设置软键
                            refreshSoftKeys(35, g);
                            break;
                        }
                            
                        case 3: { // 帧动画
                            spriteAnims[0].drawFrame(g, detailImage, originX + 125, originY + 48, new int[][]{{0, 0, 2}, {-buttonWidth, -buttonHeight, 2}}, buttonWidth, buttonWidth);
                            // Only the second animation decides when to go on: drawFrame returning
                            // 1 moves to sub-state 4.
                            if (spriteAnims[1].drawFrame(g, secondaryImage, originX + 17, originY + 6, new int[][]{{0, 0, 20}, {imageWidth, 0, 10}}, imageWidth, imageHeight) == 1) {
                                subState = 4;
                            }
                            // 设置软键
                            refreshSoftKeys(35, g);
                            break;
                        }
                        case 4 : { // 图片从中心展开
                            TransitionEffects.drawImageClipped(g, secondaryImage, originX + 17, originY + 6, imageWidth, 0, imageWidth, imageHeight);
                            // The picture grows around the centre of its 139 by 99 area, animFrame
                            // * 4 wide and animFrame * 2 tall, while both offsets shrink.
                            // animFrame 10 gives a 40 by 20 window.
                            TransitionEffects.drawImageClipped(g, tertiaryImage, originX + altX + (panelWidth / 2 - animFrame * 2), originY + altY + (panelHeight / 2 - animFrame), panelWidth / 2 - animFrame * 2, panelHeight / 2 - animFrame, animFrame * 4, animFrame * 2);
                            // 设置软键
                            refreshSoftKeys(35, g);
                            // animFrame rises by 5 per frame, so the growth ends after 15 frames,
                            // when it first exceeds 70 at 75.
                            animFrame = animFrame + 5;
                            if (animFrame > panelWidth / 2 + 1) {
                                subState = 5;
                                scrollX = 15;
                                scrollY = 0;
                            }
                            break;
                        }
                            
                        case 5: { // 第二段文字逐行显现
                            TransitionEffects.drawImageClipped(g, secondaryImage, originX + 17, originY + 6, imageWidth, 0, imageWidth, imageHeight);
                            TransitionEffects.drawImageClipped(g, tertiaryImage, originX + altX, originY + altY, 0, 0, panelWidth, panelHeight);
                            TransitionEffects.drawImageClipped(g, charImage, offsetX, panelY, 0, itemHeight, itemWidth, itemHeight);
                            // 黑色遮罩层
                            TransitionEffects.fillRectColor(g, scrollX, panelY + scrollY * 23, screenWidth, 23, 0x000000);
                            TransitionEffects.fillRectColor(g, offsetX, panelY + (scrollY + 1) * 23, screenWidth, 50, 0x000000);
                            scrollX = scrollX + 6;
                            if (scrollX > 230) {
                                scrollX = 15;
                                scrollY++;
                                if (scrollY >= 3) {
                                    subState = 6;
                                }
                            }
                            // 设置软键
                            refreshSoftKeys(35, g);
                            break;
                        }
                            
                        case 6: { // 停留后跳转
                            TransitionEffects.drawImageClipped(g, secondaryImage, originX + 17, originY + 6, imageWidth * 2, 0, imageWidth, imageHeight);
                            TransitionEffects.drawImageClipped(g, tertiaryImage, originX + altX, originY + altY, 0, 0, panelWidth, panelHeight);
                            TransitionEffects.drawImageClipped(g, charImage, offsetX, panelY, 0, itemHeight, itemWidth, itemHeight);
                            // exitPending keeps the transition from being restarted. The check
                            // below the switch draws it on every frame, whatever the sub-state.
                            if (!exitPending && TransitionEffects.tickFrames(20)) {
                                exitPending = true;
                                TransitionEffects.initTransition(screenWidth, screenHeight, 20, -9, 15, -9, 0);
                            }
                            break;
                        }
                            
                    }
                    // 画面跳转
                    if (exitPending && TransitionEffects.drawTransition(g)) {
                        // When the transition finishes, the intro ends at level selection, with
                        // currentStage already reset to 0 by state 9.
                        exitPending = false;
                        changeState(30);
                    }  
                                
                    // 处理按键事件
                    if (pendingKey != 999) {
                        switch (pendingKey) {
                            case 7: { // 跳过
                                // In sub-state 1 the skip only jumps to the erase. In sub-states 2
                                // to 6 it starts the closing transition once, and in sub-state 0
                                // it does nothing.
                                if (subState == 1) {
                                    subState = 2;
                                    
                                } else if (subState != 0) {
                                    if (!exitPending) {
                                        exitPending = true;
                                        TransitionEffects.initTransition(screenWidth, screenHeight, 20, -9, 15, -9, 0);
                                    }
                                } 
                                break;
                            }
                            default: {
                                break;
                            }
                                
                        }
                       
                        pendingKey = 999;
                    }                                

                    break;
                }

                // Level selection for five stages, laid out as two buttons on top, one in the
                // middle and two below. Only stages up to highestUnlocked can be chosen, and each
                // shows its best percentage. Key 7 opens a dialog that either saves and returns to
                // the menu or returns without saving.
                case 30: { // 关卡选择
                    if (stateEntered) {
                        stateEntered = false;
                        //清除选项
                        pendingKey = 999;
                        // 图片参数加载
                        originX = 62;
                        originY = 14;
                        imageWidth = 67;
                        imageHeight = 64;
                        itemWidth = 144;
                        itemHeight = 34;
                        // The title slides in from x 240 by 20 pixels a frame while it is right of
                        // 62, taking the values 220, 200 and so on down to 80 and then 60, where
                        // it stops.
                        animFrame = screenWidth;
                        // 加载图片
                        try {
                            // Rows 0 to 4 are button positions, rows 5 to 9 are score positions,
                            // and rows 10 to 14 are small icon positions. They are used as i, i +
                            // 5 and i + 10 for stage i.
                            buttonPositions = new int[][]{{31, 74}, {142, 75}, {86, 128}, {31, 182}, {142, 182}, {65, 150}, {187, 151}, {136, 204}, {66, 258}, {177, 258}, {65, 150}, {187, 151}, {119, 218}, {66, 258}, {177, 258}};
                            spriteAnim = new Animation();
                            affirmImage = Image.createImage("/affirm.png");
                            mainImage = Image.createImage("/menu_a.png");
                            secondaryImage = Image.createImage("/menu_a_1.png");
                            tertiaryImage = Image.createImage("/menu_a_2.png");
                            detailImage = Image.createImage("/menu_a_3.png");
                        } catch (Exception e) {
                            errorCode = "T:05";
                            errorDetail = e.toString();
                            System.out.println("SINGLEGAME Create error:    ");
                        }
                        overlayOpen = false;
                        // Setting loadMode here tells state 11 and the pause menu that games come
                        // from level play. State 33 sets 33 instead.
                        loadMode = 30;

                        spriteAnim.start();

                        setSubState(0);
                        SoundPlayer.stopAll();
                
                    }
                    // 播放音乐
                    GameOptions.playMusic(gamesMusic);
                    
                    switch (subState) {
                        case 0: { // 初始化
                            if (pendingSetup) {
                                pendingSetup = false;
                                TransitionEffects.initScroll(screenWidth, screenHeight, 20, -9, 15, -9, 0);
                            }
                            // 绘制背景
                            TransitionEffects.drawImageClipped(g, mainImage, 0, 0, 0, 0, screenWidth, screenHeight);

                            spriteAnim.drawFrame(
                                g, tertiaryImage, buttonPositions[currentStage][0],
                                buttonPositions[currentStage][1], new int[][]{{currentStage * imageWidth, 0, 4}, {0, -imageHeight, 4}}, imageWidth, imageHeight
                            );
                            // 绘制未解锁关卡按钮
                            for (int i = highestUnlocked + 1; i < stageCount; i++) {
                                // Each stage above highestUnlocked draws the locked second row of
                                // its 67-pixel column in menu_a_2.png. With highestUnlocked at 1,
                                // these are stages 2, 3 and 4.
                                TransitionEffects.drawImageClipped(g, tertiaryImage, buttonPositions[i][0], buttonPositions[i][1], i * imageWidth, imageHeight, imageWidth, imageHeight);
                            }
                            if (TransitionEffects.drawTransition(g)) {
                                subState = 1;
                            }
                            break;
                        }
                            
                        case 1: { // 菜单界面
                            // 标题移入
                            if (animFrame > originX) {
                                animFrame -= 20;
                            }
                            // 绘制背景
                            TransitionEffects.drawImageClipped(g, mainImage, 0, 0, 0, 0, screenWidth, screenHeight);

                            spriteAnim.drawFrame(
                                g, tertiaryImage, buttonPositions[currentStage][0],
                                buttonPositions[currentStage][1], new int[][]{{currentStage * imageWidth, 0, 4}, {0, -imageHeight, 4}}, imageWidth, imageHeight
                            );
                            // 绘制已解锁关卡的成绩
                            for (int i = 0; i <= highestUnlocked; i++) {
                                // Each unlocked stage shows an icon and its bestLevelScore, for
                                // example 75, in 9 by 14 digits taken from detailImage.
                                TransitionEffects.drawImageClipped(
                                    g, detailImage, buttonPositions[i + 10][0], buttonPositions[i + 10][1],
                                    90, 0, 15, 14
                                );
                                // 分
                                TransitionEffects.drawNumberRightAligned(
                                    g, detailImage, buttonPositions[i + 5][0], buttonPositions[i + 5][1], 0, 0, 
                                    "" + bestLevelScore[i], 9, 14, 2
                                );
                            }
                            // 绘制未解锁关卡按钮
                            for (int i = highestUnlocked + 1; i < stageCount; i++) {
                                TransitionEffects.drawImageClipped(g, tertiaryImage, buttonPositions[i][0], buttonPositions[i][1], i * imageWidth, imageHeight, imageWidth, imageHeight);
                            }
                            TransitionEffects.drawImageClipped(g, secondaryImage, animFrame, originY, 0, 0, itemWidth, itemHeight);
                            
                            // 显示键盘
                            refreshSoftKeys(14, g);
                            break;
                        }
                            
                        case 2: { // 进入关卡 
                            if (pendingSetup) {
                                pendingSetup = false;
                                TransitionEffects.initTransition(screenWidth, screenHeight, 20, -9, 15, -9, 0);
                            }
                            if (TransitionEffects.drawTransition(g)) {
                                // Question selection starts at sub-state 0, which draws a new set
                                // of four questions for currentStage.
                                changeState(31);
                                setSubState(0);
                            }
                            break;
                        }
                            
                        case 4: { // 返回主菜单
                            if (pendingSetup) {
                                pendingSetup = false;
                                TransitionEffects.initTransition(screenWidth, screenHeight, 20, -9, 15, -9, 0);
                            }
                            if (TransitionEffects.drawTransition(g)) {
                                changeState(4);
                            }
                            break;
                        }
                            
                    }
                    if (overlayOpen) {
                        switch (overlayPhase) {
                            case 0: { // 准备
                                overlayHalfHeight = 0;
                                overlayChoice = 1;
                                overlayPhase = 1;
                                break;
                            }
                            case 1: { // 弹出
                                TransitionEffects.fillRectColor(g, 0, screenHeight / 2 - overlayHalfHeight, screenWidth, overlayHalfHeight * 2, 0x000000);
                                TransitionEffects.drawColoredLine(g, 0, screenHeight / 2 - overlayHalfHeight, screenWidth, screenHeight / 2 - overlayHalfHeight, 0x3366ff);
                                TransitionEffects.drawColoredLine(g, 0, screenHeight / 2 + overlayHalfHeight, screenWidth, screenHeight / 2 + overlayHalfHeight, 0x3366ff);
                                if (overlayHalfHeight < 16) {
                                    overlayHalfHeight += 4;
                                }
                                if (overlayHalfHeight == 16) {
                                    // 显示提示
                                    TransitionEffects.drawImageClipped(g, affirmImage, (screenWidth - 126) / 2, (screenHeight - 14) / 2, 0, 14, 126, 14);
                                    // The same dialog as in the pause menu, but the prompt comes
                                    // from source y 14 of affirm.png. Choice 0 saves through state
                                    // 18, and choice 1 leaves without saving.
                                    TransitionEffects.drawImageClipped(
                                        g, affirmImage, (screenWidth - 126) / 2 + 83 + overlayChoice * 25,
                                        (screenHeight - 14) / 2, 127, 14, 6, 14
                                    );
                                }
                                break;
                            }
                                
                        }
                    }
                    if (pendingKey == 999 && (pointerX == -1 || pointerY == -1)) {
                        break;
                    }
                    // 按键事件处理
                    if (subState == 1) {
                        switch (pendingKey) {
                            case 1:
                            case 50: {
                                if (!overlayOpen) {
                                    // Up from the middle button goes to stage 0, and from either
                                    // bottom button to the middle. Up from the top row does
                                    // nothing.
                                    if (currentStage == 2) {
                                        currentStage = 0;
                                    } else if (currentStage > 2) {
                                        currentStage = 2;
                                    }
                                }
                                break;
                            }
                            case 2:
                            case 56: {
                                if (!overlayOpen) {
                                    // Down from the middle goes to stage 3, and from either top
                                    // button to the middle, each only if that stage is unlocked.
                                    if (currentStage == 2) {
                                        if (highestUnlocked >= 3) {
                                            currentStage = 3;
                                        }
                                    } else if (currentStage < 2) {
                                        if (highestUnlocked >= 2) {
                                            currentStage = 2;
                                        }
                                    }
                                }
                                break;
                            }
                            case 3:
                            case 52: {
                                if (!overlayOpen) {
                                    // Left steps back through the stage numbers regardless of
                                    // rows, so stage 3 goes to 2 and stage 2 goes to 1.
                                    if (currentStage > 0) {
                                        currentStage--;
                                    }
                                } else {
                                    if (overlayChoice > 0) {
                                        overlayChoice = 0;
                                    }
                                }
                                break;
                            }
                            case 4:
                            case 54: {
                                if (!overlayOpen) {
                                    if (currentStage < stageCount - 1) {
                                        // Right steps forward only while the next stage is
                                        // unlocked. With highestUnlocked at 2, stage 2 cannot move
                                        // to 3.
                                        if (currentStage < highestUnlocked) {
                                            currentStage++;
                                        }
                                    }                                            
                                } else {
                                    if (overlayChoice < 1) {
                                        overlayChoice = 1;
                                    }
                                }
                                
                                break;
                            }
                            case 5:
                            case 6:
                            case 53: {
                                if (!overlayOpen) {
                                    setSubState(2);
                                } else {
                                    if (overlayChoice == 0) {
                                        // Choice 0 sets returnState to 30, so state 18 saves and
                                        // then opens the main menu. Choice 1 goes to the menu
                                        // through sub-state 4 without saving.
                                        returnState = 30;
                                        changeState(18);
                                    } else {
                                        setSubState(4);
                                        overlayOpen = false;
                                    }
                                }
                                
                                break;
                            }
                            case 7: {
                                if (!overlayOpen) {
                                    // Key 7 only opens the dialog; while the dialog is open, key 7
                                    // does nothing.
                                    overlayOpen = true;
                                    overlayPhase = 0;
                                } 
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        // 触屏选择关卡
                        if (!overlayOpen) {
                            // Touch tests the middle button first, then the top row using stage
                            // 0's y range (74 to 138), then the bottom row using stage 3's y range
                            // (182 to 246). A touch on a locked stage's button does nothing.
                            if (pointerX > buttonPositions[2][0] && pointerX < buttonPositions[2][0] + imageWidth
                                && pointerY > buttonPositions[2][1] && pointerY < buttonPositions[2][1] + imageHeight
                                && highestUnlocked >= 2
                            ) {
                                currentStage = 2;
                                setSubState(2);
                            } else if (pointerY > buttonPositions[0][1] && pointerY < buttonPositions[0][1] + imageHeight
                            ) {
                                if (pointerX > buttonPositions[0][0] && pointerX < buttonPositions[0][0] + imageWidth) {
                                    currentStage = 0;
                                    setSubState(2);
                                } else if (pointerX > buttonPositions[1][0] && pointerX < buttonPositions[1][0] + imageWidth
                                    && highestUnlocked >= 1
                                ) {
                                    currentStage = 1;
                                    setSubState(2);
                                } 
                            } else if (pointerY > buttonPositions[3][1] && pointerY < buttonPositions[3][1] + imageHeight
                            ) {
                                if (pointerX > buttonPositions[3][0] && pointerX < buttonPositions[3][0] + imageWidth
                                    && highestUnlocked >= 3
                                ) {
                                    currentStage = 3;
                                    setSubState(2);
                                } else if (pointerX > buttonPositions[4][0] && pointerX < buttonPositions[4][0] + imageWidth
                                    && highestUnlocked >= 4
                                ) {
                                    currentStage = 4;
                                    setSubState(2);
                                } 
                            } 
                        }
                        
                    } 
                    pendingKey = 999;
                    pointerX = -1;
                    pointerY = -1;

                    break;
                }

                // Questions of one stage: four mini-games drawn at random, a two-line stage
                // description, the question buttons with win or lose marks, and the animated
                // picture shown after each game. Confirm starts an unplayed question in state 11,
                // and key 7 goes back to level selection.
                case 31: { // 关卡内题目选择
                    if (stateEntered) {
                        stateEntered = false;
                        //清除选项
                        pendingKey = 999;
                        // 图片参数加载
                        originX = 170;
                        originY = 14;
                        offsetX = 22;
                        panelY = 128;
                        imageWidth = 67;
                        imageHeight = 67;
                        // altX 86 and altY 126 centre the 67-pixel result picture on screen.
                        // originX 170 and originY 14 are its resting place at the top right.
                        altX = (screenWidth - imageWidth) / 2;
                        altY = (screenHeight - imageHeight) / 2;
                        itemWidth = 38;
                        itemHeight = 37;
                        buttonWidth = 50;
                        buttonHeight = 35;
                        panelWidth = 79;
                        panelHeight = 51;
                        extraCount = 0;
                        // 进度条
                        trackLength = 204;
                        trackThickness = 15;
                        // The description track is 204 pixels wide at x 18 and y 132, and each of
                        // its lines is 15 pixels tall.
                        trackX = (screenWidth - trackLength) / 2;
                        trackY = 132;
                        scrollY = 170;
                        lineCount = 16;
                        animFrame = 0;
                        selectedIndex = 0;
                        // 加载图片
                        try {
                            menuCursor = new MovingAnimation();
                            spriteAnim = new Animation();
                            // Stage images are chosen by number, so stage 0 uses Level1_0.png and
                            // Level1_1.png.
                            mainImage = Image.createImage("/Level" + (currentStage + 1) + "_0.png");
                            secondaryImage = Image.createImage("/singlegame_a_4.png");
                            tertiaryImage = Image.createImage("/Level" + (currentStage + 1) + "_1.png");
                            detailImage = Image.createImage("/gamemenu.png");
                            singleGameImage = Image.createImage("/singlegame_a_2.png");
                            numberImage = Image.createImage("/LevelE_2.png");
                            charImage = Image.createImage("/tf1.png");
                        } catch (Exception e) {
                            errorCode = "T:05";
                            errorDetail = e.toString();
                            System.out.println("SINGLEGAME_A Create error:    ");
                        }
                        SoundPlayer.stopAll();
                
                    }
                    // 播放背景音
                    GameOptions.playMusic(gamesMusic);
                    
                    switch (subState) {
                        case 0: { // 初始化
                            TransitionEffects.fillRectColor(g, 0, 0, screenWidth, screenHeight, 0x000000);

                            // 生成本关题目
                            int[] sequence = new int[slotRows];
                            // The two fixed questions are progressLevels[stage] and the next
                            // index: 2 and 3 for stage 0, 8 and 9 for stage 4. The other two come
                            // from randomInt(progressLevels[stage]) and are redrawn until they
                            // differ from each other.
                            sequence[0] = progressLevels[currentStage];
                            sequence[1] = progressLevels[currentStage] + 1;
                            // 随机两个不同的题目
                            sequence[2] = TransitionEffects.randomInt(progressLevels[currentStage]);
                            sequence[3] = TransitionEffects.randomInt(progressLevels[currentStage]);
                            
                            while (sequence[3] == sequence[2]) {
                                sequence[3] = TransitionEffects.randomInt(progressLevels[currentStage]);
                            }                                
                            // 打乱顺序
                            int[] shuffled = TransitionEffects.shuffle(sequence);
                            for (int i = 0; i < slotRows; i++) {
                                // 0-题号 1-状态 (0:失败 1:胜利 2:未玩)
                                slotInfo[i][0] = shuffled[i];
                                // Column 0 is the game index that is later copied to currentSlot.
                                // Column 1 is the status, which stays 2 until the game is played.
                                slotInfo[i][1] = 2;
                            }
                            
                            // A random picture column for the result image. lastResult 1 selects
                            // its row until a game sets lastResult.
                            selectedIndex = TransitionEffects.randomInt(3);
                            //选中槽
                            selectedSlot = 0;
                            // The first visit skips sub-state 2 and goes through the opening
                            // transition and the description first. Confirming in sub-state 5 then
                            // reveals the buttons.
                            setSubState(4);
                            lastResult = 1;
                            
                            // 设置软键
                            refreshSoftKeys(33, g);
                            break;
                        }
                            
                        case 2: { // 陆续显示题目按钮
                            if (pendingSetup) {
                                pendingSetup = false;
                                animFrame = 0;
                            }
                            // 绘制背景
                            TransitionEffects.drawImageClipped(g, mainImage, 0, 0, 0, 0, screenWidth, screenHeight);
                            TransitionEffects.drawImageClipped(g, secondaryImage, originX, originY, 0, imageHeight, imageWidth, imageHeight);
                            animFrame++;
                            // One more button appears per frame. After four frames the count is
                            // held at 4 and selection moves to sub-state 7.
                            if (animFrame > slotRows) {
                                animFrame = slotRows;
                                setSubState(7);
                            }
                            for (int i = 0; i < animFrame; i++) {
                                // 按钮
                                TransitionEffects.drawImageClipped(
                                    g, tertiaryImage, offsetX + i * buttonWidth, panelY, 0, 0, itemWidth, itemHeight
                                );
                                // 序号
                                TransitionEffects.drawImageClipped(g, detailImage, offsetX + i * buttonWidth + 2, panelY + 1, 0, slotInfo[i][0] * buttonHeight, buttonHeight, buttonHeight);
                            }
                            break;
                        }
                            
                        case 4: { // 进入动画
                            if (pendingSetup) {
                                pendingSetup = false;
                                spriteAnim.start();
                                TransitionEffects.initScroll(screenWidth, screenHeight, 20, -9, 15, -9, 0);
                            }

                            // 绘制背景
                            TransitionEffects.drawImageClipped(g, mainImage, 0, 0, 0, 0, screenWidth, screenHeight);
                            TransitionEffects.drawImageClipped(g, secondaryImage, originX, originY, 0, imageHeight, imageWidth, imageHeight);
                            if (TransitionEffects.drawTransition(g)) {
                                setSubState(5);
                            }
                            refreshSoftKeys(33, g);
                            break;
                        }
                            
                        case 5: { // 关卡说明文字
                            if (pendingSetup) {
                                pendingSetup = false;
                            }
                            // The description is revealed 6 pixels per frame across 204 pixels.
                            // The first line fills, then extraCount becomes 1 and the second line
                            // starts from 0, and afterwards the width stays at 204.
                            animFrame += 6;
                            if (animFrame > trackLength) {
                                if (extraCount < 1) {
                                    extraCount++;
                                    animFrame = 0;
                                } else {
                                    animFrame = trackLength;
                                }
                            }
                            
                            // 绘制背景
                            TransitionEffects.drawImageClipped(g, mainImage, 0, 0, 0, 0, screenWidth, screenHeight);
                            TransitionEffects.drawImageClipped(g, secondaryImage, originX, originY, 0, imageHeight, imageWidth, imageHeight);
                            // 已显示的行与正在显示的行
                            TransitionEffects.drawImageClipped(g, singleGameImage, trackX, trackY, 0, trackThickness * 2 * currentStage, trackLength, trackThickness * extraCount);
                            // Each stage has two 15-pixel lines in singlegame_a_2.png, starting at
                            // source y 30 * currentStage. Finished lines are drawn whole, and the
                            // current line is drawn only animFrame wide.
                            TransitionEffects.drawImageClipped(g, singleGameImage, trackX, trackY + trackThickness * extraCount, 0, trackThickness * (2 * currentStage + extraCount), animFrame, trackThickness);
                            // 设置软键
                            refreshSoftKeys(13, g);
                            break;
                        }
                            
                        case 6: { // 结果图片放回后进入选择
                            if (pendingSetup) {
                                pendingSetup = false;
                                spriteAnim.start();
                                TransitionEffects.initScroll(screenWidth, screenHeight, 20, -9, 15, -9, 0);
                                TransitionEffects.initScroll(screenWidth, screenHeight, 10, lineCount, screenWidth, 0, 0);
                            }
                            // 绘制背景
                            TransitionEffects.drawImageClipped(g, mainImage, 0, 0, 0, 0, screenWidth, screenHeight);
                            for (int i = 0; i < slotRows; i++) {
                                // 按钮
                                TransitionEffects.drawImageClipped(
                                    g, tertiaryImage, offsetX + i * buttonWidth, panelY, 0, 0, itemWidth, itemHeight
                                );
                                // 序号
                                TransitionEffects.drawImageClipped(
                                    g, detailImage, offsetX + i * buttonWidth + 2, panelY + 1, 0,
                                    slotInfo[i][0] * buttonHeight, buttonHeight, buttonHeight
                                );
                            }
                            if (TransitionEffects.drawTransition(g)) {
                                setSubState(7);
                            }
                            // The result picture is drawn at its resting place after the
                            // transition so that it stays on top. Sub-state 7 then shows the cell
                            // at (0, 67) in its place.
                            TransitionEffects.drawImageClipped(
                                g, secondaryImage, originX, originY, selectedIndex * imageWidth,
                                lastResult * imageHeight, imageWidth, imageHeight
                            );
                            
                            break;
                        }
                            
                        case 7: { // 显示题目通过情况
                            if (pendingSetup) {
                                pendingSetup = false;
                                spriteAnim.start();
                            }
                            // 绘制背景
                            TransitionEffects.drawImageClipped(g, mainImage, 0, 0, 0, 0, screenWidth, screenHeight);
                            TransitionEffects.drawImageClipped(g, secondaryImage, originX, originY, 0, imageHeight, imageWidth, imageHeight);
                            // Each mark comes from tf1.png, using 35-pixel rows selected by
                            // status.
                            for (int i = 0; i < slotRows; i++) {
                                // 按钮
                                TransitionEffects.drawImageClipped(
                                    g, tertiaryImage, offsetX + i * buttonWidth, panelY, 0, 0, itemWidth, itemHeight
                                );
                                // 序号
                                TransitionEffects.drawImageClipped(
                                    g, detailImage, offsetX + i * buttonWidth + 2, panelY + 1,
                                    0, slotInfo[i][0] * buttonHeight, buttonHeight, buttonHeight
                                );
                                // 通过标记
                                TransitionEffects.drawImageClipped(
                                    g, charImage, offsetX + i * buttonWidth + 2, panelY + 13,
                                    0, slotInfo[i][1] * buttonHeight, buttonHeight, buttonHeight
                                );
                            }
                            // 选中框动画
                            spriteAnim.drawFrame(g, numberImage, 
                                offsetX + selectedSlot * buttonWidth - 6, panelY - 7, 
                                new int[][]{{0, 0, 2}, {panelHeight, 0, 2}, {panelHeight * 2, 0, 2}, {-panelHeight, 0, 3}}, panelHeight, panelHeight
                            );
                            // 详情
                            TransitionEffects.drawImageClipped(
                                g, detailImage, (screenWidth - panelWidth) / 2,
                                scrollY, buttonHeight, slotInfo[selectedSlot][0] * buttonHeight,
                                panelWidth, buttonHeight
                            );                                        
                            // 设置软键
                            refreshSoftKeys(14, g);
                            break;
                        }
                            
                        case 8: { // 显示游戏结果图片
                            if (pendingSetup) {
                                pendingSetup = false;
                                spriteAnim.start();
                                // 随机图片
                                if (lastResult == 1) {
                                    // A win chooses column 1 + randomInt(2), and a loss chooses
                                    // randomInt(3). The row is lastResult.
                                    selectedIndex = 1 + TransitionEffects.randomInt(2);
                                } else {
                                    selectedIndex = TransitionEffects.randomInt(3);
                                }
                            }
                            // 绘制背景
                            TransitionEffects.fillRectColor(g, 0, 0, screenWidth, screenHeight, 0x000000);
                                        
                            // The picture is held centred at (86, 126) for the single listed
                            // entry, then sub-state 10 moves it back.
                            if (spriteAnim.drawFramePos(
                                g, secondaryImage, new int[][]{{altX, altY, 12}}, selectedIndex * imageWidth, lastResult * imageHeight, imageWidth, imageHeight
                            ) == 1) {
                                setSubState(10);
                            }
                            break;
                        }
                            
                        case 9: { // 退出界面
                            if (pendingSetup) {
                                pendingSetup = false;
                                TransitionEffects.initTransition(screenWidth, screenHeight, 20, -9, 15, -9, 0);
                            }
                            if (TransitionEffects.drawTransition(g)) {
                                // currentSlot is read here, after the transition, so state 11
                                // creates the game listed for the selected button. setSubState(0)
                                // after changeState starts the next screen at sub-state 0.
                                currentSlot = slotInfo[selectedSlot][0];
                                changeState(nextMode);
                                // 设置子状态为初始状态
                                setSubState(0);
                            }
                            break;
                        }
                            
                        case 10: { // 变小并移回原位置
                            if (pendingSetup) {
                                pendingSetup = false;
                                menuCursor.startAt(altX, altY);
                            }
                            // 绘制背景
                            TransitionEffects.fillRectColor(g, 0, 0, screenWidth, screenHeight, 0x000000);
                            // The last two values passed are a fifth of the distance between the
                            // centre and the resting place: (170 - 86) / 5 = 16 and (14 - 126) / 5
                            // = -22 with Java's truncation. A return of 2 or more ends the move.
                            int pos = menuCursor.moveAndDraw(
                                g, secondaryImage, new int[][]{{selectedIndex * imageWidth, lastResult * imageHeight, 1}},
                                imageWidth, imageHeight, originX, originY, (originX - altX) / 5, (originY - altY) / 5
                            );
                            if (pos >= 2) {
                                setSubState(6);
                            }
                            break;
                        }
                            
                    }
                    if (pendingKey == 999 && (pointerX == -1 || pointerY == -1)) {
                        break;
                    }
                    // 触屏选择题目
                    if (pointerX > offsetX && pointerX < offsetX + buttonWidth * slotRows
                        && pointerY > panelY && pointerY < panelY + itemWidth
                        && (pointerX - offsetX) % buttonWidth < itemWidth
                    ) {
                        // Touch buttons are 38 pixels wide every 50 pixels from x 22, with y
                        // between 128 and 166. x 130 gives 108 % 50 = 8, which is inside a button,
                        // so slot 2 is selected and then confirms as key 5.
                        selectedSlot = (pointerX - offsetX) / buttonWidth;
                        pendingKey = 5;
                    }                                
                    // 按键事件处理
                    switch (pendingKey) {
                        case 3:
                        case 52: {
                            // Left and right stop at the first and last question rather than
                            // wrapping. They also move the frame outside sub-state 7.
                            if (selectedSlot > 0) {
                                selectedSlot--;
                            }
                            break;
                        }
                        case 4:
                        case 54: {
                            if (selectedSlot < slotRows - 1) {
                                selectedSlot++;
                            }
                            break;
                        }
                        case 5:
                        case 6:
                        case 53: {
                            // Only unplayed questions can start. In sub-state 5, confirm instead
                            // ends the description and reveals the buttons.
                            if (subState == 7 && slotInfo[selectedSlot][1] == 2) {
                                nextMode = 11;
                                setSubState(9);
                                break;
                            } else if (subState == 5) {
                                setSubState(2);
                            }
                            break;
                        }
                        case 7: {
                            // Key 7 returns to level selection through the same closing
                            // transition.
                            nextMode = 30;
                            setSubState(9);
                            break;
                        }
                        default: {
                            break;
                        }
                    }                                
                    pointerX = -1;
                    pointerY = -1;
                    pendingKey = 999;
                    break;
                }

                // Challenge grid of ten games, four per row, where a game is unlocked once it has
                // been won in level play. Each unlocked slot shows the best speller, the best
                // score and the last score. Confirm plays it in state 11 with loadMode 33.
                case 33: { // 挑战赛槽界面
                    if (stateEntered) {
                        stateEntered = false;
                        //清除选项
                        pendingKey = 999;
                        // 标志为挑战区
                        loadMode = 33;
                        currentSlot = 0; 
                        currentStage = 0;
                        // 图片布局
                        imageWidth = 35;
                        imageHeight = 51;
                        lineCount = 4;
                        itemWidth = 50;
                        itemHeight = 55;
                        // The grid origin is x = (240 - 3 * 50 - 35) / 2 = 27, so the four columns
                        // start at 27, 77, 127 and 177, and the rows start at y 75, 130 and 185.
                        originX = (screenWidth - (lineCount - 1) * itemWidth - imageWidth) / 2;
                        originY = 75;
                        buttonWidth = 77;
                        buttonHeight = 15;
                        panelWidth = 13;
                        panelY = 239;
                        altX = 77;
                        altY = 262;
                        scrollX = 163;
                        // 加载图片
                        try {
                            spriteAnim = new Animation();
                            spriteAnim.start();
                            mainImage = Image.createImage("/challenge.png");
                            secondaryImage = Image.createImage("/gamemenu.png");
                            tertiaryImage = Image.createImage("/LevelE_2.png");
                            charImage = Image.createImage("/letter1.png");
                        } catch (Exception e) {
                            errorCode = "T:12";
                            errorDetail = e.toString();
                        }
                        setSubState(0);
                        SoundPlayer.stopAll();        
                
                    }
                    // 背景音乐
                    GameOptions.playMusic(gamesMusic);
                    
                    // 绘制背景
                    TransitionEffects.drawImageClipped(g, mainImage, 0, 0, 0, 0, screenWidth, screenHeight);
                    // 绘制按钮
                    for (int i = 0; i < slotCount; i++) {
                        // Locked slots use the gamemenu.png cell at source y slotCount * 35 = 350,
                        // and unlocked slot i uses the cell at source y i * 35.
                        if (slotCleared[i] == -1) {
                            // 锁定状态
                            TransitionEffects.drawImageClipped(
                                g, secondaryImage, originX + i % lineCount * itemWidth,
                                originY + i / lineCount * itemHeight, 0, slotCount * imageWidth, imageWidth, imageWidth
                            );
                        } else {
                            TransitionEffects.drawImageClipped(
                                g, secondaryImage, originX + i % lineCount * itemWidth,
                                originY + i / lineCount * itemHeight, 0, i * imageWidth, imageWidth, imageWidth
                            );
                        }                                
                    }
                    // 选中框动画
                    spriteAnim.drawFrame(
                        g, tertiaryImage,
                        originX + challengeCursor % lineCount * itemWidth - 8,
                        originY + challengeCursor / lineCount * itemHeight - 8,
                        new int[][]{{0, 0, 2}, {imageHeight, 0, 2}, {imageHeight * 2, 0, 2}, {-imageHeight, 0, 3}}, imageHeight, imageHeight
                    );
                    // A locked slot shows the locked title and placeholder digits in place of the
                    // spelling, best score and last score.
                    if (slotCleared[challengeCursor] == -1) {
                        // 锁定槽的标题
                        TransitionEffects.drawImageClipped(g, secondaryImage, (screenWidth - buttonWidth) / 2, panelY, imageWidth, slotCount * imageWidth + 20, buttonWidth, buttonHeight);
                        // 空白分数区
                        for (int i = 0; i < 3; i++) {
                            TransitionEffects.drawImageClipped(g, charImage, altX + 9 * i, altY, 90, 52, 9, 12);
                            TransitionEffects.drawImageClipped(g, charImage, scrollX + 9 * i, altY, 90, 52, 9, 12);
                            TransitionEffects.drawImageClipped(g, charImage, altX + 30 + 9 * i, altY + 21, 90, 65, 9, 12);
                        }
                        
                    } else {
                        // 游戏标题
                        TransitionEffects.drawImageClipped(g, secondaryImage, (screenWidth - buttonWidth) / 2, panelY, imageWidth, challengeCursor * imageWidth + 20, buttonWidth, buttonHeight);
                        // 纪录保持者拼写
                        TransitionEffects.drawImageSequence(g, charImage, altX, altY, 0, 0, panelWidth, panelWidth, slotWords[challengeCursor]);
                        // 最高分
                        TransitionEffects.drawNumber(g, charImage, scrollX, altY, 0, 52, slotBestScore[challengeCursor], 9, 12);
                        // 最近得分
                        TransitionEffects.drawNumber(g, charImage, altX + 30, altY + 21, 0, 65, slotScore[challengeCursor], 9, 12);
                        
                    }
                    switch (subState) {
                        case 0: { // 渐显
                            if (pendingSetup) {
                                pendingSetup = false;
                                TransitionEffects.startFade(screenWidth, screenHeight, 1);
                            }
                            if (TransitionEffects.drawFade(g)) {
                                setSubState(7);
                            }
                            break;
                        }
                        case 7: { // 显示槽信息
                            if (pendingSetup) {
                                pendingSetup = false;
                                // 释放缓冲区
                                TransitionEffects.releaseFadeBuffer();
                            }
                            // 设置键盘
                            refreshSoftKeys(14, g);
                            break;
                        }
                            
                        case 9: { // 退出槽界面
                            if (pendingSetup) {
                                pendingSetup = false;
                                TransitionEffects.initTransition(screenWidth, screenHeight, 20, -9, 15, -9, 0);
                            }
                            if (TransitionEffects.drawTransition(g)) {
                                // nextRound is 0 when a game is chosen. For key 7 it keeps an
                                // older value, but the main menu's entry block calls
                                // setSubState(3) anyway.
                                changeState(nextMode);
                                setSubState(nextRound);
                            }
                            break;
                        }
                            
                    }
                    if (pendingKey == 999 && (pointerX == -1 || pointerY == -1)) {
                        break;
                    }
                    if (subState == 7) {
                        // 处理触摸事件
                        if (pointerX > originX && pointerX < originX + itemWidth * lineCount && pointerY > originY
                            && (pointerX - originX) % itemWidth < imageWidth 
                            && (pointerY - originY) % itemHeight < imageHeight
                        ) {
                            // 选中索引
                            int selected = (pointerX - originX) / itemWidth + ((pointerY - originY) / itemHeight) * lineCount;
                            // Touch must fall inside the top-left 35 by 51 part of a 50 by 55
                            // cell, on an unlocked slot. For example, (90, 140) is column 1, row
                            // 1, which is slot 5.
                            if (selected < slotCount && slotCleared[selected] != -1) {
                                challengeCursor = selected;
                                pendingKey = 5;
                            }                                            
                        }                                                        
                        // 处理按键事件
                        switch (pendingKey) { 
                            case 1:
                            case 50: { 
                                // Up and down move by a row of four and stop at the edges. From
                                // slot 8, down is refused because 12 is past slot 9.
                                if (challengeCursor >= lineCount) {
                                    challengeCursor -= lineCount;
                                }
                                break;
                            }
                            case 2:
                            case 56: {
                                if (challengeCursor + lineCount < slotCount) {
                                    challengeCursor += lineCount;
                                }
                                break;
                            }
                            case 3:
                            case 52: {
                                // Left and right step through the slot numbers across row ends,
                                // such as from 3 to 4, stop at 0 and 9, and may rest on a locked
                                // slot.
                                if (challengeCursor > 0) {
                                    challengeCursor--;
                                }
                                break;
                            }
                            case 4:
                            case 54: {
                                if (challengeCursor < slotCount - 1) {
                                    challengeCursor++;
                                }
                                break;
                            }
                            case 5:
                            case 6:
                            case 53: {
                                    
                                // Only unlocked slots start, and the game started is the one at
                                // the cursor.
                                if (slotCleared[challengeCursor] != -1) {
                                    currentSlot = challengeCursor;
                                    nextMode = 11;
                                    nextRound = 0;
                                    setSubState(9);
                                }
                                break;
                            }
                            case 7: {
                                nextMode = 4;
                                setSubState(9);
                                break;
                            }
                            case 57: { // 调试模式下解锁全部槽
                                // 57 is the code of the 9 key. With the debug overlay on, it marks
                                // every slot as unlocked and saves that.
                                if (showDebug) {
                                    for (int i = 0; i < slotBestScore.length; i++) {
                                        slotCleared[i] = 0;
                                    }
                                    saveChallengeTop();
                                }
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }                                
                    pointerX = -1;
                    pointerY = -1;
                    pendingKey = 999;
                    break;
                }

            }
        } catch (Exception e2) {
            // An exception in state 31, sub-state 7 is recorded as S:31:7.
            errorCode = "S:" + state + ":" + subState;
            errorDetail = e2.toString();
            System.out.println("Exception " + errorCode);
        }
        // The overlay is drawn after the state's own drawing, even after an exception, so
        // errorCode and errorDetail are visible on that frame.
        if (showDebug) {
            // 绘制调试信息
            TransitionEffects.fillRectColor(g, 2, 2, 5, 5, 0xffff00);
            TransitionEffects.drawStringColor(g, errorCode, 8, 0, 0xff0000);
            TransitionEffects.drawStringColor(g, errorDetail, 8, 12, 0xff0000);

        }
        // 清除软键区域
        TransitionEffects.fillRectColor(g, 0, screenHeight, screenWidth, 12, 0x000000);
    }

    // 读取挑战游戏进度
    public final void loadChallengeTop() {
        byte[] content = null;
        int recordSize = -1;
        try {
            // The store is created if it is absent, and record 1 is the only record used.
            RecordStore rs = RecordStore.openRecordStore(challengeStoreName, true);
            if (rs.getNumRecords() > 0) {
                // The record is read in the order saveChallengeTop writes it: 10 ints each for
                // slotCleared, slotStarted, slotBestScore and slotScore, then 6 ints per slot for
                // slotWords, which is 100 ints or 400 bytes.
                content = new byte[recordSize = rs.getRecordSize(1)];
                rs.getRecord(1, content, 0);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            errorCode = "T:16";
            errorDetail = "loadChallengeTop";
            System.out.println("read loadGame file error:  " + e.getMessage());
        }
        // recordSize stays -1 when the store holds no record or could not be opened. The arrays
        // then keep exactly what the caller set up.
        if (recordSize > 0) {
            ByteArrayInputStream bais = new ByteArrayInputStream(content);
            DataInputStream ds = new DataInputStream(bais);
            int i = 0;
            // 各槽是否解锁
            try {
                // Loop bounds come from slotBestScore.length and wordLength, so the arrays must
                // already be allocated, as state 2 does before calling this. The flags are stored
                // as ints and cut back to bytes, which keeps -1, 0 and 1 unchanged. A short record
                // stops the reading and leaves the rest untouched.
                for (i = 0; i < slotBestScore.length; i++) {
                    slotCleared[i] = (byte) ds.readInt();
                }
                // 挑战赛是否进入过
                for (i = 0; i < slotBestScore.length; i++) {
                    slotStarted[i] = (byte) ds.readInt();
                }
                // 各槽本地最高得分
                for (i = 0; i < slotBestScore.length; i++) {
                    slotBestScore[i] = ds.readInt();
                }
                // 各槽本地最新得分
                for (i = 0; i < slotBestScore.length; i++) {
                    slotScore[i] = ds.readInt();
                }
                // 各槽本地最新保存的字母
                for (i = 0; i < slotBestScore.length; i++) {
                    for (int ii = 0; ii < wordLength; ii++) {
                        slotWords[i][ii] = ds.readInt();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    // 读取文本文件中指定标签下的各个[...]项
    public final String[] readTaggedLines(String filename, String tag) {
        // Returns the [...] items that lie between <tag> and the next < after it. For the text
        // <3>[a][b]<4>[c] and tag 3, it returns a and b; if the resource cannot be read, it
        // returns null.
        String[] lines = null;
        int tagPosition = 0;
        int idx = 0;
        int lineCount = 0;
        try {
            // At most 20000 bytes are examined, read until the buffer is full or the stream ends.
            // Sections past that point are not found.
            byte[] text = new byte[20000];
            InputStream is = this.getClass().getResourceAsStream(filename);
            int read = is.read(text);
            for (int more; read > 0 && read < text.length && (more = is.read(text, read, text.length - read)) > 0; ) {
                read += more;
            }
            is.close();
            // The text is decoded as UTF-8 and trimmed, so all positions below refer to the
            // trimmed string.
            String allText = new String(text, 0, read, "UTF-8").trim();
            String lineTag = "<" + tag + ">";
            tagPosition = allText.indexOf(lineTag, 0);
            int tagEnd = tagPosition + lineTag.length();
            String nextTag = "<";
            // With no later <, this position is -1 and both loops find nothing. So the last
            // section in the file is read only if another tag follows it.
            int nextTagPosition = allText.indexOf(nextTag, tagEnd);
            // 计算数量
            idx = allText.indexOf("[", tagEnd);
            // The first pass counts the items so the array can be sized exactly, and the second
            // pass fills it.
            while (idx > tagEnd && idx < nextTagPosition) {
                lineCount++;
                idx = allText.indexOf("[", idx + 1);
            }
            lines = new String[lineCount];
            idx = allText.indexOf("[", tagEnd);
            int end = tagPosition;
            lineCount = 0;
            while (idx > tagEnd && idx < nextTagPosition) {
                end = allText.indexOf("]", idx + 1);
                if (end > idx && end < nextTagPosition) {
                    lines[lineCount] = allText.substring(idx + 1, end);
                    lineCount++;
                    idx = allText.indexOf("[", end + 1);
                }
            }
            return lines;
        } catch (Exception ex) {
            System.out.println("ReadString error:  " + ex);
            return null;
        }
    }

    // 保存挑战赛成绩
    public final void saveChallengeTop() {
        // Serialises everything into memory first, then writes the whole byte array as record 1.
        // The record is added when the store is empty and replaced otherwise, so the stored layout
        // matches what loadChallengeTop reads.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream(baos);
        int i = 0;
        // 各槽是否解锁
        try {
            for (i = 0; i < slotBestScore.length; i++) {
                ds.writeInt(slotCleared[i]);
            }
            // 挑战赛是否进入过
            for (i = 0; i < slotBestScore.length; i++) {
                ds.writeInt(slotStarted[i]);
            }
            // 各槽本地最高得分
            for (i = 0; i < slotBestScore.length; i++) {
                ds.writeInt(slotBestScore[i]);
            }
            // 各槽本地最新得分
            for (i = 0; i < slotBestScore.length; i++) {
                ds.writeInt(slotScore[i]);
            }
            // 各槽本地最新保存的字母
            for (i = 0; i < slotBestScore.length; i++) {
                for (int ii = 0; ii < wordLength; ii++) {
                    ds.writeInt(slotWords[i][ii]);
                }
            }
        } catch (Exception e) {
            errorCode = "T:18";
            errorDetail = "saveChallengeTop";
        }
        RecordStore rs = null;
        try {
            
            rs = RecordStore.openRecordStore(challengeStoreName, true);
            if (rs.getNumRecords() < 1) {
                rs.addRecord(baos.toByteArray(), 0, baos.size());
            } else {
                rs.setRecord(1, baos.toByteArray(), 0, baos.size());
                
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            errorCode = "T:19";
            errorDetail = "saveChallengeTop";
            // A failed write still closes the store that was opened.
            try {
                if (rs != null) rs.closeRecordStore();
            } catch (Exception ce) {
            }
        }
    }

    // 保存游戏进度
    public final void saveProgress(int flag) {
        // Writes the layout that loadProgress reads back: highestUnlocked, five bestLevelScore
        // values and currentStage, 7 ints or 28 bytes in all.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream(baos);
        int i = 0;
        try {
            ds.writeInt(highestUnlocked);
            // 各关卡最好成绩
            for (i = 0; i < stageCount; i++) {
                ds.writeInt(bestLevelScore[i]);
            }
            ds.writeInt(currentStage);
        } catch (Exception e) {
            errorCode = "T:20";
            errorDetail = "saveChallengeTop";
        }
        RecordStore rs = null;
        try {
            // Record 1 is created on the first save and replaced on later saves.
            rs = RecordStore.openRecordStore(progressStoreName, true);
            if (rs.getNumRecords() < 1) {
                rs.addRecord(baos.toByteArray(), 0, baos.size());
            } else {
                rs.setRecord(1, baos.toByteArray(), 0, baos.size());
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            errorCode = "T:21";
            errorDetail = "saveChallengeTop";
            try {
                if (rs != null) rs.closeRecordStore();
            } catch (Exception ce) {
            }
        }
    }

    /* 读取游戏进度
     * @return int 记录长度，-1 表示没有记录或读取失败
     */
    public final int loadProgress() {
        // Returns the record size in bytes, which is 28 for a full record, or -1 when there is no
        // record or the store cannot be opened.
        byte[] content = null;
        int recordSize = -1;
        try {
            RecordStore rs = RecordStore.openRecordStore(progressStoreName, true);
            if (rs.getNumRecords() > 0) {
                content = new byte[recordSize = rs.getRecordSize(1)];
                rs.getRecord(1, content, 0);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            errorCode = "T:22";
            errorDetail = "loadChallengeTop";
        }
        if (recordSize > 0) {
            ByteArrayInputStream bais = new ByteArrayInputStream(content);
            DataInputStream ds = new DataInputStream(bais);
            int i = 0;
            try {
                // A short record stops reading at the failure and keeps the values read so far.
                highestUnlocked = ds.readInt();
                // 各关卡最好成绩
                for (i = 0; i < stageCount; i++) {
                    bestLevelScore[i] = ds.readInt();
                }
                currentStage = ds.readInt();
            } catch (Exception e) {
            }
        } else {
            // Without a record, progress is reset here, so state 9's first check also prepares a
            // new game.
            highestUnlocked = 0;
            for (int i = 0; i < stageCount; i++) {
                bestLevelScore[i] = 0;
            }
            currentStage = 0;
        }
        return recordSize;
    }

    /** 自定义触屏虚拟键处理 */
    // 实现CommandListener.commandAction
    final public void commandAction(Command command, Displayable displayable) 
    {
        // Commands become the same pendingKey codes as the drawn soft keys: 6 for ok and menu, and
        // 7 for back, skip and intro. spaceCommand sets nothing.
        if (command == okCommand) {
            pendingKey = 6;
        }
        if (command == menuCommand) {
            pendingKey = 6;
        }
        if (command == backCommand) {
            pendingKey = 7;
        }
        if (command == skipCommand) {
            pendingKey = 7;
        }
        if (command == introCommand) {
            pendingKey = 7;
        }
    }

    // 刷新软键：mode 的十位为左软键，个位为右软键
    public final void refreshSoftKeys(int mode, Graphics g) {
        // 是否用系统按键
        if (useCommands) {
            // 触屏命令变化
            if (lastCommandMode != mode) {
                // 删除全部键值
                removeCommand(okCommand);
                removeCommand(menuCommand);
                removeCommand(spaceCommand);
                removeCommand(backCommand);
                removeCommand(skipCommand);
                removeCommand(introCommand);
                // Each decimal digit of mode adds one command. Mode 35 adds spaceCommand and
                // skipCommand, and the digits 0, 7, 8 and 9 add nothing.
                int command = 0;
                String commands = "" + mode;
                for (int i = 0, length = commands.length(); i < length; i++) {
                    command = Integer.parseInt(commands.substring(i, i + 1));
                    switch (command) {
                        
                        case 1: { // 确定
                            addCommand(okCommand);
                            break;
                        }
                        case 2: { // 菜单
                            addCommand(menuCommand);
                            break;
                        }
                        case 3: {
                            addCommand(spaceCommand);
                            break;
                        }
                        case 4: { // 返回
                            addCommand(backCommand);
                            break;
                        }
                        
                        case 5: { // 跳过
                            addCommand(skipCommand);
                            break;
                        }   
                        case 6: { // 介绍
                            addCommand(introCommand);
                            break;
                        }
                            
                    }
                }
                setCommandListener(this);
            }
        } else {
            // In drawn mode the tens digit selects the left label and the units digit the right,
            // each a 33 by 16 cell of keyImage at source x (digit - 1) * 33. Mode 14 draws the
            // cell at x 0 bottom-left and the cell at x 99 bottom-right.
            TransitionEffects.drawImageClipped(g, keyImage, 0, screenHeight - 16, (mode / 10 - 1) * 33, 0, 33, 16);
            TransitionEffects.drawImageClipped(g, keyImage, screenWidth - 33, screenHeight - 16, (mode % 10 - 1) * 33, 0, 33, 16);
        }
    }

    /**
     * 按键事件监听方法
     * @param keyCode 键值
     */
    public final void keyPressed(int keyCode) {
        // Negative codes are made positive, and then 21 and 22 become 6 and 7. So -21 ends up as
        // 6, the code that screens group with their confirm keys.
        if (keyCode < 0) {
            keyCode = -keyCode;
        }
        // 左右软键映射为6、7
        if (keyCode == 21 || keyCode == 22) {
            keyCode = keyCode - 15;
        }
        
        // Both fields are set: pendingKey for one-shot handling on the next frame, and lastKey for
        // held-key handling until release.
        pendingKey = keyCode;
        lastKey = keyCode;
    }                
                
    /**
     * 按键事件释放监听方法
     * @param keyCode 键值
     */
    public final void keyReleased(int keyCode) {
        if (keyCode < 0) {
            keyCode = -keyCode;
        }
        if (keyCode == 21 || keyCode == 22) {
            keyCode = keyCode - 15;
        }
        // Only a game in play (state 11, sub-state 7) is told about releases, while lastKey is
        // cleared in every state.
        if (state == 11 
            && subState == 7
        ) {
            currentScreen.release(keyCode);
        }
        lastKey = 999;
    }                
                
    /**
     * 触屏事件监听方法（按下）
     * @param x 当前事件的横坐标
     * @param y 当前事件的纵坐标
     */
    public final void pointerPressed(int x, int y) {
        // The first touch ever sets options[3] and saves it, and state 2 restores touched from it
        // on later starts.
        if ((x != -1 || y != -1) && !touched) {
            // 第一次触摸，开启触摸屏模式
            touched = true;
            GameOptions.options[3] = 1;
            // 保存设置选项
            GameOptions.saveOptions();
        }
        // The left soft-key zone, x from 1 to 48 and y from 297 to 319, becomes key 6 instead of a
        // touch. The right zone, x from 191 to 240 and y from 296 to 320 inclusive, becomes key 7
        // below.
        if (x > 0 && x < softKeyWidth + softKeyWidth / 2 && y < screenHeight && y > screenHeight - (softKeyHeight + softKeyHeight / 2)) {
            // 左软键
            pendingKey = 6;
            pointerX = -1;
            pointerY = -1;
            return;
        }
        if (x >= screenWidth - (softKeyWidth + softKeyWidth / 2) && x <= screenWidth && y >= screenHeight - (softKeyHeight + softKeyHeight / 2) && y <= screenHeight) {
            // 右软键
            pendingKey = 7;
            pointerX = -1;
            pointerY = -1;
            return;
        }
        // Anywhere else the coordinates are stored for the current state to read on its next
        // frame.
        pointerX = x;
        pointerY = y;
    }                
                
    /**
     * 触屏事件监听方法（放开）
     * @param x 当前事件的横坐标
     * @param y 当前事件的纵坐标
     */
    public final void pointerReleased(int x, int y) {
        pointerX = -1;
        pointerY = -1;
    }                

    /**
     * 游戏状态处理（切换主场景时）
     * @param nextState 目标场景
     */
    public final void changeState(int nextState) {
        // 进入新场景首次处理业务的准备
        stateEntered = true;
        // subState and pendingSetup are left unchanged. Callers that need a known sub-state call
        // setSubState right after, as the moves into states 11 and 31 do. The nulling below drops
        // shared images and helpers so each screen loads its own, while keyImage, tfImage,
        // backBuffer and levelMap are kept.
        state = nextState;
        // 释放场景切换空闲内存
        if (spriteAnim != null) {
            spriteAnim = null;
        }
        if (menuCursor != null) {
            menuCursor = null;
        }
        if (mainImage != null) {
            mainImage = null;
        }
        if (secondaryImage != null) {
            secondaryImage = null;
        }
        if (tertiaryImage != null) {
            tertiaryImage = null;
        }
        if (detailImage != null) {
            detailImage = null;
        }
        if (affirmImage != null) {
            affirmImage = null;
        }
        if (singleGameImage != null) {
            singleGameImage = null;
        }
        if (numberImage != null) {
            numberImage = null;
        }
        if (charImage != null) {
            charImage = null;
        }
        if (screenGraphics != null) {
            screenGraphics = null;
        }
        if (buttonPositions != null) {
            buttonPositions = null;
        }
        if (spareCoords != null) {
            spareCoords = null;
        }
        if (spriteAnims != null) {
            for (int i = 0; i < spriteAnims.length; i++) {
                spriteAnims[i] = null;
            }
            spriteAnims = null;
        }
        if (textLines != null) {
            textLines = null;
        }
        // Static buffers in TransitionEffects and Pager are cleared too, so state 17 creates its
        // colour buffer again and state 19 configures Pager again on every entry.
        if (TransitionEffects.colorBuffer != null) {
            TransitionEffects.colorBuffer = null;
        }
        if (Pager.items != null) {
            Pager.items = null;
        }
    }
    
    /**
     * 子状态处理（切换子场景时）
     * @param nextSubState
     */
    public final void setSubState(int nextSubState) {
        // Raises pendingSetup so the new sub-state's guarded setup runs on its next frame, and
        // drops cachedImage.
        pendingSetup = true;
        subState = nextSubState;
        if (cachedImage != null) {
            cachedImage = null;
        }
    }
    
    /**
     * 隐藏或关闭时调用
     */
    public final void hideNotify() {
        // Only a game in play is paused here. pauseStartMs marks the start of the pause, and
        // needBackBuffer tells state 17 that no game snapshot was taken. Sound stops in every
        // case.
        if (state == 11 
            && subState == 7
        ) {
            // 需要缓冲背景图
            needBackBuffer = true;
            // 暂停开始时间
            pauseStartMs = System.currentTimeMillis();
            // 进入游戏暂停界面
            changeState(17);
        }
        // 关闭音效
        SoundPlayer.stopAll();
    }
    
}
