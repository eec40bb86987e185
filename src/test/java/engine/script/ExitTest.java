/*
 * Checks the exit entry, index 5. The MIDlet is destroyed, the loop flag is cleared, every image
 * slot is released and the sprite list is empty.
 */
package engine.script;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static engine.script.Phone.*;

public class ExitTest {

    @Test
    public void freesEverythingAndEndsTheMidlet() {
        toTitle();
        menu(5);
        waitFor("MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() == null);
        assertEquals(0, num("SpaceGameCanvas", "running"));
        // Every slot is checked, including those that were never loaded.
        for (Object image : (Object[]) get("SceneManager", "images")) {
            assertNull(image);
        }
        assertEquals(0, ((Vector<?>) get("SceneManager", "sprites")).size());
    }
}
