/*
 * Holds one menu icon and the place where Screen draws it; Screen sets posX and posY after
 * construction, since the constructor stores only the image.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

final class MenuItem {
    int posX;
    int posY;
    Image icon;

    static {
        CalraRel.classLoaded("f");
    }

    public MenuItem(Screen screen, Image image, int typeIndex) {
        image.getWidth();
        image.getHeight();
        this.icon = image;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("f");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
