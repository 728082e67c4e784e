/*
 * Animates the connecting bar while a page is fetched: it grows FontStyle's loadProgress by 3
 * pixels every 200 ms and repaints, stopping when state leaves 2 or the bar nears the right edge,
 * then resets it to 0.
 */
package unnamed;

import calrarel.CalraRel;

final class ProgressThread extends Thread {
    private FontStyle owner;

    static {
        CalraRel.classLoaded("k");
    }

    ProgressThread(final FontStyle owner) {
        this.owner = owner;
    }

    public final void run() {
        // With viewWidth 176 it stops at 162, after 54 steps of about 11 seconds in all.
        while (FontStyle.getState(owner) == 2
                && FontStyle.getLoadProgress(owner) < owner.viewWidth - 15) {
            FontStyle.setLoadProgress(owner,
                    FontStyle.getLoadProgress(owner) + 3);
            try {
                Thread.sleep(200);
                FontStyle.getCanvas(owner).repaint();
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }
        }
        FontStyle.setLoadProgress(owner, 0);
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("k");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
