/*
 * Joins parallel name and value lists into an HTTP query string of the form name=value pairs
 * separated by "&". A caller fills the package-visible names and values vectors in matching order,
 * then calls buildQueryString. The method and action fields are never read here, and the
 * constructor ignores its argument.
 */
package unnamed;

import java.util.Vector;

import calrarel.CalraRel;

public final class QueryBuilder {
    String method;
    String action;
    Vector names = new Vector();
    Vector values = new Vector();

    static {
        CalraRel.classLoaded("i");
    }
    
    public QueryBuilder(FontStyle owner) {
    }
    
    /**
     * Element i of values pairs with element i of names, so values must be at least as long as
     * names. Each value must be a NamedValue or a String, or the cast throws. For example, names
     * a,b with values "1","2" yields "a=1&b=2".
     */
    public final String buildQueryString() {
        int size = names.size();
        // This stays null when names is empty, so callers get null rather than an empty string.
        String query = null;
        // Values are URL-encoded, so "&" or "=" in a value stay part of it; names pass as written.
        for (int i = 0; i < size; i++) {
            String name = (String) names.elementAt(i);
            Object value = values.elementAt(i);
            if (value instanceof NamedValue) {
                if (query == null) {
                    query = new StringBuffer().append(name).append("=").append(TextUtils.urlEncode(((NamedValue) value).getValue())).toString();
                } else {
                    query = new StringBuffer().append(query).append("&").append(name).append("=").append(TextUtils.urlEncode(((NamedValue) value).getValue())).toString();
                }
            } else {
                if (query == null) {
                    query = new StringBuffer().append(name).append("=").append(TextUtils.urlEncode((String) value)).toString();
                } else {
                    query = new StringBuffer().append(query).append("&").append(name).append("=").append(TextUtils.urlEncode((String) value)).toString();
                }
            }
        }
        return query;
    }

    public static void staticClinitSuperClone() {CalraRel.classLoaded("i");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
