/*
 * Runs the brothel-and-mahjong flow around a MahjongGame match: a greeting, a portrait grid of
 * eight girls, a room, talk or scene prompts, story and heart screens, then matches. A static
 * state byte picks what updateScreen draws and what onKeyPressed does. setState resets the shared
 * animStep, textOffset and toggle on every change. The static current drawer, its variant index,
 * and the scene field carry the chosen character from the grid into scenes, matches and
 * checkUnlock. Coins, hearts, unlocked flags, the photo flags held by GameCanvas and streak are
 * written to and read from one RMS record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import render.SpriteRenderer;

/**
 * Only one instance is expected: the constructor publishes itself through the static instance
 * field, and the static key, save and load paths work on static fields.
 */
public final class GameMain {

    /**
     * Match engine. Before a match, players[1].score is seeded with the opponent's price, and
     * checkUnlock later compares both players' scores, dealer and repeatCount.
     */
    MahjongGame model;
    /**
     * The madam in the greeting and grid screens. Only its offsetY is changed here: STATE_GIRLS
     * slides it down and reset puts it back to 200.
     */
    SpriteDrawer madam = new SpriteDrawer(8, 59, 200, 1);

    /**
     * Character shown in the room, dialog, scene and match. variant indexes characterNames, prices
     * and hearts. Handlers move it to offsets (59,180) or (59,200) in the room and dialog and to
     * (160,195) for a match.
     */
    public static SpriteDrawer current = new SpriteDrawer(0, 59, 179, 1);
    protected static final byte STATE_MATCH = 0;
    protected static final byte STATE_GREETING = 1;
    protected static final byte STATE_GIRLS = 2;
    protected static final byte STATE_ROOM = 3;
    protected static final byte STATE_DIALOG = 4;
    protected static final byte STATE_SCENE = 5;
    protected static final byte STATE_STORY = 6;
    protected static final byte STATE_HEARTS_UP = 7;
    /**
     * The game starts on the greeting. reset also returns here, without going through setState.
     */
    public static byte state = STATE_GREETING;
    protected static final byte OPTION_NONE = (byte) 0;
    protected static final byte OPTION_FIRST = (byte) 1;
    protected static final byte OPTION_SECOND = (byte) 2;
    protected static final byte OPTION_THIRD = (byte) 3;
    protected static final byte OPTION_FOURTH = (byte) 4;
    protected static final byte OPTION_FIFTH = (byte) 5;
    protected static final byte OPTION_SIXTH = (byte) 6;
    protected static final byte OPTION_SEVENTH = (byte) 7;
    /**
     * Indices 0..7 are the girls picked with cursor. Higher indices are only reached through
     * enterCharacter, which swaps current.variant to 8, 9, 10, 11 or 13 for scenes.
     */
    static String[] characterNames = new String[]{
        "李香君", "陈圆圆", "柳如是", "卞玉京", "寇白门", "顾眉生", "马湘兰", "董小宛", "老鸨", "吴梅村", "侯方域", "钱谦益", "嫖客", "吴三桂"
    };
    static String[] skillNames = new String[]{
        "两情相悦", "倾国倾城", "阴差阳错", "神笔绘牌", "心有灵犀", "有钱有牌", "昏官腐判", "绝技厨刀"
    };
    /**
     * Starting score handed to players[1] when a match begins against that index, for example
     * 50000 against index 13.
     */
    public static int[] prices = new int[]{
        10000, 10000, 10000, 10000, 10000, 10000, 10000, 10000, 80000, 50000, 50000, 50000, 50000, 50000
    };

    /**
     * Affection per character index. enterCharacter tests for 3 and 4, scenes and checkUnlock add
     * one, and it is saved in that array order.
     */
    public static int[] hearts = new int[]{
        0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1
    };
    /**
     * Spent in scenes 2, 4, 6 and 7 and shown in the stats panel. It is persisted first in the
     * save record.
     */
    public static int coins = 10000;
    /**
     * One flag per girl 0..7. drawStory reads the flag for the current scene to choose between its
     * two texts, so handlers set it before switching to STATE_STORY.
     */
    public static boolean[] unlocked = new boolean[]{
        true, true, true, true, true, true, true, true
    };
    /**
     * Counts the 10000-coin payments in scene 7. At ten or more, each further payment unlocks
     * index 7 and adds a heart.
     */
    public static int streak = 0;

    /**
     * True only for matches started from a scene prompt, and false for matches started from the
     * room. checkUnlock requires it for scene 5, because variant 5 can also be fought from the
     * room.
     */
    boolean introShown = false;

    public static GameMain instance;
    /**
     * Builds the match model and stores this object in the static instance field for other classes
     * to use.
     */
    public GameMain() {
        model = new MahjongGame();
        instance = this;
    }

    /**
     * Four-step cycle for the room's idle sprite. updateScreen advances one step every 5 frames,
     * and step 1 shifts the sprite 8 pixels left.
     */
    byte[] armFrames = {0, 1, 0, 3};
    byte[] armOffsets = {0, -8, 0, 0};
    /**
     * Full-panel notice showing the current character's name and heart count, with one soft-key
     * label. Any key returns to the grid.
     */
    void drawHeartsUp() {
        GameCanvas.drawPanel(0, 0);
        GameCanvas.drawOutlinedText(characterNames[current.variant] + "好感上升为" + hearts[current.variant] + "颗心", 20, 78, 0, 0xE6A153, 20, 1, 0);
        GameCanvas.drawSoftKeys(1, 0);
    }

    /**
     * Heart positions relative to (110,69) on the room screen. The room draws one entry per heart
     * of the girl under the cursor.
     */
    int[][] offsets = new int[][]{{12, 0}, {35, 9}, {42, 31}, {24, 47}, {2, 60}};

