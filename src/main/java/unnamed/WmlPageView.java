/*
 * Turns a stream of parsed nodes, where plain Strings are text and Tag objects are markup, into a
 * list of positioned FormItems and a list of TagRecord links, then paints the part under the
 * scroll position. loadCards walks the top-level stream, and the parse methods read further nodes
 * from that same Enumeration, so each one consumes its element up to its closing tag before the
 * caller goes on. Layout shares a cursor made of lineX, contentHeight, lineHeight and lineIndex,
 * which newLine advances and addText, parseImage and the form controls read. paint records the
 * first and last visible item indices, and scrollUp and scrollDown compare the focused link
 * against them, so focus moves sensibly only after a paint. clear resets the layout before another
 * load.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 * Lays out a parsed WML/markup node stream into positioned FormItems and links, then paints the
 * visible slice with a scrollbar. Item positions are absolute content coordinates: left is the x
 * offset and top is the y offset from the top of the content.
 */
public final class WmlPageView 
{
    /**
     * FormItems in layout order; an item's index here is the itemCount value at the moment it was
     * added, which is what TagRecord.firstItem stores.
     */
    private Vector items;
    /**
     * TagRecords in the order their elements closed; currentLinkIndex and the link index stored in
     * items both index this vector.
     */
    private Vector links;
    /**
     * Maps form control names to their TextField or ChoiceItem, so a postfield value of the form
     * "$(name)" can find the control.
     */
    private Hashtable namedItems;
    /**
     * Style table keyed by class attribute or tag name, each value a Vector of declaration
     * strings; set only from a head link, otherwise null.
     */
    private Hashtable styles;
    private FontStyle browser;
    private String title;
    private String formAction;
    private String formMethod;
    private Vector formItems;
    private int width;
    private int height;
    /**
     * x cursor within the current line; newLine sets it to the line's start x.
     */
    private int lineX;
    /**
     * Row counter that each newLine increments; new items store it as their row, and br compares
     * it with the last item's row.
     */
    private int lineIndex;
    /**
     * Height of the tallest thing on the current line so far; newLine adds it to contentHeight and
     * then zeroes it.
     */
    private int lineHeight;
    /**
     * y of the current line's top while laying out; after loadCards adds the last line, the full
     * content height.
     */
    private int contentHeight;
    private int scrollY;
    /**
     * Counts every node taken from the stream by any parse method, including skipped ones.
     */
    private int nodeCount;
    /**
     * Kept equal to links.size() by addLink, so it is also the index the next link will get.
     */
    private int linkCount;
    private int itemCount;
    private int currentLinkIndex;
    /**
     * Set by paint to the first item whose top is at or below scrollY, or -1 when none is.
     */
    private int firstVisibleIndex;
    /**
     * Set by paint to the index where its loop stopped, which is itemCount when it ran past every
     * item.
     */
    private int lastVisibleIndex;
    /**
     * First item index of the focused link as last set by a scroll method; starts at 0.
     */
    private int currentLinkItem;
    private int scrollbarWidth;
    private int scrollbarHeight;
    private int scrollbarX;
    private int scrollbarY;
    private int maxLineWidth;
    private int viewHeight;
    /**
     * RGB value used to fill the whole view before items are drawn.
     */
    int backgroundColor = 0xFFFFFF;
    /**
     * Text color for text laid out without a style; as an int field it starts at 0.
     */
    int textColor;
    private boolean inForm;
    /**
     * While set, new text and image items are marked as link content and carry linkCount, the
     * index their link receives when addLink runs at the close.
     */
    private boolean inLink;

    static
    {
        CalraRel.classLoaded("v");
    }

    /**
     * Geometry is fixed at construction from the browser object. With a width of 176, the
     * scrollbar sits at x 170 and lines may be up to 169 pixels wide.
     */
    public WmlPageView(FontStyle browser)
    {
        this.browser = browser;
        this.width = browser.viewWidth;
        this.height = browser.viewHeight;
        this.links = new Vector();
        this.items = new Vector();
        this.namedItems = new Hashtable();
        this.scrollbarWidth = 5;
        this.scrollbarX = this.width - this.scrollbarWidth - 1;
        this.scrollbarY = 1;
        // One pixel of margin above and below the track; a height of 208 gives a 206 pixel track.
        this.scrollbarHeight = this.height - (this.scrollbarY << 1);
        this.maxLineWidth = this.width - this.scrollbarWidth - 2;
        this.viewHeight = this.height;
    }
    
