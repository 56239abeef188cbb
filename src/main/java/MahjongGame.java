/*
 * Runs one mahjong table as a phase-driven state machine: updateState advances the phase once per
 * logic step, handleKey turns seat 0's key presses into discards, claims and skill uses, and tick
 * redraws the board from the same fields every frame. Each seat's concealed hand lives on its
 * Player2 object as four count arrays (manzu, pin and sou of 9, honors of 7), addressed by tile
 * numbers 0–33, and the drawn tile is kept apart until it is merged. After every discard,
 * onDiscard decides what comes next: wins and claims for other seats, the end of the wall, or the
 * automatic turn of a computer seat. Wins, ready hands and discards are judged by recursive
 * searches over copied counts, and settleScore scores a win through evaluateYaku. Many helpers
 * hand results over in fields such as pairFound, candidateList, winCandidates and claimResult, so
 * the order of calls matters.
 */
import java.util.Vector;

import render.SpriteRenderer;

public final class MahjongGame
{
	/**
	 * Seat objects built by handleEvent(5), playerCount of them. Seat 0 is the one that handleKey
	 * and the skill panel act on, and a seat whose state is 0 is given menus and draw phases
	 * instead of playing automatically.
	 */
	Player2[] players;
	/**
	 * dealer keeps the deal between hands. startSeat is the seat receiving tiles during the deal.
	 * prevSeat is the seat whose discard is being resolved and currentSeat is the seat to act
	 * next; advanceSeat moves the two together.
	 */
	byte dealer;
	byte startSeat;
	byte prevSeat;
	byte currentSeat;

	/**
	 * Scratch seat for the claim scan in onDiscard. It shares its name with the nextSeat(byte)
	 * method, which Java keeps apart.
	 */
	byte nextSeat;
	/**
	 * Seat being tested for a win on the discard in onDiscard's first loop.
	 */
	int loopSeat;

	/**
	 * Number of Player2 objects that handleEvent(5) creates. handleEvent(0) sets roundCounter from
	 * it, but only for 3 or 4 seats.
	 */
	int playerCount=2;
	/**
	 * Hands in a row kept by the dealer: set to 0 when the deal passes on, incremented when the
	 * dealer wins.
	 */
	int repeatCount=0;

	/**
	 * Phase values for the phase and pendingState fields. STATE_TURN and STATE_PICK_CHOW reuse the
	 * values of STATE_DRAW and STATE_DISCARD, and this class refers only to the later names.
	 */
	protected static final byte	STATE_START						= 0;
	protected static final byte	STATE_DEAL						= 1;
	protected static final byte	STATE_DRAW						= 2;
	protected static final byte	STATE_DISCARD					= 3;

	protected static final byte	STATE_TURN						= 2;
	protected static final byte	STATE_PICK_CHOW					= 3;
	protected static final byte	STATE_SELECT					= 4;
	protected static final byte	STATE_PICK_KONG					= 5;
	protected static final byte	STATE_PICK_RIICHI				= 6;
	protected static final byte	STATE_SCORE						= 7;
	protected static final byte	STATE_LAST_CHANCE				= 8;
	protected static final byte	STATE_RESOLVE					= 9;
	protected static final byte	STATE_PLAYER_CHECK				= 10;
	protected static final byte	STATE_PLAYER_DRAW				= 11;
	protected static final byte	STATE_DEAL_NEXT					= 12;
	protected static final byte	STATE_DEAL_DONE					= 13;
	protected static final byte	STATE_FIRST_TURN				= 14;
	protected static final byte	STATE_DEAL_TILES				= 15;

	/**
	 * Values 33 and 34 lie outside the 0–15 run, so no other phase shares them.
	 */
	protected static final byte	STATE_CLAIM_MENU				= 33;
	protected static final byte	STATE_DRAWN_ROUND				= 34;
	/**
	 * Tiles dealt to startSeat in one deal step: 4 on passes 0–2, then on pass 3 it is 2 for the
	 * dealer and 1 for everyone else, giving 14 and 13 tiles.
	 */
	byte drawCount;
	/**
	 * Deal pass 0..3. Tile j of a step goes to dealtTiles[dealIndex*4+j], so pass 3 fills slots 12
	 * and 13.
	 */
	byte dealIndex;
	/**
	 * Tile most recently discarded and still being resolved, or -1 when there is none. discardTile
	 * writes this field into the pile, so callers set it first.
	 */
	byte lastTile;
	/**
	 * winnerSeat is the seat that settleScore pays. callSeat is the seat that discarded the
	 * winning tile, or -1 for a self-draw.
	 */
	byte winnerSeat;
	byte callSeat;

	/**
	 * Copies of each tile kind still in the wall, four each at the start of a hand; drawFromWall
	 * takes from these.
	 */
	int manzuLeft[];
	int pinLeft[];
	int souLeft[];
	int honorLeft[];
	/**
	 * Ten tiles offered in STATE_LAST_CHANCE, filled by fillWall, and which of them seat 0 has
	 * already turned over.
	 */
	int wallSlots[]=new int[10];
	boolean slotTaken[]=new boolean[10];
	int handIndex=0;
	/**
	 * Ticks seat 0 has waited in riichi; at 20, updateState discards for it.
	 */
	int waitCount=0;

	/**
	 * Tiles drawn in the current deal step, at most four.
	 */
	int drawnTiles[]=new int[4];
	byte phase;
	/**
	 * Position in seat 0's sorted hand. The value handCount(0) stands for the separately kept
	 * drawn tile, and -1 means no tile is raised.
	 */
	byte cursorIndex;
	/**
	 * Selected claim-menu entry 0..4, matching the index into players[0].flags.
	 */
	byte menuIndex;
	byte roundCounter=3;
	/**
	 * Selected wall slot 0..9 in STATE_LAST_CHANCE; it wraps both ways.
	 */
	byte wallCursor=0;
	/**
	 * Set just before scoring a win taken from the last-chance wall; evaluateYaku then adds entry
	 * 21. startRound clears it.
	 */
	boolean ronPending=false;
	boolean ronReady=true;

	/**
	 * Set when seat 0 passes on an offered win or pung, so that the next onDiscard pass over the
	 * same discard skips that offer once. advanceSeat clears both flags.
	 */
	boolean selfDrawFlag=false;
	boolean claimFlag=false;
	/**
	 * Hand position chosen as the riichi discard; handCount(0) means the drawn tile.
	 */
	byte chooseIndex;
	/**
	 * Wall slots opened so far in STATE_LAST_CHANCE, capped at 3.
	 */
	int extraCount=0;

	/**
	 * Cell sizes for seat 0's big tiles and seat 1's small tiles. Layout centres 14 cells inside a
	 * 320-pixel width.
	 */
	public byte tileWidth=14;
	public byte tileHeight=23;
	public byte smallTileWidth=8;
	public byte smallTileHeight=17;

	/**
	 * Every discard of the hand in order, with room for 90 entries. historyCount is the next free
	 * index and is reset with the array by startRound and handleEvent(0).
	 */
	int discardHistory[]=new int[90];
	int historyCount=0;
	/**
	 * Tile numbers of the three-tile sequence picked by findSequenceFor, or all -1.
	 */
	int claimResult[]=new int[3];
	/**
	 * Pairs {tile to discard, tile that then completes the hand}, copied from candidateList and
	 * sorted by the first value. Computer seats discard [0][0].
	 */
	int winCandidates[][]=new int[14][2];
	/**
	 * Holds int[2] entries {tile removed, tile added} from findWinCandidates and testEachTile. It
	 * is cleared at the start of each search.
	 */
	public Vector candidateList=new Vector();
	/**
	 * Scratch values that testEachTile stores into candidateList entries.
	 */
	private int currentTileKind=-1;
	private int lastKind=-1;
	/**
	 * Shared across recursive calls of countMeldSets, findShanten and findSequenceFor; it becomes
	 * true once a pair is taken. The recursion never resets it, so callers set it before each
	 * search.
	 */
	boolean pairFound;
	/**
	 * Result of the seven-pairs test in the most recent isWinningHand call. evaluateYaku reads it
	 * after the win has been confirmed.
	 */
	boolean sevenPairs;
	/**
	 * Frames left before pendingState becomes phase. While it is above 0, updateState only counts
	 * down and handleKey ignores every key.
	 */
	int delayFrames=0;
	/**
	 * Countdown used by STATE_LAST_CHANCE after the third pick or a skill win. updateState lowers
	 * it to 1, and handleKey acts when it reaches 1.
	 */
	int delayTicks=0;
	byte pendingState=0;
	/**
	 * claimSeats[0] holds the hand position chosen for a kong, and claimSeats[1] holds the
	 * claimOptions row it matches; cycleClaimOption sets both.
	 */
	int claimSeats[]=new int[2];
	/**
	 * Hand positions of the two tiles chosen to complete a chow with lastTile.
	 */
	int claimTiles[]=new int[2];
	/**
	 * When true, seat 1's concealed tiles and concealed kongs are drawn face up.
	 */
	boolean handShown=false;

	/**
	 * Smallest non-zero leftover found by findShanten, and the highest index still holding tiles
	 * at that moment. chooseDiscard resets both before each group.
	 */
	int minShanten=14;
	int bestDiscard=0;
	/**
	 * Seat 0's score change from settleScore. drawScoreResult adds it to players[0].score once and
	 * then zeroes it.
	 */
	int pendingScore=0;
	int tempCount=0;
	int tempIndex=0;
	int tempTotal=0;
	int meldCount=0;

	int scoreIndex;
	boolean firstRound=true;
	boolean firstTurn=true;
	/**
	 * Rows {yaku index, fan} that drawScoreResult shows, built by settleScore from fanList.
	 */
	int scoreTable[][];
	/**
	 * Payment unit chosen from the fan total; each payment is this value times 100.
	 */
	int scoreMultiplier=0;
	String scoreName;
	Vector fanList=new Vector();
	/**
	 * Outputs of countPungsAndPairs: how many concealed triplets were found, whether every part of
	 * the split seen so far touches a 1 or 9, and whether the pair is taken.
	 */
	int pungCount=0;
	boolean simpleHand=true;
	boolean pairUsed=false;
	/**
	 * 47 labels, indexed by the first value of each fanList row. settleScore uses index 45 for a
	 * hand with no fan.
	 */
	static String yakuNames[]={"立直","自摸","平和","国士无双","九莲宝灯","红孔雀","绿一色","清老头","字一色","百万石","十八罗汉","四连刻","四暗刻","大车轮","大三元","大四喜","小四喜","人和","地和","天和","海底捞鱼","海底捞月","杠上开花","一气通贯","小三元","清一色","混一色","混老头","纯全带幺","混全带幺","三色同刻","三连刻","三暗刻","三色同顺","对对和","七对子","一盃口","二盃口","役牌","断幺九","东北新干线","双立直","一发","杠上开花","役牌","屁胡","宝牌"};
	/**
	 * Index in wallSlots that holds the winning tile; randomBelow(9) gives 0..9.
	 */
	int winSlot=0;

	/**
	 * Frames left for the slide-in image. screenKind picks its path and image in drawTransition.
	 */
	int transitionTicks=0;
	int screenKind=0;
	/**
	 * Frames left for a skill animation. The field is static, so every instance shares it. While
	 * it runs, tickDelay and handleKeyIfReady stop logic and input.
	 */
	public static int animTicks=0;
	public static int animKind=0;
	/**
	 * Frames since the last setPhase call; drawScene counts it up to 5 for the drawn-round banner.
	 */
	int sceneTicks=0;
	int frameDummy=0;
	/**
	 * Source rectangles {x, y, w, h} within sprite sheets, passed whole to
	 * SpriteRenderer.drawRegion.
	 */
	int optionRects[][]={{0,0,7,10},{14,0,9,13},{32,0,11,16},{7,0,7,10},{23,0,9,13},{43,0,11,16}};
	/**
	 * Screen-shake counter. Negative values count up to 0 and positive values count down, and each
	 * frame drawBackdrop picks a shake frame from the sign.
	 */
	int shakeOffset=0;
	int cardRects[][]={{0,0,202,37},{0,39,20,18},{20,39,19,18},{39,42,19,15},{58,39,19,18},{77,37,19,20},{96,38,19,19},{115,37,19,20},{134,40,19,17},{0,59,20,18},{20,59,19,18},{39,62,19,15},{58,60,19,17},{77,57,19,20},{96,58,19,19},{115,57,19,20},{134,60,19,17},{153,40,16,17},{169,37,22,22}};
	/**
	 * Skill panel state: whether it is open, a slide offset that drawSkillPanel grows by 6 up to
	 * 37, and the selected skill 0..7.
	 */
	boolean menuOpen=false;
	int menuOffset=0;
	int menuSelect=0;
	/**
	 * Card index drawn in each of the eight panel positions.
	 */
	int menuOrder[]={7,6,5,1,0,2,3,4};
	/**
	 * Effect line shown under the selected skill, indexed by menuSelect.
	 */
	String effectNames[]={"和对手交换所有牌","对手的牌全部倒下","所起牌随机变一次","已经听牌直接胡牌","随机更换对手一张","海底捞月直接胡牌","直接流局重新开局","所有字牌变非字牌"};
	int faceSprites[][]={{0,0,8,8},{0,8,20,22},{20,0,26,27},{46,0,30,30}};
	int bigSprites[][]={{0,0,24,18},{24,0,24,24},{48,0,37,31},{85,0,41,43}};
	int backSprites[][]={{0,0,19,15},{38,0,20,18}};
	int spriteSet[][]={{0,0,38,45},{38,0,5,4},{38,4,24,19},{62,0,62,45}};
	int spriteSet2[][]={{0,0,37,38},{37,0,38,37},{75,0,37,38},{112,0,38,37}};

	/**
	 * Draws one frame: the background, then the current phase's scene, then any skill animation
	 * and slide-in image on top. Both overlays count down here, so their lengths are measured in
	 * frames and they keep running while logic is frozen.
	 */
	public void tick()
	{
		drawBackdrop();
		drawScene();
		if(animTicks>0)
		{
			--animTicks;
			drawAnimation();
		}
		if(transitionTicks>0)
		{
			--transitionTicks;
			drawTransition();
		}
	}

	/**
	 * Runs one logic step unless a skill animation is still playing, so a skill's change to the
	 * hand is shown before play goes on.
	 */
	public void tickDelay()
	{
		if(animTicks>0)
			return;
		updateState();
	}

	/**
	 * Sends events 0 to 19 to handleEvent in order. Only 0 (clear the table), 5 (create seats and
	 * wall) and 10 (enter dealing) do anything, so the seats exist before the deal starts.
	 */
	public void resetPlayerStates()
	{
		for(int i=0; i<20; i++)
			handleEvent((byte)0, i);
	}

	/**
	 * Drops key presses while a skill animation plays.
	 */
	public void handleKeyIfReady(int key)
	{
		if(animTicks>0)
			return;
		handleKey(key);
	}

	// marks the seat's last discard as taken by another player's meld
	public void markClaimedDiscard(int slot)
	{
		// Writes the seat's latest discard index into the first free (-1) slot of claimedDiscards,
		// then ends the loop by jumping the index. If no slot is free nothing is kept. discardTile
		// must already have set discardIndex.
		for(int i=0; i<players[slot].claimedDiscards.length; i++)
		{
			if(players[slot].claimedDiscards[i]!=-1)
				continue;
			players[slot].claimedDiscards[i]=players[slot].discardIndex;
			i=players[slot].claimedDiscards.length;
		}
	}

	/**
	 * Appends to the seat's pile and to discardHistory, and keeps the tile in lastClaim.
	 */
	public void discardTile(int tile, int slot)
	{
		players[slot].lastClaim=tile;
		for(int i=0; i<players[slot].discards.length; i++)
		{
			if(players[slot].discards[i]!=-1)
				continue;
			// The pile receives the field lastTile, not the parameter, so every caller sets
			// lastTile to the discarded tile before calling.
			players[slot].discards[i]=lastTile;
			players[slot].discardIndex=i;
			i=players[slot].discards.length;
		}
		// discardHistory holds 90 discards per hand.
		discardHistory[historyCount++]=tile;
	}

	/**
	 * Stores {kind, tile, claimed tile} in the first meld row whose kind is 0, then rebuilds the
	 * meld display. If all four rows are used, nothing is stored but refreshMelds still runs.
	 */
	public void addMeld(int tile, int seat, int meldKind, int claimedTile)
	{
		for(int i=0; i<players[seat].melds.length; i++)
		{
			if(players[seat].melds[i][0]!=0)
				continue;
			players[seat].melds[i][0]=meldKind;
			players[seat].melds[i][1]=tile;
			players[seat].melds[i][2]=claimedTile;
			i=players[seat].melds.length;
		}
		refreshMelds(seat);
	}

	/**
	 * Sets meldCount to one past the last used row, fills meldKinds with the three tiles each meld
	 * shows, and starts the slide-in chosen by the newest meld's kind.
	 */
	public void refreshMelds(int slot)
	{
		int tile=0;

		int i=0;
		for(i=0; i<players[slot].melds.length; i++)
		{
			if(players[slot].melds[i][0]==0)
				continue;
			// Rows are filled in order, so the last non-empty row fixes the count.
			players[slot].meldCount=(byte)(i+1);
		}
		for(i=0; i<players[slot].meldCount; i++)
		{
			tile=players[slot].melds[i][1];
			if(players[slot].melds[i][0]==0)
				continue;
			switch(players[slot].melds[i][0])
			{
				case 1:
					// Kind 1 shows three tiles of value 35, the value drawn elsewhere in place of
					// a hidden tile.
					players[slot].meldKinds[i] = new int[] {35,35,35};
					break;
				case 2:
					// Kind 2 stores the middle tile, so tile 4 gives {3,4,5}.
					players[slot].meldKinds[i] = new int[] {tile - 1,tile,tile + 1};
					break;
				case 3:
				case 4:
					players[slot].meldKinds[i] = new int[] {tile,tile,tile};
					break;

				default:
					break;
			}
		}

		// Reads the newest meld's kind. Callers always place a meld first, so meldCount is at
		// least 1 here.
		setScreenDelay(players[slot].melds[players[slot].meldCount - 1][0]);
	}

