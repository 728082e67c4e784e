/*
 * Decodes a WBXML document held in a byte array into a tree of XmlNode objects and returns the
 * tree as text, or null when the input is empty or holds no element. parse reads the header
 * (version byte, public identifier, charset, string table) and then walks the token bytes with two
 * pieces of state. pendingToken marks a global token whose inline data is still being read, and
 * state is 1 while reading content and 2 while reading a tag's attributes. Open elements are kept
 * on a stack, and text collects in textBuffer until an element boundary turns it into a text node.
 * The parse state is reset at the start of each call.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Stack;

import org.kxml2.wap.Wbxml;

import calrarel.CalraRel;

public final class WbxmlDecoder {
    /**
     * String table from the header; it is replaced only when a document has a non-empty table.
     */
    private byte[] stringTable;
    /**
     * Collects the bytes of a multi-byte integer until its final byte arrives.
     */
    private ByteArrayOutputStream rawBuffer;
    private ByteArrayOutputStream textBuffer;
    /**
     * Global token whose inline data is still being read, or -1.
     */
    private int pendingToken;
    /**
     * Attribute start code whose value is still being gathered, or -1.
     */
    private int attrCode;
    private XmlNode root;
    private Stack stack;
    private int state;
    /**
     * Charset number from the header; 1015 sends readText to its UTF-16 conversion.
     */
    private int charsetCode;
    private String encoding;

    static {
        CalraRel.classLoaded("ag");
    }

    public final String parse(byte[] data) throws IOException {
        if (data == null || data.length == 0) {
            return null;
        }

        int pos;
        byte b;
        String tagStr;
        // Nothing of an earlier document, perhaps cut off, is carried into this one.
        this.root = null;
        this.stack.removeAllElements();
        this.state = 1;
        this.pendingToken = -1;
        this.attrCode = -1;
        this.textBuffer.reset();
        this.rawBuffer.reset();

        // public identifier, read and skipped
        for (pos = 1;
             (b = data[pos++]) != 0 && (b >> 7 & 1) != 0; ) {
            this.rawBuffer.write(b);
        }
        this.rawBuffer.write(b);
        this.rawBuffer.toByteArray();
        this.rawBuffer.reset();

        // Charset, as a multi-byte integer: bytes with the high bit set are collected, and the
        // first byte with it clear, or a zero, ends the number and is kept as its last byte.
        for (;
             (b = data[pos++]) != 0 && (b >> 7 & 1) != 0; ) {
            this.rawBuffer.write(b);
        }
        this.rawBuffer.write(b);
        byte[] verData = this.rawBuffer.toByteArray();
        this.charsetCode = readMultiByteInt(verData);
        this.rawBuffer.reset();
        // charsetName maps the number to an encoding name; when it returns null, the platform's
        // microedition.encoding property is used instead.
        this.encoding = WbxmlTables.charsetName(this.charsetCode);
        if (this.encoding == null) {
            this.encoding = System.getProperty("microedition.encoding");
        }
        for (;
             (b = data[pos++]) != 0 && (b >> 7 & 1) != 0; ) {
            this.rawBuffer.write(b);
        }
        this.rawBuffer.write(b);
        byte[] strTabLenData = this.rawBuffer.toByteArray();
        int strTabLen = readMultiByteInt(strTabLenData);
        this.rawBuffer.reset();
        // A table length that is negative or larger than the bytes left is rejected with
        // IOException before anything is copied.
        if (strTabLen < 0 || strTabLen > data.length - pos) {
            throw new IOException("Invalid string table length: " + strTabLen);
        }
        if (strTabLen != 0) {
            this.stringTable = new byte[strTabLen];
            System.arraycopy(data, pos, this.stringTable, 0, this.stringTable.length);
            pos += strTabLen;
        } else {
            pos += strTabLen;
        }

        for (int i = pos; i < data.length; ++i) {
            int token;
            // Java bytes are signed, so negative values are shifted back into 0 to 255.
            if ((token = data[i]) < 0) {
                token += 256;
            }
            // While a data-carrying token is pending, each byte feeds that token's data and is not
            // read as a token; each case continues the loop until its data ends.
            if (this.pendingToken != -1) {
                switch (this.pendingToken) {
                    // Inline string: bytes go into textBuffer until the zero terminator.
                    case Wbxml.STR_I:
                        if (token != 0) {
                            this.textBuffer.write(token);
                        } else {
                            this.pendingToken = -1;
                        }
                        continue;
                    // Entity and literal arguments are multi-byte integers that are read and
                    // discarded; the first byte with the high bit clear ends them.
                    case Wbxml.ENTITY:
                    case Wbxml.LITERAL:
                        if ((token & 0xFF) >> 7 == 0) {
                            this.pendingToken = -1;
                        }
                        continue;
                    // On the closing zero, everything in textBuffer, including text gathered
                    // before the extension, is read and written back wrapped as $(...).
                    case Wbxml.EXT_I_0:
                    case Wbxml.EXT_I_1:
                    case Wbxml.EXT_I_2:
                        if (token == 0) {
                            String varString = readText();
                            this.textBuffer.reset();
                            this.textBuffer.write(("$(" + varString + ")").getBytes());
                            this.pendingToken = -1;
                        } else {
                            this.textBuffer.write(token);
                        }
                        continue;
                    // The string-table index is rebuilt from rawBuffer and the string is added as
                    // $(string); an index outside the table adds $(null).
                    case Wbxml.EXT_T_0:
                    case Wbxml.EXT_T_1:
                    case Wbxml.EXT_T_2:
                        this.rawBuffer.write(token);
                        if ((token & 0xFF) >> 7 == 0) {
                            int idx = readMultiByteInt(this.rawBuffer.toByteArray());
                            tagStr = readStringAt(idx);
                            this.textBuffer.write(("$(" + tagStr + ")").getBytes());
                            this.rawBuffer.reset();
                            this.pendingToken = -1;
                        }
                        continue;
                    // Same index decoding, but the string is added as it is, and an index outside
                    // the table adds nothing.
                    case Wbxml.STR_T:
                        this.rawBuffer.write(token);
                        if ((token & 0xFF) >> 7 == 0) {
                            int idx = readMultiByteInt(this.rawBuffer.toByteArray());
                            tagStr = readStringAt(idx);
                            if (tagStr != null) {
                                this.textBuffer.write(tagStr.getBytes());
                            }
                            this.rawBuffer.reset();
                            this.pendingToken = -1;
                        }
                        continue;
                }
            } else {
                // hasData marks tokens followed by inline data, which the pending branch above
                // reads.
                if (WbxmlTables.hasData(token)) {
                    this.pendingToken = token;
                    continue;
                }
                // Any other global token is skipped alone; END is the only global token that
                // reaches the state switch.
                if (WbxmlTables.isGlobalToken(token) && token != Wbxml.END) {
                    continue;
                }
                XmlNode parent;
                XmlNode child;
                switch (this.state) {
                    case 1:
                        // END in content closes the innermost open element: pending text becomes
                        // its last child before it is popped. An END with nothing open is ignored.
                        if (token == Wbxml.END) {
                            if (this.stack.size() != 0) {
                                XmlNode top = (XmlNode) this.stack.peek();
                                XmlNode txt;
                                if (this.textBuffer.size() > 0) {
                                    txt = new XmlNode(1);
                                    txt.text = readText();
                                    top.addChild(txt);
                                    this.textBuffer.reset();
                                }
                                this.stack.pop();
                            }
                        } else {
                            // In a tag byte, bit 7 says attributes follow, bit 6 says content
                            // follows and the low six bits are the tag code; e.g. 0xC5 gives
                            // attributes, content and code 5.
                            XmlNode newNode = new XmlNode(2);
                            newNode.hasAttributes = (token >> 7 & 1) == 1;
                            newNode.hasChildren = (token >> 6 & 1) == 1;
                            newNode.nameId = token & 63;
                            child = newNode;
                            if (this.stack.size() > 0) {
                                parent = (XmlNode) this.stack.peek();
                                XmlNode txt;
                                // Text read before this tag is attached to the parent first, so
                                // children keep document order.
                                if (this.textBuffer.size() > 0) {
                                    txt = new XmlNode(1);
                                    txt.text = readText();
                                    parent.addChild(txt);
                                    this.textBuffer.reset();
                                }
                                parent.addChild(child);
                            } else {
                                // With nothing open, the new element becomes root; a later
                                // top-level element replaces it.
                                this.root = child;
                            }
                            if (child.hasAttributes) {
                                this.state = 2;
                            }
                            // An element is pushed only if an END will close it, for its attribute
                            // list or its content; an element with neither stays off the stack.
                            if (child.hasAttributes || child.hasChildren) {
                                this.stack.addElement(child);
                            }
                        }
                        continue;
                    case 2:
                        // Value tokens above 128 that come before any attribute start are dropped.
                        if (this.attrCode != -1 || token <= 128) {
                            if (this.stack.size() > 0) {
                                parent = (XmlNode) this.stack.peek();
                                // END closes the attribute list: the last attribute is stored and
                                // state returns to content. An element without content is popped
                                // here, because no other END will come for it.
                                if (token == Wbxml.END) {
                                    addPendingAttribute(parent);
                                    this.state = 1;
                                    this.attrCode = -1;
                                    this.textBuffer.reset();
                                    if (!parent.hasChildren) {
                                        this.stack.pop();
                                    }
                                } else if (token < 128) {
                                    if (this.attrCode != -1) {
                                        addPendingAttribute(parent);
                                    }
                                    this.attrCode = token;
                                    this.textBuffer.reset();
                                } else {
                                    // A value token adds its table string to the current value.
                                    String value = WbxmlTables.valueToken(token);
                                    this.textBuffer.write(value.getBytes());
                                }
                            }
                        }
                }
            }
        }

        // Elements still open at the end are already linked into the tree, so they appear in the
        // result.
        return this.root == null ? null : this.root.toString();
    }

    // Adds the attribute that attrCode began, with the value text read since; an attribute without
    // a name in the table is dropped.
    private void addPendingAttribute(XmlNode parent) {
        String name = WbxmlTables.attributeName(this.attrCode);
        // The table's prefix for this attribute code goes before the gathered value text, or
        // nothing when the table has none.
        String prefix = WbxmlTables.attributePrefix(this.attrCode);
        if (prefix == null) {
            prefix = "";
        }
        String value = prefix + readText();
        if (name != null) {
            parent.addAttribute(name, value);
        }
    }

    /**
     * Returns the zero-terminated string that starts at index in the string table, or null when
     * there is no table or the index is outside it; a string without a terminator runs to the end
     * of the table.
     */
    private String readStringAt(int index) {
        if (this.stringTable != null && index < this.stringTable.length && index >= 0) {
            int end = index;
            while (end < this.stringTable.length && this.stringTable[end] != 0) {
                ++end;
            }
            // The string's bytes are decoded together, in the page's charset.
            try {
                return new String(this.stringTable, index, end - index, this.encoding);
            } catch (Exception e) {
                return new String(this.stringTable, index, end - index);
            }
        } else {
            return null;
        }
    }

    /**
     * True for the last byte of a multi-byte integer, the one whose high bit is clear.
     */
    private static boolean isFinalByte(int b) {
        return (b >> 7 & 1) == 0;
    }

    // multi-byte integer: 7 bits per byte, high bit set on all but the last byte
    private static int readMultiByteInt(byte[] data) {
        if (data == null || data.length == 0) {
            return -1;
        }
        int result = 0;

        for (int i = 0; i < data.length; ++i) {
            // Each byte adds seven bits at the bottom: bytes 0x81 0x20 give (1 << 7) | 0x20 = 160.
            // Bytes after the first final byte are ignored.
            result = result << 7 | data[i] & 127;
            if (isFinalByte(data[i])) {
                break;
            }
        }

        return result;
    }

    /**
     * Decodes textBuffer without clearing it, so callers reset it themselves. Charset 1015 takes
     * the UTF-16 conversion, any other charset uses encoding, and any failure falls back to the
     * platform default.
     */
    private String readText() {
        byte[] stringData = this.textBuffer.toByteArray();

        try {
            if (this.charsetCode == 1015) {
                // UTF-16 big-endian to UTF-8, byte order marks skipped
                int i = 0;
                byte[] temp;
                if (stringData == null) {
                    temp = null;
                } else {
                    // Four output bytes per input byte is more than the three bytes that each
                    // two-byte unit can need.
                    temp = new byte[stringData.length << 2];
                    int len = stringData.length;
                    // An odd trailing byte is dropped.
                    if ((len & 1) == 1) {
                        --len;
                    }

                    int j = 0;

                    for (i = 0; i < len; i += 2) {
                        int byte1 = stringData[i] & 255;
                        int byte2 = stringData[i + 1] & 255;
                        // The pair FE FF is dropped wherever it falls, not only at the start.
                        if (byte1 != 254 || byte2 != 255) {
                            // Units up to 0x7F become one byte, up to 0x7FF two and the rest
                            // three; e.g. 0x4E2D gives E4 B8 AD.
                            if (byte1 == 0 && byte2 <= 127) {
                                temp[j++] = (byte) byte2;
                            } else if (byte1 < 8) {
                                int char2 = 192 | (byte1 & 7) << 2 | (byte2 & 192) >> 6;
                                int char3 = 128 | byte2 & 63;
                                temp[j] = (byte) char2;
                                temp[j + 1] = (byte) char3;
                                j += 2;
                            } else {
                                temp[j] = (byte) (224 | byte1 >> 4 & 15);
                                temp[j + 1] = (byte) (128 | (byte1 & 15) << 2 | byte2 >> 6);
                                temp[j + 2] = (byte) (128 | byte2 & 63);
                                j += 3;
                            }
                        }
                    }

                    // The output is cut to the bytes actually written.
                    byte[] tempx = new byte[j];
                    System.arraycopy(temp, 0, tempx, 0, j);
                    temp = tempx;
                }

                stringData = temp;
                return new String(stringData, "UTF-8");
            } else {
                return new String(stringData, this.encoding);
            }
        } catch (Exception e) {
            return new String(stringData);
        }
    }

    /**
     * Encoding chosen by the last parse, or null before any parse has read a header.
     */
    public final String getEncoding() {
        return this.encoding;
    }

    public WbxmlDecoder() {
        this.stringTable = null;
        this.rawBuffer = new ByteArrayOutputStream();
        this.textBuffer = new ByteArrayOutputStream();
        this.pendingToken = -1;
        this.attrCode = -1;
        this.root = null;
        this.stack = new Stack();
        this.state = 1;
        this.charsetCode = -1;
        this.encoding = null;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ag");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
