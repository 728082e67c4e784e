package calrarel;

import java.io.IOException;
import java.io.PrintStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import calrarel.misc.PublicKeys;

/**
 * What the program's classes reach the phone through: traces, resources, record stores, keys and
 * commands. Each call carries the key of the class that makes it, as ClassManager knows it.
 */
public final class CalraRel {
    /** The stream for the program's traces. */
    public static final PrintStream out = System.out;

    private CalraRel() {
    }

    /** Called from each static initializer; loading a class needs nothing more here. */
    public static void classLoaded(String key) {
    }

    /**
     * The key is not used; the image loads from the JAR path, and a missing resource throws
     * IOException.
     */
    public static Image createImage(String path, String key) throws IOException {
        return Image.createImage(path);
    }

    public static RecordStore openRecordStore(String name, boolean create, String key)
            throws RecordStoreException {
        // The key is not used; with create false, a missing store throws
        // RecordStoreNotFoundException.
        return RecordStore.openRecordStore(name, create);
    }

    public static void globalKeyPressed(PublicKeys target, int keyCode) {
        // Hands the key code on unchanged; a null target throws NullPointerException.
        target.__keyPressed(keyCode);
    }

    public static void globalKeyReleased(PublicKeys target, int keyCode) {
        target.__keyReleased(keyCode);
    }

    public static void globalKeyRepeated(PublicKeys target, int keyCode) {
        target.__keyRepeated(keyCode);
    }

    /**
     * True only for a command handled here; this program hands none over, so each screen's own
     * commandAction goes on.
     */
    public static boolean previewCommandAction(Object listener, Command command, Displayable displayable) {
        return false;
    }
}
