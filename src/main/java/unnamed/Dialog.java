/*
 * Plain record of one cached resource, holding its URL, MIME type and raw bytes; Settings.store
 * creates these and FontStyle.loadImage reads them.
 */
package unnamed;

import calrarel.CalraRel;

public final class Dialog {
    String url;
    String mimeType;
    byte[] data;

    static {
        CalraRel.classLoaded("m");
    }

    public Dialog(final String url, final String mimeType,
            final byte[] data) {
        this.url = url;
        this.mimeType = mimeType;
        this.data = data;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("m");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
