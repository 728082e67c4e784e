package unnamed;

import org.kxml2.wap.wml.Wml;

/**
 * The WML tag tokens, by the tag code that WbxmlDecoder keeps in XmlNode.nameId.
 */
final class TagNames {
    private TagNames() {
    }

    static String nameOf(int tagCode) {
        // Tag codes 0 to 4 are WBXML global tokens, so code 5 is index 0; codes outside the table
        // give null.
        return WbxmlTables.entry(Wml.TAG_TABLE, tagCode - 5);
    }
}