    /**
     * Resets layout, links and scroll state so loadCards can fill the view again; title, textColor
     * and form state keep their values.
     */
    public final void clear()
    {
        this.links.removeAllElements();
        this.items.removeAllElements();
        // With styles null, resolveStyle falls back to inline style attributes until another sheet
        // is loaded.
        if(this.styles != null)
        {
            this.styles.clear();
            this.styles = null;
        }
        this.namedItems.clear();
        this.lineX = 0;
        this.contentHeight = 0;
        this.scrollY = 0;
        this.lineIndex = 0;
        this.nodeCount = 0;
        this.itemCount = 0;
        this.linkCount = 0;
        this.currentLinkIndex = 0;
        this.firstVisibleIndex = 0;
        this.lastVisibleIndex = 0;
        this.currentLinkItem = 0;
        this.inLink = false;
        this.lineHeight = 0;
    }

    /**
     * Gives the head title or the last non-empty card title seen, and an empty string when neither
     * appeared.
     */
    public final String getTitle()
    {
        if(this.title == null)
            return "";
        else
            return this.title;
    }

    /**
     * Total nodes consumed by the last load, counted across loadCards and every parse method.
     */
    public final int getNodeCount()
    {
        return this.nodeCount;
    }

    /**
     * itemCount must move with the vector, since it is read as the next item's index when links
     * and controls record firstItem.
     */
    private void addItem(FormItem item)
    {
        this.items.addElement(item);
        this.itemCount++;
    }
    
    private void addLink(TagRecord newLink)
    {
        this.links.addElement(newLink);
        this.linkCount++;
    }

    /**
     * Gives null when there are no links, otherwise the link at currentLinkIndex.
     */
    public final TagRecord getCurrentLink()
    {
        if(this.links.size() <= 0)
            return null;
        else
            return (TagRecord)this.links.elementAt(this.currentLinkIndex);
    }
    
    /**
     * While the focused link's item is at or after the first visible item, focus steps back one
     * link; when the newly focused item lies above the view, the page scrolls one line up, clamped
     * at 0. With a line height of 14 and scrollY 10, scrollY goes to -4 and is clamped to 0.
     */
    public final void scrollUp()
    {
        if(this.currentLinkIndex > 0)
        {
            // currentLinkItem is the focused link's first item index, compared against item
            // indices found by paint.
            if(this.currentLinkItem >= this.firstVisibleIndex)
            {
                this.currentLinkIndex--;
                this.currentLinkItem = ((TagRecord)this.links.elementAt(this.currentLinkIndex)).firstItem;
            }
            if(this.currentLinkItem < this.firstVisibleIndex)
            {
                this.scrollY -= browser.lineHeight;
                if(this.scrollY < 0)
                    this.scrollY = 0;
            }
        }
        else
        if(this.scrollY > 0)
        {
            this.scrollY -= browser.lineHeight;
            if(this.scrollY < 0)
                this.scrollY = 0;
        }
    }

    /**
     * Mirrors scrollUp: focus steps forward while the focused item is before lastVisibleIndex, and
     * the page scrolls a line when the focused item is at or beyond it.
     */
    public final void scrollDown()
    {
        if(this.currentLinkIndex < this.linkCount - 1)
        {
            if(this.currentLinkItem < this.lastVisibleIndex)
            {
                this.currentLinkIndex++;
                this.currentLinkItem = ((TagRecord)this.links.elementAt(this.currentLinkIndex)).firstItem;
            }
            if(this.currentLinkItem >= this.lastVisibleIndex)
                this.scrollY += browser.lineHeight;
        }
        else
        if(this.scrollY < this.contentHeight - this.viewHeight)
        {
            this.scrollY += browser.lineHeight;
            if(this.scrollY > this.contentHeight - this.viewHeight)
                this.scrollY = this.contentHeight - this.viewHeight;
        }
    }
    
