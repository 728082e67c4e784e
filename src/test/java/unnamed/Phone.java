package unnamed;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import site.NovelSite;

/**
 * Starts the stand-in site and the reader as the phone does, once in a test JVM, and drives the
 * screens through their own commands and keys.
 */
final class Phone {
    static NovelSite site;
    static Screen menu;

    private Phone() {
    }

    /**
     * Synchronized and guarded, so the site and MIDlet start once per JVM and every test class
     * shares the menu.
     */
    static synchronized Screen start() throws Exception {
        if (menu == null) {
            startSite();
            boot("unnamed.Main");
            waitFor(() -> Main.display.getCurrent() instanceof Screen, "the main menu");
            menu = (Screen) Main.display.getCurrent();
        }
        return menu;
    }

    /** Starts the MIDlet as the phone does, its classes and statics shared with the test. */
    static void boot(String midlet) {
        // "--rms memory" keeps record stores in memory, so none of them outlives the JVM.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", midlet});
    }

    static void startSite() throws Exception {
        // Integer.getInteger gives null when http.proxyPort is not set.
        site = NovelSite.start(Integer.getInteger("http.proxyPort"));
    }

    static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        // Polls every 50 ms for up to 20 s; the condition is checked before the deadline, so one
        // that holds at the deadline still passes.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
        }
    }

    /** The command with that label that the screen holds (the first one declared). */
    static Command command(Object screen, String label) throws Exception {
        // Superclasses are searched too, so commands declared in a base screen class are found.
        for (Class<?> c = screen.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == Command.class) {
                    f.setAccessible(true);
                    Command command = (Command) f.get(screen);
                    if (command.getLabel().equals(label)) {
                        return command;
                    }
                }
            }
        }
        throw new AssertionError("no command " + label);
    }

    static void invoke(Displayable screen, String label) throws Exception {
        ((CommandListener) screen).commandAction(command(screen, label), screen);
    }

    /** The key of that game action, pressed as the phone hands it to the screen. */
    static void press(Canvas canvas, int gameAction) throws Exception {
        // getMethod finds only public methods, so the screen's class must make keyPressed public;
        // getKeyCode turns the game action into the device's key.
        canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, canvas.getKeyCode(gameAction));
    }

    static Object field(Object o, String name) throws Exception {
        // Walks up to Object and throws NoSuchFieldException only when no class in the chain
        // declares the name.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    static void paint(ListItem reader) {
        // Paints off-screen at the reader's size, so the state that painting keeps is current
        // before it is read.
        reader.paint(Image.createImage(reader.getWidth(), reader.getHeight()).getGraphics());
    }

    static ListItem reader() {
        try {
            // start must have run first; otherwise the null menu fails inside field and surfaces
            // as an AssertionError.
            return (ListItem) field(menu, "readerScreen");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the page in the reader, as a bookmark does, and waits until it is laid out. */
    static void open(String url) throws Exception {
        reader().view.navigate(url);
        reader().view.startLoading();
        waitLoaded();
    }

    static void waitLoaded() throws Exception {
        FontStyle view = reader().view;
        waitFor(() -> FontStyle.getState(view) == 0, "the page");
    }

    static WmlPageView page() throws Exception {
        return (WmlPageView) field(reader().view, "renderer");
    }

    /** The page's items of that class, in layout order. */
    static <T> java.util.List<T> items(Class<T> kind) throws Exception {
        java.util.List<T> found = new java.util.ArrayList<>();
        for (Object item : (java.util.Vector<?>) field(page(), "items")) {
            if (kind.isInstance(item)) {
                found.add(kind.cast(item));
            }
        }
        return found;
    }

    /** The page's text and the alt text of its images, as laid out. */
    static String text() throws Exception {
        StringBuilder s = new StringBuilder();
        // Texts are joined with no separator, so callers check with contains or startsWith.
        for (FormItem item : items(FormItem.class)) {
            if (item instanceof TextItem || item instanceof ImageItem) {
                Object text = field(item, "text");
                s.append(text == null ? "" : text);
            }
        }
        return s.toString();
    }

    static TextItem textItem(String text) throws Exception {
        for (TextItem item : items(TextItem.class)) {
            if (text.equals(field(item, "text"))) {
                return item;
            }
        }
        throw new AssertionError("no text " + text + " in " + text());
    }

    /** Moves the focus down, as the phone does, to the next link of that kind. */
    static TagRecord focus(int kind) throws Exception {
        ListItem reader = reader();
        paint(reader);
        // Returns at once if the focused link already has that kind; gives up after 61 presses.
        for (int i = 0; page().getCurrentLink().kind != kind; i++) {
            if (i > 60) {
                throw new AssertionError("no link of kind " + kind);
            }
            press(reader, javax.microedition.lcdui.Canvas.DOWN);
            paint(reader);
        }
        return page().getCurrentLink();
    }

    /** Moves the focus down, as the phone does, to the link with that href. */
    static void focusLink(String href) throws Exception {
        paint(reader());
        while (!href.equals(page().getCurrentLink().href)) {
            press(reader(), javax.microedition.lcdui.Canvas.DOWN);
            paint(reader());
        }
    }

    /** Fires on the focused link and waits for the screen that it opens. */
    static Displayable fire() throws Exception {
        // Captured before the press, so any change of screen ends the wait.
        Displayable before = current();
        press(reader(), javax.microedition.lcdui.Canvas.FIRE);
        waitFor(() -> current() != before, "the next screen");
        return current();
    }

    /** 确定 on a TextBox or List that the reader opened; back on the page. */
    static void ok(Displayable box) throws Exception {
        // The boxes the view opens report back through the view's own commandAction, with the box
        // as the displayable.
        reader().view.commandAction(command(reader().view, "确定"), box);
        waitFor(() -> current() == reader(), "the page again");
    }

    static NovelSite.Request lastRequest() {
        // Throws when the site has seen no request.
        return site.requests.get(site.requests.size() - 1);
    }

    static Displayable current() {
        return Main.display.getCurrent();
    }
}
