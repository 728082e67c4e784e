package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 Representation of a wap image
*/

public final class ImageItem extends FormItem {
  private Image image;
  private String text;
  private FontStyle owner;

  static {
    CalraRel.classLoaded("aa");
  }

  public ImageItem( boolean focusable, int linkIndex, int row, FontStyle owner ) {
    super( focusable, linkIndex, row, (byte) 1 );
    this.owner = owner; 
  }

	/**
	 @returns the preferred height
	*/
  public final int getPreferredHeight() {
    // When replacement text is set, the item's height becomes one line of the owner's font instead
    // of the image height.
    return text != null ? owner.lineHeight : height;
  }

	/**
	 @param image the image to be displayed in the item
	*/
  public final void setImage( Image image ) {
    this.image = image;
    this.text  = null;
    // Width and height follow the image, and an image set afterwards clears any replacement text.
    this.width = image.getWidth();
    this.height = image.getHeight();
  }

	/**
	 @param text the text which has replaced image
	*/
  public final void setText(String text) {
    this.text = text;
  }

	/**
	 displays image element
	 @param y is vertical location for drawing
	 @param highlight is element number that has focus
	 @param g is graphics to paint on (preconfigured for item)
	*/
  public final void paint(int y, int highlight, Graphics g) {
    if ( text!= null ) {
      g.drawString( text, left, y, Graphics.TOP | Graphics.LEFT );
      return;
    }

    // Only a focused item draws a one-pixel blue frame around the image, hence the offsets of -1
    // and +2.
    if ( focusable && linkIndex == highlight ) {
      g.setColor(0xff); 
      g.fillRect(left-1, y-1, width+2, height+2);
    }
    g.drawImage(image, left, y, Graphics.TOP | Graphics.LEFT);
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("aa");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
