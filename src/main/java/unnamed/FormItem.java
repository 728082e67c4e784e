package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public abstract class FormItem {
  public boolean focusable;

  /**
   * The index of the link the item belongs to, or -1; compared with the focused link's index that
   * paint is given to decide whether the item is drawn as focused.
   */
  public int linkIndex = -1;

  public int row;

  public byte kind;

  public int left;

  public int top;

  public int width;

  public int height;

  static {
    CalraRel.classLoaded("x");
  }

  protected FormItem(boolean focusable, int linkIndex, int row, byte kind) {
    this.focusable = focusable;
    this.linkIndex = linkIndex;
    this.row = row;
    this.kind = kind;
  }

  public abstract int getPreferredHeight();

  public abstract void paint(int y, int highlight, Graphics g);

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("x");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