	/**
	 * Rows 0..2 of claimOptions hold {tile, kind}, and row 3 column 0 is both the count and the
	 * next free row, so three options fit. Kind 0 means four copies in hand, kind 1 means three in
	 * hand plus the discard, and kind 2 means a pung meld plus the fourth copy in hand.
	 */
	public void addClaimOption(int tile, int seat, int kind)
	{
		players[seat].claimOptions[players[seat].claimOptions[3][0]][0]=tile;
		players[seat].claimOptions[players[seat].claimOptions[3][0]][1]=kind;
		players[seat].claimOptions[3][0]++;
	}

	/**
	 * Tile numbers run 0–8 manzu, 9–17 pin, 18–26 sou and 27–33 honor, so tile 20 increments
	 * sou[2]. removeFromHand, countTile and tileAt use the same map.
	 */
	public void addToHand(int tile, int seat)
	{
		if(tile < 9)
			players[seat].manzu[tile]++;
		else
			if(tile < 18)
				players[seat].pin[tile - 9]++;
			else
				if(tile < 27)
					players[seat].sou[tile - 18]++;
				else
					players[seat].honor[tile - 27]++;
	}

	/**
	 * Adds the discard for a moment and asks whether the hand is then ready, which fills
	 * candidateList. If it is, the method looks for a sequence through the discard that leaves the
	 * rest complete with the first candidate; claimResult keeps that sequence. The hand is
	 * restored either way.
	 */
	public boolean canChowToReady(int tile, int seat)
	{
		boolean win=false;

		addToHand(tile, seat);
		if(canDeclareRiichi(seat))
		{
			int[] first = (int[])candidateList.elementAt(0);
			claimResult=findSequenceFor(tile, first[1], first[0], seat);
			if(claimResult[0]>=0)
				win=true;
		}

		removeFromHand(tile, seat);
		return win;
	}

	/**
	 * Any chow, pung or open kong (kind above 1) blocks riichi, but a concealed kong (kind 1) does
	 * not. Otherwise the result of buildWinCandidates is stored in flags[3].
	 */
	public boolean canDeclareRiichi(int slot)
	{
		int i = 1;
		for(int j = 0; j < 4; j++){
			if(players[slot].melds[j][0]>1)
				i = 0;
		}
		if(i==0)
			return false;
		boolean ok=buildWinCandidates(slot);
		players[slot].flags[3]=ok;
		return ok;
	}

	/**
	 * The hand is expected to hold 3n+2 tiles, since one tile is removed and one added before each
	 * test. On success, winCandidates holds at most 14 pairs and winTile keeps the completing tile
	 * of the first pair found (taken before sorting); the pairs are then sorted by discard tile.
	 */
	public boolean buildWinCandidates(int slot)
	{
		boolean win=false;

		if(findWinCandidates(players[slot].manzu, players[slot].pin, players[slot].sou, players[slot].honor))
		{
			winCandidates=new int[Math.min(14, candidateList.size())][2];
			for(int i=0; i<winCandidates.length; i++)
			{
				winCandidates[i][0]=((int[])candidateList.elementAt(i))[0];
				winCandidates[i][1]=((int[])candidateList.elementAt(i))[1];
			}
			players[slot].winTile=winCandidates[0][1];
			win=true;
			sortCandidates(winCandidates);
			return win;
		}
		return win;
	}

	/**
	 * Removes one copy of each tile kind held, in turn, and passes the rest to testEachTile, which
	 * records every tile that would then complete the hand as {removed kind, added kind}. The
	 * counts are decremented and restored in place, so the arrays end unchanged.
	 */
	private boolean findWinCandidates(int manzu[], int pin[], int sou[], int honor[])
	{
		int i = 0;
		candidateList.removeAllElements();
		for(; i < 34; i++)
			if(i < 9)
			{
				if(manzu[i] > 0)
				{
					--manzu[i];
					currentTileKind = i;
					testEachTile(manzu, pin, sou, honor);
					manzu[i]++;
				}
			}
			else
				if(i < 18)
				{
					if(pin[i - 9] > 0)
					{
						--pin[i - 9];
						currentTileKind = i;
						testEachTile(manzu, pin, sou, honor);
						pin[i - 9]++;
					}
				}
				else
					if(i < 27)
					{
						if(sou[i - 18] > 0)
						{
							--sou[i - 18];
							currentTileKind = i;
							testEachTile(manzu, pin, sou, honor);
							sou[i - 18]++;
						}
					}
					else
					if(honor[i - 27] > 0)
					{
						--honor[i - 27];
						currentTileKind = i;
						testEachTile(manzu, pin, sou, honor);
						honor[i - 27]++;
					}

		if(candidateList.isEmpty())
			return false;
		return true;
	}

	/**
	 * For each of the 34 kinds with fewer than four copies, adds one to fresh copies of the counts
	 * and tests for a win. The copies are refilled after every try because isWinningHand empties
	 * them.
	 */
	private void testEachTile(int manzu[], int pin[], int sou[], int honor[])
	{
		int manzuCopy[] = new int[manzu.length];
		int pinCopy[] = new int[pin.length];
		int souCopy[] = new int[sou.length];
		int honorCopy[] = new int[honor.length];

		for(int i=0; i<honor.length; i++)
			honorCopy[i]=honor[i];
		// All three suit arrays have 9 entries, so one loop over sou.length copies all of them.
		for(int j=0; j<sou.length; j++)
		{
			manzuCopy[j]=manzu[j];
			pinCopy[j]=pin[j];
			souCopy[j]=sou[j];
		}
		for(int k=0; k<34; k++)
		{
			if(k < 9)
			{
				if(manzuCopy[k] == 4)
					continue;
				manzuCopy[k]++;
			}
			else if(k < 18)
			{
				if(pinCopy[k - 9] == 4)
					continue;
				pinCopy[k - 9]++;
			}
			else if(k < 27)
			{
				if(souCopy[k - 18] == 4)
					continue;
				souCopy[k - 18]++;
			}
			else
			{
				if(honorCopy[k - 27] == 4)
					continue;
				honorCopy[k - 27]++;
			}
			if(isWinningHand(manzuCopy, pinCopy, souCopy, honorCopy))
			{
				lastKind=k;
				candidateList.addElement(new int[] {
					currentTileKind, lastKind
				});
			}
			for(int l=0; l<honor.length; l++)
				honorCopy[l]=honor[l];
			for(int i1=0; i1<sou.length; i1++)
			{
				manzuCopy[i1]=manzu[i1];
				pinCopy[i1]=pin[i1];
				souCopy[i1]=sou[i1];
			}
		}
	}

	/**
	 * Removes pairs, runs and triplets from one suit's counts by recursive backtracking and
	 * returns how many tiles are left; 0 means the suit splits fully. A successful removal is not
	 * undone, so counts end emptied. A seven-entry array is treated as honors: only triplets and
	 * one pair are taken, never runs.
	 */
	private int countMeldSets(int counts[])
	{
		if(counts.length == 7)
		{
			for(int i = 0; i < counts.length; i++)
			{
				if(counts[i] == 3)
				{
					counts[i] = 0;
					countMeldSets(counts);
				}
				// pairFound is shared with the caller, so only one pair is taken across all four
				// suits.
				if(counts[i] == 2 && !pairFound)
				{
					counts[i] = 0;
					pairFound = true;
					countMeldSets(counts);
				}
			}

		} else
		{
			for(int i = 0; i < counts.length; i++)
			{
				if(!pairFound && counts[i] >= 2)
				{
					counts[i] -= 2;
					pairFound = true;
					if(countMeldSets(counts) != 0)
					{
						counts[i] += 2;
						pairFound = false;
					}
				}
				// i < 7 keeps i+2 inside the nine numbers, so a run never crosses into another
				// suit.
				if(counts[i] > 0 && i < 7 && counts[i + 1] > 0 && counts[i + 2] > 0)
				{
					counts[i]--;
					counts[i + 1]--;
					counts[i + 2]--;
					if(countMeldSets(counts) != 0)
					{
						counts[i]++;
						counts[i + 1]++;
						counts[i + 2]++;
					}
				}
				if(counts[i] >= 3)
				{
					counts[i] -= 3;
					if(countMeldSets(counts) != 0)
						counts[i] += 3;
				}
			}
		}
		int i = 0;
		for(int j = 0; j < counts.length; j++)
			i += counts[j];
		return i;
	}

	/**
	 * Tests a hand's concealed counts in three ways: thirteen orphans (every 1, 9 and honor
	 * present, 14 tiles among them), seven pairs (more than 12 tiles, every count even), and the
	 * standard split into sets plus one pair. The standard test empties the arrays it is given, so
	 * callers pass copies.
	 */
	public boolean isWinningHand(int manzu[], int pin[], int sou[], int honor[])
	{
		if(manzu[0] > 0 && manzu[8] > 0 && pin[0] > 0 && pin[8] > 0 && sou[0] > 0 && sou[8] > 0 && honor[0] > 0 && honor[1] > 0 && honor[2] > 0 && honor[3] > 0 && honor[4] > 0 && honor[5] > 0 && honor[6] > 0 && manzu[0] + manzu[8] + pin[0] + pin[8] + sou[0] + sou[8] + honor[0] + honor[1] + honor[2] + honor[3] + honor[4] + honor[5] + honor[6] == 14)
			return true;
		pairFound = false;
		sevenPairs = false;
		// More than 12 tiles means a full concealed hand. A count of four is even and passes the
		// pair check.
		if(sumCounts(manzu) + sumCounts(pin) + sumCounts(sou) + sumCounts(honor) > 12)
		{
			sevenPairs = true;
			for(int i = 0; i < 9; i++)
			{
				if(manzu[i] % 2 != 0)
					sevenPairs = false;
				if(sou[i] % 2 != 0)
					sevenPairs = false;
				if(pin[i] % 2 != 0)
					sevenPairs = false;
			}

			for(int j = 0; j < 7; j++)
				if(honor[j] % 2 != 0)
					sevenPairs = false;

			if(sevenPairs)
				return true;
		}
		// Honors are tested first, and && stops at the first suit that fails. pairFound must end
		// true, so one pair was used.
		if(countMeldSets(honor) == 0 && countMeldSets(manzu) == 0 && countMeldSets(pin) == 0 && countMeldSets(sou) == 0 && pairFound)
			return true;
		return false;
	}

	private int sumCounts(int counts[])
	{
		int i = 0;
		for(int j = 0; j < counts.length; j++)
			i += counts[j];
		return i;
	}

	/**
	 * Insertion sort on column 0 that stops early at a row whose first value is -1. Example: rows
	 * {5,x},{2,y} become {2,y},{5,x}.
	 */
	private void sortCandidates(int list[][])
	{
		int[] temp = new int[2];
		for(int i = 1; i < list.length; i++)
		{
			if(list[i][0] == -1)
				return;
			if(list[i][0] < list[i - 1][0])
			{
				temp[0] = list[i][0];
				temp[1] = list[i][1];
				int j = i - 1;
				do
				{
					list[j + 1][0] = list[j][0];
					list[j + 1][1] = list[j][1];
				} while(--j >= 0 && temp[0] < list[j][0]);
				list[j + 1][0] = temp[0];
				list[j + 1][1] = temp[1];
			}
		}

	}

	/**
	 * i is the discarded tile, j the tile that completes the candidate and k its discard; all
	 * three are shifted to 0..8 within the discard's suit. For each run of three that contains i
	 * and is held, the run is taken out and the rest of that suit must split fully. The first such
	 * run is returned as tile numbers. Honors and failures give {-1,-1,-1}.
	 */
	public int[] findSequenceFor(int i, int j, int k, int slot)
	{
		int[] result={-1, -1, -1};
		int baseOffset=0;
		int snapshot[]=new int[9];
		if(i<9)
		{
			copyInts(snapshot, players[slot].manzu);
		} else
		if(i<18)
		{
			copyInts(snapshot, players[slot].pin);
			i-=9;
			j-=9;
			k-=9;
			baseOffset=9;
		} else
		{
			if(i>=27)
				return result;
			copyInts(snapshot, players[slot].sou);
			i-=18;
			j-=18;
			k-=18;
			baseOffset=18;
		}
		int work[]=new int[9];
		copyInts(work, snapshot);
		for(int start=0; start<work.length-2; start++)
		{
			if((start==i || start+1==i || start+2==i) && work[start]>0 && work[start+1]>0 && work[start+2]>0)
			{
				work[start]--;
				work[start+1]--;
				work[start+2]--;
				// A suit holding 3n tiles has no pair, so pairFound is set true to stop
				// countMeldSets taking one. With 3n+2 tiles, the pair must come from this suit.
				pairFound=sumCounts(snapshot)%3==0;
				// The discard may not be the same tile that the candidate needs to complete the
				// hand.
				if(i!=j && countMeldSets(work)==0)
				{
					result[0]=start+baseOffset;
					result[1]=start+1+baseOffset;
					result[2]=start+2+baseOffset;
					return result;
				}
				// Restores the working counts before trying the next start position.
				copyInts(work, snapshot);
			}
		}

		return result;
	}

	/**
	 * Copies src.length entries, so dest must be at least that long.
	 */
	public void copyBytes(byte dest[], byte src[])
	{
		for(int i=0; i<src.length; i++)
			dest[i]=src[i];
	}

	public void copyBytesToInts(int dest[], byte src[])
	{
		for(int i=0; i<src.length; i++)
			dest[i]=src[i];
	}

	public void copyInts(int dest[], int src[])
	{
		for(int i=0; i<src.length; i++)
			dest[i]=src[i];
	}

	public void copyIntsToBytes(byte dest[], int src[])
	{
		for(int i=0; i<src.length; i++)
			dest[i]=(byte)src[i];
	}

	/**
	 * The caller must make sure the seat holds the tile, because the count is not checked.
	 */
	public void removeFromHand(int tile, int seat)
	{
		if(tile < 9)
			players[seat].manzu[tile]--;
		else
			if(tile < 18)
				players[seat].pin[tile - 9]--;
			else
			if(tile < 27)
				players[seat].sou[tile - 18]--;
			else
				players[seat].honor[tile - 27]--;
	}

