/*
 * Gives the display to a single Game and runs its loop on a thread of its own.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

/** Shows Game full screen and starts its loop. */
public final class GameMIDlet extends MIDlet {
    private Game game;

    protected void startApp() {
        // startApp can run again after a pause, so the null check stops a second Game and thread
        // from being made.
        if (this.game == null) {
            this.game = new Game(this);
            javax.microedition.lcdui.Display.getDisplay(this).setCurrent(this.game);
            new Thread(this.game).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
