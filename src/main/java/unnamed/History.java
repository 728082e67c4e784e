/*
 * Computes the box style of one page element from a list of CSS declarations: margins, padding,
 * height, colours and a background image. The constructor sets defaults, copies text colour and
 * font size from a parent box, and then lets parseDeclarations overwrite whatever the declarations
 * name. Later declarations therefore win over earlier ones and over the parent. Background images
 * are fetched through the owning FontStyle's loadImage, which resolves the URL against the current
 * page and caches the image.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class History {
    int marginTop, marginBottom, marginLeft, marginRight, height,
            backgroundColor, color, paddingTop, paddingBottom, paddingLeft,
            paddingRight;
    /**
     * Only the default or the parent sets this; no declaration changes it.
     */
    private int fontSize;
    Image backgroundImage;
    private FontStyle browser;

    static {
        CalraRel.classLoaded("n");
    }

    /**
     * With null styles the box keeps the defaults and the inherited values.
     */
    public History(final Vector styles, final History parent,
            final FontStyle browser) {
        this.browser = browser;
        marginTop = 0;
        marginBottom = 0;
        marginLeft = 0;
        marginRight = 0;
        height = 0;
        backgroundColor = 0xFFFFFF;
        color = 0;
        paddingTop = 0;
        paddingBottom = 1;
        paddingLeft = 0;
        paddingRight = 1;
        fontSize = 12;
        backgroundImage = null;
        if (parent != null) {
            color = parent.color;
            fontSize = parent.fontSize;
        }
        if (styles != null) {
            parseDeclarations(styles);
        }
    }

    /**
     * Each declaration is expected as "name:value;", and its last character is dropped. For
     * example, "margin-top:4px;" gives "4px" and then 4. A non-numeric value for a numeric
     * property throws NumberFormatException out of the constructor.
     */
    private void parseDeclarations(final Vector declarations) {
        final int count = declarations.size();
        for (int i = 0; i < count; ++i) {
            final String decl =
                    (String) declarations.elementAt(i);
            // A declaration with no colon is skipped.
            final int colonIndex = decl.indexOf(':');
            if (colonIndex == -1) {
                continue;
            }
            final String property =
                    decl.substring(0, colonIndex).toLowerCase();
            String value =
                    decl.substring(colonIndex + 1, decl.length() - 1);
            // Removing "#" and "px" lets "#ff0000" be parsed in base 16 and "4px" in base 10.
            value = TextUtils.replaceString(value, "#", "");
            value = TextUtils.replaceString(value, "px", "");
            if (property.equals("margin")) {
                final int margin = Integer.parseInt(value);
                marginTop = margin;
                marginBottom = margin;
                marginLeft = margin;
                marginRight = margin;
            } else if (property.equals("margin-top")) {
                marginTop = Integer.parseInt(value);
            } else if (property.equals("margin-bottom")) {
                marginBottom = Integer.parseInt(value);
            } else if (property.equals("margin-left")) {
                marginLeft = Integer.parseInt(value);
            } else if (property.equals("margin-right")) {
                marginRight = Integer.parseInt(value);
            } else if (property.equals("width")) {
                // Width parsed but not stored
                Integer.parseInt(value);
            } else if (property.equals("height")) {
                height = Integer.parseInt(value);
            } else if (property.equals("background-color")) {
                backgroundColor = Integer.parseInt(value, 16);
            } else if (property.equals("color")) {
                try {
                    color = Integer.parseInt(value, 16);
                } catch (final Exception e) {
                    // A value that is not hex, such as a colour name, goes to
                    // TextUtils.parseColor.
                    color = TextUtils.parseColor(value);
                }
            } else if (property.equals("padding")) {
                final int pad = Integer.parseInt(value);
                paddingTop = pad;
                paddingBottom = pad;
                paddingLeft = pad;
                paddingRight = pad;
            } else if (property.equals("padding-top")) {
                paddingTop = Integer.parseInt(value);
            } else if (property.equals("padding-bottom")) {
                paddingBottom = Integer.parseInt(value);
            } else if (property.equals("padding-left")) {
                paddingLeft = Integer.parseInt(value);
            } else if (property.equals("padding-right")) {
                paddingRight = Integer.parseInt(value);
            } else if (!property.equals("text-align")) {
                if (!property.equals("float")) {
                    if (property.equals("background-image")) {
                        if (!value.equals("")) {
                            String imageUrl =
                                    TextUtils.replaceString(value,
                                            "url", "");
                            imageUrl =
                                    TextUtils.replaceString(imageUrl,
                                            "(", "");
                            imageUrl =
                                    TextUtils.replaceString(imageUrl,
                                            ")", "");
                            // "url(../img/bg.png)" becomes "img/bg.png"; every "../" is removed,
                            // so the path resolves against the current page's base.
                            imageUrl =
                                    TextUtils.replaceString(imageUrl,
                                            "../", "");
                            if (!imageUrl.equals("")) {
                                backgroundImage =
                                        browser.loadImage(imageUrl);
                            }
                        }
                    }
                }
            }
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("n");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
