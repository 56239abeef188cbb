/*
 * Drives the game the way a player does, through the Phone helper: each test puts the static state
 * of GameCanvas, GameMain and MahjongGame where it needs it, sends key codes to the canvas, paints
 * frames, and checks both the state numbers and the logged drawing lines. Those lines come from
 * Phone's Recorder as "text …", "fill …" and "image WxH #id transform t at x,y". The device and
 * MIDlet are built once for the class, and the static game state carries over between tests, so
 * every test sets the fields it reads itself.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** One test for each job of the game, run the way a player runs it: keys in, frames out. */
public class JobsTest {
    /**
     * The javax.microedition.media.Player STARTED state, which musicState is compared against to
     * tell whether the menu music is playing.
     */
    private static final int STARTED = 400;

    @BeforeClass
    public static void boot() throws Exception {
        // Phone.boot builds the device only when there is no canvas or the MIDlet was destroyed,
        // so repeated calls cost nothing.
        Phone.boot();
    }

    @After
    public void cleanUp() {
        // Some tests swap in Phone.zeros() or a seeded Random; a fresh source here stops the next
        // test from inheriting those rolls.
        GameCanvas.random = new Random();
        // Switches the stats panel off in case a test stops with it still showing over the table.
        GameMain.showingStats = false;
    }

    private static GameCanvas canvas() {
        return Phone.canvas;
    }

    private static void keys(int... codes) {
        Phone.keys(codes);
    }

    private static String frame() {
        return Phone.frame();
    }

    private static int state() {
        return GameCanvas.currentState;
    }

    @Test
    public void startAsksForSoundThenRunsIntroLoadingAndTitleToMenu() throws Exception {
        GameCanvas.changeState(GameCanvas.STATE_SOUND_PROMPT);
        assertTrue(frame().contains("text 是否开启声音？"));
        // The left soft key accepts sound, so music is switched on and the player is started.
        keys(Phone.LEFT_SOFT);
        assertTrue(canvas().musicEnabled);
        assertEquals(STARTED, Phone.musicState());
        boolean loadingA = false;
        boolean loadingB = false;
        // Paints until the title screen, state 0, appears. Along the way it notes whether loading
        // states 13 and 14 went by. The 400-frame cap makes a run that never reaches the title
        // fail the assertion instead of hanging.
        for (int i = 0; i < 400 && state() != 0; i++) {
            frame();
            loadingA |= state() == 13;
            loadingB |= state() == 14;
        }
        assertTrue(loadingA && loadingB);
        String title = frame();
        assertTrue(title.contains("text 按任意键开始游戏"));
        // the 320x240 picture is laid on the 240x320 screen turned a quarter clockwise
        assertTrue(title.contains("image 320x240") && title.trim().endsWith("transform 5 at 0,0"));
        // Any key on the title screen opens the main menu, state 2.
        keys('7');
        assertEquals(2, state());

        // Second case: the music is on and the right soft key declines sound, which turns it off
        // and gives state -1.
        canvas().musicEnabled = true;
        GameCanvas.changeState(GameCanvas.STATE_SOUND_PROMPT);
        keys(Phone.RIGHT_SOFT);
        assertFalse(canvas().musicEnabled);
        assertEquals(-1, state());
    }

    @Test
    public void mainMenuCyclesSevenItemsBothWays() {
        GameCanvas.changeState(GameCanvas.STATE_MAIN_MENU);
        // Seven presses from item 0 wrap back to 0, and one left press from 0 wraps to 6.
        for (int i = 0; i < 7; i++) {
            keys(Phone.GAME_RIGHT);
        }
        assertEquals(0, GameCanvas.selectedIndex);
        keys(Phone.GAME_LEFT);
        assertEquals(6, GameCanvas.selectedIndex);
        // From 6, two more left presses reach item 4. The '5' key picks it like OK does, giving
        // the help state 5, the same state menu(4) reaches.
        keys(Phone.GAME_LEFT, Phone.GAME_LEFT, '5');
        assertEquals(5, state());
    }

