/*
 * Static text helpers built around a markup reader and a small screen. readTokens turns a reader's
 * lines into tag and text tokens, reading through readLine. decodeHexEntities turns hex character
 * references into characters through decodeUnicodeEscapes. wrapText and truncateToWidth measure
 * with the shared static font, which must be set before they run and is cleared by
 * staticSuperCleaningRoutine. The remaining methods replace substrings, parse colours, derive a
 * URL's base and percent-encode form values.
 */
package unnamed;

import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import calrarel.CalraRel;

public final class TextUtils {
	/**
	 * Read by findWrapIndex and truncateToWidth, and set to null by staticSuperCleaningRoutine.
	 */
	static Font font;

	private static final String HEX_DIGITS = "0123456789ABCDEF";

	static {
		CalraRel.classLoaded("u");
	}

	/**
	 * Makes each "<...>" its own element and the text between tags another; text over several
	 * lines is joined with one space. Lines "a <b>c" then "d" give "a ", "<b>" and "c d", and a
	 * tag split as "<a" then "b>" gives "<a b>".
	 */
	public static Vector readTokens(InputStreamReader input) {
		Vector ret = new Vector(32);
		String buf = "";
		String line = "";
		while ((line = readLine(input)) != null) {

			// trim the line
			line = line.trim();

			// don't process empty lines
			if (line.length() == 0) {
				continue;
			}

			// we are still pieceing together a line
			if (buf.length() > 0) {
				buf += " ";
			}
			// any tags to start with?
			int end = 0;
			int start = 0;
			// Runs at least once, then again while any '<' or '>' is left in the line.
			do {
				// open tags
				if ((start = line.indexOf("<")) != -1) {
					// Text before the '<' is added to the pending buffer and emitted only if the
					// result is non-empty.
					if ((buf += line.substring(0, start)).length() > 0) {
						ret.addElement(buf);
					}
					buf = "<";
					line = line.substring(start + 1);
				}
				// closed tags
				if ((end = line.indexOf(">")) != -1) {
					if ((buf += line.substring(0, end + 1)).length() > 0) {
						ret.addElement(buf);
					}
					// reset the buffer, offset the line
					buf = "";
					line = line.substring(end + 1);
				}
				// any more?
			} while (line.indexOf("<") != -1 || line.indexOf(">") != -1);

			buf += line;
		}

		if (buf.length() > 0) {
			ret.addElement(buf);
		}

		return ret;
	}

	/**
	 * Drops every '\r' and stops at '\n'. Returns null only when the stream ends before any
	 * character is read, and "" for an empty line. A read exception just ends the line.
	 */
	public static String readLine(InputStreamReader reader) {
		StringBuffer buffer = new StringBuffer();
		int d = -1;
		try {
			while ((d = reader.read()) != -1) {
				char c = (char) d;
				if (c == '\n') {
					break;
				}
				if (c != '\r') {
					buffer.append(c);
				}
			}
		} catch (Exception exception) {
		}
		if (buffer.length() == 0) {
			if (d == -1) {
				return null;
			}
			return "";
		}
		return buffer.toString();
	}

	/**
	 * Repeats until no "&#x" remains. It stops early when one has no ';' after it.
	 */
	public static String decodeHexEntities(String target) {
		// pull out all of the unicode hex values
		int position = 0;
		int endPosition = 0;
		String hexVal = "";
		while ((position = target.indexOf("&#x")) != -1) {
			endPosition = position;
			int length = target.length();
			for (int i = position; i < length; i++) {
				if (target.charAt(i) == ';') {
					endPosition = i;
					break;
				}
			}
			if (endPosition == position) {
				break;
			}
			// The "\\n" prefix is a two-character escape that decodeUnicodeEscapes skips; only the
			// next four hex digits are read, and fewer are padded with zeros, so "&#x41;" becomes "A".
			hexVal = target.substring(position + 3, endPosition);
			hexVal = "\\n" + "0000".substring(Math.min(hexVal.length(), 4)) + hexVal;
			hexVal = decodeUnicodeEscapes(hexVal);
			target = target.substring(0, position) + hexVal + target.substring(endPosition + 1);
		}
		return target;
	}

	/**
	 * Copies characters, but at a backslash skips it, the next character and any run of 'u', then
	 * reads four hex digits as one character. With fewer than four left, the backslash is kept.
	 * Non-hex digits make Integer.parseInt throw.
	 */
	private static String decodeUnicodeEscapes(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer stringbuffer = new StringBuffer();
		for (int j = 0; j < s.length(); j++) {
			int val = s.charAt(j);
			if (val == '\\') {
				int startPos = j;
				// skip the backslash and the character after it
				j += 2;
				while (s.length() > j && s.charAt(j) == 'u') {
					j++;
				}
				if (s.length() >= j + 4) {
					String temp = s.substring(j, j + 4);
					val = Integer.parseInt(temp, 16);
					// The loop's j++ steps past the fourth digit.
					j += 3;
				} else {
					j = startPos;
				}
			}
			stringbuffer.append((char) val);
		}
		return stringbuffer.toString();
	}

