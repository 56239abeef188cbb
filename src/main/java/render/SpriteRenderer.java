/*
 * Queues each frame's image, text and box draw calls in two layer-sorted lists, then replays them
 * onto a Graphics in one pass. Every public draw method builds a Call and hands it to add, which
 * keeps each list ordered by layer while preserving call order within a layer. renderQueue must
 * run before renderOverlay each frame: it paints the background colour and the main list, then the
 * overlay goes on top, and each list is emptied once drawn. Images load lazily from resources into
 * static caches shared by all callers until releaseImages clears them.
 */
package render;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 精灵绘制层
 * 游戏的绘制调用在一帧中排队（Graphics 直到 renderQueue 才到达），然后按层绘制：
 * 层高的盖住层低的，同层按调用顺序。模式0和1由 renderQueue 绘制，模式2由 renderOverlay 绘制在其上。
 * 图片按编号从资源 "/编号.png" 加载一次，保留到 releaseImages()。
 */
public final class SpriteRenderer {
    /** 画面宽高（GameCanvas 设为 320x240） */
    public static int screenWidth;
    public static int screenHeight;
    public static final SpriteRenderer instance = new SpriteRenderer();

    /**
     * Image numbers index this cache directly, so only 0 to 76 are valid; greyImages uses the same
     * indexes.
     */
    private static final Image[] images = new Image[77];
    private static final Image[] greyImages = new Image[77];
    /** 模式0和1的绘制调用 */
    private static final Vector queue = new Vector();
    /** 模式2的绘制调用 */
    private static final Vector overlay = new Vector();
    /** 本帧最底下的颜色 */
    private static int background = 0;

    /** 一次排队的绘制：有图片时画图片区域，有文字时画文字，否则画方框 */
    private static final class Call {
        Image image;
        String text;
        int x, y, srcX, srcY, width, height, transform, anchor, color, layer;
        boolean filled;
    }

    /**
     * Loads on first use and caches; a missing resource throws a RuntimeException naming the path
     * rather than returning null.
     */
    private static Image image(int number) {
        if (images[number] == null) {
            try {
                images[number] = Image.createImage("/" + number + ".png");
            } catch (IOException e) {
                throw new RuntimeException("Resource not found [/" + number + ".png]");
            }
        }
        return images[number];
    }

    /**
     * Walks back from the end past calls with a higher layer and inserts there, so the list stays
     * sorted and equal layers keep call order; with layers 1,3,3 a new layer-2 call lands at index
     * 1, and a new layer-3 call goes last. Any mode other than 2 goes to the main queue.
     */
    private static void add(Call call, int layer, int mode) {
        call.layer = layer;
        Vector list = mode == 2 ? overlay : queue;
        int i = list.size();
        while (i > 0 && ((Call) list.elementAt(i - 1)).layer > layer) {
            i--;
        }
        list.insertElementAt(call, i);
    }

    private static void addRegion(Image img, int x, int y, int srcX, int srcY, int width, int height, int transform, int anchor, int layer, int mode) {
        Call call = new Call();
        call.image = img;
        call.x = x;
        call.y = y;
        call.srcX = srcX;
        call.srcY = srcY;
        call.width = width;
        call.height = height;
        call.transform = transform;
        call.anchor = anchor;
        add(call, layer, mode);
    }

    /** 画整张图片 */
    public static void drawImage(int image, int x, int y, int transform, int anchor, int layer, int mode) {
        Image img = image(image);
        // The source region is the full image, so width and height come from the loaded image.
        addRegion(img, x, y, 0, 0, img.getWidth(), img.getHeight(), transform, anchor, layer, mode);
    }

    /** 画整张图片的灰度版（写真的黑白模式）；region 和 palette 未用，调用方传 null */
    public static void drawImageGrayscale(int image, int x, int y, int transform, int anchor, int layer, int mode, int[] region, int[] palette) {
        if (greyImages[image] == null) {
            Image img = image(image);
            int w = img.getWidth();
            int h = img.getHeight();
            int[] rgb = new int[w * h];
            img.getRGB(rgb, 0, w, 0, 0, w, h);
            for (int i = 0; i < rgb.length; i++) {
                int p = rgb[i];
                // Weights 30, 59 and 11 sum to 100, so grey stays within 0 to 255; pure white
                // gives 25500 / 100 = 255.
                int grey = (((p >> 16) & 255) * 30 + ((p >> 8) & 255) * 59 + (p & 255) * 11) / 100;
                // Alpha is kept as is; only the colour channels are replaced.
                rgb[i] = (p & 0xff000000) | (grey << 16) | (grey << 8) | grey;
            }
            // Converted once per image number and cached, with alpha processing on so transparency
            // survives.
            greyImages[image] = Image.createRGBImage(rgb, w, h, true);
        }
        addRegion(greyImages[image], x, y, 0, 0, greyImages[image].getWidth(), greyImages[image].getHeight(), transform, anchor, layer, mode);
    }

