package site;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.kxml2.wap.WbxmlSerializer;
import org.kxml2.wap.wml.Wml;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the novel WAP site (wap.novelsite.example, and wap.novel-site.example that the
 * network check asks) and for the operator's WAP gateway (10.0.0.172, which forwards to the host
 * named in X-Online-Host). The phone's JVM uses this server as its HTTP proxy, so every request of
 * the MIDlet lands here, whatever host its URL names. Pages are WML and XHTML computed from a
 * small catalogue kept in memory; chapter pages are served compiled (WBXML).
 */
public final class NovelSite {
    static final String SITE = "wap.novelsite.example";
    static final String CHECK = "wap.novel-site.example";
    static final String GATEWAY = "10.0.0.172";

    /** One request as it arrived: method, full URL, X-Online-Host, Cookie and body. */
    public static final class Request {
        public String method, url, onlineHost, cookie, body;
    }

    static final class Book {
        final int id;
        final String title, author, category, cover;
        int hits, votes;
        final boolean recommended;
        final String[][] chapters;
        final List<String> reviews = new ArrayList<>();

        Book(int id, String title, String author, String category, int hits, boolean recommended,
                String cover, String[][] chapters) {
            this.id = id;
            this.title = title;
            this.author = author;
            this.category = category;
            this.hits = hits;
            this.recommended = recommended;
            this.cover = cover;
            this.chapters = chapters;
        }
    }

    static final Map<String, String> CATEGORIES = new LinkedHashMap<>();
    static {
        CATEGORIES.put("xh", "玄幻");
        CATEGORIES.put("wx", "武侠");
        CATEGORIES.put("ds", "都市");
    }

