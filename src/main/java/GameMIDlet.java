/*
 * Starts and runs the game. The constructor creates the canvas, makes it the current display, and
 * starts a thread running run(). That thread loops forever: it sleeps for frameDelay milliseconds,
 * then asks the canvas to repaint, and it counts ticks while the canvas is in its game state.
 * shutdown() ends the MIDlet through the stored instance.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * GameMIDlet - MIDlet 主入口类
 * 运行主线程，定时重绘游戏画布。
 */
public class GameMIDlet extends MIDlet implements Runnable {
    /** 游戏帧间隔时间（毫秒） */
    static short frameDelay = 50;
    /** 画布状态为7时累加的帧计数 */
    static int ticks = 0;
    /** 当前实例引用 */
    static GameMIDlet instance;

    /** 游戏画布 */
    GameCanvas canvas;
    /** 游戏主线程 */
    Thread gameThread;
    static int byteCounter;
    int forCounter;
    long longCounter;

    /**
     * 构造函数 - MIDlet入口点。
     * 初始化画布和游戏线程，启动主循环。
     */
    public GameMIDlet() {
        // 创建游戏画布
        this.canvas = new GameCanvas();
        // 保存实例引用
        instance = this;
        // 创建游戏主线程
        gameThread = new Thread(this);
        // 获取显示对象并设置画布
        Display display = Display.getDisplay(this);
        display.setCurrent(this.canvas);
        // 启动游戏线程
        gameThread.start();
    }

    /** MIDlet启动 - J2ME框架回调，此处无操作 */
    public void startApp() {
    }

    /** MIDlet暂停 - J2ME框架回调，此处无操作 */
    public void pauseApp() {
    }

    /** MIDlet销毁 - J2ME框架回调，此处无操作 */
    public void destroyApp(boolean unconditional) {
    }

    /**
     * 关闭游戏 - 销毁应用并通知框架。
     */
    public static void shutdown() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        // Once instance is cleared, a second shutdown() call throws NullPointerException, and
        // nothing here catches it.
        instance = null;
    }

    /**
     * 游戏主循环。
     * 画布状态为7时累加帧计数，并按帧间隔重绘画面；异常被忽略后继续循环。
     */
    public void run() {
        while (true) {
            try {
                if (GameCanvas.currentState == GameCanvas.STATE_GAME) {
                    ++ticks;
                }
                // With frameDelay at 50, the loop asks for about 20 repaints a second. repaint()
                // only queues a paint request, so the drawing happens later on the display thread,
                // not in this loop.
                Thread.sleep(frameDelay);
                this.canvas.repaint();
            } catch (Exception e) {
            }
        }
    }
}