	/**
	 * Handles one key for the current phase, comparing raw key codes. -5 or 53 confirms, -3/52
	 * steps back, -4/54 steps forward, and -2 or 56 backs out in most phases.
	 */
	public void handleKey(int key)
	{
		// Keys are dropped during a delayed phase change so that the pending phase is not
		// overtaken.
		if(delayFrames>0)
			return;

		// -7 toggles the stats view in every phase.
		if(key==-7)
		{
			GameMain.showingStats=!GameMain.showingStats;
			return;
		}
		switch(phase)
		{
		case STATE_TURN:
			// -1 opens the skill panel
			if(!menuOpen && key==-1)
			{
				menuOpen=true;
				menuOffset=0;
			}
			if(menuOpen)
			{
				// Keys act only once the panel has fully slid in (drawSkillPanel caps menuOffset
				// at 37). While the panel is open, no key reaches the hand.
				if(menuOffset==37)
				{
					switch(key)
					{
					case -5:
					case 53:
						menuOpen=false;
						menuOffset=0;
						useSkill(menuSelect);
						break;

					case -4:
					case 54:
						if(++menuSelect>7)
							menuSelect=0;
						break;

					case -3:
					case 52:
						if(--menuSelect<0)
							menuSelect=7;
						break;

					case -2:
						menuOpen=false;
						menuOffset=0;
						break;

					default:
						break;
					}
				}
				return;
			}
			if(key==-5 || key==53)
			{
				// Discards the raised hand tile. It discards the drawn tile instead when the seat
				// is in riichi or when the cursor sits on the drawn position past the hand.
				lastTile=(byte)(!players[0].claimed && cursorIndex<handCount(0)?tileAt(cursorIndex, 0):players[0].drawnTile);
				// The drawn tile is merged into the counts before the discard is removed, so
				// discarding the drawn tile itself leaves the hand as it was.
				if(players[0].drawnTile>=0)
					addToHand(players[0].drawnTile, 0);
				removeFromHand(lastTile, 0);
				discardTile(lastTile, 0);
				setPhase(STATE_RESOLVE, 0);
				players[0].tempo=-1;
				players[0].drawnTile=-1;
				cursorIndex=-1;
				// STATE_RESOLVE then runs onDiscard with this seat as prevSeat.
				advanceSeat();
			}
			// In riichi the cursor cannot move.
			if(players[0].claimed)
				return;
			// Stepping back from 0 wraps to the last position: the drawn tile's slot if there is a
			// drawn tile, otherwise the last hand tile.
			if((key==-3 || key==52) && --cursorIndex<0)
			{
				cursorIndex=(byte)handCount(0);
				if(players[0].drawnTile<0)
					cursorIndex--;
			}
			if(key!=-4 && key!=54)
				break;
			// Stepping forward wraps over the hand tiles plus the drawn slot, so 13 tiles with a
			// drawn tile give positions 0..13.
			cursorIndex++;
			cursorIndex%=(byte)((handCount(0)+(players[0].drawnTile<0?0:1)));
			break;

		case STATE_PICK_CHOW:
			// Both directions step forward through the chow choices.
			if(key==-3 || key==52)
				cycleChowTile(claimTiles[0], lastTile);
			if(key==-4 || key==54)
				cycleChowTile(claimTiles[0], lastTile);
			if(key==-2 || key==56)
				setPhase(STATE_CLAIM_MENU, 0);
			if(key!=-5 && key!=53)
				break;
			shakeOffset=-16;
			for(int i=0; i<4; i++)
			{
				if(players[0].melds[i][0]!=0)
					continue;
				int k=tileAt(claimTiles[0], 0);
				int l=tileAt(claimTiles[1], 0);
				players[0].melds[i][0]=2;
				// Stores the run's middle tile. For discard 4 with hand tiles 5 and 6, min(4,5)+1
				// = 5 gives run 4-5-6, and every pairing that cycleChowTile accepts yields the
				// middle this way.
				players[0].melds[i][1]=Math.min(lastTile, k)+1;
				players[0].melds[i][2]=lastTile;
				removeFromHand(k, 0);
				removeFromHand(l, 0);
				// Marks the tile as taken in the discarder's pile.
				markClaimedDiscard(prevSeat);
				refreshMelds(0);
				i=4;
			}

			// After a claim, seat 0 must discard from its hand, so play returns to STATE_TURN with
			// the cursor on the last tile.
			players[0].tempo=3;
			cursorIndex=(byte)(handCount(0)-1);
			setPhase(STATE_TURN, 0);
			break;

		case STATE_PICK_KONG:
			if(key==-3 || key==52)
				cycleClaimOption(claimSeats[0], true);
			if(key==-4 || key==54)
				cycleClaimOption(claimSeats[0], false);
			if(key==-2 || key==56)
				setPhase(STATE_CLAIM_MENU, 0);
			if(key!=-5 && key!=53)
				break;
			shakeOffset=-16;
			// Kind 2 upgrades an existing pung meld to kind 4 using the copy in hand. If that copy
			// is not the drawn tile, the drawn tile joins the hand in its place.
			if(players[0].claimOptions[claimSeats[1]][1]==2)
			{
				if(players[0].drawnTile>=0 && players[0].drawnTile!=players[0].claimOptions[claimSeats[1]][0])
				{
					removeFromHand(players[0].claimOptions[claimSeats[1]][0], 0);
					addToHand(players[0].drawnTile, 0);
				}
				for(int j=0; j<4; j++)
				{
					if(players[0].melds[j][1]==players[0].claimOptions[claimSeats[1]][0])
					{
						players[0].melds[j][0]=4;
						refreshMelds(0);
					}
				}

			} else
			{
				// l is the number of hand copies used: 3 when the fourth tile is the claimed
				// discard or the unmerged drawn tile, and 4 for a concealed kong once the drawn
				// tile has been merged.
				int l=3;
				if(players[0].claimOptions[claimSeats[1]][1]==0 && players[0].claimOptions[claimSeats[1]][0]!=players[0].drawnTile)
				{
					if(players[0].drawnTile>=0)
						addToHand(players[0].drawnTile, 0);
					l=4;
				}
				currentSeat=0;
				for(int k=0; k<4; k++)
				{
					if(players[0].melds[k][0]!=0)
						continue;
					// A concealed kong (option kind 0) is stored as meld kind 1, and a kong on a
					// discard as kind 4.
					players[0].melds[k][0]=(byte)(players[0].claimOptions[claimSeats[1]][1]==0?1:4);
					players[0].melds[k][1]=players[0].claimOptions[claimSeats[1]][0];
					refreshMelds(0);
					k=4;
				}

				if(players[0].claimOptions[claimSeats[1]][1]==1)
					markClaimedDiscard(prevSeat);
				for(int i1=0; i1<l; i1++)
					removeFromHand(players[0].claimOptions[claimSeats[1]][0], 0);

			}
			players[0].drawnTile=-1;
			lastTile=-1;
			players[0].flags[2]=false;
			// A kong is followed by a replacement draw.
			setPhase(STATE_PLAYER_DRAW, 0);
			break;

		case STATE_PICK_RIICHI:
			if(key==-3 || key==52)
				chooseIndex=(byte)cycleRiichiDiscard(chooseIndex, true);
			if(key==-4 || key==54)
				chooseIndex=(byte)cycleRiichiDiscard(chooseIndex, false);
			if(key==-2 || key==56)
				setPhase(STATE_CLAIM_MENU, 0);
			if(key!=-5 && key!=53)
				break;
			shakeOffset=-16;
			// Position handCount(0) is the drawn tile, as it is for the cursor.
			if(chooseIndex==handCount(0))
				lastTile=(byte)players[0].drawnTile;
			else
				lastTile=(byte)tileAt(chooseIndex, 0);
			if(players[0].drawnTile>=0)
			{
				addToHand(players[0].drawnTile, 0);
				players[0].drawnTile=-1;
			}
			removeFromHand(lastTile, 0);
			discardTile(lastTile, 0);
			// claimed marks riichi: later turns discard automatically and claim checks are
			// skipped.
			players[0].claimed=true;
			setScreenDelay(5);
			// Riichi on the seat's first discard sets doubled, which evaluateYaku scores as entry
			// 41.
			if(players[0].discardIndex==0)
				players[0].doubled=true;
			// claimSlot keeps the riichi discard's index so that evaluateYaku can check whether
			// the next discard slot is still empty.
			players[0].claimSlot=players[0].discardIndex;
			setPhase(STATE_RESOLVE, 0);
			advanceSeat();
			break;

		case STATE_SCORE:
			if(key!=53 && key!=-5)
				break;
			// A score of 0 or less for seat 1 ends the match, and the current variant's hearts
			// rise, capped at 3.
			if(players[1].score<=0)
			{
				if(GameMain.hearts[GameMain.current.variant]<3)
					GameMain.hearts[GameMain.current.variant]++;
				GameMain.setState(GameMain.STATE_HEARTS_UP);
			} else
			{
				// The deal moves on only when someone other than the dealer won; a dealer win
				// repeats the deal.
				if(winnerSeat!=dealer)
				{
					dealer=nextSeat(dealer);
					repeatCount=0;
				} else
				{
					repeatCount++;
				}
				startRound(dealer);
				try
				{
					// Save failures are ignored so that the next hand still starts.
					GameMain.saveGame();
				}
				catch(Exception exception) { }
			}
			GameMain.instance.checkUnlock();
			break;

		case STATE_LAST_CHANCE:
			// Unlike in STATE_TURN, -1 reopens the panel even when it is already open, which
			// restarts its slide.
			if(key==-1)
			{
				menuOpen=true;
				menuOffset=0;
			}
			if(menuOpen)
			{
				if(menuOffset==37)
				{
					switch(key)
					{
					case -5:
					case 53:
						menuOpen=false;
						menuOffset=0;
						useSkill(menuSelect);
						break;

					case -4:
					case 54:
						if(++menuSelect>7)
							menuSelect=0;
						break;

					case -3:
					case 52:
						if(--menuSelect<0)
							menuSelect=7;
						break;

					case -2:
						menuOpen=false;
						menuOffset=0;
						break;

					default:
						break;
					}
				}
				return;
			}
			// After the third pick sets delayTicks to 10, input waits until updateState has
			// counted down to 1. A key then ends the hand as drawn unless a win is flagged.
			if(delayTicks>0)
			{
				if(delayTicks==1 && !players[0].flags[4])
				{
					delayTicks=0;
					setPhase(STATE_DRAWN_ROUND, 0);
				}
				return;
			}
			if((key==-3 || key==52) && --wallCursor<0)
				wallCursor=9;
			if(key==-4 || key==54)
			{
				wallCursor++;
				wallCursor%=10;
			}
			if(key!=-5 && key!=53)
				break;
			// Each slot can be opened once, and at most three are opened. drawAndCheck sets
			// flags[4] when the slot's tile completes seat 0's hand.
			if(extraCount<3 && !slotTaken[wallCursor])
			{
				extraCount++;
				slotTaken[wallCursor]=true;
				drawAndCheck(wallSlots[wallCursor], 0);
			}
			if(extraCount==3)
				delayTicks=10;
			// A winning pick is added to the hand and scored as a self-draw after 100 frames.
			if(players[0].flags[4])
			{
				winnerSeat=0;
				callSeat=-1;
				players[0].selfDrawn=true;
				ronPending=true;
				addToHand(wallSlots[wallCursor], 0);
				setPhase(STATE_SCORE, 100);
			}
			break;

		case STATE_CLAIM_MENU:
			if(key==-3 || key==52)
			{
				// Skips options whose flag is false. At least one of flags[0..4] must be true, or
				// this loop never ends.
				do
					if(--menuIndex<0)
						menuIndex=4;
				while(!players[0].flags[menuIndex]);
			}
			if(key==-4 || key==54)
			{
				do
					if(++menuIndex>4)
						menuIndex=0;
				while(!players[0].flags[menuIndex]);
			}
			if(key==-5 || key==53)
			{
				switch(menuIndex)
				{
				default:
					break;

				case 0:
					setPhase(STATE_PICK_CHOW, 0);
					// The search starts from position 0, so the first tile tested is position 1
					// and position 0 comes last.
					cycleChowTile(0, lastTile);
					break;

				case 1:
					shakeOffset=-16;
					// Takes two copies of the discard into a kind 3 meld.
					removeFromHand(lastTile, 0);
					removeFromHand(lastTile, 0);
					for(int i=0; i<4; i++)
					{
						if(players[0].melds[i][0]!=0)
							continue;
						players[0].melds[i][0]=3;
						players[0].melds[i][1]=lastTile;
						i=4;
					}

					markClaimedDiscard(prevSeat);
					refreshMelds(0);
					players[0].tempo=33;
					setPhase(STATE_TURN, 0);
					cursorIndex=(byte)(handCount(0)-1);
					currentSeat=0;
					break;

				case 2:
					// With more than one kong option the player picks the tile first. Otherwise
					// the single option in row 0 is made directly, in the same way as in
					// STATE_PICK_KONG.
					if(players[0].claimOptions[3][0] > 1)
					{
						cycleClaimOption(0, true);
						setPhase(STATE_PICK_KONG, 0);
					}
					else
					{
						shakeOffset=-16;
						if(players[0].claimOptions[0][1]==2)
						{
							if(players[0].drawnTile!=players[0].claimOptions[0][0])
							{
								removeFromHand(players[0].claimOptions[0][0], 0);
								addToHand(players[0].drawnTile, 0);
							}
							for(int j=0; j<4; j++)
							{
								if(players[0].melds[j][1]==players[0].claimOptions[0][0])
								{
									players[0].melds[j][0]=4;
									refreshMelds(0);
								}
							}

						} else
						{
							int l=3;
							if(players[0].claimOptions[0][1]==0 && players[0].claimOptions[0][0]!=players[0].drawnTile)
							{
								if(players[0].drawnTile>=0)
									addToHand(players[0].drawnTile, 0);
								l=4;
							}
							currentSeat=0;
							for(int k=0; k<4; k++)
							{
								if(players[0].melds[k][0]!=0)
									continue;
								players[0].melds[k][0]=(byte)(players[0].claimOptions[0][1]==0?1:4);
								players[0].melds[k][1]=players[0].claimOptions[0][0];
								k=4;
								refreshMelds(0);
							}
							if(players[0].claimOptions[0][1]==1)
								markClaimedDiscard(prevSeat);
							for(int i1=0; i1<l; i1++)
								removeFromHand(players[0].claimOptions[0][0], 0);
						}
						players[0].drawnTile=-1;
						lastTile=-1;
						players[0].flags[2]=false;
						setPhase(STATE_PLAYER_DRAW, 0);
					}
					cursorIndex=-1;
					break;

				case 3:
					setPhase(STATE_PICK_RIICHI, 0);
					chooseIndex=(byte)cycleRiichiDiscard(chooseIndex, true);
					break;

				case 4:
					players[0].selfDrawn=true;
					// No drawn tile means the win is on lastTile. A hand already holding 14 tiles,
					// as dealt to the dealer, wins as it stands (fullHand); otherwise the discard
					// joins the hand.
					if(players[0].drawnTile<0)
					{
						if(handCount(0)==14)
							players[0].fullHand=true;
						else
							addToHand(lastTile, 0);
						players[0].selfDrawn=false;
					} else
					{
						addToHand(players[0].drawnTile, 0);
						players[0].drawnTile=-1;
					}
					winnerSeat=0;
					// callSeat is -1 for a self-draw and the discarder otherwise.
					callSeat=players[0].selfDrawn?-1:prevSeat;
					setPhase(STATE_SCORE, 100);
					cursorIndex=-1;
					shakeOffset=-16;
					break;
				}
				menuIndex=0;
			}
			if(key!=-2 && key!=56)
				break;
			// passing on the offered options
			if(handCount(0)%3!=2 && players[0].drawnTile<0)
			{
				// A hand size other than 3n+2 with no drawn tile means the offer was on another
				// seat's discard. On the human's own turn the seat draws; otherwise play goes back
				// to onDiscard with the pass flags set so the offer is not repeated.
				if(players[currentSeat].state==0)
				{
					setPhase(STATE_PLAYER_DRAW, 0);
					break;
				}
				setPhase(STATE_RESOLVE, 0);

				if(players[0].flags[4])
					selfDrawFlag=true;

				if(players[0].flags[1])
					claimFlag=true;
				break;
			}
			// On its own turn, seat 0 goes back to choosing a discard.
			setPhase(STATE_TURN, 0);
			cursorIndex=(byte)Math.min(handCount(0), 13);
			break;

		case STATE_DRAWN_ROUND:
			// Once the banner has finished moving (sceneTicks reaches 5 in drawScene), a key deals
			// again with the same dealer.
			if(sceneTicks==5)
				startRound(dealer);
			break;

		default:
			break;
		}
	}

	/**
	 * Counts concealed tiles only. Meld tiles and the separately kept drawn tile are not included,
	 * so during seat 0's turn a 13-tile hand plus a drawn tile reports 13.
	 */
	public int handCount(int slot)
	{
		int i=0;
		for(int j=0; j<34; j++)
			if(j < 9)
				i+=players[slot].manzu[j];
			else
				if(j < 18)
					i+=players[slot].pin[j - 9];
				else
				if(j < 27)
					i+=players[slot].sou[j - 18];
				else
					i+=players[slot].honor[j - 27];

		return i;
	}

	/**
	 * Every call restarts sceneTicks. With a delay, the phase waits in pendingState until
	 * updateState counts delayFrames down to 0, and a delayed score also starts slide-in 0.
	 * Entering STATE_CLAIM_MENU at once moves menuIndex back to the nearest enabled option: from 0
	 * with flags {F,T,F,F,T} it lands on 4.
	 */
	public void setPhase(int newPhase, int delay)
	{
		sceneTicks=0;
		if(delay>0)
		{
			pendingState=(byte)newPhase;
			delayFrames=delay;
			if(newPhase==STATE_SCORE)
				setScreenDelay(0);
		} else
		{
			phase=(byte)newPhase;
			switch(phase)
			{
				default:
					break;

				case STATE_CLAIM_MENU:
					do
						if(--menuIndex<0)
							menuIndex=4;
					while(!players[0].flags[menuIndex]);
					break;
			}
		}
	}

	/**
	 * Steps through positions 0..handCount(0), the last one being the drawn tile, until the tile
	 * there matches a claimOptions row, and stores the position and row in claimSeats. With no
	 * drawn tile, the kong must be on lastTile, so other matches are passed over. Some match must
	 * exist, or the loop never ends.
	 */
	public void cycleClaimOption(int tileIdx, boolean goingUp)
	{
		boolean retry=true;
		do
		{
			if(goingUp)
			{
				if(--tileIdx<0)
					tileIdx=handCount(0);
			} else
			{
				tileIdx++;
				if(tileIdx>handCount(0))
					tileIdx=0;
			}
			int k;
			if(tileIdx==handCount(0))
				k=players[0].drawnTile;
			else
				k=tileAt(tileIdx, 0);
			for(int i=0; i<players[0].claimOptions[3][0]; i++)
			{
				if(k!=players[0].claimOptions[i][0])
					continue;
				claimSeats[1]=i;
				claimSeats[0]=tileIdx;
				retry=false;
				if(players[0].drawnTile<0 && k!=lastTile)
					retry=true;
			}

		} while(retry);
	}

	/**
	 * Moves forward from tileIdx, wrapping, to a hand tile k that forms a run with currentTile,
	 * and stores k's position and its partner's position in claimTiles. The difference
	 * k-currentTile picks the partner: -2 needs k+1, -1 needs k+2, and +1 needs k+1. Example:
	 * discard 4 with hand tiles 2 and 3 accepts k=2 with partner 3.
	 */
	public void cycleChowTile(int tileIdx, int currentTile)
	{
		boolean retry=true;
		do
		{
			tileIdx++;
			if(tileIdx>=handCount(0))
				tileIdx=0;
			int k=tileAt(tileIdx, 0);
			switch(k-currentTile)
			{
			case -2:
				// k%9 < 7 keeps k+2 in k's suit. The +1 case adds k%9 > 0 so the discard is in the
				// same suit.
				if(k%9<7 && countTile(k+1, 0)>0)
				{
					retry=false;
					claimTiles[0]=tileIdx;
					// Tiles are sorted ascending and the partner is higher than k, so scanning
					// forward from k's position reaches the partner's first copy.
					for(; tileAt(tileIdx, 0)!=k+1; tileIdx++) { }
					claimTiles[1]=tileIdx;
				}
				break;

			case -1:
				if(k%9<7 && countTile(k+2, 0)>0)
				{
					retry=false;
					claimTiles[0]=tileIdx;
					for(; tileAt(tileIdx, 0)!=k+2; tileIdx++) { }
					claimTiles[1]=tileIdx;
				}
				break;

			case 1:
				if(k%9<8 && k%9>0 && countTile(k+1, 0)>0)
				{
					retry=false;
					claimTiles[0]=tileIdx;
					for(; tileAt(tileIdx, 0)!=k+1; tileIdx++) { }
					claimTiles[1]=tileIdx;
				}
				break;

			default:
				break;
			}
		} while(retry);
	}

