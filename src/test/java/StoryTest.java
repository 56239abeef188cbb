/*
 * Drives story scenes and story-match endings through the game's static state, then checks coins,
 * hearts, skill flags, streak and state. Each test starts from one booted phone, with visit
 * resetting eight skill flags, hearts and the streak. choose enters a scene and presses keys,
 * while matchEnds stages a finished match and calls checkUnlock. Steps inside a test build on each
 * other, since coins and hearts carry over.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The story choices (loan, gift, bribe, tips) and the story matches' endings that change coins, hearts, skills and photos. */
public class StoryTest {
    private GameMain game;

    /**
     * Runs once per class, so every test shares one game, and coins, photo flags and variant
     * persist between tests unless a test sets them.
     */
    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot();
    }

    @Before
    public void visit() {
        game = Phone.canvas.game;
        CharacterText.cachedText = "";
        for (int i = 0; i < 8; i++) {
            GameMain.unlocked[i] = false;
            // Hearts start at 3, so an assert of 4 means one heart gained and 5 means two.
            GameMain.hearts[i] = 3;
        }
        GameMain.streak = 0;
    }

    /** The player makes the choice of a story scene: left/right toggles it, OK takes it */
    private void choose(int scene, boolean second) {
        game.scene = scene;
        GameMain.setState(GameMain.STATE_SCENE);
        // The second choice takes one -4 press before -5; the first choice uses -5 alone.
        if (second) {
            game.handleSceneKey(-4);
        }
        game.handleSceneKey(-5);
    }

    @Test
    public void loanOrGiftOfTenWanTeachesTheSkillOnlyWhenPaid() throws Exception {
        // Paying ten wan from 150000 leaves 50000, unlocks skill 2, adds a heart and moves to
        // state 6.
        GameMain.coins = 150000;
        choose(2, false);
        assertEquals(50000, GameMain.coins);
        assertTrue(GameMain.unlocked[2]);
        assertEquals(4, GameMain.hearts[2]);
        assertEquals(6, GameMain.state);
        // Zeroing coins before loadGame proves the new balance was saved.
        GameMain.coins = 0;
        assertTrue(GameMain.loadGame());
        assertEquals(50000, GameMain.coins);

        // With only 50000 left the heart is still gained, but no skill is taught and no coins are
        // taken.
        choose(4, false);
        assertFalse(GameMain.unlocked[4]);
        assertEquals(4, GameMain.hearts[4]);
        assertEquals(50000, GameMain.coins);

        choose(4, true);
        assertFalse(GameMain.unlocked[4]);
    }

    @Test
    public void bribeCostsTenWanAndTheStingyChoiceTeachesTheSkill() {
        // Bribing with 30000 empties the purse without teaching the skill.
        GameMain.coins = 30000;
        choose(6, false);
        assertEquals(0, GameMain.coins);
        assertFalse(GameMain.unlocked[6]);
        choose(6, true);
        assertTrue(GameMain.unlocked[6]);
        assertEquals(5, GameMain.hearts[6]);
    }

    @Test
    public void tenTipsOfOneWanTeachTheKnife() {
        GameMain.coins = 100000;
        // Nine tips of 10000 from 100000 leave 10000 with the skill still locked.
        for (int i = 0; i < 9; i++) {
            choose(7, false);
        }
        assertEquals(10000, GameMain.coins);
        assertFalse(GameMain.unlocked[7]);
        // Taking the other choice leaves the streak at 9, so the tenth tip reaches 10, unlocks
        // skill 7 and spends the last 10000.
        choose(7, true);
        assertEquals(9, GameMain.streak);
        choose(7, false);
        assertEquals(10, GameMain.streak);
        assertTrue(GameMain.unlocked[7]);
        assertEquals(4, GameMain.hearts[7]);
        assertEquals(0, GameMain.coins);
    }

    @Test
    public void challengeIsDeclinedOrTakenAndRightSoftGoesBackToTheRoom() {
        GameMain.current.variant = 13;
        // Declining leads to state 2; accepting starts the match in state 0 with her score set to
        // the variant's price.
        choose(1, true);
        assertEquals(2, GameMain.state);
        choose(1, false);
        assertEquals(0, GameMain.state);
        assertEquals(GameMain.prices[13], game.model.players[1].score);
        game.scene = 1;
        GameMain.setState(GameMain.STATE_SCENE);
        game.handleSceneKey(-7);
        assertEquals(3, GameMain.state);
    }

    private void matchEnds(int scene, int variant, int herStake) {
        game.scene = scene;
        GameMain.current.variant = variant;
        game.model.resetPlayerStates();
        game.model.players[1].score = herStake;
        GameMain.setState(GameMain.STATE_MATCH);
        game.checkUnlock();
    }

    @Test
    public void storyMatchesEndInSkillsOrJustHearts() {
        // Her stake keeps the match running until player 0 reaches 800.
        matchEnds(1, 13, 20000);
        assertEquals(0, GameMain.state);
        game.model.players[0].score = 800;
        game.checkUnlock();
        assertTrue(GameMain.unlocked[1]);
        assertEquals(4, GameMain.hearts[1]);
        assertEquals(6, GameMain.state);

        matchEnds(3, 9, 0);
        assertTrue(GameMain.unlocked[3]);

        game.introShown = true;
        matchEnds(5, 5, 0);
        assertFalse(GameMain.unlocked[5]);
        assertEquals(4, GameMain.hearts[5]);
        matchEnds(5, 5, 3000);
        assertEquals(0, GameMain.state);
        // Her 3000 stake keeps the match open until repeatCount and dealer are set to these
        // values.
        game.model.repeatCount = 3;
        game.model.dealer = 1;
        game.checkUnlock();
        assertTrue(GameMain.unlocked[5]);

        // an ordinary match with her after her story was shown is no story match
        GameMain.current.variant = 10;
        choose(0, false);
        choose(5, true);
        GameMain.current.variant = 5;
        GameMain.setState(GameMain.STATE_ROOM);
        game.selection = 1;
        game.onKeyPressed(-5);
        game.model.players[1].score = 0;
        game.checkUnlock();
        assertEquals(0, GameMain.state);
        assertEquals(5, GameMain.hearts[5]);

        // The photo flag is cleared first so that only the scene 14 ending can set it.
        GameCanvas.photoUnlocked[6] = false;
        matchEnds(14, 8, 0);
        assertTrue(GameCanvas.photoUnlocked[6]);
        assertEquals(4, GameMain.hearts[6]);
    }
}
