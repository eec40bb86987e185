/*
 * Checks looping music. A loop count of -1 replays forever. A count of 3 from op 37 starts once
 * and then replays twice. Stopping leaves the player in PREFETCHED state, and resuming after the
 * count is used up does nothing. Pausing uses the real player; end of media is simulated on a
 * recording proxy.
 */
package engine.script;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static engine.script.Phone.*;

public class MusicTest {

    /** End of media reported to the game's own listener by a player that records the calls. */
    static List<String> endOfMedia(int times) throws Exception {
        List<String> calls = new ArrayList<>();
        Player player = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] { Player.class },
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    // setMediaTime returns a long, so it needs a boxed 0L; start is void and takes
                    // null.
                    return method.getReturnType() == long.class ? 0L : null;
                });
        Object canvas = get("GMIDlet", "gameScreen");
        for (int i = 0; i < times; i++) {
            canvas.getClass().getMethod("playerUpdate", Player.class, String.class, Object.class).invoke(canvas, player, "endOfMedia", null);
        }
        return calls;
    }

    @Test
    public void playsWithALoopCountPausesResumesAndStops() throws Exception {
        toTitle();
        assertEquals(-1, num("SpaceGameCanvas", "musicLoops"));
        // With -1, each end of media replays: setMediaTime then start, twice for two ends.
        assertEquals("[setMediaTime, start, setMediaTime, start]", endOfMedia(2).toString()); // forever
        useScript(script(4, block(op(14, num(1)), op(18, num(1), num(0)), op(31, num(1)), op(-4)),
                block(op(37, num(0), num(3)), op(-4))));
        menu(0);
        inGame();
        key(RS);
        atScreen(17);
        // The pause screen leaves the player in PREFETCHED state rather than closing it.
        assertEquals(Player.PREFETCHED, musicState()); // paused
        key(RS);
        inGame();
        assertEquals(Player.STARTED, musicState());
        key(STAR); // op 37: song 0, count 3
        inGame();
        assertEquals(Player.STARTED, musicState());
        // Count 3 minus the first play leaves 2 replays. The three ends then go 2 to 1 and 1 to 0,
        // and at 0 the third end records nothing.
        assertEquals(2, num("SpaceGameCanvas", "musicLoops"));
        // two replays, then the song stays ended
        assertEquals("[setMediaTime, start, setMediaTime, start]", endOfMedia(3).toString());
        assertEquals(0, num("SpaceGameCanvas", "musicLoops"));
        call("SpaceGameCanvas", "stopMusic");
        assertEquals(Player.PREFETCHED, musicState());
        call("SpaceGameCanvas", "resumeMusic"); // nothing left to play
        assertEquals(Player.PREFETCHED, musicState());
    }
}
