/**
 * 牌桌上的一个座位
 * 座位0是玩家（state为0，等待按键），座位1由电脑打。
 */
public final class Player2 {
    /** 0=玩家操作，1=电脑操作 */
    int state;
    /** 座位1为对手整场的筹码（GameMain.prices），跨局保留 */
    int score;
    /**
     * Cleared to 0 by every reset, unlike score, which reset leaves alone.
     */
    int scoreDelta;

    /** 手牌张数：万、筒、索各9种，字牌7种 */
    int[] manzu;
    int[] pin;
    int[] sou;
    int[] honor;
    /** 4组副露：{种类, 牌, 吃进的牌}，种类 1=暗杠 2=吃 3=碰 4=明杠 */
    int[][] melds;
    /**
     * Allocated with four null rows; a row stays null until code stores an array in it.
     */
    int[][] meldKinds;
    byte meldCount;
    /** 打出的牌，空位为-1 */
    int[] discards;
    /** 被别人吃碰走的打出牌的序号，空位为-1 */
    int[] claimedDiscards;
    int discardIndex;
    /** 发牌时摸到的牌 */
    int[] dealtTiles;
    int dealCount;
    /** 摸到的牌，-1为无 */
    int drawnTile;
    /** 手牌按顺序排列，空位为-1 */
    int[] tiles;
    int tileCount;
    /** 可杠的牌 {牌, 种类} x 3，个数在 [3][0] */
    int[][] claimOptions;
    /** 吃、碰、杠、听、胡 */
    boolean[] flags;
    /** 已立直 */
    boolean claimed;
    /** 双立直 */
    boolean doubled;
    boolean selfDrawn;
    boolean fullHand;
    boolean kongDraw;
    int claimSlot;
    int winTile;
    int lastClaim;
    int tempo;
    int idleTicks;

    /**
     * Sets score and state before reset, so they survive it, then lets reset allocate every
     * per-round array.
     */
    public Player2(int score, int state) {
        this.score = score;
        this.state = state;
        reset();
    }

    /** 清空一局的状态，score 保留 */
    public void reset() {
        manzu = new int[9];
        pin = new int[9];
        sou = new int[9];
        honor = new int[7];
        melds = new int[4][3];
        meldKinds = new int[4][];
        meldCount = 0;
        // Discard and claimed-discard lists both hold 24 slots, all starting at -1 as empty.
        discards = emptyTiles(24);
        claimedDiscards = emptyTiles(24);
        discardIndex = 0;
        dealtTiles = new int[16];
        dealCount = 0;
        drawnTile = -1;
        // Fourteen hand slots, all -1, with tileCount starting at 0.
        tiles = emptyTiles(14);
        tileCount = 0;
        // All zero, so the option count kept in row 3 starts at 0.
        claimOptions = new int[4][2];
        flags = new boolean[5];
        claimed = false;
        doubled = false;
        selfDrawn = false;
        fullHand = false;
        kongDraw = false;
        claimSlot = 0;
        winTile = 0;
        // Reset to -1 while the other counters in this group go to 0.
        lastClaim = -1;
        tempo = 0;
        idleTicks = 0;
        scoreDelta = 0;
    }

    /**
     * Returns a new array of the given size with every entry -1, the empty-slot marker used by
     * discards, claimedDiscards and tiles.
     */
    private static int[] emptyTiles(int size) {
        int[] list = new int[size];
        for (int i = 0; i < size; i++) {
            list[i] = -1;
        }
        return list;
    }
}
