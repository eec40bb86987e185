/*
 * Checks that digit keys work like the direction and select keys: '5' leaves the title and
 * selects, '8' moves down and '2' moves up in the main menu.
 */
package engine.script;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DigitKeysTest {

    @Test
    public void digitsActAsDirectionsAndSelect() {
        Phone.toTitle();
        Phone.key('5');
        Phone.atScreen(4);
        Phone.key('8');
        Phone.key('8');
        Phone.key('2');
        // From entry 0, two downs and one up give 1.
        assertEquals(1, Phone.num("SceneManager", "menuIndex"));
        Phone.key('8');
        Phone.key('5');
        // The second down reaches entry 2, which opens the help screen (12).
        Phone.waitFor("help screen", () -> Phone.screen() == 12);
    }
}