    public final List<Book> books = new ArrayList<>();
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    private NovelSite(int port) throws IOException {
        books.add(new Book(1, "星河剑歌", "云中客", "xh", 320, true, "cover1.png", new String[][] {
            {"初入山门", "少年背着长剑走进山门，石阶一级一级通向云里。"},
            {"剑心", "师父说，剑在手中，更在心中。少年一夜未眠。"},
            {"下山", "三年之后，他第一次下山，山下的城已经变了模样。"}}));
        books.add(new Book(2, "江湖夜雨", "柳三变", "wx", 870, false, "cover2.jpg", new String[][] {
            {"客栈", "雨夜的客栈里坐着七个人，谁也不先开口。"},
            {"刀声", "刀声响过，灯灭了，雨还在下。"}}));
        books.add(new Book(3, "城南旧事", "林海音", "ds", 150, true, "cover3.gif", new String[][] {
            {"胡同", "城南的胡同很长，骆驼队慢慢走过。"},
            {"井边", "井边的槐树开花了，孩子们在树下数花瓣。"}}));
        books.add(new Book(4, "无字天书", "Mo Wen", "xh", 40, false, "cover4.png", new String[][] {
            {"空白", "书上一个字也没有，只有风翻过的声音。"},
            {"墨迹", "第二天，第一页上多了一滴墨。"}}));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static NovelSite start(int port) throws IOException {
        return new NovelSite(port);
    }

    public void stop() {
        server.stop(0);
    }

    /** Starts the site on the port given, 8080 when none is. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("Novel site stand-in on 127.0.0.1:" + port);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Request r = new Request();
            URI uri = ex.getRequestURI();
            r.method = ex.getRequestMethod();
            r.url = uri.toString();
            r.onlineHost = ex.getRequestHeaders().getFirst("X-Online-Host");
            r.cookie = ex.getRequestHeaders().getFirst("Cookie");
            r.body = new String(readAll(ex.getRequestBody()), "UTF-8");
            requests.add(r);
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            if (GATEWAY.equals(host) && r.onlineHost != null) {
                host = r.onlineHost;
            }
            host = host == null ? "" : host.replaceFirst(":.*", "");
            if (!host.equals(SITE) && !host.equals(CHECK)) {
                send(ex, 502, "text/plain", bytes("no such host here: " + host));
                return;
            }
            Map<String, String> q = params(uri.getRawQuery());
            if ("POST".equals(r.method)) {
                q.putAll(params(r.body));
            }
            route(ex, uri.getPath().toLowerCase(), q, cookieBook(r.cookie));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", bytes("error"));
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> q, Book lastRead) throws IOException {
        Book book = find(q.get("id"));
        switch (path) {
            case "/wap/index.aspx":
                page(ex, index(lastRead));
                return;
            case "/wap/default.aspx":
                page(ex, "<wml><card id=\"go\" title=\"旧版首页\"><onevent type=\"onenterforward\">"
                        + "<go href=\"Index.aspx\"/></onevent><p>本页已搬家，正在进入首页</p></card></wml>");
                return;
            case "/wap/book/tophits.aspx":
                page(ex, bookList("点击排行", sorted((a, b) -> b.hits - a.hits), lastRead));
                return;
            case "/wap/book/listtj.aspx": {
                List<Book> list = new ArrayList<>();
                for (Book b : books) {
                    if (b.recommended) {
                        list.add(b);
                    }
                }
                page(ex, bookList("推荐书目", list, lastRead));
                return;
            }
            case "/wap/book/top.aspx":
                page(ex, bookList("投票排行", sorted((a, b) -> b.votes != a.votes ? b.votes - a.votes : b.hits - a.hits), lastRead));
                return;
            case "/wap/book/list.aspx": {
                String cat = q.get("cat");
                page(ex, bookList(cat == null ? "全部书目" : CATEGORIES.get(cat) + "书目", search(null, cat), lastRead));
                return;
            }
            case "/wap/book/navigation.aspx": {
                StringBuilder s = new StringBuilder();
                for (Map.Entry<String, String> c : CATEGORIES.entrySet()) {
                    s.append("<a href=\"List.aspx?cat=").append(c.getKey()).append("\">").append(c.getValue())
                            .append("</a> ").append(search(null, c.getKey()).size()).append("本<br/>");
                }
                page(ex, card("分类导航", lastRead(lastRead) + s));
                return;
            }
            case "/wap/book/search.aspx":
                page(ex, searchPage(q.get("key"), q.get("cat")));
                return;
            case "/wap/book/book.aspx":
                if (book == null) {
                    break;
                }
                book.hits++;
                ex.getResponseHeaders().add("Set-Cookie", "lastbook=" + book.id + "; Path=/Wap/Book/");
                page(ex, bookPage(book));
                return;
            case "/wap/book/read.aspx": {
                int c = q.containsKey("c") ? Integer.parseInt(q.get("c")) : 1;
                if (book == null || c < 1 || c > book.chapters.length) {
                    break;
                }
                send(ex, 200, "application/vnd.wap.wmlc", chapter(book, c));
                return;
            }
            case "/wap/book/help.aspx":
                page(ex, "<wml><card id=\"about\" title=\"帮助\"><p>书城帮助<br/><a href=\"#rules\">排行规则</a></p></card>"
                        + "<card id=\"rules\" title=\"排行规则\"><p>点击排行按点击数排序，投票排行按票数排序。</p></card></wml>");
                return;
            case "/wap/book/start.aspx":
                if (book == null) {
                    break;
                }
                ex.getResponseHeaders().add("Set-Cookie", "lastbook=" + book.id + "; Path=/Wap/Book/");
                redirect(ex, 302, "Read.aspx?id=" + book.id + "&c=1");
                return;
            case "/wap/book/old.aspx":
                redirect(ex, 301, "Book.aspx?id=" + q.get("id"));
                return;
            case "/wap/book/last.aspx":
                redirect(ex, 302, lastRead == null ? "/Wap/Index.aspx" : "Book.aspx?id=" + lastRead.id);
                return;
            case "/wap/book/review.aspx": {
                String name = q.get("name"), text = q.get("text"), pwd = q.get("pwd");
                if (book != null && name != null && !name.isEmpty() && text != null && !text.isEmpty()
                        && pwd != null && !pwd.isEmpty()) {
                    String tags = q.get("tags");
                    book.reviews.add(name + "：" + text + (tags == null || tags.isEmpty() ? "" : "（" + tags + "）"));
                }
                if (book == null) {
                    break;
                }
                page(ex, bookPage(book));
                return;
            }
            case "/wap/book/vote.aspx":
                if (book == null) {
                    break;
                }
                book.votes++;
                page(ex, card("投票成功", (q.get("who") == null || q.get("who").isEmpty() ? "游客" : q.get("who"))
                        + "投了《" + book.title + "》一票，共" + book.votes + "票<br/><a href=\"Book.aspx?id="
                        + book.id + "\">回到书页</a>"));
                return;
            case "/wap/css/site.css":
                send(ex, 200, "text/css", bytes(".title {\nheight: 24px;\nmargin-top: 3px;\n"
                        + "background-color: #1E94D2;\nbackground-image: url(../img/bg.png);\ncolor: #FFFFFF;\n}\n"
                        + "body {\npadding-left: 2px;\ncolor: #333333;\n}\n.hint {\ncolor: #808080;\n}\n"));
                return;
            case "/wap/img/bg.png":
                send(ex, 200, "image/png", image("png", 8, 8, new Color(0x1E94D2)));
                return;
            case "/wap/img/cover1.png":
                send(ex, 200, "image/png", image("png", 20, 28, new Color(0xC03030)));
                return;
            case "/wap/img/cover2.jpg":
                send(ex, 200, "image/jpeg", image("jpeg", 22, 28, new Color(0x30A030)));
                return;
            case "/wap/img/cover3.gif":
                send(ex, 200, "image/gif", image("gif", 24, 28, new Color(0x3030C0)));
                return;
            default:
        }
        send(ex, 404, "text/plain", bytes("not found"));
    }

    private String index(Book lastRead) {
        return "<html><head><title>首页</title><link href=\"/Wap/css/site.css\" rel=\"stylesheet\"/></head><body>"
                + "<div class=\"title\">小说书城</div>"
                + "<a href=\"Book/TopHits.aspx\">点击排行</a><br/>"
                + "<a href=\"/Wap/Book/ListTj.aspx\">推荐书目</a><br/>"
                + "<a href=\"http://" + SITE + "/Wap/Book/Top.aspx\">投票排行</a><br/>"
                + "<a href=\"Book/List.aspx\">全部书目</a><br/>"
                + "<a href=\"Book/Navigation.aspx\">分类导航</a><br/>"
                + "<a href=\"Book/Search.aspx\">搜索</a><br/>"
                + "<a href=\"Book/Last.aspx\">继续阅读</a><br/>"
                + "<a href=\"Bbs.aspx\">论坛</a><br/>"
                + "<div style=\"margin-top:4px\"><span class=\"hint\">共" + books.size() + "本书</span></div>"
                + "</body></html>";
    }

    private String bookList(String title, List<Book> list, Book lastRead) {
        StringBuilder s = new StringBuilder(lastRead(lastRead));
        int rank = 1;
        for (Book b : list) {
            s.append(rank++).append(". <a href=\"Book.aspx?id=").append(b.id).append("\">").append(b.title)
                    .append("</a> ").append(b.author).append(" 点击").append(b.hits).append(" 票").append(b.votes)
                    .append("<br/>");
        }
        if (list.isEmpty()) {
            s.append("没有找到书<br/>");
        }
        return card(title, s + "<a href=\"Help.aspx#rules\">排行规则</a><br/><a href=\"/Wap/Index.aspx\">首页</a>");
    }

    private String lastRead(Book b) {
        return b == null ? "" : "上次阅读：<a href=\"Book.aspx?id=" + b.id + "\">" + b.title + "</a><br/>";
    }

    private String searchPage(String key, String cat) {
        StringBuilder s = new StringBuilder("<form action=\"Search.aspx\" method=\"GET\">"
                + "关键字<input type=\"text\" name=\"key\" size=\"8\" maxlength=\"12\" value=\""
                + (key == null ? "" : key) + "\"/>分类<select name=\"cat\"><option value=\"\">全部</option>");
        for (Map.Entry<String, String> c : CATEGORIES.entrySet()) {
            s.append("<option value=\"").append(c.getKey()).append("\"")
                    .append(c.getKey().equals(cat) ? " selected=\"true\"" : "").append(">")
                    .append(c.getValue()).append("</option>");
        }
        s.append("</select><input type=\"submit\" value=\"搜索\"/></form>");
        s.append("<anchor>搜作者<go href=\"Search.aspx\"><postfield name=\"key\" value=\"$(key)\"/>"
                + "<postfield name=\"by\" value=\"author\"/></go></anchor><br/>");
        if (key != null || cat != null) {
            List<Book> found = search(key, cat);
            s.append("找到").append(found.size()).append("本：<br/>");
            for (Book b : found) {
                s.append("<a href=\"Book.aspx?id=").append(b.id).append("\">").append(b.title).append("</a><br/>");
            }
        }
        return card("搜索", s.toString());
    }

    private String bookPage(Book b) {
        StringBuilder s = new StringBuilder("<img src=\"/Wap/img/" + b.cover + "\" alt=\"" + b.title + "封面\"/><br/>"
                + "作者：" + b.author + "<br/>分类：" + CATEGORIES.get(b.category) + "<br/>点击：" + b.hits
                + " 票数：" + b.votes + "<br/>");
        for (int i = 1; i <= b.chapters.length; i++) {
            s.append("<a href=\"Read.aspx?id=").append(b.id).append("&amp;c=").append(i).append("\">第").append(i)
                    .append("章 ").append(b.chapters[i - 1][0]).append("</a><br/>");
        }
        s.append("书评：<br/>");
        for (String r : b.reviews) {
            s.append(r).append("<br/>");
        }
        s.append("<form action=\"Review.aspx?id=").append(b.id).append("\" method=\"POST\">"
                + "昵称<input type=\"text\" name=\"name\" size=\"6\" maxlength=\"8\"/>"
                + "密码<input type=\"password\" name=\"pwd\" size=\"6\" maxlength=\"8\"/>"
                + "书评<input type=\"text\" name=\"text\" size=\"10\"/>"
                + "<select name=\"tags\" multiple=\"true\"><option value=\"好看\">好看</option>"
                + "<option value=\"感人\" selected=\"true\">感人</option><option value=\"搞笑\">搞笑</option></select>"
                + "<input type=\"submit\" value=\"发表\"/></form>");
        s.append("<anchor>投一票<go href=\"Vote.aspx\" method=\"post\"><postfield name=\"id\" value=\"")
                .append(b.id).append("\"/><postfield name=\"who\" value=\"$(name)\"/></go></anchor><br/>");
        s.append("<a href=\"/Wap/Index.aspx\">首页</a>");
        return card(b.title, s.toString());
    }

    private static String card(String title, String content) {
        return "<wml><card id=\"main\" title=\"" + title + "\"><p>" + content + "</p>"
                + "<do type=\"prev\" label=\"返回\"><prev/></do></card></wml>";
    }

    /** A chapter page, compiled to WBXML. */
    private static byte[] chapter(Book b, int c) throws IOException {
        WbxmlSerializer w = Wml.createSerializer();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        w.setOutput(out, "UTF-8");
        w.startDocument("UTF-8", null);
        w.startTag(null, "wml").startTag(null, "card").attribute(null, "title", b.chapters[c - 1][0]);
        w.startTag(null, "p").text("第" + c + "章 " + b.chapters[c - 1][0]).startTag(null, "br").endTag(null, "br");
        w.text(b.chapters[c - 1][1]).startTag(null, "br").endTag(null, "br");
        if (c > 1) {
            link(w, "Read.aspx?id=" + b.id + "&c=" + (c - 1), "上一章");
        }
        if (c < b.chapters.length) {
            link(w, "Read.aspx?id=" + b.id + "&c=" + (c + 1), "下一章");
        }
        link(w, "Book.aspx?id=" + b.id, "目录");
        w.endTag(null, "p").endTag(null, "card").endTag(null, "wml");
        w.endDocument();
        return out.toByteArray();
    }

    private static void link(WbxmlSerializer w, String href, String text) throws IOException {
        w.startTag(null, "a").attribute(null, "href", href).text(text).endTag(null, "a");
        w.startTag(null, "br").endTag(null, "br");
    }

    private List<Book> sorted(Comparator<Book> order) {
        List<Book> list = new ArrayList<>(books);
        list.sort(order);
        return list;
    }

    private List<Book> search(String key, String cat) {
        List<Book> found = new ArrayList<>();
        for (Book b : books) {
            boolean keyFits = key == null || key.isEmpty() || b.title.contains(key) || b.author.contains(key);
            if (keyFits && (cat == null || cat.isEmpty() || b.category.equals(cat))) {
                found.add(b);
            }
        }
        return found;
    }

    private Book find(String id) {
        for (Book b : books) {
            if (String.valueOf(b.id).equals(id)) {
                return b;
            }
        }
        return null;
    }

    private Book cookieBook(String cookie) {
        if (cookie == null) {
            return null;
        }
        for (String pair : cookie.split(";")) {
            String[] kv = pair.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("lastbook")) {
                return find(kv[1]);
            }
        }
        return null;
    }

    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return q;
    }

    private static byte[] image(String format, int w, int h, Color color) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.fillRect(2, h / 2, w - 4, 2);
        g.dispose();
        if (format.equals("gif")) {
            return interlacedGif(img);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    public static byte[] interlacedGif(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setProgressiveMode(ImageWriteParam.MODE_DEFAULT);
        MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(out);
        writer.setOutput(stream);
        writer.write(null, new IIOImage(img, null, null), param);
        stream.close();
        return out.toByteArray();
    }

    private static void redirect(HttpExchange ex, int code, String location) throws IOException {
        ex.getResponseHeaders().add("Location", location);
        send(ex, code, "text/plain", bytes("moved"));
    }

    private static void page(HttpExchange ex, String wml) throws IOException {
        send(ex, 200, "text/vnd.wap.wml; charset=utf-8", bytes(wml.replace("<br/>", "<br/>\n")));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] bytes(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
