/*
 * Checks that every packed image set, PNG, animation, MIDI tune and song script the game needs can
 * be loaded by the game's own loaders inside the emulator. A second test loads PngLoader through a
 * class loader whose resource streams return at most 8 bytes per read, so the loader must fill its
 * buffers across several reads. start() runs first in both tests so the emulator has a current
 * MIDlet and the harness has a game to reflect on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ResourcesTest extends GameHarness {
    @Test
    public void everyResourceLoadsThroughTheGamesLoaders() throws Exception {
        start();
        // Each pair is a packed .dat archive and the exact number of images it must hold.
        Object[][] sets = { { "common", 17 }, { "titleFont", 19 }, { "icon", 14 }, { "arrow00", 20 },
                { "arrow01", 20 }, { "arrow02", 20 }, { "set", 9 }, { "ready", 8 }, { "pauseFont", 5 },
                { "gameEnd", 5 }, { "opinion", 4 }, { "num", 4 }, { "arrmode", 3 }, { "shop", 2 }, { "success", 1 } };
        PngLoader loader = new PngLoader();
        for (Object[] set : sets) {
            Image[] images = loader.loadImages("/" + set[0] + ".dat");
            assertEquals(set[0] + ".dat", set[1], images.length);
            for (Image image : images) {
                assertNotNull(set[0] + ".dat", image);
            }
        }
        String[] pngs = { "QQLogo_0", "QQLogo_1", "about", "titleBack", "logo00", "logo01", "logo02", "scene00",
                "scene01", "scene02" };
        for (String png : pngs) {
            assertNotNull(png, Image.createImage("/" + png + ".png"));
        }
        // The eight command images are all 60 pixels wide.
        for (int i = 0; i < 8; i++) {
            assertEquals(60, Image.createImage("/COMMAND_" + i + ".png").getWidth());
        }
        String[] animations = { "titleBack", "peach", "honor", "opinion", "act00", "act01", "act02", "act03",
                "act04", "w00", "w01", "w02", "w03", "w04" };
        for (String name : animations) {
            ActionAnimation animation = new ActionAnimation(name);
            assertNotNull(name, animation.sheet);
            // peach must have at least two sequences, and every other animation at least one.
            assertTrue(name, animation.sequences.size() >= (name.equals("peach") ? 2 : 1));
            assertTrue(name, animation.getFrameDuration(0, 0) > 0);
        }
        for (int i = 0; i < 10; i++) {
            assertNotNull(getClass().getResourceAsStream("/0" + i + ".mid"));
        }
        assertNotNull(getClass().getResourceAsStream("/99.mid"));

        // loadScript is private, so it is called through reflection, once for each dancer choice
        // (optionChoices[1]) and each of the ten songs.
        Method loadScript = GameScreen.class.getDeclaredMethod("loadScript", int.class);
        loadScript.setAccessible(true);
        int[] choices = (int[]) get(game, "optionChoices");
        for (int dancer = 0; dancer < 2; dancer++) {
            choices[1] = dancer;
            for (int song = 0; song < 10; song++) {
                set(game, "songScript", null);
                loadScript.invoke(game, song);
                String[][] table = (String[][]) get(game, "songScript");
                assertNotNull("script " + dancer + "/" + song, table);
                assertTrue(table[0].length >= 6);
                // a round lasts 3000 ms: its time-out, even a late frame after, comes before the next row
                for (int row = 1; row < table.length; row++) {
                    // With a 3000 ms round, a gap of at least 4000 ms between row times leaves
                    // 1000 ms for a late frame. For example, rows at 5000 and 9000 pass.
                    assertTrue(Integer.parseInt(table[row][0]) - Integer.parseInt(table[row - 1][0]) >= 4000);
                }
            }
        }
        // Pay info has four entries and the game has three functions; these counts are fixed.
        assertEquals(4, GamePayCanvas.gPayInfo.length);
        assertEquals(3, game.gFunction.length);
    }

    /** Serves PngLoader with its resources read a few bytes at a time, as a packed archive may. */
    static class ShortReads extends ClassLoader {
        /**
         * The parent is the test's own loader, so every class but PngLoader resolves as usual,
         * including Image, which both sides share.
         */
        ShortReads() {
            super(ResourcesTest.class.getClassLoader());
        }

        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // Only PngLoader is defined here, from its class file bytes, so its own resource
            // lookups go through this loader.
            if (!name.equals("PngLoader")) {
                return super.loadClass(name, resolve);
            }
            try {
                byte[] code = getParent().getResourceAsStream("PngLoader.class").readAllBytes();
                return defineClass(name, code, 0, code.length);
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        }

        public InputStream getResourceAsStream(String name) {
            return new FilterInputStream(getParent().getResourceAsStream(name)) {
                // Reads through read(byte[]) are capped at 8 bytes, so a loader that assumes one
                // read fills its buffer gets short data.
                public int read(byte[] b, int off, int len) throws IOException {
                    return super.read(b, off, Math.min(len, 8));
                }
            };
        }
    }

    @Test
    public void packedImagesLoadFromAStreamThatReadsInPieces() throws Exception {
        start();
        // This PngLoader is a different class from the test's own, so it is created and called
        // through reflection, and only the Image[] result is cast.
        Class<?> loader = new ShortReads().loadClass("PngLoader");
        Image[] images = (Image[]) loader.getMethod("loadImages", String.class)
                .invoke(loader.getDeclaredConstructor().newInstance(), "/set.dat");
        assertEquals(9, images.length);
        for (Image image : images) {
            assertNotNull(image);
        }
    }
}
