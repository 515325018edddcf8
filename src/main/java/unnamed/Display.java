/*
 * Contract for a drawable, animated element with an id, a touched flag, an x/y position and a box
 * count.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Display {
   void animate();

   void setTouched(byte touched);

   void draw(Graphics g);

   void setPosX(int x);

   void setId(int id);

   int getBoxCount();

   int getPosX();

   void setPosition(int x, int y);

   void setPosY(int y);

   byte getId();

   int getPosY();
}
