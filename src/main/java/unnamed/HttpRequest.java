/*
 * Holds one HTTP request: a normalized URL, an upper-case method, an optional body and a header
 * table created on demand, plus a stored fragment.
 */
package unnamed;

import java.util.Hashtable;

import calrarel.CalraRel;

public final class HttpRequest {
    private Hashtable headers;
    private String method;
    private byte[] body;
    private String url;
    private String fragment;

    static {
        CalraRel.classLoaded("s");
    }

    public HttpRequest(String url, String method, byte[] body, Hashtable headers) {
        this.url = TextUtils.replaceString(url, "&amp;", "&");
        this.url = TextUtils.replaceString(this.url, " ", "%20");
        if (!this.url.startsWith("http://") && !this.url.startsWith("https://")) {
            this.url = "http://" + this.url;
        }

        // post becomes POST, which fetch compares literally; a null method throws here.
        this.method = method.toUpperCase();
        this.body = body;
        this.headers = headers;
    }

    /**
     * Creates the table on first use; Hashtable rejects a null name or value.
     */
    public final void setHeader(String name, String value) {
        if (this.headers == null) {
            this.headers = new Hashtable();
        }

        this.headers.remove(name);
        this.headers.put(name, value);
    }

    /**
     * Returns the table itself, or null if none was ever given or set.
     */
    public final Hashtable getHeaders() {
        return this.headers;
    }

    public final String getMethod() {
        return this.method;
    }

    public final byte[] getBody() {
        return this.body;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setFragment(String fragment) {
        this.fragment = fragment;
    }

    public final String getFragment() {
        return this.fragment;
    }

    /**
     * Runs the static initialization again.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("s");
    }

    public static void staticSuperCleaningRoutine() {
    }

    
}
