/*
 * Size-bounded byte cache of fetched resources keyed by URL, holding Dialog entries in insertion
 * order. store evicts the oldest entries until the new bytes fit, and get returns the first entry
 * whose URL matches.
 */
package unnamed;

import java.util.Vector;

import calrarel.CalraRel;

public final class Settings {
    Vector entries = new Vector(1);
    private int maxSize = 65536;
    private int currentSize;

    static {
        CalraRel.classLoaded("l");
    }

    public Settings(final int maxSize) {
        this.maxSize = maxSize;
        entries.removeAllElements();
        currentSize = 0;
    }

    public final void store(final String url, String mimeType,
            final byte[] data) {
        // Data as large as the whole cache is not stored, and neither is a second copy of a URL.
        if (data.length >= maxSize) {
            return;
        }
        if (get(url) != null) {
            return;
        }
        // With maxSize 65536 and 60000 bytes held, storing 10000 removes the oldest entries until
        // under 55536 bytes remain.
        while (currentSize + data.length >= maxSize) {
            final Dialog oldest =
                    (Dialog) entries.elementAt(0);
            currentSize -= oldest.data.length;
            entries.removeElementAt(0);
            if (entries.size() == 0) {
                currentSize = 0;
            }
        }
        currentSize += data.length;
        if (mimeType == null) {
            mimeType = "";
        }
        entries.addElement(new Dialog(url, mimeType, data));
    }

    public final byte[] get(final String url) {
        final int size = entries.size();
        for (int i = 0; i < size; ++i) {
            final Dialog entry =
                    (Dialog) entries.elementAt(i);
            if (url.equals(entry.url)) {
                return entry.data;
            }
        }
        return null;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("l");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
