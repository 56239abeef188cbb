/*
 * Runs every screen of the app from one static state byte: paint picks a draw routine for
 * currentState each frame, and keyPressed picks a key handler for it. Drawing goes through
 * SpriteRenderer into a 320x240 off-screen image, which renderQueue and renderOverlay finish and
 * which is then copied to the device graphics, unless directPaint is set. Every screen change goes
 * through changeState, which saves the previous state and zeroes the shared stateTimer and
 * selectedIndex. Timed screens and paged screens all reuse those two statics. hideNotify and
 * showNotify stop the music and park the app on a resume prompt, which returns to the screen that
 * was interrupted.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import render.SpriteRenderer;

public final class GameCanvas extends Canvas {
	/**
	 * When true, paint draws onto the Graphics it is given, keyPressed skips the direction remap,
	 * and the final buffer copy is skipped. When false, all sprite drawing lands in buffer first.
	 */
	boolean directPaint = false;
    public static final int SCREEN_WIDTH = 320;
    public static final int SCREEN_HEIGHT = 240;
    /**
     * Font.getFont(face, style, size) with system face and plain style. Size 8 is SIZE_SMALL, 0 is
     * SIZE_MEDIUM and 16 is SIZE_LARGE.
     */
    protected static final Font SMALL_FONT = Font.getFont(0, 0, 8);
    protected static final Font DEFAULT_FONT = Font.getFont(0, 0, 0);
    protected static final Font LARGE_FONT = Font.getFont(0, 0, 16);
    /**
     * Raw key codes as keyPressed receives them. Navigation, soft and OK keys are negative, while
     * digit and star keys are compared as their character codes.
     */
    public static final int KEY_NAV_UP = -1;
    public static final int KEY_NAV_DOWN = -2;
    public static final int KEY_NAV_LEFT = -3;
    public static final int KEY_NAV_RIGHT = -4;
    public static final int KEY_SOFT_LEFT = -6;
    public static final int KEY_SOFT_RIGHT = -7;
    public static final int KEY_OK = -5;
    public static final int KEY_BACK = -11;
    public static final int KEY_EXTRA = -8;
    /**
     * Character code of '#'.
     */
    public static final byte HASH_KEY = 35;
    /**
     * State ids tested by paint and keyPressed. STATE_GAME_EXIT, STATE_SAVE_LOAD and
     * STATE_CLEAR_CONFIRM have no case in paint, so paint only flushes the render queue and copies
     * the buffer for them.
     */
    protected static final byte STATE_INTRO = -1;
    protected static final byte STATE_TITLE = 0;
    protected static final byte STATE_OPENING = 1;
    protected static final byte STATE_MAIN_MENU = 2;
    protected static final byte STATE_SUB_MENU = 3;
    protected static final byte STATE_SOUND_SETTINGS = 4;
    protected static final byte STATE_HELP = 5;
    protected static final byte STATE_ABOUT = 6;
    protected static final byte STATE_GAME = 7;
    protected static final byte STATE_GAME_EXIT = 8;
    protected static final byte STATE_GAME_RESULT = 9;
    protected static final byte STATE_SAVE_LOAD = 10;
    protected static final byte STATE_CLEAR_CONFIRM = 11;
    protected static final byte STATE_PHOTO_VIEW = 12;
    protected static final byte STATE_LOADING_A = 13;
    protected static final byte STATE_LOADING_B = 14;
    protected static final byte STATE_NEW_GAME_CONFIRM = 15;
    protected static final byte STATE_SOUND_PROMPT = 16;
    protected static final byte STATE_RESUME_PROMPT = 17;
    /**
     * Starts on the sound prompt, so the first paint asks whether to enable sound.
     */
    static byte currentState = STATE_SOUND_PROMPT;
    /**
     * Holds the state that was left by the last changeState call that really changed state. Sound
     * settings, help and about return to it.
     */
    static byte previousState = STATE_SOUND_PROMPT;
    /**
     * Holds previousState while the resume prompt is up, because entering the prompt overwrites
     * previousState. It is put back when the prompt is dismissed.
     */
    static byte resumePreviousState = STATE_SOUND_PROMPT;
    /**
     * Counts frames spent in the current state for the timed screens, and changeState resets it to
     * 0.
     */
    static int stateTimer = 0;
    /**
     * Shared cursor for whatever screen is showing: the menu slot, the help page or the
     * sound-settings row. changeState resets it to 0.
     */
    static int selectedIndex = 0;
    /**
     * Incremented once per paint and used as the clock for blinking, bobbing and wave effects.
     */
    public static int frameCounter = 0;
    boolean gameEnded = false;
    /**
     * While true, keys in STATE_GAME are not passed on to GameMain.
     */
    public static boolean inputLocked = false;
    GameMain game = new GameMain();
    MenuMusic music = new MenuMusic();
    /**
     * One flag per photo, matching selectedPhoto's range of 0..7. The new-game confirmation clears
     * them all.
     */
    static boolean[] photoUnlocked = new boolean[]{false, false, false, false, false, false, false, false};
    /**
     * Column index into image 27 for each main-menu slot, used as the label strip. The array
     * length also sets the wrap-around point for selection.
     */
    byte[] mainMenuItems = new byte[]{0, 1, 2, 3, 4, 5, 6};
    /**
     * Signed bounce offset for the selected menu item. Navigation sets it to +4 or -4, and the
     * menu draw routines shrink it back to 0.
     */
    byte menuSlide = 0;
    /**
     * Label column for each sub-menu slot. Slot positions, not these values, decide the action in
     * keyPressed.
     */
    byte[] subMenuItems = new byte[]{1, 3, 4, 5, 7};
    static Random random = new Random();
    boolean colorMode = false;
    /**
     * Off-screen target for all sprite drawing. Its size matches SCREEN_WIDTH x SCREEN_HEIGHT, and
     * paint copies it to the screen.
     */
    Image buffer = Image.createImage(320, 240);
    Graphics graphics = this.buffer.getGraphics();
    private static final String[] versionInfo = new String[]{"版本：V1.0", "开发：示例工作室"};
    /**
     * drawHelp shows these four lines per page. The 22 lines give (21 / 4) + 1 = 6 pages, and the
     * last page holds 2 lines.
     */
    static final String[] helpLines = new String[]{"菜单中：", "方向键和数字键2、4、", "6、8选择菜单，左软键、", "ok键确定。右软键返回。", "游戏中：", "左右键选择麻将牌，数字", "5键和ok键出牌。", "向上键调出技能菜单。", "向下键取消技能菜单。",
            "右软键调出当前玩家", "和对手的属性数据。", "在技能菜单界面:", "左右键选择技能，数字5", "键或者ok键使用技能。", "吃碰杠听胡界面：", "数字5键、ok键确定，", "向下键取消该界面。", "写真界面：左右键切换",
            "人物，开通的写真，按", "*键切换彩色和黑白。", "左软键:确定/呼出菜单", "右软键: 取消"};
    /**
     * Set by drawHelp on every frame and read by the help key handler for wrap-around, so it stays
     * 0 until help has been drawn once.
     */
    private int helpPageCount;
    boolean musicEnabled = true;
    boolean sfxEnabled = true;
    int selectedPhoto = 0;
    /**
     * Each row holds four shorts that drawSprite passes, in order, as the region arguments of
     * drawRegion on image 1. Rows are picked by the first field of a spriteDefs record.
     */
    static short[][] spriteRects = new short[][]{new short[]{0, 0, 98, 119}, new short[]{98, 32, 98, 16}, new short[]{142, 48, 53, 7}, new short[]{98, 0, 98, 32}, new short[]{0, 119, 72, 18}, new short[]{142, 55, 53, 35}, new short[]{142, 91, 53, 10}, new short[]{142, 104, 40, 10}, new short[]{143, 115, 40, 18}, new short[]{98, 48, 11, 95}, new short[]{109, 48, 11, 95}, new short[]{120, 48, 17, 92}, new short[]{137, 48, 2, 24}, new short[]{139, 48, 1, 44}, new short[]{137, 93, 5, 51}};
    /**
     * Each entry is a flat run of 5-short records. Field 0 picks a spriteRects row, fields 1 and 2
     * are x and y offsets from the anchored origin, and field 4 is the argument passed after the
     * region. For example, entry 5 draws rect 5 at offset (0,0) with 0 and at (53,0) with 1.
     */
    static short[][] spriteDefs = new short[][]{new short[]{0, 4, -23, 4, 0, 1, 4, -142, 4, 0, 1, 4, -7, 4, 2, 2, 0, 0, 53, 0, 2, 53, 0, 0, 1, 6, 53, -155, 0, 1, 6, 0, -155, 53, 0, 13, 2, -111, 103, 0, 13, 103, -111, 2, 0, 14, 0, -60, 101, 0, 14, 101, -60, 0, 0}, new short[]{0, 12, -23, 4, 0, 1, 12, -142, 4, 0, 1, 12, -7, 4, 2, 2, 8, 0, 53, 0, 2, 61, 0, 0, 1, 6, 61, -155, 0, 1, 6, 8, -155, 53, 0, 10, 0, -60, 103, 0, 10, 101, -60, 2, 0}, new short[]{0, 20, -23, 4, 0, 1, 20, -142, 4, 0, 1, 20, -7, 4, 2, 2, 16, 0, 53, 0, 2, 69, 0, 0, 1, 6, 69, -155, 0, 1, 6, 16, -155, 53, 0, 12, 17, -131, 103, 0, 12, 118, -131, 2, 0, 11, 0, -63, 105, 0, 11, 101, -63, 4, 0}, new short[]{0, 4, -23, 12, 0, 1, 4, -142, 12, 0, 1, 4, -7, 12, 2, 2, 0, 0, 61, 0, 2, 53, 0, 8, 1, 6, 53, -155, 8, 1, 6, 0, -155, 61, 0, 9, 2, -60, 101, 0, 9, 103, -60, 0, 0}, new short[]{3, 4, -39, 4, 0, 3, 4, -7, 4, 2, 6, 0, -68, 53, 0, 6, 53, -68, 0, 1, 2, 0, 0, 53, 0, 2, 53, 0, 0, 1, 14, 0, -20, 101, 0, 14, 101, -19, 0, 0}, new short[]{5, 0, 0, 53, 0, 5, 53, 0, 0, 1}, new short[]{4, 0, 0, 0, 0}, new short[]{7, 0, 0, 0, 0}, new short[]{8, 0, 0, 0, 0}};
    /**
     * Width and height pairs, one per spriteDefs entry, so 18 values make 9 pairs. drawSprite
     * reads them at spriteId*2 and spriteId*2+1 to anchor a sprite.
     */
    static short[] glyphSizes = new short[]{106, 165, 114, 165, 122, 165, 114, 165, 106, 78, 106, 35, 72, 18, 40, 10, 40, 18};
    // Sine of 0..90 degrees in 16.16 fixed point
    private static final int[] sinTable = new int[]{0, 1143, 2287, 3429, 4571, 5711, 6850, 7986, 9120, 10252, 11380, 12504, 13625, 14742, 15854, 16961, 18064, 19160, 20251, 21336, 22414, 23486, 24550, 25606, 26655, 27696, 28729, 29752, 30767, 31772, 32767, 33753, 34728, 35693, 36647, 37589, 38521, 39440, 40347, 41243, 42125, 42995, 43852, 44695, 45525, 46340, 47142, 47929, 48702, 49460, 50203, 50931, 51643, 52339, 53019, 53683, 54331, 54963, 55577, 56175, 56755, 57319, 57864, 58393, 58903, 59395, 59870, 60326, 60763, 61183, 61583, 61965, 62328, 62672, 62997, 63302, 63589, 63856, 64103, 64331, 64540, 64729, 64898, 65047, 65176, 65286, 65376, 65446, 65496, 65526, 65536};
    /**
     * Short constants whose value equals their suffix, 0 through 76.
     */
    public static final short SPRITE_ID_0 = (short) 0;
    public static final short SPRITE_ID_1 = (short) 1;
    public static final short SPRITE_ID_2 = (short) 2;
    public static final short SPRITE_ID_3 = (short) 3;
    public static final short SPRITE_ID_4 = (short) 4;
    public static final short SPRITE_ID_5 = (short) 5;
    public static final short SPRITE_ID_6 = (short) 6;
    public static final short SPRITE_ID_7 = (short) 7;
    public static final short SPRITE_ID_8 = (short) 8;
    public static final short SPRITE_ID_9 = (short) 9;
    public static final short SPRITE_ID_10 = (short) 10;
    public static final short SPRITE_ID_11 = (short) 11;
    public static final short SPRITE_ID_12 = (short) 12;
    public static final short SPRITE_ID_13 = (short) 13;
    public static final short SPRITE_ID_14 = (short) 14;
    public static final short SPRITE_ID_15 = (short) 15;
    public static final short SPRITE_ID_16 = (short) 16;
    public static final short SPRITE_ID_17 = (short) 17;
    public static final short SPRITE_ID_18 = (short) 18;
    public static final short SPRITE_ID_19 = (short) 19;
    public static final short SPRITE_ID_20 = (short) 20;
    public static final short SPRITE_ID_21 = (short) 21;
    public static final short SPRITE_ID_22 = (short) 22;
    public static final short SPRITE_ID_23 = (short) 23;
    public static final short SPRITE_ID_24 = (short) 24;
    public static final short SPRITE_ID_25 = (short) 25;
    public static final short SPRITE_ID_26 = (short) 26;
    public static final short SPRITE_ID_27 = (short) 27;
    public static final short SPRITE_ID_28 = (short) 28;
    public static final short SPRITE_ID_29 = (short) 29;
    public static final short SPRITE_ID_30 = (short) 30;
    public static final short SPRITE_ID_31 = (short) 31;
    public static final short SPRITE_ID_32 = (short) 32;
    public static final short SPRITE_ID_33 = (short) 33;
    public static final short SPRITE_ID_34 = (short) 34;
    public static final short SPRITE_ID_35 = (short) 35;
    public static final short SPRITE_ID_36 = (short) 36;
    public static final short SPRITE_ID_37 = (short) 37;
    public static final short SPRITE_ID_38 = (short) 38;
    public static final short SPRITE_ID_39 = (short) 39;
    public static final short SPRITE_ID_40 = (short) 40;
    public static final short SPRITE_ID_41 = (short) 41;
    public static final short SPRITE_ID_42 = (short) 42;
    public static final short SPRITE_ID_43 = (short) 43;
    public static final short SPRITE_ID_44 = (short) 44;
    public static final short SPRITE_ID_45 = (short) 45;
    public static final short SPRITE_ID_46 = (short) 46;
    public static final short SPRITE_ID_47 = (short) 47;
    public static final short SPRITE_ID_48 = (short) 48;
    public static final short SPRITE_ID_49 = (short) 49;
    public static final short SPRITE_ID_50 = (short) 50;
    public static final short SPRITE_ID_51 = (short) 51;
    public static final short SPRITE_ID_52 = (short) 52;
    public static final short SPRITE_ID_53 = (short) 53;
    public static final short SPRITE_ID_54 = (short) 54;
    public static final short SPRITE_ID_55 = (short) 55;
    public static final short SPRITE_ID_56 = (short) 56;
    public static final short SPRITE_ID_57 = (short) 57;
    public static final short SPRITE_ID_58 = (short) 58;
    public static final short SPRITE_ID_59 = (short) 59;
    public static final short SPRITE_ID_60 = (short) 60;
    public static final short SPRITE_ID_61 = (short) 61;
    public static final short SPRITE_ID_62 = (short) 62;
    public static final short SPRITE_ID_63 = (short) 63;
    public static final short SPRITE_ID_64 = (short) 64;
    public static final short SPRITE_ID_65 = (short) 65;
    public static final short SPRITE_ID_66 = (short) 66;
    public static final short SPRITE_ID_67 = (short) 67;
    public static final short SPRITE_ID_68 = (short) 68;
    public static final short SPRITE_ID_69 = (short) 69;
    public static final short SPRITE_ID_70 = (short) 70;
    public static final short SPRITE_ID_71 = (short) 71;
    public static final short SPRITE_ID_72 = (short) 72;
    public static final short SPRITE_ID_73 = (short) 73;
    public static final short SPRITE_ID_74 = (short) 74;
    public static final short SPRITE_ID_75 = (short) 75;
    public static final short SPRITE_ID_76 = (short) 76;

    /**
     * The buffer and its Graphics already exist from the field initializers when this body runs.
     * SpriteRenderer is told the 320x240 logical size before GameMain.loadGame.
     */
    public GameCanvas() {
        setFullScreenMode(true);
        SpriteRenderer.screenWidth = 320;
        SpriteRenderer.screenHeight = 240;
        GameMain.loadGame();
    }

    /**
     * previousState is only overwritten on a real change, so re-entering the current state keeps
     * the way back. The timer and the selection are always reset, so a caller that needs a nonzero
     * timer must set it after this call, as the clear-confirm handler does with 40.
     */
    public static void changeState(byte newState) {
        if (currentState != newState) {
            previousState = currentState;
            currentState = newState;
        }
        stateTimer = 0;
        selectedIndex = 0;
    }

    /**
     * x and y only reach drawPanel. Slots are 29 px wide and centred, so with 7 items the first
     * starts at (320 - 203) / 2 = 58 and slot i is at 58 + 29i.
     */
    private void drawMainMenu(int x, int y) {
        int i;
        drawPanel(x, y);
        for (i = 0; i < this.mainMenuItems.length; i++) {
            // The selected slot sits at y 120 plus twice menuSlide. Slots after it rise to 75 and
            // slots before it drop to 165.
            int y2 = (120 + (i == selectedIndex ? 0 : i > selectedIndex ? -45 : 45)) + (i == selectedIndex ? this.menuSlide * 2 : 0);
            drawMenuItem(((SCREEN_WIDTH - (this.mainMenuItems.length * 29)) / 2) + (i * 29), y2, this.mainMenuItems[i], i == selectedIndex);
        }
        // On every even frame the slide is negated and moved one step toward zero: 4 becomes -3,
        // then 2, then -1, then 0, a damped wobble of 8, -6, 4, -2 and 0 px. The != 0 check also
        // guards the division by Math.abs.
        if (this.menuSlide != 0 && frameCounter % 2 == 0) {
            this.menuSlide = (byte) (-this.menuSlide);
            this.menuSlide = (byte) (this.menuSlide - (this.menuSlide / Math.abs(this.menuSlide)));
        }
    }

    /**
     * Fills the background, then draws image 25 twice: anchored TOP|LEFT (20) at y and BOTTOM|LEFT
     * (36) at y + 240, with a different fourth argument each time, so the panel is built from both
     * ends of a 240-high screen.
     */
    public static void drawPanel(int x, int y) {
        SpriteRenderer.fillBackground(4798764);
        SpriteRenderer.drawImage(25, x, y, 0, 20, 2, 0);
        SpriteRenderer.drawImage(25, x, y + 240, 2, 36, 2, 0);
    }

    /**
     * The body region of image 26 is taken from source row 53 when selected and row 0 otherwise.
     * It is drawn bottom-anchored and then top-anchored at the same y, so it spans 53 px above and
     * 53 px below y. Connector strips are added at y - 53 and y + 53, then the label column row*19
     * of image 27.
     */
    private void drawMenuItem(int x, int y, int row, boolean selected) {
        SpriteRenderer.drawRegion(26, x, y, 0, selected ? 53 : 0, 29, 53, 0, 36, 0, 0);
        SpriteRenderer.drawRegion(26, x, y, 0, selected ? 53 : 0, 29, 53, 2, 20, 0, 0);
        SpriteRenderer.drawRegion(26, x + 11, y - 53, 29, 0, 6, 70, 0, 36, 0, 0);
        SpriteRenderer.drawRegion(26, x + 11, y + 53, 29, 0, 6, 70, 0, 20, 0, 0);
        SpriteRenderer.drawRegion(27, x + 5, y - 40, row * 19, 0, 19, 79, 0, 20, 1, 0);
    }

    /**
     * Same layout and slide decay as drawMainMenu, over 5 slots: the first starts at (320 - 145) /
     * 2 = 87.
     */
    private void drawSubMenu(int x, int y) {
        int i;
        drawPanel(x, y);
        for (i = 0; i < this.subMenuItems.length; i++) {
            int y2 = (120 + (i == selectedIndex ? 0 : i > selectedIndex ? -45 : 45)) + (i == selectedIndex ? this.menuSlide * 2 : 0);
            drawMenuItem(((SCREEN_WIDTH - (this.subMenuItems.length * 29)) / 2) + (i * 29), y2, this.subMenuItems[i], i == selectedIndex);
        }
        if (this.menuSlide != 0 && frameCounter % 2 == 0) {
            this.menuSlide = (byte) (-this.menuSlide);
            this.menuSlide = (byte) (this.menuSlide - (this.menuSlide / Math.abs(this.menuSlide)));
        }
    }

    /**
     * White screen with image 31 centred at anchor 3 (HCENTER|VCENTER) for frames 0..11, then
     * image 69. Once the timer passes 24 the state moves to the first loading bar.
     */
    private void drawIntroFade(Graphics g) {
        SpriteRenderer.fillBackground(16777215);
        if (stateTimer < 12) {
            SpriteRenderer.drawImage(31, 160, 120, 0, 3, 0, 0);
        } else {
            SpriteRenderer.drawImage(69, 160, 120, 0, 3, 0, 0);
        }
        stateTimer++;
        if (stateTimer > 24) {
            stateTimer = 0;
            changeState(STATE_LOADING_A);
        }
    }

    /**
     * An unlocked photo shows image 34 + selectedPhoto full screen, in colour or greyscale
     * depending on colorMode, which '*' toggles. A locked photo shows a text panel naming that
     * index's entries in GameMain.characterNames and skillNames, plus an n/8 counter.
     */
    public void drawPhotoInfo() {
        SpriteRenderer.fillBackground(0);
        if (photoUnlocked[this.selectedPhoto]) {
            if (this.colorMode) {
                SpriteRenderer.drawImage(34 + this.selectedPhoto, 0, 0, 0, 20, 2, 0);
            } else {
                SpriteRenderer.drawImageGrayscale(34 + this.selectedPhoto, 0, 0, 0, 20, 2, 0, null, null);
            }
        } else {
            drawPanel(0, 0);
            drawOutlinedText("写真说明", 160, 60, 11246188, 4456448, 17, 3, 0);
            drawOutlinedText("和" + GameMain.characterNames[this.selectedPhoto] + "好感三心，正确完", 55, 86, 11246188, 2236962, 20, 3, 0);
            drawOutlinedText("成剧情，学到技能" + GameMain.skillNames[this.selectedPhoto] + "。", 32, 112, 11246188, 2236962, 20, 3, 0);
            drawOutlinedText("五心开启写真！", 32, 138, 11246188, 2236962, 20, 3, 0);
            drawOutlinedText("<<" + (this.selectedPhoto + 1) + "/8>>", 160, 164, 11246188, 4456448, 17, 3, 0);
        }
        // Only the right soft key is shown, with label style 2.
        drawSoftKeys(0, 2);
    }

    /**
     * The background is bottom-anchored at y 240, then 61 two-pixel strips of image 18 are drawn
     * at rows 118..238, each shifted sideways by a sine wave. Strip i uses phase i*90 for i < 20
     * and i*360/7 after that, plus 10 degrees per frame.
     */
    public void drawTitle() {
        SpriteRenderer.drawImage(17, 0, 240, 0, 36, 2, 0);
        for (int i = 0; i < 61; i++) {
            // sinFixed returns 16.16 fixed point, so *2 >> 16 gives a shift of -2..2 px. For
            // example, strip 1 at frame 0 has phase 90, so 65536*2 >> 16 gives 2 px.
            SpriteRenderer.drawRegion(18, sinFixed(i * 360 / (i < 20 ? 4 : 7) + frameCounter * 10) * 2 >> 16, 118 + (i * 2), 0, i * 2, 226, 2, 0, 20, 1, 0);
        }
        // The prompt bobs between y 230, 229 and 228, stepping every 4 frames. Anchor 33 is
        // HCENTER|BOTTOM.
        drawOutlinedText("按任意键开始游戏", 160, 230 - ((frameCounter / 4) % 3), 0, 15114579, 33, 10, 0);
    }

    /**
     * The progress value is total = min(39, timer / 2). Segments 0..total/10 are drawn; finished
     * ones are 80 tall (8 + 72) and the last one is 8 + (total % 10) * 8. At timer 50, total is
     * 25, giving two full segments and one 48 tall.
     */
    public void drawLoadingBar() {
        SpriteRenderer.drawImage(72, 0, 240, 0, 36, 2, 0);
        int total = Math.min(39, stateTimer / 2);
        for (int i = 0; i <= total / 10; i++) {
            SpriteRenderer.drawRegion(74, 90 - (i * 20), 10, 60 - (i * 20), 0, 20, 8 + (total / 10 > i ? 72 : (total % 10) * 8), 0, 20, 3, 0);
        }
        stateTimer++;
        // The bar is full from timer 78, when total reaches 39, and the state moves to the second
        // loading screen once the timer passes 130.
        if (stateTimer > 130) {
            changeState(STATE_LOADING_B);
        }
    }

    /**
     * Same scheme as drawLoadingBar but along y in 20-unit steps, so at most two segments, each up
     * to 160 wide. At total 39 both are 160 (the second is 8 + 19 * 8). The title screen follows
     * once the timer passes 130.
     */
    public void drawLoadingComplete() {
        SpriteRenderer.drawImage(73, 0, 240, 0, 36, 2, 0);
        int total = Math.min(39, stateTimer / 2);
        for (int i = 0; i <= total / 20; i++) {
            SpriteRenderer.drawRegion(75, 80, 180 + (i * 20), 0, i * 20, 8 + (total / 20 > i ? 152 : (total % 20) * 8), 20, 0, 20, 3, 0);
        }
        stateTimer++;
        if (stateTimer > 130) {
            changeState(STATE_TITLE);
        }
    }

    protected void paint(Graphics g) {
    	// The graphics field is replaced with the device context, so the draws that follow and the
    	// queue flush go straight to the screen.
    	if( directPaint ){
        	graphics = g;	
    	}

        // Animations advance once per repaint, not by wall-clock time.
        frameCounter++;
        this.graphics.setFont(DEFAULT_FONT);
        switch (currentState) {
            case STATE_INTRO:
                drawIntroFade(this.graphics);
                break;
            case STATE_TITLE:
                drawTitle();
                break;
            case STATE_OPENING:
                drawOpening();
                break;
            case STATE_MAIN_MENU:
                drawMainMenu(0, 0);
                break;
            case STATE_SUB_MENU:
                drawSubMenu(0, 0);
                break;
            case STATE_SOUND_SETTINGS:
                drawSoundSettings();
                break;
            case STATE_HELP:
                drawHelp();
                break;
            case STATE_ABOUT:
                drawAbout();
                break;
            // GameMain is resumed and redrawn every frame. When gameEnded is set, currentState is
            // assigned directly, without changeState, so previousState, the timer and the
            // selection are kept.
            case STATE_GAME:
                this.game.onResume();
                this.game.updateScreen();
                if (this.gameEnded) {
                    currentState = STATE_GAME_RESULT;
                    break;
                }
                break;
            case STATE_GAME_RESULT:
                drawResultScreen(this.graphics);
                break;
            case STATE_PHOTO_VIEW:
                drawPhotoInfo();
                break;
            case STATE_LOADING_A:
                drawLoadingBar();
                break;
            case STATE_LOADING_B:
                drawLoadingComplete();
                break;
            case STATE_NEW_GAME_CONFIRM:
                drawPanel(0, 0);
                drawOutlinedText("将删除旧的存档，", 30, 68, 0, 15114579, 20, 1, 0);
                drawOutlinedText("你确认开始新游戏？", 30, 88, 0, 15114579, 20, 1, 0);
                drawSoftKeys(1, 2);
                break;
            // Both prompts draw with plain Graphics calls on g and return before the render-queue
            // flush and the buffer copy.
            case STATE_SOUND_PROMPT:
                g.setColor(4798764);
                g.fillRect(0, 0, 240, 320);
                g.setColor(15114579);
                g.drawString("是否开启声音？", 120, 160, 33);
                // Anchors 36 (BOTTOM|LEFT) and 40 (BOTTOM|RIGHT) put the yes and no labels in the
                // bottom corners, over the left and right soft keys that keyPressed treats as yes
                // and no.
                g.drawString("是", 2, 320, 36);
                g.drawString("否", 238, 320, 40);
                return;
            case STATE_RESUME_PROMPT:
                g.setColor(4798764);
                g.fillRect(0, 0, 240, 320);
                g.setColor(15114579);
                g.drawString("按任意键恢复游戏", 120, 160, 33);
                return;
        }
        // The draw calls made by the state routine above are flushed into this.graphics, followed
        // by the overlay.
        SpriteRenderer.renderQueue(this.graphics);
        SpriteRenderer.renderOverlay(this.graphics);
        if( !directPaint ){
        	SpriteRenderer.drawImageRegion(g, this.buffer, 0, 0, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 20, 4);
        }
    }

    /**
     * The timer is advanced first, so the game starts once it passes 32. A strip from source row
     * 13 is tiled at x 0, 104 and 208, and the row-0 strip slides in at 13 px per frame from x =
     * 13*timer - 104, reaching x 0 at timer 8. game.reset runs on every frame of this state.
     */
    private void drawOpening() {
        stateTimer++;
        if (stateTimer > 32) {
            changeState(STATE_GAME);
        }
        SpriteRenderer.fillBackground(0);
        SpriteRenderer.drawRegion(21, 0, 120, 0, 13, 104, 13, 0, 20, 0, 0);
        SpriteRenderer.drawRegion(21, 104, 120, 0, 13, 104, 13, 0, 20, 0, 0);
        SpriteRenderer.drawRegion(21, 208, 120, 0, 13, 104, 13, 0, 20, 0, 0);
        SpriteRenderer.drawRegion(21, (stateTimer * 13) - 104, 120, 0, 0, 104, 13, 0, 20, 1, 0);
        this.game.reset();
    }

    /**
     * A value of 0 hides a key, 1 picks label source row 12 and any other positive value picks row
     * 0. The left key is drawn at (320, 240) anchored BOTTOM|RIGHT (40), and the right key at
     * (320, 0) anchored TOP|RIGHT (24).
     */
    public static void drawSoftKeys(int left, int right) {
        if (left > 0) {
            SpriteRenderer.drawRegion(16, SCREEN_WIDTH, SCREEN_HEIGHT, 0, 24, 38, 23, 0, 40, 10, 0);
            SpriteRenderer.drawRegion(16, SCREEN_WIDTH, 237, 0, left == 1 ? 12 : 0, 38, 12, 0, 40, 11, 0);
        }
        if (right > 0) {
            SpriteRenderer.drawRegion(16, SCREEN_WIDTH, 0, 0, 24, 38, 23, 2, 24, 10, 0);
            SpriteRenderer.drawRegion(16, SCREEN_WIDTH, 3, 0, right == 1 ? 12 : 0, 38, 12, 0, 24, 11, 0);
        }
    }

    private void drawResultScreen(Graphics g) {
    }

    /**
     * Static text panel with only the right soft key. The about handler in keyPressed returns to
     * previousState on back or right soft.
     */
    private void drawAbout() {
        drawPanel(0, 0);
        drawOutlinedText("关于", 160, 46, 0, 15114579, 17, 1, 0);
        drawOutlinedText("示例软件（某市）", 60, 72, 0, 15114579, 20, 1, 0);
        drawOutlinedText("演示工作室", 60, 98, 0, 15114579, 20, 1, 0);
        drawOutlinedText("邮箱：service@mail.example", 60, 124, 0, 15114579, 20, 1, 0);
        drawOutlinedText("电话：000-00000000", 60, 150, 0, 15114579, 20, 1, 0);
        drawSoftKeys(0, 2);
    }

    /**
     * The text is drawn in outlineColor shifted one pixel left, right, up and down, then in
     * textColor on top, giving a 1-px outline for five draws per string. Callers here pass 17, 20
     * and 33 in the font slot, which equal HCENTER|TOP, TOP|LEFT and HCENTER|BOTTOM.
     */
    public static void drawOutlinedText(String text, int x, int y, int outlineColor, int textColor, int font, int align, int mode) {
        SpriteRenderer.drawText(text, x - 1, y, outlineColor, font, align, mode);
        SpriteRenderer.drawText(text, x + 1, y, outlineColor, font, align, mode);
        SpriteRenderer.drawText(text, x, y - 1, outlineColor, font, align, mode);
        SpriteRenderer.drawText(text, x, y + 1, outlineColor, font, align, mode);
        SpriteRenderer.drawText(text, x, y, textColor, font, align, mode);
    }

    private void drawHelp() {
        drawPanel(0, 0);
        drawSoftKeys(0, 2);
        int linesPerPage = 4;
        // The page count is recomputed on every frame: (22 - 1) / 4 + 1 = 6.
        this.helpPageCount = ((helpLines.length - 1) / linesPerPage) + 1;
        if (selectedIndex >= this.helpPageCount || selectedIndex < 0) {
            // Brings an out-of-range page back in range, for example -1 becomes (-1 + 6) % 6 = 5.
            // This only works for values within one page count of the valid range.
            selectedIndex = (selectedIndex + this.helpPageCount) % this.helpPageCount;
        }
        int startLine = selectedIndex * linesPerPage;
        drawOutlinedText("游戏帮助", 160, 46, 0, 15114579, 17, 10, 0);
        for (int i = 0; i < linesPerPage && startLine + i < helpLines.length; i++) {
            // Lines are placed at y 72, 98, 124 and 150, and the loop stops early on a short last
            // page.
            drawOutlinedText(helpLines[startLine + i], 25, 42 + (i * 26) + 30, 0, 15114579, 20, 10, 0);
        }
        drawOutlinedText("<<" + (selectedIndex + 1) + "/" + this.helpPageCount + ">>", 160, 192, 0, 15114579, 33, 10, 0);
    }

    /**
     * The music on/off indicator comes from source row 0 or 18 of image 33. When row 0 is
     * selected, every third frame the side arrows switch to the alternate 7-px source at x 8 and
     * nudge 1 px right and 2 px left.
     */
    private void drawSoundSettings() {
        drawPanel(0, 0);
        SpriteRenderer.drawRegion(33, 80, 120, 0, 0, 44, 18, 0, 3, 0, 0);
        SpriteRenderer.drawRegion(33, 220, 120, 44, this.musicEnabled ? 0 : 18, 19, 18, 0, 3, 0, 0);
        boolean selected = selectedIndex == 0 && frameCounter % 3 == 0;
        SpriteRenderer.drawRegion(43, 190 + (selected ? 1 : 0), 120, selected ? 8 : 0, 0, selected ? 7 : 8, 15, 0, 3, 0, 0);
        SpriteRenderer.drawRegion(43, 250 - (selected ? 2 : 0), 120, selected ? 8 : 0, 0, selected ? 7 : 8, 15, 1, 3, 0, 0);
        // Only the left soft key is shown, with label style 1.
        drawSoftKeys(1, 0);
    }

    public void keyPressed(int i) {
        switch( i ){
        // The star key toggles photo colour mode in every state and returns before the remap and
        // the per-state dispatch, so no handler ever sees it.
        case '*':
        	colorMode = !colorMode;
        	return;
        }
        // Remap direction and number keys when drawing through the off-screen buffer
        if( !directPaint ){
        	// Direction keys are turned a quarter turn (right to up, left to down, down to right,
        	// up to left), and keypad 2, 4, 6 and 8 follow the same pattern. Every handler below
        	// sees the remapped code, so a physical down press moves a menu selection right.
        	switch (i) {
	            case KEY_NAV_RIGHT:
	                i = KEY_NAV_UP;
	                break;
	            case KEY_NAV_LEFT:
	                i = KEY_NAV_DOWN;
	                break;
	            case KEY_NAV_DOWN:
	                i = KEY_NAV_RIGHT;
	                break;
	            case KEY_NAV_UP:
	                i = KEY_NAV_LEFT;
	                break;
	            case '2':
	                i = '4';
	                break;
	            case '4':
	                i = '8';
	                break;
	            case '6':
	                i = '2';
	                break;
	            case '8':
	                i = '6';
	                break;
        	}
        }
        switch (currentState) {
            case STATE_INTRO:
            	// Keys do not skip the intro; once the timer has reached 59 they only set it to
            	// 60.
            	if (stateTimer >= 59) {
            		stateTimer = 60;
                    return;
                }
                return;
            case STATE_TITLE:
                changeState(STATE_MAIN_MENU);
                break;
            // Confirm keys act on the slot: 0 opens the new-game confirmation, 1 the opening, 2
            // photos, 3 sound, 4 help, 5 about, and 6 calls GameMIDlet.shutdown. Left and right
            // wrap the selection and start the bounce.
            case STATE_MAIN_MENU:
                 switch (i) {
                    case KEY_SOFT_LEFT:
                    case KEY_OK:
                    case '5':
                        switch (selectedIndex) {
                            case 0:
                                changeState(STATE_NEW_GAME_CONFIRM);
                                return;
                            case 1:
                                changeState(STATE_OPENING);
                                return;
                            case 2:
                                changeState(STATE_PHOTO_VIEW);
                                return;
                            case 3:
                                changeState(STATE_SOUND_SETTINGS);
                                return;
                            case 4:
                                changeState(STATE_HELP);
                                return;
                            case 5:
                                changeState(STATE_ABOUT);
                                return;
                            case 6:
                                GameMIDlet.shutdown();
                                return;
                            default:
                                return;
                        }
                    case KEY_NAV_RIGHT:
                    case '6':
                        selectedIndex++;
                        if (selectedIndex >= this.mainMenuItems.length) {
                            selectedIndex = 0;
                        }
                        this.menuSlide = 4;
                        return;
                    case KEY_NAV_LEFT:
                    case '4':
                        selectedIndex--;
                        if (selectedIndex < 0) {
                            selectedIndex = this.mainMenuItems.length - 1;
                        }
                        this.menuSlide = -4;
                        return;
                    default:
                   	return;
                 }
            // Slot 0 returns to the game, slots 1..3 open settings, help and about, and slot 4
            // returns to the main menu. Left and right wrap over 5 slots and start the bounce.
            case STATE_SUB_MENU:
                switch (i) {
                    case KEY_SOFT_LEFT:
                    case KEY_OK:
                    case '5':
                        switch (selectedIndex) {
                            case 0:
                                changeState(STATE_GAME);
                                return;
                            case 1:
                                changeState(STATE_SOUND_SETTINGS);
                                return;
                            case 2:
                                changeState(STATE_HELP);
                                return;
                            case 3:
                                changeState(STATE_ABOUT);
                                return;
                            case 4:
                                changeState(STATE_MAIN_MENU);
                                return;
                            default:
                                return;
                        }
                    case KEY_NAV_RIGHT:
                    case '6':
                        selectedIndex++;
                        if (selectedIndex >= this.subMenuItems.length) {
                            selectedIndex = 0;
                        }
                        this.menuSlide = 4;
                        return;
                    case KEY_NAV_LEFT:
                    case '4':
                        selectedIndex--;
                        if (selectedIndex < 0) {
                            selectedIndex = this.subMenuItems.length - 1;
                        }
                        this.menuSlide = -4;
                        return;
                    default:
                	return;
                }
            // Back, left soft, OK and right soft all return to previousState. Left and right
            // toggle music on row 0, starting or stopping playback at once, or sound effects on
            // row 1. Up and down choose the row.
            case STATE_SOUND_SETTINGS:
                switch (i) {
                    case KEY_BACK:
                    case KEY_SOFT_LEFT:
                    case KEY_OK:
                        changeState(previousState);
                        return;
                    case KEY_SOFT_RIGHT:
                        changeState(previousState);
                        return;
                    case KEY_NAV_RIGHT:
                    case KEY_NAV_LEFT:
                    case '4':
                    case '6':
                        if (selectedIndex == 1) {
                            this.sfxEnabled = !this.sfxEnabled;
                            return;
                        }
                        this.musicEnabled = !this.musicEnabled;
                        if (this.musicEnabled) {
                            this.music.playMusic();
                            return;
                        } else {
                            this.music.stopMusic();
                            return;
                        }
                    case KEY_NAV_UP:
                    case '2':
                        selectedIndex = 0;
                        return;
                    case KEY_NAV_DOWN:
                    case '8':
                        selectedIndex = 1;
                        return;
                	default:
                		return;
                }
            // Pages wrap using the count from the last drawHelp call. Only the right soft key
            // leaves help.
            case STATE_HELP:
                switch (i) {
                    case KEY_SOFT_RIGHT:
                        changeState(previousState);
                        return;
                    case KEY_NAV_RIGHT:
                    case '6':
                                selectedIndex++;
                                if (selectedIndex >= this.helpPageCount) {
                                    selectedIndex = 0;
                                }
                        return;
                    case KEY_NAV_LEFT:
                    case '4':
                        selectedIndex--;
                        if (selectedIndex < 0) {
                            selectedIndex = this.helpPageCount - 1;
                        }
                        return;
                	default:
                	return;
                }
            case STATE_ABOUT:
                switch (i) {
                    case KEY_BACK:
                    case KEY_SOFT_RIGHT:
                        changeState(previousState);
                        return;
                	default:
                	return;
                }
            // The already remapped code is forwarded to GameMain unless input is locked.
            case STATE_GAME:
                if (!inputLocked) {
                    this.game.onKeyPressed(i);
                }
                return;
            case STATE_GAME_EXIT:
                changeState(STATE_MAIN_MENU);
                return;
            // gameEnded is cleared so the next paint of STATE_GAME does not jump straight back to
            // the result screen.
            case STATE_GAME_RESULT:
                switch (i) {
                    case KEY_SOFT_RIGHT:
                        changeState(STATE_GAME);
                        this.gameEnded = false;
                        return;
                	default:
                	return;
                }
            // The timer is set after changeState because changeState zeroes it. On the next frame
            // drawIntroFade raises it to 41, which is past 24, so the intro goes straight to the
            // first loading bar.
            case STATE_CLEAR_CONFIRM:
                switch (i) {
                    case KEY_SOFT_RIGHT:
                        changeState(STATE_INTRO);
                        stateTimer = 40;
                        return;
                    case KEY_SOFT_LEFT:
                    case KEY_OK:
                    case '5':
                        changeState(STATE_INTRO);
                        stateTimer = 40;
                        return;
                	default:
                	return;
                }
            // SpriteRenderer.releaseImages runs before each switch of selectedPhoto. The index
            // wraps within 0..7.
            case STATE_PHOTO_VIEW:
                switch (i) {
                    case KEY_SOFT_RIGHT:
                        changeState(STATE_MAIN_MENU);
                        return;
                    case KEY_NAV_RIGHT:
                    case '6':
                        SpriteRenderer.releaseImages();
                        this.selectedPhoto++;
                        if (this.selectedPhoto > 7) {
                            this.selectedPhoto = 0;
                        }
                        return;
                    case KEY_NAV_LEFT:
                    case '4':
                        SpriteRenderer.releaseImages();
                        this.selectedPhoto--;
                        if (this.selectedPhoto < 0) {
                            this.selectedPhoto = 7;
                        }
                        return;
                	default:
                	return;
                }
            // Confirming resets all progress: coins to 10000, hearts to 0, every unlock and photo
            // flag to false, and streak to 0. It then goes to the opening, whose draw resets the
            // game.
            case STATE_NEW_GAME_CONFIRM:
                switch (i) {
                    case KEY_SOFT_RIGHT:
                        changeState(STATE_MAIN_MENU);
                        return;
                    case KEY_SOFT_LEFT:
                    case KEY_OK:
                    case '5':
                        GameMain.coins = 10000;
                        for (int i3 = 0; i3 < GameMain.hearts.length; i3++) {
                            GameMain.hearts[i3] = 0;
                        }
                        for (int i4 = 0; i4 < GameMain.unlocked.length; i4++) {
                            GameMain.unlocked[i4] = false;
                        }
                        for (int i5 = 0; i5 < photoUnlocked.length; i5++) {
                            photoUnlocked[i5] = false;
                        }
                        GameMain.streak = 0;
                        changeState(STATE_OPENING);
                        return;
                	default:
                	return;
                }
            // Right soft turns music off, and the confirm keys turn it on and start playback. Both
            // go on to the intro.
            case STATE_SOUND_PROMPT:
                switch (i) {
                    case KEY_SOFT_RIGHT:
                        this.musicEnabled = false;
                        changeState(STATE_INTRO);
                        return;
                    case KEY_SOFT_LEFT:
                    case KEY_OK:
                    case '5':
                        this.musicEnabled = true;
                        this.music.playMusic();
                        changeState(STATE_INTRO);
                        return;
                	default:
                	return;
                }
            // Any key resumes, and music restarts only if it was enabled. changeState sets
            // previousState to the prompt itself, so the saved back target is restored afterwards.
            // For help opened from the main menu, help is shown again with main menu as its back
            // target and page 0 selected.
            case STATE_RESUME_PROMPT:
                if (this.musicEnabled) {
                    this.music.playMusic();
                }
                changeState(previousState);
                previousState = resumePreviousState;
                return;
        		default:
        		return;
        }
    }

    public void keyReleased(int i) {
        if( !directPaint ){
            switch (i) {
                case KEY_NAV_RIGHT:
                    int keyCode = KEY_NAV_UP;
                    break;
                case KEY_NAV_LEFT:
                    keyCode = KEY_NAV_DOWN;
                    break;
                case KEY_NAV_DOWN:
                    keyCode = KEY_NAV_RIGHT;
                    break;
                case KEY_NAV_UP:
                    keyCode = KEY_NAV_LEFT;
                    break;
                case '2':
                    keyCode = '4';
                    break;
                case '4':
                    keyCode = '8';
                    break;
                case '6':
                    keyCode = '2';
                    break;
                case '8':
                    keyCode = '6';
                    break;
            }        	
        }
    }

    /**
     * Anchor 3 centres the sprite on x and moves the origin down by half its height. Anchor 6
     * keeps x and moves it down the same way. Each 5-short record then draws its spriteRects
     * region from image 1 anchored BOTTOM|LEFT (36). Sprite 5 with anchor 3 at (160, 120) uses
     * size 106x78, giving an origin of (107, 159), and draws rect 5 there and at (160, 159).
     */
    public static void drawSprite(int x, int y, int spriteId, int anchor, int transform) {
        int ax = 0;
        int ay = 0;
        switch (anchor) {
            case 3:
                ax = x - (glyphSizes[spriteId * 2] / 2);
                ay = y + (glyphSizes[(spriteId * 2) + 1] / 2);
                break;
            case 6:
                ax = x;
                ay = y + (glyphSizes[(spriteId * 2) + 1] / 2);
                break;
        }
        for (int i = 0; i < spriteDefs[spriteId].length; i += 5) {
            SpriteRenderer.drawRegion(1, ax + spriteDefs[spriteId][i + 1], ay + spriteDefs[spriteId][i + 2], spriteRects[spriteDefs[spriteId][i]][0], spriteRects[spriteDefs[spriteId][i]][1], spriteRects[spriteDefs[spriteId][i]][2], spriteRects[spriteDefs[spriteId][i]][3], spriteDefs[spriteId][i + 4], 36, 1, transform);
        }
    }

    public static int sinFixed(int degree) {
        // Adding 3600 before % 360 keeps angles down to -3599 non-negative. The table covers only
        // 0..90, so the other quadrants are mirrored: 200 degrees gives -sinTable[20] = -22414.
        // The results range from -65536 to 65536.
        degree = (degree + 3600) % 360;
        if (degree <= 90) {
            degree = sinTable[degree];
        } else if (degree <= 180) {
            degree = sinTable[180 - degree];
        } else if (degree <= 270) {
            degree = -sinTable[degree - 180];
        } else {
            degree = -sinTable[360 - degree];
        }
        return degree;
    }

    public static int cosFixed(int degree) {
        // Uses cos(d) = sin(d + 90). For d above 270, d - 270 is the same angle as d + 90 - 360.
        // Worked example: cos 0 = sin 90 = 65536.
        degree = (degree + 3600) % 360;
        if (degree <= 270) {
            degree = sinFixed(degree + 90);
        } else {
            degree = sinFixed(degree - 270);
        }
        return degree;
    }

    /**
     * Music stays stopped here; only the resume prompt's key handler starts it again.
     */
    public void showNotify() {
        this.music.stopMusic();
        repaint();
    }

    /**
     * The back target is saved only when not already on the prompt. A second hide while the prompt
     * is up would otherwise overwrite it with the interrupted state and lose that state's own back
     * target.
     */
    public void hideNotify() {
        this.music.stopMusic();
        if (currentState != STATE_RESUME_PROMPT) {
            resumePreviousState = previousState;
        }
        changeState(STATE_RESUME_PROMPT);
        repaint();
    }
}
