package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public abstract class FormItem {
  public boolean focusable;

  /**
   * Compared with the line index passed to paint to decide whether the item is drawn as focused.
   */
  public int selectedIndex = -1;

  public int row;

  public byte kind;

  public int left;

  public int gap;

  public int width;

  public int height;

  static {
    CalraRel.classLoaded("x");
  }

  /**
   * Arguments are taken in order: focusable, selected index, row, kind.
   */
  protected FormItem(boolean arg0, int arg1, int arg2, byte arg3) {
    focusable = arg0;
    selectedIndex = arg1;
    row = arg2;
    kind = arg3;
  }

  public abstract int getPreferredHeight();

  public abstract void paint(int arg0, int arg1, Graphics arg2);

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("x");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
