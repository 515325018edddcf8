package unnamed;

import java.io.InputStream;

/**
 * A map read from a text file of whitespace-separated integers (lines starting with '#' are
 * comments): cols rows tileWidth tileHeight, layer 0 and layer 1 (rows lines of cols ints each),
 * then the count of animated-tile entries and their four ints each.
 */
public final class TileMap {
    /** Columns. */
    public int cols;
    /** Rows. */
    public int rows;
    /** Tile width in pixels. */
    public int tileWidth;
    /** Tile height in pixels. */
    public int tileHeight;
    /** e[layer][col][row]: layer 0 tile index, layer 1 markers; -1 empty. */
    public int[][][] e;
    /** animatedTiles[k] = {unused, tileA, tileB, id}. */
    public int[][] animatedTiles;

    private String text;
    private int pos = 0;

    public TileMap(String path) {
        this.text = read(path);
        this.cols = next();
        this.rows = next();
        this.tileWidth = next();
        this.tileHeight = next();
        this.e = new int[2][this.cols][this.rows];
        for (int layer = 0; layer < 2; layer++) {
            for (int row = 0; row < this.rows; row++) {
                for (int col = 0; col < this.cols; col++) {
                    this.e[layer][col][row] = next();
                }
            }
        }
        int count = this.pos < this.text.length() ? next() : 0;
        this.animatedTiles = new int[count][4];
        for (int k = 0; k < count; k++) {
            for (int i = 0; i < 4; i++) {
                this.animatedTiles[k][i] = next();
            }
        }
        this.text = null;
    }

    private static String read(String path) {
        try {
            InputStream in = TileMap.class.getResourceAsStream(path);
            java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
            int read;
            while ((read = in.read()) != -1) {
                buffer.write(read);
            }
            in.close();
            return new String(buffer.toByteArray(), "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    /** The next integer, skipping white space and comment lines; 0 at the end. */
    private int next() {
        while (this.pos < this.text.length()) {
            char ch = this.text.charAt(this.pos);
            if (ch == '#') {
                while (this.pos < this.text.length() && this.text.charAt(this.pos) != '\n') {
                    this.pos++;
                }
            } else if (ch <= ' ') {
                this.pos++;
            } else {
                int start = this.pos;
                while (this.pos < this.text.length() && this.text.charAt(this.pos) > ' ') {
                    this.pos++;
                }
                return Integer.parseInt(this.text.substring(start, this.pos));
            }
        }
        return 0;
    }
}