	public int countTile(int tileKind, int slot)
	{
		if(tileKind < 9)
			return players[slot].manzu[tileKind];
		if(tileKind < 18)
			return players[slot].pin[tileKind - 9];
		if(tileKind < 27)
			return players[slot].sou[tileKind - 18];
		else
			return players[slot].honor[tileKind - 27];
	}

	/**
	 * Maps a position in the sorted hand (manzu, pin, sou, honors, low to high) to its tile by
	 * running through the counts. The running total starts at -1, so it equals the index of the
	 * last copy seen. Example: manzu {2,0,1,…} maps positions 0 and 1 to 0 and position 2 to 2.
	 * Positions past the hand give -1.
	 */
	public int tileAt(int index, int slot)
	{
		int i=-1;
		for(int j=0; j<34; j++)
		{
			if(j < 9)
				i += players[slot].manzu[j];
			else
				if(j < 18)
					i += players[slot].pin[j - 9];
				else
					if(j < 27)
						i += players[slot].sou[j - 18];
					else
						i += players[slot].honor[j - 27];

			if(i>=index)
				return j;
		}

		return -1;
	}

	// steps to the next tile whose discard leaves the hand ready
	public int cycleRiichiDiscard(int current, boolean direction)
	{
		// Walks positions 0..handCount(0), where the last is the drawn tile, in the given
		// direction until the tile there appears as a discard in winCandidates. winCandidates must
		// have been built for this hand, or the loop does not end.
		boolean retry=true;
		do
		{
			current += direction ? -1 : 1;
			if(current>handCount(0))
				current=0;
			if(current<0)
				current=handCount(0);
			int k;
			if(current == handCount(0))
				k = players[0].drawnTile;
			else
				k=tileAt(current, 0);
			for(int i=0; i<winCandidates.length; i++){
				if(winCandidates[i][0]==k)
					retry=false;
			}

		} while(retry);
		return current;
	}

	/**
	 * Clearing the pass flags here limits a declined offer to the discard it was made on.
	 */
	public void advanceSeat()
	{
		prevSeat=currentSeat;
		currentSeat=nextSeat(currentSeat);
		selfDrawFlag=false;
		claimFlag=false;
	}

	/**
	 * Seats wrap around: with two seats, 1 goes to 0 and 0 goes to 1.
	 */
	public byte nextSeat(byte seat)
	{
		byte next=(byte)(seat+1);
		return next>=players.length ? 0 : next;
	}

	public byte prevSeat(byte seat)
	{
		byte prev=(byte)(seat-1);
		return (byte)(prev<0 ? players.length-1 : prev);
	}

	/**
	 * Tests whether the tile would complete the seat's hand. The answer goes to flags[4], and the
	 * hand ends as it was.
	 */
	public void drawAndCheck(int tile, int slot)
	{
		addToHand(tile, slot);
		checkSelfWin(slot);
		removeFromHand(tile, slot);
	}

	/**
	 * Works on copies because isWinningHand empties the arrays it is given.
	 */
	public void checkSelfWin(int slot)
	{
		boolean win=false;
		int manzuCopy[]=new int[9];
		int pinCopy[]=new int[9];
		int souCopy[]=new int[9];
		int honorCopy[]=new int[7];
		copyInts(manzuCopy, players[slot].manzu);
		copyInts(pinCopy, players[slot].pin);
		copyInts(souCopy, players[slot].sou);
		copyInts(honorCopy, players[slot].honor);
		if(isWinningHand(manzuCopy, pinCopy, souCopy, honorCopy))
			win=true;
		players[slot].flags[4]=win;
	}

	/**
	 * Starts a new hand with the given dealer. It clears the discards, refills the wall to four of
	 * each kind, resets every seat and, with two seats, the last-chance wall, then enters dealing.
	 */
	public void startRound(int seat)
	{
		for(int i=0; i<discardHistory.length; i++)
			discardHistory[i]=-1;
		handShown=false;
		historyCount=0;
		lastTile=-1;
		extraCount=0;
		delayTicks=0;
		ronPending=false;

		manzuLeft=new int[] {
			4, 4, 4, 4, 4, 4, 4, 4, 4
		};
		pinLeft=new int[] {
			4, 4, 4, 4, 4, 4, 4, 4, 4
		};
		souLeft=new int[] {
			4, 4, 4, 4, 4, 4, 4, 4, 4
		};
		honorLeft=new int[] {
			4, 4, 4, 4, 4, 4, 4
		};
		dealer=(byte)seat;
		startSeat=dealer;
		// prevSeat gets its real value when dealing ends in STATE_DEAL_DONE.
		prevSeat=-1;
		currentSeat=dealer;
		drawCount=4;
		dealIndex=0;
		for(int j=0; j<players.length; j++)
			players[j].reset();

		if(players.length==2)
		{
			wallCursor=0;
			slotTaken=new boolean[] {
				false, false, false, false, false, false, false, false, false, false
			};
		}
		setPhase(STATE_DEAL_TILES, 0);
	}

	/**
	 * Uses the same backtracking split as countMeldSets, except that a count of four also counts
	 * as a set. On the way out of each call, a non-zero leftover below minShanten becomes the new
	 * minimum, and bestDiscard takes the highest index still holding tiles. Returns the leftover
	 * count.
	 */
	public int findShanten(int counts[])
	{
		if(counts.length==7)
		{
			for(int i=0; i<counts.length; i++)
			{
				if(counts[i]==3 || counts[i]==4)
				{
					counts[i]=0;
					findShanten(counts);
				}
				if(counts[i]==2 && !pairFound)
				{
					counts[i]=0;
					pairFound=true;
					findShanten(counts);
				}
			}

		} else
		{
			for(int i=0; i<counts.length; i++)
			{
				if(!pairFound && counts[i]>=2)
				{
					counts[i]-=2;
					pairFound=true;
					if(findShanten(counts)!=0)
					{
						counts[i]+=2;
						pairFound=false;
					}
				}
				if(counts[i]!=0 && i<7 && counts[i+1]!=0 && counts[i+2]!=0)
				{
					counts[i]--;
					counts[i+1]--;
					counts[i+2]--;
					if(findShanten(counts)!=0)
					{
						counts[i]++;
						counts[i+1]++;
						counts[i+2]++;
					}
				}
				if(counts[i]==3 || counts[i]==4)
				{
					int k=counts[i];
					counts[i]=0;
					if(findShanten(counts)!=0)
					{
						counts[i]++;
						counts[i]=k;
					}
				}
			}
		}
		int i=0;
		for(int j=0; j<counts.length; j++)
			i+=counts[j];

		if(i!=0 && i<minShanten)
		{
			minShanten=i;
			for(int l=0; l<counts.length; l++)
				if(counts[l]>0)
					bestDiscard=l;

			return i;
		}
		return i;
	}

	/**
	 * Expands the seat's counts into the sorted tiles array, tile numbers ascending, with
	 * tileCount as its length. Entries past tileCount are left over from earlier calls.
	 */
	public void rebuildTileList(int slot)
	{
		players[slot].tileCount=0;
		tempTotal=0;

		for(int i=0; i<players[slot].manzu.length; i++)
		{
			tempCount=0;
			while(players[slot].manzu[i]-tempCount>0)
			{
				players[slot].tiles[players[slot].tileCount]=i;
				players[slot].tileCount++;
				tempCount++;
			}

		}
		for(int i=0; i<players[slot].pin.length; i++)
		{
			tempCount=0;
			while(players[slot].pin[i]-tempCount>0)
			{
				players[slot].tiles[players[slot].tileCount]=i+9;
				players[slot].tileCount++;
				tempCount++;
			}

		}
		for(int i=0; i<players[slot].sou.length; i++)
		{
			tempCount=0;
			while(players[slot].sou[i]-tempCount>0)
			{
				players[slot].tiles[players[slot].tileCount]=i+18;
				players[slot].tileCount++;
				tempCount++;
			}
		}

		for(int i=0; i<players[slot].honor.length; i++)
		{
			tempCount=0;
			while(players[slot].honor[i]-tempCount>0)
			{
				players[slot].tiles[players[slot].tileCount]=i+27;
				players[slot].tileCount++;
				tempCount++;
			}
		}

	}

	/**
	 * One logic step. A pending delayed phase comes first: when its frames run out, a score is
	 * settled and phase is set directly, without setPhase's claim-menu handling.
	 */
	public void updateState()
	{
		if(delayFrames>0)
		{
			if(--delayFrames==0)
			{
				switch(pendingState)
				{
				default:
					break;

				case STATE_SCORE:
					settleScore(winnerSeat);
					break;
				}

				phase=pendingState;
			}
			return;
		}
		switch(phase)
		{

			default:
				break;

			case STATE_LAST_CHANCE:
				if(delayTicks>1)
					delayTicks--;
				break;

			case STATE_DEAL_TILES:
				// The dealer gets 4+4+4+2 = 14 tiles, and the others get 4+4+4+1 = 13.
				if(dealIndex<3)
					drawCount=4;
				else
					if(startSeat==dealer)
						drawCount=2;
					else
						drawCount=1;
				players[startSeat].dealCount+=drawCount;
				for(int j=0; j<drawCount; j++)
				{
					drawnTiles[j]=drawFromWall();
					players[startSeat].dealtTiles[dealIndex*4+j]=drawnTiles[j];
				}
				// Three-frame pause between deal steps.
				setPhase(STATE_DEAL_NEXT, 3);
				break;

			case STATE_DEAL_NEXT:
				// Passes the deal to the next seat. When it comes back to the dealer, a new pass
				// begins, and the deal ends once pass 3 has gone round the table.
				startSeat=nextSeat(startSeat);
				// roundCounter counts down and wraps to 3 with four seats, or to 2 otherwise.
				roundCounter--;
				if(roundCounter<0)
					roundCounter=(byte)(playerCount==4?3:2);
				if(startSeat==dealer && ++dealIndex>3)
				{
					cursorIndex=-1;
					setPhase(STATE_DEAL_DONE, 5);
					return;
				}
				setPhase(STATE_DEAL_TILES, 0);
				break;

			case STATE_DEAL_DONE:
				// A human dealer starts by checking its dealt hand. Otherwise STATE_RESOLVE lets
				// onDiscard's first-turn branch play the computer dealer.
				if(dealer==0 && players[dealer].state==0)
					setPhase(STATE_PLAYER_CHECK, 0);
				else
					setPhase(STATE_RESOLVE, 0);
				currentSeat=dealer;
				// prevSeat becomes the seat before the dealer; its empty pile is how onDiscard
				// recognises the first turn.
				prevSeat=prevSeat(currentSeat);
				for(int k=0; k<players.length; k++)
				{
					// Counts are loaded only now, from dealtTiles, and the dealer takes 14.
					for(int i1=0; i1<(k==dealer?14:13); i1++)
						addToHand(players[k].dealtTiles[i1], k);
				}

				// Seat 0's sorted list is rebuilt at once for the next frame.
				rebuildTileList(0);
				break;

			case STATE_FIRST_TURN:
				if(dealer==0)
				{
					setPhase(STATE_PLAYER_CHECK, 0);
					break;
				}
				setPhase(STATE_RESOLVE, 0);
				break;

			case STATE_TURN:
				players[0].idleTicks++;
				// in riichi the drawn tile is discarded automatically
				if(players[0].claimed)
				{
					// After 20 ticks in riichi, a confirm key is sent. The discard branch picks
					// the drawn tile because the seat is in riichi.
					if(waitCount>=20)
					{
						if(!menuOpen)
						{
							waitCount=0;
							cursorIndex=(byte)(handCount(0)-1);
							handleKey(53);
						}
						break;
					}
					waitCount++;
				}
				break;

			case STATE_RESOLVE:
				onDiscard();
				break;

			case STATE_PLAYER_CHECK:
				// All five offer flags are cleared before they are worked out again.
				players[0].flags[4] = false;
				players[0].flags[3] = false;
				players[0].flags[2] = false;
				players[0].flags[1] = false;
				players[0].flags[0] = false;
				// No drawn tile and a hand of 3n+1 means seat 0 is reacting to another seat's
				// lastTile.
				if(players[0].drawnTile < 0 && handCount(0) % 3 != 2)
				{
					drawAndCheck(lastTile, 0);
					if(players[0].flags[4])
					{
						// A win is offered, with the other claims added unless seat 0 is in
						// riichi.
						if(!players[0].claimed)
							checkClaimTile(lastTile, 0);
						setPhase(STATE_CLAIM_MENU, 0);
						break;
					}
					// In riichi without a win, seat 0 simply draws.
					if(players[0].claimed)
					{
						setPhase(STATE_PLAYER_DRAW, 0);
						break;
					}
					checkClaimTile(lastTile, 0);
					if(!players[0].flags[0] && !players[0].flags[1] && !players[0].flags[2])
					{
						setPhase(STATE_PLAYER_DRAW, 0);
						break;
					}
					setPhase(STATE_CLAIM_MENU, 0);
					break;
				}
				// On its own turn, the drawn tile joins the counts only while wins, kongs and
				// riichi are checked. It is taken out again at the end so it stays separate.
				if(players[0].drawnTile >= 0)
					addToHand(players[0].drawnTile, 0);
				checkSelfWin(0);
				markClaimable(0);
				if(!players[0].claimed)
					canDeclareRiichi(0);
				if(!players[0].flags[2] && !players[0].flags[3] && !players[0].flags[4])
				{
					setPhase(STATE_TURN, 0);
					cursorIndex = (byte)(handCount(0) - 1);
				} else
				{
					setPhase(STATE_CLAIM_MENU, 0);
				}
				if(players[0].drawnTile >= 0)
					removeFromHand(players[0].drawnTile, 0);
				break;

			case STATE_PLAYER_DRAW:
				drawTile(0);
				setPhase(STATE_PLAYER_CHECK, 0);
				break;
		}
	}

	/**
	 * Totals the fan of every pattern evaluateYaku found; the first pattern worth 32 or more
	 * replaces the list and caps the total at 32. The total picks a label and multiplier: 1→1,
	 * 2→2, 3→4, 4–5→8, 6–7→12, 8–11→16, 12–31→24, 32→32. The winner gains multiplier*100 and every
	 * other seat loses that much. Seat 0's change goes to GameMain.coins, with losses floored at
	 * 0; other seats' changes go to score.
	 */
	public void settleScore(int seat)
	{
		int j=0;

		evaluateYaku(seat);
		scoreTable=new int[fanList.size()][];
		int i=0;
		for(int k=0; k<fanList.size(); k++)
		{
			scoreTable[k]=(int[])fanList.elementAt(k);
			i+=scoreTable[k][1];
			if(scoreTable[k][1]>=32)
			{
				j=scoreTable[k][0];
				i=32;
				scoreTable=new int[1][2];
				scoreTable[0][0]=j;
				scoreTable[0][1]=32;
				// k=100 ends the loop so that later patterns are not added.
				k=100;
			}
		}

		// A hand with no pattern is shown as entry 45, worth 1 fan.
		if(i==0)
		{
			scoreTable=new int[1][2];
			scoreTable[0][0]=45;
			scoreTable[0][1]=1;
			scoreName="一番";
			scoreMultiplier=1;
		} else
		if(i==1)
		{
			scoreName="一番";
			scoreMultiplier=1;
		} else
		if(i==2)
		{
			scoreName="二番";
			scoreMultiplier=2;
		} else
		if(i==3)
		{
			scoreName="三番";
			scoreMultiplier=4;
		} else
		if(i<6)
		{
			scoreName="满贯";
			scoreMultiplier=8;
		} else
		if(i<8)
		{
			scoreName="跳满";
			scoreMultiplier=12;
		} else
		if(i<12)
		{
			scoreName="倍满";
			scoreMultiplier=16;
		} else
		if(i<32)
		{
			scoreName="三倍满";
			scoreMultiplier=24;
		} else
		{
			scoreName="役满";
			scoreMultiplier=32;
		}
		for(int l=0; l<players.length; l++)
		{

			if(l==winnerSeat)
			{

				if(players[winnerSeat].selfDrawn)
				{
					players[l].scoreDelta=scoreMultiplier*100;
				}
				else
				{
					players[l].scoreDelta=scoreMultiplier*100;
				}

				if(l!=0)
					players[l].score+=players[l].scoreDelta;
				else
					GameMain.coins+=players[l].scoreDelta;
			}
			else
			if(players[winnerSeat].selfDrawn)
			{
				players[l].scoreDelta=-scoreMultiplier*100;
				if(l!=0)
				{
					players[l].score+=players[l].scoreDelta;
				}
				else
				{
					GameMain.coins+=players[l].scoreDelta;
					if(GameMain.coins<0)
					{
						GameMain.coins=0;
					}
				}
			} else
			{
				if(l==callSeat)
					players[l].scoreDelta=-scoreMultiplier*100;
				else
					players[l].scoreDelta=-scoreMultiplier*100;

				if(l!=0)
				{
					players[l].score+=players[l].scoreDelta;
				} else
				{
					GameMain.coins+=players[l].scoreDelta;
					if(GameMain.coins<0)
					{
						GameMain.coins=0;
					}
				}
			}
		}
		// Seat 0's delta waits here for drawScoreResult to add it to its shown score.
		pendingScore=players[0].scoreDelta;
		// fanList is cleared so that the next win starts empty.
		fanList.removeAllElements();
	}

