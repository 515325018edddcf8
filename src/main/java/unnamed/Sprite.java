package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Adds a stored position and a direction byte to AnimSprite; as an NPC (Display) the position is
 * the map position and the byte the NPC id.
 */
public class Sprite extends AnimSprite implements Display {

    private int posX;
    private int posY;
    private byte direction = 0;
    private byte touched = 0;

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

    /** Display: the NPC id from fixed-script op -14, kept in the byte. */
    public final void setLevel(int id) {
        setDirection(id);
    }

    /** Display: the NPC id. */
    public final byte getState() {
        return getDirection();
    }

    /** Display: map x. */
    public final void setSpeed(int x) {
        setPosX(x);
    }

    /** Display: map x. */
    public final int getIndex() {
        return getPosX();
    }

    /** Display: map y. */
    public final void setFrame(int y) {
        setPosY(y);
    }

    /** Display: map y. */
    public final int getTimer() {
        return getPosY();
    }

    /** Display: box count of the current frame. */
    public final int getCount() {
        return getBoxCount();
    }

    /** Display: touched by the hero (1) or not (0). */
    public final void setAction(byte touched) {
        this.touched = touched;
    }

    /** Display: one animation step a tick. */
    public final void reset() {
        k();
    }

    /** Display: draws the NPC, framed while the hero touches it. */
    public final void draw(Graphics g) {
        a(g);
        if (this.touched == 1 && getBoxCount() > 0) {
            g.setColor(0xFFFF00);
            g.drawRect(d(0) - 1, e(0) - 1, f(0) + 1, g(0) + 1);
        }
    }
}
