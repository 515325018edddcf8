package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Display {
   void reset();

   void setAction(byte action);

   void draw(Graphics g);

   void setSpeed(int speed);

   void setLevel(int level);

   int getCount();

   int getIndex();

   void setPosition(int x, int y);

   void setFrame(int frame);

   byte getState();

   int getTimer();
}
