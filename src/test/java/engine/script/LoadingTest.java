package engine.script;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Objects;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LoadingTest {

    @Test
    public void loadsTablesMapsAndSharedImagesThenShowsTheTitle() throws Exception {
        Phone.start();
        Phone.waitFor("loading screen", () -> Phone.screen() == 2);
        Phone.waitFor("title", () -> Phone.screen() == 3);
        assertEquals(7, ((Object[]) Phone.get("SceneManager", "shapeTables")).length);
        assertEquals(64, ((short[][]) Phone.get("SpaceGameCanvas", "tileTable"))[0].length);
        assertEquals(2, ((byte[][]) Phone.get("SpaceGameCanvas", "mapData")).length);
        Object[] images = (Object[]) Phone.get("SceneManager", "images");
        for (int slot : new int[] { 6, 8, 9, 11 }) {
            assertNotNull("image slot " + slot, images[slot]);
        }
        assertNotNull(Phone.get("SceneManager", "mainSprite"));
        assertNotNull(Phone.get("SceneManager", "extraSprite"));
        assertEquals(0, Phone.num("SceneManager", "loadStage"));

        // a.bin from a stream that hands over one byte a read and skips nothing gives the same tables.
        DataInputStream in = new DataInputStream(new FilterInputStream(new ByteArrayInputStream(Files.readAllBytes(Paths.get("target/classes/res/a.bin")))) {
            // Caps every bulk read at one byte, so a loader that assumed read fills its buffer
            // would get short data.
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }

            // Reports nothing skipped, so any skipping has to be done by reading.
            public long skip(long n) {
                return 0;
            }
        });
        // The leading unsigned short is read first, because the loop starts at the first table.
        in.readUnsignedShort();
        // The tables share one stream in array order, so each load must consume exactly its own
        // bytes or the next table is misread.
        for (Object loaded : (Object[]) Phone.get("SceneManager", "shapeTables")) {
            // A fresh instance comes from the class's no-argument constructor, so it starts from
            // nothing.
            Object table = loaded.getClass().newInstance();
            loaded.getClass().getMethod("load", DataInputStream.class).invoke(table, in);
            for (String name : new String[] { "regions", "boxes", "shapes", "counts", "cells" }) {
                Field f = loaded.getClass().getDeclaredField(name);
                f.setAccessible(true);
                // deepEquals compares nested arrays element by element, not by reference.
                assertTrue(name, Objects.deepEquals(f.get(loaded), f.get(table)));
            }
        }
    }
}
