package unnamed;

import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sprite read from a {@code .sprite} text file: animations of frames, each frame a list
 * of image cells ({@code img srcX srcY w h dx dy}) and boxes ({@code box x y w h}), all relative to
 * the anchor. A missing image draws nothing; the boxes still work.
 */
public class AnimSprite {

    /** One-shot playing flag. */
    public boolean playing;

    private Image image;
    /** cells[animation][frame]: six ints per cell. */
    private int[][][] cells = new int[0][][];
    /** boxes[animation][frame]: four ints per box. */
    private int[][][] boxes = new int[0][][];
    private int anchorX;
    private int anchorY;
    private int animation;
    private int frame;
    private int transform;

    public AnimSprite(String spritePath, Image image) {
        this.image = image;
        load(spritePath);
    }

    public AnimSprite(String spritePath, String imagePath) {
        this(spritePath, ImageUtil.loadImage(imagePath));
    }

    /** Reads the records of the file; a missing file leaves no animations. */
    private void load(String path) {
        Vector anims = new Vector();
        Vector frames = null;
        Vector frame = null;
        try {
            InputStream in = getClass().getResourceAsStream(path);
            if (in == null) {
                return;
            }
            java.io.Reader reader = new java.io.InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            int ch = 0;
            while (ch != -1) {
                ch = reader.read();
                if (ch != '\n' && ch != -1) {
                    line.append((char) ch);
                    continue;
                }
                String text = line.toString();
                line.setLength(0);
                int hash = text.indexOf('#');
                if (hash >= 0) {
                    text = text.substring(0, hash);
                }
                Vector words = split(text.trim());
                if (words.size() == 0) {
                    continue;
                }
                String word = (String) words.elementAt(0);
                if (word.equals("anim")) {
                    frames = new Vector();
                    anims.addElement(frames);
                    frame = null;
                } else if (word.equals("frame")) {
                    if (frames == null) {
                        frames = new Vector();
                        anims.addElement(frames);
                    }
                    frame = new Vector();
                    frames.addElement(frame);
                } else if (frame != null && (word.equals("img") || word.equals("box"))) {
                    int[] values = new int[words.size()];
                    values[0] = word.equals("img") ? 0 : 1;
                    for (int i = 1; i < values.length; i++) {
                        values[i] = Integer.parseInt((String) words.elementAt(i));
                    }
                    frame.addElement(values);
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.cells = new int[anims.size()][][];
        this.boxes = new int[anims.size()][][];
        for (int n = 0; n < anims.size(); n++) {
            Vector fs = (Vector) anims.elementAt(n);
            this.cells[n] = new int[fs.size()][];
            this.boxes[n] = new int[fs.size()][];
            for (int k = 0; k < fs.size(); k++) {
                this.cells[n][k] = collect((Vector) fs.elementAt(k), 0, 6);
                this.boxes[n][k] = collect((Vector) fs.elementAt(k), 1, 4);
            }
        }
    }

    /** Flattens the records of one type into groups of size ints. */
    private static int[] collect(Vector records, int type, int size) {
        int count = 0;
        for (int i = 0; i < records.size(); i++) {
            if (((int[]) records.elementAt(i))[0] == type) {
                count++;
            }
        }
        int[] out = new int[count * size];
        int at = 0;
        for (int i = 0; i < records.size(); i++) {
            int[] record = (int[]) records.elementAt(i);
            if (record[0] == type) {
                for (int j = 0; j < size && j + 1 < record.length; j++) {
                    out[at + j] = record[j + 1];
                }
                at += size;
            }
        }
        return out;
    }

    private static Vector split(String text) {
        Vector words = new Vector();
        int start = -1;
        for (int i = 0; i <= text.length(); i++) {
            boolean space = i == text.length() || text.charAt(i) <= ' ';
            if (space && start >= 0) {
                words.addElement(text.substring(start, i));
                start = -1;
            } else if (!space && start < 0) {
                start = i;
            }
        }
        return words;
    }

    private int[] currentCells() {
        if (this.animation < this.cells.length && this.frame < this.cells[this.animation].length) {
            return this.cells[this.animation][this.frame];
        }
        return new int[0];
    }

    private int[] currentBoxes() {
        if (this.animation < this.boxes.length && this.frame < this.boxes[this.animation].length) {
            return this.boxes[this.animation][this.frame];
        }
        return new int[0];
    }

    /** Sets the anchor. */
    public final void a(int x, int y) {
        this.anchorX = x;
        this.anchorY = y;
    }

    /** Anchor x. */
    public final int getX() {
        return this.anchorX;
    }

    /** Anchor y. */
    public final int getY() {
        return this.anchorY;
    }

    /** Selects an animation at its frame 0. */
    public final void b(byte animation) {
        this.animation = animation;
        this.frame = 0;
    }

    public final int h() {
        return this.animation;
    }

    /** Selects a frame of the current animation. */
    public final void c(byte frame) {
        this.frame = frame;
    }

    public final int getFrame() {
        return this.frame;
    }

    /** Frame count of the current animation. */
    public final int getFrameCount() {
        return this.animation < this.cells.length ? this.cells[this.animation].length : 0;
    }

    /** Advances to the next frame, wrapping to 0. */
    public final void k() {
        this.frame = this.frame + 1 < getFrameCount() ? this.frame + 1 : 0;
    }

    /** Sets the transform (a javax.microedition.lcdui.game.Sprite TRANS_ value; 2 mirrors). */
    public final void setTransform(byte transform) {
        this.transform = transform;
    }

    public final int getTransform() {
        return this.transform;
    }

    /** Box count of the current frame. */
    public final int getBoxCount() {
        return currentBoxes().length / 4;
    }

    /** Box i left x on screen (unmirrored). */
    public final int d(int i) {
        return this.anchorX + currentBoxes()[i * 4];
    }

    /** Box i top y on screen. */
    public final int e(int i) {
        return this.anchorY + currentBoxes()[i * 4 + 1];
    }

    /** Box i width. */
    public final int f(int i) {
        return currentBoxes()[i * 4 + 2];
    }

    /** Box i height. */
    public final int g(int i) {
        return currentBoxes()[i * 4 + 3];
    }

    /** Draws the cells of the current frame; mirrored cells sit at anchor - dx - w. */
    public final void a(Graphics g) {
        if (this.image == null) {
            return;
        }
        int[] c = currentCells();
        for (int n = 0; n + 5 < c.length; n += 6) {
            int x = this.transform == 2 ? this.anchorX - c[n + 4] - c[n + 2] : this.anchorX + c[n + 4];
            if (c[n] >= 0 && c[n + 1] >= 0 && c[n] + c[n + 2] <= this.image.getWidth() && c[n + 1] + c[n + 3] <= this.image.getHeight()) {
                g.drawRegion(this.image, c[n], c[n + 1], c[n + 2], c[n + 3], this.transform, x, this.anchorY + c[n + 5], Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /** Sets the one-shot playing flag and restarts at frame 0. */
    public final void setPlaying(boolean playing) {
        this.playing = playing;
        this.frame = 0;
    }

    public final int frameCount() {
        return getFrameCount();
    }

    public final int count() {
        return getFrameCount();
    }

    public final void render(Graphics g) {
        a(g);
    }

    /** Selects an animation (Chaser's head overlay). */
    public void setAnimation(int animation) {
        b((byte) animation);
    }

    /** Selects a frame (Chaser's head overlay). */
    public void setFrame(int frame) {
        c((byte) frame);
    }

    /** Sets the anchor. */
    public final void setPosition(int x, int y) {
        a(x, y);
    }

}