    /**
     * Handles top-level text, head, do, card and body nodes; nested parsers read from the same
     * Enumeration, so any node they consume is never seen by this loop.
     */
    public final void loadCards(Vector vector, String targetCardId)
    {
        try
        {
            Object node;
            Tag tag;
        nodes:
            for(Enumeration eCards = vector.elements(); eCards.hasMoreElements();)
            {
                node = eCards.nextElement();
                nodeCount++;
                if(!(node instanceof Tag))
                {
                    addText((String)node, null);
                } else
                {
                	String cardId = null;
                    tag = (Tag)node;
                    // parse <head> tag
                    if(tag.getName().equals("head"))
                    {
                        String href = null;
                        Tag t = null;
                        // eHead is the same Enumeration, so head children are consumed here and
                        // continue nodes resumes right after the closing head.
                        Enumeration eHead = eCards;
                        Object obj = null;
                        for(;;)
                        {
                            // A head with no closing tag runs the stream out, and nextElement
                            // throws NoSuchElementException, which the catch below prints; items
                            // laid out until then stay.
                            obj = eHead.nextElement();
                            nodeCount++;
                            if(!(obj instanceof Tag))
                                continue;
                            t = (Tag)obj;
                            // State 2 marks a closing tag, as every loop that stops on its
                            // element's end shows.
                            if(t.getName().equals("head") && t.getState() == 2)
                                continue nodes;
                            if(t.getName().equals("title") && t.getState() == 1)
                            {
                                // The title text must be the node right after the opening title
                                // tag; any other node there fails the cast and ends the load
                                // through the catch.
                                title = (String)eHead.nextElement();
                                CalraRel.out.println((new StringBuffer("Title: ")).append(title).toString());
                                continue;
                            }
                            if(t.getName().equals("link") && t.getState() == 3)
                            {
                                href = t.getAttribute("href");
                                if(href != null && !href.equals(""))
                                    styles = browser.loadStyleSheet(browser.resolveUrl(href));
                            }
                        }
                    } else
                    // parse <do> tag
                    if(tag.getName().equals("do"))
                        parseDo(eCards, tag);
                    else
                    // parse <card> tag
                    if(tag.getName().equals("card") && tag.getState() == 1)
                    {
                        cardId = tag.getAttribute("id");
                        String cardTitle = tag.getAttribute("title");
                        if(cardId == null)
                            cardId = "";
                        if(cardTitle != null && !cardTitle.equals(""))
                            title = cardTitle;
                        // A null or empty target shows the first card, and targetCardId then
                        // becomes that card's id, so later cards with other ids are skipped. With
                        // no target and cards "a" then "b", "a" is laid out and "b" is skipped.
                        if(targetCardId == null || targetCardId.equals("") || cardId.equals(targetCardId))
                        {
                            parseContent(eCards, tag, null);
                            targetCardId = cardId;
                        } else
                        {
                            skipElement(eCards, tag);
                        }
                    } else
                    // parse <body>
                    if(tag.getName().equals("body") && tag.getState() == 1)
                        parseContent(eCards, tag, resolveStyle(tag, null));
                }
            }
            // The final line was never closed by newLine, so its height is added here to complete
            // contentHeight.
            contentHeight += lineHeight;
        }
        catch(Exception exception)
        {
        	exception.printStackTrace();
        }
    }  

    // consumes nodes up to and including the closing tag of the given element
    private void skipElement(Enumeration e, Tag tag)
    {
        String name = tag.getName();
        Tag t = null;
        Object obj = null;
        do
        {
            obj = e.nextElement();
            nodeCount++;
            if(obj instanceof Tag)
            {
                t = (Tag)obj;
                if(t.getName().equals(name) && t.getState() == 2)
                    return;
            }
        } while(true);
    }

    /**
     * Looks up the sheet by class attribute when one is given, else by tag name; only when that
     * finds nothing is the inline style attribute used. Returns null when neither gives
     * declarations, which callers treat as no style.
     */
    private History resolveStyle(Tag tag, History style)
    {
        History resolved = null;
        Vector vector = null;
        if(styles != null)
        {
            String s = tag.getAttribute("class");
            if(s != null && !s.equals(""))
                vector = (Vector)styles.get(s);
            else
                vector = (Vector)styles.get(tag.getName());
        }
        String inlineStyle = null;
        if(vector == null)
        {
            inlineStyle = tag.getAttribute("style");
            if(inlineStyle != null && !inlineStyle.equals(""))
            {
                // Spaces are removed, then the text is cut after each semicolon: "color: red;
                // height:10" becomes "color:red;" and "height:10;". A trailing semicolon leaves a
                // lone ";" as the last entry.
                inlineStyle = TextUtils.replaceString(inlineStyle, " ", "");
                vector = new Vector();
                int semicolon;
                String temp;
                for(; (semicolon = inlineStyle.indexOf(";")) != -1;)
                {
                    temp = inlineStyle.substring(0, semicolon + 1);
                    vector.addElement(temp);
                    inlineStyle = inlineStyle.substring(semicolon + 1);
                }

                vector.addElement((new StringBuffer()).append(inlineStyle).append(";").toString());
            }
        }
        if(vector != null)
            resolved = new History(vector, style, browser);
        return resolved;
    }