	// collects the scoring patterns of the winning hand into fanList as {yaku index, fan}
	public void evaluateYaku(int seat)
	{
		// Builds full counts for the winning hand from the concealed tiles plus the meld tiles.
		// Each meld adds three: a chow adds its run, and a kong counts as three. Every pattern
		// test below reads these full counts.
		int manzuSum=sumCounts(players[seat].manzu);
		int pinSum=sumCounts(players[seat].pin);
		int souSum=sumCounts(players[seat].sou);
		int honorSum=sumCounts(players[seat].honor);
		int concealedKongs=0;
		int openKongs=0;
		int meldTotal=0;
		int pungMelds=0;
		boolean noChow=true;
		boolean closedHand=true;
		int manzu[]=new int[9];
		int pin[]=new int[9];
		int sou[]=new int[9];
		int honor[]=new int[7];
		copyInts(manzu, players[seat].manzu);
		copyInts(pin, players[seat].pin);
		copyInts(sou, players[seat].sou);
		copyInts(honor, players[seat].honor);
		// Meld kinds are 1 concealed kong, 2 chow, 3 pung and 4 open kong; any kind above 1 makes
		// the hand open.
		for(int k=0; k<4; k++)
		{
			int kind=players[seat].melds[k][0];
			int tile=players[seat].melds[k][1];
			if(kind>1)
				closedHand=false;
			if(kind==1)
				concealedKongs++;
			if(kind==4)
				openKongs++;
			if(kind==3)
				pungMelds++;
			if(kind==2)
				noChow=false;
			if(kind>0)
			{
				if(tile<9)
				{
					manzuSum+=3;
					if(kind==2)
					{
						// A chow's stored tile is its middle one, so pin tile t covers pin indexes
						// t-10..t-8.
						manzu[tile-1]++;
						manzu[tile]++;
						manzu[tile+1]++;
					} else
						manzu[tile]+=3;
				} else
				if(tile<18)
				{
					pinSum+=3;
					if(kind==2)
					{
						pin[tile-10]++;
						pin[tile-9]++;
						pin[tile-8]++;
					} else
						pin[tile-9]+=3;
				} else
				if(tile<27)
				{
					souSum+=3;
					if(kind==2)
					{
						sou[tile-19]++;
						sou[tile-18]++;
						sou[tile-17]++;
					} else
						sou[tile-18]+=3;
				} else
				{
					honorSum+=3;
					honor[tile-27]+=3;
				}
			}
		}
		pungCount=0;
		simpleHand=true;
		int manzuWork[]=new int[9];
		int pinWork[]=new int[9];
		int souWork[]=new int[9];
		int honorWork[]=new int[7];
		// The work copies hold only concealed tiles, so any triplet counted from them is
		// concealed.
		copyInts(manzuWork, players[seat].manzu);
		copyInts(pinWork, players[seat].pin);
		copyInts(souWork, players[seat].sou);
		copyInts(honorWork, players[seat].honor);
		// Middle counts cover numbers 2 to 8, which are indexes 1..7.
		int manzuMiddle=manzu[1]+manzu[2]+manzu[3]+manzu[4]+manzu[5]+manzu[6]+manzu[7];
		int pinMiddle=pin[1]+pin[2]+pin[3]+pin[4]+pin[5]+pin[6]+pin[7];
		int souMiddle=sou[1]+sou[2]+sou[3]+sou[4]+sou[5]+sou[6]+sou[7];
		// simpleHand stays true only while every meld touches a 1 or 9. A chow must start at 1 or
		// end at 9, and any other meld must be a 1, a 9 or an honor.
		for(int k=0; k<4; k++)
		{
			int kind=players[seat].melds[k][0];
			int tile=players[seat].melds[k][1];
			if(kind==2)
			{
				if((tile-1)%9!=0 && (tile+1)%9!=8)
					simpleHand=false;
			} else
			if(kind>0 && tile>0 && tile<27 && tile%9!=0 && tile%9!=8)
				simpleHand=false;
		}
		// A suit with 3n tiles holds no pair, so pairUsed starts true for it and
		// countPungsAndPairs looks only for sets.
		pairUsed=manzuSum%3==0;
		countPungsAndPairs(manzuWork);
		int triplets=pungCount;
		pungCount=0;
		pairUsed=pinSum%3==0;
		countPungsAndPairs(pinWork);
		triplets+=pungCount;
		pungCount=0;
		pairUsed=souSum%3==0;
		countPungsAndPairs(souWork);
		triplets+=pungCount;
		// Any honor count of three or more is directly a concealed triplet.
		for(int k=0; k<honorWork.length; k++)
		{
			if(honorWork[k]>2)
				triplets++;
		}
		// concealedSets counts concealed kongs plus concealed triplets; setCount adds open kongs
		// and pung melds.
		int concealedSets=concealedKongs+triplets;
		int setCount=concealedSets+(openKongs+pungMelds);
		for(int k=0; k<4; k++)
		{
			if(players[seat].melds[k][0]>0)
				meldTotal++;
		}
		byte dragons=0;
		// Entry 44 gets one fan for each triplet among honor indexes 4–6.
		if(honor[4]>2)
			dragons++;
		if(honor[5]>2)
			dragons++;
		if(honor[6]>2)
			dragons++;
		if(dragons>0)
			fanList.addElement(new int[] {44, dragons});
		if(players[seat].kongDraw)
			fanList.addElement(new int[] {43, 1});
		// Entry 41 (2 fan) replaces entry 0 (1 fan) when riichi was on the first discard.
		if(players[seat].doubled)
			fanList.addElement(new int[] {41, 2});
		else if(players[seat].claimed)
			fanList.addElement(new int[] {0, 1});
		// Riichi whose next discard slot is still empty scores entry 42. Example: claimSlot 5 with
		// discards[6] == -1.
		if(players[seat].claimed && players[seat].discards[players[seat].claimSlot+1]==-1)
			fanList.addElement(new int[] {42, 1});
		if(players[seat].selfDrawn && closedHand)
			fanList.addElement(new int[] {1, 1});
		// No sets, not seven pairs, a closed hand and no honor pair give entry 2.
		if(setCount==0 && !sevenPairs && closedHand)
		{
			boolean noHonorPair=true;
			for(int k=0; k<7; k++)
			{
				if(honor[k]==2)
					noHonorPair=false;
			}
			if(noHonorPair)
				fanList.addElement(new int[] {2, 1});
		}
		// Each limit pattern from here is worth 32 (entry 15 is worth 48), and settleScore keeps
		// only the first one found.
		if(manzu[0]>0 && manzu[8]>0 && pin[0]>0 && pin[8]>0 && sou[0]>0 && sou[8]>0 && honor[0]>0 && honor[1]>0
				&& honor[2]>0 && honor[3]>0 && honor[4]>0 && honor[5]>0 && honor[6]>0)
		{
			simpleHand=false;
			fanList.addElement(new int[] {3, 32});
		}
		// A hand with no melds and, in one suit, at least three 1s and three 9s plus every number
		// between them.
		if(meldTotal==0 && (manzu[0]>2 && manzu[8]>2 && manzu[1]>0 && manzu[2]>0 && manzu[3]>0 && manzu[4]>0 && manzu[5]>0
				&& manzu[6]>0 && manzu[7]>0 || pin[0]>2 && pin[8]>2 && pin[1]>0 && pin[2]>0 && pin[3]>0
				&& pin[4]>0 && pin[5]>0 && pin[6]>0 && pin[7]>0 || sou[0]>2 && sou[8]>2 && sou[1]>0
				&& sou[2]>0 && sou[3]>0 && sou[4]>0 && sou[5]>0 && sou[6]>0 && sou[7]>0))
			fanList.addElement(new int[] {4, 32});
		// Honor index 4 and sou 1, 5, 7 and 9, each at least a pair, making up 14 tiles.
		if(honor[4]>1 && sou[0]>1 && sou[4]>1 && sou[6]>1 && sou[8]>1
				&& honor[4]+sou[0]+sou[4]+sou[6]+sou[8]==14)
			fanList.addElement(new int[] {5, 32});
		// No manzu or pin, sou only at indexes 1, 2, 3, 5 and 7, and honors only at index 5.
		if(manzuSum==0 && pinSum==0 && sou[0]==0 && sou[4]==0 && sou[6]==0 && sou[8]==0 && honor[1]==0 && honor[2]==0
				&& honor[3]==0 && honor[4]==0 && honor[0]==0 && honor[6]==0)
			fanList.addElement(new int[] {6, 32});
		// No tiles at indexes 1..7 in any suit, and no honors.
		if(manzuMiddle==0 && pinMiddle==0 && souMiddle==0 && honorSum==0)
			fanList.addElement(new int[] {7, 32});
		if(manzuSum+pinSum+souSum==0)
			fanList.addElement(new int[] {8, 32});
		// An all-manzu hand whose face values add up to 100 or more. Each manzu count is weighted
		// by its number, and each kong adds its number once more for the fourth tile; a kong of 9
		// adds 9 beyond the 27 from its three counted copies.
		if(pinSum+souSum+honorSum==0 && (players[seat].melds[0][0]!=1 && players[seat].melds[0][0]!=4 ? 0 : players[seat].melds[0][1]+1)
				+ (players[seat].melds[1][0]!=1 && players[seat].melds[1][0]!=4 ? 0 : players[seat].melds[1][1]+1)
				+ (players[seat].melds[2][0]!=1 && players[seat].melds[2][0]!=4 ? 0 : players[seat].melds[2][1]+1)
				+ (players[seat].melds[3][0]!=1 && players[seat].melds[3][0]!=4 ? 0 : players[seat].melds[3][1]+1) + manzu[0] + manzu[1]*2 + manzu[2]*3
				+ manzu[3]*4 + manzu[4]*5 + manzu[5]*6 + manzu[6]*7 + manzu[7]*8 + manzu[8]*9 >= 100)
			fanList.addElement(new int[] {9, 32});
		// Four kongs of either kind.
		if(concealedKongs+openKongs==4)
			fanList.addElement(new int[] {10, 32});
		boolean fourRun=false;
		// Four sets, including four consecutive numbers of one suit that each have three or more
		// tiles.
		if(setCount==4)
		{
			if(manzuSum>11)
			{
				for(int k=0; k<manzu.length-3; k++)
				{
					if(manzu[k]>2 && manzu[k+1]>2 && manzu[k+2]>2 && manzu[k+3]>2)
						fourRun=true;
				}
			}
			if(pinSum>11)
			{
				for(int k=0; k<pin.length-3; k++)
				{
					if(pin[k]>2 && pin[k+1]>2 && pin[k+2]>2 && pin[k+3]>2)
						fourRun=true;
				}
			}
			if(souSum>11)
			{
				for(int k=0; k<sou.length-3; k++)
				{
					if(sou[k]>2 && sou[k+1]>2 && sou[k+2]>2 && sou[k+3]>2)
						fourRun=true;
				}
			}
			if(fourRun)
				fanList.addElement(new int[] {11, 32});
		}
		// Four concealed sets.
		if(concealedSets==4)
			fanList.addElement(new int[] {12, 32});
		// Seven pairs made of pin 2 through 8.
		if(sevenPairs && pin[1]==2 && pin[2]==2 && pin[3]==2 && pin[4]==2 && pin[5]==2 && pin[6]==2 && pin[7]==2)
			fanList.addElement(new int[] {13, 32});
		// Triplets of all of honor indexes 4–6, not seven pairs.
		if(honor[4]>2 && honor[5]>2 && honor[6]>2 && !sevenPairs)
			fanList.addElement(new int[] {14, 32});
		// Triplets of all of honor indexes 0–3.
		if(honor[0]>2 && honor[1]>2 && honor[2]>2 && honor[3]>2 && !sevenPairs)
			fanList.addElement(new int[] {15, 48});
		// Honor indexes 0–3 each held at least twice, with one of them exactly a pair.
		if(honor[0]>1 && honor[1]>1 && honor[2]>1 && honor[3]>1
				&& (honor[0]==2 || honor[1]==2 || honor[2]==2 || honor[3]==2) && !sevenPairs)
			fanList.addElement(new int[] {16, 32});
		// An empty own discard pile at the win means the first turn: 19 for the dealer, 17 for
		// another seat on a self-draw, and 18 on a discard.
		if(dealer==seat)
		{
			if(players[seat].discards[0]<0)
				fanList.addElement(new int[] {19, 32});
		} else
		if(players[seat].discards[0]<0)
		{
			if(players[seat].selfDrawn)
				fanList.addElement(new int[] {17, 32});
			else
				fanList.addElement(new int[] {18, 32});
		}
		// Set by the two last-chance win paths.
		if(ronPending)
			fanList.addElement(new int[] {21, 1});
		// A suit that holds every number 1–9 scores 23 if the hand still wins after one of each is
		// removed: 2 fan when closed, 1 when open.
		boolean straight=false;
		if(manzuSum>8 || pinSum>8 || souSum>8)
		{
			if(manzuSum>8)
			{
				boolean complete=true;
				for(int k=0; k<manzu.length; k++)
				{
					if(manzu[k]==0)
						complete=false;
				}
				if(complete)
				{
					copyInts(manzuWork, manzu);
					copyInts(pinWork, pin);
					copyInts(souWork, sou);
					copyInts(honorWork, honor);
					for(int k=0; k<manzuWork.length; k++)
						manzuWork[k]--;
					if(isWinningHand(manzuWork, pinWork, souWork, honorWork))
						straight=true;
				}
			}
			if(pinSum>8)
			{
				boolean complete=true;
				for(int k=0; k<pin.length; k++)
				{
					if(pin[k]==0)
						complete=false;
				}
				if(complete)
				{
					copyInts(manzuWork, manzu);
					copyInts(pinWork, pin);
					copyInts(souWork, sou);
					copyInts(honorWork, honor);
					for(int k=0; k<pinWork.length; k++)
						pinWork[k]--;
					if(isWinningHand(manzuWork, pinWork, souWork, honorWork))
						straight=true;
				}
			}
			if(souSum>8)
			{
				boolean complete=true;
				for(int k=0; k<sou.length; k++)
				{
					if(sou[k]==0)
						complete=false;
				}
				if(complete)
				{
					copyInts(manzuWork, manzu);
					copyInts(pinWork, pin);
					copyInts(souWork, sou);
					copyInts(honorWork, honor);
					for(int k=0; k<souWork.length; k++)
						souWork[k]--;
					if(isWinningHand(manzuWork, pinWork, souWork, honorWork))
						straight=true;
				}
			}
			if(straight)
				fanList.addElement(new int[] {23, closedHand ? 2 : 1});
		}
		// Honor indexes 4–6 each held at least twice, with one of them a pair.
		if(honor[4]>1 && honor[5]>1 && honor[6]>1 && (honor[4]==2 || honor[5]==2 || honor[6]==2) && !sevenPairs)
			fanList.addElement(new int[] {24, 2});
		// One suit only scores 25, and one suit plus honors scores 26; each is worth one fan more
		// when closed.
		if(honorSum==0 && (manzuSum==0 && pinSum==0 || manzuSum==0 && souSum==0 || pinSum==0 && souSum==0))
			fanList.addElement(new int[] {25, closedHand ? 4 : 3});
		if(honorSum>0 && (manzuSum==0 && pinSum==0 || manzuSum==0 && souSum==0 || pinSum==0 && souSum==0) && manzuSum+pinSum+souSum>0)
			fanList.addElement(new int[] {26, closedHand ? 3 : 2});
		// Four sets that contain honors and suit tiles but no 2–8.
		if(setCount==4 && honorSum>0 && manzuSum+pinSum+souSum>0 && manzuMiddle+pinMiddle+souMiddle==0)
			fanList.addElement(new int[] {27, 2});
		// While simpleHand still holds, the hand scores 28 without honors and 29 with them.
		if(honorSum==0 && manzuSum+pinSum+souSum>0 && simpleHand && !sevenPairs)
			fanList.addElement(new int[] {28, closedHand ? 3 : 2});
		if(honorSum>0 && manzuSum+pinSum+souSum>0 && simpleHand && !sevenPairs)
			fanList.addElement(new int[] {29, closedHand ? 2 : 1});
		if(setCount>2)
		{
			// Each number with a triplet in all three suits adds entry 30 once.
			for(int k=0; k<9; k++)
			{
				if(manzu[k]>2 && pin[k]>2 && sou[k]>2)
					fanList.addElement(new int[] {30, 2});
			}
		}
		boolean threeRun=false;
		// Three consecutive triplets in one suit, skipped when four were found.
		if(setCount>2 && !fourRun)
		{
			if(manzuSum>8)
			{
				for(int k=0; k<manzu.length-2; k++)
				{
					if(manzu[k]>2 && manzu[k+1]>2 && manzu[k+2]>2)
						threeRun=true;
				}
			}
			if(pinSum>8)
			{
				for(int k=0; k<pin.length-2; k++)
				{
					if(pin[k]>2 && pin[k+1]>2 && pin[k+2]>2)
						threeRun=true;
				}
			}
			if(souSum>8)
			{
				for(int k=0; k<sou.length-2; k++)
				{
					if(sou[k]>2 && sou[k+1]>2 && sou[k+2]>2)
						threeRun=true;
				}
			}
			if(threeRun)
				fanList.addElement(new int[] {31, 2});
		}
		// Exactly three concealed sets.
		if(concealedSets==3)
			fanList.addElement(new int[] {32, 2});
		if(manzuSum>2 && pinSum>2 && souSum>2)
		{
			copyInts(manzuWork, manzu);
			copyInts(pinWork, pin);
			copyInts(souWork, sou);
			copyInts(honorWork, honor);
			// For each start k, the same run is removed from all three suits and the rest must
			// still win. Each start that works adds entry 33.
			for(int k=0; k<7; k++)
			{
				if(manzuWork[k]>0 && manzuWork[k+1]>0 && manzuWork[k+2]>0 && pinWork[k]>0 && pinWork[k+1]>0
						&& pinWork[k+2]>0 && souWork[k]>0 && souWork[k+1]>0 && souWork[k+2]>0)
				{
					for(int n=k; n<k+3; n++)
					{
						manzuWork[n]--;
						pinWork[n]--;
						souWork[n]--;
					}
					if(isWinningHand(manzuWork, pinWork, souWork, honorWork))
						fanList.addElement(new int[] {33, 2});
					copyInts(manzuWork, manzu);
					copyInts(pinWork, pin);
					copyInts(souWork, sou);
					copyInts(honorWork, honor);
				}
			}
		}
		// Four sets and no chow meld.
		if(setCount==4 && noChow)
			fanList.addElement(new int[] {34, closedHand ? 3 : 2});
		if(sevenPairs)
			fanList.addElement(new int[] {35, 2});
		if(manzuSum>5 || pinSum>5 || souSum>5)
		{
			copyInts(manzuWork, manzu);
			copyInts(pinWork, pin);
			copyInts(souWork, sou);
			copyInts(honorWork, honor);
			int doubleChows=0;
			// For each start, two copies of a run are removed and the rest must still win. The
			// most recent match stays removed while the scan goes on, so a second double run is
			// tested against the reduced hand.
			for(int k=0; k<7; k++)
			{
				if(manzuWork[k]>1 && manzuWork[k+1]>1 && manzuWork[k+2]>1)
				{
					manzuWork[k]-=2;
					manzuWork[k+1]-=2;
					manzuWork[k+2]-=2;
					boolean found=false;
					if(isWinningHand(manzuWork, pinWork, souWork, honorWork))
					{
						doubleChows++;
						found=true;
					}
					copyInts(manzuWork, manzu);
					copyInts(pinWork, pin);
					copyInts(souWork, sou);
					copyInts(honorWork, honor);
					if(found)
					{
						manzuWork[k]-=2;
						manzuWork[k+1]-=2;
						manzuWork[k+2]-=2;
					}
				}
				if(pinWork[k]>1 && pinWork[k+1]>1 && pinWork[k+2]>1)
				{
					pinWork[k]-=2;
					pinWork[k+1]-=2;
					pinWork[k+2]-=2;
					boolean found=false;
					if(isWinningHand(manzuWork, pinWork, souWork, honorWork))
					{
						doubleChows++;
						found=true;
					}
					copyInts(manzuWork, manzu);
					copyInts(pinWork, pin);
					copyInts(souWork, sou);
					copyInts(honorWork, honor);
					if(found)
					{
						pinWork[k]-=2;
						pinWork[k+1]-=2;
						pinWork[k+2]-=2;
					}
				}
				if(souWork[k]>1 && souWork[k+1]>1 && souWork[k+2]>1)
				{
					souWork[k]-=2;
					souWork[k+1]-=2;
					souWork[k+2]-=2;
					boolean found=false;
					if(isWinningHand(manzuWork, pinWork, souWork, honorWork))
					{
						doubleChows++;
						found=true;
					}
					copyInts(manzuWork, manzu);
					copyInts(pinWork, pin);
					copyInts(souWork, sou);
					copyInts(honorWork, honor);
					if(found)
					{
						souWork[k]-=2;
						souWork[k+1]-=2;
						souWork[k+2]-=2;
					}
				}
			}
			// One double run scores 36, but only when closed; two score 37. Neither counts
			// alongside consecutive triplets.
			if(doubleChows==1 && !fourRun && !threeRun && closedHand)
				fanList.addElement(new int[] {36, 1});
			if(doubleChows==2 && !fourRun && !threeRun)
				fanList.addElement(new int[] {37, closedHand ? 2 : 1});
		}
		// All 14 counted tiles are between 2 and 8.
		if(manzuMiddle+souMiddle+pinMiddle==14)
			fanList.addElement(new int[] {39, 1});
	}

