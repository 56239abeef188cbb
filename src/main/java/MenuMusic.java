/*
 * Plays looping background MIDI from the /menu.mid resource through one shared static Player. The
 * constructor must run first to create that player. Until then player is null, and the static
 * play, stop and close methods do nothing.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * 菜单音乐播放器
 * 控制游戏主菜单背景音乐（menu.mid）的播放、循环和关闭。
 */
public final class MenuMusic {
    /** 音乐播放器实例 */
    private static Player player;
    static int stateFlag = 0;
    static int volume = 0;

    /**
     * 构造函数 - 加载menu.mid音乐文件并创建播放器。
     * 设置无限循环播放。
     */
    public MenuMusic() {
        // 从资源加载MIDI音乐流
        InputStream stream = this.getClass().getResourceAsStream("/menu.mid");

        try {
            // 创建MIDI播放器
            player = Manager.createPlayer(stream, "audio/midi");
            // 实现并预取
            player.realize();
            player.prefetch();
            // 设置无限循环
            player.setLoopCount(-1);
        } catch (Exception e) {
            // 创建失败时打印堆栈
            e.printStackTrace();
        }

    }

    /**
     * 播放菜单音乐
     * 先停止当前音乐，播放器不处于已启动状态（400）时再启动。
     */
    public static void playMusic() {
        stopMusic();

        try {
            // 400 is Player.STARTED in the MMAPI, so start() is called only on a player that is
            // not already running. A MediaException from start() is swallowed, which leaves the
            // music silent.
            if (player != null && player.getState() != 400) {
                player.start();
            }
        } catch (MediaException e) {
        }

    }

    /**
     * 停止菜单音乐
     */
    public static final void stopMusic() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (MediaException e) {
        }

    }

    /**
     * 关闭音乐播放器并释放资源
     */
    public static final void closePlayer() {
        if (player != null) {
            player.close();
        }
    }
}
