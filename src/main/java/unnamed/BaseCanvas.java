package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Base of the screens Game runs: held keys, image and sprite loading, raw key code to key bit. */
public abstract class BaseCanvas extends ImageUtil implements KeyInputHandler {
    /** Bits of the keys held down. */
    int heldKeys;
    /** Countdown since the last key release. */
    int releaseTimer;
    /** The value releaseTimer is reloaded with on a release. */
    int releaseDelay;

    public static Image a(String path) {
        return loadImage(path);
    }

    public static AnimSprite a(String spritePath, Image image, boolean unused) {
        return new AnimSprite(spritePath, image);
    }

    public static AnimSprite a(String spritePath, String imagePath, boolean unused) {
        return new AnimSprite(spritePath, imagePath);
    }

    public static void a(Graphics g, Image img, int x, int y, int anchor) {
        drawImage(g, img, x, y, anchor);
    }

    /**
     * Raw key code to key bit: 1 up, 2 down, 4 left, 8 right (arrows or 2 8 4 6), 262144 fire (or 5),
     * 2048/4096 left/right soft key, 16 32 64 128 256 keys 0 1 3 7 9, 512 '*', 1024 '#'; else 0.
     */
    public static int toKeyBit(int keyCode) {
        switch (keyCode) {
            case -1:
            case Canvas.KEY_NUM2:
                return 1;
            case -2:
            case Canvas.KEY_NUM8:
                return 2;
            case -3:
            case Canvas.KEY_NUM4:
                return 4;
            case -4:
            case Canvas.KEY_NUM6:
                return 8;
            case -5:
            case Canvas.KEY_NUM5:
                return 262144;
            case -6:
                return 2048;
            case -7:
                return 4096;
            case Canvas.KEY_NUM0:
                return 16;
            case Canvas.KEY_NUM1:
                return 32;
            case Canvas.KEY_NUM3:
                return 64;
            case Canvas.KEY_NUM7:
                return 128;
            case Canvas.KEY_NUM9:
                return 256;
            case Canvas.KEY_STAR:
                return 512;
            case Canvas.KEY_POUND:
                return 1024;
            default:
                return 0;
        }
    }
}