	/**
	 * Splits one suit like countMeldSets, but also counts triplets of exactly three in pungCount.
	 * It clears simpleHand when a part of the successful split avoids 1 and 9: a pair or triplet
	 * at 2–8, or a run starting at 2–6. Returns the leftover tiles; on success the counts end
	 * emptied.
	 */
	private int countPungsAndPairs(int counts[])
	{
		for(int i = 0; i < counts.length; i++)
		{
			if(!pairUsed && counts[i] >= 2)
			{
				counts[i] -= 2;
				pairUsed = true;
				if(countPungsAndPairs(counts) != 0)
				{
					counts[i] += 2;
					pairUsed = false;
				} else
				if(i > 0 && i < 8)
					simpleHand = false;
			}
			if(counts[i] == 3)
			{
				int k = counts[i];
				counts[i] = 0;
				if(countPungsAndPairs(counts) != 0)
				{
					counts[i] += 3;
					counts[i] = k;
				} else
				{
					pungCount++;
					if(i > 0 && i < 8)
						simpleHand = false;
				}
			}
			if(counts[i] != 0 && i < 7 && counts[i + 1] != 0 && counts[i + 2] != 0)
			{
				counts[i]--;
				counts[i + 1]--;
				counts[i + 2]--;
				if(countPungsAndPairs(counts) != 0)
				{
					counts[i]++;
					counts[i + 1]++;
					counts[i + 2]++;
				} else
				if(i > 0 && i < 6)
					simpleHand = false;
			}
		}
		int j = 0;
		for(int i1 = 0; i1 < counts.length; i1++)
			j += counts[i1];
		return j;
	}

	/**
	 * Resets the seat's kong options. It then offers a concealed kong for each kind held four
	 * times (kind 0) and an upgrade for each pung meld whose fourth copy is in hand (kind 2),
	 * setting flags[2] for each. The drawn tile must already be in the counts.
	 */
	public void markClaimable(int slot)
	{
		players[slot].claimOptions=new int[][] {
			{
				-1, 0
			}, {
				-1, 0
			}, {
				-1, 0
			}, {
				0, 0
			}
		};
		for(int k = 0; k < 34; k++)
		{
			if(k < 9)
			{
				if(players[slot].manzu[k] == 4)
				{
					addClaimOption(k, slot, 0);
					players[slot].flags[2] = true;
				}
			} else
			if(k < 18)
			{
				if(players[slot].pin[k - 9] == 4)
				{
					addClaimOption(k, slot, 0);
					players[slot].flags[2] = true;
				}
			} else
			if(k < 27)
			{
				if(players[slot].sou[k - 18] == 4)
				{
					addClaimOption(k, slot, 0);
					players[slot].flags[2] = true;
				}
			} else
			if(players[slot].honor[k - 27] == 4)
			{
				addClaimOption(k, slot, 0);
				players[slot].flags[2] = true;
			}
		}

		for(int l = 0; l < 4; l++)
		{
			if(players[slot].melds[l][0] != 3)
				continue;
			int i1 = players[slot].melds[l][1];
			if(i1 < 9)
			{
				if(players[slot].manzu[i1] == 1)
				{
					addClaimOption(i1, slot, 2);
					players[slot].flags[2] = true;
				}
				continue;
			}
			if(i1 < 18)
			{
				if(players[slot].pin[i1 - 9] == 1)
				{
					addClaimOption(i1, slot, 2);
					players[slot].flags[2] = true;
				}
				continue;
			}
			if(i1 < 27)
			{
				if(players[slot].sou[i1 - 18] == 1)
				{
					addClaimOption(i1, slot, 2);
					players[slot].flags[2] = true;
				}
			} else
			if(players[slot].honor[i1 - 27] == 1)
			{
				addClaimOption(i1, slot, 2);
				players[slot].flags[2] = true;
			}
		}

	}

	/**
	 * Sets seat 0's options on another seat's discard. Two copies held allow a pung, three allow a
	 * kong (option kind 1), and a chow is allowed when not in riichi and a run through the tile
	 * can be formed. Honors allow no chow.
	 */
	public void checkClaimTile(int tile, int slot)
	{
		int k = tile;
		int counts[] = new int[9];
		if(tile < 9)
		{
			copyInts(counts, players[slot].manzu);
		}
		else
			if(tile < 18)
		{
			copyInts(counts, players[slot].pin);
			tile -= 9;
		} else
			if(tile >= 27)
			{
				if(players[slot].honor[tile - 27] > 1)
					players[slot].flags[1] = true;
				if(players[slot].honor[tile - 27] == 3)
				{
					players[slot].flags[2] = true;
					addClaimOption(k, slot, 1);
				}
				return;
			} else
			{
				copyInts(counts, players[slot].sou);
				tile -= 18;
			}
		if(counts[tile] > 1)
			players[slot].flags[1] = true;
		if(counts[tile] == 3)
		{
			players[slot].flags[2] = true;
			addClaimOption(k, slot, 1);
		}
		// Here tile is the index inside its suit, so the three tests are two below, one on each
		// side, and two above, each kept inside 1–9.
		if(!players[slot].claimed && (tile % 9 > 1 && counts[tile - 2] > 0 && counts[tile - 1] > 0 || tile % 9 > 0 && tile % 9 < 8 && counts[tile - 1] > 0 && counts[tile + 1] > 0 || tile % 9 < 7 && counts[tile + 2] > 0 && counts[tile + 1] > 0))
			players[slot].flags[0] = true;
	}

	/**
	 * Resolves the table after a discard, or after the deal on the first turn. In order, it offers
	 * or takes wins on lastTile, handles the end of the wall, handles pung and kong claims, lets
	 * the next seat chow, and otherwise plays the next seat's draw and discard. Computer seats act
	 * here directly, while seat 0 is handed to a menu or a draw phase.
	 */
	public void onDiscard()
	{
		// Flags and claim options are rebuilt from scratch for every seat.
		for(int j=0; j<players.length; j++)
		{
			players[j].flags[4]=false;
			players[j].flags[3]=false;
			players[j].flags[2]=false;
			players[j].flags[1]=false;
			players[j].flags[0]=false;
			players[j].claimOptions=new int[4][2];
		}

		// first turn of the round: no discard has been made yet
		if(players[prevSeat].discards[0]==-1)
		{
			// The dealer holds 14 tiles. It wins as dealt, declares riichi on its first discard
			// (doubled), or discards normally.
			checkSelfWin(currentSeat);
			if(players[currentSeat].flags[4])
			{
				setPhase(STATE_SCORE, 100);
				winnerSeat=currentSeat;
				players[currentSeat].fullHand=true;
				shakeOffset=16;
				return;
			}
			canDeclareRiichi(currentSeat);
			if(players[currentSeat].flags[3])
			{
				lastTile=(byte)winCandidates[0][0];
				removeFromHand(lastTile, currentSeat);
				discardTile(lastTile, currentSeat);
				setScreenDelay(5);
				players[currentSeat].claimed=true;
				players[currentSeat].doubled=true;
				advanceSeat();
				shakeOffset=16;
				return;
			}
			lastTile=(byte)chooseDiscard(players[currentSeat].manzu, players[currentSeat].pin, players[currentSeat].sou, players[currentSeat].honor);
			discardTile(lastTile, currentSeat);
			removeFromHand(lastTile, currentSeat);
			advanceSeat();
			return;
		}
		if(lastTile>=0)
		{
			// Visits every seat after the discarder: i1 runs from prevSeat to prevSeat+len-2, and
			// loopSeat = (i1+1) mod len. Example: with two seats and prevSeat 1, only seat 0 is
			// visited.
			for(int i1=prevSeat; i1<(prevSeat-1)+players.length; i1++)
			{
				loopSeat=(byte)(i1+1)%players.length;
				drawAndCheck(lastTile, loopSeat);
				if(players[loopSeat].flags[4])
				{
					// A computer seat that can win takes the discard at once.
					if(players[loopSeat].state!=0)
					{
						addToHand(lastTile, loopSeat);
						players[loopSeat].selfDrawn=false;
						setPhase(STATE_SCORE, 100);
						winnerSeat=(byte)loopSeat;
						callSeat=prevSeat;
						shakeOffset=16;
						return;
					}
					// Seat 0 is offered the win unless it already declined this discard; in that
					// case the flag is used up and the scan moves on.
					if(!selfDrawFlag)
					{
						if(currentSeat==0)
							setPhase(STATE_PLAYER_CHECK, 0);
						else
						{
							checkPungOption(lastTile, 0);
							setPhase(STATE_CLAIM_MENU, 0);
						}
						return;
					}
					selfDrawFlag=false;
				}
			}
		}
		// The wall ends once every seat has 18 discards.
		if(allSeatsFull())
		{
			if(players.length==2)
			{
				// With two seats, a ready seat 0 gets the last-chance wall seeded with one of its
				// winning tiles. Otherwise the hand is drawn.
				int k=findWinningTile(0);
				if(k>=0)
				{
					fillWall(k);
					setPhase(STATE_LAST_CHANCE, 0);
				}
				else
					setPhase(STATE_DRAWN_ROUND, 0);
			}
			else
				setPhase(STATE_DRAWN_ROUND, 0);

			return;
		}
		if(lastTile>=0)
		{
			for(int i1=prevSeat; i1<(prevSeat-1)+players.length; i1++)
			{
				nextSeat=(byte)(i1+1>=players.length?(i1+1)%players.length:i1+1);
				checkPungOption(lastTile, nextSeat);
				// Seats without a pung or kong option, and seats in riichi, are skipped.
				if(!players[nextSeat].flags[1] && !players[nextSeat].flags[2] || players[nextSeat].claimed)
					continue;
				if(players[nextSeat].claimed)
					players[nextSeat].flags[1]=false;
				// Seat 0 is offered the claim unless it declined. After a decline, seat 0 draws if
				// it is its turn.
				if(players[nextSeat].state==0)
				{
					if(!claimFlag)
					{
						if(currentSeat==0)
							setPhase(STATE_PLAYER_CHECK, 0);
						else
							setPhase(STATE_CLAIM_MENU, 0);
						return;
					}
					claimFlag=false;
					if(currentSeat==0)
					{
						setPhase(STATE_PLAYER_DRAW, 0);
						return;
					}
				} else
				{
					// A computer seat pungs only when its remaining hand stays ready. It then
					// discards the first candidate discard, and play moves on from that seat.
					if(!players[nextSeat].claimed && canPungDiscard(lastTile, nextSeat))
					{
						markClaimedDiscard(prevSeat);
						claimPung(lastTile, nextSeat);
						lastTile=(byte)winCandidates[0][0];
						removeFromHand(lastTile, nextSeat);
						discardTile(lastTile, nextSeat);
						shakeOffset=16;
						currentSeat=nextSeat;
						advanceSeat();
						return;
					}
				}
			}

			// Only the seat after the discarder may chow. Seat 0 checks this itself; a computer
			// seat chows only when the chow keeps its hand ready.
			if(!players[currentSeat].claimed)
			{
				if(players[currentSeat].state==0)
				{
					setPhase(STATE_PLAYER_CHECK, 0);
					return;
				}
				if(canChowToReady(lastTile, currentSeat))
				{
					// claimResult[1] is the run's middle tile. The two run tiles other than the
					// discard leave the hand.
					addMeld(claimResult[1], currentSeat, 2, lastTile);
					for(int i=0; i<3; i++)
					{
						if(claimResult[i]!=lastTile)
							removeFromHand(claimResult[i], currentSeat);
					}
					// Discards the first candidate's tile from canChowToReady's search.
					lastTile=(byte)((int[])candidateList.elementAt(0))[0];
					removeFromHand(lastTile, currentSeat);
					discardTile(lastTile, currentSeat);
					markClaimedDiscard(prevSeat);
					shakeOffset=16;
					advanceSeat();
					return;
				}
			}
		}
		// With no claim, the current seat draws. A computer seat wins on the draw, discards the
		// drawn tile at once in riichi, declares riichi when ready and closed, discards toward a
		// ready hand when open, or else uses chooseDiscard.
		if(players[currentSeat].state==0)
			setPhase(STATE_PLAYER_DRAW, 0);
		else
		{
			drawTile(currentSeat);
			// The drawn tile is tested before it joins the hand.
			drawAndCheck(players[currentSeat].drawnTile, currentSeat);
			if(players[currentSeat].flags[4])
			{
				addToHand(players[currentSeat].drawnTile, currentSeat);
				players[currentSeat].selfDrawn=true;
				setPhase(STATE_SCORE, 100);
				winnerSeat=currentSeat;
				return;
			}
			if(players[currentSeat].claimed)
			{
				lastTile=(byte)players[currentSeat].drawnTile;
				discardTile(players[currentSeat].drawnTile, currentSeat);
				advanceSeat();
				return;
			}
			addToHand(players[currentSeat].drawnTile, currentSeat);
			if(canDeclareRiichi(currentSeat))
			{
				lastTile=(byte)winCandidates[0][0];
				removeFromHand(lastTile, currentSeat);
				discardTile(lastTile, currentSeat);
				players[currentSeat].claimed=true;
				setScreenDelay(5);
				advanceSeat();
				return;
			}
			if(buildWinCandidates(currentSeat))
			{
				lastTile=(byte)winCandidates[0][0];
				removeFromHand(lastTile, currentSeat);
				discardTile(lastTile, currentSeat);
				advanceSeat();
				return;
			}
			lastTile=(byte)chooseDiscard(players[currentSeat].manzu, players[currentSeat].pin, players[currentSeat].sou, players[currentSeat].honor);
			removeFromHand(lastTile, currentSeat);
			discardTile(lastTile, currentSeat);
			advanceSeat();
		}
	}

	/**
	 * The drawn tile is kept apart from the counts until it is merged.
	 */
	public void drawTile(int slot)
	{
		players[slot].drawnTile=drawFromWall();
	}

