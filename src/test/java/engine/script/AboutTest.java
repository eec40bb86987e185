/*
 * Opens the about entry from the main menu and checks that credits text is drawn and fits on one
 * page. Then the left soft key must reset the text index and the right soft key must return to the
 * main menu (screen 4).
 */
package engine.script;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static engine.script.Phone.*;

public class AboutTest {

    @Test
    public void showsTheCreditsAndGoesBack() {
        toTitle();
        menu(4);
        atScreen(13);
        int[] screen = pixels();
        int black = 0;
        // Scans rows 40 to 149 of the 176-pixel-wide screen; for example, index 176*40 = 7040 is
        // the first pixel of row 40.
        for (int p = 176 * 40; p < 176 * 150; p++) {
            // The mask drops the alpha byte, so only pure black RGB pixels are counted.
            black += (screen[p] & 0xffffff) == 0 ? 1 : 0;
        }
        assertTrue("credits text drawn", black > 50);
        assertTrue("all credits on one page", (Boolean) get("SpaceGameCanvas", "textFinished"));
        key(LS);
        assertEquals(0, num("SpaceGameCanvas", "textIndex"));
        key(RS);
        assertEquals(4, screen());
    }
}
