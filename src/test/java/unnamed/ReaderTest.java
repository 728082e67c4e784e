/*
 * Drives the reader against the test site through its own keys and commands, checking titles,
 * request URLs and the site's request log. All tests share the menu and reader booted once by
 * Phone.start, and the site's log spans the whole run, so each test opens its own page first and
 * needs no order among the tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import site.NovelSite;

public class ReaderTest {
    static final String SITE = "http://wap.novelsite.example/Wap/";
    static Screen menu;

    @BeforeClass
    public static void start() throws Exception {
        menu = Phone.start();
    }

    @Test
    public void eachMenuEntryShowsItsPage() throws Exception {
        // Titles by menu index; entry 6 is null and skipped because it opens the bookmark list,
        // not a page, and index 8, the settings, is left out.
        String[] titles = {"首页", "点击排行", "推荐书目", "投票排行", "全部书目", "分类导航", null, "搜索"};
        for (int entry = 0; entry < titles.length; entry++) {
            if (titles[entry] == null) {
                continue;
            }
            // Eight LEFT presses return to entry 0; RIGHT then steps one index per press up to the
            // entry.
            for (int i = 0; i < 8; i++) {
                Phone.press(menu, Canvas.LEFT);
            }
            for (int i = 0; i < entry; i++) {
                Phone.press(menu, Canvas.RIGHT);
            }
            Phone.invoke(menu, "选择");
            Phone.waitLoaded();
            assertEquals(titles[entry], Phone.reader().view.getTitle());
            Phone.waitFor(() -> Phone.current() instanceof ListItem, "the reader");
            Phone.invoke(Phone.reader(), "主菜单");
            Phone.waitFor(() -> Phone.current() == menu, "the menu");
        }
    }

    @Test
    public void linksResolveAndHistoryGoesBack() throws Exception {
        ListItem reader = Phone.reader();
        Phone.open(SITE + "Index.aspx");
        String[] urls = {SITE + "Book/TopHits.aspx", SITE + "Book/ListTj.aspx", SITE + "Book/Top.aspx"};
        for (int link = 0; link < urls.length; link++) {
            for (int i = 0; i < link; i++) {
                // For link k the focus goes down k times from the first link, with a paint before
                // each press so the page is laid out when the focus moves.
                Phone.paint(reader);
                Phone.press(reader, Canvas.DOWN);
            }
            Phone.press(reader, Canvas.FIRE);
            Phone.waitLoaded();
            assertEquals(urls[link], reader.view.request.getUrl());
            // After 返回 the index page shows again with the focus on its first link, which the next
            // round relies on.
            Phone.invoke(reader, "返回");
            Phone.waitLoaded();
            assertEquals("首页", reader.view.getTitle());
        }
        // the card's <do type="prev"> is its last link
        Phone.press(reader, Canvas.FIRE);
        Phone.waitLoaded();
        // Firing the prev link goes back to the page that led here, the index.
        Phone.focusLink("prev");
        Phone.press(reader, Canvas.FIRE);
        Phone.waitLoaded();
        assertEquals(SITE + "Index.aspx", reader.view.request.getUrl());
    }

    @Test
    public void aLinkToACardOfAnotherPageOpensThatPageAtTheCard() throws Exception {
        ListItem reader = Phone.reader();
        Phone.open(SITE + "Book/TopHits.aspx");
        Phone.focusLink("Help.aspx#rules");
        // The fragment names a card: the request goes to Help.aspx without it, and that card's
        // title is shown.
        Phone.press(reader, Canvas.FIRE);
        Phone.waitLoaded();
        assertEquals(SITE + "Book/Help.aspx", reader.view.request.getUrl());
        assertEquals("排行规则", reader.view.getTitle());
    }

    @Test
    public void inputWhileAPageIsFetchedStartsNoSecondLoad() throws Exception {
        FontStyle view = Phone.reader().view;
        Phone.open(SITE + "Index.aspx");
        // Two loads are started and history goes back before either finishes; goBack restores the
        // first URL, and the extra 300 ms lets a stray load show in the title or in the Top.aspx
        // count, which must not grow.
        long before = Phone.site.requests.stream().filter(r -> r.url.endsWith("/Book/Top.aspx")).count();
        view.navigate(SITE + "Book/TopHits.aspx");
        view.startLoading();
        view.navigate(SITE + "Book/Top.aspx");
        view.startLoading();
        view.goBack();
        assertEquals(SITE + "Book/TopHits.aspx", view.request.getUrl());
        Phone.waitLoaded();
        Thread.sleep(300);
        assertEquals("点击排行", view.getTitle());
        assertEquals(before, Phone.site.requests.stream().filter(r -> r.url.endsWith("/Book/Top.aspx")).count());
    }

    @Test
    public void downScrollsToALinkBelowTheView() throws Exception {
        ListItem reader = Phone.reader();
        Phone.open(SITE + "Book/Book.aspx?id=1");
        Phone.paint(reader);
        assertEquals(0, Phone.field(Phone.page(), "scrollY"));
        TagRecord last = null;
        // DOWN is pressed until the focus stops changing, at the last link, which lies below the
        // first view.
        while (Phone.page().getCurrentLink() != last) {
            last = Phone.page().getCurrentLink();
            Phone.press(reader, Canvas.DOWN);
            Phone.paint(reader);
        }
        assertTrue((Integer) Phone.field(Phone.page(), "scrollY") > 0);
        assertTrue((Integer) Phone.field(Phone.page(), "contentHeight") > reader.getHeight());
    }

    @Test
    public void imagesOfEachTypeAndTheAltTextOfAFailingOne() throws Exception {
        // The three covers decode to widths 20, 22 and 24 with no text; book 4's cover fails and
        // shows its alt text instead.
        int[] widths = {20, 22, 24};
        for (int book = 1; book <= 3; book++) {
            Phone.open(SITE + "Book/Book.aspx?id=" + book);
            ImageItem cover = Phone.items(ImageItem.class).get(0);
            Image image = (Image) Phone.field(cover, "image");
            assertEquals(widths[book - 1], image.getWidth());
            assertNull(Phone.field(cover, "text"));
        }
        Phone.open(SITE + "Book/Book.aspx?id=4");
        assertEquals("无字天书封面", Phone.field(Phone.items(ImageItem.class).get(0), "text"));
    }

    @Test
    public void anImageWithoutAQueryIsFetchedOnce() throws Exception {
        Phone.open(SITE + "Book/Book.aspx?id=2");
        Phone.open(SITE + "Book/Book.aspx?id=2");
        // The count covers the whole run, so book 2's cover is fetched once however many times any
        // test shows it.
        long fetched = Phone.site.requests.stream().filter(r -> r.url.endsWith("/cover2.jpg")).count();
        assertEquals(1, fetched);
    }

    @Test
    public void styleSheetAndStyleAttributeShapeTheLayout() throws Exception {
        Phone.open(SITE + "Index.aspx");
        FillItem box = Phone.items(FillItem.class).get(0);
        // The first fill box takes height 24, top 3, a color and a background from the page's
        // styling.
        assertEquals(24, box.height);
        assertEquals(3, box.top);
        assertEquals(0x1E94D2, Phone.field(box, "color"));
        assertNotNull(Phone.field(box, "background"));
        assertEquals(0xFFFFFF, Phone.field(Phone.textItem("小说书城"), "color"));
        TextItem count = Phone.textItem("共4本书");
        assertEquals(0x808080, Phone.field(count, "color"));
        TextItem above = Phone.textItem("论坛");
        // 共4本书 starts 5 pixels below the bottom of 论坛, counted as 1 plus 4; 论坛 is indented 2
        // pixels.
        assertEquals(above.top + above.height + 1 + 4, count.top);
        assertEquals(2, above.left);
    }

    @Test
    public void aCookieComesBackForItsFolder() throws Exception {
        Phone.open(SITE + "Book/Book.aspx?id=2");
        Phone.open(SITE + "Book/TopHits.aspx");
        // Book 2's page sets lastbook=2; the next page in the same Book folder sends it back and
        // shows it, while Index.aspx, one folder up, gets no cookie.
        assertEquals("lastbook=2", Phone.lastRequest().cookie);
        assertTrue(Phone.text().contains("上次阅读：江湖夜雨"));
        Phone.open(SITE + "Index.aspx");
        assertNull(Phone.lastRequest().cookie);
    }

    @Test
    public void redirectsAreFollowed() throws Exception {
        Phone.open(SITE + "Book/Old.aspx?id=3");
        // Old.aspx redirects to book 3's page, and Last.aspx then leads to that same page.
        assertEquals("城南旧事", Phone.reader().view.getTitle());
        Phone.open(SITE + "Book/Last.aspx");
        assertEquals("城南旧事", Phone.reader().view.getTitle());
        // the cookie that a redirect sets is kept
        Phone.open(SITE + "Book/Start.aspx?id=1");
        assertEquals("初入山门", Phone.reader().view.getTitle());
        Phone.open(SITE + "Book/Last.aspx");
        assertEquals("星河剑歌", Phone.reader().view.getTitle());
    }

    @Test
    public void gatewayModeSendsTheHostInXOnlineHost() throws Exception {
        // useProxy is static and shared by every test, so finally turns it off even when the load
        // fails.
        HttpFetcher.useProxy = true;
        try {
            Phone.open(SITE + "Book/Navigation.aspx");
        } finally {
            HttpFetcher.useProxy = false;
        }
        NovelSite.Request request = Phone.lastRequest();
        // In gateway mode the request goes to the gateway with the page's path, and the site's
        // host and port travel in X-Online-Host.
        assertEquals("http://10.0.0.172:80/Wap/Book/Navigation.aspx", request.url);
        assertEquals("wap.novelsite.example:80", request.onlineHost);
        assertEquals("分类导航", Phone.reader().view.getTitle());
        assertTrue(Phone.text().contains("玄幻"));
    }

    @Test
    public void compiledWmlIsDecodedWithItsChineseText() throws Exception {
        // Read.aspx sends compiled WML; after another chapter is read, this one must decode with
        // its title, its Chinese text and its link label.
        Phone.open(SITE + "Book/Read.aspx?id=2&c=1");
        Phone.open(SITE + "Book/Read.aspx?id=1&c=2");
        assertEquals("剑心", Phone.reader().view.getTitle());
        assertTrue(Phone.text(), Phone.text().contains("师父说，剑在手中，更在心中。"));
        assertTrue(Phone.text().contains("下一章"));
    }

    @Test
    public void aPageThatFailsShowsTheErrorPageWithItsLink() throws Exception {
        Phone.open(SITE + "Bbs.aspx");
        // A failing page shows the error page, whose first link points back at the failed URL; the
        // failure leaves gateway mode off.
        assertTrue(Phone.text().startsWith("出错了!"));
        assertEquals(SITE + "Bbs.aspx", Phone.page().getCurrentLink().href);
        assertFalse(HttpFetcher.useProxy);
    }
}