	/**
	 * Picks a random start, then steps forward, wrapping after 33, to the first kind with copies
	 * left, and takes one copy. The start itself is passed over first: randomBelow gives 0..33,
	 * and a start of 33 tries 0 first. At least one copy must remain, or the loop never ends.
	 */
	public int drawFromWall()
	{
		int i=0;
		boolean retry=true;
		int num=33;
		int k=randomBelow(num);
		do
		{
			if(++k>num)
				k=0;
			if(k<9)
			{
				if(manzuLeft[k]>0)
				{
					manzuLeft[k]--;
					i=k;
					retry=false;
				}
				continue;
			}
			if(k<18)
			{
				if(pinLeft[k-9]>0)
				{
					pinLeft[k-9]--;
					i=k;
					retry=false;
				}
				continue;
			}
			if(k<27)
			{
				if(souLeft[k-18]>0)
				{
					souLeft[k-18]--;
					i=k;
					retry=false;
				}
				continue;
			}
			if(k<34 && honorLeft[k-27]>0)
			{
				honorLeft[k-27]--;
				i=k;
				retry=false;
			}
		} while(retry);
		return i;
	}

	/**
	 * Picks a discard in order of priority: the lowest single honor; then a single suit tile with
	 * no neighbour within two numbers (checked number by number, manzu before pin before sou);
	 * then the tile findShanten leaves over, from the first group in the order honors, manzu, pin,
	 * sou that leaves any. Returns 0 if nothing is found.
	 */
	private int chooseDiscard(int manzu[], int pin[], int sou[], int honor[])
	{
		for(int i=0; i<honor.length; i++)
			if(honor[i]==1)
				return i+27;

		for(int j=0; j<manzu.length; j++)
		{
			// The j<1, j<2, j>7 and j>6 tests stand in for neighbours that fall outside 1–9.
			if(manzu[j]==1 && (j<1 || manzu[j-1]==0) && (j<2 || manzu[j-2]==0) && (j>7 || manzu[j+1]==0) && (j>6|| manzu[j+2]==0))
				return j;
			if(pin[j]==1 && (j<1 || pin[j-1]==0) && (j<2 || pin[j-2]==0) && (j>7 || pin[j+1]==0) && (j>6|| pin[j+2]==0))
				return j+9;
			if(sou[j]==1 && (j<1 || sou[j-1]==0) && (j<2 || sou[j-2]==0) && (j>7 || sou[j+1]==0) && (j>6|| sou[j+2]==0))
				return j+18;
		}

		int manzuCopy[] = new int[manzu.length];
		int pinCopy[] = new int[pin.length];
		int souCopy[] = new int[sou.length];
		int honorCopy[] = new int[honor.length];
		int k = 0;
		for(k = 0; k < honorCopy.length; k++)
			honorCopy[k] = honor[k];
		for(k = 0; k < manzu.length; k++)
		{
			manzuCopy[k] = manzu[k];
			pinCopy[k] = pin[k];
			souCopy[k] = sou[k];
		}
		pairFound = false;
		minShanten = 14;
		bestDiscard = -1;
		findShanten(honorCopy);
		if(bestDiscard >= 0)
			return bestDiscard + 27;
		minShanten = 14;
		bestDiscard = -1;
		findShanten(manzuCopy);
		if(bestDiscard >= 0)
			return bestDiscard;
		minShanten = 14;
		bestDiscard = -1;
		findShanten(pinCopy);
		if(bestDiscard >= 0)
			return bestDiscard + 9;
		minShanten = 14;
		bestDiscard = -1;
		findShanten(souCopy);
		if(bestDiscard >= 0)
			return bestDiscard + 18;
		return 0;
	}

	/**
	 * Works like checkClaimTile without the chow test. It sets the pung flag when not in riichi
	 * and adds a kong option when three copies are held.
	 */
	public void checkPungOption(int tile, int slot)
	{
		int k=tile;
		int counts[]=new int[9];
		if(tile<9)
		{
			copyInts(counts, players[slot].manzu);
		} else
		if(tile<18)
		{
			copyInts(counts, players[slot].pin);
			tile-=9;
		} else
		if(tile>=27)
		{
			if(players[slot].honor[tile-27]>1 && !players[slot].claimed)
				players[slot].flags[1]=true;
			if(players[slot].honor[tile-27]==3)
			{
				players[slot].flags[2]=true;
				addClaimOption(k, slot, 1);
			}
			return;
		} else
		{
			copyInts(counts, players[slot].sou);
			tile-=18;
		}
		if(counts[tile]>1 && !players[slot].claimed)
			players[slot].flags[1]=true;
		if(counts[tile]==3)
		{
			players[slot].flags[2]=true;
			addClaimOption(k, slot, 1);
		}
	}

	/**
	 * True only when every seat's 18th discard slot is filled.
	 */
	public boolean allSeatsFull()
	{
		for(int k=0; k<players.length; k++){
			if(players[k].discards[17]<0)
				return false;
		}

		return true;
	}

	/**
	 * Tries adding each kind to the seat's current hand and returns the first that completes it,
	 * or -1.
	 */
	private int findWinningTile(int slot)
	{
		candidateList.removeAllElements();
		testEachTile(players[slot].manzu, players[slot].pin, players[slot].sou, players[slot].honor);
		if(candidateList.isEmpty())
			return -1;
		else
			return ((int[])candidateList.elementAt(0))[1];
	}

	/**
	 * Fills the ten slots with random kinds 0..33, not taken from the wall counts, and puts the
	 * winning tile at a random slot.
	 */
	public void fillWall(int winningTile)
	{
		for(int k=0; k<wallSlots.length; k++)
			wallSlots[k]=randomBelow(33);
		winSlot=randomBelow(9);
		wallSlots[winSlot]=winningTile;
	}

	/**
	 * Returns a value from 0 to maximum inclusive, as abs of a random int modulo maximum+1, so
	 * randomBelow(9) can give 9.
	 */
	public static int randomBelow(int maximum)
	{
		return Math.abs(GameCanvas.random.nextInt())%(maximum + 1);
	}

	/**
	 * Checks a computer pung: with two copies taken out for a moment, the remaining hand must be
	 * ready. winCandidates keeps that search for the discard that follows.
	 */
	public boolean canPungDiscard(int tile, int slot)
	{
		boolean can=false;
		if(countTile(tile, slot)>1)
		{
			removeFromHand(tile, slot);
			removeFromHand(tile, slot);
			if(canDeclareRiichi(slot))
				can=true;
			addToHand(tile, slot);
			addToHand(tile, slot);
		}
		return can;
	}

	/**
	 * The pung meld records claimed tile 0.
	 */
	public void claimPung(int tile, int slot)
	{
		removeFromHand(tile, slot);
		removeFromHand(tile, slot);
		addMeld(tile, slot, 3, 0);
	}

	/**
	 * Event 0 clears the table, 5 creates the seats and a full wall with the given dealer, and 10
	 * enters dealing; other events are ignored. Always returns false.
	 */
	public boolean handleEvent(byte dealerSeat, int event)
	{
		switch(event)
		{
			case 0:
				resetSprites();
				handIndex=0;
				lastTile=-1;
				for(int i=0; i<discardHistory.length; i++)
					discardHistory[i]=-1;
				historyCount=0;
				if(playerCount==3)
				{
					roundCounter=2;
					break;
				}
				if(playerCount==4)
					roundCounter=3;
				break;

			case 5:
				players=new Player2[playerCount];
				for(int i=0; i<players.length; i++)
					players[i]=new Player2(0, i);

				manzuLeft=new int[] {
					4, 4, 4, 4, 4, 4, 4, 4, 4
				};
				pinLeft=new int[] {
					4, 4, 4, 4, 4, 4, 4, 4, 4
				};
				souLeft=new int[] {
					4, 4, 4, 4, 4, 4, 4, 4, 4
				};
				honorLeft=new int[] {
					4, 4, 4, 4, 4, 4, 4
				};
				dealer=dealerSeat;
				startSeat=dealer;
				currentSeat=dealer;
				drawCount=4;
				dealIndex=0;
				for(int j=0; j<players.length; j++)
				{
					players[j].reset();
				}
				wallCursor=0;
				extraCount=0;
				slotTaken=new boolean[] {false, false, false, false, false, false, false, false, false, false};
				break;

			case 10:
				phase=STATE_DEAL_TILES;
				break;

			default:
				break;
		}
		return false;
	}

	/**
	 * Starts a 10-frame slide-in. Screen 5 is used for riichi, 0 for scoring, and the meld kind
	 * otherwise.
	 */
	public void setScreenDelay(int screen)
	{
		transitionTicks=10;
		screenKind=screen;
	}

	public void resetSprites()
	{
		SpriteRenderer.releaseImages();
	}

	/**
	 * During dealing, seat 0 sees its dealt tiles and seat 1 shows face-down tiles. (320-14*14)/2
	 * = 62 is the left edge that centres 14 tiles.
	 */
	public void drawDealtTiles()
	{
		for(int k=players[0].dealCount-1; k>-1; k--)
			drawTileSprite(players[0].dealtTiles[k], (320-14*tileWidth)/2+k*tileWidth, 238, false, 10, true);
		for(int i1=players[1].dealCount-1; i1>-1; i1--)
			drawTileSprite(35, (320-14*smallTileWidth)/2+i1*smallTileWidth, 152, false, 10, false);
	}

	/**
	 * Melds go at the left, three tile widths each, and a kong's fourth tile is drawn raised over
	 * the middle. Seat 1's concealed kong shows face down unless the hand is over, a score is
	 * pending, handShown is set or seat 0 is in riichi.
	 */
	public void drawHandAndMelds()
	{
		for(int k=0; k<players[0].melds.length; k++)
		{
			switch(players[0].melds[k][0])
			{
				case 1:
					for(int i=0; i<3; i++)
						drawTileSprite(35, (320-14*tileWidth)/2+(i+k*3)*tileWidth-3, 240, true, 10, true);
					drawTileSprite(players[0].melds[k][1], (320-14*tileWidth)/2+(1+k*3)*tileWidth-3, 233, true, 12, true);
					break;

				case 2:
					for(int i=0; i<3; i++)
						drawTileSprite(players[0].melds[k][1]-1+i, (320-14*tileWidth)/2+(i+k*3)*tileWidth-3, 240, true, 10, true);
					break;

				case 4:
					drawTileSprite(players[0].melds[k][1], (320-14*tileWidth)/2+(1+k*3)*tileWidth-3, 233, true, 12, true);
					// a kong also shows the three tiles of its pung
				case 3:
					for(int i=0; i<3; i++)
						drawTileSprite(players[0].melds[k][1], (320-14*tileWidth)/2+(i+k*3)*tileWidth-3, 240, true, 10, true);
					break;

				default:
					break;
			}
		}

		for(int i1=0; i1<players[1].melds.length; i1++)
		{
			switch(players[1].melds[i1][0])
			{
				case 1:
					for(int l1=0; l1<3; l1++)
						drawTileSprite(phase!=STATE_DRAWN_ROUND && pendingState!=STATE_SCORE && !handShown && !players[0].claimed?35:players[1].melds[i1][1], (320-14*smallTileWidth)/2+(l1+i1*3)*smallTileWidth-3, 160, true, 10, false);
					drawTileSprite(35, (320-14*smallTileWidth)/2+(1+i1*3)*smallTileWidth-3, 155, true, 10, false);
					break;

				case 2:
					for(int j2=0; j2<3; j2++)
						drawTileSprite(players[1].melds[i1][1]-1+j2, (320-14*smallTileWidth)/2+(j2+i1*3)*smallTileWidth-3, 160, true, 10, false);
					break;

				case 4:
					drawTileSprite(players[1].melds[i1][1], (320-14*smallTileWidth)/2+(1+i1*3)*smallTileWidth-3, 155, true, 11, false);
					// a kong also shows the three tiles of its pung
				case 3:
					for(int j2=0; j2<3; j2++)
						drawTileSprite(players[1].melds[i1][1], (320-14*smallTileWidth)/2+(j2+i1*3)*smallTileWidth-3, 160, true, 10, false);
					break;

				default:
					break;
			}

		}

	}

	/**
	 * Draws seat 1, then seat 0's hand with the tiles chosen in the current pick phase raised 5
	 * pixels. Seat 0's tiles start after its melds.
	 */
	public void drawClaimOptions(int cursor, int x, int y, int slot)
	{
		drawSeatTiles(1);
		boolean selected = false;
		if(players[slot].drawnTile>=0)
			drawTileSprite(players[slot].drawnTile, 320-tileWidth, 238-(cursorIndex==players[slot].tileCount?5:1), false, 10, true);
		for(int k=players[slot].tileCount-1; k>-1; k--)
		{
			if(players[slot].tiles[k]==-1)
				k=players[slot].tiles.length;
			selected=false;
			switch(phase)
			{
				case STATE_PICK_CHOW:
					if(claimTiles[0]==k)
						selected=true;
					if(claimTiles[1]==k)
						selected=true;
					break;

				case STATE_PICK_KONG:
					if(claimSeats[0]==k)
						selected=true;
					break;

				case STATE_PICK_RIICHI:
					if(chooseIndex==k)
						selected=true;
					break;

				default:
					break;
			}
			drawTileSprite(players[slot].tiles[k], (320-14*tileWidth)/2+k*tileWidth+players[slot].meldCount*3*tileWidth, 238-(selected?5:0), false, 10, true);
		}

	}

	/**
	 * Draws five option icons from players[0].flags, each taken from a different source row when
	 * its flag is off, plus a marker over menuIndex.
	 */
	public void drawMenu(){
		SpriteRenderer.drawRegion(2, 160, 0, 0, 0, 154, 28, 0, 17, 1, 2);

		for(int k=0; k<players[0].flags.length; k++)
			SpriteRenderer.drawRegion(2, 98+(k*26), 6, (k*17), (46-(players[0].flags[k]?18:0)), 17, 17, 0, 20, 2, 2);
		SpriteRenderer.drawImage(3, 98+(menuIndex*26)-4, 3, 0, 20, 2, 2);
	}

	public void drawSeats()
	{
		for(int k=0; k<players.length; k++)
			drawSeatTiles(k);
	}

	/**
	 * Rebuilds the tile list every frame so the drawing follows the counts. Seat 0 is drawn face
	 * up with the cursor tile raised, and seat 1 is hidden under the same rule as its concealed
	 * kongs.
	 */
	public void drawSeatTiles(int slot)
	{
		rebuildTileList(slot);
		switch(players[slot].state)
		{
		default:
			break;

		case 0:
			for(int i=players[slot].tileCount-1; i>-1; i--)
			{
				if(players[slot].tiles[i]==-1)
					i=players[slot].tiles.length;
				int k=players[slot].tiles[i];
				drawTileSprite(k, (320-14*tileWidth)/2+i*tileWidth+players[slot].meldCount*3*tileWidth, 238-(cursorIndex==i?5:0), false, 11, true);
			}

			if(players[slot].drawnTile>=0)
				drawTileSprite(players[slot].drawnTile, 320-tileWidth, 238-(cursorIndex==players[slot].tileCount?5:1), false, 11, true);
			break;

		case 1:
			for(int j=players[1].tileCount-1; j>-1; j--)
			{
				if(players[1].tiles[j]==-1)
					j=players[1].tiles.length;
				drawTileSprite(phase!=STATE_DRAWN_ROUND && pendingState!=STATE_SCORE && !handShown && !players[0].claimed?35:players[1].tiles[j], (320-14*smallTileWidth)/2+j*smallTileWidth+players[1].meldCount*3*smallTileWidth, 152, false, 7, false);
			}

			break;
		}
	}

	/**
	 * Draws the tile frame, then the face cell at column tileKind%9 and row tileKind/9, so the
	 * hidden value 35 uses column 8 of row 3.
	 */
	public void drawTileSprite(int tileKind, int screenX, int screenY, boolean isDiscard, int layer, boolean useBigIcons)
	{
		SpriteRenderer.drawRegion(28, screenX, screenY, (useBigIcons ? (isDiscard ? 14 : 0) : (isDiscard ? 28 : 38)), 0, (useBigIcons ? 14 : 9), (useBigIcons ? 23 : 17), 0, 36, layer, 1);
		if(useBigIcons)
			SpriteRenderer.drawRegion(29, screenX+1, screenY-(isDiscard ? 7 : 2), ((tileKind%9)*12), ((tileKind/9)*13), 12, 13, 0, 36, layer+1, 1);
		else
			SpriteRenderer.drawRegion(30, screenX+1, screenY-(isDiscard ? 5 : 2), ((tileKind%9)*7), ((tileKind/9)*10), 7, 10, 0, 36, layer+1, 1);
	}

	/**
	 * Each pile shows nine tiles per row and wraps to a second row; seat 1's pile runs right to
	 * left.
	 */
	public void drawDiscards()
	{
		for(int k=0; k<players[0].discards.length; k++)
		{
			if(players[0].discards[k]==-1){k=players[0].discards.length;} else
			{
				drawTileSprite(players[0].discards[k], 86+(k>8?k-9:k)*tileWidth, 198+(k>8?20:0), true, 10, true);
			}
		}
		for(int i1=0; i1<players[1].discards.length; i1++)
		{
			if(players[1].discards[i1]==-1){i1=players[1].discards.length;} else
			{
				drawTileSprite(players[1].discards[i1], 233-smallTileWidth-(i1>8?i1-9:i1)*smallTileWidth, 178-(i1>8?13:0), true, i1>8?8:9, false);
			}
		}
	}

