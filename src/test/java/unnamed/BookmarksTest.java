/*
 * Works the bookmark list from both the main menu and the reader, checking after each add and
 * delete what the list shows and what the "bookmark" record store holds. The class shares the menu
 * and reader booted once by Phone.start, and its first assertions expect no bookmarks yet, as the
 * in-memory record store gives on that boot.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class BookmarksTest {
    static final String BOOK = "http://wap.novelsite.example/Wap/Book/";
    static Screen menu;

    @BeforeClass
    public static void start() throws Exception {
        menu = Phone.start();
    }

    /**
     * Each record is read as two UTF strings, title then URL, joined by a space; sorting makes the
     * result independent of enumeration order, so 分类导航 comes before 点击排行 by char code.
     */
    static List<String> stored() throws Exception {
        List<String> rows = new ArrayList<>();
        // create is true so a store that nothing has written yet reads as empty instead of
        // throwing.
        RecordStore store = RecordStore.openRecordStore("bookmark", true);
        for (RecordEnumeration e = store.enumerateRecords(null, null, false); e.hasNextElement(); ) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(e.nextRecord()));
            rows.add(in.readUTF() + " " + in.readUTF());
        }
        store.closeRecordStore();
        java.util.Collections.sort(rows);
        return rows;
    }

    static BookmarkListScreen openFromMenu() throws Exception {
        // Eight LEFT presses bring the selection back to 0 from any of the nine entries, LEFT
        // stopping at 0 as MainMenuTest shows; two DOWN presses then go 0 to 3 to 6, the entry
        // that opens this list.
        for (int i = 0; i < 8; i++) {
            Phone.press(menu, javax.microedition.lcdui.Canvas.LEFT);
        }
        Phone.press(menu, javax.microedition.lcdui.Canvas.DOWN);
        Phone.press(menu, javax.microedition.lcdui.Canvas.DOWN);
        Phone.invoke(menu, "选择");
        Phone.waitFor(() -> Phone.current() instanceof BookmarkListScreen, "the bookmark list");
        return (BookmarkListScreen) Phone.current();
    }

    static void select(BookmarkListScreen list, String title) {
        // Every matching row is selected in turn, so with duplicate titles the last one stays
        // selected.
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(title)) {
                list.setSelectedIndex(i, true);
            }
        }
    }

    /** 确定 on the bookmark with that title: the reader shows its page. */
    static void openBookmark(BookmarkListScreen list, String title) throws Exception {
        select(list, title);
        Phone.invoke(list, "确定");
        Phone.waitLoaded();
        Phone.waitFor(() -> Phone.current() == Phone.reader(), "the reader");
        // The title is checked only after the load, since the view then carries the title of the
        // page the bookmark opened.
        assertEquals(title, Phone.reader().view.getTitle());
    }

    @Test
    public void addListOpenAndDeleteBookmarks() throws Exception {
        ListItem reader = Phone.reader();
        BookmarkListScreen empty = openFromMenu();
        assertEquals("书签管理", empty.getTitle());
        // With no bookmarks the list holds one placeholder row, and 确定 on it only returns to the
        // menu: the site's request count stays the same.
        assertEquals(1, empty.size());
        assertEquals("还没有书签", empty.getString(0));
        int requests = Phone.site.requests.size();
        Phone.invoke(empty, "确定");
        Phone.waitFor(() -> Phone.current() == menu, "the menu");
        assertEquals(requests, Phone.site.requests.size());

        Main.display.setCurrent(reader);
        Phone.open(BOOK + "TopHits.aspx");
        Phone.invoke(reader, "添加书签");
        // Adding shows a toast that must be hidden again after 2200 ms, and each page is stored
        // under its own page title.
        assertTrue((Boolean) Phone.field(reader, "toastVisible"));
        assertEquals("添加标签成功", Phone.field(reader, "toastText"));
        Phone.open(BOOK + "Navigation.aspx");
        Phone.invoke(reader, "添加书签");
        assertEquals("[分类导航 " + BOOK + "Navigation.aspx, 点击排行 " + BOOK + "TopHits.aspx]", stored().toString());
        Thread.sleep(2200);
        assertFalse((Boolean) Phone.field(reader, "toastVisible"));

        Phone.waitFor(() -> Phone.current() == reader, "the reader");
        Phone.invoke(reader, "书签");
        Phone.waitFor(() -> Phone.current() instanceof BookmarkListScreen, "the reader's list");
        BookmarkListScreen list = (BookmarkListScreen) Phone.current();
        assertEquals(2, list.size());
        openBookmark(list, "点击排行");

        Main.display.setCurrent(menu);
        Phone.waitFor(() -> Phone.current() == menu, "the menu");
        BookmarkListScreen fromMenu = openFromMenu();
        assertEquals(2, fromMenu.size());
        openBookmark(fromMenu, "分类导航");

        Phone.invoke(reader, "书签");
        // The reader's 书签 shows the same list instance again, and 删除 removes both the row and its
        // record.
        Phone.waitFor(() -> Phone.current() == list, "the reader's list");
        select(list, "点击排行");
        Phone.invoke(list, "删除");
        assertEquals(1, list.size());
        assertEquals("分类导航", list.getString(0));
        assertEquals("[分类导航 " + BOOK + "Navigation.aspx]", stored().toString());
        Phone.invoke(list, "返回");
        Phone.waitFor(() -> Phone.current() == reader, "the reader");

        // A list built afresh reads its one row back from the store; its 返回 goes to the menu
        // passed as the first argument.
        BookmarkListScreen readBack = new BookmarkListScreen(menu, reader.view);
        assertEquals(1, readBack.size());
        assertEquals("分类导航", readBack.getString(0));
        Main.display.setCurrent(readBack);
        Phone.waitFor(() -> Phone.current() == readBack, "the list");
        Phone.invoke(readBack, "返回");
        Phone.waitFor(() -> Phone.current() == menu, "the menu");
        assertSame(menu, Phone.current());
    }
}
