/*
 * Drives a script that opens the tile puzzle (screen 8), then stores 1 in memory cell 0 and ends:
 * one push, the other moves spent, SELECT to restart, then two pushes to solve it.
 */
package engine.script;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static engine.script.Phone.*;

public class PuzzleTest {

    static byte[] tiles() {
        // Re-read on each call, so every check sees the tiles after the latest key.
        return ((byte[][]) get("SpaceGameCanvas", "levelData"))[0];
    }

    @Test
    public void pushesTilesFailsOutOfMovesRestartsAndSolves() throws Exception {
        play(script(4, block(op(11, num(1)), op(7, num(0), num(1)), op(-4))));
        waitFor("puzzle", () -> screen() == 8);
        sleep(300);
        assertEquals(6, num("SceneManager", "movesLeft"));
        key(RIGHT);
        assertEquals(1, tiles()[2]); // the tile was pushed along
        assertEquals(5, num("SceneManager", "movesLeft"));
        // Five more moves use up the five left, and the test then waits for movesLeft to go below
        // zero as the out-of-moves sign.
        for (int i = 0; i < 5; i++) {
            key(i % 2 == 0 ? LEFT : RIGHT);
        }
        waitFor("out of moves", () -> num("SceneManager", "movesLeft") < 0);
        key(SELECT); // restart
        waitFor("restarted", () -> num("SceneManager", "movesLeft") == 6);
        assertEquals(1, tiles()[1]);
        key(RIGHT);
        key(RIGHT);
        waitFor("solved", () -> (Boolean) get("ScriptEngine", "halted"));
        assertEquals(1, memory()[0]);
        assertNull(((Object[]) get("SceneManager", "images"))[13]);
    }
}