    /**
     * Consumes nodes until the closing tag named like the element it was called for; nested p,
     * div, span and form calls pass their own tag, so each returns at its own close. style is the
     * inherited History used for text.
     */
    private void parseContent(Enumeration enumeration, Tag tag, History style)
    {
        String tagName = null;
        String name = tag.getName();
        for(;;)
        {
            Object obj = enumeration.nextElement();
            nodeCount++;
            if(!(obj instanceof Tag))
                addText((String)obj, style);
            else
            {
            	tagName = null;
                tag = (Tag)obj;
                // The name was captured on entry because tag is reused for each child.
                if((tagName = tag.getName()).equals(name) && tag.getState() == 2)
                    return;
                if(tagName.equals("p"))
                {
                    // Newlines on both sides put the paragraph on its own lines; an empty line
                    // adds no height since its lineHeight is 0, but lineIndex still advances.
                    newLine(0, 0);
                    parseContent(enumeration, tag, style);
                    newLine(0, 0);
                } else
                if(tagName.equals("div"))
                {
                    newLine(0, 0);
                    History s = resolveStyle(tag, style);
                    // Taken before the top margin, so the minimum height below counts the top
                    // margin too. With marginTop 4, paddingTop 2 and height 40 at y 100, the fill
                    // starts at 104 and text at 106; if content ends at 120, paddingBottom 2 gives
                    // 122, 22 is short of 40, so 18 is added to reach 140 before marginBottom.
                    int firstLineY = contentHeight;
                    if(s != null)
                    {
                        contentHeight += s.marginTop;
                        // newLine resets lineX to 0, so these horizontal offsets apply to the line
                        // that starts here.
                        lineX += s.marginLeft;
                        if(s.height != 0)
                        {
                            FillItem fill = new FillItem(lineIndex);
                            fill.left = lineX;
                            fill.top = contentHeight;
                            // The fill spans the line width less both margins, for example 169 - 4
                            // - 4 = 161.
                            int width = maxLineWidth - s.marginRight - s.marginLeft;
                            int height = s.height;
                            fill.width = width;
                            fill.height = height;
                            fill.setColor(s.backgroundColor);
                            if(s.backgroundImage != null)
                                fill.setBackground(s.backgroundImage);
                            addItem(fill);
                        }
                        contentHeight += s.paddingTop;
                        lineX += s.paddingLeft;
                    }
                    parseContent(enumeration, tag, s);
                    newLine(0, 0);
                    if(s != null)
                    {
                        contentHeight += s.paddingBottom;
                        if(contentHeight - firstLineY < s.height)
                            contentHeight += s.height - (contentHeight - firstLineY);
                        contentHeight += s.marginBottom;
                    }
                } else
                if(tagName.equals("span"))
                {
                    // A span starts no new line, unlike p and div; its children take the style
                    // resolved from the span tag.
                    History spanStyle = resolveStyle(tag, style);
                    parseContent(enumeration, tag, resolveStyle(tag, spanStyle));
                } else
                if(tag.getName().equals("do"))
                    parseDo(enumeration, tag);
                else
                if(tagName.equals("table"))
                    ; // tables are not rendered
                else
                if(tagName.equals("a"))
                {
                    String href = tag.getAttribute("href");
                    href = TextUtils.replaceString(href, "'", "");
                    TagRecord link = new TagRecord();
                    // A link keeps the index of its first item, so focus and scrolling can map
                    // the link to a position in items.
                    link.firstItem = itemCount;
                    link.href = href;
                    inLink = true;
                    for(;;)
                    {
                        Object child = enumeration.nextElement();
                        nodeCount++;
                        if(!(child instanceof Tag))
                        {
                            // The link's kind follows its last child: 0 after text and 1 after an
                            // image.
                            link.kind = 0;
                            addText((String)child, style);
                        } else
                        {
                            Tag t = (Tag)child;
                            // The link is added only at its closing tag, so its index equals the
                            // linkCount its text and image items were tagged with; with linkCount
                            // 3 the items carry 3 and the link lands at index 3.
                            if(t.getName().equals("a") && t.getState() == 2)
                            {
                                inLink = false;
                                addLink(link);
                                break;
                            }
                            link.kind = 1;
                            parseImage(t);
                        }
                    }

                } else
                if(tagName.equals("img"))
                    parseImage(tag);
                else
                if(tagName.equals("anchor"))
                {
                    TagRecord link = new TagRecord();
                    QueryBuilder query = new QueryBuilder(browser);
                    // Kind 10 marks a link whose payload is a QueryBuilder filled from go and
                    // postfield children.
                    link.kind = 10;
                    link.firstItem = itemCount;
                    link.payload = query;
                    for(;;)
                    {
                        Object child = enumeration.nextElement();
                        nodeCount++;
                        if(!(child instanceof Tag))
                        {
                            inLink = true;
                            addText((String)child, style);
                            inLink = false;
                        } else
                        {
                            tag = (Tag)child;
                            if(tag.getName().equals("anchor") && tag.getState() == 2)
                            {
                                addLink(link);
                                break;
                            }
                            if(tag.getName().equals("go") && tag.getState() == 1)
                            {
                                String method = tag.getAttribute("method");
                                String href = tag.getAttribute("href");
                                // A missing method becomes "GET"; others are upper-cased, so
                                // "post" becomes "POST".
                                if(method == null || method.equals(""))
                                    query.method = "GET";
                                else
                                    query.method = method.toUpperCase();
                                query.action = href;
                            } else
                            if(tag.getName().equals("postfield"))
                            {
                                String label = tag.getAttribute("name");
                                Object value = null;
                                String valueAttr = tag.getAttribute("value");
                                if(valueAttr != null && !valueAttr.equals(""))
                                {
                                    // "$(name)" refers to the value of a named form item
                                    if(valueAttr.charAt(0) == '$')
                                    {
                                        // Every '$', '(' and ')' is removed, so "$(user)" becomes
                                        // "user"; the stored value is the control object itself,
                                        // or null when no control of that name was laid out before
                                        // this point.
                                        valueAttr = TextUtils.replaceString(valueAttr, "$", "");
                                        valueAttr = TextUtils.replaceString(valueAttr, "(", "");
                                        valueAttr = TextUtils.replaceString(valueAttr, ")", "");
                                        value = namedItems.get(valueAttr);
                                    } else
                                    {
                                        value = valueAttr;
                                    }
                                } else
                                {
                                    value = "";
                                }
                                query.names.addElement(label);
                                query.values.addElement(value);
                            }
                        }
                    }
                } else
                if(tagName.equals("br"))
                {
                    // The empty text item is added only when the current line has no item yet, so
                    // an empty line still gets a line of height.
                    if(itemCount > 0)
                    {
                        FormItem f = (FormItem)items.elementAt(itemCount - 1);
                        if(f == null || f != null && f.row != lineIndex)
                        {
                            addItem(new TextItem("", false, -1, lineIndex, browser));
                            lineHeight = browser.lineHeight;
                        }
                    } else
                    {
                        addItem(new TextItem("", false, -1, lineIndex, browser));
                        lineHeight = browser.lineHeight;
                    }
                    // Inside a style, that style's paddingBottom is added as the gap below the
                    // line.
                    if(style != null)
                        newLine(0, style.paddingBottom);
                    else
                        newLine(0, 0);
                } else
                if(tagName.equals("input"))
                {
                    String type = tag.getAttribute("type");
                    String fieldName = tag.getAttribute("name");
                    String size = tag.getAttribute("size");
                    String maxLength = tag.getAttribute("maxlength");
                    String initValue = tag.getAttribute("value");
                    TagRecord link = new TagRecord();
                    FormItem item = null;
                    // Missing attributes get defaults: type text, 8 columns, 100 characters, empty
                    // name and value.
                    if(type == null || type.equals(""))
                        type = "text";
                    if(size == null || size.equals(""))
                        size = "8";
                    if(maxLength == null || maxLength.equals(""))
                        maxLength = "100";
                    if(fieldName == null || fieldName.equals(""))
                        fieldName = "";
                    if(initValue == null || initValue.equals(""))
                        initValue = "";
                    if(type.equals("text") || type.equals("password"))
                    {
                        // The control gets linkCount as its link index, the index its link takes
                        // at addLink below; kind 2 is text and 3 is password.
                        TextField text = new TextField(linkCount, lineIndex, type.equals("text") ? (byte)2 : (byte)3, browser);
                        text.setName(fieldName);
                        // A non-numeric size or maxlength makes parseInt throw, which ends the
                        // load through loadCards' catch.
                        text.setColumns(Integer.parseInt(size));
                        text.setMaxLength(Integer.parseInt(maxLength));
                        text.setValue(initValue);
                        namedItems.put(fieldName, text);
                        item = text;
                        link.kind = type.equals("text") ? (byte)2 : (byte)3;
                        link.payload = text;
                        link.firstItem = itemCount;
                        if(inForm)
                            formItems.addElement(item);
                    } else
                    if(type.equals("submit"))
                    {
                        SubmitButton button = new SubmitButton(linkCount, lineIndex, browser);
                        button.setValue(initValue);
                        button.action = formAction;
                        button.method = formMethod;
                        // The button holds the same Vector as formItems, so controls added later
                        // in this form are also seen through it.
                        button.items = formItems;
                        item = button;
                        link.kind = 8;
                        link.payload = button;
                        link.firstItem = itemCount;
                    } else
                    if(type.equals("hidden"))
                    {
                        // A hidden field gets no item and no link; it only joins the form's
                        // controls, and continue skips the layout step below.
                        TextField hiddenField = new TextField(linkCount, lineIndex, (byte)2, browser);
                        hiddenField.setName(fieldName);
                        hiddenField.setValue(initValue);
                        if(inForm)
                            formItems.addElement(hiddenField);
                        continue;
                    }
                    if(item != null)
                    {
                        // The control goes on its own line starting at x 2, with that line as tall
                        // as the control's preferred height; the next newLine then closes it.
                        newLine(2, 0);
                        lineHeight = item.getPreferredHeight();
                        item.left = lineX;
                        item.top = contentHeight;
                        newLine(0, 0);
                        addItem(item);
                        addLink(link);
                    }
                } else
                if(tagName.equals("select"))
                {
                    ChoiceItem choice = null;
                    String selectName = tag.getAttribute("name");
                    String multiple = tag.getAttribute("multiple");
                    tag.getAttribute("value");
                    TagRecord link = new TagRecord();
                    if(selectName == null || selectName.equals(""))
                        selectName = (new StringBuffer()).append("form").append(namedItems.size()).toString();
                    if(multiple == null || multiple.equals("") || multiple.equals("false"))
                    {
                        choice = new ChoiceItem(linkCount, lineIndex, (byte)5, browser);
                        link.kind = 5;
                    } else
                    {
                        choice = new ChoiceItem(linkCount, lineIndex, (byte)6, browser);
                        link.kind = 6;
                    }
                    choice.setTitle(selectName);
                    String selectedAttr;
                    boolean selected = false;
                    String optionValue = "";
                    String optionText = "";
                    link.firstItem = itemCount;
                    link.payload = choice;
                    for(;;)
                    {
                        Object child = enumeration.nextElement();
                        nodeCount++;
                        if(!(child instanceof Tag))
                        {
                            // The option's label is the last text node seen before its closing
                            // tag.
                            optionText = (String)child;
                            continue;
                        }
                        tag = (Tag)child;
                        if(tag.getName().equals("select") && tag.getState() == 2)
                            break;
                        if(tag.getName().equals("option"))
                            if(tag.getState() == 1)
                            {
                                optionValue = tag.getAttribute("value");
                                selectedAttr = tag.getAttribute("selected");
                                if(selectedAttr != null && selectedAttr.equals("true"))
                                    selected = true;
                                else
                                    selected = false;
                            } else
                            {
                                // Each option is appended at its closing tag, using the value and
                                // selected flag read from its opening tag; only selected="true"
                                // counts as selected.
                                choice.append(optionValue, optionText, selected);
                            }
                    }

                    newLine(2, 0);
                    lineHeight = choice.getPreferredHeight();
                    choice.left = lineX;
                    choice.top = contentHeight;
                    newLine(0, 0);
                    namedItems.put(choice.getName(), choice);
                    addItem(choice);
                    addLink(link);
                    if(inForm)
                        formItems.addElement(choice);
                } else
                if(tagName.equals("onevent"))
                    parseOnEvent(enumeration, tag);
                else
                if(tagName.equals("form"))
                {
                    // An opening form sets the action, method (default GET) and a new controls
                    // vector, then lays out the form body through a nested call.
                    if(tag.getState() == 1)
                    {
                        formAction = tag.getAttribute("action");
                        formMethod = tag.getAttribute("method");
                        if(formMethod == null || formMethod.equals(""))
                            formMethod = "GET";
                        formItems = new Vector();
                        inForm = true;
                        parseContent(enumeration, tag, style);
                        // Controls after the closing tag belong to no form.
                        formAction = null;
                        formMethod = null;
                        formItems = null;
                        inForm = false;
                    } else
                    {
                        formAction = null;
                        formMethod = null;
                        formItems = null;
                        inForm = false;
                    }
                } else
                {
                    // Unknown tags are logged, and their children are laid out by this loop as
                    // usual.
                    CalraRel.out.println((new StringBuffer("[unknow tag] ")).append(tag).toString());
                }
            }
        }
    }

