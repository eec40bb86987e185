/*
 * Runs new game on the shipped script and checks the level it sets up. Block 0 runs and halts on
 * screen 5 with slots 1 and 2 in use. Item 0's column 1 holds a string index, the main sprite is
 * drawn with one active sprite, and music 0 is playing.
 */
package engine.script;

import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NewGameTest {

    @Test
    public void runsScriptBlockZeroFromTheStart() {
        Phone.toTitle();
        Phone.menu(0);
        // halted only becomes true once block 0 hands control to the cursor.
        Phone.waitFor("script halted in the level", () -> Phone.screen() == 5 && (Boolean) Phone.get("ScriptEngine", "halted"));
        assertEquals(0, Phone.num("ScriptEngine", "scriptIndex"));
        assertEquals(1, Phone.num("SceneManager", "lastSlot"));
        assertEquals(2, Phone.num("SceneManager", "cursorSlot"));
        short[][] items = (short[][]) Phone.get("SceneManager", "tableData");
        // Column 1 of item 0 is passed to getString, so it holds a string index.
        assertEquals("\u4e00\u628a\u5907\u7528\u94a5\u5319\u3002", Phone.call("ScriptEngine", "getString", (int) items[0][1]));
        Vector<?> sprites = (Vector<?>) Phone.get("SceneManager", "sprites");
        assertTrue(sprites.contains(Phone.get("SceneManager", "mainSprite")));
        assertEquals(1, ((Vector<?>) Phone.get("SceneManager", "activeSprites")).size());
        assertEquals(0, Phone.num("SpaceGameCanvas", "currentMusicId"));
    }
}
