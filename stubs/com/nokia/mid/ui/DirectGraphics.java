/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves: the two drawing
 * calls the game makes, done over MIDP 2.0.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A class with a package-private constructor here, where Nokia's DirectGraphics is an interface;
 * this stub also lacks its other methods, such as drawPixels, getPixels, setARGBColor and the
 * triangle calls.
 */
public class DirectGraphics {

    public static final int FLIP_HORIZONTAL = 8192;
    public static final int FLIP_VERTICAL = 16384;
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;

    /** Sprite transforms for a counter-clockwise turn of 0, 90, 180 and 270 degrees. */
    private static final int[] TURNED = { Sprite.TRANS_NONE, Sprite.TRANS_ROT270, Sprite.TRANS_ROT180, Sprite.TRANS_ROT90 };
    /** The same turns followed by a horizontal flip of the turned image. */
    private static final int[] TURNED_FLIPPED = { Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270 };

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * Draws the whole image turned counter-clockwise by the manipulation's angle and then
     * flipped, and anchors the turned image at (x, y).
     */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        boolean flip = (manipulation & FLIP_HORIZONTAL) != 0;
        int turns = (manipulation & ~(FLIP_HORIZONTAL | FLIP_VERTICAL)) / 90;
        if ((manipulation & FLIP_VERTICAL) != 0) {
            // A vertical flip is a horizontal flip of the image turned by half a circle.
            flip = !flip;
            turns += 2;
        }
        int transform = flip ? TURNED_FLIPPED[turns % 4] : TURNED[turns % 4];
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }

    /**
     * Fills the polygon (even-odd rule, pixel centres) with an ARGB colour whose alpha blends
     * with what is already drawn.
     */
    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
        for (int i = 0; i < nPoints; i++) {
            left = Math.min(left, xPoints[xOffset + i]);
            right = Math.max(right, xPoints[xOffset + i]);
            top = Math.min(top, yPoints[yOffset + i]);
            bottom = Math.max(bottom, yPoints[yOffset + i]);
        }
        int width = right - left;
        int height = bottom - top;
        if (width <= 0 || height <= 0) {
            return;
        }
        int[] pixels = new int[width * height];
        for (int row = 0; row < height; row++) {
            double cy = top + row + 0.5;
            for (int col = 0; col < width; col++) {
                double cx = left + col + 0.5;
                boolean inside = false;
                for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
                    double xi = xPoints[xOffset + i], yi = yPoints[yOffset + i];
                    double xj = xPoints[xOffset + j], yj = yPoints[yOffset + j];
                    if ((yi > cy) != (yj > cy) && cx < (xj - xi) * (cy - yi) / (yj - yi) + xi) {
                        inside = !inside;
                    }
                }
                if (inside) {
                    pixels[row * width + col] = argbColor;
                }
            }
        }
        // An image with alpha, drawn over what is there, blends where drawRGB would only copy.
        g.drawImage(Image.createRGBImage(pixels, width, height, true), left, top, Graphics.TOP | Graphics.LEFT);
    }
}