    /**
     * Ends the current line, adds its height plus extraY, and starts the next line at x. With
     * contentHeight 100, lineHeight 14 and extraY 2, the next line starts at 116.
     */
    private void newLine(int x, int extraY)
    {
        lineX = x;
        contentHeight += lineHeight + extraY;
        lineHeight = 0;
        lineIndex++;
    }

    /**
     * When a style is present, its fields are reused here: paddingBottom is the gap between lines
     * and the color field supplies the text color; without a style, textColor does. Text that fits
     * goes on the current line. Otherwise the prefix that fits finishes this line and the rest is
     * wrapped onto full-width lines.
     */
    private void addText(String text, History style)
    {
        int extraY = 0;
        int gap = 1;
        int left = 0;
        int wordGap = 1;
        int color = textColor;
        if(style != null)
        {
            extraY = style.paddingTop;
            gap = style.paddingBottom;
            left = style.paddingLeft;
            wordGap = style.paddingRight;
            color = style.color;
        }
        String fitText = null;
        int textWidth = 0;
        // Width left on this line; with maxLineWidth 169, lineX 60 and no left padding, 109 pixels
        // remain.
        int remainingWidth = maxLineWidth - lineX - left;
        if((textWidth = browser.stringWidth(text)) <= remainingWidth)
        {
            TextItem t = new TextItem(text, inLink, inLink ? linkCount : -1, lineIndex, browser);
            addItem(t);
            t.setColor(color);
            lineX += left;
            t.left = lineX;
            t.top = contentHeight;
            // The cursor moves past the text plus the word gap, so the next text on this line
            // starts after it.
            lineX += textWidth + wordGap;
            if(lineHeight < browser.lineHeight)
                lineHeight = browser.lineHeight;
        } else
        {
            if((fitText = TextUtils.truncateToWidth(text, remainingWidth)) != null)
            {
                TextItem t = new TextItem(fitText, inLink, inLink ? linkCount : -1, lineIndex, browser);
                addItem(t);
                t.setColor(color);
                lineX += left;
                t.left = lineX;
                t.top = contentHeight;
                if(lineHeight < browser.lineHeight)
                    lineHeight = browser.lineHeight;
                // The prefix that fits fills out this line, which is then closed with the style's
                // gap.
                newLine(0, gap);
            }
            String rest;
            // fitText is a prefix of the text, so the rest starts right after it.
            if(!fitText.equals(""))
                rest = text.substring(fitText.length());
            else
                rest = text;
            if(!rest.equals(""))
            {
                // The rest is broken into pieces no wider than a full line.
                Vector wrappedLines = TextUtils.wrapText(rest, maxLineWidth);
                for(int i = 0; i < wrappedLines.size(); i++)
                {
                    // Each wrapped piece after the first starts a new line, and so does the first
                    // when the current line already holds something.
                    if(lineX != 0)
                        newLine(0, gap);
                    String lineText = (String)wrappedLines.elementAt(i);
                    TextItem t = new TextItem(lineText, inLink, inLink ? linkCount : -1, lineIndex, browser);
                    addItem(t);
                    t.setColor(color);
                    lineX += left;
                    // The style's top padding is added before each wrapped piece.
                    contentHeight += extraY;
                    t.left = lineX;
                    t.top = contentHeight;
                    lineX += browser.stringWidth(lineText) + wordGap;
                    lineHeight = browser.lineHeight;
                }

            }
        }
    }

