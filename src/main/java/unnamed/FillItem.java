package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 Representation of the background
 The background can be given as a repeating image.
*/

public final class FillItem extends FormItem {
  private int color = 0xffffff;

  static {
    CalraRel.classLoaded("ac");
  }

  /**
   * Belongs to no link, and uses kind 7.
   */
  public FillItem( int row ) {
    super( false, -1, row, (byte) 7 );
  }

	/**
	 @param c the color to fill empty lines
	*/
  public final void setColor(int c) {
    color = c;
  }

	/**
	 @returns the preferred height
	*/
  public final int getPreferredHeight() {
    return height;
  }

  private Image background;

  /**
   Sets the background image to be displayed behind other elements on screen. 
   @param image is the background image as a repeating pattern
  */
  public void setBackground( Image image ) {
    background = image;
  }

  /**
   * displays FillItem element
   * @param ycoor y coordinates
   * @param zcoor index of the element that has focus
   * @param graph is the Graphics (preconfigured for before element), which the element can paint on
   */
  public final void paint( int ycoor, int zcoor, Graphics graph ) {
    graph.setColor(color);
    // The solid colour is drawn first, so a tiled image covers it wherever it is placed.
    graph.fillRect(left, ycoor, width, height);

    if (background != null) {
      int imageW = background.getWidth();
      int imageH = background.getHeight();
      // Tiles start at left and stop at width, not at left+width. Each y is relative to the item
      // and offset by ycoor when drawn; a 16x16 image over 40 rows draws rows 0, 16 and 32.
      for (int x = left; x < width; x = x+ imageW)
        for (int y = 0; y < height; y = y + imageH)
          graph.drawImage( background, x, y+ycoor, Graphics.TOP | Graphics.LEFT);
    }
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("ac");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
