package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import calrarel.CalraRel;

/**
 * Parses one token of simple markup into a name, a state and optional attributes; state 0 is plain
 * text, 1 an open tag, 2 a close tag and 3 a self-closing tag.
 */
public final class Tag {
	private String name;

	private Hashtable attributes;

	private int state;

	static {
		CalraRel.classLoaded("t");
	}

	public Tag() {
		this.name = "";
		this.attributes = null;
		this.state = 0;
	}

	private Tag(String source) {
		this();
		// An empty source throws here, since charAt(0) runs before any length check.
		if ((source.charAt(0) == '<') && (source.charAt(source.length() - 1) == '>')) {
			String stuff = source.substring(1, source.length() - 1);

			String tagPart;

			// looks like an open tag
			if (stuff.charAt(0) != '/') {
				if (stuff.charAt(stuff.length() - 1) == '/') {
					tagPart = stuff.substring(0, stuff.length() - 1).trim();
					this.state = 3;
				} else {
					tagPart = stuff.trim();
					this.state = 1;
				}
			} else {
				// looks like a close tag
				tagPart = stuff.substring(1).trim();
				this.state = 2;
			}

			// Attributes are parsed only when a space follows the name; the name is lower-cased
			// either way, so "<P a=1>" and "</P>" both give "p".
			int idx = tagPart.indexOf(' ');
			String rest;
			if (idx >= 0) {
				rest = tagPart.substring(idx + 1).trim();

				// peel off the parameters
				this.attributes = new Hashtable();
				String key = null;
				String val = null;

				// Each pass takes one key=value pair and shortens rest; a later duplicate key
				// overwrites the earlier value.
				for (int equalsIndex = 0, lastIndex; (equalsIndex = rest.indexOf('=')) >= 0;) {
					key = rest.substring(0, equalsIndex).trim();
					String test = rest.substring(equalsIndex + 1).trim();

					// See if it is quoted
					if (test.startsWith("\"")) {
						// A quoted value with no closing quote runs to the end of the tag.
						lastIndex = test.indexOf('\"', 1);
						val = test.substring(1, lastIndex < 0 ? test.length() : lastIndex);
						if (lastIndex < 0) {
							lastIndex = test.length() - 1;
						}
					} else {
						// the value is unquoted and ends at the next space
						lastIndex = test.indexOf(' ');
						if (lastIndex == -1) {
							// the value runs to the end of the tag
							lastIndex = test.length() - 1;
							val = test;
						} else {
							val = test.substring(0, lastIndex);
						}
					}
					rest = test.substring(lastIndex + 1).trim();
					this.attributes.put(key, val);
				}

				tagPart = tagPart.substring(0, idx).trim();
			}

			this.name = tagPart.toLowerCase();

		} else {
			// Doesn't look like a tag... keep the text as the name
			this.name = source;
		}
	}

	public final String getName() {
		return name;
	}

	public final String getAttribute(String name) {
		if (attributes == null) {
			return null;
		} else {
			Object obj = attributes.get(name);
			if (obj == null) {
				return null;
			} else {
				return (String) obj;
			}
		}
	}

	public final int getState() {
		return state;
	}

	public final String toString() {
		StringBuffer buf = new StringBuffer("Tag name=<" + name + "> state = " + state);
		if (attributes != null) {
			String key = null;
			String val = null;

			Enumeration keys = attributes.keys();
			while (keys.hasMoreElements()) {
				key = (String) keys.nextElement();
				val = (String) attributes.get(key);

				buf.append("\n\t" + key + "=[" + val + "]");
			}
		}
		return buf.toString();
	}