    /**
     * Four lines of text chosen by scene. Scenes 1, 2, 4, 5, 6 and 7 pick one of two texts from
     * unlocked[scene]. Scene 6 tests the flag without negation, unlike the others. Scenes 8 and up
     * fall to the default text.
     */
    void drawStory() {
        GameCanvas.drawPanel(0, 0);
        switch (scene) {
            case 0:
                GameCanvas.drawOutlinedText("侯方域虽然输的很惨", 20, 38, 0, 0xE6A153, 20, 1, 0);
                GameCanvas.drawOutlinedText("但是李香君知道，", 20, 58, 0, 0xE6A153, 20, 1, 0);
                GameCanvas.drawOutlinedText("侯方域全部是为了她。", 20, 78, 0, 0xE6A153, 20, 1, 0);
                GameCanvas.drawOutlinedText("学得技能“两情相悦”", 20, 98, 0, 0xE6A153, 20, 1, 0);
                break;
            case 1:
                if (!unlocked[1]) {
                    GameCanvas.drawOutlinedText("我有的是钱，你等着，", 20, 38, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("我一会就拿钱来再和", 20, 58, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("你大战一夜。王爷我", 20, 78, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("就不信赢不了你！", 20, 98, 0, 0xE6A153, 20, 1, 0);
                } else {
                    GameCanvas.drawOutlinedText("吴三桂大惊:公子真神", 20, 38, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("人也！陈圆圆怕吴三桂", 20, 58, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("输不起，答应以技能", 20, 78, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("“倾国倾城”停止这场决斗。", 20, 98, 0, 0xE6A153, 20, 1, 0);
                }
                break;
            case 2:
                if (!unlocked[2]) {
                    GameCanvas.drawOutlinedText("公子到底是没钱还是，", 20, 38, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("不肯借我钱某人啊？也罢，", 20, 58, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("就凭爱柳这招“阴差", 20, 78, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("阳错”要赢10万也不难。", 20, 98, 0, 0xE6A153, 20, 1, 0);
                } else {
                    GameCanvas.drawOutlinedText("公子大恩钱某无以回报，", 20, 38, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("看公子是个麻将奇才。", 20, 58, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("这招“阴差阳错”请公子", 20, 78, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("笑纳。公子好走。 ", 20, 98, 0, 0xE6A153, 20, 1, 0);
                }
                break;
            case 3:
                GameCanvas.drawOutlinedText("吴梅村输了，卞玉京", 20, 38, 0, 0xE6A153, 20, 1, 0);
                GameCanvas.drawOutlinedText("对他是恨铁不成钢。", 20, 58, 0, 0xE6A153, 20, 1, 0);
                GameCanvas.drawOutlinedText("无奈，值得以技能抵债。", 20, 78, 0, 0xE6A153, 20, 1, 0);
                GameCanvas.drawOutlinedText("学得技能“神笔绘牌”", 20, 98, 0, 0xE6A153, 20, 1, 0);
                break;
            case 4:
                if (!unlocked[4]) {
                    GameCanvas.drawOutlinedText("奴家在公子心里不值一提，", 20, 38, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("也罢，奴家不怪公子。", 20, 58, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("奴家只能用“心有灵犀”", 20, 78, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("去换朱国弼先生了。", 20, 98, 0, 0xE6A153, 20, 1, 0);
                } else {
                    GameCanvas.drawOutlinedText("公子大恩奴家无以回报，", 20, 38, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("看公子是个麻将奇才。", 20, 58, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("这招“心有灵犀”请公子", 20, 78, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("笑纳。公子好走。 ", 20, 98, 0, 0xE6A153, 20, 1, 0);
                }
                break;
            case 5:
                if (!unlocked[5]) {
                    GameCanvas.drawOutlinedText("公子确实麻将技能超人，", 20, 38, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("怪只怪奴家技不如人", 20, 58, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("但愿公子能把一身才学", 20, 78, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("用于国家。为百姓造福。", 20, 98, 0, 0xE6A153, 20, 1, 0);
                } else {
                    GameCanvas.drawOutlinedText("公子居然故意让奴家三连", 20, 38, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("庄，公子今天为国家", 20, 58, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("捐献了不少钱，奴家教", 20, 78, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("公子一招“有钱有牌”！", 20, 98, 0, 0xE6A153, 20, 1, 0);
                }
                break;
            case 6:
                if (unlocked[6]) {
                    GameCanvas.drawOutlinedText("公子真是小气啊，也罢", 20, 38, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("奴家不会白要你的钱的。", 20, 58, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("这招“昏官腐判”公子也", 20, 78, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("许有些用处。公子看着给了。", 20, 98, 0, 0xE6A153, 20, 1, 0);
                } else {
                    GameCanvas.drawOutlinedText("公子真是大方，居然给奴家", 20, 38, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("这么多钱，等奴家官司赢", 20, 58, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("了定来答谢公子，10倍奉还。", 20, 78, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("公子你好走，奴家去官府了。", 20, 98, 0, 0xE6A153, 20, 1, 0);
                }
                break;
            case 7:
                if (!unlocked[7]) {
                    GameCanvas.drawOutlinedText("奴家不知道该怎么答谢", 20, 38, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("公子，公子的钱奴家", 20, 58, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("不会白拿的，总有一天", 20, 78, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("公子会知道奴家的苦心。", 20, 98, 0, 0xE6A153, 20, 1, 0);
                } else {
                    GameCanvas.drawOutlinedText("没有公子就没有奴家，", 20, 38, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("只要公子喜欢，要奴家", 20, 58, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("做什么都行，奴家祖传", 20, 78, 0, 0xE6A153, 20, 1, 0);
                    GameCanvas.drawOutlinedText("“绝技厨刀”公子跟我学吧。 ", 20, 98, 0, 0xE6A153, 20, 1, 0);
                }
                break;
            default:
                GameCanvas.drawOutlinedText("没想到公子果然有两手，", 20, 38, 0, 0xE6A153, 20, 1, 0);
                GameCanvas.drawOutlinedText("也罢也罢，这画是丫头刚来", 20, 58, 0, 0xE6A153, 20, 1, 0);
                GameCanvas.drawOutlinedText("我这里的时候卖身的证据。", 20, 78, 0, 0xE6A153, 20, 1, 0);
                GameCanvas.drawOutlinedText("被你赢去了。算赎身了吧！ ", 20, 98, 0, 0xE6A153, 20, 1, 0);
                break;
        }
    }

    /**
     * Scene prompt. The speaker name comes from characterNames[current.variant], so for scenes
     * 0..3 it is the swapped-in character, while the text in cachedText was fetched for the girl
     * before the swap.
     */
    void drawScenePrompt() {
        SpriteRenderer.instance.drawImage(24, 0, 0, 0, 20, 0, 0);
        SpriteRenderer.instance.drawImage(5, 0, 240, 0, 36, 2, 0);
        drawDialog(characterNames[current.variant], CharacterText.cachedText, 5, 182, 0);
        current.draw(1);
        // The choice buttons only appear once the whole text has been shown
        if (CharacterText.cachedText.length() <= linesPerPage * lineLength - 3 || textOffset != 0) {
            // Draws two buttons at x 50 and 270. The one whose index equals toggle takes the
            // highlighted source row 0 instead of 20, and the icon region differs by button.
            for (int i = 0; i < 2; ++i) {
                SpriteRenderer.instance.drawRegion(6, i == 0 ? 50 : 270, 120, 0, toggle == i ? 0 : 20, 66, 20, 0, 3, 2, 1);
                SpriteRenderer.instance.drawRegion(6, i == 0 ? 50 : 270, 120, i == 0 ? 0 : 37, 66, 13, 13, 0, 3, 3, 1);
            }
        }
    }

    /**
     * With lineLength 8, one page holds 16 characters of name plus text. The paging checks compare
     * against 16 - 3 = 13, which is the text that fits on the first page after a three-character
     * name.
     */
    int linesPerPage = 2;
    /**
     * Page index for the dialog text. Key handlers move it from 0 to 1 only, so at most two pages
     * are shown.
     */
    static int textOffset = 0;
    /**
     * Frame counter for the intro and room animations. It advances every second GameCanvas frame,
     * and setState sets it back to 0.
     */
    static int animStep = 0;

    /**
     * Only STATE_MATCH has work here: it forwards to model.tick(). Other states ignore the call.
     */
    public void onResume() {
        switch (state) {
            case STATE_MATCH:
                model.tick();
                break;
        }
    }

    /**
     * Room button index, flipped between 0 and 1. A value of 1 starts a match, and any other value
     * goes to enterCharacter.
     */
    byte selection = 0;

    /**
     * Stats overlay for a match. It draws the portrait, the dealer label, the heart icons, the
     * opponent's score, coins and the repeat count.
     */
    public void drawStatsPanel() {
        GameCanvas.drawPanel(0, 0);
        GameCanvas.drawSoftKeys(0, 2);
        // Girls 0..7 take their portrait from image 14, laid out 4 per row, and their name strip
        // from spriteRects[15 + variant]. Indices 8 and up use image 15, laid out 3 per row, and
        // bodyRects[variant - 8]. For example, variant 10 gives column 2, row 0.
        if (current.variant < 8) {
            SpriteRenderer.instance.drawRegion(14, 36, 64, (current.variant % 4) * 40, (current.variant / 4) * 36, 40, 36, 0, 20, 1, 0);
            // When model.dealer is 0 the generic strip spriteRects[14] is drawn. Otherwise the
            // opponent's own name strip is drawn.
            if (model.dealer == 0) {
                SpriteRenderer.instance.drawRegion(70, 81, 139, spriteRects[14], 0, 20, 1, 0);
            } else {
                SpriteRenderer.instance.drawRegion(70, 81, 139, spriteRects[15 + current.variant], 0, 20, 1, 0);
            }
            SpriteRenderer.instance.drawRegion(70, 37, 104, spriteRects[15 + current.variant], 0, 20, 1, 0);

        } else {
            SpriteRenderer.instance.drawRegion(15, 36, 64, ((current.variant - 8) % 3) * 40, ((current.variant - 8) / 3) * 36, 40, 36, 0, 20, 1, 0);
            if (model.dealer == 0) {
                SpriteRenderer.instance.drawRegion(70, 81, 139, spriteRects[14], 0, 20, 1, 0);
            } else {
                SpriteRenderer.instance.drawRegion(71, 81, 139, bodyRects[current.variant - 8], 0, 20, 1, 0);
            }
            SpriteRenderer.instance.drawRegion(71, 37, 104, bodyRects[current.variant - 8], 0, 20, 1, 0);
        }

        SpriteRenderer.instance.drawRegion(70, 84, 64, spriteRects[13], 0, 20, 1, 0);
        SpriteRenderer.instance.drawRegion(70, 36, 139, spriteRects[10], 0, 20, 1, 0);
        SpriteRenderer.instance.drawRegion(70, 36, 161, spriteRects[12], 0, 20, 1, 0);
        SpriteRenderer.instance.drawRegion(70, 147, 139, spriteRects[11], 0, 20, 1, 0);
        SpriteRenderer.instance.drawRegion(70, 84, 93, spriteRects[24], 0, 20, 1, 0);
        // Hearts are spaced 23 pixels apart starting at x = 129.
        for (int i = 0; i < hearts[current.variant]; ++i) {
            SpriteRenderer.instance.drawImage(22, 99 + i * 23 + 30, 89, 0, 20, 1, 0);

        }
        // All three numbers are drawn right-aligned at the given x. The score and coins are
        // zero-padded to 9 digits and the repeat count to 2.
        drawNumber(70, model.players[1].score, 201, 75, spriteRects, 0, 9, 1, 0);
        drawNumber(70, coins, 183, 173, spriteRects, 0, 9, 1, 0);
        drawNumber(70, model.repeatCount, 201, 152, spriteRects, 0, 2, 1, 0);
    }

    /**
     * Which of the two scene-prompt buttons is highlighted, 0 or 1. handleSceneKey flips it with
     * the direction keys.
     */
    static int toggle = 0;

    /**
     * Draws one rectangle from a resource. frame is handed to drawRegion whole, and drawNumber
     * reads its third entry as the width.
     */
    public static void drawSprite(int res, int x, int y, int[] frame, int layer, int mode) {
        SpriteRenderer.instance.drawRegion(res, x, y, frame, 0, 36, layer, mode);
    }

    // Draws the digits from right to left, padding with zeros up to the given digit count
    public static void drawNumber(int res, int value, int x, int y, int[][] frames, int gap,
            int digits, int layer, int mode) {
        // Draws the last digit at x, then recurses leftward by that digit's width plus gap. For
        // example, value 5 with digits 3 draws 5, then 0, then 0, giving "005". A value with more
        // digits than requested still prints every digit, because the value / 10 branch ignores
        // the count.
        drawSprite(res, x, y, frames[value % 10], layer, mode);
        digits = digits - 1;
        // digits was already decremented, so zero padding stops once the requested width is
        // reached.
        if (value / 10 > 0) {
            drawNumber(res, value / 10, x - frames[value % 10][2] - gap, y, frames, gap, digits, layer, mode);
        } else if (digits > 0) {
            drawNumber(res, 0, x - frames[value % 10][2] - gap, y, frames, gap, digits, layer, mode);
        }
    }

    /**
     * Per-frame drawing for the current state. The match state either shows the stats overlay or
     * lets model.tickDelay() run the match frame.
     */
    public void updateScreen() {
        switch (state) {
            case STATE_MATCH:
                if (showingStats) {
                    drawStatsPanel();
                } else {
                    SpriteRenderer.instance.setColor(0x1e2439);
                    model.tickDelay();
                }
                break;
            case STATE_DIALOG:
                SpriteRenderer.instance.drawImage(24, 0, 0, 0, 20, 0, 0);
                SpriteRenderer.instance.drawImage(5, 0, 240, 0, 36, 2, 0);
                drawDialog(current.label, CharacterText.cachedText, 5, 182, 0);
                current.draw(0);
                break;
            case STATE_STORY:
                drawStory();
                break;
            case STATE_HEARTS_UP:
                drawHeartsUp();
                break;
            case STATE_GREETING:
                SpriteRenderer.instance.drawImage(24, 0, 0, 0, 20, 0, 0);
                SpriteRenderer.instance.drawImage(5, 0, 240, 0, 36, 2, 0);
                drawDialogText("老鸨", "这位公子进来喝杯茶，听支小曲吧……", 5, 182, 0, 11);
                madam.draw(1);
                break;
            case STATE_GIRLS:
                SpriteRenderer.instance.drawImage(24, 0, 0, 0, 20, 0, 0);
                // The madam and the greeting box slide down 10 pixels a frame, from 200 after
                // reset to 240, which takes four frames. Only then does the grid appear.
                if (madam.offsetY >= 240) {
                    // animStep 0 and 1 draw the grid's opening sprite frames 7 and 8. Once it
                    // reaches 2, onKeyPressed starts accepting grid keys.
                    if (animStep < 2) {

                        for (int i = 0; i < 8; ++i) {
                            GameCanvas.drawSprite(234 + ((i % 2) * 50), 22 + ((i / 2) * 44), 7 + animStep, 3, 0);
                        }
                        if (GameCanvas.frameCounter % 2 == 0) {
                            animStep = animStep + 1;
                        }
                    } else {
                        // Portrait i sits in column i / 4 (x 234 or 284) and row i % 4 (y 22 + 44
                        // * row). The cursor cell takes its image from resource 14 instead of 13.
                        for (int i = 0; i < 8; ++i) {
                            SpriteRenderer.instance.drawRegion(cursor == i ? 14 : 13, 234 + ((i / 4) * 50), 22 + ((i % 4) * 44), (i % 4) * 40, (i / 4) * 36, 40, 36, 0, 3, 2, 1);
                        }
                    }
                } else {
                    madam.offsetY = madam.offsetY + 10;
                    SpriteRenderer.instance.drawImage(5, 0, madam.offsetY + 40, 0, 36, 2, 0);
                    drawDialogText("老鸨", "这位公子进来喝杯茶，听支小曲吧……", 5, madam.offsetY - 10, 0, 11);
                }
                madam.draw(1);
                break;
            case STATE_ROOM:
                SpriteRenderer.instance.setColor(0xffffff);
                // Room entry animation. animStep 0..1 shows the picked portrait, 2..4 shows sprite
                // frames 8, 7 and 6, and 5..10 moves the sprite toward (59,120). Steps 11 and
                // later show the room.
                if (GameCanvas.frameCounter % 2 == 0) {
                    animStep++;
                }
                if (animStep < 2) {
                    SpriteRenderer.instance.drawRegion(13, 234 + ((cursor / 4) * 50), 22 + ((cursor % 4) * 44), (cursor % 4) * 40, (cursor / 4) * 36, 40, 36, 0, 3, 2, 1);
                } else if (animStep < 5) {
                    GameCanvas.drawSprite(194 + ((cursor / 4) * 50), 22 + ((cursor % 4) * 44), 10 - animStep, 3, 0);
                } else if (animStep < 11) {
                    // The sprite moves linearly over five steps. For example, cursor 5 (column 1,
                    // row 1) starts at (184,66). At animStep 7, x = 184 - 125 * 2 / 5 = 134 and y
                    // = 66 - (-54 * 2) / 5 = 87, with integer division truncating toward zero.
                    GameCanvas.drawSprite((134 + ((cursor / 4) * 50)) - (((134 + ((cursor / 4) * 50)) - 59) * (animStep - 5)) / 5,
                            (22 + ((cursor % 4) * 44)) - (((22 + ((cursor % 4) * 44)) - 120) * (animStep - 5)) / 5, 10 - animStep, 3, 0);
                } else {
                    // animStep is held at 11 so it cannot keep growing while the room stays open.
                    animStep = 11;
                    GameCanvas.drawSprite(5 + armOffsets[(GameCanvas.frameCounter / 5) % 4], 120, armFrames[(GameCanvas.frameCounter / 5) % 4], 6, 0);
                    SpriteRenderer.instance.drawImage(23, 110, 69, 0, 20, 1, 2);
                    for (int i = 0; i < hearts[cursor]; ++i) {
                        SpriteRenderer.instance.drawImage(22, 110 + offsets[i][0], 69 + offsets[i][1], 0, 20, 1, 2);
                    }
                    // Two room buttons. The one equal to selection is highlighted, and their label
                    // regions come from source rows 53 and 40.
                    for (int i = 0; i < 2; ++i) {
                        SpriteRenderer.instance.drawRegion(6, 240, 10 + (i * 21), 0, selection == i ? 0 : 20, 66, 20, 0, 20, 2, 1);
                        SpriteRenderer.instance.drawRegion(6, 255, i == 0 ? 14 : 35, i == selection ? 0 : 37, 53 - i * 13, 37, 13, 0, 20, 3, 1);
                    }
                    // Name strips from image 32. Each girl's row starts at cursor * 15.
                    SpriteRenderer.instance.drawRegion(32, 110, 232, 0, cursor * 15, 82, 15, 0, 36, 3, 1);
                    SpriteRenderer.instance.drawRegion(32, 146, 217, 82, cursor * 15, 61, 15, 0, 36, 3, 1);
                    current.draw(0);
                }
                break;
            case STATE_SCENE:
                this.drawScenePrompt();
                break;
        }
    }

    /**
     * Name-strip rectangles in image 71 for character indices 8..13, looked up with variant - 8.
     */
    int[][] bodyRects = {{0, 0, 28, 14}, {28, 0, 38, 14}, {66, 0, 38, 14}, {0, 14, 38, 14}, {39, 14, 26, 14}, {66, 14, 38, 14}};
    /**
     * While true during a match, updateScreen draws the stats panel instead of running
     * model.tickDelay.
     */
    public static boolean showingStats = false;
    /**
     * Rectangles in image 70. Entries 0..9 are the digit glyphs that drawNumber selects by digit
     * value. Entries 10..14 and 24 are labels, and 15..22 are the name strips for girls 0..7.
     */
    static int[][] spriteRects = new int[][]{{35, 3, 8, 11}, {43, 3, 7, 11}, {50, 3, 8, 11},
    {58, 3, 8, 11}, {66, 3, 8, 11}, {74, 3, 8, 11},
    {82, 3, 8, 11}, {90, 3, 8, 11}, {98, 3, 8, 11},
    {106, 3, 8, 11}, {0, 0, 35, 14}, {0, 14, 36, 14},
    {0, 28, 62, 14}, {36, 15, 37, 13}, {82, 28, 27, 14},
    {41, 56, 41, 14}, {82, 56, 41, 14}, {0, 56, 41, 14},
    {0, 42, 41, 14}, {41, 70, 41, 14}, {41, 42, 41, 14},
    {0, 70, 41, 14}, {82, 42, 41, 14}, {82, 70, 28, 14},
    {82, 14, 37, 14}};

    /**
     * Every state change goes through here, apart from reset, so animations restart, dialogs open
     * on page 0 and the prompt highlight starts on button 0.
     */
    public static void setState(byte newState) {
        state = newState;
        animStep = 0;
        textOffset = 0;
        toggle = 0;
    }

    /**
     * Uses the instance lineLength of 8. The greeting calls drawDialogText directly with 11.
     */
    public void drawDialog(String name, String text, int x, int y, int layer) {
        drawDialogText(name, text, x, y, layer, lineLength);
    }
    int lineLength = 8;

    /**
     * Joins name and text into one string so the name takes up part of the first line. Each page
     * shows up to linesPerPage lines of lineLength characters, starting at character 16 *
     * textOffset with the default sizes.
     */
    public void drawDialogText(String name, String text, int x, int y, int layer, int lineLength) {
        // The name is drawn twice, once with a 1-pixel offset on the layer below, so it gets a
        // shadow. Each text line below repeats this.
        SpriteRenderer.instance.drawText(name + "：", x, y, 4535122, 20, layer + 1, 2);
        SpriteRenderer.instance.drawText(name + "：", x + 1, y + 1, 10257005, 20, layer, 2);
        String line = name + text;
        int length = line.length();
        int start = linesPerPage * lineLength * textOffset;
        // The line count is capped by the characters left. For a 3-character name and 20
        // characters of text (length 23), page 0 draws characters 3..8 and 8..16, and page 1 draws
        // 16..23.
        for (int col = 0; col < linesPerPage && col < (1 + (length - start) / lineLength); col++) {
            int end = Math.min(start + (1 + col) * lineLength, length);
            // On the first line of the first page, the name's characters are skipped and the text
            // starts 24 pixels per name character to the right.
            if (col == 0 && textOffset == 0) {
                SpriteRenderer.instance.drawText(line.substring(name.length(), end), x + ((col == 0) ? name.length() * 24 : 0), y + col * 26, 0, 20, layer + 1, 2);
                SpriteRenderer.instance.drawText(line.substring(name.length(), end), x + ((col == 0) ? name.length() * 24 : 0) + 1, y + col * 22 + 1, 10257005, 20, layer, 2);
            } else {
                SpriteRenderer.instance.drawText(line.substring(start + col * lineLength, end), x + ((col == 0) ? name.length() * 24 : 0), y + col * 26, 0, 20, layer + 1, 2);
                SpriteRenderer.instance.drawText(line.substring(start + col * lineLength, end), x + ((col == 0) ? name.length() * 24 : 0) + 1, y + col * 26 + 1, 10257005, 20, layer, 2);
            }
        }
    }

    /**
     * Returns to the greeting with the madam back at offsetY 200, so the slide-down plays again,
     * and clears the match repeat count.
     */
    public void reset() {
        madam.offsetY = 200;
        state = STATE_GREETING;
        model.repeatCount = 0;
    }
    /**
     * Selected grid cell 0..7. It becomes current.variant when a girl is chosen and is used for
     * the room animation and name strip.
     */
    public static int cursor = 0;

    /**
     * Removes the whole store. When the store does not exist, RMS throws, and the exception is
     * printed and ignored.
     */
    public static void deleteRecord() {
        try {
            RecordStore.deleteRecordStore("qhby");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the store, creating it if absent. Failures are printed and leave recordStore
     * unchanged.
     */
    private static void openRecord() {
        try {
            recordStore = RecordStore.openRecordStore("qhby", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static RecordStore recordStore;

    /**
     * Replaces the save. Deleting the store and recreating it means the new store holds exactly
     * one record, which RMS numbers 1. Exceptions from writing or adding propagate, and the
     * callers here discard them.
     */
    public static void saveGame() throws Exception {
        deleteRecord();
        openRecord();
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(arrayOutputStream);

        // Record layout: coins int, one int per hearts entry, one boolean per unlocked entry, one
        // boolean per photo entry, then the streak int. loadGame must read in exactly this order
        // and with the same array lengths.
        dataOutputStream.writeInt(coins);
        for (int i = 0; i < hearts.length; ++i) {
            dataOutputStream.writeInt(hearts[i]);
        }
        for (int i = 0; i < unlocked.length; ++i) {
            dataOutputStream.writeBoolean(unlocked[i]);
        }
        for (int i = 0; i < GameCanvas.photoUnlocked.length; ++i) {
            dataOutputStream.writeBoolean(GameCanvas.photoUnlocked[i]);
        }
        dataOutputStream.writeInt(streak);

        byte[] records = arrayOutputStream.toByteArray();
        arrayOutputStream.close();
        dataOutputStream.close();
        recordStore.addRecord(records, 0, records.length);
        recordStore.closeRecordStore();
    }

    /**
     * Restores the saved fields from record 1 and returns true. On any exception, such as a newly
     * created empty store with no record 1 or a short record, it closes the store and returns
     * false. Fields read before the failure keep their loaded values.
     */
    public static boolean loadGame() {
        openRecord();
        try {
            ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(recordStore.getRecord(1));
            DataInputStream dataInputStream = new DataInputStream(arrayInputStream);
            coins = dataInputStream.readInt();
            for (int i = 0; i < hearts.length; ++i) {
                hearts[i] = dataInputStream.readInt();
            }
            for (int i = 0; i < unlocked.length; ++i) {
                unlocked[i] = dataInputStream.readBoolean();

            }
            for (int i = 0; i < GameCanvas.photoUnlocked.length; ++i) {
                GameCanvas.photoUnlocked[i] = dataInputStream.readBoolean();
            }
            streak = dataInputStream.readInt();
            arrayInputStream.close();
            dataInputStream.close();
            recordStore.closeRecordStore();
            return true;
        } catch (Exception e) {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException ex) {
            }
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Key handling per state. 50, 52, 53, 54 and 56 are the MIDP KEY_NUM2, 4, 5, 6 and 8 codes,
     * handled together with the negative codes that each branch lists.
     */
    public void onKeyPressed(int keyCode) {
        switch (state) {
            case STATE_MATCH:

                // During a match, -6 leaves for GameCanvas's sub menu, and every other key goes to
                // the match model.
                if (keyCode == -6) {
                    GameCanvas.changeState(GameCanvas.STATE_SUB_MENU);
                } else {
                    model.handleKey(keyCode);
                }

                break;
            case STATE_GREETING:
                setState(STATE_GIRLS);
                break;
            case STATE_GIRLS:
                // Grid keys are ignored until the opening animation has set animStep to 2.
                if (animStep == 2) {
                    switch (keyCode) {
                        case -6:
                        case -5:
                        case 53:
                            setState(STATE_ROOM);
                            // Copies the cursor into the shared current drawer. The room and later
                            // states read variant and label from there.
                            current.variant = cursor;
                            current.label = characterNames[cursor];
                            current.offsetX = 59;
                            current.offsetY = 180;
                            break;
                        case -3:
                        case 52:
                        case -4:
                        case 54:
                            // Adding 4 modulo 8 moves to the other column in the same row. For
                            // example, 1 becomes 5 and 6 becomes 2.
                            cursor = (cursor + 4) % 8;
                            break;
                        case -2:
                        case 56:
                            cursor = (cursor + 1) % 8;
                            break;
                        case -1:
                        case 50:
                            // Adding 7 modulo 8 steps back one cell, so 0 wraps to 7.
                            cursor = (cursor + 7) % 8;
                            break;
                        case -7:
                            GameCanvas.changeState(GameCanvas.STATE_MAIN_MENU);
                            break;
                    }
                }
                break;
            case STATE_ROOM:
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 53:
                        if (selection != 1) {
                            enterCharacter();
                        } else {
                            setState(STATE_MATCH);
                            current.offsetX = 160;
                            current.offsetY = 195;
                            model.resetPlayerStates();
                            // A room match starts with the opponent's score set to that girl's
                            // price.
                            model.players[1].score = prices[current.variant];
                            // Marks this as a room match, so checkUnlock's scene 5 rule cannot
                            // fire for it.
                            introShown = false;
                        }
                        break;
                    case -2:
                    case 56:
                    case -1:
                    case 50:
                        selection = (byte) ((selection + 1) % 2);
                        break;
                    case -7:
                        setState(STATE_GIRLS);
                        break;
                }
                break;
            case STATE_DIALOG:
                switch (keyCode) {
                    case -7:
                        setState(STATE_ROOM);
                        current.offsetY = 180;
                        break;
                    case -5:
                    case -2:
                    case -1:
                    case 50:
                    case 53:
                    case 56:
                        // A text longer than 13 characters takes two pages. The first confirm only
                        // turns the page, and the second returns to the grid.
                        if (CharacterText.cachedText.length() > linesPerPage * lineLength - 3 && textOffset == 0) {
                            textOffset++;
                            break;
                        }
                        setState(STATE_GIRLS);
                        current.offsetY = 180;
                        break;
                }
                break;
            case STATE_SCENE:
                handleSceneKey(keyCode);
                break;
            case STATE_STORY:
                setState(STATE_GIRLS);
                break;
            case STATE_HEARTS_UP:
                setState(STATE_GIRLS);
                break;
        }
    }

    /**
     * Scene chosen by enterCharacter. It stays set after the scene ends, so checkUnlock also tests
     * current.variant to tell that a match belongs to the scene.
     */
    int scene = 0;

    /**
     * Chooses what talking to the girl in current.variant leads to. At 3 or 4 hearts a scene
     * prompt opens when randomBelow(10) returns 0. Otherwise a plain speech line is fetched into
     * CharacterText.cachedText for STATE_DIALOG.
     */
    public void enterCharacter() {
        current.offsetX = 59;
        current.offsetY = 200;
        // Three-heart scenes use the girl's index as the scene number. The prompt text is fetched
        // before any variant swap.
        if (hearts[current.variant] == 3 && MahjongGame.randomBelow(10) == 0) {
            switch (current.variant) {
                case 0:
                    CharacterText.cachedText = CharacterText.getPromptText(current.variant, hearts[current.variant]);
                    setState(STATE_SCENE);
                    // For scenes 0..3 the opponent changes to another index (10, 13, 11 or 9). The
                    // following match then uses that index's price, and checkUnlock recognises it
                    // by that variant.
                    current.variant = 10;
                    scene = 0;
                    break;
                case 1:
                    CharacterText.cachedText = CharacterText.getPromptText(current.variant, hearts[current.variant]);
                    setState(STATE_SCENE);
                    current.variant = 13;
                    scene = 1;
                    break;
                case 2:
                    CharacterText.cachedText = CharacterText.getPromptText(current.variant, hearts[current.variant]);
                    setState(STATE_SCENE);
                    current.variant = 11;
                    scene = 2;
                    break;
                case 3:
                    CharacterText.cachedText = CharacterText.getPromptText(current.variant, hearts[current.variant]);
                    setState(STATE_SCENE);
                    current.variant = 9;
                    scene = 3;
                    break;
                // Scenes 4..7 keep the girl as current.variant. These scenes are settled in
                // handleSceneKey rather than by a match.
                case 4:
                    CharacterText.cachedText = CharacterText.getPromptText(current.variant, hearts[current.variant]);
                    setState(STATE_SCENE);

                    scene = 4;

                    break;
                case 5:
                    CharacterText.cachedText = CharacterText.getPromptText(current.variant, hearts[current.variant]);
                    setState(STATE_SCENE);

                    scene = 5;

                    break;
                case 6:
                    CharacterText.cachedText = CharacterText.getPromptText(current.variant, hearts[current.variant]);
                    setState(STATE_SCENE);

                    scene = 6;

                    break;
                case 7:
                    CharacterText.cachedText = CharacterText.getPromptText(current.variant, hearts[current.variant]);
                    setState(STATE_SCENE);

                    scene = 7;

                    break;

            }
        } else if (hearts[current.variant] == 4 && MahjongGame.randomBelow(10) == 0) {
            // Four-heart scenes are numbered 8 + girl index and swap the opponent to index 8. For
            // example, girl 3 gives scene 11, and a later win unlocks photo 3.
            CharacterText.cachedText = CharacterText.getPromptText(current.variant, hearts[current.variant]);
            setState(STATE_SCENE);

            scene = current.variant + 8;

            current.variant = 8;
        } else {
            // setState runs after cachedText is set, so textOffset is 0 when the new text is first
            // drawn.
            CharacterText.cachedText = CharacterText.getSpeechLine(current.variant, hearts[current.variant]);
            setState(STATE_DIALOG);
        }

    }

    /**
     * Handles keys on the scene prompt. Every branch first pages long text, flips toggle with the
     * left/right codes, and returns to the room on -7. Scenes 0, 1, 3, 5 and 8 and up offer a
     * match. Scenes 2, 4, 6 and 7 settle with coins and go straight to the story screen.
     */
    void handleSceneKey(int key) {
        switch (scene) {
            case 1:
            case 5:
            case 0:
            case 3:
                switch (key) {
                    case -6:
                    case -5:
                    case 53:
                        if (CharacterText.cachedText.length() > linesPerPage * lineLength - 3 && textOffset == 0) {
                            textOffset++;
                            break;
                        }
                        // Button 0 starts the match against the swapped-in variant. Button 1
                        // declines and returns to the grid.
                        if (toggle != 1) {
                            setState(STATE_MATCH);
                            current.offsetX = 160;
                            current.offsetY = 195;
                            model.resetPlayerStates();
                            model.players[1].score = prices[current.variant];
                            // Lets checkUnlock accept scene 5 outcomes for this match.
                            introShown = true;
                        } else {
                            setState(STATE_GIRLS);
                            current.offsetY = 180;

                        }
                        break;
                    case -4:
                    case 54:
                    case -3:
                    case 52:
                        // 1 & ~toggle flips between 0 and 1. ~0 is -1, so 1 & -1 = 1, and ~1 is
                        // -2, so 1 & -2 = 0.
                        toggle = 1 & ~(toggle);
                        break;
                    case -7:
                        setState(STATE_ROOM);
                        current.offsetY = 180;

                        break;
                }
                break;
            case 4:
            case 2:
                switch (key) {
                    case -6:
                    case -5:
                    case 53:
                        if (CharacterText.cachedText.length() > linesPerPage * lineLength - 3 && textOffset == 0) {
                            textOffset++;
                            break;
                        }
                        // Paying only happens on button 0 with at least 100000 coins. Either way
                        // the story screen follows, and unlocked[scene] picks which text it shows.
                        if (toggle == 0 && coins >= 100000) {
                            coins -= 100000;
                            unlocked[scene] = true;
                        }
                        current.offsetY = 180;
                        setState(STATE_STORY);

                        // The heart is added and saved whether or not payment happened. Save
                        // errors are swallowed.
                        hearts[scene]++;
                        try {
                            GameMain.saveGame();
                        } catch (Exception ex) {

                        }
                        break;
                    case -4:
                    case 54:
                    case -3:
                    case 52:
                        toggle = 1 & ~(toggle);
                        break;
                    case -7:
                        setState(STATE_ROOM);
                        current.offsetY = 180;

                        break;
                }
                break;
            case 6:
                switch (key) {
                    case -6:
                    case -5:
                    case 53:
                        if (CharacterText.cachedText.length() > linesPerPage * lineLength - 3 && textOffset == 0) {
                            textOffset++;
                            break;
                        }
                        // This scene always takes 100000 coins, leaving 0 if fewer are held. Only
                        // button 1 sets the unlocked flag.
                        coins -= 100000;
                        if (coins < 0) {
                            coins = 0;
                        }
                        if (toggle == 1) {
                            unlocked[scene] = true;
                        }
                        current.offsetY = 180;
                        setState(STATE_STORY);

                        hearts[scene]++;
                        try {
                            GameMain.saveGame();
                        } catch (Exception ex) {

                        }
                        break;
                    case -4:
                    case 54:
                    case -3:
                    case 52:
                        toggle = 1 & ~(toggle);
                        break;
                    case -7:
                        setState(STATE_ROOM);
                        current.offsetY = 180;

                        break;
                }
                break;
            case 7:
                switch (key) {
                    case -6:
                    case -5:
                    case 53:
                        if (CharacterText.cachedText.length() > linesPerPage * lineLength - 3 && textOffset == 0) {
                            textOffset++;
                            break;
                        }
                        // Button 0 with at least 10000 coins pays 10000 and counts toward streak.
                        // Saving only happens on that path.
                        if (toggle == 0 && coins >= 10000) {
                            coins -= 10000;
                            // The pre-increment counts this payment, so the tenth payment is the
                            // first to unlock and add a heart.
                            if (++streak >= 10) {
                                unlocked[scene] = true;
                                hearts[scene]++;
                            }
                            try {
                                GameMain.saveGame();
                            } catch (Exception ex) {
                            }
                        }
                        current.offsetY = 180;
                        setState(STATE_STORY);

                        break;
                    case -4:
                    case 54:
                    case -3:
                    case 52:
                        toggle = 1 & ~(toggle);
                        break;
                    case -7:
                        setState(STATE_ROOM);
                        current.offsetY = 180;

                        break;
                }
                break;
            // Four-heart scenes (8 and up) behave like the match-offering scenes above.
            default:
                switch (key) {
                    case -6:
                    case -5:
                    case 53:
                        if (CharacterText.cachedText.length() > linesPerPage * lineLength - 3 && textOffset == 0) {
                            textOffset++;
                            break;
                        }
                        if (toggle != 1) {
                            setState(STATE_MATCH);
                            current.offsetX = 160;
                            current.offsetY = 195;
                            model.resetPlayerStates();
                            model.players[1].score = prices[current.variant];
                            introShown = true;
                        } else {
                            setState(STATE_GIRLS);
                            current.offsetY = 180;

                        }
                        break;
                    case -4:
                    case 54:
                    case -3:
                    case 52:
                        toggle = 1 & ~(toggle);
                        break;
                    case -7:
                        setState(STATE_ROOM);
                        current.offsetY = 180;

                        break;
                }
                break;
        }
    }

    /**
     * Settles scene matches. Each branch requires the swapped-in variant, so matches from the room
     * leave scene progress untouched. A result adds a heart, saves and shows the story. Scenes 2,
     * 4, 6 and 7 are settled in handleSceneKey instead.
     */
    void checkUnlock() {
        switch (scene) {
            case 0:
                // Succeeds once the opponent (index 10) has no score left.
                if (current.variant == 10 && model.players[1].score <= 0) {
                    hearts[0]++;
                    unlocked[0] = true;
                    try {
                        GameMain.saveGame();
                    } catch (Exception ex) {
                    }
                    setState(STATE_STORY);
                }
                break;
            case 1:
                // Ends when the opponent runs out or players[0] reaches 800. The heart is added
                // either way, but only the 800 path sets unlocked[1].
                if (current.variant == 13 && (model.players[1].score <= 0 || model.players[0].score >= 800)) {
                    hearts[1]++;
                    if (model.players[0].score >= 800) {
                        unlocked[1] = true;
                    }
                    try {
                        GameMain.saveGame();
                    } catch (Exception ex) {
                    }
                    setState(STATE_STORY);
                }
                break;
            // These scenes never start a match, so there is nothing to settle here.
            case 2:
            case 4:
            case 6:
            case 7:
                break;
            case 3:
                // Succeeds once opponent index 9 has no score left.
                if (current.variant == 9 && model.players[1].score <= 0) {
                    hearts[3]++;
                    unlocked[3] = true;
                    try {
                        GameMain.saveGame();
                    } catch (Exception ex) {
                    }
                    setState(STATE_STORY);
                }
                break;
            case 5:
                // Ends when the opponent runs out, or when the opponent has been dealer with
                // repeatCount of at least 3. The unlocked flag is only set when the opponent still
                // has score, which is the repeat-dealer path.
                if (introShown && current.variant == 5 && (model.players[1].score <= 0 || model.repeatCount >= 3 && model.dealer == 1)) {
                    hearts[5]++;
                    if (model.players[1].score > 0) {
                        unlocked[5] = true;
                    }
                    try {
                        GameMain.saveGame();
                    } catch (Exception ex) {
                    }
                    setState(STATE_STORY);
                }

                break;
            default:
                // A win against index 8 unlocks photo scene - 8 and adds a heart for that girl.
                // For example, scene 11 credits girl 3.
                if (current.variant == 8 && model.players[1].score <= 0) {
                    GameCanvas.photoUnlocked[scene - 8] = true;
                    hearts[scene - 8]++;
                    try {
                        GameMain.saveGame();
                    } catch (Exception ex) {
                    }
                    setState(STATE_STORY);
                }
                break;
        }
    }
}
