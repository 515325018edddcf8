package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Adds a stored position and a direction byte to AnimSprite.
 */
public class Sprite extends AnimSprite {

    private int posX;
    private int posY;
    private byte direction = 0;

    public Sprite(String filename, Image image) {
        super(filename, image);
    }

    /**
     * The value is narrowed to a byte, so values outside -128 to 127 wrap; for example, 200 is
     * stored as -56.
     */
    public final void setDirection(int direction) {
        this.direction = (byte) direction;
    }

    public final byte getDirection() {
        return direction;
    }

    public final void setPosX(int posX) {
        this.posX = posX;
    }

    public final void setPosY(int posY) {
        this.posY = posY;
    }

    public final int getPosX() {
        return posX;
    }

    public final int getPosY() {
        return posY;
    }
}
