/*
 * Checks the reader's WML form controls: fields edited in a TextBox, selects edited in a List, and
 * the requests that forms, posting anchors and submit buttons build, read back from the site's
 * request log. Tests reach a control through the link kind Phone.focus moves to; the cases here
 * show kind 2 as a text field, 3 a password field, 5 a single select and 6 a multiple one, while 8
 * and 10 send a form and a posting anchor. Some tests build the controls directly rather than
 * through a page.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

import site.NovelSite;

public class FormsTest {
    static final String BOOK = "http://wap.novelsite.example/Wap/Book/";

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        // The reader is made current so the key presses and Phone.fire below act on it.
        Main.display.setCurrent(Phone.reader());
        Phone.waitFor(() -> Phone.current() instanceof ListItem, "the reader");
    }

    /** Fires on the focused field, types the text into its TextBox and confirms it. */
    static TextBox type(String text) throws Exception {
        // Phone.fire waits for whatever screen the field opens, and the cast fails if it is not a
        // TextBox; Phone.ok sends the view's 确定 and waits until the page is back.
        TextBox box = (TextBox) Phone.fire();
        box.setString(text);
        Phone.ok(box);
        return box;
    }

    /** Fires on the next link of that kind and waits for the page it loads. */
    static void follow(int kind) throws Exception {
        // The focus only moves down, from wherever it stands, until a link of that kind is
        // focused.
        Phone.focus(kind);
        Phone.press(Phone.reader(), javax.microedition.lcdui.Canvas.FIRE);
        Phone.waitLoaded();
    }

    @Test
    public void textAndPasswordFieldsEditInATextBox() throws Exception {
        Phone.open(BOOK + "Book.aspx?id=1");
        TextField name = (TextField) Phone.focus(2).payload;
        // The TextBox takes the field's name as title, 8 as its size limit and ANY constraints;
        // confirming updates both the value and the text drawn.
        TextBox box = type("小明");
        assertEquals("name", box.getTitle());
        assertEquals(8, box.getMaxSize());
        assertEquals(javax.microedition.lcdui.TextField.ANY, box.getConstraints());
        assertEquals("小明", name.getValue());
        assertEquals("小明", Phone.field(name, "displayText"));

        TextField password = (TextField) Phone.focus(3).payload;
        // A password is kept in full but drawn as asterisks; here eight characters are drawn as
        // six.
        box = type("secret12");
        assertEquals(javax.microedition.lcdui.TextField.PASSWORD, box.getConstraints());
        assertEquals("secret12", password.getValue());
        assertEquals("******", Phone.field(password, "displayText"));
    }

    @Test
    public void choicesInAnExclusiveAndAMultipleList() throws Exception {
        Phone.open(BOOK + "Search.aspx");
        ChoiceItem category = (ChoiceItem) Phone.focus(5).payload;
        // The single select opens an EXCLUSIVE List; picking row 2 stores that option's value wx
        // while its label is what gets drawn.
        List list = (List) Phone.fire();
        assertEquals(Choice.EXCLUSIVE, listType(list));
        assertEquals("武侠", list.getString(2));
        list.setSelectedIndex(2, true);
        Phone.ok(list);
        assertEquals("wx", category.getValue());
        assertEquals("武侠", Phone.field(category, "displayValue"));

        Phone.open(BOOK + "Book.aspx?id=1");
        ChoiceItem tags = (ChoiceItem) Phone.focus(6).payload;
        // The multiple select opens with its preselected row 1 ticked; adding row 0 gives both
        // values comma-joined in option order.
        list = (List) Phone.fire();
        assertEquals(Choice.MULTIPLE, listType(list));
        boolean[] flags = new boolean[3];
        list.getSelectedFlags(flags);
        assertArrayEquals(new boolean[] {false, true, false}, flags);
        list.setSelectedIndex(0, true);
        Phone.ok(list);
        assertEquals("好看,感人", tags.getValue());
    }

    private static int listType(List list) throws Exception {
        // MIDP's List has no getter for its type, so it is read from the emulator's internal
        // fields.
        Object ui = Phone.field(list, "choiceGroup");
        return (Integer) Phone.field(ui, "choiceType");
    }

    @Test
    public void aGetFormAppendsItsFieldsToTheAction() throws Exception {
        Phone.open(BOOK + "Search.aspx");
        Phone.focus(2);
        type("Mo");
        Phone.focus(5);
        List list = (List) Phone.fire();
        list.setSelectedIndex(1, true);
        Phone.ok(list);
        // Category row 1 has the value xh; the GET form appends its fields to the action as a
        // query, in field order.
        follow(8);
        assertEquals("GET", Phone.lastRequest().method);
        assertEquals(BOOK + "Search.aspx?key=Mo&cat=xh", Phone.lastRequest().url);
        assertTrue(Phone.text(), Phone.text().contains("找到1本：无字天书"));
    }

    @Test
    public void aPostFormSendsItsFieldsAsTheBody() throws Exception {
        Phone.open(BOOK + "Book.aspx?id=3");
        Phone.focus(2);
        type("阿月");
        Phone.focus(3);
        type("pw");
        Phone.press(Phone.reader(), javax.microedition.lcdui.Canvas.DOWN);
        Phone.focus(2);
        type("好看 & 1+1=2");
        follow(8);
        NovelSite.Request request = Phone.lastRequest();
        assertEquals("POST", request.method);
        assertEquals(BOOK + "Review.aspx?id=3", request.url);
        // Values are percent-encoded from their UTF-8 bytes, space as %20 and &, + and = escaped,
        // so 1+1=2 arrives intact; tags sends its preselected value untouched.
        assertEquals("name=%E9%98%BF%E6%9C%88&pwd=pw&text=%E5%A5%BD%E7%9C%8B%20%26%201%2B1%3D2&tags=%E6%84%9F%E4%BA%BA", request.body);
        assertTrue(Phone.text(), Phone.text().contains("阿月：好看 & 1+1=2（感人）"));
    }

    @Test
    public void anAnchorPostsItsFieldsWithANamedFieldsValue() throws Exception {
        Phone.open(BOOK + "Book.aspx?id=2");
        Phone.focus(2);
        type("老王");
        // The anchor posts a fixed id together with who, taken from the value typed into the field
        // it names.
        follow(10);
        assertEquals("POST", Phone.lastRequest().method);
        assertEquals(BOOK + "Vote.aspx", Phone.lastRequest().url);
        assertEquals("id=2&who=%E8%80%81%E7%8E%8B", Phone.lastRequest().body);
        assertTrue(Phone.text().startsWith("老王投了《江湖夜雨》一票"));
    }

    @Test
    public void controlsAfterAFormAreNotSubmittedWithIt() throws Exception {
        WmlPageView page = new WmlPageView(Phone.reader().view);
        // The page is built straight from markup with no request; the input and select after
        // </form> must not join the button's fields, leaving only key.
        page.loadCards(Tag.parseTags(RulesTest.tokens("<card><form action=\"Search.aspx\"><input name=\"key\"/>"
                + "<input type=\"submit\"/></form><input name=\"note\"/><select name=\"cat\"><option value=\"a\">A</option>"
                + "</select></card>")), null);
        for (Object item : (java.util.Vector<?>) Phone.field(page, "items")) {
            if (item instanceof SubmitButton) {
                assertEquals(1, ((SubmitButton) item).items.size());
                return;
            }
        }
        throw new AssertionError("no submit button");
    }

    @Test
    public void onEnterForwardGoesOnByItself() throws Exception {
        Phone.open("http://wap.novelsite.example/Wap/Default.aspx");
        // Default.aspx moves on by itself to Index.aspx, so the wait is on the title 首页 and not on
        // the first load alone.
        Phone.waitFor(() -> "首页".equals(Phone.reader().view.getTitle()), "the page it moves on to");
        assertEquals("http://wap.novelsite.example/Wap/Index.aspx", Phone.reader().view.request.getUrl());
    }

    @Test
    public void choiceItemValuesSingleAndMultiple() throws Exception {
        FontStyle view = Phone.reader().view;
        ChoiceItem single = new ChoiceItem(0, 0, (byte) 5, view);
        // An exclusive item with no options gives null rather than an empty string; setValue takes
        // an index, so 2 selects the third option, c.
        assertNull(single.getValue());
        single.append("a", "甲", false);
        single.append("b", "乙", true);
        single.append("c", "丙", false);
        assertEquals("b", single.getValue());
        single.setValue("2");
        assertEquals("c", single.getValue());
        ChoiceItem multiple = new ChoiceItem(0, 0, (byte) 6, view);
        multiple.append("a", "甲", false);
        multiple.append("b", "乙", false);
        // Nothing ticked gives null; toggling 1, 0, 1 leaves only row 0, so the value is a.
        assertNull(multiple.getValue());
        multiple.toggle(1);
        multiple.toggle(0);
        multiple.toggle(1);
        assertEquals("a", multiple.getValue());
    }

    @Test
    public void queriesOfAnchorsAndSubmitButtons() throws Exception {
        FontStyle view = Phone.reader().view;
        QueryBuilder query = new QueryBuilder(view);
        // An empty builder gives null; names and values are parallel vectors, each value being
        // either a field, whose current value is sent, or a plain string.
        assertNull(query.buildQueryString());
        TextField field = new TextField(0, 0, (byte) 2, view);
        field.setColumns(8);
        field.setName("k");
        field.setValue("v1");
        query.names.addElement("k");
        query.values.addElement(field);
        query.names.addElement("by");
        query.values.addElement("author");
        assertEquals("k=v1&by=author", query.buildQueryString());

        // The page is opened first because the button's relative action resolves against it,
        // giving BOOK + List.aspx?x=1; the choice's title serves as its field name.
        Phone.open(BOOK + "Search.aspx");
        SubmitButton button = new SubmitButton(0, 0, view);
        button.items = new java.util.Vector();
        button.items.addElement(field);
        ChoiceItem choice = new ChoiceItem(0, 0, (byte) 5, view);
        choice.setTitle("cat");
        choice.append("xh", "玄幻", true);
        button.items.addElement(choice);
        button.action = "List.aspx?x=1";
        button.method = "GET";
        // With GET the fields follow the action's existing query after &; with POST the URL stays
        // as written and the same fields become the body.
        assertEquals(BOOK + "List.aspx?x=1&k=v1&cat=xh", button.buildRequest().getUrl());
        button.method = "POST";
        HttpRequest post = button.buildRequest();
        assertEquals(BOOK + "List.aspx?x=1", post.getUrl());
        assertEquals("k=v1&cat=xh", new String(post.getBody()));
    }
}