    @Test
    public void newGameConfirmResetsProgressAndRunsOpeningIntoLobby() {
        // Non-default progress values, so both a kept save and a reset one can be seen.
        GameMain.coins = 5;
        GameMain.hearts[2] = 4;
        GameMain.unlocked[1] = true;
        GameCanvas.photoUnlocked[3] = true;
        GameMain.streak = 7;
        // Item 0 first shows the warning that the old save will be deleted.
        Phone.menu(0);
        assertTrue(frame().contains("text 将删除旧的存档，"));
        // Cancelling goes back to the menu with the coins untouched.
        keys(Phone.RIGHT_SOFT);
        assertEquals(2, state());
        assertEquals(5, GameMain.coins);

        Phone.menu(0);
        // Confirming resets coins to 10000 and clears hearts, skills, photos and streak before the
        // opening, state 1, starts.
        keys(Phone.OK);
        assertEquals(10000, GameMain.coins);
        assertEquals(0, GameMain.hearts[2]);
        assertFalse(GameMain.unlocked[1]);
        assertFalse(GameCanvas.photoUnlocked[3]);
        assertEquals(0, GameMain.streak);
        assertEquals(1, state());
        // 34 frames of the opening bring the game state 7, with GameMain in state 1, the madam's
        // greeting.
        Phone.frames(34);
        assertEquals(7, state());
        assertEquals(1, GameMain.state);
        assertTrue(frame().contains("text 这位公子进来喝杯茶"));
    }

    @Test
    public void continueRunsOpeningIntoLobbyWithSavedProgress() throws Exception {
        // Save, clear, then load, so the values checked afterwards come from the record store and
        // not from leftover fields.
        GameMain.coins = 4321;
        GameMain.hearts[1] = 2;
        GameMain.saveGame();
        GameMain.coins = 0;
        GameMain.hearts[1] = 0;
        assertTrue(GameMain.loadGame());
        Phone.menu(1);
        assertEquals(1, state());
        Phone.frames(34);
        assertEquals(7, state());
        assertEquals(1, GameMain.state);
        assertEquals(4321, GameMain.coins);
        assertEquals(2, GameMain.hearts[1]);
    }

    private static String photo(String frame) {
        // The identity hash identifies the 320x240 Image object drawn unturned. Returns null when
        // no photo was drawn, as on a locked page.
        Matcher m = Pattern.compile("image 320x240 #(\\d+) transform 0").matcher(frame);
        return m.find() ? m.group(1) : null;
    }

    @Test
    public void albumShowsHowToOpenLockedPhotosAndOpenOnesInGreyOrColour() {
        // All eight photos are locked, so each page shows how to open its photo instead.
        for (int i = 0; i < 8; i++) {
            GameCanvas.photoUnlocked[i] = false;
        }
        canvas().selectedPhoto = 0;
        canvas().colorMode = false;
        Phone.menu(2);
        assertEquals(12, state());
        String locked = frame();
        assertTrue(locked.contains("text 和李香君好感三心，正确完"));
        assertTrue(locked.contains("text 成剧情，学到技能两情相悦。"));
        assertTrue(locked.contains("text <<1/8>>"));
        assertNull(photo(locked));
        keys(Phone.GAME_RIGHT);
        assertTrue(frame().contains("text <<2/8>>"));
        // From page 2, two left presses wrap round to page 8.
        keys(Phone.GAME_LEFT, Phone.GAME_LEFT);
        String last = frame();
        assertTrue(last.contains("text 和董小宛好感三心，正确完") && last.contains("text <<8/8>>"));

        // Opening the photo while its page is shown: the next frame draws the picture in place of
        // the hint.
        GameCanvas.photoUnlocked[7] = true;
        String grey = frame();
        assertFalse(grey.contains("写真说明"));
        // Two frames draw the same grey Image object, so the picture stays steady between frames.
        assertEquals(photo(grey), photo(frame()));
        // '*' switches colour mode, and a different Image object is drawn.
        keys('*');
        String colour = photo(frame());
        assertTrue(colour != null && !colour.equals(photo(grey)));
        keys(Phone.RIGHT_SOFT);
        assertEquals(2, state());
    }

