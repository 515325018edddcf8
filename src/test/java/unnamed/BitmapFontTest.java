/*
 * Checks BitmapFont end to end. writeFont builds a font file, a ranges file and a file with the
 * wrong magic in a temporary folder, and midletBitmapFont loads the class rewritten as on the
 * MIDlet class loader. The test reaches that class only through reflection, because it is not the
 * test's own BitmapFont. Resources resolve to the folder only while
 * MIDletResourceLoader.classLoader is swapped, which the finally block undoes. pixels turns drawn
 * rows into '#' and '.' strings for the asserts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.app.classloader.ChangeCallsClassVisitor;
import org.microemu.app.classloader.InstrumentationConfig;
import org.microemu.app.util.MIDletResourceLoader;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;

/**
 * BitmapFont reads its files through "".getClass(), which on the phone (and under MicroEmulator's
 * MIDlet class loader, which rewrites that call) reads the MIDlet's resources. The test loads the
 * class rewritten the same way and serves the font files it writes from a folder.
 */
public class BitmapFontTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The anonymous loader answers only for unnamed.BitmapFont and hands every other name to the
     * parent, so the rewritten class links against the ordinary game and emulator classes.
     */
    private static Class<?> midletBitmapFont() throws Exception {
        return new ClassLoader(BitmapFontTest.class.getClassLoader()) {
            // Overriding loadClass rather than findClass skips parent-first delegation for this
            // one name; without that the parent would return the unrewritten class.
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals("unnamed.BitmapFont")) {
                    return super.loadClass(name, resolve);
                }
                try (InputStream in = getParent().getResourceAsStream("unnamed/BitmapFont.class")) {
                    // With flags 0 the writer computes no frames or maximum sizes and keeps the
                    // ones the reader passes through.
                    ClassWriter out = new ClassWriter(0);
                    new ClassReader(in).accept(new ChangeCallsClassVisitor(out, new InstrumentationConfig()), 0);
                    byte[] code = out.toByteArray();
                    return defineClass(name, code, 0, code.length);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
        }.loadClass("unnamed.BitmapFont");
    }

    /**
     * Each value is written as a single byte, its low eight bits.
     */
    private void write(String name, int... bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), name))) {
            for (int b : bytes) {
                out.write(b);
            }
        }
    }

    /**
     * Writes size bytes, lowest first: little(out, 3, 2) gives 3 then 0.
     */
    private static void little(ByteArrayOutputStream out, int value, int size) {
        for (int i = 0; i < size; i++) {
            out.write(value >> 8 * i);
        }
    }

    /**
     * A 3x2 font: 'A' (ASCII) and glyph 1 of the extra data, which the second range (0x4E2C..0x4E2D)
     * maps '中' to after the first (0x4E2D..0x4E2D) holds none for it.
     */
    private void writeFont() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('F');
        out.write('O');
        out.write('N');
        out.write('T');
        little(out, 0, 4);
        little(out, 0, 2);
        little(out, 1, 2);
        little(out, 2, 4);
        little(out, 4, 4);
        little(out, 0, 2);
        little(out, 3, 2);
        little(out, 2, 2);
        little(out, 0, 2);
        // In this 128-entry table 'A' (code 65) gets the value 3 and every other code gets 0.
        for (int c = 0; c < 128; c++) {
            little(out, c == 'A' ? 3 : 0, 2);
        }
        for (int c = 0; c < 128; c++) {
            little(out, 0, 4);
        }
        // These six bytes hold the bitmaps the asserts read back: 0xA0 (101...) and 0x40 (010...)
        // match the '#.#' and '.#.' rows of 'A', and 0xE0 with 0 match the '###' and '...' rows of
        // '中'.
        out.write(0xA0);
        out.write(0x40);
        out.write(0);
        out.write(0);
        out.write(0xE0);
        out.write(0);
        try (FileOutputStream file = new FileOutputStream(new File(folder.getRoot(), "test.font"))) {
            out.writeTo(file);
        }
        // A count byte of 2, then each bound low byte first: 0x4E2D..0x4E2D, then 0x4E2C..0x4E2D.
        write("test.ranges", 2, 0x2D, 0x4E, 0x2D, 0x4E, 0x2C, 0x4E, 0x2D, 0x4E, 0, 0, 0, 0, 0xA2, 0xA1);
        // The four magic letters in reverse order, so load has to refuse this file.
        write("bad.font", 'T', 'N', 'O', 'F');
    }

    @Test
    public void loadsFontFileAndDrawsAsciiRangedAndMissingGlyphs() throws Exception {
        // Starts the headless emulator, once per run, before any lcdui Image is created.
        GameHarness.start();
        writeFont();
        Class<?> type = midletBitmapFont();
        ClassLoader resources = MIDletResourceLoader.classLoader;
        // The rewritten resource reads go through this loader, so while it points at the folder,
        // "/test.font" and "/test.ranges" resolve to the files just written.
        MIDletResourceLoader.classLoader = new URLClassLoader(new URL[] {folder.getRoot().toURI().toURL()});
        Object font;
        try {
            assertNull("not a font file", type.getMethod("load", String.class).invoke(null, "/bad.font"));
            font = type.getMethod("load", String.class).invoke(null, "/test.font");
            assertNotNull(font);
            assertEquals(true, type.getMethod("loadRanges", String.class).invoke(font, "/test.ranges"));
        } finally {
            MIDletResourceLoader.classLoader = resources;
        }
        // A white canvas with black ink, so pixels() reads only drawn dots as '#'.
        Image image = Image.createImage(40, 40);
        Graphics g = image.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 40, 40);
        g.setColor(0);
        Object width = type.getMethod("drawString", Graphics.class, String.class, int.class, int.class, int.class, int.class)
                .invoke(font, g, "A中éA", 10, 20, 10, 0);
        // 'A' at 10,20; '中' 3 + 6 further at 19,20; the missing 'é' a filled 3x2 box, wrapped (width 10)
        // to 12,34; the second 'A' after it at 15,34
        assertEquals("3 + 6, 3, 3, 3 + 6", 24, width);
        assertEquals("row 0 of 'A'", "#.#", pixels(image, 10, 20, 3));
        assertEquals("row 1 of 'A'", ".#.", pixels(image, 10, 21, 3));
        assertEquals("row 0 of '中'", "###", pixels(image, 19, 20, 3));
        assertEquals("row 1 of '中'", "...", pixels(image, 19, 21, 3));
        assertEquals("missing glyph box", "###", pixels(image, 12, 34, 3));
        assertEquals("missing glyph box", "###", pixels(image, 12, 35, 3));
        assertEquals("nothing else", "...", pixels(image, 13, 20, 3));
        assertEquals("row 1 of the second 'A'", ".#.", pixels(image, 15, 35, 3));
    }

    /**
     * Reads n pixels of row y starting at x, drops the alpha byte, and marks pure black as '#' and
     * anything else as '.'.
     */
    private static String pixels(Image image, int x, int y, int n) {
        int[] rgb = new int[n];
        image.getRGB(rgb, 0, n, x, y, n, 1);
        StringBuilder text = new StringBuilder();
        for (int p : rgb) {
            text.append((p & 0xFFFFFF) == 0 ? '#' : '.');
        }
        return text.toString();
    }
}
