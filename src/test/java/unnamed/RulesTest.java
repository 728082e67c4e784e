/*
 * Checks the reader's parsing, layout, caching and decoding rules against small inputs built in
 * each test, whose right output is written out or derived from the values that built it. Markup
 * goes as UTF-8 text through tokens and TextUtils.readTokens into Tag.parseTags, so most tests
 * exercise both steps together. Phone.start runs once before all tests.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.kxml2.wap.WbxmlSerializer;
import org.kxml2.wap.wml.Wml;

import site.NovelSite;

/** The rules that the reader's jobs rest on. */
public class RulesTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /**
     * Encodes the page as UTF-8 bytes and reads it back through a UTF-8 reader, so the tokenizer
     * gets the Chinese text from a stream rather than from a string.
     */
    static Vector tokens(String page) throws Exception {
        return TextUtils.readTokens(new InputStreamReader(new ByteArrayInputStream(page.getBytes("UTF-8")), "UTF-8"));
    }

    @Test
    public void parseTagsStatesAttributesEntitiesAndAMismatchedClose() throws Exception {
        // The markup comment gives no node, so the six nodes are card, p, the text, br, the
        // closing p and the closing card; the unquoted title=x still gives "x", the entities and
        // the hex reference become characters, and the $ of $5 is dropped.
        Vector nodes = Tag.parseTags(tokens("<card id=\"c1\" title=x><!-- a\nnote --><p>A &amp; B &lt;c&gt; &#x4E2D; $5<br/></p></card>"));
        Tag card = (Tag) nodes.elementAt(0);
        assertEquals(1, card.getState());
        assertEquals("c1", card.getAttribute("id"));
        assertEquals("x", card.getAttribute("title"));
        assertEquals("p", ((Tag) nodes.elementAt(1)).getName());
        assertEquals("A & B <c> 中 5", nodes.elementAt(2));
        assertEquals(3, ((Tag) nodes.elementAt(3)).getState());
        assertEquals(2, ((Tag) nodes.elementAt(4)).getState());
        assertEquals(6, nodes.size());
        // A close naming an outer element while b is still open must fail rather than close both,
        // and the message names the stray close and the open tag.
        try {
            Tag.parseTags(tokens("<p><b>x</p>"));
            fail("a close that does not match the open tag");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains("</p> in body of <b>"));
        }
    }

    @Test
    public void upperCaseTagsShortHexEntitiesAndBrokenAttributeValues() throws Exception {
        // Upper-case names come back lower-cased; alt=/ gives an empty value, and a quote left
        // open still ends at >, giving "open".
        Vector nodes = Tag.parseTags(tokens("<P align=left>&#x41;&#x4e2d;</P><img alt=/><img alt=\"open>"));
        assertEquals("p", ((Tag) nodes.elementAt(0)).getName());
        assertEquals("A中", nodes.elementAt(1));
        assertEquals(2, ((Tag) nodes.elementAt(2)).getState());
        assertEquals("", ((Tag) nodes.elementAt(3)).getAttribute("alt"));
        assertEquals("open", ((Tag) nodes.elementAt(4)).getAttribute("alt"));
    }

    @Test
    public void textUtilsTokensWrappingBaseUrlsAndColours() throws Exception {
        // A newline inside text becomes a space, and each tag is its own token.
        assertEquals("[<a href=\"x\">, one two, </a>, three]", tokens("<a href=\"x\">one\ntwo</a>three").toString());
        String text = "一二三四五六七八九十甲乙丙丁戊己庚辛壬癸子丑寅卯辰巳午未申酉戌亥";
        // At width 60 the text must break into several lines, none wider than 60 in
        // TextUtils.font, and joining them must give back every character once, in order.
        Vector lines = TextUtils.wrapText(text, 60);
        assertTrue(lines.size() > 1);
        StringBuilder joined = new StringBuilder();
        for (Object line : lines) {
            assertTrue(TextUtils.font.stringWidth((String) line) <= 60);
            joined.append(line);
        }
        assertEquals(text, joined.toString());
        // The base URL ends at the last slash; "h" has none, so a slash is appended.
        assertEquals("http://h/a/", TextUtils.getBaseUrl("http://h/a/b.aspx"));
        assertEquals("h/", TextUtils.getBaseUrl("h"));
        // Names, # and 0x forms are read; anything unreadable, null included, falls back to white.
        assertEquals(0xFF0000, TextUtils.parseColor("Red"));
        assertEquals(0x00FF00, TextUtils.parseColor("#00ff00"));
        assertEquals(0x0000FF, TextUtils.parseColor("0x0000ff"));
        assertEquals(0xFFFFFF, TextUtils.parseColor("bogus"));
        assertEquals(0xFFFFFF, TextUtils.parseColor(null));
    }

    @Test
    public void wrappedTextKeepsTextThatRepeatsItsOpening() throws Exception {
        // The line repeats one eight-character run six times; joining the text of every laid-out
        // item must give it back exactly, so a later line that begins like the first is neither
        // dropped nor merged.
        String line = "一二三四五六七八一二三四五六七八一二三四五六七八一二三四五六七八一二三四五六七八一二三四五六七八";
        WmlPageView page = new WmlPageView(Phone.reader().view);
        page.loadCards(Tag.parseTags(tokens("<card><p>" + line + "</p></card>")), null);
        StringBuilder laidOut = new StringBuilder();
        for (Object item : (Vector<?>) Phone.field(page, "items")) {
            laidOut.append(Phone.field(item, "text"));
        }
        assertEquals(line, laidOut.toString());
    }

    @Test
    public void theCacheEvictsTheOldestAndKeepsTheFirstCopy() {
        // Capacity 65536: a and b fill 60000, and the second b is ignored, so b keeps 30000 bytes;
        // c would make 66000, so the oldest, a, is evicted, leaving 36000; d, as large as the
        // whole capacity, is not kept at all.
        Settings cache = new Settings(65536);
        cache.store("a", "image/png", new byte[30000]);
        cache.store("b", null, new byte[30000]);
        cache.store("b", null, new byte[10]);
        assertEquals(30000, cache.get("b").length);
        cache.store("c", null, new byte[6000]);
        assertNull(cache.get("a"));
        assertEquals(30000, cache.get("b").length);
        assertEquals(6000, cache.get("c").length);
        cache.store("d", null, new byte[65536]);
        assertNull(cache.get("d"));
    }

    @Test
    public void wbxmlStringTableTextIsDecodedInThePageCharset() throws Exception {
        // The decoder must turn the compiled page back into markup with each tag and text on its
        // own line, report the charset and keep the Chinese title, text and link intact.
        WbxmlSerializer w = Wml.createSerializer();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        w.setOutput(out, "UTF-8");
        w.startDocument("UTF-8", null);
        w.startTag(null, "wml").startTag(null, "card").attribute(null, "title", "第一章");
        w.startTag(null, "p").text("你好，世界").startTag(null, "a").attribute(null, "href", "Read.aspx?c=2")
                .text("下一章").endTag(null, "a").endTag(null, "p").endTag(null, "card").endTag(null, "wml");
        w.endDocument();
        WbxmlDecoder decoder = new WbxmlDecoder();
        String page = decoder.parse(out.toByteArray());
        assertEquals("UTF-8", decoder.getEncoding());
        assertEquals("<wml>\n<card title=\"第一章\" >\n<p>\n你好，世界\n<a href=\"Read.aspx?c=2\" >\n下一章\n</a>\n</p>\n</card>\n</wml>\n", page);
    }

    @Test
    public void wbxmlDropsAnUnnamedAttributeAndStartsEachPageAfresh() throws Exception {
        // wml, card with an unused attribute token (0x0E) and a title, p with inline text
        byte[] page = {3, 4, 0x6A, 0, 0x7F, (byte) 0xE7, 0x0E, 3, 'x', 0, 0x36, 3, 'T', 0, 1,
            0x60, 3, 'h', 'i', 0, 1, 1, 1};
        String expected = "<wml>\n<card title=\"T\" >\n<p>\nhi\n</p>\n</card>\n</wml>\n";
        // The decoder parses the whole page, then a copy of its first 21 bytes, then the whole
        // page again; the last result must equal the first, so nothing from the shorter parse may
        // carry over.
        WbxmlDecoder decoder = new WbxmlDecoder();
        assertEquals(expected, decoder.parse(page));
        decoder.parse(java.util.Arrays.copyOf(page, 21));
        assertEquals(expected, decoder.parse(page));
    }

    @Test
    public void anInterlacedGifDecodesRowsInPlace() throws Exception {
        // Row y gets colours[y % 6]; with 11 rows an interlaced file stores rows 0 and 8, then 4,
        // then 2, 6 and 10, then the odd rows, and the decoder must put each back at its own row.
        BufferedImage source = new BufferedImage(5, 11, BufferedImage.TYPE_INT_RGB);
        int[] colours = {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0x000000, 0xFFFFFF};
        for (int y = 0; y < 11; y++) {
            for (int x = 0; x < 5; x++) {
                source.setRGB(x, y, colours[y % colours.length]);
            }
        }
        byte[] gif = NovelSite.interlacedGif(source);
        // 0x40 in the image descriptor's packed byte is the GIF interlace flag.
        assertEquals(0x40, imageDescriptorFlags(gif) & 0x40);

        Image frame = GifAnimation.decode(gif).firstFrame();
        int[] decoded = new int[5 * 11];
        frame.getRGB(decoded, 0, 5, 0, 0, 5, 11);
        int[] expected = new int[5 * 11];
        for (int i = 0; i < expected.length; i++) {
            expected[i] = 0xFF000000 | colours[i / 5 % colours.length];
        }
        assertArrayEquals(expected, decoded);
    }

    /** The packed flags of the first image descriptor. */
    private static int imageDescriptorFlags(byte[] gif) {
        // GIF data starts after the 6-byte header and 7-byte logical screen descriptor, hence 13;
        // the packed flags follow the 0x2C separator and four two-byte position and size fields,
        // at offset 9.
        for (int i = 13; i < gif.length; i++) {
            if (gif[i] == 0x2C) {
                return gif[i + 9];
            }
        }
        throw new AssertionError("no image descriptor");
    }
}