    @Test
    public void soundSettingsTurnMusicAndEffectsOnAndOff() throws Exception {
        canvas().musicEnabled = true;
        canvas().sfxEnabled = true;
        // Starts the music so that switching it off can be seen in the player state.
        MenuMusic.playMusic();
        Phone.menu(3);
        assertEquals(4, state());
        frame();
        // On the first row, left turns music off and stops the player; right turns it back on.
        keys(Phone.GAME_LEFT);
        assertFalse(canvas().musicEnabled);
        assertNotEquals(STARTED, Phone.musicState());
        keys(Phone.GAME_RIGHT);
        assertTrue(canvas().musicEnabled);
        assertEquals(STARTED, Phone.musicState());
        // Down moves to the effects row. There, right turns the effects off and leaves the music
        // as it was.
        keys(Phone.GAME_DOWN, Phone.GAME_RIGHT);
        assertFalse(canvas().sfxEnabled);
        assertTrue(canvas().musicEnabled);
        // The left soft key returns to the main menu.
        keys(Phone.LEFT_SOFT);
        assertEquals(2, state());
    }

    @Test
    public void helpTurnsItsSixPages() {
        Phone.menu(4);
        assertEquals(5, state());
        String first = frame();
        assertTrue(first.contains("text 游戏帮助") && first.contains("text 菜单中：") && first.contains("text <<1/6>>"));
        // Page 1 to 2 with right; then two lefts wrap back to page 6.
        keys(Phone.GAME_RIGHT);
        String second = frame();
        assertTrue(second.contains("text 游戏中：") && second.contains("text <<2/6>>"));
        keys(Phone.GAME_LEFT, Phone.GAME_LEFT);
        String last = frame();
        assertTrue(last.contains("text 右软键: 取消") && last.contains("text <<6/6>>"));
        keys(Phone.RIGHT_SOFT);
        assertEquals(2, state());
    }

    @Test
    public void aboutShowsThePageAndGoesBack() {
        Phone.menu(5);
        assertEquals(6, state());
        String about = frame();
        assertTrue(about.contains("text 关于") && about.contains("text 演示工作室"));
        keys(Phone.RIGHT_SOFT);
        assertEquals(2, state());
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        try {
            // Exit destroys the MIDlet and clears GameMIDlet.instance. The finally block rebuilds
            // it, since every later test needs a live canvas.
            Phone.menu(6);
            assertNull(GameMIDlet.instance);
        } finally {
            Phone.boot();
        }
    }

    @Test
    public void lobbyGreetsThenShowsTheGirlsAndEntersTheChosenRoom() {
        GameCanvas.changeState(GameCanvas.STATE_GAME);
        canvas().game.reset();
        assertTrue(frame().contains("text 老鸨："));
        // OK ends the madam's greeting and shows the girls list, GameMain state 2.
        keys(Phone.OK);
        assertEquals(2, GameMain.state);
        // Ten frames let the list finish drawing. Splitting on the portrait size and subtracting
        // one counts eight portraits.
        Phone.frames(10);
        String girls = frame();
        assertEquals(8, girls.split("image 160x72").length - 1);
        GameMain.cursor = 0;
        // Down moves the cursor from 0 to 1, and right then up lands on 4.
        keys(Phone.GAME_DOWN);
        assertEquals(1, GameMain.cursor);
        keys(Phone.GAME_RIGHT, Phone.GAME_UP);
        assertEquals(4, GameMain.cursor);
        // OK enters that girl's room, state 3, and the current drawer takes her index and her name
        // from characterNames.
        keys(Phone.OK);
        assertEquals(3, GameMain.state);
        assertEquals(4, GameMain.current.variant);
        assertEquals("寇白门", GameMain.current.label);

        GameMain.setState(GameMain.STATE_GIRLS);
        Phone.frames(10);
        // The right soft key on the list leaves for the main menu.
        keys(Phone.RIGHT_SOFT);
        assertEquals(2, state());
    }

