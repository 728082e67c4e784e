/*
 * Entry MIDlet that stores its Display and itself in static fields used by other screens, and
 * shows a SplashCanvas whenever started.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import calrarel.CalraRel;

/**
 Entry MIDlet; shows the first screen when started
*/

public class Main extends MIDlet {
  public static Display display;

  public static Main instance;

  static {
    CalraRel.classLoaded("Main");    
  }

  public Main() {
    new List("", List.IMPLICIT);
    new Command("选择", Command.OK, 0);
    new Command("退出", Command.EXIT, 0);
    instance = this;
    // BookmarkListScreen switches screens through this field, so it must be set before such
    // screens act.
    Main.display = Display.getDisplay(this);
  }

  protected void destroyApp(boolean b) {}

  protected void pauseApp() {}

  protected void startApp() {
    Main.display.setCurrent(new SplashCanvas());
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("Main");
  }

  public static void staticSuperCleaningRoutine() {
    display = null;
    instance = null;
  }
}
