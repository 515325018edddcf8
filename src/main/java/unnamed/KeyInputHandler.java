package unnamed;

import javax.microedition.lcdui.Graphics;

/** The screen role Game drives: keyPressed/keyReleased get raw key codes, refresh runs once a tick. */
public interface KeyInputHandler {
    public void tick();

    public void paint(Graphics g);

    public void keyPressed(int keyCode);

    public void keyReleased(int keyCode);

    public void refresh();
}
