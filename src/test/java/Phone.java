import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Test helper: sets up MicroEmulator's device as its Headless launcher does, builds the MIDlet,
 * and paints it frame by frame through a Graphics that logs what reaches the screen.
 */
final class Phone {
    /** Physical keys, and the game directions they become on the turned picture */
    static final int GAME_LEFT = -1, GAME_RIGHT = -2, GAME_UP = -4, GAME_DOWN = -3, OK = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static GameMIDlet midlet;
    static GameCanvas canvas;
    private static Graphics buffer;
    private static Image screen;
    private static final List log = new ArrayList();

    private Phone() {
    }

    /** Builds the device and the MIDlet once, and again after a test has destroyed the MIDlet */
    static synchronized GameCanvas boot() throws Exception {
        // Rebuilding only when no MIDlet is alive lets every test class share one device;
        // synchronized keeps two classes from booting it at once.
        if (canvas == null || GameMIDlet.instance == null) {
            Headless headless = new Headless();
            // Headless holds its Common in a private field named "emulator", so reflection is the
            // way to run the launcher's device setup from a test.
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            List args = new ArrayList();
            // Record stores are kept in memory, so saves made by one test can be read back by
            // loadGame within the same run.
            args.add("--rms");
            args.add("memory");
            ((Common) field.get(headless)).initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            // A 240x320 image stands in for the display that paint draws on.
            screen = Image.createImage(240, 320);
            midlet = new GameMIDlet();
            canvas = midlet.canvas;
            // The canvas's own off-screen Graphics is kept so each frame can wrap it in a new
            // Recorder.
            buffer = canvas.graphics;
        }
        return canvas;
    }

    /** Picks a main menu item as a player does: game right to it, then OK */
    static void menu(int item) {
        // Item 0 is taken with OK alone; each further item costs one GAME_RIGHT.
        GameCanvas.changeState(GameCanvas.STATE_MAIN_MENU);
        for (int i = 0; i < item; i++) {
            keys(GAME_RIGHT);
        }
        keys(OK);
    }

    /** A random source that always draws 0: every story roll comes up, and the chat lines are the first set */
    static Random zeros() {
        // Only the no-argument nextInt() is replaced; every other draw still comes from the normal
        // generator.
        return new Random() {
            public int nextInt() {
                return 0;
            }
        };
    }

    /** Stands in a girl's room, as after OK on her in the lobby, with chat chosen */
    static void room(int girl) {
        GameCanvas.changeState(GameCanvas.STATE_GAME);
        // The girl is made current before the room state is entered.
        GameMain.current.variant = girl;
        GameMain.current.label = GameMain.characterNames[girl];
        GameMain.setState(GameMain.STATE_ROOM);
        canvas.game.selection = 0;
    }

    /** Enters a girl's room from the lobby, picks play, and paints until the deal is done and it is the player's turn */
    static MahjongGame match(int girl) {
        room(girl);
        keys(GAME_UP, OK);
        MahjongGame model = canvas.game.model;
        // Phase 2 or 33 counts as the player's turn. After 300 frames the model is returned in
        // whatever phase it reached, so a stuck deal cannot hang the test.
        for (int i = 0; i < 300 && model.phase != 2 && model.phase != 33; i++) {
            frame();
        }
        return model;
    }

    /** On the player's turn: gives the player a winning hand, lets the game offer the win, picks it in the claim menu and takes it */
    static void winRound(MahjongGame model) {
        model.players[0].reset();
        // This gives four runs (0-2, 3-5, 6-8, 9-11) and the pair 17, the same hand RulesTest
        // accepts as winning.
        int[] hand = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 17, 17};
        for (int i = 0; i < hand.length; i++) {
            model.addToHand(hand[i], 0);
        }
        model.setPhase(MahjongGame.STATE_PLAYER_CHECK, 0);
        frame();
        // This assumes the claim menu reaches index 4. If it never does, the loop does not end.
        while (model.menuIndex != 4) {
            keys(GAME_RIGHT);
        }
        keys(OK);
        frames(101);
    }

    static void keys(int... codes) {
        for (int i = 0; i < codes.length; i++) {
            // Only presses are sent, in order, with no releases.
            canvas.keyPressed(codes[i]);
        }
    }

    /** Paints one frame; returns what was drawn, one line a call, in drawing order */
    static String frame() {
        // The log is shared by every Recorder, so it is cleared to hold only this frame's calls.
        log.clear();
        // Wrapping the off-screen buffer as well logs drawing that reaches the screen only through
        // it.
        canvas.graphics = new Recorder(buffer);
        canvas.paint(new Recorder(screen.getGraphics()));
        StringBuffer lines = new StringBuffer();
        for (int i = 0; i < log.size(); i++) {
            lines.append(log.get(i)).append('\n');
        }
        return lines.toString();
    }

    static String frames(int count) {
        // With a count of 0 this returns the empty log; otherwise it returns only the last frame's
        // lines.
        String last = "";
        for (int i = 0; i < count; i++) {
            last = frame();
        }
        return last;
    }

    static int musicState() throws Exception {
        Field field = MenuMusic.class.getDeclaredField("player");
        field.setAccessible(true);
        // This throws if MenuMusic has no player yet.
        return ((Player) field.get(null)).getState();
    }

    /** Passes every call on to MicroEmulator's Graphics (which checks it) and logs it */
    static final class Recorder extends Graphics {
        private final Graphics target;

        Recorder(Graphics target) {
            this.target = target;
        }

        public void setColor(int color) {
            target.setColor(color);
        }

        public int getColor() {
            return target.getColor();
        }

        public void setFont(Font font) {
            target.setFont(font);
        }

        public Font getFont() {
            return target.getFont();
        }

        public void drawString(String text, int x, int y, int anchor) {
            log.add("text " + text);
            target.drawString(text, x, y, anchor);
        }

        public void fillRect(int x, int y, int width, int height) {
            // The colour is read from the target, so the log shows the colour the fill uses.
            log.add("fill " + target.getColor() + " " + x + "," + y + " " + width + "x" + height);
            target.fillRect(x, y, width, height);
        }

        public void drawRegion(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
            // The identity hash tells images apart within one run only; it changes between runs.
            log.add("image " + image.getWidth() + "x" + image.getHeight() + " #" + System.identityHashCode(image) + " transform " + transform + " at " + x + "," + y);
            target.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
        }
    }
}
