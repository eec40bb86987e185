/*
 * Checks level drawing across the combinations: both map variants, both tile sets and background
 * modes. Tile set 1 is replaced with empty cells and level 7 is given empty maps, so the
 * background image shows through there. The script's four blocks are a new game, a loaded game,
 * level 7 with mode 3, and mode 1. Sprite lists and sampled pixels tell the cases apart.
 */
package engine.script;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static engine.script.Phone.*;

public class LevelViewTest {

    @Test
    public void drawsBothMapVariantsBothTileSetsAndBackgroundModes() throws Exception {
        toTitle();
        // level 7 of the test's own: tile set 1 leaves every cell empty, no map sprites
        short[][] tiles = (short[][]) get("SpaceGameCanvas", "tileTable");
        // 64 entries match the length of tile set 0, as LoadingTest asserts.
        short[] empty = new short[64];
        // Every entry is -1, so no cell of tile set 1 draws a tile.
        java.util.Arrays.fill(empty, (short) -1);
        set("SpaceGameCanvas", "tileTable", new short[][] { tiles[0], empty });
        // copyOf pads with nulls beyond the two loaded maps; the next line gives 12 and 13 empty
        // arrays.
        byte[][] maps = java.util.Arrays.copyOf((byte[][]) get("SpaceGameCanvas", "mapData"), 14);
        maps[12] = maps[13] = new byte[0];
        set("SpaceGameCanvas", "mapData", maps);
        // Block 2 selects level 7 with op 18.
        useScript(script(4,
                block(op(14, num(1)), op(18, num(1), num(0)), op(31, num(1)), op(-4)),
                block(op(14, num(2)), op(18, num(1), num(1)), op(31, num(0)), op(-4)),
                block(op(14, num(3)), op(18, num(7), num(0)), op(31, num(1)), op(22, num(3)), op(-4)),
                block(op(22, num(1)), op(-4))));
        menu(0);
        inGame();
        assertEquals("6:0 4:1 3:0 3:2", sprites()); // new game: panel, item, marker, cursor
        assertEquals(0x647850, pixel(5, 60)); // scene.png tiles over bg.png
        key(STAR);
        inGame();
        // Compared with a new game, the loaded game drops the item, the cursor and one marker.
        assertEquals("6:0 3:0", sprites()); // loaded game, cursor removed
        key(STAR);
        inGame();
        assertEquals(0x141E5A, pixel(5, 60)); // level 7: tile set 1, bg.png shows
        assertEquals(55, num("SpaceGameCanvas", "animX"));
        assertEquals(74, num("SpaceGameCanvas", "animY"));
        key(STAR);
        inGame();
        assertEquals(0x141E5A, pixel(5, 60)); // mode 1: misc.png's blank tiles leave the level seen
    }
}