    @Test
    public void roomChatShowsHerLineInPagesAndPlayStartsMatchWithHerStake() {
        // With rolls of zero the chat picks the first line set. With hearts at 0, no story scene
        // comes up.
        GameCanvas.random = Phone.zeros();
        GameMain.hearts[0] = 0;
        Phone.room(0);
        // The room starts with chat selected, so OK opens the chat, state 4.
        keys(Phone.OK);
        assertEquals(4, GameMain.state);
        String line = CharacterText.cachedText;
        assertEquals(CharacterText.getSpeechLine(0, 0), line);
        // A line longer than 13 characters needs a second page.
        assertTrue(line.length() > 13);
        String chat = frame();
        assertTrue(chat.contains("text 李香君：") && chat.contains("text " + line.substring(0, 5)));
        keys(Phone.OK);
        // Name and line joined, cut at index 16: the second page starts 13 characters into her
        // line, after the 3-character name.
        assertTrue(frame().contains("text " + ("李香君" + line).substring(16)));
        // OK on the last page returns to the list.
        keys(Phone.OK);
        assertEquals(2, GameMain.state);

        GameMain.setState(GameMain.STATE_ROOM);
        keys(Phone.RIGHT_SOFT);
        assertEquals(2, GameMain.state);

        GameMain.setState(GameMain.STATE_ROOM);
        // Up moves from chat to play, and OK starts the match with her stake from prices as seat
        // 1's score, in phase 15.
        keys(Phone.GAME_UP, Phone.OK);
        assertEquals(0, GameMain.state);
        assertEquals(GameMain.prices[0], canvas().game.model.players[1].score);
        assertEquals(15, canvas().game.model.phase);
    }

