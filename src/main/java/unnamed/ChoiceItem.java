package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 Representation of wml selects
*/

public final class ChoiceItem extends FormItem implements NamedValue {
  static {
    CalraRel.classLoaded("ad");
  }

  private String title;
  private String displayValue;
  private int maxWidth = 100;

  //to store the values of the options
  private Vector optionValues = new Vector();

  //to store the texts of the options, as shown
  public  Vector optionTexts = new Vector();

  //to store the states of the element if it is a multiple select
  private Vector checked;

  //the owner of this element
  private FontStyle owner;

  //the current selected index in the options
  private int selectedOption;


	/**
	 creates this current selection item
	 @param linkIndex is the index of its link
	 @param row is the line it is laid out on
	 @param elementtype is the element type; 6 is a multiple select
	 @param owner
	*/
  public ChoiceItem(int linkIndex, int row, byte elementtype, FontStyle owner) {
    super(true, linkIndex, row, elementtype);
    this.owner = owner;
    // Only kind 6, a multiple select, has a checked vector; the methods that use checked rely on
    // this.
    if (elementtype == 6) {
      checked = new Vector();
    }
    height = owner.lineHeight;
  }

	/**
	 sets title attribute

	 @param title title of the element
	*/
  public final void setTitle(String title) {
    this.title = title;
  }

	/**
	 @returns name of the element
	*/
  public final String getName() {
    return title;
  }

	/**
	 Appends this current selection item.
	 @param value  is the value of item option
	 @param text   is the text of item option
	 @param ischeck is true if this is checked
	*/
  public final void append(String value, String text, boolean ischeck) {
    //Add the value and text to their vector
    optionValues.addElement(value);
    optionTexts.addElement(text);

    //MAJ of the width if necessary
    int sw = owner.stringWidth(text);
    if ( sw > width) {
      if ((sw + 24) > maxWidth)
        width = maxWidth;
      else
        width = sw + 24;
    }

    //Handling of the type
    if (kind == 6) {             //MULTIPLE
      checked.addElement( new Boolean( ischeck ) );
      if (ischeck) {
        selectedOption = checked.size() - 1;
        displayValue = (String)optionTexts.elementAt( selectedOption );
        if ( owner.stringWidth(displayValue) > maxWidth ) {
          displayValue = TextUtils.truncateToWidth(displayValue, maxWidth);
        }
      }
    } else {          //SELECT
      // The first option added to a single select becomes selected by default, and a later option
      // marked checked replaces it.
      if ( optionValues.size() == 1 )
        setValue( String.valueOf( optionValues.size() - 1 ) );
      if (ischeck) {
        setValue( String.valueOf( optionValues.size() - 1 ) );
      }
    }
  }

  /**
   Toggles state for multiple select boxes.
   @param index the option to toggle
   */
  public final void toggle(int index) {
    if (kind == 6 && checked.size() > index 
        && index >= 0) {                              
      boolean b = ((Boolean)checked.elementAt(index)).booleanValue();
      checked.setElementAt( new Boolean(!b), index );   
    }
  }

 /**
   Returns whether boxes for multiple select elements is checked or not.
   @param index
   */
  public final boolean isChecked(int index) {
    if ( index >= 0 && index < checked.size() )
      return ((Boolean)checked.elementAt(index)).booleanValue();
    return false;
  }

  /**
   * For a multiple select, shows the first checked value, or nothing if none is checked.
   */
  public final void updateDisplay () {
    if (kind != 6) {
      return;
    }

    for (int i = 0; i < checked.size(); i++) {
      boolean b = ((Boolean)checked.elementAt(i)).booleanValue();
      if (b) {
        selectedOption = i;
        displayValue = (String)optionTexts.elementAt( selectedOption );
        if ( owner.stringWidth(displayValue) > maxWidth)
          displayValue = TextUtils.truncateToWidth( displayValue, maxWidth);
        return;
      }
    }
    selectedOption = 0;
    displayValue = null;
  }

	/**
	 Lets you set the value for the option to be selected
	 @param value index of the option as a decimal string;
	 ignored for a multiple select
	*/
  public final void setValue(String value) {

    if ( kind != 6) {
      // The value is an index, not a label. A non-numeric string throws NumberFormatException, and
      // an index beyond the options throws ArrayIndexOutOfBoundsException.
      selectedOption = Integer.parseInt(value);
      displayValue = (String)optionTexts.elementAt( selectedOption );
      if ( owner.stringWidth(displayValue) > maxWidth )
        displayValue = TextUtils.truncateToWidth(displayValue, maxWidth);
    }
  }

	/**
	 retrieves select information

	 @returns the value of the selected option, or the checked values
	 separated by commas for a multiple select; null when there are no options
	*/
  public final String getValue() {
   if ( optionValues.size() == 0 )
     return null;

    // Values are joined with commas and no spaces; the result is null when nothing is checked.
    if ( kind == 6 ) {
      String result = null;
      for ( int i = 0; i < checked.size(); i++ ) {
        if ( ( (Boolean)checked.elementAt(i) ).booleanValue() ) {
          if ( result == null )
            result = (String)optionValues.elementAt(i);
          else
            result = result + ',' + (String)optionValues.elementAt(i);
        }
      }
      return result;
    }
    return (String)optionValues.elementAt( selectedOption );
  }

  /**
   * Returns maxWidth, which is 100 unless changed.
   */
  public final int getMaxLength() {
    return maxWidth;
  }

	/**
	 @returns the preferred height
	*/
  public final int getPreferredHeight() {
    // Two extra pixels make room for the border drawn by drawRect, which extends one pixel past
    // the width and height.
    return height + 2;
  }

	/**
	 paints the element
	 @param ycoor y coordinate for painting
	 @param highlight which element should be in highlighted state
	 @param g is graphics to paint on (preconfigured for after element)
	*/
  public final void paint(int ycoor, int highlight, Graphics g) {
    if (linkIndex == highlight) {
      g.setColor(0xFF);
      g.fillRect(left, ycoor, width, height);
      g.setColor(0xFFFFFF);
    } else {
      g.setColor(0xFFFFFF);
      g.fillRect(left, ycoor, width, height);
      g.setColor(0);
    }

    //Draw the little triangle on the right side of the box
    g.drawString("\u25BC", left+width-1, ycoor, Graphics.TOP | Graphics.RIGHT);
    g.drawRect(left, ycoor, width, height);

    // draw the shown text
    if (displayValue != null) {
      g.drawString(displayValue, left+7, ycoor, Graphics.TOP | Graphics.LEFT);
    }
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("ad");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
