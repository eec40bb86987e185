/*
 * Runs a script that uses every waiting effect in turn and checks that each one starts and then
 * ends. These are the panel animation, the fade, the room name, the panel and screen wipes, the
 * ring scene and the explosion. The fade is also checked on screen: each pixel must equal the
 * level colour darkened by the current alpha. When the script ends, cell 1 is 1 and no sprites are
 * left.
 */
package engine.script;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static engine.script.Phone.*;

public class EffectsTest {

    @Test
    public void everyWaitingEffectEndsAndTheScriptGoesOn() throws Exception {
        play(script(4, block(op(18, num(1), num(0)),
                op(33, num(6), num(0), num(7), num(7), num(0), num(12)), op(7, num(0), num(1)),
                op(34, num(4), num(1), num(5), num(2), num(0), num(3)),
                op(34, num(6), num(12), num(7), num(7), num(0), num(-1)),
                op(38), op(39, num(2)), op(21), op(20), op(40), op(17), op(7, num(1), num(1)), op(-4))));
        waitFor("panel animation ended", () -> memory()[0] == 1);
        waitFor("fade", () -> sub() == 10);
        assertEquals("4:3 3:0", sprites()); // item state replaced, panel removed
        boolean checked = false;
        // Keeps sampling until one stable reading has been checked, or until the fade sub state
        // ends.
        while (sub() == 10 && !checked) {
            int alpha = num("SceneManager", "loadStage");
            int shown = pixel(5, 60);
            // loadStage is read before and after the paint, and the sub state is checked again. A
            // frame that advanced during the paint would give a mismatched sample, and such
            // samples are skipped.
            if (alpha > 0 && alpha == num("SceneManager", "loadStage") && sub() == 10) {
                for (int shift = 0; shift < 24; shift += 8) {
                    // shift 0, 8 and 16 pick blue, green and red. For example, red is 0x64 = 100,
                    // and at alpha 51 it gives 100 * 204 / 255 = 80.
                    int expected = (0x647850 >> shift & 0xff) * (255 - alpha) / 255;
                    // A tolerance of 2 absorbs rounding in the emulator's blending.
                    assertEquals("alpha " + alpha, expected, shown >> shift & 0xff, 2);
                }
                checked = true;
            }
        }
        assertTrue("fade seen on the screen", checked);
        waitFor("room name", () -> sub() == 11 && num("SceneManager", "roomNameIndex") == 2);
        waitFor("panel wipe", () -> sub() == 5);
        waitFor("screen wipe", () -> screen() == 6);
        waitFor("ring scene", () -> screen() == 20);
        waitFor("explosion", () -> screen() == 7);
        waitFor("script ended", () -> memory()[1] == 1 && (Boolean) get("ScriptEngine", "halted"));
        assertEquals("", sprites());
    }
}
