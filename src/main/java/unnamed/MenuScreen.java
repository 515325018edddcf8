/*
 * Menu screen with five views chosen by state: a tiled, framed list driven by the game's cursor
 * (0), a purchase list (1), a music toggle (2), an info view (3) and a confirmation view (4).
 * keyPressed moves between these views and calls into GameWorld to navigate, change screen mode
 * and save. paint draws whichever view state names, so a state change shows on the next paint.
 * Purchases go through the SmsSender singleton, and Game.purchased or the player changes only when
 * send reports success.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements Screen {
   private GameWorld game;
   private Image backTop;
   private Image backMid;
   private Image sideTile;
   private Image cursorImage;
   private Image titleWord;
   /**
    * Selects the view for both keyPressed and paint; any value outside 0..4 draws nothing and
    * ignores keys.
    */
   private int state = 0;
   /**
    * Highlighted row of the purchase list, kept in 0..4 by the wrapping in state 1 of keyPressed.
    */
   private int selected = 0;

   /**
    * Images are loaded once here; paint uses their sizes to lay out the frame, so a missing image
    * would fail at paint time.
    */
   public MenuScreen(GameWorld game) {
      this.game = game;
      this.backTop = ImageUtil.loadImage("/menu/start/menu_start_back0.png");
      this.backMid = ImageUtil.loadImage("/menu/start/menu_start_back1.png");
      this.sideTile = ImageUtil.loadImage("/menu/start/menu_start_back2.png");
      this.cursorImage = ImageUtil.loadImage("/menu/start/menu_start_choose.png");
      this.titleWord = ImageUtil.loadImage("/menu/start/menu_start_word.png");
   }

   /**
    * Dispatches on state first; only state 0 reads game.getCursor(), because the main list's
    * cursor is stored in GameWorld rather than in this screen.
    */
   public final void keyPressed(int key) {
      switch(this.state) {
      case 0:
         // Fire keys act on the highlighted entry; any other key falls through
         // to the shared navigation handling of the last entry.
         switch(this.game.getCursor()) {
         case 0:
            switch(key) {
            case 262144:
            case 2048:
               // The mode is set only when it differs from the current one, so pressing again
               // while already in mode 2 does nothing.
               if(this.game.getScreenMode() != 2) {
                  this.setScene(2);
               }
               return;
            }
         case 1:
            switch(key) {
            case 262144:
            case 2048:
               if(this.game.getScreenMode() != 2) {
                  this.setScene(2);
               }

               // Saving runs even when the mode was already 2.
               this.game.saveGame();
               return;
            }
         case 2:
            switch(key) {
            case 262144:
            case 2048:
               // Cursor 2 opens the music view inside this screen instead of changing the screen
               // mode.
               this.state = 2;
               return;
            }
         case 3:
            switch(key) {
            case 262144:
            case 2048:
               if(this.game.getScreenMode() != 12) {
                  this.setScene(12);
               }
               return;
            }
         case 4:
            switch(key) {
            case 1:
               // Navigation goes through GameWorld, and paint draws the cursor from
               // game.getCursor(), so the highlight follows these calls.
               this.game.prevMenuItem();
               return;
            case 2:
               this.game.nextMenuItem();
               return;
            case 262144:
            case 2048:
               this.state = 4;
               return;
            case 4096:
               // Leaves the menu for whatever mode GameWorld recorded in previousMode.
               this.setScene(this.game.previousMode);
               return;
            case 512:
               // Key code 512 is the only path into the purchase list in this method.
               this.state = 1;
               return;
            default:
               return;
            }
         default:
            return;
         }
      case 1:
         switch(key) {
         case 1:
            this.selected += -1;
            // Wraps upward: from row 0, 0 - 1 = -1 becomes 4.
            if(this.selected < 0) {
               this.selected = 4;
               return;
            }
            break;
         case 2:
            this.selected += 1;
            // Wraps downward: from row 4, 5 % 5 = 0.
            this.selected %= 5;
            return;
         case 4096:
            this.state = 0;
            return;
         case 262144:
         case 2048:
            SmsSender sender;
            // Each row calls getInstance, which clears any earlier address, message and result,
            // then prepares and sends before granting anything.
            switch(this.selected) {
            case 0:
               (sender = SmsSender.getInstance()).prepare("sss", "bbb");
               if(sender.send()) {
                  // The money granted scales with Game.purchased[3]: a flag of 0 gives nothing, 1
                  // gives 10000 and 2 gives 20000.
                  this.game.player.addMoney(Game.purchased[3] * 10000);
               }
               break;
            case 1:
               // Rows 1 to 3 can be bought only while their flag is 1; after a successful send the
               // flag becomes 2 and the game is saved, so the row cannot be bought a second time.
               if(Game.purchased[1] == 1) {
                  (sender = SmsSender.getInstance()).prepare("sss", "bbb");
                  if(sender.send()) {
                     // Three calls add item 0 three times.
                     this.game.player.addItem(0);
                     this.game.player.addItem(0);
                     this.game.player.addItem(0);
                     Game.purchased[1] = 2;
                     this.game.saveGame();
                  }
               }
               break;
            case 2:
               if(Game.purchased[2] == 1) {
                  (sender = SmsSender.getInstance()).prepare("sss", "bbb");
                  if(sender.send()) {
                     Game.purchased[2] = 2;
                     this.game.saveGame();
                  }
               }
               break;
            case 3:
               if(Game.purchased[3] == 1) {
                  (sender = SmsSender.getInstance()).prepare("sss", "bbb");
                  if(sender.send()) {
                     Game.purchased[3] = 2;
                     this.game.saveGame();
                  }
               }
               break;
            case 4:
               (sender = SmsSender.getInstance()).prepare("sss", "bbb");
               if(sender.send()) {
                  // Row 4 has no flag check and no save, so it can be bought repeatedly.
                  this.game.player.addItem(62);
               }
               break;
            default:
               break;
            }
            return;
         default:
         }
         break;
      case 2:
         switch(key) {
         case 1:
            this.game.prevMenuItem();
            return;
         case 2:
            this.game.nextMenuItem();
            return;
         case 4096:
            this.state = 0;
            return;
         case 262144:
         case 2048:
            // Each confirm press flips the current music setting.
            this.game.game.setMusicEnabled(!this.game.game.isMusicEnabled());
            return;
         default:
            return;
         }
      case 3:
         // The info view only passes the up and down codes to GameWorld, and 4096 leaves it.
         switch(key) {
         case 1:
            this.game.prevMenuItem();
            return;
         case 2:
            this.game.nextMenuItem();
            return;
         case 4096:
            this.state = 0;
            return;
         default:
            return;
         }
      case 4:
         switch(key) {
         case 4096:
            this.state = 0;
            return;
         case 262144:
         case 2048:
            // Confirming switches the game screen and leaves state at 4.
            this.game.game.switchScreen(3);
         default:
         }
      }

   }

   public final void tick() {
   }

   public final void keyReleased(int key) {
   }

   public final void refresh() {
   }

   public final void paint(Graphics g) {
      switch(this.state) {
      case 0:
         // Fills the panel interior, 84 wide from x 78 to 162 and 153 tall from y 70 to 223; the
         // border pieces below are placed against these edges.
         g.setColor(3501962);
         g.fillRect(78, 70, 84, 153);

         for(int i = 0; i < 2; ++i) {
            // Two middle pieces run along the top edge (transform 2) and the bottom edge
            // (transform 0), starting just right of the left corner.
            ImageUtil.drawImageTransformed(g, this.backMid, this.backTop.getWidth() + 78 + i * this.backMid.getWidth(), 70, 0, 2);
            ImageUtil.drawImageTransformed(g, this.backMid, this.backTop.getWidth() + 78 + i * this.backMid.getWidth(), 223 - this.backMid.getHeight(), 0, 0);
         }

         for(int i = 0; i < 5; ++i) {
            // Five side tiles are stacked by tile height down each edge; the right column is
            // offset by the tile width so it ends at x 162.
            ImageUtil.drawImage(g, this.sideTile, 78, 70 + this.sideTile.getHeight() * i, 0);
            ImageUtil.drawImage(g, this.sideTile, 162 - this.sideTile.getWidth(), 70 + this.sideTile.getHeight() * i, 0);
         }

         // The corners are drawn after the edges so they overlap them, each with its own transform
         // (2, 3, 0, 1).
         ImageUtil.drawImageTransformed(g, this.backTop, 78, 70, 0, 2);
         ImageUtil.drawImageTransformed(g, this.backTop, 162 - this.backTop.getWidth(), 70, 0, 3);
         ImageUtil.drawImage(g, this.backTop, 78, 223 - this.backTop.getHeight(), 0);
         ImageUtil.drawImageTransformed(g, this.backTop, 162 - this.backTop.getWidth(), 223 - this.backTop.getHeight(), 0, 1);
         // Rows are 22 px apart, so cursor 0 draws at y 78 and cursor 4 at y 166.
         ImageUtil.drawImageTransformed(g, this.cursorImage, 90, 78 + this.game.getCursor() * 22, 0, 2);

         // Each menu label is one horizontal slice of the word strip, shown through a clip.
         for(int i = 1; i < 6; ++i) {
            // Clip row i starts at 59 + 22i and is one slice tall, where slice height is the strip
            // height divided by getSlotCount(). The strip is drawn i slices higher, so slice i
            // shows: with a 60 px strip and 6 slots, slices are 10 px, and for i = 2 the clip
            // starts at 103 while the strip starts at 83, exposing strip rows 20 to 29.
            g.setClip(90, 59 + i * 22, this.cursorImage.getWidth(), this.titleWord.getHeight() / this.getSlotCount());
            // Shift binds looser than minus, so this is (240 - width) >> 1, which centres the
            // strip on a 240 px width.
            ImageUtil.drawImage(g, this.titleWord, 240 - this.titleWord.getWidth() >> 1, 59 + i * (22 - this.titleWord.getHeight() / this.getSlotCount()), 0);
         }
         return;
      case 1:
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         // The heading and row 0 share y 50; rows 1 to 4 follow at 20 px steps from y 70.
         this.game.game.drawString(g, "\u8d2d\u4e70\u9053\u5177", 120, 50, 1, 255);
         if(this.selected == 0) {
            this.game.game.drawString(g, "\u8d2d\u4e70\u4e00\u4e07\u91d1\u5e01", 120, 50, 1, 65280);
         } else {
            this.game.game.drawString(g, "\u8d2d\u4e70\u4e00\u4e07\u91d1\u5e01", 120, 50, 1, 16777215);
         }

         if(this.selected == 1) {
            // A highlighted row 1 to 3 uses one colour while its flag is 1 and another for any
            // other flag value; unhighlighted rows use a third colour.
            if(Game.purchased[1] == 1) {
               this.game.game.drawString(g, "\u8d2d\u4e70\u9ad8\u7ea7\u5957\u88c5", 120, 70, 1, 65280);
            } else {
               this.game.game.drawString(g, "\u8d2d\u4e70\u9ad8\u7ea7\u5957\u88c5", 120, 70, 1, 4080);
            }
         } else {
            this.game.game.drawString(g, "\u8d2d\u4e70\u9ad8\u7ea7\u5957\u88c5", 120, 70, 1, 16777215);
         }

         if(this.selected == 2) {
            if(Game.purchased[2] == 1) {
               this.game.game.drawString(g, "\u8d2d\u4e70\u53cc\u500d\u7ecf\u9a8c", 120, 90, 1, 65280);
            } else {
               this.game.game.drawString(g, "\u8d2d\u4e70\u53cc\u500d\u7ecf\u9a8c", 120, 90, 1, 4080);
            }
         } else {
            this.game.game.drawString(g, "\u8d2d\u4e70\u53cc\u500d\u7ecf\u9a8c", 120, 90, 1, 16777215);
         }

         if(this.selected == 3) {
            if(Game.purchased[3] == 1) {
               this.game.game.drawString(g, "\u8d2d\u4e70\u53cc\u500d\u91d1\u5e01", 120, 110, 1, 65280);
            } else {
               this.game.game.drawString(g, "\u8d2d\u4e70\u53cc\u500d\u91d1\u5e01", 120, 110, 1, 4080);
            }
         } else {
            this.game.game.drawString(g, "\u8d2d\u4e70\u53cc\u500d\u91d1\u5e01", 120, 110, 1, 16777215);
         }

         if(this.selected == 4) {
            this.game.game.drawString(g, "\u8d2d\u4e70\u590d\u6d3b", 120, 130, 1, 65280);
         } else {
            this.game.game.drawString(g, "\u8d2d\u4e70\u590d\u6d3b", 120, 130, 1, 16777215);
         }
         break;
      case 2:
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         // The music flag is read on every paint, so a toggle shows on the next frame.
         if(this.game.game.isMusicEnabled()) {
            this.game.game.drawText(g, "\u97f3\u4e50 \u5f00", 120, 160, 1);
         } else {
            this.game.game.drawText(g, "\u97f3\u4e50 \u5173", 120, 160, 1);
         }

         g.setColor(16777215);
         // Anchored at its bottom-right corner on the last pixel of the 240x320 area.
         g.drawString("\u8fd4\u56de", 239, 319, Graphics.BOTTOM | Graphics.RIGHT);
         break;
      case 3:
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         this.game.game.paintInfo(g);
         break;
      case 4:
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         // A centred prompt with two labels near the bottom, at x 10 and x 230.
         this.game.game.drawText(g, "\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355", 120, 120, 1);
         this.game.game.drawText(g, "\u662f", 10, 300, 1);
         this.game.game.drawText(g, "\u5426", 230, 300, 1);
      }

   }

   /**
    * The word strip is cut into menuSize + 1 equal slices; the label loop draws slices 1 to 5, and
    * slice 0 is never shown.
    */
   private int getSlotCount() {
      return this.game.getMenuSize() + 1;
   }

   private void setScene(int mode) {
      // Forwards only; the callers in keyPressed do the check against the current mode.
      this.game.setScreenMode(mode);
   }

   public final void setMode(int mode) {
   }
}
