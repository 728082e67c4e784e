/*
 * Keeps a named text value for form submission along with a display copy, and draws it as an
 * outlined box that fills blue when its link index equals the highlight passed to paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class TextField extends FormItem implements NamedValue {
  private FontStyle screen;

  private String value;

  private String name;

  private int columns;

  private int maxLength;

  private String displayText;

  static {
    CalraRel.classLoaded("z");
  }

  public TextField(int linkIndex, int row, byte kind, FontStyle screen) {
    super(true, linkIndex, row, kind);
    this.screen = screen;
    height = screen.lineHeight;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String str) {
    value = str;
    // Columns start at zero, so calling setValue before setColumns leaves nothing shown; with 5
    // columns, "abcdefg" shows as "abcde".
    if (str.length() > columns)
      displayText = str.substring(0, columns);
    else
      displayText = str;
    // kind 3 masks the shown text like a password
    if (kind == 3) {
      // The length is taken after truncation, so the mask has one asterisk per shown character.
      int len = displayText.length();
      displayText = "";
      for (int i = 0; i < len; i++)
        displayText += '*';
    }
  }

  public void setColumns(int columns) {
    int charWidth = screen.stringWidth("W");
    // Caps the columns to what fits in the view less 20 pixels; a 176-pixel view with an 8-pixel
    // "W" allows (176-20)/8 = 19.
    if (columns > (screen.viewWidth - 20) / charWidth)
      columns = (screen.viewWidth - 20) / charWidth;
    this.columns = columns;
    width = charWidth * columns;
  }

  public void setMaxLength(int maxLength) {
    this.maxLength = maxLength;
  }

  public int getPreferredHeight() {
    return height + 2;
  }

  public int getMaxLength() {
    return maxLength;
  }

  public void paint(int y, int highlight, Graphics g) {
    g.setColor(0x000000);
    g.drawRect(left, y, width, height);
    if (linkIndex == highlight) {
      g.setColor(0x0000FF);
      // The fill is inset two pixels so the black outline stays visible around it.
      g.fillRect(left + 2, y + 2, width - 3, height - 3);
      g.setColor(0xFFFFFF);
    } else {
      g.setColor(0xFFFFFF);
      g.fillRect(left + 2, y + 2, width - 3, height - 3);
      g.setColor(0x000000);
    }
    if (displayText != null) {
      g.drawString(displayText, left + 2, y, Graphics.TOP | Graphics.LEFT);
    }
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("z");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
