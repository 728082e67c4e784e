/*
 * Boots the main MIDlet with the site running, waits past the splash to the menu, walks its grid
 * by keys, opens the last entry, returns from it and exits.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest {
    @Test
    public void splashThenMenuWhoseKeysStayOnTheGrid() throws Exception {
        Phone.startSite();
        Phone.boot("unnamed.Main");
        Phone.waitFor(() -> Phone.current() instanceof SplashCanvas, "the splash");
        Phone.waitFor(() -> Phone.current() instanceof Screen, "the main menu");
        Screen menu = (Screen) Phone.current();
        // Looking up 退出 and 选择 fails the test if the menu lacks either command.
        Phone.command(menu, "退出");
        Phone.command(menu, "选择");
        // Each pair is a key and the index expected after it: rows of three, a move off the grid
        // leaves the index unchanged, and index 8 opens 软件设置.
        int[][] moves = {{Canvas.LEFT, 0}, {Canvas.UP, 0}, {Canvas.DOWN, 3}, {Canvas.DOWN, 6}, {Canvas.DOWN, 6},
            {Canvas.RIGHT, 7}, {Canvas.RIGHT, 8}, {Canvas.RIGHT, 8}, {Canvas.UP, 5}, {Canvas.LEFT, 4}, {Canvas.DOWN, 7}, {Canvas.RIGHT, 8}};
        for (int[] move : moves) {
            Phone.press(menu, move[0]);
            assertEquals(move[1], Phone.field(menu, "selectedIndex"));
        }
        Phone.press(menu, Canvas.FIRE);
        Phone.waitFor(() -> Phone.current() instanceof SettingsForm, "the settings");
        assertEquals("软件设置", Phone.current().getTitle());
        Phone.invoke(Phone.current(), "返回");
        Phone.waitFor(() -> Phone.current() == menu, "the menu again");
        // The MIDlet is still current after 返回; only 退出 ends it.
        assertSame(Main.instance, MIDletBridge.getCurrentMIDlet());
        Phone.invoke(menu, "退出");
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Main.instance, "the MIDlet to end");
    }
}
