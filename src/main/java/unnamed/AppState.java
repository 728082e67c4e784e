/*
 * Keeps the last key code and game action reported by a canvas, and answers whether that input
 * matches one of seven logical actions, each given as a single bit value: 2 up, 4 down, 8 left, 16
 * right, 32 fire, 64 left soft key and 128 right soft key. Both canvases shown here call
 * updateKeyState first and then query isActionActive, so they share this one static state. Soft
 * keys are matched by raw key code and the other actions by MIDP game action.
 * staticClinitSuperClone restores the starting values, and staticSuperCleaningRoutine clears them
 * and nulls the soft-key tables.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import calrarel.CalraRel;

public final class AppState {
    /**
     * Sentinel meaning no key: -100 after setup and 0 after cleaning.
     */
    private static int noKey;
    private static int keyCode;
    private static int gameAction;
    /**
     * Raw key codes counted as the left soft key; they are compared with keyCode, never with the
     * game action.
     */
    private static int[] leftSoftKeys;
    private static int[] rightSoftKeys;

    static {
        CalraRel.classLoaded("b");
        new AppState();
        noKey = -100;
        keyCode = -100;
        gameAction = noKey;
        leftSoftKeys = new int[]{-6, 21, -21};
        rightSoftKeys = new int[]{-7, 22, -22};
    }

    private AppState() {
        keyCode = noKey;
        gameAction = noKey;
    }

    /**
     * Works in two passes. The first switch rules out fire when the raw code is a soft key, and
     * rules out either soft key when the game action is a direction. The second switch then tests
     * only the action asked for. For example, after updateKeyState(-6, Canvas.FIRE), asking for 32
     * gives false in the first pass and asking for 64 gives true. Values that are not listed, such
     * as 1, 3 or 7, give false.
     */
    public static boolean isActionActive(int gameAction) {
        int i;
        switch (gameAction) {
            case 32:
                for (i = 0; i < leftSoftKeys.length; ++i) {
                    if (keyCode == leftSoftKeys[i]) {
                        return false;
                    }
                }

                for (i = 0; i < rightSoftKeys.length; ++i) {
                    if (keyCode == rightSoftKeys[i]) {
                        return false;
                    }
                }
                break;
            case 64:
            case 128:
                // A key that the device maps to a direction is not reported as a soft key, even
                // when its raw code is in a soft-key table.
                if (AppState.gameAction == Canvas.UP || AppState.gameAction == Canvas.DOWN || AppState.gameAction == Canvas.LEFT || AppState.gameAction == Canvas.RIGHT) {
                    return false;
                }
        }

        boolean result = false;
        switch (gameAction) {
            case 1:
            case 3:
            case 7:
            default:
                break;
            case 2:
                if (AppState.gameAction == Canvas.UP) {
                    result = true;
                }
                break;
            case 4:
                if (AppState.gameAction == Canvas.DOWN) {
                    result = true;
                }
                break;
            case 8:
                if (AppState.gameAction == Canvas.LEFT) {
                    result = true;
                }
                break;
            case 16:
                if (AppState.gameAction == Canvas.RIGHT) {
                    result = true;
                }
                break;
            case 32:
                if (AppState.gameAction == Canvas.FIRE) {
                    result = true;
                }
                break;
            case 64:
                for (i = 0; i < leftSoftKeys.length; ++i) {
                    if (keyCode == leftSoftKeys[i]) {
                        result = true;
                    }
                }
                break;
            case 128:
                for (i = 0; i < rightSoftKeys.length; ++i) {
                    if (keyCode == rightSoftKeys[i]) {
                        result = true;
                    }
                }
        }

        return result;
    }

    /**
     * Must run before isActionActive for each key event. The parameters shadow the fields, so the
     * fields are set through the class name.
     */
    public static void updateKeyState(int keyCode, int gameAction) {
        AppState.keyCode = keyCode;
        AppState.gameAction = gameAction;
    }

    /**
     * Repeats the static initializer's steps, so the state can be rebuilt after
     * staticSuperCleaningRoutine.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("b");
        new AppState();
        noKey = -100;
        keyCode = -100;
        gameAction = noKey;
        leftSoftKeys = new int[]{-6, 21, -21};
        rightSoftKeys = new int[]{-7, 22, -22};
    }

    /**
     * Once this runs, asking for 32, 64 or 128 reaches the null soft-key tables, so
     * staticClinitSuperClone must run again before the next query.
     */
    public static void staticSuperCleaningRoutine() {
        noKey = 0;
        keyCode = 0;
        gameAction = 0;
        leftSoftKeys = null;
        rightSoftKeys = null;
    }
}
