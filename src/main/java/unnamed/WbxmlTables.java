package unnamed;

import org.kxml2.wap.Wbxml;
import org.kxml2.wap.wml.Wml;

/**
 * The WBXML global tokens and the WML token tables that WbxmlDecoder reads compiled pages with.
 */
final class WbxmlTables {
    private WbxmlTables() {
    }

    /** The Java charset name for an IANA MIBenum, or null when it is not known here. */
    static String charsetName(int mib) {
        // Only these six MIBenums are mapped; any other, including 0 for an unknown charset, gives
        // null.
        switch (mib) {
            case 106:
                return "UTF-8";
            case 4:
                return "ISO-8859-1";
            case 3:
                return "US-ASCII";
            case 113:
                return "GBK";
            case 2025:
                return "GB2312";
            case 1015:
                return "UTF-16";
            default:
                return null;
        }
    }

    /** ENTITY, STR_I, LITERAL, EXT_I_0..2, EXT_T_0..2 and STR_T: the tokens whose data follows. */
    static boolean hasData(int token) {
        // Each range relies on the kxml2 constants being consecutive: 2 to 4, 0x40 to 0x42 and
        // 0x80 to 0x83.
        return (token >= Wbxml.ENTITY && token <= Wbxml.LITERAL)
                || (token >= Wbxml.EXT_I_0 && token <= Wbxml.EXT_I_2)
                || (token >= Wbxml.EXT_T_0 && token <= Wbxml.STR_T);
    }

    static boolean isGlobalToken(int token) {
        // Masking off the top two bits catches each global block at once; for example, 0xC3 & 0x3F
        // = 3.
        return (token & 0x3F) <= 4;
    }

    /** The attribute name of an attribute-start token, or null for an unused token. */
    static String attributeName(int token) {
        String start = attributeStart(token);
        int eq = start == null ? -1 : start.indexOf('=');
        // For an entry "x=y" the name is "x"; an entry without '=' is the whole name.
        return eq < 0 ? start : start.substring(0, eq);
    }

    /** The start of the value that an attribute-start token carries, or null when it has none. */
    static String attributePrefix(int token) {
        String start = attributeStart(token);
        int eq = start == null ? -1 : start.indexOf('=');
        return eq < 0 ? null : start.substring(eq + 1);
    }

    static String valueToken(int token) {
        // Attribute values are codes from 0x80 up, and 0x80 to 0x84 are global, so 0x85 is index
        // 0.
        return entry(Wml.ATTR_VALUE_TABLE, token - 0x85);
    }

    private static String attributeStart(int token) {
        // As with tag codes, 0 to 4 are global, so attribute-start code 5 is index 0.
        return entry(Wml.ATTR_START_TABLE, token - 5);
    }

    static String entry(String[] table, int index) {
        // Any index outside the table, negative ones included, gives null instead of throwing.
        return index >= 0 && index < table.length ? table[index] : null;
    }
}
