/*
 * Checks the title screen: the background scrolls, the title image is drawn, the prompt blinks,
 * and '#' opens the menu (screen 4).
 */
package engine.script;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class TitleTest {

    @Test
    public void scrollsBlinksAndAnyKeyOpensTheMenu() {
        Phone.toTitle();
        int scroll = Phone.num("SpaceGameCanvas", "scrollX");
        Phone.sleep(200);
        assertNotEquals(scroll, Phone.num("SpaceGameCanvas", "scrollX"));
        assertEquals(0xFAD23C, Phone.pixel(88, 40)); // title1.png
        boolean prompt = false, blank = false;
        // Thirty samples 50 ms apart must include frames both with and without the prompt.
        for (int i = 0; i < 30; i++) {
            boolean shown = false;
            int[] screen = Phone.pixels();
            // Rows 176 to 189 of the 176-pixel-wide screen, where the prompt's green is searched
            // for.
            for (int p = 176 * 176; p < 176 * 190; p++) {
                shown |= (screen[p] & 0xffffff) == 0x22BE1E;
            }
            prompt |= shown;
            blank |= !shown;
            Phone.sleep(50);
        }
        assertTrue("prompt blinks", prompt && blank);
        Phone.key(35); // '#'
        Phone.atScreen(4);
    }
}
