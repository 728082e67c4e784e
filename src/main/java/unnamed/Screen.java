/*
 * The main menu canvas: a three-by-three grid of icons cut from one tall image, with a cursor
 * drawn over the selected cell. Arrow keys move selectedIndex through AppState, and fire or the
 * select command opens the chosen cell. Seven of the nine cells point the shared book view at a
 * fixed site address, start loading and show the reader canvas; one cell opens a bookmark list and
 * one the settings form. The constructor builds the reader canvas, takes its view and creates the
 * settings form before calling refresh, because refresh needs both; it then starts the reader's
 * repaint thread.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

public final class Screen extends Canvas implements CommandListener, PublicKeys {
    private Command exitCommand;
    private Command selectCommand;
    /**
     * Index into items, 0 to 8, in row-major order: row i / 3, column i % 3.
     */
    private int selectedIndex;
    private MenuItem[] items;
    private int screenWidth;
    private int screenHeight;
    private Image cursorImage;
    private int horizontalGap;
    private int verticalGap;
    private String homeUrl;
    private String topUrl;
    private String navigationUrl;
    private String topHitsUrl;
    private String listUrl;
    private String listTjUrl;
    private String searchUrl;
    private FontStyle bookView;
    private ListItem readerScreen;
    private SettingsForm settingsForm;
    private Font font;
    private int fontColor;
    /**
     * Public so that the reader canvas paints its background in the same colour.
     */
    public int backgroundColor;

    static {
        CalraRel.classLoaded("e");
    }

    public Screen() {
        this.exitCommand = new Command("退出", Command.EXIT, 1);
        this.selectCommand = new Command("选择", Command.SCREEN, 1);
        this.selectedIndex = 0;
        this.items = new MenuItem[9];
        this.homeUrl = "http://wap.novelsite.example/Wap/Index.aspx";
        this.topUrl = "http://wap.novelsite.example/Wap/Book/Top.aspx";
        this.navigationUrl = "http://wap.novelsite.example/Wap/Book/Navigation.aspx";
        this.topHitsUrl = "http://wap.novelsite.example/Wap/Book/TopHits.aspx";
        this.listUrl = "http://wap.novelsite.example/wap/Book/List.aspx";
        this.listTjUrl = "http://wap.novelsite.example/Wap/Book/ListTj.aspx";
        this.searchUrl = "http://wap.novelsite.example/wap/Book/Search.aspx";
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        // createItems needs the screen size read just above to choose the image and lay out the
        // grid.
        this.createItems();
        this.addCommand(this.exitCommand);
        this.addCommand(this.selectCommand);
        this.setCommandListener(this);
        // Main.instance and Main.display must be ready before a Screen is built, because the
        // reader canvas and its view use them here.
        this.readerScreen = new ListItem(Main.instance, this);
        this.bookView = this.readerScreen.view;
        this.settingsForm = new SettingsForm(this);
        this.refresh();
        new Thread(this.readerScreen).start();
    }

    /**
     * Copies the font, text colour and background from the settings form into the shared view;
     * running it again copies the current settings again.
     */
    public final void refresh() {

        this.font = this.settingsForm.createFont();
        this.fontColor = this.settingsForm.getFontColor();
        this.bookView.setTextColor(this.fontColor);
        this.backgroundColor = this.settingsForm.getBgColor();
        this.bookView.setBackgroundColor(this.backgroundColor);
        this.bookView.setFont(this.font);
    }

    private void createItems() {
        Image menuImage = null;
        // Screens more than 200 pixels tall get /menu1.png and the rest get /menu2.png; the grid
        // is then sized from whichever image was loaded.
        if (this.screenHeight > 200) {
            try {
                menuImage = CalraRel.createImage("/menu1.png", "e");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                menuImage = CalraRel.createImage("/menu2.png", "e");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // the menu image holds the nine icons stacked vertically
        int itemWidth = menuImage.getWidth();
        // Integer division drops any spare rows left after splitting the height into nine.
        int itemHeight = menuImage.getHeight() / 9;
        // The spare width is split into four equal gaps, one left of each column and one at the
        // right. For example, width 240 with 60-pixel icons gives (240 - 180) / 4 = 15.
        this.horizontalGap = (this.screenWidth - itemWidth * 3) / 4;
        this.verticalGap = (this.screenHeight - itemHeight * 3) / 4;
        // The cursor covers one icon plus one gap across, which leaves half a gap on each side
        // once paint offsets it; with the numbers above that is 75 pixels.
        int cursorWidth = itemWidth + this.horizontalGap;
        int cursorHeight = itemHeight + this.verticalGap;
        // Every pixel gets the same ARGB value, and createRGBImage is told to keep its alpha.
        int[] cursorData = new int[cursorWidth * cursorHeight];

        for (int i = 0; i < cursorData.length; ++i) {
            cursorData[i] = -1711407625;
        }

        this.cursorImage = Image.createRGBImage(cursorData, cursorWidth, cursorHeight, true);

        for (int i = 0; i < this.items.length; ++i) {
            // Icon i is the strip at y = i * itemHeight, so the image's top-to-bottom order
            // becomes the grid's row-major order.
            Image itemImage = Image.createImage(menuImage, 0, i * itemHeight, itemWidth, itemHeight, 0);
            this.items[i] = new MenuItem(this, itemImage, i);
            // Column c = i % 3 sits at (c + 1) gaps plus c icon widths. With a gap of 15 and a
            // width of 60, i = 5 is column 2 at x = 3 * 15 + 2 * 60 = 165. Rows follow the same
            // rule with the vertical gap.
            this.items[i].posX = (1 + i % 3) * this.horizontalGap + i % 3 * itemWidth;
            this.items[i].posY = (i / 3 + 1) * this.verticalGap + i / 3 * itemHeight;
        }

    }

    public final void paint(Graphics g) {
        // A background value of 16777215 is replaced by 0 on this menu only; the reader canvas
        // uses the value as set.
        if (this.backgroundColor == 16777215) {
            g.setColor(0);
        } else {
            g.setColor(this.backgroundColor);
        }

        g.fillRect(0, 0, this.screenWidth, this.screenHeight);

        for (int i = 0; i < this.items.length; ++i) {
            g.drawImage(this.items[i].icon, this.items[i].posX, this.items[i].posY, 0);
        }

        // Stepping back half a gap centres the cursor on the icon: with a gap of 15, the icon at x
        // 165 gets a cursor at 165 - 7 = 158.
        int cursorX = this.items[this.selectedIndex].posX - this.horizontalGap / 2;
        int cursorY = this.items[this.selectedIndex].posY - this.verticalGap / 2;
        g.drawImage(this.cursorImage, cursorX, cursorY, 0);
        g.setColor(16777215);
        // The outline is drawn after the cursor image, so it sits on top.
        g.drawRect(cursorX, cursorY, this.cursorImage.getWidth(), this.cursorImage.getHeight());
    }

    public void keyPressed(int keyCode) {
        CalraRel.globalKeyPressed(this, keyCode);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (!CalraRel.previewCommandAction(this, command, displayable)) {
            // If destroyApp throws, notifyDestroyed is not reached and the exception is dropped.
            if (command == this.exitCommand) {
                try {
                    Main.instance.destroyApp(true);
                    Main.instance.notifyDestroyed();
                } catch (Exception e) {
                }
            } else if (command == this.selectCommand) {
                this.activateSelected();
            }
        }
    }

    /**
     * Each navigating cell calls navigate and then startLoading before it shows the reader. Cell 6
     * builds a new BookmarkListScreen on every visit, unlike the reader's own list, which is built
     * once.
     */
    private void activateSelected() {
        switch (this.selectedIndex) {
            case 0:
                this.bookView.navigate(this.homeUrl);
                this.bookView.startLoading();
                Main.display.setCurrent(this.readerScreen);
                return;
            case 1:
                this.bookView.navigate(this.topHitsUrl);
                this.bookView.startLoading();
                Main.display.setCurrent(this.readerScreen);
                return;
            case 2:
                this.bookView.navigate(this.listTjUrl);
                this.bookView.startLoading();
                Main.display.setCurrent(this.readerScreen);
                return;
            case 3:
                this.bookView.navigate(this.topUrl);
                this.bookView.startLoading();
                Main.display.setCurrent(this.readerScreen);
                break;
            case 4:
                this.bookView.navigate(this.listUrl);
                this.bookView.startLoading();
                Main.display.setCurrent(this.readerScreen);
                break;
            case 5:
                this.bookView.navigate(this.navigationUrl);
                this.bookView.startLoading();
                Main.display.setCurrent(this.readerScreen);
                break;
            case 6:
                Main.display.setCurrent(new BookmarkListScreen(this, this.bookView));
                break;
            case 7:
                this.bookView.navigate(this.searchUrl);
                this.bookView.startLoading();
                Main.display.setCurrent(this.readerScreen);
                break;
            case 8:
                Main.display.setCurrent(this.settingsForm);
        }

    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("e");
    }

    public void __keyPressed(int keyCode) {
        int gameAction = this.getGameAction(keyCode);
        AppState.updateKeyState(keyCode, gameAction);
        if (AppState.isActionActive(8)) {
            // Left and right step through the index in a line, so they cross rows: right from 2
            // goes to 3, the start of the next row. Both stop at 0 and 8.
            if (this.selectedIndex > 0) {
                --this.selectedIndex;
            }
        } else if (AppState.isActionActive(2)) {
            // Up moves only from below the top row. Down moves only while the row is under
            // items.length / 3 - 1, which is 2 for nine items, so from 7 (row 2) it does nothing.
            if (this.selectedIndex / 3 > 0) {
                this.selectedIndex -= 3;
            }
        } else if (AppState.isActionActive(16)) {
            if (this.selectedIndex < this.items.length - 1) {
                ++this.selectedIndex;
            }
        } else if (AppState.isActionActive(4)) {
            if (this.selectedIndex / 3 < this.items.length / 3 - 1) {
                this.selectedIndex += 3;
            }
        } else if (AppState.isActionActive(32)) {
            this.activateSelected();
        }

        // The canvas repaints after every key, even when nothing changed.
        this.repaint();
    }

    public void keyRepeated(int keyCode) {
        CalraRel.globalKeyRepeated(this, keyCode);
    }

    public void __keyRepeated(int keyCode) {
    }

    public void keyReleased(int keyCode) {
        CalraRel.globalKeyReleased(this, keyCode);
    }

    public void __keyReleased(int keyCode) {
    }

    public static void staticSuperCleaningRoutine() {
    }
}
