package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Adds a stored position and an id byte to AnimSprite: as an NPC (Display), its map position and
 * the NPC id from fixed-script op -14.
 */
public class Sprite extends AnimSprite implements Display {

    private int posX;
    private int posY;
    private byte id = 0;
    private byte touched = 0;

    public Sprite(String filename, Image image) {
        super(filename, image);
    }

    /**
     * The value is narrowed to a byte, so values outside -128 to 127 wrap; for example, 200 is
     * stored as -56.
     */
    public final void setId(int id) {
        this.id = (byte) id;
    }

    public final byte getId() {
        return id;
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

    /** Display: touched by the hero (1) or not (0). */
    public final void setTouched(byte touched) {
        this.touched = touched;
    }

    /** Display: one animation step a tick. */
    public final void animate() {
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