	/**
	 * Lists up to five scoring rows, tinted by whether seat 0 won, and adds the pending score to
	 * seat 0 the first time it is drawn.
	 */
	public void drawScoreResult()
	{
		SpriteRenderer.fillBox(160, 120, 240, 204, 12083804, true, 3, 0, 2);
		SpriteRenderer.fillBox(160, 120, 236, 200, 15130833, true, 3, 0, 2);
		int i=0;
		for(i=0; i<scoreTable.length && i<5; i++)
		{
			drawOutlinedText(yakuNames[scoreTable[i][0]], 100, 61+i*20, players[0].scoreDelta>0?0:12255232, 20, 3, 2);
			drawOutlinedText((new StringBuffer().append("").append(scoreTable[i][1])).toString(), 220, 61+i*20, players[0].scoreDelta>0?0:12255232, 24, 3, 2);
		}

		if(pendingScore!=0)
		{
			players[0].score+=pendingScore;
			pendingScore=0;
		}
		drawOutlinedText((new StringBuffer().append(scoreName).append(players[0].scoreDelta>0?"赢":"输").append(Math.abs(players[0].scoreDelta))).toString(), 160, 161, players[0].scoreDelta>0?0:12255232, 17, 3, 2);
	}


	/**
	 * Draws a shadow offset by 1 pixel, one layer below the text.
	 */
	public void drawOutlinedText(String txt, int x, int y, int color, int anchor, int layer, int mode)
	{
		SpriteRenderer.drawText(txt, x, y, color, anchor, layer+1, mode);
		SpriteRenderer.drawText(txt, x+1, y+1, 11246188, anchor, layer, mode);
	}

	/**
	 * Unopened slots show face down until delayTicks is set, which reveals all ten. Slot k sits at
	 * x = 72+18k.
	 */
	public void drawWall()
	{
		SpriteRenderer.drawRegion(19, 160, 120, 0, 0, 202, 54, 0, 3, 100, 1);
		for(int k=0; k<wallSlots.length; k++)
			if(!slotTaken[k] && delayTicks<=0)
				drawTileSprite(35, k*18+13+160-101, 132, true, 101, true);
			else
				drawTileSprite(wallSlots[k], k*18+13+160-101, 132, true, 101, true);

		SpriteRenderer.drawRegion(19, 68+wallCursor*18, 106, 202, 0, 20, 28, 0, 20, 101, 1);
	}

	/**
	 * abs(frameCounter%4 - 2) cycles through 2, 1, 0, 1.
	 */
	public void drawSkillIcon(int x, int y, int layer)
	{
		SpriteRenderer.drawRegion(42, x, y, optionRects[Math.abs(GameCanvas.frameCounter%4-2)], 0, 33, layer, 2);
	}

	public void drawBackdrop()
	{
		SpriteRenderer.drawImage(0, 160, 0, 0, 17, 0, 0);
		SpriteRenderer.drawImage(4, 160, 240, 0, 33, 2, 0);
		// The bob offset runs 3, 2, 1, 0, 1, 2, 3, changing every third frame.
		int i=Math.abs(3-((GameCanvas.frameCounter/3)%7));
		SpriteRenderer.drawRegion(12, 157-i+58, 24+i, 0, 0, 17, 10, 0, 20, 3, 0);
		SpriteRenderer.drawRegion(12, 168-i+58, 22+i, 17, 0, 11, 10, 0, 20, 3, 0);
		SpriteRenderer.drawRegion(12, 171-i+58, 11+i, 28, 0, 10, 10, 0, 20, 3, 0);
		SpriteRenderer.drawRegion(12, 190-i+58, 20+i, 38, 0, 7, 10, 0, 20, 3, 0);
		if(shakeOffset<0){
			shakeOffset++;
			GameMain.current.setShakeFrame(2);
		} else if(shakeOffset>0){
			shakeOffset--;
			GameMain.current.setShakeFrame(1);
		} else {
			GameMain.current.setShakeFrame(0);
		}
		// Riichi markers for each seat.
		if(players[0].claimed)
			SpriteRenderer.drawRegion(76, 4, 237, 0, 0, 39, 28, 0, 36, 4, 0);
		if(players[1].claimed)
			SpriteRenderer.drawRegion(76, 221, 148, 0, 28, 39, 28, 0, 36, 4, 0);
	}

	/**
	 * Face-down hands shown between dealing and play, with 14 tiles for the dealer.
	 */
	public void drawStartTiles()
	{
		for(int k=0; k<(dealer==0?14:13); k++)
			drawTileSprite(35, (320-14*tileWidth)/2+k*tileWidth, 238, false, 1000, true);

		for(int i1=0; i1<(dealer==1?14:13); i1++)
			drawTileSprite(35, (320-14*smallTileWidth)/2+i1*smallTileWidth, 152, false, 10, false);
	}

	/**
	 * Slides the image toward the centre as transitionTicks falls from 10. Kind 0 comes from the
	 * left at x = (10-t)*16, kinds 1, 3 and 4 from the top, kind 2 from the right and kind 5 from
	 * the bottom. Kinds 0–3 use image 7+kind, kind 4 uses 8 and kind 5 uses 11.
	 */
	public void drawTransition()
	{
		int centerX=0;
		int centerY=0;
		switch(screenKind)
		{
			case 0:
				centerX=(10-transitionTicks)*320/2/10;
				centerY=120;
				break;

			case 1:
			case 3:
			case 4:
				centerX=160;
				centerY=(10-transitionTicks)*240/2/10;
				break;

			case 2:
				centerX=160+transitionTicks*320/2/10;
				centerY=120;
				break;

			case 5:
				centerX=160;
				centerY=120+transitionTicks*240/2/10;
				break;

			default:
				break;
		}
		int i=0;
		if(screenKind>=4)
			i=screenKind==4?8:11;
		else
			i=7+screenKind;
		SpriteRenderer.drawImage(i, centerX, centerY, 0, 3, 100, 2);
	}

	/**
	 * Slides the panel up 6 pixels per frame until it reaches 37. Unlocked skills use the card 8
	 * places later. The texts appear only when the panel is fully open, and they say whether the
	 * skill is learned and usable now.
	 */
	public void drawSkillPanel()
	{
		menuOffset+=6;
		if(menuOffset>37)
			menuOffset=37;
		SpriteRenderer.drawRegion(68, 160, 240-menuOffset, cardRects[0], 0, 17, 100, 2);
		SpriteRenderer.drawRegion(68, 79+23*menuSelect, 240-menuOffset+24, cardRects[18], 0, 3, 101, 2);
		for(int k=0; k<8; k++)
			SpriteRenderer.drawRegion(68, 79+23*k, 240-menuOffset+24, cardRects[1+menuOrder[k]+(GameMain.unlocked[k]?8:0)], 0, 3, 102, 2);
		if(menuOffset==37)
		{
			SpriteRenderer.drawImage(5, 160, 240-menuOffset, 0, 33, 100, 2);
			GameCanvas.drawOutlinedText(GameMain.skillNames[menuSelect], 63, 240-menuOffset-58, 11246188, 4456448, 20, 101, 2);
			GameCanvas.drawOutlinedText(GameMain.unlocked[menuSelect]?(isSkillReady(menuSelect)?"5键使用":"当前无用"):"尚未学会", 147, 240-menuOffset-58, 11246188, 4456448, 20, 101, 2);
			GameCanvas.drawOutlinedText(effectNames[menuSelect], 63, 240-menuOffset-32, 11246188, 4456448, 20, 101, 2);
		}
	}

	/**
	 * Most skills need seat 0's turn. Skills 0 and 2 also need a drawn tile, 3 needs riichi, 5
	 * needs the last-chance wall, and 1 is always ready.
	 */
	public boolean isSkillReady(int skillIndex)
	{
		switch(skillIndex)
		{
		default:
			break;

		case 0:
			return phase==STATE_TURN && players[0].drawnTile>=0;

		case 2:
			return phase==STATE_TURN && players[0].drawnTile>=0;

		case 4:
			return phase==STATE_TURN;

		case 6:
			return phase==STATE_TURN;

		case 7:
			return phase==STATE_TURN;

		case 3:
			return phase==STATE_TURN && players[0].claimed;

		case 5:
			return phase==STATE_LAST_CHANCE;

		case 1:
			return true;

		}
		return false;
	}

	/**
	 * Draws the animation for animKind at step animTicks; most positions move in as animTicks
	 * falls.
	 */
	public void drawAnimation()
	{
		switch(animKind)
		{
		default:
			break;

		case 0:
			drawWaves();
			SpriteRenderer.drawImage(58, 94+Math.max(0, animTicks-10)*13, 110, 0, 6, 1, 2);
			if(animTicks<10)
			{
				SpriteRenderer.fillBox(160, 240-((9-animTicks)*10), 180-((9-animTicks)*71/9), 23-((9-animTicks)*6/9), 16313824, true, 33, 2, 2);
				SpriteRenderer.fillBox(160, 240-(animTicks*10), 109+((9-animTicks)*71/9), 17+((9-animTicks)*6/9), 16313824, true, 33, 2, 2);
			}
			else
			{
				SpriteRenderer.fillBox(160, 240, 180, 23, 16313824, true, 33, 2, 2);
				SpriteRenderer.fillBox(160, 153, 109, 17, 16313824, true, 33, 2, 2);
			}
			break;

		case 1:
			drawWaves();
			SpriteRenderer.drawImage(59, 94+Math.max(0, animTicks-5)*13, 110, 0, 6, 1, 2);
			break;

		case 2:
			drawWaves();
			SpriteRenderer.drawImage(60, 94+Math.max(0, animTicks-5)*13, 110, 0, 6, 1, 2);
			SpriteRenderer.drawRegion(62, 320-tileWidth/2, 225, faceSprites[animTicks%4], 0, 3, 1, 2);
			break;

		case 3:
			SpriteRenderer.drawRegion(62, 320-tileWidth/2, 225, faceSprites[animTicks%4], 0, 3, 1, 2);
			break;

		case 4:
			SpriteRenderer.drawRegion(63, 215-((animTicks/3)*20), 150, bigSprites[animTicks%4], 0, 3, 1, 2);
			break;

		case 5:
			SpriteRenderer.drawRegion(64, 68+winSlot*18, 106-animTicks%4, backSprites[0], 0, 36, 1, 2);
			break;

		case 6:
			drawWaves();
			SpriteRenderer.drawRegion(65, 94+Math.max(0, animTicks-5)*13, 110, spriteSet[0], 0, 6, 1, 2);
			if(animTicks<6)
				SpriteRenderer.drawRegion(65, 109, 105, spriteSet[animTicks/2%3+1], 0, 3, 1, 2);
			break;

		case 7:
			SpriteRenderer.drawRegion(66, (animTicks*11), (237-animTicks%4*6), spriteSet2[animTicks/2%4], 0, 36, 1, 2);
			break;
		}
	}

	/**
	 * Three copies 220 pixels apart scroll 10 pixels per frame, so the strip covers the screen
	 * without a gap.
	 */
	public void drawWaves()
	{
		SpriteRenderer.drawImage(67, ((GameCanvas.frameCounter*10)%220), 134, 0, 36, 0, 2);
		SpriteRenderer.drawImage(67, ((GameCanvas.frameCounter*10)%220)-220, 134, 0, 36, 0, 2);
		SpriteRenderer.drawImage(67, ((GameCanvas.frameCounter*10)%220)+220, 134, 0, 36, 0, 2);
	}

	/**
	 * Shakes the screen, then applies the skill and starts its animation, but only if the skill is
	 * unlocked and ready.
	 */
	public void useSkill(int skillIndex)
	{
		shakeOffset=-16;
		if(GameMain.unlocked[skillIndex] && isSkillReady(skillIndex))
		{
			animKind=skillIndex;
			switch(skillIndex)
			{

				default:
					break;

				case 0:
					animTicks=20;
					// Swaps all concealed counts, melds, meld counts, riichi state, doubled and
					// winTile between seats 0 and 1, while drawn tiles stay put. The check phase
					// then re-evaluates seat 0.
					for(int k=0; k<9; k++)
					{
						int i=players[0].manzu[k];
						players[0].manzu[k]=players[1].manzu[k];
						players[1].manzu[k]=i;
						i=players[0].pin[k];
						players[0].pin[k]=players[1].pin[k];
						players[1].pin[k]=i;
						i=players[0].sou[k];
						players[0].sou[k]=players[1].sou[k];
						players[1].sou[k]=i;
						if(k<7)
						{
							i=players[0].honor[k];
							players[0].honor[k]=players[1].honor[k];
							players[1].honor[k]=i;
						}
					}

					for(int l=0; l<4; l++)
					{
						for(int j1=0; j1<3; j1++)
						{
							int k1=players[0].melds[l][j1];
							players[0].melds[l][j1]=players[1].melds[l][j1];
							players[1].melds[l][j1]=k1;
						}

					}

					byte count=players[0].meldCount;
					players[0].meldCount=players[1].meldCount;
					players[1].meldCount=count;
					boolean claimed=players[0].claimed;
					players[0].claimed=players[1].claimed;
					players[1].claimed=claimed;
					boolean doubled=players[0].doubled;
					players[0].doubled=players[1].doubled;
					players[1].doubled=doubled;
					int winTile=players[0].winTile;
					players[0].winTile=players[1].winTile;
					players[1].winTile=winTile;
					setPhase(STATE_PLAYER_CHECK, 0);
					break;

				case 7:
					animTicks=20;
					// Trades each honor tile for a suit tile from the wall. Honors drawn while
					// searching are also taken from the wall.
					for(int l1=0; l1<players[0].honor.length; l1++)
					{
						int l2=players[0].honor[l1];
						for(int i3=0; i3<l2; i3++)
						{
							int k3;
							for(k3=drawFromWall(); k3>26; k3=drawFromWall()){ }
							players[0].honor[l1]--;
							addToHand(k3, 0);
						}

					}

					break;

				case 1:
					animTicks=15;
					this.handShown=true;
					break;

				case 2:
					animTicks=15;
					drawTile(0);
					setPhase(STATE_PLAYER_CHECK, 0);
					break;

				case 4:
					animTicks=15;
					// Cancels seat 1's riichi and replaces the tile at a random position
					// 0..handCount-2 with a wall tile.
					if(players[1].claimed)
						players[1].claimed=false;
					removeFromHand(tileAt(randomBelow(handCount(1)-2), 1), 1);
					addToHand(drawFromWall(), 1);
					break;

				case 3:
					animTicks=15;
					// Uses the winTile kept by the last buildWinCandidates run for seat 0.
					players[0].drawnTile=players[0].winTile;
					setPhase(STATE_PLAYER_CHECK, 0);
					break;

				case 6:
					animTicks=20;
					setPhase(STATE_DRAWN_ROUND, 0);
					break;

				case 5:
					animTicks=15;
					// Scores the last-chance win at once and points the cursor at the slot holding
					// the winning tile.
					int tile=findWinningTile(0);
					wallCursor=(byte)winSlot;
					drawAndCheck(tile, 0);
					delayTicks=10;
					winnerSeat=0;
					callSeat=-1;
					players[0].selfDrawn=true;
					ronPending=true;
					addToHand(tile, 0);
					setPhase(STATE_SCORE, 100);
					break;
			}
		}
	}

	/**
	 * Draws the board for the current phase. Pick phases raise the chosen tiles, and the claim
	 * menu waits until any delay has ended.
	 */
	public void drawScene()
	{
		switch(phase)
		{
		case STATE_DEAL_NEXT:
			drawDealtTiles();
			break;
		case STATE_DEAL_DONE:
			drawStartTiles();
			break;
		case STATE_DEAL_TILES:
			drawDealtTiles();
			break;

		case STATE_PICK_CHOW:
			for(int j=1; j<players.length; j++)
				drawSeatTiles(j);
			drawDiscards();
			drawHandAndMelds();
			drawClaimOptions(claimTiles[0], 0, 0, 0);
			break;

		case STATE_PICK_KONG:
			for(int k=1; k<players.length; k++)
				drawSeatTiles(k);
			drawDiscards();
			drawHandAndMelds();
			drawClaimOptions(claimSeats[0], 0, 0, 0);
			break;

		case STATE_PICK_RIICHI:
			for(int i1=1; i1<players.length; i1++)
				drawSeatTiles(i1);
			drawHandAndMelds();
			drawDiscards();
			drawClaimOptions(chooseIndex, 0, 0, 0);
			break;

		case STATE_SELECT:
			for(int l=1; l<players.length; l++)
				drawSeatTiles(l);
			drawDiscards();
			drawHandAndMelds();
			break;

		case STATE_SCORE:
			drawSeats();
			drawDiscards();
			drawHandAndMelds();
			drawScoreResult();
			break;

		case STATE_LAST_CHANCE:
			drawSeats();
			drawDiscards();
			drawHandAndMelds();
			drawWall();
			if(menuOpen)
				drawSkillPanel();
			break;

		case STATE_RESOLVE:
			drawSeats();
			drawDiscards();
			drawHandAndMelds();
			break;

		case STATE_PLAYER_CHECK:
			// During the hand-swap animation (kind 0), the hands are hidden.
			if(animKind!=0 || animTicks<=0)
			{
				drawSeats();
				drawHandAndMelds();
			}
			drawDiscards();
			break;

		case STATE_PLAYER_DRAW:
			drawSeats();
			drawDiscards();
			drawHandAndMelds();
			break;

		case STATE_TURN:
			drawDiscards();
			drawSeats();
			drawHandAndMelds();
			if(menuOpen)
				drawSkillPanel();
			break;

		case STATE_CLAIM_MENU:
			drawDiscards();
			drawSeats();
			drawHandAndMelds();
			if(delayFrames==0)
				drawMenu();
			break;

		case STATE_DRAWN_ROUND:
			drawSeats();
			drawDiscards();
			drawHandAndMelds();
			// The banner moves down 153/5 pixels per frame until sceneTicks reaches 5.
			SpriteRenderer.drawImage(20, 160, sceneTicks*153/5, 0, 3, 100, 2);
			if(sceneTicks<5)
				++sceneTicks;
			break;

		default:
			break;
		}
	}
}
