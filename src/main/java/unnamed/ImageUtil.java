package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Image loading and drawing; BaseCanvas extends it and gives the same helpers one-letter names. */
public class ImageUtil {
    /** Flip 0 none, 1 mirror left-right, 2 upside-down, 3 both, as Sprite transforms. */
    private static final int[] TRANSFORMS = {0, 2, 1, 3};

    /** Loads a resource image; null when it is missing. */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
        if (img != null) {
            g.drawImage(img, x, y, anchor);
        }
    }

    public static void drawImageTransformed(Graphics g, Image img, int x, int y, int anchor, int flip) {
        if (img != null) {
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), TRANSFORMS[flip], x, y, anchor);
        }
    }
}
