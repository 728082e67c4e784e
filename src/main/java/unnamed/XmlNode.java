/*
 * Node of an XML tree holding a tag id, a name-to-value attribute table and a growing child array;
 * toString writes the subtree back as newline-separated markup, and nodes of type 1 print only
 * their text.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import calrarel.CalraRel;

/**
 XML node
*/

public final class XmlNode {
  static {
    CalraRel.classLoaded("ae");
  }

  // 1 marks a text node
  private int nodeType      = 2;
  private Hashtable attributes = new Hashtable();
  private XmlNode[] children   = null;
  /**
   * toString relies on these flags rather than the table and array, so hasChildren must stay false
   * until a child has been added.
   */
  boolean hasAttributes = false;
  boolean hasChildren   = false;
  String  text          = "text";
  int nameId        = -1;

  public XmlNode(int nodeType) {
    this.nodeType = nodeType;
  }

  final void addChild(XmlNode child) {
    if (child == null) {
      return;
    }
    // The array grows by exactly one slot per child, copying the existing ones each time.
    if (children == null) {
      children         = new XmlNode[1];
      children[0] = child;
      return;
    }
    XmlNode[] newarray = new XmlNode[children.length+1];
    System.arraycopy(children, 0, newarray, 0, children.length);
    newarray[newarray.length-1] = child;
    children = newarray;
  }

  final void addAttribute(String attrname, String attrvalue) {
    // Null names or values are dropped, and a repeated name replaces the earlier value.
    if (attrname == null || attrvalue == null) return;
    attributes.put(attrname, attrvalue);
  }

  public final String toString() {
    if( nodeType == 1 ) return text + "\n";

    String str = "";
    str += "<" + TagNames.nameOf(nameId);

    if ( hasAttributes || hasChildren) {
      if ( hasAttributes ) {
        // Attributes come out in Hashtable order, not insertion order; each is written as a space,
        // the name, = and the quoted value plus a trailing space, so an attribute id of x on a
        // node named card gives <card id="x" >.
        Enumeration keys = attributes.keys();
        while (keys.hasMoreElements()) {
          String key = (String) keys.nextElement();
          String value = (String) attributes.get(key);
          str = str + " " + key;
          str = str + "=";
          str = str + "\"" + value + "\" ";
        }
      }

      if (hasChildren) {
        str = str + ">\n";
      } else {
        str = str + "/>\n";
      }


      if ( hasChildren ) {
        for (int i = 0; i < children.length; i++) {
          str += children[i].toString();
        }
        str += "</" + TagNames.nameOf(nameId) + ">\n";
      }
    }
    else
      str += "/>\n";

    return str;
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("ae");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