    /**
     * Consumes a do element to its closing tag; only a prev child with a non-empty label produces
     * anything, as label text laid out as a link whose href is "prev".
     */
    private void parseDo(Enumeration enumeration, Tag tag)
    {
        String label = null;
        tag.getAttribute("name");
        tag.getAttribute("type");
        label = tag.getAttribute("label");
        Tag t = null;
        Object obj = null;
        do
        {
            obj = enumeration.nextElement();
            nodeCount++;
            if(obj instanceof Tag)
            {
                t = (Tag)obj;
                if(t.getName().equals("do") && t.getState() == 2)
                    break;
                if(t.getName().equals("prev") && (t.getState() == 3 || t.getState() == 2))
                {
                    TagRecord link = new TagRecord();
                    link.firstItem = itemCount;
                    link.href = "prev";
                    link.kind = 0;
                    if(label != null && !label.equals(""))
                    {
                        inLink = true;
                        addText(label, null);
                        inLink = false;
                        addLink(link);
                    }
                }
            }
        } while(true);
    }

    /**
     * Collects the event type and the href of a go child. The info table is passed to browser
     * when the onevent closes.
     */
    private void parseOnEvent(Enumeration enumeration, Tag tag)
    {
        Tag t = null;
        Object obj = null;
        Hashtable info = new Hashtable();
        if(tag.getAttribute("type") != null)
            info.put("type", tag.getAttribute("type"));
        do
        {
            obj = enumeration.nextElement();
            nodeCount++;
            if(obj instanceof Tag)
            {
                t = (Tag)obj;
                if(t.getName().equals("onevent") && t.getState() == 2)
                {
                    // The table is handed over only when the closing onevent is reached; a later
                    // go child overwrites an earlier href.
                    browser.setEventParams(info);
                    break;
                }
                if(t.getName().equals("go") && (t.getState() == 3 || t.getState() == 1) && t.getAttribute("href") != null)
                    info.put("href", t.getAttribute("href"));
            }
        } while(true);
    }

