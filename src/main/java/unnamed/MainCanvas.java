/*
 * A canvas whose tick, paint and key hooks do nothing; its only effect is refresh, which asks the
 * game controller to switch to screen 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends BaseCanvas implements KeyInputHandler {
   private Game gameController;

   public MainCanvas(Game controller) {
      this.gameController = controller;
   }

   public final void tick() {
   }

   public final void paint(Graphics graphics) {
   }

   public final void keyPressed(int keyCode) {
   }

   public final void keyReleased(int keyCode) {
   }

   public final void refresh() {
      this.gameController.switchScreen(3);
   }
}
