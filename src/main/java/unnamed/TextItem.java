/*
 * Draws one line of text as a form item of kind 0, sized from the FontStyle's measured text width
 * and line height. A focusable item draws in blue, or in white on a filled blue box when its link
 * index equals the highlighted one; a non-focusable item draws in its set color.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 Representation of a text item
*/

public final class TextItem extends FormItem {
  private String text;
  /**
   * Applied only when the item is not focusable.
   */
  private int color = 0;

  static {
    CalraRel.classLoaded("ab");
  }
  
  /**
   * The item's size comes from the text's measured width and the font height.
   */
  public TextItem(String text, boolean focusable, int linkIndex, int row, FontStyle browser) {
    super(focusable, linkIndex, row, (byte) 0);

    this.text = text;
    this.width = browser.stringWidth(text);
    this.height = browser.lineHeight;
  }

  public final void setColor(int col) {
    color = col;
  }

  public final int getPreferredHeight() {
    return height;
  }

  public final void paint(int y, int highlight, Graphics g) {
 
    if (focusable) {

      int width = this.width;
      int height = this.height;

      if (linkIndex == highlight) {
        g.setColor(0xff);
        g.fillRect(left, y, width, height);
        g.setColor(0xffffff);
        g.drawString(text, left, y, Graphics.TOP | Graphics.LEFT);
      } else {
        g.setColor(0xff);
        g.drawString(text, left, y, Graphics.TOP | Graphics.LEFT);
      }
    } else {
      g.setColor(color);
      g.drawString(text, left, y, Graphics.TOP | Graphics.LEFT);
    }
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("ab");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
