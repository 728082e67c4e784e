/*
 * Drives a small WML browser view on a MIDP Canvas. navigate or a form action queues an
 * HttpRequest, and startLoading hands it to a background thread. That thread's run fetches the
 * page, sends and keeps cookies per base URL, and passes the parsed tags to WmlPageView; paint
 * then draws the view plus a progress bar that ProgressThread animates. The state byte is shared
 * by the UI and fetch threads and decides which calls are accepted. Images and stylesheets go
 * through a 64 KB Settings cache, and form fields are edited on separate TextBox or List screens
 * whose OK command writes back into the page.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import calrarel.CalraRel;

public final class FontStyle implements Runnable, CommandListener {
    /**
     * Pixel height of the current font; setFont keeps it in step, and paint sizes both progress
     * bars from it.
     */
    public int lineHeight;
    private Image placeholderImage;
    private Font font;
    /**
     * pageUrl is the base that plain relative links are appended to, and siteRoot is the scheme
     * plus host used for links starting with '/'; run sets both for each request before fetching
     * it.
     */
    private String pageUrl, siteRoot;
    /**
     * Holds fetched images and stylesheets by URL, up to 65536 bytes in all.
     */
    private Settings cache;
    /**
     * Where the page area sits on the canvas; paint translates by this offset, and viewWidth and
     * viewHeight bound the area.
     */
    private int offsetX, offsetY;
    public int viewWidth, viewHeight;
    /**
     * The request being shown or loaded; navigate pushes it onto history before replacing it.
     */
    public HttpRequest request;
    // 0 idle, 1 request pending, 2 fetching, 3 laying out the page
    private byte state;
    /**
     * Cookie strings keyed by pageUrl, so pages that share a base URL send the same cookie.
     */
    private Hashtable cookies = new Hashtable();
    /**
     * Charset for decoding fetched pages and for encoding POST bodies.
     */
    private String encoding = "UTF-8";
    private Display display;
    private Stack history;
    private WmlPageView renderer;
    /**
     * Width in pixels of the connecting bar, advanced by ProgressThread through the static
     * accessors below.
     */
    private int loadProgress = 0;
    private Command okCommand = new Command("确定", Command.OK, 0);
    private TextBox textBox;
    private List listBox;
    private Canvas canvas;
    /**
     * Set by setEventParams; run acts on eventParams once the next page has been laid out.
     */
    private boolean pendingEvent;
    private Hashtable eventParams;
    /**
     * Fragment that resolveUrl takes from the last '#' link; the next navigate attaches it to its
     * request and clears it.
     */
    private String pendingFragment;
    /**
     * Screen to return to once a TextBox or List edit is confirmed.
     */
    private Displayable previousScreen;
    /**
     * Form field being edited on the TextBox or List, so commandAction knows where the result
     * goes.
     */
    private NamedValue currentItem;
    /**
     * Number of tags from the last parse, used by paint as the denominator of the layout
     * percentage.
     */
    private int totalItems = 0;

    static {
        CalraRel.classLoaded("j");
    }

    public FontStyle(final Canvas canvas, final int offsetX,final int offsetY,
                     final int viewWidth,final int viewHeight,
                     final Display display) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.display = display;
        this.canvas = canvas;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        lineHeight = font.getHeight();
        // TextUtils keeps the font statically for measuring text, so it has to match the font that
        // paint draws with.
        TextUtils.font = font;
        // If the placeholder cannot be loaded it stays null, and loadImage then returns null for
        // images it cannot decode.
        try {
            placeholderImage = CalraRel.createImage("/noneimg.png", "j");
        } catch (Exception e) {
            e.printStackTrace();
        }
        history = new Stack();
        renderer = new WmlPageView(this);
        cache = new Settings(65536);
    }

    public final void setBackgroundColor(final int backgroundColor) {
        renderer.backgroundColor = backgroundColor;
    }

    /** The colour of page text that has no style of its own. */
    public final void setTextColor(final int textColor) {
        renderer.textColor = textColor;
    }

    /**
     * This only queues the request: state becomes 1, and startLoading must still be called to
     * fetch it. The current request is pushed first so goBack can return to it. While a page is
     * being fetched or laid out (states 2 and 3) it does nothing.
     */
    public final void navigate(final String url) {
        if (url == null || url.equals("") || state >= 2) {
            return;
        }
        if (request != null) {
            history.push(request);
            CalraRel.out.println(new StringBuffer()
                    .append("add historyUrl ")
                    .append(history.size()).toString());
        }
        request = new HttpRequest(url, "GET", null, null);
        this.state = 1;
        // resolveUrl runs on a '#' link just before navigate and leaves the fragment here;
        // clearing it keeps it from reaching a later page.
        if ((pendingFragment != null) && !pendingFragment.equals("")) {
            request.setFragment(pendingFragment);
            pendingFragment = null;
        }
    }

    /**
     * Unlike navigate, this checks no state and pushes nothing to history, so a page reached
     * through a submitted form or through goBack adds no history entry.
     */
    private void setRequest(final HttpRequest request) {
        this.request = request;
        state = 1;
    }

    /**
     * The popped request is not pushed back, so each goBack shortens history by one. The repaint
     * runs even when history is empty, and the history is left alone while a page loads.
     */
    public final void goBack() {
        if (history.size() > 0 && state < 2) {
            this.setRequest((HttpRequest) history.pop());
            startLoading();
        }
        canvas.repaint();
    }

    public final void startLoading() {
        // Only state 1 starts a thread: in state 0 nothing is queued, and in states 2 and 3 a
        // thread is already at work.
        if (this.state == 0) {
            return;
        }
        if (state == 3) {
            return;
        }
        if (this.state == 1) {
            // Set before the thread starts, so a request made meanwhile does not start another.
            state = 2;
            final Thread background = new Thread(this);
            background.start();
        }
    }

    // Returns "http://host/" (or "https://host/") for the given url, or "" when there is none
    private static String getSiteRoot(final String url) {
        if (url == null) {
            return "";
        }
        String rest = url;
        final String scheme = url.startsWith("https://") ? "https://" : "http://";
        if (rest.startsWith(scheme)) {
            rest = rest.substring(scheme.length());
        }
        final int length = rest.length();
        if (length == 0) {
            return "";
        }
        int slash;
        for (slash = 0; slash < length && rest.charAt(slash) != '/'
                && rest.charAt(slash) != '\\'; slash++) {
        }
        String host;
        if (slash < length) {
            host = rest.substring(0, slash + 1);
        } else {
            host = new StringBuffer().append(rest).append("/").toString();
        }
        return new StringBuffer(scheme).append(host).toString();
    }

    public final void run() {
        // ProgressThread keeps running only while state is 2, so the state must be 2 before that
        // thread starts.
        state = 2;
        new ProgressThread(this).start();
        String errorMessage = null;
        byte[] data = null;
        try {
            final String url = request.getUrl();
            // Both bases are set before the fetch, so resolveUrl calls made while this page is
            // laid out resolve against this page.
            siteRoot = getSiteRoot(url);
            final int queryIndex;
            String extractedUrl = url;
            // The query is cut off before TextUtils.getBaseUrl sees the URL, so none of its
            // characters take part in the base.
            if ((queryIndex = url.indexOf('?')) != -1) {
                extractedUrl = url.substring(0, queryIndex);
            }
            pageUrl = TextUtils.getBaseUrl(extractedUrl);
            String cookie = null;
            if (pageUrl != null) {
                cookie = (String) cookies.get(pageUrl);
            }
            if (cookie != null) {
                request.setHeader("Cookie", cookie);
            }
            final byte[] fetched = HttpFetcher.fetch(request, "", this);
            final String newCookie = HttpFetcher.getCookie();
            // A non-empty cookie from the response replaces the one stored for this base URL; an
            // empty or missing one keeps the old cookie.
            if ((newCookie != null) && !newCookie.equals("")) {
                cookies.put(pageUrl, newCookie);
            }
            data = fetched;
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
        }
        // Set before layout, so navigate, goBack and handleNextAction are refused and paint
        // switches to the layout bar.
        state = 3;
        // The error card links back to the requested URL, so the user can retry it.
        if (data == null) {
            String errorPage = new StringBuffer()
                    .append("<card>出错了!<br/>")
                    .append("请求的连接： <a href=\"")
                    .append(request.getUrl())
                    .append("\">")
                    .append(request.getUrl())
                    .append("</a> 没有找到!<br/>")
                    .append("<br/>请检测网络设置，或者稍后重试.")
                    .toString();
            // A null errorMessage is appended as the text "null". The card makes the link a link.
            errorPage = new StringBuffer()
                    .append(errorPage).append("<br/>").append(errorMessage).append("</card>")
                    .toString();
            // The error text is encoded with the platform default, and a null charset makes
            // parseAndRender decode it with the same default.
            parseAndRender(errorPage.getBytes(), null);
        } else {
            parseAndRender(data, this.encoding);
        }
        // The page is now shown; returning to 0 lets the pending event below queue a new request
        // through navigate.
        this.state = 0;
        // Only "onenterforward" acts: it queues its href through navigate and starts loading it.
        // Other types are dropped. The params are cleared either way, so an event fires once.
        if (this.pendingEvent) {
            final String eventType = (String) eventParams.get("type");
            if ((eventType != null) && !eventType.equals("")) {
                if (eventType.equals("onenterforward")) {
                    final String href = (String)
                            eventParams.get("href");
                    this.navigate(href == null ? null : resolveUrl(href));
                    this.startLoading();
                } else if (!eventType.equals("onenterbackward")) {
                    if (!eventType.equals("ontimer")) {
                        if (eventType.equals("onpick")) {
                        }
                    }
                }
            }
            eventParams.clear();
            eventParams = null;
            pendingEvent = false;
        }
        canvas.repaint();
    }

    final void setEventParams(final Hashtable params) {
        // The event waits until run has finished laying out the next page; params need a "type"
        // entry and, for onenterforward, an "href".
        pendingEvent = true;
        eventParams = params;
    }

    private void parseAndRender(final byte[] data, final String charset) {
        InputStreamReader reader = null;
        final ByteArrayInputStream byteStream =
                new ByteArrayInputStream(data, 0, data.length);
        // An unsupported charset makes the reader constructor throw, and the page is then read
        // with the platform default instead.
        try {
            if ((charset != null) && !charset.equals("")) {
                reader = new InputStreamReader(byteStream, charset);
            } else {
                reader = new InputStreamReader(byteStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reader = new InputStreamReader(byteStream);
        }
        final Vector tokens = TextUtils.readTokens(reader);
        Vector tags = null;
        // If parsing fails, tags stays null, totalItems keeps its previous value and loadCards
        // receives null.
        try {
            tags = Tag.parseTags(tokens);
            totalItems = tags.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        renderer.clear();
        // The fragment set from a '#' link in navigate is passed on to loadCards.
        if (request != null) {
            renderer.loadCards(tags, request.getFragment());
        } else {
            renderer.loadCards(tags, null);
        }
    }

    public final String getTitle() {
        return renderer.getTitle();
    }

    /**
     * Absolute URLs pass unchanged, a leading '/' or '\' is joined to siteRoot, and anything else
     * is appended to pageUrl. For example, with pageUrl ending in "/dir/", "a.wml" becomes that
     * base plus "a.wml", and "/b.wml" becomes siteRoot plus "b.wml".
     */
    public final String resolveUrl(final String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        final int hashIndex = url.indexOf('#');
        if (hashIndex != -1) {
            // Every call with a '#' sets pendingFragment, including image URLs that loadImage
            // passes through here.
            pendingFragment = url.substring(hashIndex + 1);
            // "#card" names a card of this page, "Page.aspx#card" a card of that page.
            if (hashIndex == 0) {
                return request.getUrl();
            }
            return resolveUrl(url.substring(0, hashIndex));
        }
        if (url.startsWith("/") || url.startsWith("\\")) {
            final String relativePath = url.substring(1);
            return new StringBuffer().append(siteRoot)
                    .append(relativePath).toString();
        }
        return new StringBuffer().append(pageUrl).append(url).toString();
    }

    /**
     * "res:" URLs load a bundled resource and skip the cache. Other URLs are unescaped ("&amp;" to
     * "&"), resolved, then looked up in the cache by the resolved URL. URLs with a query are
     * fetched every time and never stored. Unsupported types or failed decodes give
     * placeholderImage, while an exception gives null.
     */
    final Image loadImage(String imageUrl) {
        try {
            Image result = null;
            if (imageUrl.startsWith("res:")) {
                return CalraRel.createImage(
                        TextUtils.replaceString(imageUrl, "res:", ""), "j");
            }
            imageUrl = TextUtils.replaceString(imageUrl, "&amp;", "&");
            imageUrl = resolveUrl(imageUrl);
            // The entries are searched directly rather than through Settings.get, because the
            // stored MIME type is needed as well as the bytes.
            Dialog cacheEntry = null;
            final int entryCount = cache.entries.size();
            for (int i = 0; i < entryCount; ++i) {
                final Dialog entry = (Dialog) cache.entries.elementAt(i);
                if (imageUrl.equals(entry.url)) {
                    cacheEntry = entry;
                    break;
                }
            }
            byte[] imageData;
            String contentType;
            if (cacheEntry == null) {
                imageData = HttpFetcher.fetch(
                        new HttpRequest(imageUrl, "GET", null, null),
                        null, this);
                if (imageUrl.indexOf('?') == -1) {
                    cache.store(imageUrl, HttpFetcher.contentType, imageData);
                }
                // The MIME type comes from the header of the fetch just made.
                contentType = HttpFetcher.contentType;
            } else {
                imageData = cacheEntry.data;
                contentType = cacheEntry.mimeType;
            }
            if ((contentType != null) && (imageData != null)) {
                final String lowerType = contentType.toLowerCase();
                // Types are matched as substrings of the lower-cased header, so parameters after
                // the type, such as a charset, do not matter.
                if (lowerType.indexOf("image/png") != -1) {
                    result = Image.createImage(imageData, 0, imageData.length);
                } else if (lowerType.indexOf("image/gif") != -1) {
                    // Only the first frame of a GIF is shown.
                    final GifAnimation frames =
                            GifAnimation.decode(imageData);
                    if ((frames != null) && (frames.frameCount() > 0)) {
                        result = frames.firstFrame();
                    }
                } else if (lowerType.indexOf("image/jpeg") != -1) {
                    result = Image.createImage(imageData, 0, imageData.length);
                }
            }
            if (result == null) {
                return placeholderImage;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads a stylesheet into a table that maps a class name or selector to a Vector of its
     * declaration strings, each with every space removed. The cache is keyed by cssUrl as given,
     * with no resolveUrl. Selector, declarations and closing brace are expected on separate lines:
     * ".title{", "color:#00f;" and "}" give the entry "title" mapped to ["color:#00f;"]. Any
     * exception, including one from a declaration that appears before any selector, makes it
     * return null.
     */
    final Hashtable loadStyleSheet(final String cssUrl) {
        Hashtable styles = null;
        try {
            byte[] cssData = cache.get(cssUrl);
            if (cssData == null) {
                cssData =
                        HttpFetcher.fetch(
                                new HttpRequest(cssUrl, "GET", null, null),
                                null, this);
                cache.store(cssUrl, HttpFetcher.contentType, cssData);
            }
            final ByteArrayInputStream cssInput =
                    new ByteArrayInputStream(cssData);
            final InputStreamReader reader =
                    new InputStreamReader(cssInput);
            styles = new Hashtable();
            String currentSelector = "";
            Vector currentRules = null;
            String line = "";
            // A line can be consumed in pieces: after a leading '}' the rest of the line is
            // examined again, so "}.b{" closes one block and opens "b".
            while (true) {
                if (line.length() == 0) {
                    line = TextUtils.readLine(reader);
                    if (line == null) {
                        break;
                    }
                    line = TextUtils.replaceString(line, " ",
                            "").trim();
                }
                // An empty remainder loops back and reads the next line.
                if (line.length() <= 0) {
                    continue;
                }
                if (line.charAt(0) == '}') {
                    if (currentRules != null) {
                        // A later block with the same selector replaces the earlier block's rules.
                        styles.put(currentSelector, currentRules);
                        currentSelector = "";
                        currentRules = null;
                    }
                    line = line.substring(1);
                } else if (line.charAt(line.length() - 1) == '{') {
                    String selector =
                            line.substring(0, line.length() - 1);
                    if (selector.length() > 0) {
                        if (selector.charAt(0) == '.') {
                            selector = selector.substring(1);
                        }
                        currentSelector = selector;
                        currentRules = new Vector();
                    }
                    line = "";
                } else {
                    currentRules.addElement(line);
                    line = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return styles;
    }

    public final void scrollUp() {
        renderer.scrollUp();
    }

    public final void scrollDown() {
        renderer.scrollDown();
    }

    public final int stringWidth(final String text) {
        return font.stringWidth(text);
    }

    /**
     * Keeps lineHeight and TextUtils.font in step with the new font.
     */
    public final void setFont(final Font f) {
        font = f;
        lineHeight = font.getHeight();
        TextUtils.font = f;
        canvas.repaint();
    }

    /**
     * Draws the page in coordinates shifted by offsetX and offsetY, then, while fetching or laying
     * out, draws a bar on the bottom line of the view.
     */
    public final void paint(final Graphics g) {
        g.setFont(font);
        g.translate(offsetX, offsetY);
        renderer.paint(g);
        g.setClip(0, 0, viewWidth, viewHeight);
        if (state == 2) {
            // The connecting bar fills loadProgress pixels, which ProgressThread grows; the label
            // is drawn twice, one pixel apart, which makes it thicker.
            final int barHeight = lineHeight + 2;
            final int barY = viewHeight - barHeight;
            g.setColor(0x1E94D2);
            g.fillRect(0, barY, viewWidth, barHeight);
            g.setColor(0xA9DBF5);
            g.fillRect(0, barY, loadProgress, barHeight);
            g.setColor(0);
            g.drawString(" 连接中...", 2, barY + 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(" 连接中...", 3, barY + 1, Graphics.TOP | Graphics.LEFT);
        } else if (state == 3) {
            final int barHeight = lineHeight + 2;
            final int barY = viewHeight - barHeight;
            int percentage = 0;
            int progressWidth = 0;
            // Example: with 30 of 120 tags laid out and viewWidth 176, the bar shows 25%, and
            // progressWidth is 174 * 30 / 120 = 43, so the inner fill is 41 pixels wide. With no
            // tags both values stay 0 and the fill width is -2, which Graphics draws as nothing.
            if (totalItems != 0) {
                final int loadedItems = renderer.getNodeCount();
                percentage = loadedItems * 100 / totalItems;
                progressWidth =
                        loadedItems * (viewWidth - 2) / totalItems;
            }
            g.setColor(0x808080);
            g.fillRect(0, barY, viewWidth, barHeight);
            g.setColor(0x1E94D2);
            g.fillRect(1, barY + 1, progressWidth - 2,
                    barHeight - 1);
            g.setColor(0xFFFFFF);
            final String progressText =
                    new StringBuffer().append("加载中...")
                            .append(percentage).append("%").toString();
            g.drawString(progressText, viewWidth >> 1,
                    barY + 1, Graphics.HCENTER | Graphics.TOP);
        }
        // Restores the caller's origin; the clip set above stays in place.
        g.translate(-offsetX, -offsetY);
    }

    /**
     * Acts on the focused element by kind: 0/1 link ("prev" goes back), 2/3 text field (3 masked),
     * 5/6 single or multiple choice, 8 submit button, 10 query form. It is ignored while a page is
     * fetched or laid out. Kind 8 and POST forms only set the request, so startLoading is still
     * needed.
     */
    public final void handleNextAction() {
        if (state >= 2) {
            return;
        }
        // The link is the element currently focused in the renderer; with nothing focused the key
        // does nothing.
        final TagRecord currentLink = renderer.getCurrentLink();
        if (currentLink == null) {
            return;
        }
        switch (currentLink.kind) {
        case 0 :
        case 1 :
            if (currentLink.href != null) {
                // The special href "prev" goes back through history instead of loading a URL.
                if (currentLink.href.equals("prev")) {
                    goBack();
                } else {
                    // resolveUrl runs first, so any '#' fragment it extracts is attached by
                    // navigate.
                    final String targetUrl =
                            resolveUrl(currentLink.href);
                    navigate(targetUrl);
                }
            }
            break;
        case 2 :
        case 3 :
            currentItem = (NamedValue) currentLink.payload;
            final String fieldName = currentItem.getName();
            String fieldValue = currentItem.getValue();
            // A field with no value opens as empty text.
            if (fieldValue == null) {
                fieldValue = "";
            }
            final int maxLength = currentItem.getMaxLength();
            if (currentLink.kind == 3) {
                textBox =
                        new TextBox(fieldName, fieldValue, maxLength,
                                TextField.PASSWORD);
            } else {
                textBox =
                        new TextBox(fieldName, fieldValue, maxLength,
                                TextField.ANY);
            }
            textBox.addCommand(okCommand);
            textBox.setCommandListener(this);
            // The current screen is remembered so that commandAction can return to it.
            previousScreen = display.getCurrent();
            display.setCurrent(textBox);
            break;
        case 5 :
        case 6 :
            final ChoiceItem selectItem =
                    (ChoiceItem) currentLink.payload;
            final Vector choices = selectItem.optionTexts;
            final int listType =
                    currentLink.kind == 5 ? List.EXCLUSIVE
                            : List.MULTIPLE;
            listBox = new List(selectItem.getName(), listType);
            for (int i = 0; i < choices.size(); ++i) {
                listBox.append((String) choices.elementAt(i),
                        null);
                // Only multiple-choice lists are preset from the item; an exclusive list opens
                // with the List's own default selection.
                if (currentLink.kind == 6) {
                    listBox.setSelectedIndex(i,
                            selectItem.isChecked(i));
                }
            }
            listBox.addCommand(okCommand);
            listBox.setCommandListener(this);
            previousScreen = display.getCurrent();
            display.setCurrent(listBox);
            currentItem = selectItem;
            break;
        case 8 :
            final SubmitButton submitButton =
                    (SubmitButton) currentLink.payload;
            final HttpRequest formRequest =
                    submitButton.buildRequest();
            this.setRequest(formRequest);
            break;
        case 10 :
            final QueryBuilder queryObj =
                    (QueryBuilder) currentLink.payload;
            if (queryObj != null) {
                final String queryString = queryObj.buildQueryString();
                final String method = queryObj.method;
                String actionUrl = queryObj.action;
                // An empty action sends the form back to the current page's URL.
                if ((actionUrl == null)
                        || actionUrl.equals("")) {
                    actionUrl = request.getUrl();
                }
                actionUrl = resolveUrl(actionUrl);
                // Only the exact string "GET" builds "action?query" and goes through navigate; any
                // other method is sent as a POST of the query bytes in encoding.
                if (method.equals("GET")) {
                    final String fullUrl =
                            new StringBuffer().append(actionUrl)
                                    .append("?").append(queryString)
                                    .toString();
                    navigate(fullUrl);
                } else {
                    try {
                        final HttpRequest postRequest =
                                new HttpRequest(actionUrl, "POST",
                                        queryString.getBytes(encoding), null);
                        this.setRequest(postRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        }
    }

    /**
     * CalraRel may consume the command first. The same okCommand sits on both the TextBox and the
     * List, so currentItem decides which field is updated.
     */
    public final void commandAction(final Command command,
            final Displayable displayable) {
        // The edit screens register this object as their listener, so their OK command arrives
        // here.
        if (CalraRel.previewCommandAction(this, command,
                displayable)) {
            return;
        }
        if (command == okCommand) {
            // unnamed.TextField is this package's field type, not the LCDUI TextField whose
            // PASSWORD and ANY constants are used above.
            if (currentItem instanceof unnamed.TextField) {
                currentItem.setValue(textBox.getString());
                textBox = null;
            } else if (currentItem instanceof ChoiceItem) {
                final ChoiceItem selectItem =
                        (ChoiceItem) currentItem;
                final int displayType = selectItem.kind;
                // Kind 5 is the exclusive list; any other kind is handled as multiple choice.
                if (displayType != 5) {
                    final int itemCount = listBox.size();
                    final boolean[] selectedFlags =
                            new boolean[itemCount];
                    listBox.getSelectedFlags(selectedFlags);
                    // Only options whose flag differs from the item are toggled, so each changed
                    // option flips once; with the item checked as [true, false] and the list flags
                    // [true, true], only index 1 toggles.
                    for (int i = 0; i < itemCount; ++i) {
                        if (selectedFlags[i] != selectItem.isChecked(i)) {
                            selectItem.toggle(i);
                        }
                    }
                    selectItem.updateDisplay();
                } else {
                    // The chosen option is stored as its decimal index, so the third option gives
                    // "2".
                    final int selectedIndex =
                            listBox.getSelectedIndex();
                    currentItem.setValue(
                            new StringBuffer().append(selectedIndex)
                                    .toString());
                }
                listBox = null;
            }
            // Returns to the screen saved when the editor opened and clears the edit state for the
            // next field.
            display.setCurrent(previousScreen);
            currentItem = null;
            previousScreen = null;
        }
    }

    /**
     * Package accessors used by ProgressThread. loadProgress is the width of the connecting bar.
     */
    static byte getState(final FontStyle view) {
        return view.state;
    }

    static int getLoadProgress(final FontStyle view) {
        return view.loadProgress;
    }

    static void setLoadProgress(final FontStyle view, final int value) {
        view.loadProgress = value;
    }

    static Canvas getCanvas(final FontStyle view) {
        return view.canvas;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("j");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
