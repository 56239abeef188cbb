import render.SpriteRenderer;

/**
 * 人物立绘
 * variant 为 GameMain.characterNames 的序号，第 v 个人物的立绘是图片 44 + v，
 * 底边居中放在 offsetX, offsetY。
 */
public final class SpriteDrawer {
    int variant;
    /** 对话中显示的名字 */
    String label;
    int offsetX;
    int offsetY;
    /** 牌局中立绘所在的层 */
    int layer;

    public SpriteDrawer(int variant, int offsetX, int offsetY, int layer) {
        this.variant = variant;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.layer = layer;
    }

    public void draw(int layer) {
        SpriteRenderer.drawImage(44 + variant, offsetX, offsetY, 0, 33, layer, 0);
    }

    /** 牌局中每帧画立绘：frame 1 对手刚出手、2 玩家刚出手时左右晃动，0 不动 */
    public void setShakeFrame(int frame) {
        int shake = frame == 0 ? 0 : (GameCanvas.frameCounter % 2 == 0 ? frame : -frame) * 2;
        SpriteRenderer.drawImage(44 + variant, offsetX + shake, offsetY, 0, 33, layer, 0);
    }
}
