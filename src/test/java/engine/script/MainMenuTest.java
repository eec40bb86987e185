/*
 * Checks main menu movement. Up and down wrap around the six entries, and the highlight colour
 * follows the index. Select only acts after the selection animation (transitionState 1) has run
 * and returned to 0.
 */
package engine.script;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class MainMenuTest {

    @Test
    public void upAndDownWrapAndTheSelectionAnimatesBeforeActing() {
        Phone.toTitle();
        Phone.key(Phone.SELECT);
        Phone.atScreen(4);
        Phone.key(Phone.UP);
        // Up from entry 0 wraps to 5, the last of six.
        assertEquals(5, Phone.num("SceneManager", "menuIndex"));
        Phone.waitFor("entry 5 shown selected", () -> MenuLabelsTest.rowHas(5, 0xF0C83C));
        assertFalse(MenuLabelsTest.rowHas(0, 0xF0C83C));
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        // Three downs from 5 go 0, 1, 2.
        assertEquals(2, Phone.num("SceneManager", "menuIndex"));
        Phone.waitFor("entry 2 shown selected", () -> MenuLabelsTest.rowHas(2, 0xF0C83C));
        assertFalse(MenuLabelsTest.rowHas(5, 0xF0C83C));
        // The key is held down so the animation state can be seen before the release.
        Phone.press(Phone.LS);
        Phone.waitFor("selection animation", () -> Phone.num("SceneManager", "transitionState") == 1);
        Phone.release(Phone.LS);
        Phone.waitFor("help screen", () -> Phone.screen() == 12);
        assertEquals(0, Phone.num("SceneManager", "transitionState"));
    }
}
