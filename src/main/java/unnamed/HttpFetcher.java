/*
 * Sends one HTTP request through the MIDP connector and returns the response body. fetch splits
 * the URL into host, port and path, and can route the request to a fixed gateway address with the
 * real host in an X-Online-Host header. It then applies the method, headers and referer, and
 * follows 301 and 302 redirects by calling itself. Compiled WML bodies are turned into text bytes
 * by a shared WbxmlDecoder. The last content type and cookie and the redirect depth are static, so
 * each call overwrites what the previous one left.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import calrarel.CalraRel;

public final class HttpFetcher {

    /**
     * When true, requests go to the gateway address and not to the URL's own host; class loading
     * sets it true.
     */
    public static boolean useProxy;
    private static boolean isWml;
    static String contentType;
    private static String cookie;
    /**
     * Depth of the current redirect chain, counted across the recursive fetch calls.
     */
    private static int redirects;
	private static WbxmlDecoder wmlParser;

    static {
        CalraRel.classLoaded("r");
        useProxy = true;
    }

    public static byte[] fetch(HttpRequest request, String referer, FontStyle resolver) {
        // A null request or blank URL returns null, unlike HTTP errors, which return a one-byte
        // marker.
        if (request == null) {
            return null;
        }

        InputStream inputStream = null;
        String url;
        HttpConnection connection = null;

        CalraRel.out.println("sendHttpRequest: urlOld=" + request.getUrl());
        
        if ((url = request.getUrl()) == null || "".equals(url.trim())) {
            return null;
        }
        
        String method = request.getMethod();
        Hashtable headers = request.getHeaders();
        byte[] body = request.getBody();
        // These are cleared first so that values from an earlier call are not reported for this
        // one.
        contentType = null;
        cookie = null;
        isWml = false;

        try {
            String host = url;
            String port = null;
            if (host.toLowerCase().startsWith("http://")) {
				host = host.substring(host.toLowerCase().indexOf("http://") + "http://".length());
			}
            
            String path;
            int separator = host.indexOf('/');
            if (separator > 0) {
                path = host.substring(separator);
                host = host.substring(0, separator);
            } else {
                path = "";
            }

            if ((separator = host.indexOf(":")) >= 0) {
                port = host.substring(separator + 1);
                host = host.substring(0, separator);
            }

            // With no explicit port, one named host gets a fixed alternative port and every other
            // host 80; the port is used only in the gateway header.
            if (port == null) {
                if (host.equals("wap.portal.example")) {
                    port = "9080";
                } else {
                    port = "80";
                }
            }
            String requestUrl;
            // Through the gateway only the path is kept, so the host travels in the X-Online-Host
            // header.
            if (useProxy) {
                requestUrl = "http://10.0.0.172:80" + path;
            } else {
            	requestUrl = url;
            }
            
            if ("POST".equals(method)) {
                CalraRel.out.println("sendHttpRequest POST \nurl: " + requestUrl);
                // Opened for read and write so the POST body can be sent.
                connection = (HttpConnection)Connector.open(requestUrl, Connector.READ_WRITE, true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Length", Integer.toString(body != null ? body.length : 0));
            } else {
                CalraRel.out.println("sendHttpRequest GET \nurl: " + requestUrl);
                connection = (HttpConnection)Connector.open(requestUrl, Connector.READ, true);
            }
            
            connection.setRequestMethod(method);
            // Every caller header is copied as given; the table may be null.
            if(headers != null) {
				Enumeration keys = headers.keys();

				while(keys.hasMoreElements()) {
					String headerName = (String)keys.nextElement();
					connection.setRequestProperty(headerName, (String)headers.get(headerName));
				}
			}

			if(referer != null && !"".equals(referer.trim())) {
				connection.setRequestProperty("Referer", referer);
			}

			if(useProxy) {
				connection.setRequestProperty("X-Online-Host", host + ":" + port);
			}
        	 
            if ("POST".equals(method) && body != null) {
                OutputStream writeStream;
                (writeStream = connection.openOutputStream()).write(body);
                writeStream.close();
            }

            int responseCode = connection.getResponseCode();
            inputStream = connection.openInputStream();
            // Any status other than 200, 301 or 302 yields the one-byte marker -1 in place of a
            // body.
            if (responseCode != 200 && responseCode != 302 && responseCode != 301) {
                connection.close();
                return new byte[] {(byte)-1};
            }
            if (responseCode == 302 || responseCode == 301) {
                String location = connection.getHeaderField("Location");
                // Redirects are followed with a GET that keeps the original headers and sends the
                // old URL as the referer; a chain of more than five hops fails the request.
                if (++redirects > 5) {
                    throw new IOException("Too many redirects");
                }
                // A cookie that the redirect sets is kept unless the page it leads to sets one.
                String redirectCookie = connection.getHeaderField("Set-Cookie");
                byte[] page;
                try {
                    // Both URLs go through resolver.resolveUrl, and the request body is not
                    // resent.
                    page = fetch(new HttpRequest(resolver.resolveUrl(location), "GET", null, request.getHeaders()), resolver.resolveUrl(request.getUrl()), resolver);
                } finally {
                    redirects = 0;
                }
                if (cookie == null) {
                    cookie = redirectCookie;
                }
                return page;
            }

            if ((contentType = connection.getHeaderField("Content-Type")) != null && contentType.indexOf("application/vnd.wap.wmlc") != -1) {
                isWml = true;
            }

            // Cookie of the final response; it is null when the header is absent.
            cookie = connection.getHeaderField("Set-Cookie");
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

            DataInputStream dataIn = new DataInputStream(inputStream);
            byte[] buff = new byte[1024];
            int bytesRead = 0;

            // Reads the whole body in 1024-byte chunks until read returns 0 or -1.
            while((bytesRead = dataIn.read(buff)) > 0) {
                byteOut.write(buff, 0, bytesRead);
            }

            byte[] res = byteOut.toByteArray();
            if (isWml ) {
            	String wmltext;
            	
                if(wmlParser == null) {
                	wmlParser = new WbxmlDecoder();
                }
                // A body the decoder cannot parse yields the -1 marker; otherwise the text is
                // re-encoded in the decoder's reported charset.
                if ((wmltext = wmlParser.parse(res)) != null) {
                	CalraRel.out.println("parser.charset == "+wmlParser.getEncoding());
                	CalraRel.out.println("tag.toString == "+wmltext);
                	
                	res = wmltext.getBytes(wmlParser.getEncoding());
                	
                	CalraRel.out.println("default charset == "+ System.getProperty("microedition.encoding") );
                	
                } else {
                	return new byte[] {(byte)-1};
                }
        
            }

            byteOut.close();
            return res;
        } catch (Exception e) {
        	CalraRel.out.println("Error occurs in sendHttpRequest " + e.toString());
            // Checked exceptions escape unwrapped through rethrow, so callers get the original
            // IOException although fetch declares none.
            throw HttpFetcher.<RuntimeException>rethrow(e);
        } finally {
            // Close failures are ignored so that they cannot replace the result or the original
            // exception.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    ;
                }
            }

            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    ;
                }
            }

        }

    }

    /**
     * Returns the name=value part of the last cookie, so id=5; Path=/ gives id=5, or null when
     * none was set.
     */
    public static String getCookie() {
        String value = null;

        if (cookie != null) {
            int end = cookie.indexOf(';');
            value = end >= 0 ? cookie.substring(0, end) : cookie;
        }

        return value;
    }

    /**
     * Runs the static initialization again.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("r");
        useProxy = true;
    }

    /**
     * Resets the static fields.
     */
    public static void staticSuperCleaningRoutine() {
        // Unlike the static initializer, this leaves useProxy false; the redirect counter is not
        // reset here.
        useProxy = false;
        isWml = false;
        contentType = null;
        cookie = null;
        wmlParser = null;
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets T stand for RuntimeException at the call site, while the
        // original object is what is thrown.
        throw (T) thrown;
    }
}
