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

    static synchronized Screen start() throws Exception {
        if (menu == null) {
            startSite();
            Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "unnamed.Main"});
            waitFor(() -> Main.display.getCurrent() instanceof Screen, "the main menu");
            menu = (Screen) Main.display.getCurrent();
        }
        return menu;
    }

    static void startSite() throws Exception {
        site = NovelSite.start(Integer.getInteger("http.proxyPort"));
    }

    static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
        }
    }

    /** The command with that label that the screen holds (the first one declared). */
    static Command command(Object screen, String label) throws Exception {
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
        canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, canvas.getKeyCode(gameAction));
    }

    static Object field(Object o, String name) throws Exception {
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
        reader.paint(Image.createImage(reader.getWidth(), reader.getHeight()).getGraphics());
    }

    static Displayable current() {
        return Main.display.getCurrent();
    }
}
