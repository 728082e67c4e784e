/*
 * Boots the Bookmark MIDlet headless and checks, from what it prints, that it asks the phone to
 * handle its URL and then ends.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class BookmarkMidletTest {
    @Test
    public void handsItsUrlToThePhoneAndEnds() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Output is swapped before the boot so the MIDlet's trace lands in log; finally restores
        // it even after a timeout.
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            Phone.boot("unnamed.Bookmark");
            Phone.waitFor(() -> log.toString().contains("handle the following URL: http://x.wap.example/c/sqjar1"), "the request");
            Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof Bookmark), "the MIDlet to end");
        } finally {
            System.setOut(out);
        }
    }
}
