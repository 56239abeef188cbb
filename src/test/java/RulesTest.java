/*
 * Checks the mahjong rules on a bare MahjongGame without keys or painting. Hands are built by tile
 * number and the rule methods are called directly, then phases, flags, scores and coins are read.
 * The thirteen-orphans hand shows the numbering: 0-8, 9-17 and 18-26 are the three nine-tile
 * suits, and 27-33 are the seven honors, matching the count arrays of 9, 9, 9 and 7. Each test
 * gets a fresh model with a started round, her stake at 10000 and the player's coins at 10000.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The mahjong rules the rounds rest on: winning hands, the score table, the claims a discard offers, the skills. */
public class RulesTest {
    private MahjongGame model;

    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot();
    }

    @Before
    public void table() {
        // A new model for each test, so phases, melds and flags from one test never reach another.
        model = new MahjongGame();
        model.resetPlayerStates();
        model.startRound(0);
        model.players[1].score = 10000;
        GameMain.coins = 10000;
    }

    private void hand(int seat, int... tiles) {
        // Only the four count arrays are cleared. Melds, discards and flags keep whatever the test
        // set.
        model.players[seat].manzu = new int[9];
        model.players[seat].pin = new int[9];
        model.players[seat].sou = new int[9];
        model.players[seat].honor = new int[7];
        for (int i = 0; i < tiles.length; i++) {
            model.addToHand(tiles[i], seat);
        }
    }

    private boolean winning(int... tiles) {
        hand(0, tiles);
        Player2 p = model.players[0];
        return model.isWinningHand(p.manzu, p.pin, p.sou, p.honor);
    }

    @Test
    public void winningHandsAreFourSetsAndAPairSevenPairsOrThirteenOrphans() {
        // 0-2, 3-5, 6-8 and 9-11 are four runs and 17,17 is the pair.
        assertTrue(winning(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 17, 17));
        // Seven pairs.
        assertTrue(winning(0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 7, 7));
        // All thirteen terminals and honors, with 33 as the pair.
        assertTrue(winning(0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 33, 33));
        // Without a pair it is not a winning hand.
        assertFalse(winning(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 17, 16));
        // A plain 1 in place of a second orphan is not a winning hand either.
        assertFalse(winning(0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 33, 1));
    }

    private void win(int seat, boolean selfDrawn, int... tiles) {
        hand(seat, tiles);
        // Puts a tile in the seat's first discard slot, so the seat counts as having discarded.
        model.players[seat].discards[0] = 5;
        model.players[seat].selfDrawn = selfDrawn;
        model.winnerSeat = (byte) seat;
        model.settleScore(seat);
    }

    @Test
    public void fanBecomePointsUpToTheYakumanCapAndTheLoserPays() {
        // The open meld stands for one set, so eleven tiles in hand complete the win.
        model.players[0].melds[0] = new int[] {3, 27, 0};
        win(0, false, 0, 1, 2, 15, 16, 17, 24, 25, 26, 8, 8);
        // One fan: 100 points, so the coins go 10000 to 10100 and her stake goes 10000 to 9900.
        assertEquals("一番", model.scoreName);
        assertEquals(100, model.players[0].scoreDelta);
        assertEquals(10100, GameMain.coins);
        assertEquals(9900, model.players[1].score);

        model.players[0].melds[0] = new int[3];
        // Self-drawn with no meld reaches the cap of 800: stake 9900 minus 800 gives 9100.
        win(0, true, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 13);
        assertEquals("满贯", model.scoreName);
        assertEquals(800, model.players[0].scoreDelta);
        assertEquals(9100, model.players[1].score);

        // Triplets of honors give the yakuman as a single row worth 32 fan: 3200 points, stake
        // 9100 minus 3200 gives 5900.
        win(0, false, 27, 27, 27, 28, 28, 28, 29, 29, 29, 30, 30, 30, 31, 31);
        assertEquals("役满", model.scoreName);
        assertEquals(1, model.scoreTable.length);
        assertEquals(32, model.scoreTable[0][1]);
        assertEquals(3200, model.players[0].scoreDelta);
        assertEquals(5900, model.players[1].score);

        // Seat 1 wins and the player owes 200 with only 50 coins: coins stop at 0 while her stake
        // still gains 200, to 6100.
        GameMain.coins = 50;
        win(1, true, 0, 1, 2, 15, 16, 17, 24, 25, 26, 8, 8, 3, 4, 5);
        assertEquals(-200, model.players[0].scoreDelta);
        assertEquals(6100, model.players[1].score);
        assertEquals(0, GameMain.coins);
    }

    /** How often the score table names the pattern */
    private int scored(int yaku) {
        // Rows are matched by name rather than index, so indices sharing a name are counted
        // together.
        int n = 0;
        for (int i = 0; i < model.scoreTable.length; i++) {
            if (MahjongGame.yakuNames[model.scoreTable[i][0]].equals(MahjongGame.yakuNames[yaku])) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void patternsFollowTheSetsOfTheHandAndCountOnce() {
        // With meld {2,1,0} pattern 28 is scored once. With {3,4,0} and the same hand it is not
        // scored.
        model.players[0].melds[0] = new int[] {2, 1, 0};
        win(0, false, 9, 10, 11, 24, 25, 26, 8, 8, 8, 17, 17);
        assertEquals(1, scored(28));
        model.players[0].melds[0] = new int[] {3, 4, 0};
        win(0, false, 9, 10, 11, 24, 25, 26, 8, 8, 8, 17, 17);
        assertEquals(0, scored(28));

        model.players[0].melds[0] = new int[3];
        // Kong draw plus self-draw scores patterns 22 and 33 once each.
        model.players[0].kongDraw = true;
        win(0, true, 0, 1, 2, 9, 10, 11, 18, 19, 20, 8, 8, 8, 27, 27);
        assertEquals(1, scored(22));
        assertEquals(1, scored(33));
        // kongDraw is still set, but without self-draw pattern 33 is not scored.
        win(0, false, 0, 1, 2, 9, 10, 11, 18, 18, 18, 19, 20, 21, 27, 27);
        assertEquals(0, scored(33));
    }

    /** Her discard reaches the player: the draw phase checks what it offers */
    private Player2 offered(int discard) {
        // Her discard is the last tile, and the player has no drawn tile; one updateState runs the
        // check.
        model.lastTile = (byte) discard;
        model.players[0].drawnTile = -1;
        model.setPhase(MahjongGame.STATE_PLAYER_CHECK, 0);
        model.updateState();
        return model.players[0];
    }

    @Test
    public void discardOffersChowPungAndKongAndRiichiTakesThemAway() {
        // Three 1s plus 2 and 3: a discarded 1 allows chow, pung and kong, and the game shows the
        // claim menu, phase 33.
        hand(0, 1, 1, 1, 2, 3, 9, 12, 15, 19, 22, 25, 28, 31);
        Player2 p = offered(1);
        assertTrue(p.flags[0] && p.flags[1] && p.flags[2]);
        assertEquals(33, model.phase);

        // A scattered hand allows nothing, and play goes on in phase 11.
        hand(0, 0, 4, 8, 9, 12, 15, 19, 22, 25, 28, 31, 32, 33);
        p = offered(2);
        assertFalse(p.flags[0] || p.flags[1] || p.flags[2]);
        assertEquals(11, model.phase);

        hand(0, 1, 1, 1, 2, 3, 9, 12, 15, 19, 22, 25, 28, 31);
        // The claimed flag takes every offer away from the same hand that allowed all three
        // before.
        model.players[0].claimed = true;
        p = offered(1);
        assertFalse(p.flags[0] || p.flags[1] || p.flags[2]);
        assertEquals(11, model.phase);
    }

    @Test
    public void endOfWallGivesTheReadyPlayerALastPickFromTen() {
        // The player waits on 17: four runs and a single 17.
        hand(0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 17);
        hand(1, 0, 4, 8, 9, 12, 15, 19, 22, 25, 28, 31, 32, 33);
        // Both seats' discard slot 17 is filled, alongside her first discard.
        model.players[0].discards[17] = 20;
        model.players[1].discards[17] = 20;
        model.players[1].discards[0] = 20;
        model.lastTile = -1;
        model.prevSeat = 1;
        model.currentSeat = 0;
        // Resolving with no last tile gives phase 8, the last pick, and the winning 17 lies at
        // winSlot.
        model.setPhase(MahjongGame.STATE_RESOLVE, 0);
        model.updateState();
        assertEquals(8, model.phase);
        assertEquals(17, model.wallSlots[model.winSlot]);
        model.wallCursor = (byte) model.winSlot;
        // OK (key -5) on that slot sets the player's flag 4 and queues the score panel, state 7.
        model.handleKey(-5);
        assertTrue(model.players[0].flags[4]);
        assertEquals(7, model.pendingState);
    }

    @Test
    public void skillsChangeTheHandsWhenLearnedAndTheirMomentHasCome() {
        GameMain.unlocked[0] = true;
        hand(0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 17);
        hand(1, 27, 27, 27, 28, 28, 28, 29, 29, 29, 30, 30, 30, 31);
        model.setPhase(MahjongGame.STATE_TURN, 0);
        model.players[0].drawnTile = 20;
        // Skill 0 exchanges the hands: the player now holds her three of tile 27, she holds tile
        // 0, and the phase is 10.
        model.useSkill(0);
        assertEquals(3, model.players[0].honor[0]);
        assertEquals(1, model.players[1].manzu[0]);
        assertEquals(10, model.phase);

        GameMain.unlocked[2] = true;
        model.setPhase(MahjongGame.STATE_TURN, 0);
        model.useSkill(2);
        // Skill 2 gives the player a drawn tile and also leads to phase 10.
        assertTrue(model.players[0].drawnTile >= 0);
        assertEquals(10, model.phase);

        GameMain.unlocked[3] = true;
        model.setPhase(MahjongGame.STATE_TURN, 0);
        model.players[0].claimed = true;
        model.players[0].winTile = 17;
        // Skill 3 with claimed set makes the drawn tile the seat's winTile, 17.
        model.useSkill(3);
        assertEquals(17, model.players[0].drawnTile);

        GameMain.unlocked[4] = true;
        hand(1, 0, 4, 8, 9);
        model.players[1].claimed = true;
        model.setPhase(MahjongGame.STATE_TURN, 0);
        // Skill 4 keeps her four tiles but clears her claimed flag.
        model.useSkill(4);
        assertEquals(4, model.handCount(1));
        assertFalse(model.players[1].claimed);

        GameMain.unlocked[7] = true;
        // The hand holds honors 27, 28 and 29.
        hand(0, 27, 28, 29, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        model.setPhase(MahjongGame.STATE_TURN, 0);
        // Skill 7 removes those honors while keeping thirteen tiles in hand.
        model.useSkill(7);
        assertEquals(0, model.players[0].honor[0] + model.players[0].honor[1] + model.players[0].honor[2]);
        assertEquals(13, model.handCount(0));
    }

    @Test
    public void skillsThatEndOrOpenTheRoundAndThoseNotReady() {
        GameMain.unlocked[1] = true;
        model.setPhase(MahjongGame.STATE_RESOLVE, 0);
        // Skill 1 in the resolve phase shows her hand.
        model.useSkill(1);
        assertTrue(model.handShown);

        GameMain.unlocked[6] = true;
        // Skill 6 leads to phase 9 from resolve, and from the player's turn it ends the round in
        // phase 34.
        model.useSkill(6);
        assertEquals(9, model.phase);
        model.setPhase(MahjongGame.STATE_TURN, 0);
        model.useSkill(6);
        assertEquals(34, model.phase);

        GameMain.unlocked[5] = true;
        hand(0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 17);
        // A wall of 17s and a hand waiting on 17: skill 5 in the last-chance phase draws it,
        // giving 14 tiles and queuing the score panel.
        model.fillWall(17);
        model.setPhase(MahjongGame.STATE_LAST_CHANCE, 0);
        model.useSkill(5);
        assertEquals(7, model.pendingState);
        assertEquals(14, model.handCount(0));

        // With skill 0 not learned, the same call leaves the three-tile hand unchanged.
        GameMain.unlocked[0] = false;
        hand(0, 0, 1, 2);
        model.setPhase(MahjongGame.STATE_TURN, 0);
        model.players[0].drawnTile = 20;
        model.useSkill(0);
        assertEquals(3, model.handCount(0));
    }
}
