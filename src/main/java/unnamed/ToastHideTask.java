/*
 * A timer task that hides the toast on the given ListItem canvas and repaints it; ListItem
 * schedules one for each bookmark it adds.
 */
package unnamed;

import java.util.TimerTask;

import calrarel.CalraRel;

final class ToastHideTask extends TimerTask {
    private ListItem screen;

    static {
        CalraRel.classLoaded("d");
    }

    ToastHideTask(ListItem screen) {
        this.screen = screen;
    }

    public final void run() {
        ListItem.hideToast(this.screen, false);
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("d");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
