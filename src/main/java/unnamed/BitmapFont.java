/*
 * Loads a bitmap font from a little-endian resource and draws strings with it one pixel at a time
 * through Graphics.drawLine. load reads a header, 128-entry width and offset tables, the ASCII
 * bitmap block and, when type is 1, a second block of fixed-size glyphs. loadRanges separately
 * reads a table that maps characters above 127 to a two-byte code into that second block.
 * drawString uses the width tables for codes up to 127 and the range table with the fixed
 * charWidth and charHeight for the rest, and fills a rectangle where no mapping exists. Until
 * loadRanges succeeds, rangeCount is 0 and every non-ASCII character draws as that rectangle.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
    /**
     * Picks bit col % 8 of a glyph row byte, most significant bit first, so column 0 is the
     * leftmost pixel of each byte.
     */
    private static byte[] bitMasks = {
        (byte) 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01
    };
    
    private int magic; // 1414418246, "FONT" in little-endian byte order
    /**
     * Only the value 1 makes load read the second glyph block into unicodeData.
     */
    private int type;
    /**
     * Byte length of asciiData; every entry of asciiOffsets points into this block.
     */
    private int glyphDataLength;
    private int extraDataLength;
    private int charWidth;
    private int charHeight;
    
    /**
     * Indexed by character code 0 to 127. A width w gives rows of (w + 7) / 8 bytes, and the
     * matching offset is where that glyph's first row starts in asciiData.
     */
    private int[] asciiWidths;
    private int[] asciiOffsets;
    private byte[] asciiData;
    
    /**
     * Fixed-size glyphs of charWidth by charHeight pixels, read only when type is 1 and null
     * otherwise; drawString reads it whenever a non-ASCII character finds a mapping.
     */
    private byte[] unicodeData;
    
    private int rangeCount;
    /**
     * Bounds are inclusive: range i covers rangeEnds[i] - rangeStarts[i] + 1 characters, each with
     * two bytes in rangeData[i].
     */
    private int[] rangeStarts;
    private int[] rangeEnds;
    private byte[][] rangeData;
    
    /**
     * Reused by drawString for every looked-up code, so the instance holds mutable state while
     * drawing.
     */
    private byte[] pairBuffer = new byte[2];
    
    /**
     * Expects one count byte, then that many start/end pairs as little-endian shorts, then each
     * range's data in the same order; a range from 0x4E00 to 0x4E01 needs (1 + 1) << 1 = 4 bytes.
     * Returns false when the resource is absent or the stream runs short, and the finally block
     * closes the stream on every path through the try.
     */
    public final boolean loadRanges(String path) {
        InputStream is = "".getClass().getResourceAsStream(path);
        if (is == null) return false;
        
        try {
            rangeCount = is.read();
            rangeStarts = new int[rangeCount];
            rangeEnds = new int[rangeCount];
            rangeData = new byte[rangeCount][];
            
            for (int i = 0; i < rangeCount; i++) {
                rangeStarts[i] = readShort(is);
                rangeEnds[i] = readShort(is);
            }
            
            for (int i = 0; i < rangeCount; i++) {
                int size = ((rangeEnds[i] - rangeStarts[i] + 1) << 1);
                rangeData[i] = new byte[size];
                // A stream that ends before a range is full throws, and earlier ranges stay filled.
                new DataInputStream(is).readFully(rangeData[i], 0, size);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    private BitmapFont() {
    }
    
    /**
     * Layout, all little-endian: magic int, an ignored int, an ignored short, type, two length
     * ints, an ignored short, charWidth, charHeight and another ignored short, 28 bytes in all,
     * then 128 width shorts and 128 offset ints. Returns null for a missing resource, a wrong
     * magic value or a truncated stream, and the finally block closes the stream on each of these
     * returns.
     */
    public static BitmapFont load(String path) {
        InputStream is = "".getClass().getResourceAsStream(path);
        if (is == null) return null;
        
        try {
            BitmapFont font = new BitmapFont();
            font.magic = readInt(is);
            if (font.magic != 1414418246) {
                return null;
            }
            
            // Ignored fields are still read so the stream stays aligned with the layout.
            readInt(is);
            readShort(is);
            font.type = readShort(is);
            font.glyphDataLength = readInt(is);
            font.extraDataLength = readInt(is);
            readShort(is);
            font.charWidth = readShort(is);
            font.charHeight = readShort(is);
            readShort(is);
            
            font.asciiWidths = new int[128];
            font.asciiOffsets = new int[128];
            
            for (int i = 0; i <= 127; ++i) {
                font.asciiWidths[i] = readShort(is);
            }
            
            for (int i = 0; i <= 127; ++i) {
                font.asciiOffsets[i] = readInt(is);
            }
            
            font.asciiData = new byte[font.glyphDataLength];
            new DataInputStream(is).readFully(font.asciiData);
            
            if (font.type == 1) {
                font.unicodeData = new byte[font.extraDataLength];
                new DataInputStream(is).readFully(font.unicodeData);
            }
            
            return font;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Glyphs are placed by a running offsetX: x + offsetX % lineHeight gives the column, and each
     * whole multiple of lineHeight moves y down by 14, so lineHeight works as a wrap width and
     * must not be 0, or the modulo throws ArithmeticException. Returns the total unwrapped
     * advance, or 0 for a null Graphics or string.
     */
    public final int drawString(Graphics g, String str, int x, int y, int lineHeight, int charFlags) {
        if (g == null || str == null) return 0;
        
        int offsetX = 0;
        
        for (int i = 0; i < str.length(); ++i) {
            char ch = str.charAt(i);
            if (ch <= 127) {
                // ASCII character logic
                int xStart = x + offsetX % lineHeight;
                // With lineHeight 100 and offsetX 230, this glyph starts at x + 30 and y + 28.
                int yStart = y + offsetX / lineHeight * 14;
                int currentX = xStart;
                int currentY = yStart;
                
                int code = ch & 127;
                int width = asciiWidths[code];
                // Rows are padded to whole bytes: a width of 10 uses 2 bytes per row, and
                // dataOffset steps by that amount after every row.
                int widthBytes = (width + 7) / 8;
                int dataOffset = asciiOffsets[code];
                
                for (int row = 0; row < charHeight; ++row) {
                    for (int col = 0; col < width; ++col) {
                        if ((asciiData[dataOffset + col / 8] & bitMasks[col % 8]) != 0) {
                            g.drawLine(currentX, currentY, currentX, currentY);
                        }
                        ++currentX;
                    }
                    dataOffset += widthBytes;
                    currentX = xStart;
                    ++currentY;
                }
                // ASCII advance is the glyph width plus a fixed gap of 6.
                offsetX += width + 6;
            } else {
                // Unicode character logic
                byte[] glyph = null;
                int glyphCode = ch & 0xFFFF;
                
                // Ranges are scanned in order, and a zero entry inside a matching range counts as
                // unmapped, so the scan goes on and a later overlapping range can still supply the
                // code.
                for (int r = 0; r < rangeCount; ++r) {
                    if (glyphCode >= rangeStarts[r] && glyphCode <= rangeEnds[r]) {
                        int index = (glyphCode - rangeStarts[r]) << 1;
                        
                        // Swap bytes for lookup
                        pairBuffer[0] = rangeData[r][index + 1];
                        // The stored pair is low byte first, so after the swap pairBuffer[0] holds
                        // the high byte used below.
                        pairBuffer[1] = rangeData[r][index];
                        
                        if (pairBuffer[0] != 0 || pairBuffer[1] != 0) {
                            glyph = pairBuffer;
                            break;
                        }
                    }
                }
                
                if (glyph != null) {
                    int xStart = x + offsetX % lineHeight;
                    int yStart = y + offsetX / lineHeight * 14;
                    int currentX = xStart;
                    int currentY = yStart;
                    
                    byte hi = glyph[0];
                    // Example: high byte 176 becomes 170, and with low byte 161 the index is (170
                    // - 161) * 94 + 0 = 846; with charWidth 12 and charHeight 12 each glyph takes
                    // 2 * 12 = 24 bytes, so its rows start at byte 20304 of unicodeData.
                    if ((hi & 255) >= 170) {
                        hi = (byte) (hi - 6);
                    }
                    
                    int glyphIndex = ((hi & 255) - 161) * 94 + ((glyph[1] & 255) - 161);
                    int widthBytes = (charWidth + 7) / 8;
                    int dataOffset = glyphIndex * (widthBytes * charHeight);
                    
                    for (int row = 0; row < charHeight; ++row) {
                        for (int col = 0; col < charWidth; ++col) {
                            if ((unicodeData[dataOffset + col / 8] & bitMasks[col % 8]) != 0) {
                                g.drawLine(currentX, currentY, currentX, currentY);
                            }
                            ++currentX;
                        }
                        dataOffset += widthBytes;
                        currentX = xStart;
                        ++currentY;
                    }
                    // Mapped non-ASCII glyphs, like the placeholder below, advance by charWidth
                    // with no added gap.
                    offsetX += charWidth;
                } else {
                    // Placeholder rectangle for missing glyph
                    g.fillRect(x + offsetX % lineHeight, y + offsetX / lineHeight * 14, charWidth, charHeight);
                    offsetX += charWidth;
                }
            }
        }
        
        return offsetX;
    }
    
    /**
     * Combines two bytes low first, so 0x34 then 0x12 gives 0x1234. read returns -1 at end of
     * stream, and the OR of the two bytes is negative if either is -1, so a short stream becomes
     * an IOException.
     */
    private static int readShort(InputStream in) throws IOException {
        int b1 = in.read();
        int b2 = in.read();
        if ((b1 | b2) < 0) {
            throw new IOException();
        }
        return b1 | b2 << 8;
    }
    
    /**
     * Same check over four bytes; the fourth byte shifted by 24 can set the sign bit, so stored
     * values of 0x80000000 and up come back negative.
     */
    private static int readInt(InputStream in) throws IOException {
        int b1 = in.read();
        int b2 = in.read();
        int b3 = in.read();
        int b4 = in.read();
        if ((b1 | b2 | b3 | b4) < 0) {
            throw new IOException();
        }
        return b1 | b2 << 8 | b3 << 16 | b4 << 24;
    }
}
