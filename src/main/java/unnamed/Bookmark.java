package unnamed;

import javax.microedition.midlet.MIDlet;

import calrarel.CalraRel;

/**
 The aim of this class is to launch the real Bookmark.
*/
public class Bookmark extends MIDlet {
  /**
   actual url of the bookmark
  */
  static private String url;

  static {
    // The key "Bookmark" must match the one ClassManager dispatches on.
    CalraRel.classLoaded("Bookmark");
    url = "http://x.wap.example/c/sqjar1";
  }

	/**
	 starts the bookmark
	*/
  public void startApp() {
    // Any failure, including the platform refusing the request, is swallowed, and the MIDlet then
    // stays running.
    try {
      this.platformRequest(url);
      destroyApp(true);
      this.notifyDestroyed();
    } catch (Exception err) { ; }
  }

  public void pauseApp()	{ ; }

  public void destroyApp(boolean cond) { ; }

  /**
   * Repeats the static block so the url is restored after staticSuperCleaningRoutine has set it to
   * null.
   */
  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("Bookmark");
    url = "http://x.wap.example/c/sqjar1";
  }

  public static void staticSuperCleaningRoutine() {
    url = null;
  }
}
