/*
 * Shows a settings form with three single-choice lists: font size, font color and background
 * color. The constructor reads the saved choice indices from the "stss" record store and
 * preselects them. Save copies the selections back to the fields and to the store, then asks the
 * parent screen to refresh. Back returns to the parent without saving. createFont, getFontColor
 * and getBgColor turn the stored indices into a Font and color values for the caller.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import calrarel.CalraRel;

public final class SettingsForm extends Form implements CommandListener {
    private Command backCommand = new Command("返回", Command.BACK, 1);
    private Command saveCommand = new Command("保存", Command.SCREEN, 1);
    private Screen parentScreen;
    /**
     * These defaults remain if no record exists or reading it fails before a field is set.
     */
    private int fontSizeIndex = 0;
    private int fontColorIndex = 1;
    private int bgColorIndex = 0;
    private String[] fontSizeNames = new String[]{"小", "中", "大"};
    /**
     * Matched by position to colorNames, so a list index picks both the name and its color value.
     */
    private static int[] colorValues;
    private String[] colorNames = new String[]{"白色", "黑色", "天蓝色", "碧绿色", "粉红色", "巧克力色", "茶色", "西红柿色"};
    private ChoiceGroup fontSizeChoice;
    private ChoiceGroup fontColorChoice;
    private ChoiceGroup bgColorChoice;

    static {
        CalraRel.classLoaded("g");
        colorValues = new int[]{16777215, 0, 15794175, 8388564, 16761035, 13789470, 13808780, 16737095};
    }
    
    public SettingsForm(Screen parent) {
        super("软件设置");
        parentScreen = parent;
        fontSizeChoice = new ChoiceGroup("字体大小", Choice.EXCLUSIVE, fontSizeNames, null);
        fontColorChoice = new ChoiceGroup("字体颜色", Choice.EXCLUSIVE, colorNames, null);
        bgColorChoice = new ChoiceGroup("背景色", Choice.EXCLUSIVE, colorNames, null);
        append(fontSizeChoice);
        append(fontColorChoice);
        append(bgColorChoice);
        addCommand(backCommand);
        addCommand(saveCommand);
        setCommandListener(this);
        // The record holds three single-digit indices: font size, font color, background color.
        try {
            // If parsing throws, indices already read keep their new values and the rest keep
            // their defaults. closeRecordStore is then skipped.
            RecordStore rs = CalraRel.openRecordStore("stss", true, "g");
            if (rs.getNumRecords() > 0) {
                byte[] buf = rs.getRecord(1);
                String s = new String(buf);
                fontSizeIndex = Integer.parseInt(s.substring(0, 1));
                fontColorIndex = Integer.parseInt(s.substring(1, 2));
                bgColorIndex = Integer.parseInt(s.substring(2, 3));
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each stored digit must be a valid position in its list; only fonts 0..2 and colors 0..7
        // exist.
        fontSizeChoice.setSelectedIndex(fontSizeIndex, true);
        fontColorChoice.setSelectedIndex(fontColorIndex, true);
        bgColorChoice.setSelectedIndex(bgColorIndex, true);
    }

    final public Font createFont() {
        int n = 0;
        // Any index other than 0..2 leaves n at 0, which is Font.SIZE_MEDIUM, so the font falls
        // back to medium size.
        if (fontSizeIndex == 0) n = Font.SIZE_SMALL;
        else if (fontSizeIndex == 1) n = Font.SIZE_MEDIUM;
        else if (fontSizeIndex == 2) n = Font.SIZE_LARGE;
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, n);
    }

    final public int getFontColor() {
        CalraRel.out.println("fontColor = " + fontColorIndex);
        return colorValues[fontColorIndex];
    }

    final public int getBgColor() {
        CalraRel.out.println("bgColor = " + bgColorIndex);
        return colorValues[bgColorIndex];
    }

    public final void commandAction(Command c, Displayable s) {
        // If the helper reports the command handled, this form does nothing further.
        if(CalraRel.previewCommandAction(this, c, s)) return;
        if (c == backCommand) {
            Main.display.setCurrent(parentScreen);
        } else if (c == saveCommand) {
            fontSizeIndex = fontSizeChoice.getSelectedIndex();
            fontColorIndex = fontColorChoice.getSelectedIndex();
            bgColorIndex = bgColorChoice.getSelectedIndex();
            try {
                RecordStore rs = CalraRel.openRecordStore("stss", true, "g");
                StringBuffer buf = new StringBuffer();
                // Every list has at most eight entries, so each index is one digit. For example,
                // indices 0,1,0 become "010", which the constructor reads back digit by digit.
                buf.append(fontSizeIndex).append(fontColorIndex).append(bgColorIndex);
                byte[] b = buf.toString().getBytes();
                // Reuses record 1 once it exists, so the store holds one settings record.
                if (rs.getNumRecords() > 0) {
                    rs.setRecord(1, b, 0, b.length);
                } else {
                    rs.addRecord(b, 0, b.length);
                }
                rs.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The parent refreshes with the new settings before it is shown again.
            parentScreen.refresh();
            Main.display.setCurrent(parentScreen);
        }
    }

    public static void staticClinitSuperClone() {CalraRel.classLoaded("g");
        colorValues = new int[]{16777215, 0, 15794175, 8388564, 16761035, 13789470, 13808780, 16737095};
    }

    /**
     * Clears the color table. getFontColor and getBgColor fail until staticClinitSuperClone
     * rebuilds it.
     */
    public static void staticSuperCleaningRoutine() {
        colorValues = null;
    }
}