    /** 画图片的一块区域 */
    public static void drawRegion(int image, int x, int y, int srcX, int srcY, int width, int height, int transform, int anchor, int layer, int mode) {
        addRegion(image(image), x, y, srcX, srcY, width, height, transform, anchor, layer, mode);
    }

    /** 画图片的一块区域，rect = {srcX, srcY, width, height} */
    public static void drawRegion(int image, int x, int y, int[] rect, int transform, int anchor, int layer, int mode) {
        drawRegion(image, x, y, rect[0], rect[1], rect[2], rect[3], transform, anchor, layer, mode);
    }

    /** 用 Graphics 当前字体画文字 */
    public static void drawText(String text, int x, int y, int color, int anchor, int layer, int mode) {
        Call call = new Call();
        call.text = text;
        call.x = x;
        call.y = y;
        call.color = color;
        call.anchor = anchor;
        add(call, layer, mode);
    }

    /** 画按锚点放置的方框（3=居中，33=底边居中） */
    public static void fillBox(int x, int y, int width, int height, int color, boolean filled, int anchor, int layer, int mode) {
        Call call = new Call();
        call.x = x;
        call.y = y;
        call.width = width;
        call.height = height;
        call.color = color;
        call.filled = filled;
        call.anchor = anchor;
        add(call, layer, mode);
    }

    /** 填满整个画面：此前排队的都被盖住 */
    public static void fillBackground(int color) {
        // Dropping every queued call in both lists is what makes the new colour cover earlier
        // draws.
        queue.removeAllElements();
        overlay.removeAllElements();
        background = color;
    }

    /** 设置本帧最底下的颜色，不遮盖已排队的绘制 */
    public static void setColor(int color) {
        background = color;
    }

    /**
     * Draws in list order, which add keeps sorted by layer.
     */
    private static void render(Graphics g, Vector list) {
        for (int i = 0; i < list.size(); i++) {
            Call call = (Call) list.elementAt(i);
            if (call.image != null) {
                g.drawRegion(call.image, call.srcX, call.srcY, call.width, call.height, call.transform, call.x, call.y, call.anchor);
            } else if (call.text != null) {
                g.setColor(call.color);
                g.drawString(call.text, call.x, call.y, call.anchor);
            } else {
                // Images and text anchor through Graphics, but rectangles take no anchor, so the
                // corner is computed here; with anchor 33 (HCENTER|BOTTOM), width 40 and height 20
                // at 100,200 the box starts at 80,180.
                int x = call.x - ((call.anchor & Graphics.HCENTER) != 0 ? call.width / 2 : (call.anchor & Graphics.RIGHT) != 0 ? call.width : 0);
                int y = call.y - ((call.anchor & Graphics.VCENTER) != 0 ? call.height / 2 : (call.anchor & Graphics.BOTTOM) != 0 ? call.height : 0);
                g.setColor(call.color);
                if (call.filled) {
                    g.fillRect(x, y, call.width, call.height);
                } else {
                    g.drawRect(x, y, call.width, call.height);
                }
            }
        }
        // Emptied after drawing so calls never carry over into the next frame.
        list.removeAllElements();
    }

    /** 填底色，画模式0和1 */
    public static void renderQueue(Graphics g) {
        // Background is painted first, before anything queued, across the full screenWidth by
        // screenHeight area.
        g.setColor(background);
        g.fillRect(0, 0, screenWidth, screenHeight);
        render(g, queue);
    }

    /** 画模式2，结束本帧 */
    public static void renderOverlay(Graphics g) {
        render(g, overlay);
        // Reset to black so a frame that sets no colour starts from 0 again.
        background = 0;
    }

    /** 把画面缓冲直接画到 g；turn 为4时顺时针转四分之一，横向画面的上边贴着竖屏的右边 */
    public static void drawImageRegion(Graphics g, Image image, int srcX, int srcY, int dstX, int dstY, int width, int height, int anchor, int turn) {
        // Any turn value other than 4 draws untransformed.
        g.drawRegion(image, srcX, srcY, width, height, turn == 4 ? Sprite.TRANS_ROT90 : Sprite.TRANS_NONE, dstX, dstY, anchor);
    }

    /** 释放已加载的图片 */
    public static void releaseImages() {
        // Clears both caches; the next draw reloads from resources and rebuilds grey copies.
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
            greyImages[i] = null;
        }
    }
}
