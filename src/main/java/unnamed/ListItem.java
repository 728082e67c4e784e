/*
 * A full-screen canvas that shows the page held by a FontStyle view and lets the user scroll it,
 * trigger the view's next action and manage bookmarks. keyPressed hands the code to
 * CalraRel.globalKeyPressed, and __keyPressed holds this screen's own handling: it scrolls up or
 * down through AppState, or on 5 or fire calls handleNextAction and then startLoading. Commands
 * step back in the view, switch the display to the menu or the bookmark list, or bookmark the
 * current title and URL. After a bookmark is added, a toast shows until a ToastHideTask clears it
 * two seconds later. run repaints once after a short pause.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

public final class ListItem extends Canvas implements Runnable, CommandListener, PublicKeys {
    private Command backCommand;
    private Command mainMenuCommand;
    private Command bookmarkCommand;
    private Command addBookmarkCommand;
    private Command returnCommand;
    /**
     * Package-visible so that Screen can drive and style this same view.
     */
    FontStyle view;
    private int screenWidth;
    private int screenHeight;
    private int scrollX;
    private int scrollY;
    private String toastText;
    private boolean toastVisible;
    private BookmarkListScreen bookmarkList;
    private Screen menuScreen;

    static {
        CalraRel.classLoaded("c");
    }

    public ListItem(Main midlet, Screen menuScreen) {
        // backCommand calls view.goBack, while returnCommand, with the same label, only brings
        // this canvas forward; only the first four commands are added to the canvas.
        this.backCommand = new Command("返回", Command.SCREEN, 2);
        this.mainMenuCommand = new Command("主菜单", Command.SCREEN, 6);
        this.bookmarkCommand = new Command("书签", Command.SCREEN, 3);
        this.addBookmarkCommand = new Command("添加书签", Command.SCREEN, 4);
        this.returnCommand = new Command("返回", Command.BACK, 1);
        this.toastText = "";
        this.toastVisible = false;
        this.menuScreen = menuScreen;
        this.setCommandListener(this);
        this.addCommand(this.backCommand);
        this.addCommand(this.mainMenuCommand);
        this.addCommand(this.bookmarkCommand);
        this.addCommand(this.addBookmarkCommand);
        this.scrollY = 0;
        this.scrollX = 0;
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        // The view is given the canvas size read at construction.
        this.view = new FontStyle(this, 0, 0, this.screenWidth, this.screenHeight, Main.display);
        // This one list instance serves both the bookmark command and the add-bookmark command.
        this.bookmarkList = new BookmarkListScreen(this, this.view);
    }

    /**
     * Screen starts this on its own thread; it waits 120 ms, repaints once and ends.
     */
    public final void run() {
        try {
            Thread.sleep(120L);
            this.repaint();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void keyReleased(int keyCode) {
        CalraRel.globalKeyReleased(this, keyCode);
    }

    public void keyPressed(int keyCode) {
        CalraRel.globalKeyPressed(this, keyCode);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // CalraRel.previewCommandAction sees each command first; when it returns true, this
        // screen's handling is skipped.
        if (!CalraRel.previewCommandAction(this, command, displayable)) {
            if (command == this.backCommand) {
                this.view.goBack();
            } else if (command == this.mainMenuCommand) {
                Main.display.setCurrent(this.menuScreen);
            } else if (command == this.returnCommand) {
                Main.display.setCurrent(this);
            } else if (command == this.bookmarkCommand) {
                Main.display.setCurrent(this.bookmarkList);
            } else if (command == this.addBookmarkCommand) {

                String title = this.view.getTitle();
                String url = this.view.request.getUrl();
                CalraRel.out.println(title + " == " + url);
                // A bookmark is made only for a page with a non-empty title and URL; otherwise
                // nothing is added and no toast appears.
                if (title != null && !title.equals("") && url != null && !url.equals("")) {
                    this.bookmarkList.addBookmark(title, url);
                    // A new Timer is made for each add, so two quick adds each schedule their own
                    // hide 2000 ms later.
                    Timer timer = new Timer();
                    this.toastText = "添加标签成功";
                    this.toastVisible = true;
                    this.repaint();
                    timer.schedule(new ToastHideTask(this), 2000L);
                }
            }
        }
    }

    public final void paint(Graphics g) {
        // The background colour comes from the menu screen, which copies it from the settings in
        // Screen.refresh.
        g.setColor(this.menuScreen.backgroundColor);
        g.fillRect(0, 0, this.getWidth(), this.getHeight() + 100);
        this.view.paint(g);
        if (this.toastVisible) {
            Font toastFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            // The toast box is fixed to the right edge at y 1. It is the text width plus 5 wide
            // and the font height plus 4 tall, e.g. 40-pixel text gives a 45-wide box starting at
            // getWidth() - 45, with the text 1 pixel inside it.
            int toastWidth = toastFont.stringWidth(this.toastText) + 5;
            int toastHeight = toastFont.getHeight() + 4;
            g.setFont(toastFont);
            g.setColor(13386240);
            g.fillRect(this.getWidth() - toastWidth, 1, toastWidth, toastHeight);
            g.setColor(16777215);
            g.drawString(this.toastText, this.getWidth() - toastWidth + 1, 1, 0);
        }
    }

    /**
     * ToastHideTask calls this from the timer's thread to hide the toast and request a repaint.
     */
    static void hideToast(ListItem form, boolean arg1) {
        form.toastVisible = false;
        form.repaint();
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("c");
    }

    public void __keyPressed(int keyCode) {
        int gameAction;
        try {
            // getGameAction throws for a code that is not a valid key, so such a key falls back to
            // game action 0.
            gameAction = this.getGameAction(keyCode);
        } catch (Exception e) {
            gameAction = 0;
            e.printStackTrace();
        }

        // AppState must hold this key before the isActionActive checks below read it.
        AppState.updateKeyState(keyCode, gameAction);
        if (AppState.isActionActive(2)) {
            this.view.scrollUp();
            this.repaint();
        } else if (AppState.isActionActive(4)) {
            this.view.scrollDown();
            this.repaint();
        } else if (keyCode != KEY_NUM4 && gameAction != LEFT) {
            if (keyCode != KEY_NUM6 && gameAction != RIGHT) {
                if (keyCode == KEY_NUM5 || gameAction == FIRE) {
                    this.view.handleNextAction();
                    this.view.startLoading();
                    this.repaint();
                }

            }
        }
    }

    public void keyRepeated(int keyCode) {
        CalraRel.globalKeyRepeated(this, keyCode);
    }

    public void __keyRepeated(int keyCode) {
    }

    public void __keyReleased(int keyCode) {
    }

    public static void staticSuperCleaningRoutine() {
    }
}
