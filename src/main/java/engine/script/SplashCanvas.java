/*
 * Shows an animated splash, then hands off to the game. The run loop repaints about every 20 ms,
 * and each paint both draws a frame and advances a state machine. State 0 builds the logo from
 * pieces that slide in over eight phases. State 1 shows the whole logo with a moving shine,
 * twinkling stars and a filling progress bar. State 2 blanks the screen, and state 3 makes
 * SpaceGameCanvas current and stops the loop. Images that are no longer needed are dropped between
 * states so their memory can be reclaimed.
 */
package engine.script;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends FullCanvas implements Runnable {

    static final int LOGO_0 = 0;
    static final int LOGO_1 = 1;
    static final int LOGO_2 = 2;
    static final int LOGO_3 = 3;
    private int ticks = 0;
    /**
     * Slot 0 is a sheet holding several pieces that drawSprite cuts out, and slots 1 to 3 are
     * drawn whole. LOGO_0 to LOGO_3 are used both as slot numbers and as piece numbers on sheet 0.
     */
    Image logoImages[] = new Image[4];
    Random random;
    private int index;
    private int width;
    private int height;
    private int halfHeight;
    private int thirdHeight;
    private int originX;
    private int originY;
    /**
     * Frames left in the current phase, counting down from baseFrameTime; each slide formula
     * scales its distance by this value, so a piece nears its rest spot as the count nears 0.
     */
    private int currentFrameTime;
    /**
     * 0 builds the logo, 1 shows the intro with the bar, 2 draws one blank frame, and 3 hands off;
     * phase is the step within state 0.
     */
    private int state;
    private int phase;
    private int[] starX = new int[16];
    private int[] starY = new int[16];
    private int scrollOffset = 0;
    private int logoWidth;
    private int logoHalfHeight;
    private int logoX;
    /**
     * Modulus for scrollOffset, which keeps the shine within the logo's width less 4 pixels.
     */
    private int scrollWrap;
    private int barOffset = 15;
    private int baseFrameTime = 10;
    /**
     * Column n gives the x (row 0) and y (row 1) of piece n inside image 0, and imageSizes gives
     * its width and height in the same layout, so piece 2 is the 48 by 17 block at (65, 0).
     */
    int[][] imageOffsets = {{0, 37, 65, 0, 0}, {0, 0, 0, 41, 49}};
    int[][] imageSizes = {{37, 28, 48, 84, 104}, {41, 29, 17, 8, 11}};
    private boolean paused;
    private boolean running;

    public SplashCanvas() {
        width = getWidth();
        height = getHeight();
        // Top-left corner of a centered 128 by 128 area in which the logo pieces are placed.
        originX = (width - 128) / 2;
        originY = (height - 128) / 2;
        halfHeight = height / 2;
        thirdHeight = height / 3;

        random = new Random(System.currentTimeMillis());
        // The first 12 stars lie anywhere in the top third of the screen.
        for (index = 0; index < 12; index++) {
            starX[index] = randomInt(width);
            starY[index] = randomInt(thirdHeight);
        }

        // The last 4 stars must have y between halfHeight and two thirds of the height; a pick
        // with y above halfHeight is retried by stepping index back.
        for (index = 12; index < 16; index++) {
            starX[index] = randomInt(width);
            starY[index] = randomInt(thirdHeight * 2);
            if (starY[index] < halfHeight) {
                index--;
            }
        }
        try {
            for (index = 0; index < 4; index++) {
                logoImages[index] = Image.createImage("/res/logo/" + index + ".png");
            }
            // These sizes come from the whole logo in slot 3; drawIntro shows it only in a band
            // half its height.
            logoWidth = logoImages[LOGO_3].getWidth();
            logoHalfHeight = (logoImages[LOGO_3].getHeight() / 2);
            logoX = (width - logoWidth) / 2;
            scrollWrap = (logoWidth) - 4;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts in state 0, phase 0, with a full countdown.
        reset(0);
    }

    /**
     * Each pass repaints and waits for the paint to finish, so paint runs once per pass and drives
     * the state machine; while the canvas is hidden the loop spins on yield, then it sleeps 20 ms.
     */
    public void run() {
        running = true;
        while (running) {
            repaint();
            serviceRepaints();
            while (paused) {
                Thread.yield();
            }
            try {
                Thread.sleep(20);
            } catch (Exception e) {
            }
        }
    }

    public void stop() {
        running = false;
    }

    protected void paint(Graphics g) {
        // Each call is one animation frame. States 0 and 1 draw and then advance their counters,
        // state 2 draws one blank frame and moves on, and state 3 switches the display to the game
        // and ends the run loop.
        switch (state) {
            case 0:
                drawScene(g);
                updatePhase();
                return;
            case 1:
                drawIntro(g);
                advanceTicks();
                return;
            case 2:
                g.setColor(0);
                g.fillRect(0, 0, width, height);
                g.setColor(0xffffff);
                g.drawString("", width / 2, 55, Graphics.TOP | Graphics.HCENTER);
                state = 3;
                break;
            case 3:
                GMIDlet.gameScreen =  new SpaceGameCanvas();
                new Thread(GMIDlet.gameScreen).start();
                GMIDlet.display.setCurrent(GMIDlet.gameScreen);
                stop();
                break;
        }
    }

    /**
     * Phases 0 to 6 each last baseFrameTime paints: with 10 the count goes 10, 9, ... 1, and at 0
     * the phase steps and the count restarts at 10. Phase 7 counts down once more as a hold, then
     * switches to state 1 and releases images 0 to 2, which drawIntro doesn't use.
     */
    private void updatePhase() {
        switch (phase) {
            case 7:
                currentFrameTime--;
                if(currentFrameTime <= 0 ){
                    state = 1;
                    phase = 0;
                    currentFrameTime = 0;
                    logoImages[LOGO_0] = null;
                    logoImages[LOGO_1] = null;
                    logoImages[LOGO_2] = null;
                    System.gc();
                }
                break;
            default:
                currentFrameTime--;
                if (currentFrameTime <= 0) {
                    phase++;

                    currentFrameTime = baseFrameTime;
                }
        }
    }

    /**
     * Each phase redraws the pieces already at rest and slides one new piece in, with an offset
     * that shrinks as currentFrameTime falls (integer division). In phase 0 with base 10, piece
     * 0's x is originX - 20 on the first frame (30*10/10 = 30) and originX + 7 on the last
     * (30*1/10 = 3).
     */
    private void drawScene(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        switch (phase) {
            
            case 0:
                drawSprite(g, LOGO_0, originX + 10 - (30 * currentFrameTime / baseFrameTime), originY + 30, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                drawSprite(g, LOGO_1, originX + 35, originY - (65 * currentFrameTime / baseFrameTime) + 25, Graphics.TOP | Graphics.LEFT);
                drawSprite(g, LOGO_0, originX + 10, originY + 30, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                drawSprite(g, LOGO_1, originX + 35, originY + 25, Graphics.TOP | Graphics.LEFT);
                drawSprite(g, LOGO_0, originX + 10, originY + 30, Graphics.TOP | Graphics.LEFT);
                drawSprite(g, LOGO_2, originX + 55 + (75 * currentFrameTime / baseFrameTime), originY + 44, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                drawSprite(g, LOGO_1, originX + 35, originY + 25, Graphics.TOP | Graphics.LEFT);
                drawSprite(g, LOGO_0, originX + 10, originY + 30, Graphics.TOP | Graphics.LEFT);
                drawSprite(g, LOGO_2, originX + 55, originY + 44, Graphics.TOP | Graphics.LEFT);
                drawSprite(g, LOGO_3, originX + 20, originY + 60 + (80 * currentFrameTime / baseFrameTime), Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                drawSprite(g, LOGO_1, originX + 35, originY + 25, Graphics.TOP | Graphics.LEFT);
                drawSprite(g, LOGO_0, originX + 10, originY + 30, Graphics.TOP | Graphics.LEFT);
                drawSprite(g, LOGO_2, originX + 55, originY + 44, Graphics.TOP | Graphics.LEFT);
                drawSprite(g, LOGO_3, originX + 20, originY + 65, Graphics.TOP | Graphics.LEFT);
                drawSprite(g, 4, (width - imageSizes[0][4]) / 2, 75 + originY + (65 * currentFrameTime / baseFrameTime), Graphics.TOP | Graphics.LEFT);
                break;
            case 5:
                drawSprite(g, LOGO_1, originX + 35, originY + 25, Graphics.TOP | Graphics.LEFT);
                drawSprite(g, LOGO_0, originX + 10, originY + 30, Graphics.TOP | Graphics.LEFT);
                // Parts 5 and 6 are whole images 1 and 2 (see drawSprite); part 5 drops in from 65
                // pixels above.
                drawSprite(g, 5, originX + 75, originY + 5 - (65 * currentFrameTime / baseFrameTime), Graphics.TOP | Graphics.LEFT);
                drawSprite(g, LOGO_2, originX + 55, originY + 44, Graphics.TOP | Graphics.LEFT);
                drawSprite(g, LOGO_3, originX + 20, originY + 65, Graphics.TOP | Graphics.LEFT);
                drawSprite(g, 4, (width - imageSizes[0][4]) / 2, 75 + originY, Graphics.TOP | Graphics.LEFT);
                break;
            case 6:
                drawSprite(g, LOGO_1, originX + 35, originY + 25, Graphics.TOP | Graphics.LEFT);
                drawSprite(g, LOGO_0, originX + 10, originY + 30, Graphics.TOP | Graphics.LEFT);
                drawSprite(g, 5, originX + 75, originY + 5, Graphics.TOP | Graphics.LEFT);
                drawSprite(g, LOGO_2, originX + 55, originY + 44, Graphics.TOP | Graphics.LEFT);
                drawSprite(g, LOGO_3, originX + 20, originY + 65, Graphics.TOP | Graphics.LEFT);
                drawSprite(g, 4, (width - imageSizes[0][4]) / 2, 75 + originY, Graphics.TOP | Graphics.LEFT);
                // Part 6 is anchored by its bottom center, so it rises from 15 pixels below until
                // its bottom sits at originY + 125.
                drawSprite(g, 6, width / 2, originY + 125 + (15 * currentFrameTime / baseFrameTime), Graphics.HCENTER | Graphics.BOTTOM);
                break;
            // Phase 7, the hold, draws the finished logo with no motion.
            default:
                drawSprite(g, LOGO_1, originX + 35, originY + 25, Graphics.TOP | Graphics.LEFT);
                drawSprite(g, LOGO_0, originX + 10, originY + 30, Graphics.TOP | Graphics.LEFT);
                drawSprite(g, 5, originX + 75, originY + 5, Graphics.TOP | Graphics.LEFT);
                drawSprite(g, LOGO_2, originX + 55, originY + 44, Graphics.TOP | Graphics.LEFT);
                drawSprite(g, LOGO_3, originX + 20, originY + 65, Graphics.TOP | Graphics.LEFT);
                drawSprite(g, 4, (width - imageSizes[0][4]) / 2, 75 + originY, Graphics.TOP | Graphics.LEFT);
                drawSprite(g, 6, width / 2, originY + 125, Graphics.HCENTER | Graphics.BOTTOM);
                break;
        }
    }

    /**
     * ticks climbs from 0 to 33, one step per frame, and the call after that releases the slot 3
     * logo and moves to state 2, so state 1 lasts 34 frames.
     */
    private void advanceTicks() {
        if (ticks > 32) {
            ticks = 0;
            logoImages[LOGO_3] = null;
            System.gc();
            state = 2;
        } else {
            ticks++;
        }
    }

    private void drawIntro(Graphics g) {
       
        g.setColor(0);
        g.fillRect(0, 0, width, height); // clear scene
        index = 0;
        // Row pairs start at halfHeight; blue grows five times as fast as red and green and caps
        // at 0xff from index 51 on.
        while (index < halfHeight) {
            // gradient in the lower half, each color two lines high
            g.setColor(index, index, Math.min(0xff, index * 5));
            g.drawLine(0, index * 2 + halfHeight, width, index * 2 + halfHeight);
            g.drawLine(0, index * 2 + halfHeight + 1, width, index * 2 + halfHeight + 1);

            ++index;
        }
        // draw the logo with a moving shine, then its mirrored half above

        g.setClip(logoX, thirdHeight, logoWidth, logoHalfHeight);
        // The clip limits both logo draws to a band logoHalfHeight tall at thirdHeight, so this
        // draw shows only the logo's top half.
        g.drawImage(logoImages[LOGO_3], logoX, thirdHeight, 0);
        // Two passes give a three-pixel streak: pass 0 draws one bright column twice, and pass 1
        // adds a dimmer column on each side.
        for (index = 0; index < 2; index++) {
            g.setColor(255 - index * 10, 255 - index * 10, 140 - index * 30);
            g.drawLine(scrollOffset + index + logoX, thirdHeight, scrollOffset + index + logoX, thirdHeight + logoHalfHeight - 5);
            g.drawLine(scrollOffset - index + logoX, thirdHeight, scrollOffset - index + logoX, thirdHeight + logoHalfHeight - 5);
        }

        // Drawn half a height higher under the same clip, this puts the logo's lower half into the
        // same band, over the first draw and the streak.
        g.drawImage(logoImages[LOGO_3], logoX, thirdHeight - logoHalfHeight, 0);
        // The clip is reset before the stars and bar, which lie outside the band.
        g.setClip(0, 0, width, height);
        // Moves the streak 7 pixels per frame; if the logo were 100 wide the wrap would be 96, so
        // an offset of 91 would become 2.
        scrollOffset = (scrollOffset + 7) % scrollWrap;

        // draw stars
        g.setColor(0xffffff);
        for (index = 0; index < 16; index++) {
            drawStar(g, starX[index], starY[index], 1);
        }
        // Each frame one random star gets the larger shape, which makes it twinkle.
        index = randomInt(16);
        drawStar(g, starX[index], starY[index], 2);

        // display loading progress
        g.setColor(0xe4dc04);
        // The outline is 101 wide; with 33 ticks the last cell starts at 2 + 3*32 = 98 and ends at
        // 100, just inside it.
        g.drawRoundRect((width - 101) / 2, height - barOffset, 101, 6, 2, 2);
        for (index = 0; index < ticks; index++) {
            // Cells shift from orange toward green; at index 32 red is 0xfa - 224 = 26, still in
            // range.
            g.setColor(0xfa - (index * 7), 0x96 + (index * 3), index * 3);
            g.fillRect(2 + ((width - 101) / 2) + 3 * index, (height - barOffset + 2), 2, 3);
        }

        g.setClip(0, 0, width, height);
    }

    // non-negative random value below bound
    private int randomInt(int bound) {
        // Shifting left and then unsigned right clears the sign bit, so -5 becomes 0x7FFFFFFB and
        // the remainder falls in 0 to bound-1; a bound of 0 throws ArithmeticException.
        return ((random.nextInt() << 1) >>> 1) % bound;
    }

    /**
     * Size 1 plots one pixel; size 2 draws a 5-pixel cross plus the 3 by 3 outline that drawRect
     * gives for width 2 at x-1, y-1. Other sizes draw nothing.
     */
    private void drawStar(Graphics g, int x, int y, int size) {


        if (size == 1) {
            g.drawLine(x, y, x, y);

        } else if (size == 2) {
            g.drawLine(x - size, y, x + size, y);
            g.drawLine(x, y - size, x, y + size);
            g.drawRect(x - 1, y - 1, size, size);
        }
    }

    /**
     * Parts 0 to 4 are cut from sheet image 0: the clip is set to the part's size at (x, y), and
     * the sheet is shifted back by the part's offset so only that part shows. Higher parts draw
     * image part - 4 whole with the full clip, so parts 5 and 6 map to slots 1 and 2.
     */
    private void drawSprite(Graphics g, int part, int x, int y, int anchor) {
        if (part < 5) {
            g.setClip(x, y, imageSizes[0][part], imageSizes[1][part]);
            g.drawImage(logoImages[0], x - imageOffsets[0][part], y - imageOffsets[1][part], anchor);
        } else {
            g.setClip(0, 0, width, height);
            g.drawImage(logoImages[part - 4], x, y, anchor);
        }
    }

    /**
     * Only 0 is handled; any other value leaves every field unchanged.
     */
    private void reset(int value) {
        switch (value) {
            case 0:
                currentFrameTime = baseFrameTime;
                phase = 0;
                state = 0;
                break;
            default:
                break;
        }
    }

    /**
     * run spins instead of repainting while this flag is set.
     */
    public void hideNotify() {
        paused = true;
    }

    public void showNotify() {
        paused = false;
    }
}
