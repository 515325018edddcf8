/*
 * Declares the key, paint, refresh, tick and mode calls a screen must answer. fontReady is
 * initialised by requesting the small plain system font, then returning true.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public interface Screen {

    boolean fontReady = fontReady();

    public static boolean fontReady() {
        Font.getFont(Font.FACE_SYSTEM,
                Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        return true;
    }

    public void keyPressed(int key);

    public void paint(Graphics g);

    public void refresh();

    public void keyReleased(int key);

    public void tick();

    public void setMode(int mode);
}
