/*
 * Checks the main menu labels. Continue is drawn grey and the other entries white until a save
 * exists; after a save made from the pause menu, continue turns white. rowHas is shared with
 * MainMenuTest.
 */
package engine.script;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MenuLabelsTest {

    /** Whether the given colour is drawn in the menu row of entry index. */
    static boolean rowHas(int index, int colour) {
        int[] screen = Phone.pixels();
        for (int y = 60 + index * 23; y < 82 + index * 23; y++) {
            for (int x = 60; x < 116; x++) {
                // The alpha byte is masked off, so colour is compared as RGB only.
                if ((screen[y * 176 + x] & 0xffffff) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void continueIsGreyUntilASaveExists() {
        Phone.toTitle();
        Phone.key(Phone.SELECT);
        Phone.atScreen(4);
        for (int i = 0; i < 6; i++) {
            // Entry 1 must hold the grey colour; every other entry must hold white.
            assertTrue("label " + i, rowHas(i, i == 1 ? 0xC2C2C2 : 0xFFFFFF));
        }
        // Entry 1 has no white at all, which rules out a white label overlaid with grey.
        assertFalse(rowHas(1, 0xFFFFFF));
        Phone.key(Phone.SELECT);
        Phone.waitFor("level", () -> Phone.screen() == 5 && (Boolean) Phone.get("ScriptEngine", "halted"));
        Phone.key(Phone.LS);
        Phone.key(Phone.DOWN);
        // Down from the pause menu's first entry selects save.
        Phone.key(Phone.SELECT); // save
        Phone.waitFor("saved", () -> Phone.screen() == 18);
        Phone.key(Phone.SELECT);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.SELECT); // main menu
        Phone.atScreen(4);
        // An extra wait after atScreen's settle, before the labels are sampled.
        Phone.sleep(200);
        assertTrue(rowHas(1, 0xFFFFFF));
        assertFalse(rowHas(1, 0xC2C2C2));
    }
}
