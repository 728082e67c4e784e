/*
 * Shows saved bookmarks as an exclusive list backed by the record store "bookmark", where each
 * record holds a title then a url, both written with writeUTF. The titles and urls vectors run
 * parallel to the list rows, except that an empty store gives one placeholder row with no vector
 * entries. OK hands the selected url to the FontStyle handler and shows its canvas; delete removes
 * the row, both vector entries and the first stored record with that title.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import calrarel.CalraRel;

/**
 Screen which presents a list of the different available
 boomarks
 */

public final class BookmarkListScreen extends List implements CommandListener {
  static {
    // The key "a" is what ClassManager uses to reach this class's reset hooks.
    CalraRel.classLoaded("a");
  }

  /**
   link to the previous screen
   */
  private Displayable previous;
  /**
   * Receives navigate and startLoading when a bookmark is chosen, and must be non-null whenever okCommand is
   * used.
   */
  private FontStyle bookmarkHandler;

  private Command backCommand   = new Command("返回", Command.BACK, 1);
  private Command okCommand     = new Command("确定", Command.SCREEN, 1);
  private Command deleteCommand = new Command("删除", Command.SCREEN, 1);

  private String selectedUrl  = null;
  /**
   * Index i of titles and urls belongs to list row i; every add and delete updates all three
   * together.
   */
  private Vector titles       = new Vector();
  private Vector urls         = new Vector();

  /**
   * creates a new Book mark list screen and load all the bookmark
   * @param d the previous screen
   * @param h the handler to be notified when a bookmark is selected
   */
  public BookmarkListScreen(Displayable d, FontStyle h) {
    super("书签管理", List.EXCLUSIVE);

    previous         = d;
    bookmarkHandler = h;

    this.addCommand(backCommand);
    this.addCommand(okCommand);
    this.addCommand(deleteCommand);
    this.setCommandListener(this);
    loadBookmarks();
    // The placeholder row is not backed by the vectors, so the bounds checks in commandAction
    // reject it.
    if (titles.size() == 0)
      this.append("还没有书签", null);
  }

  private void loadBookmarks() {
    try {
      RecordStore db = CalraRel.openRecordStore("bookmark", true, "a");

      ByteArrayInputStream bais = null;
      DataInputStream dis       = null;
      // With no filter or comparator the enumeration order is left to the platform, so the list
      // order follows it rather than insertion order.
      RecordEnumeration re      = db.enumerateRecords(null, null, false);
      while (re.hasNextElement()) {
        byte[] data = db.getRecord(re.nextRecordId());
        bais = new ByteArrayInputStream(data);
        dis  = new DataInputStream(bais);

        // Fields must be read in the order addBookmark writes them, title first.
        String title = dis.readUTF();
        String url   = dis.readUTF();
        titles.addElement(title);
        urls.addElement(url);
        this.append(title, null);

        bais.close();
        dis.close();
      }
      db.closeRecordStore();
    } catch (Exception err) {
      err.printStackTrace();
    }
  }

  /**
   add a bookmark in the database
   @param title the bookmark title
   @param url the bookmark url
   */
  public final void addBookmark(String title , String url) {
    if (titles.size() == 0) {
      this.deleteAll();
    }
    // A title already stored is still appended again here, while the store below overwrites its
    // record instead of adding one.
    this.append(title, null);
    titles.addElement(title);
    urls.addElement(url);

    try {
      RecordStore db = CalraRel.openRecordStore("bookmark", true, "a");

      ByteArrayOutputStream baos  = new ByteArrayOutputStream();
      DataOutputStream dos        = new DataOutputStream(baos);
      dos.writeUTF(title);
      dos.writeUTF(url);
      byte[] data                 = baos.toByteArray();

      baos.close();
      dos.close();

      int recordId = findRecordId(db, title);

      // Record IDs start at 1, so 0 from findRecordId means no record has this title.
      if (recordId > 0)
        db.setRecord(recordId, data, 0, data.length);
      else
        db.addRecord(data, 0, data.length);

      db.closeRecordStore();
    } catch (Exception err) {
      err.printStackTrace();
    }
  }

  /**
   * Returns the ID of the first enumerated record whose leading title equals the given one, or 0
   * when none matches or reading fails; only the title is decoded.
   */
  private static int findRecordId(RecordStore db, String title) {
    int result = 0;
    try {
      ByteArrayInputStream bais = null;
      DataInputStream dis       = null;
      RecordEnumeration re      = db.enumerateRecords(null, null, false);
      int recordId;
      byte[] data;
      String storedTitle;
      while (re.hasNextElement()) {
        recordId = re.nextRecordId();
        data = db.getRecord(recordId);
        bais = new ByteArrayInputStream(data);
        dis  = new DataInputStream(bais);
        storedTitle = dis.readUTF();
        bais.close();
        dis.close();
        if (title.equals(storedTitle)) {
          result = recordId;
          break;
        }
      }
    } catch (Exception err) {
      err.printStackTrace();
    }
    return result;
  }

  /**
   * Properly handle the differents commands used in this screen :
   *
   backCommand   = return to previous screen
   okCommand     = display the WAP page associates with the selected url
   deleteCommand = delete the url
   */
  public final void commandAction(Command command, Displayable screen) {
    // A true result from CalraRel.previewCommandAction means the command was handled there, and
    // the normal handling is skipped.
    if (CalraRel.previewCommandAction(this, command, screen)) 
      return;
    if (command == backCommand) {
      Main.display.setCurrent(previous);
    } else if (command == okCommand) {
      Main.display.setCurrent(previous);
      int index = this.getSelectedIndex();
      // Rejects no selection (-1) and the placeholder row, which has index 0 while urls is empty.
      if (index >= 0 && index < urls.size()) {
        selectedUrl = (String)urls.elementAt(index);
        if ((selectedUrl != null) && !selectedUrl.equals("")) {
          bookmarkHandler.navigate(selectedUrl);
          bookmarkHandler.startLoading();
          // Replaces the previous screen set above, so the handler's canvas appears only when a
          // non-empty url was passed on.
          Main.display.setCurrent(FontStyle.getCanvas(bookmarkHandler));
        }
      }
    } else if (command == deleteCommand) {
      int i = this.getSelectedIndex();
      if (i >= 0 && i < titles.size()) {
        // The store is searched by the row's text, so of several records with the same title only
        // the first found is deleted.
        String title = this.getString(i);
        int id;
        this.delete(i);
        titles.removeElementAt(i);
        urls.removeElementAt(i);

        try {
          RecordStore db = CalraRel.openRecordStore("bookmark", true, "a");
          id = findRecordId(db, title);
          if (id > 0)
            db.deleteRecord(id);
          db.closeRecordStore();
        } catch (Exception err) { err.printStackTrace(); }
      }
    }
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("a");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
