package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class SubmitButton extends FormItem implements NamedValue {
  private FontStyle screen;

  public String action;

  public String method;

  public Vector items;

  private String label;

  static {
    CalraRel.classLoaded("w");
  }

  public SubmitButton(int linkIndex, int row, FontStyle screen) {
    // Always focusable, with kind 8.
    super(true, linkIndex, row, (byte) 8);
    this.screen = screen;
    height = screen.lineHeight;
    width = 4 * 12;
  }

  public int getMaxLength() {
    return 0;
  }

  /**
   * The button itself contributes no name, so it should not be listed in items.
   */
  public String getName() {
    return null;
  }

  public String getValue() {
    return label;
  }

  public void setValue(String arg) {
    label = arg;
    // Width only grows to fit the label, never below the 48-pixel minimum set in the constructor.
    if (width < screen.stringWidth(arg))
      width = screen.stringWidth(arg);
  }

  public int getPreferredHeight() {
    return height;
  }

  public HttpRequest buildRequest() {
    String str = null;
    // Joins every item as name=value with '&', the value URL-encoded; two items give "a=1&b=2".
    // With no items the string stays null and GET appends "null".
    for (int i = 0; i < items.size(); i++) {
      NamedValue obj = ((NamedValue) items.elementAt(i));
      if (str == null)
        str = obj.getName() + "=" + TextUtils.urlEncode(obj.getValue());
      else
        str += '&' + obj.getName() + '=' + TextUtils.urlEncode(obj.getValue());
    }
    CalraRel.out.println("submitString: " + str);
    CalraRel.out.println("action: " + action);
    // GET appends the query to the resolved action after '?' or '&', while POST sends the
    // resolved action with the query as the body bytes.
    if (method.equals("GET")) {
      String url = screen.resolveUrl(action);
      if (url.indexOf('?') == -1)
        url = url + '?';
      else
        url = url + '&';
      return new HttpRequest(url + str, "GET", null, null);
    } else
      return new HttpRequest(screen.resolveUrl(action), "POST", str.getBytes(), null);
  }

  public void paint(int y, int highlight, Graphics g) {
    if (linkIndex == highlight)
      g.setColor(0x0000FF);
    else
      g.setColor(0xAAAAAA);
    g.fillRect(left, y, width, height);
    g.setColor(0x444444);
    g.drawRect(left, y, width, height);
    // The button is drawn at the focus colour when its line is selected; a null label leaves just
    // the box.
    if (label != null) {
      g.setColor(0xFFFFFF);
      g.drawString(label, left + (width >> 1), y + 1, Graphics.HCENTER
          | Graphics.TOP);
    }
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("w");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