    @Test
    public void roundWonByThePlayerShowsThePanelMovesCoinsAndStakeThenNextRoundSaves() throws Exception {
        MahjongGame model = Phone.match(1);
        GameMain.coins = 10000;
        int stake = model.players[1].score;
        // Phase 7 is the score panel shown after the win.
        Phone.winRound(model);
        assertEquals(7, model.phase);
        int points = model.players[0].scoreDelta;
        String panel = frame();
        // The panel names the score level, the points won and the first pattern in the score
        // table.
        assertTrue(panel.contains("text " + model.scoreName + "赢" + points));
        assertTrue(panel.contains("text " + MahjongGame.yakuNames[model.scoreTable[0][0]]));
        // the score panel lies over the tiles
        assertTrue(panel.lastIndexOf("image 47x23") < panel.indexOf("fill 12083804"));
        // The points move from her stake to the player's coins.
        assertEquals(10000 + points, GameMain.coins);
        assertEquals(stake - points, model.players[1].score);

        // OK on the panel deals the next round, phase 15, and saves: record 1 of store "qhby"
        // starts with the coins as an int.
        keys(Phone.OK);
        assertEquals(15, model.phase);
        RecordStore store = RecordStore.openRecordStore("qhby", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        assertEquals(GameMain.coins, new java.io.DataInputStream(new java.io.ByteArrayInputStream(record)).readInt());
    }

    @Test
    public void computerPlaysItsTurnsUntilTheRoundEnds() {
        // A seeded source makes the computer's play repeat on every run.
        GameCanvas.random = new Random(7);
        MahjongGame model = Phone.match(2);
        // Paints until the round ends in phase 7 or 34. OK is pressed in each phase that waits for
        // the player (2, 33, 3, 5, 6, 8). The 20000-frame cap stops a round that never ends.
        for (int i = 0; i < 20000 && model.phase != 7 && model.phase != 34; i++) {
            frame();
            if (model.phase == 2 || model.phase == 33 || model.phase == 3 || model.phase == 5 || model.phase == 6 || model.phase == 8) {
                keys(Phone.OK);
            }
        }
        assertTrue(model.phase == 7 || model.phase == 34);
        assertTrue(model.players[1].discards[0] >= 0 && model.players[0].discards[0] >= 0);
    }

    @Test
    public void drainedStakeRaisesHerHeartsAndReturnsToTheGirls() {
        GameMain.hearts[2] = 1;
        MahjongGame model = Phone.match(2);
        // A stake of 100 is drained by any win.
        model.players[1].score = 100;
        Phone.winRound(model);
        assertTrue(model.players[1].score <= 0);
        // OK on the panel raises her hearts from 1 to 2 and shows the message, GameMain state 7,
        // before the list.
        keys(Phone.OK);
        assertEquals(2, GameMain.hearts[2]);
        assertEquals(7, GameMain.state);
        assertTrue(frame().contains("text 柳如是好感上升为2颗心"));
        keys(Phone.OK);
        assertEquals(2, GameMain.state);
    }

    @Test
    public void skillPanelOpensPicksUsesALearnedSkillAndCloses() {
        MahjongGame model = Phone.match(3);
        // If the deal opens with the claim menu, phase 33, down dismisses it to reach the player's
        // turn, phase 2.
        if (model.phase == 33) {
            keys(Phone.GAME_DOWN);
        }
        assertEquals(2, model.phase);
        // Skill 1 is learned and skill 2 is not.
        GameMain.unlocked[1] = true;
        GameMain.unlocked[2] = false;
        keys(Phone.GAME_UP);
        assertTrue(model.menuOpen);
        // Eight frames let the panel open fully before its text is checked.
        String panel = Phone.frames(8);
        assertTrue(panel.contains("text 两情相悦"));
        // Two right presses reach a skill not yet learned. OK there uses nothing, so handShown
        // stays false.
        keys(Phone.GAME_RIGHT, Phone.GAME_RIGHT);
        assertTrue(frame().contains("text 尚未学会"));
        keys(Phone.OK);
        assertFalse(model.handShown);
        keys(Phone.GAME_UP);
        Phone.frames(8);
        // Left from the reopened panel reaches the learned skill; OK uses it, closing the panel
        // and setting handShown.
        keys(Phone.GAME_LEFT);
        assertTrue(frame().contains("text 倾国倾城") && frame().contains("text 5键使用"));
        keys(Phone.OK);
        assertFalse(model.menuOpen);
        assertTrue(model.handShown);
        keys(Phone.GAME_UP);
        Phone.frames(8);
        // Down closes the panel without using a skill.
        keys(Phone.GAME_DOWN);
        assertFalse(model.menuOpen);
    }

    @Test
    public void statsPanelShowsOverTheTableAndHidesAgain() {
        MahjongGame model = Phone.match(4);
        assertTrue(frame().contains("image 47x23"));
        // The stats panel replaces the table: the frame starts with a fill and shows the 123x84
        // picture, with no tiles.
        keys(Phone.RIGHT_SOFT);
        String stats = frame();
        assertFalse(stats.contains("image 47x23"));
        assertTrue(stats.startsWith("fill 4798764") && stats.contains("image 123x84"));
        keys(Phone.RIGHT_SOFT);
        assertTrue(frame().contains("image 47x23"));
        // Showing and hiding the stats leaves the turn where it was.
        assertEquals(2 == model.phase || 33 == model.phase, true);
    }

    @Test
    public void inGameMenuContinuesOpensSoundAndLeavesForMainMenu() {
        Phone.match(5);
        // The left soft key in a match opens the in-game menu, state 3. OK on its first item
        // returns to the game, state 7.
        keys(Phone.LEFT_SOFT);
        assertEquals(3, state());
        frame();
        keys(Phone.OK);
        assertEquals(7, state());
        // The second item opens sound settings. The right soft key there goes back to the in-game
        // menu, not to the main menu.
        keys(Phone.LEFT_SOFT, Phone.GAME_RIGHT, Phone.OK);
        assertEquals(4, state());
        keys(Phone.RIGHT_SOFT);
        assertEquals(3, state());
        // One left press then OK leaves the match for the main menu.
        keys(Phone.GAME_LEFT, Phone.OK);
        assertEquals(2, state());
    }

    @Test
    public void storyAtThreeHeartsTeachesSkillAndMadamsChallengeAtFourOpensPhoto() {
        // Rolls of zero make the story scene come up at three hearts.
        GameCanvas.random = Phone.zeros();
        GameMain.hearts[0] = 3;
        GameMain.unlocked[0] = false;
        GameCanvas.photoUnlocked[0] = false;
        Phone.room(0);
        keys(Phone.OK);
        // The story switches the current drawer to variant 10 for the scene.
        assertEquals(5, GameMain.state);
        assertEquals(10, GameMain.current.variant);
        String prompt = frame();
        assertTrue(prompt.contains("text 侯方域：") && prompt.contains("text 打麻将赢点"));
        // Two OKs start a match against that character, staked at prices[10].
        keys(Phone.OK, Phone.OK);
        MahjongGame model = canvas().game.model;
        assertEquals(0, GameMain.state);
        assertEquals(GameMain.prices[10], model.players[1].score);
        // 300 frames finish the deal before the hand is replaced.
        Phone.frames(300);
        model.players[1].score = 100;
        Phone.winRound(model);
        // Winning the story match teaches skill 0 and raises hearts to 4, GameMain state 6.
        keys(Phone.OK);
        assertTrue(GameMain.unlocked[0]);
        assertEquals(4, GameMain.hearts[0]);
        assertEquals(6, GameMain.state);
        assertTrue(frame().contains("text 学得技能“两情相悦”"));

        Phone.room(0);
        keys(Phone.OK);
        // At four hearts the chat brings in variant 8, whose line is the challenge for the photo.
        assertEquals(8, GameMain.current.variant);
        assertTrue(CharacterText.cachedText.startsWith("想要李香君的画像？"));
        keys(Phone.OK, Phone.OK);
        Phone.frames(300);
        model.players[1].score = 100;
        Phone.winRound(model);
        // Winning this one opens photo 0 and raises hearts to 5.
        keys(Phone.OK);
        assertTrue(GameCanvas.photoUnlocked[0]);
        assertEquals(5, GameMain.hearts[0]);
        assertTrue(frame().contains("text 被你赢去了。算赎身了吧！ "));
    }

    @Test
    public void saveAndLoadKeepCoinsHeartsSkillsPhotosAndStreak() throws Exception {
        // Non-default values in every saved kind, so the load has something to restore.
        GameMain.coins = 98765;
        GameMain.hearts[6] = 3;
        GameMain.unlocked[6] = true;
        GameCanvas.photoUnlocked[6] = true;
        GameMain.streak = 9;
        GameMain.saveGame();
        GameMain.coins = 0;
        GameMain.hearts[6] = 0;
        GameMain.unlocked[6] = false;
        GameCanvas.photoUnlocked[6] = false;
        GameMain.streak = 0;
        assertTrue(GameMain.loadGame());
        assertEquals(98765, GameMain.coins);
        assertEquals(3, GameMain.hearts[6]);
        assertTrue(GameMain.unlocked[6]);
        assertTrue(GameCanvas.photoUnlocked[6]);
        assertEquals(9, GameMain.streak);
    }

    @Test
    public void hiddenGameAsksForAKeyAndResumesWithMusic() throws Exception {
        canvas().musicEnabled = true;
        Phone.menu(4);
        // Hiding the canvas pauses the game, state 17, and stops the music.
        canvas().hideNotify();
        assertEquals(17, state());
        assertNotEquals(STARTED, Phone.musicState());
        assertTrue(frame().contains("text 按任意键恢复游戏"));
        // Any key resumes the screen it left, help here, with music playing again.
        keys('1');
        assertEquals(5, state());
        assertEquals(STARTED, Phone.musicState());
        keys(Phone.RIGHT_SOFT);
        assertEquals(2, state());
    }
}