    /**
     * The alt text is kept on the item, and quotes are stripped from src before loading.
     */
    private void parseImage(Tag tag)
    {
        String alt = tag.getAttribute("alt");
        String src = tag.getAttribute("src");
        if(src == null)
            src = "";
        src = TextUtils.replaceString(src, "'", "");
        ImageItem image = new ImageItem(inLink, inLink ? linkCount : -1, lineIndex, browser);
        if(alt == null)
            image.setText("");
        else
            image.setText(alt);
        addItem(image);
        image.left = lineX;
        image.top = contentHeight;
        Image img = null;
        // Only a loaded image moves the cursor: the line grows to its height plus one when taller,
        // and lineX advances by its width. A failed load leaves an item that takes no space.
        if((img = browser.loadImage(src)) != null)
        {
            image.setImage(img);
            if(img.getHeight() > lineHeight)
                lineHeight = img.getHeight() + 1;
            lineX += img.getWidth();
        }
    }

    /**
     * Draws items in order at top - scrollY, passing currentLinkIndex so each item can show focus.
     * It stops after the first item reaching more than 10 pixels below the view, and it records
     * the visible index range that the scroll methods use.
     */
    public final void paint(Graphics g)
    {
        g.setColor(backgroundColor);
        g.fillRect(0, 0, width, height);
        FormItem currentItem = null;
        int cursorTop = scrollY;
        // cursorBottom lies below cursorTop by the view height, so the top test admits items
        // starting up to one screen above the scroll position.
        int cursorBottom = cursorTop - height;
        firstVisibleIndex = -1;
        // Item drawing is clipped to the left of the scrollbar, leaving a two pixel gap before it.
        g.setClip(0, 0, scrollbarX - 2, viewHeight);
        int c;
        for(c = 0; c < itemCount; c++)
        {
            currentItem = (FormItem)items.elementAt(c);
            if(currentItem.top >= cursorBottom)
            {
                if(firstVisibleIndex == -1 && currentItem.top >= cursorTop)
                    firstVisibleIndex = c;
                currentItem.paint(currentItem.top - cursorTop, currentLinkIndex, g);
                if(currentItem.top + currentItem.getPreferredHeight() - cursorTop > viewHeight + 10)
                    break;
            }
        }

        lastVisibleIndex = c;
        // The bar is drawn only when content is taller than the view, which also keeps both
        // divisions below away from zero.
        if(contentHeight > viewHeight)
        {
            // scrollbar track and thumb
            g.setClip(scrollbarX, scrollbarY, scrollbarWidth, scrollbarHeight);
            int w = scrollbarWidth - 2;
            // Values are scaled by 10000 to keep precision in integer math. With view 208, content
            // 520 and track 206, 208*10000/520 = 4000, times 204 gives 816000, so the thumb is 81
            // pixels.
            int h = (viewHeight * 10000 / contentHeight * (scrollbarHeight - 2)) / 10000;
            if(h < browser.lineHeight)
                h = browser.lineHeight;
            // Continuing that example with scrollY 156: 156*10000/312 = 5000, times the free track
            // 206-2-81 = 123 gives 615000, so the thumb starts 61 pixels down.
            int y = (scrollY * 10000 / (contentHeight - viewHeight) * (scrollbarHeight - 2 - h)) / 10000;
            g.setColor(0x444444);
            g.fillRect(scrollbarX, scrollbarY, scrollbarWidth, scrollbarHeight);
            g.setColor(0xA3B2CC);
            g.fillRect(scrollbarX + 1, scrollbarY + 1 + y, w, h);
        }
    }

    /**
     * Makes the same call as the static initializer.
     */
    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("v");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}
