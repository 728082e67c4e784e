/*
 * Drives the settings form through the phone's menu and checks that choices are stored and applied
 * only on save. It also checks that ClassManager hooks switch the gateway proxy on and off.
 * Phone.start runs once first and returns the menu screen that both tests start from.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import calrarel.ClassManager;

public class SettingsTest {
    static final String BOOK = "http://wap.novelsite.example/Wap/Book/";
    static Screen menu;

    @BeforeClass
    public static void start() throws Exception {
        menu = Phone.start();
    }

    static int[] selected(SettingsForm form) {
        int[] chosen = new int[3];
        for (int i = 0; i < 3; i++) {
            chosen[i] = ((ChoiceGroup) form.get(i)).getSelectedIndex();
        }
        return chosen;
    }

    /**
     * Opening with create set makes a missing store, which has no record and reads back as null.
     */
    static String stored() throws Exception {
        RecordStore store = RecordStore.openRecordStore("stss", true);
        String record = store.getNumRecords() == 0 ? null : new String(store.getRecord(1));
        store.closeRecordStore();
        return record;
    }

    @Test
    public void savedChoicesAreStoredAppliedAndReadBack() throws Exception {
        // Eight presses right bring the menu to the entry whose 选择 opens the settings form, whose
        // defaults are 0, 1 and 0.
        for (int i = 0; i < 8; i++) {
            Phone.press(menu, javax.microedition.lcdui.Canvas.RIGHT);
        }
        Phone.invoke(menu, "选择");
        Phone.waitFor(() -> Phone.current() instanceof SettingsForm, "the settings");
        SettingsForm form = (SettingsForm) Phone.current();
        assertEquals("[0, 1, 0]", java.util.Arrays.toString(selected(form)));

        ((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
        // Leaving by 返回 stores nothing and leaves the background white.
        Phone.invoke(form, "返回");
        Phone.waitFor(() -> Phone.current() == menu, "the menu");
        assertEquals(null, stored());
        assertEquals(0xFFFFFF, menu.backgroundColor);

        ((ChoiceGroup) form.get(0)).setSelectedIndex(2, true);
        ((ChoiceGroup) form.get(1)).setSelectedIndex(5, true);
        ((ChoiceGroup) form.get(2)).setSelectedIndex(3, true);
        // 返回 took the form off the screen, so it is shown again before 保存.
        Main.display.setCurrent(form);
        Phone.invoke(form, "保存");
        Phone.waitFor(() -> Phone.current() == menu, "the menu");
        // Each choice is stored as one digit in form order, and a new form built later reads them
        // back.
        assertEquals("253", stored());
        assertEquals(0x7FFFD4, menu.backgroundColor);
        FontStyle view = Phone.reader().view;
        assertEquals(0x7FFFD4, Phone.field(Phone.page(), "backgroundColor"));
        assertEquals(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE).getHeight(), view.lineHeight);
        Phone.open(BOOK + "Navigation.aspx");
        assertEquals(0xD2691E, Phone.field(Phone.textItem(" 2本"), "color"));

        assertEquals("[2, 5, 3]", java.util.Arrays.toString(selected(new SettingsForm(menu))));
    }

    @Test
    public void classManagerReachesTheHooksOfAKey() throws Exception {
        // An unknown key leaves the proxy flag as it was; key r turns it on, so requests carry the
        // site host with port 80 in X-Online-Host, and cleaning r turns it off again; the flag is
        // restored afterwards for later tests.
        boolean before = HttpFetcher.useProxy;
        ClassManager.cleanClass("no such key");
        ClassManager.reinitClass("no such key");
        assertEquals(before, HttpFetcher.useProxy);
        try {
            ClassManager.reinitClass("r");
            assertTrue(HttpFetcher.useProxy);
            Phone.open(BOOK + "TopHits.aspx");
            assertEquals("wap.novelsite.example:80", Phone.lastRequest().onlineHost);
            ClassManager.cleanClass("r");
            assertFalse(HttpFetcher.useProxy);
            Phone.open(BOOK + "TopHits.aspx");
            assertEquals(null, Phone.lastRequest().onlineHost);
        } finally {
            HttpFetcher.useProxy = before;
        }
    }
}