	/**
	 * Turns a token list into Tags and decoded text strings, checking that every close tag matches
	 * the innermost open one.
	 */
	public static Vector parseTags(Vector tokens) {
		try {
			Hashtable open = new Hashtable();

			Vector ret = new Vector();

			String line = null;
			// Level -1 means nothing is open; each open tag pushes one level and each matched
			// close pops one.
			int level = -1;
			Tag t = null;

			boolean skipping = false;
			for (Enumeration lines = tokens.elements(); lines.hasMoreElements();) {
				Object element = lines.nextElement();
				line = (element == null ? "" : (String) element);

				// A comment may span tokens; every token from "<!--" through the one ending "-->"
				// is dropped.
				if (line.startsWith("<!--")) {
					skipping = true;
				}
				if (skipping) {
					if (line.endsWith("-->")) {
						skipping = false;
					}
					CalraRel.out.println("IGNORE: " + line);
					continue;
				}

				t = new Tag(line);

				if (t.state != 0) {
					if (t.state == 1) {
						// tag open
						level++;
						// Entries are overwritten rather than removed, so a popped level can still
						// hold a stale tag until the next open at that level replaces it.
						open.put(new Integer(level), t);
						ret.addElement(t);
					} else if (t.state == 2) {
						// tag close
						Tag compare = (Tag) open.get(new Integer(level));

						if (compare == null) {
							// Only thrown when no tag was ever opened at this level.
							throw new Exception(" attempted close of </" + t.name + "> at root level");
						} else if (t.name.equals(((Tag) open.get(new Integer(level))).name)) {
							// pop off the last open tag
							level--;

							ret.addElement(t);
						} else {
							throw new Exception(" attempted close of </" + t.name + "> in body of <" + ((Tag) open.get(new Integer(level))).name + ">");
						}
					} else if (t.state == 3) {
						ret.addElement(t);
					}
				} else {
					ret.addElement(Tag.decodeEntities(line));
				}
			}

			return ret;
		} catch (Throwable thrown) {
			// Passes the caught exception on unchanged and undeclared, so callers get the original
			// Exception, not a wrapper.
			throw rethrow(thrown);
		}
	}

	// takes something like "hi there &amp;amp;amp; stuff"
	private static String decodeEntities(String text) {
		// Every "$" is removed before entities are decoded.
		for (int position = 0; (position = text.indexOf("$")) >= 0;) {
			text = text.substring(0, position) + text.substring(position + 1);
		}

		StringBuffer thisBuf = new StringBuffer("");
		StringBuffer entBuf = new StringBuffer("");
		boolean inEntity = false;
		int length = text.length();
		String entity = null;
		char letter = 0;

		for (int i = 0; i < length; i++) {
			letter = text.charAt(i);

			// Entity text is held back until ';' arrives; a '&' with no later ';' is kept as text
			// with the rest of the string.
			if (inEntity) {
				entBuf.append(letter);
				if (letter == ';') {
					// end of the entity
					entity = entBuf.toString();

					// is this a unicode sequence?
					if (entity.startsWith("&#x")) {
						// Hex references are decoded first, so a decoded "&amp;" inside the entity
						// is replaced again below.
						entity = TextUtils.decodeHexEntities(entity);
					}

					entity = TextUtils.replaceString(entity, "&copy;", "(c)");
					entity = TextUtils.replaceString(entity, "&amp;", "&");
					entity = TextUtils.replaceString(entity, "&lt;", "<");
					entity = TextUtils.replaceString(entity, "&gt;", ">");
					entity = TextUtils.replaceString(entity, "&nbsp;", " ");
					entity = TextUtils.replaceString(entity, "&apos;", "'");
					entity = TextUtils.replaceString(entity, "&quot;", "\"");
					entity = TextUtils.replaceString(entity, "&#039;", "'");
					entity = TextUtils.replaceString(entity, "&#8226;", "\u25AA");

					inEntity = false;

					// append to the current line
					thisBuf.append(entity);

				} else {
					continue;
				}
				// do we have the beginning of an entity?
			} else if (letter == '&') {
				inEntity = true;
				entBuf = new StringBuffer();
				entBuf.append(letter);
				continue;

				// else append to the current line
			} else {
				thisBuf.append(letter);
			}
		}
		if (inEntity) {
			thisBuf.append(entBuf.toString());
		}
		return thisBuf.toString();
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("t");
	}

	public static void staticSuperCleaningRoutine() {
	}

	// throws a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