	/**
	 * Each piece before findWrapIndex's cut point becomes a line, minus a trailing '\n'; what is
	 * left when it returns 0 is the last line. On an exception the lines so far are returned.
	 */
	public static Vector wrapText(String text, final int width) {
		Vector ret = new Vector();
		try {
			int idx = -1;
			while ((idx = findWrapIndex(text, width, false)) != 0) {
				String add = "";

				if (text.charAt(idx - 1) == '\n') {
					add = text.substring(0, idx - 1);
				} else {
					add = text.substring(0, idx);
				}
				ret.addElement(add);
				text = text.substring(idx, text.length());
			}
			ret.addElement(text);
		} catch (Exception err) {
			err.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns 0 when all the text fits with no '\n'. With 4-pixel characters and width 10, "abcd"
	 * returns 2, giving "ab" then "cd". A newline at k returns k+1, just past it. Even one
	 * too-wide first character returns 1, so every line takes at least one character.
	 */
	private static int findWrapIndex(String text, final int width, boolean flag) {
		int lastFit = 0;
		int lineWidth = 0;
		for (int k = 0; k < text.length(); k++) {
			if (text.charAt(k) == '\n') {
				if (k == 0) {
					return lastFit + 1;
				} else {
					return lastFit + 2;
				}
			}
			lineWidth += font.charWidth(text.charAt(k));
			if (lineWidth > width) {
				return lastFit + 1;
			}
			lastFit = k;
		}

		return 0;
	}

	/**
	 * Removes one character from the end until the text fits; if even the first character alone is
	 * too wide, returns "".
	 */
	public static String truncateToWidth(String text, int width) {
		int length = text.length();
		for (; font.stringWidth(text) > width; text = text.substring(0, length)) {
			if (--length == 0) {
				text = "";
				break;
			}
		}
		return text;
	}

	public static String replaceString(String target, String find, String replace) {
		String result = "";
		// If any argument is null, target is returned unchanged.
		if (target != null && find != null && replace != null) {
			String temp = "";
			String after = "";
			int position;
			// replaced text is not searched again
			while ((position = target.indexOf(find)) != -1) {
				temp = target.substring(0, position);
				after = target.substring(position + find.length());
				result = result + temp + replace;
				target = after;
			}
			return result + target;
		}
		return target;
	}

	/**
	 * Null or unparseable input gives 0xFFFFFF. A "#" and then a "0x" prefix are stripped before
	 * hex parsing, so "#ff8000" gives 0xFF8000.
	 */
	public static int parseColor(String colorName) {
		// explicitly handle null values
		if (colorName == null) {
			return 0xFFFFFF;
		}
		try {
			colorName = colorName.toLowerCase();

			if (colorName.equals("black")) {
				return 0x000000;
			} else if (colorName.equals("blue")) {
				return 0x000FFF;
			} else if (colorName.equals("cyan")) {
				return 0x00FFFF;
			} else if (colorName.equals("gray")) {
				return 0x808080;
			} else if (colorName.equals("green")) {
				return 0x00FF00;
			} else if (colorName.equals("magenta")) {
				return 0xFF00FF;
			} else if (colorName.equals("red")) {
				return 0xFF0000;
			} else if (colorName.equals("white")) {
				return 0xFFFFFF;
			} else if (colorName.equals("yellow")) {
				return 0xFFFF00;
			} else if (colorName.startsWith("#")) {
				if (colorName.length() > 1) {
					colorName = colorName.substring(1);
				}
			}

			// It's an integer value, return that
			if (colorName.startsWith("0x")) {
				if (colorName.length() > 2) {
					colorName = colorName.substring(2);
				}
			}
			return Integer.parseInt(colorName, 16);
		} catch (Exception e) {
			return 0xFFFFFF;
		}
	}

	public static String getBaseUrl(String url) {
		String fullUrl = url;
		if (url == null) {
			return "";
		}
		if (!fullUrl.startsWith("http://") && !fullUrl.startsWith("https://")) {
			fullUrl = "http://" + fullUrl;
		}
		int size = fullUrl.length();
		int i = size - 1;
		for (; i >= 0; i--) {
			if (fullUrl.charAt(i) == '/' || fullUrl.charAt(i) == '\\') {
				break;
			}
		}

		String result = fullUrl.substring(0, i + 1);
		if (result.equals("http://") || result.equals("https://")) {
			result = url + "/";
		}
		return result;
	}

	/**
	 * Percent-encodes a form value in UTF-8, so that '&', '=', spaces and other characters stay
	 * part of the value. A null value stays null.
	 */
	public static String urlEncode(String value) {
		if (value == null) {
			return null;
		}
		byte[] bytes;
		try {
			bytes = value.getBytes("UTF-8");
		} catch (Exception e) {
			// Falls back to the platform default encoding if UTF-8 is unavailable.
			bytes = value.getBytes();
		}
		StringBuffer encoded = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Masking turns a signed byte into 0 to 255, so both hex-digit indexes stay within 0
			// to 15. A space gives "%20".
			int c = bytes[i] & 0xFF;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.*".indexOf(c) >= 0) {
				encoded.append((char) c);
			} else {
				encoded.append('%').append(HEX_DIGITS.charAt(c >> 4)).append(HEX_DIGITS.charAt(c & 15));
			}
		}
		return encoded.toString();
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("u");
	}

	public static void staticSuperCleaningRoutine() {
		// Wrapping and truncating need font set again after this.
		font = null;
	}

}
