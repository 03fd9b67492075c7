/*
 * Holds the text of a drop-down with one item per line, and registers that text as a block in
 * graphics under the control's full name. The selected index is kept within the number of lines
 * counted when the text was last set through setTextEval. Drawing throws an exception until text
 * is set. It then draws the text with the stored font, colours, alignment, border and margins, and
 * measures the size of a single item on the first draw only. cleanup removes the text block again.
 */
package cyvavo.engine.controls;

import cyvavo.engine.graphics.FontPreload;
import cyvavo.engine.graphics.openglnanovg.htmlParser.HTMLParser;
import cyvavo.engine.utils.ColorB;
import cyvavo.engine.utils.RectangleD;

import java.awt.Color;
import java.awt.Font;

public class DropDownControl1 extends BaseControl {

    public DropDownControl1(String name) {
        super(ControlType.DROPDOWN, name);
    }

    Font font = new Font("Arial", Font.PLAIN, 24);
    String textOrig = "";
    String text;
    Color backColor = null;
    Color foreColor = Color.BLACK;
    TextControl.HorizAlign horizAlign = TextControl.HorizAlign.CENTER;
    TextControl.VertAlign vertAlign = TextControl.VertAlign.CENTER;
    Color borderColor = null;
    int borderWidth = 0;
    double backColorMarginHoriz = 0;
    double backColorMarginVert = 0;
    boolean drawBackColorNarrow = false;
    boolean isTextInput = false;
    /**
     * This is the number of lines counted in the last setTextEval; it stays 0 until then, so
     * setItemsIndex throws for every index.
     */
    int maxItems;

    public String getTextEval() {
        return text;
    }

    public void setTextEval(String value) throws Exception {
        this.text = value;

        // The block is registered under the full name, so a control with no parent is given the
        // parent name "dummy" to make that name exist.
        if (this.getFullName() == null) setParentName("dummy");
        graphics.addTextBlock(getFullName(), text);

        // String.split drops trailing empty parts, so "a\nb\nc" gives 3 items (indices 0 to 2),
        // and "a\nb\n" gives only 2.
        String[] items = value.split("\n");
        this.maxItems = items.length;


    }

    int itemsIndex = 0;

    /**
     * Valid indices run from 0 to maxItems - 1; any other index throws an exception and keeps the
     * current selection.
     */
    public void setItemsIndex(int index) throws Exception {

        if (index >= 0 && index < this.maxItems) {
            this.itemsIndex = index;
        } else {
            throw new Exception("DropDownControl: " + this.getFullName() + "\nIndex exceeds boundaries: " + String.valueOf(index));
        }


    }

    public int getItemsIndex() {
        return this.itemsIndex;
    }

    public void setSelectionColor(Color color) {
        this.selectionColor = color;
    }

    Color selectionColor = Color.YELLOW;


    RectangleD singleSize;

    public String getOrigText() {
        return textOrig;
    }

    public String getText() {
        return text;
    }

    public void setText(String value) {
        // This only stores the original text. Nothing is registered with graphics and the drawn
        // text does not change.
        this.textOrig = value;
    }

    public void setCurText(String value) throws Exception {
        // This replaces the drawn text and re-registers it, but unlike setTextEval it leaves
        // maxItems unchanged. setItemsIndex therefore still checks against the item count from the
        // last setTextEval.
        this.text = value;
        graphics.addTextBlock(getFullName(), text);
    }

    public TextControl.HorizAlign getHorizAlign() {
        return horizAlign;
    }

    public void setHorizAlign(TextControl.HorizAlign value) {
        this.horizAlign = value;
    }

    public TextControl.VertAlign getVertAlign() {
        return vertAlign;
    }

    public void setVertAlign(TextControl.VertAlign value) {
        this.vertAlign = value;
    }

    public Font getFont() {
        return this.font;
    }

    /**
     * A font that is not preloaded is refused, and the font set before stays.
     */
    public void setFont(Font font) throws Exception {
        if (!FontPreload.containsFont(font.getName())) {
            throw new Exception("Can`t find font: " + font.getName());
        }
        this.font = font;
    }

    /**
     * The same rule applies as for setFont(Font): only the font name is checked against the
     * preloaded fonts, so any style or size is accepted.
     */
    public void setFont(String name, int style, int size) throws Exception {
        Font font = new Font(name, style, size);
        if (!FontPreload.containsFont(font.getName())) {
            throw new Exception("Can`t find font: " + font.getName());
        }
        this.font = font;
    }

    public Color getforeColor() {
        return this.foreColor;
    }

    public void setForeColor(Color value) {
        this.foreColor = value;
    }

    public Color getBackColor() {
        return this.backColor;
    }

    public void setBackColor(Color value) {
        this.backColor = value;
    }

    public void setBorderColor(Color value) {
        this.borderColor = value;
    }

    public Color getBorderColor() {
        return this.borderColor;
    }

    public void setBorderWidth(int width) {
        this.borderWidth = width;
    }

    public int getBorderWidth() {
        return this.borderWidth;
    }

    public void setBackColorMarginHoriz(double value) {
        this.backColorMarginHoriz = value;
    }

    public double getBackColorMarginHoriz() {
        return this.backColorMarginHoriz;
    }

    public void setBackColorMarginVert(double value) {
        this.backColorMarginVert = value;
    }

    public double getBackColorMarginVert() {
        return this.backColorMarginVert;
    }

    public void setBackColorMarginHorizVert(double horiz, double vert) {
        this.backColorMarginHoriz = horiz;
        this.backColorMarginVert = vert;
    }

    public void setDrawBackColorNarrow(boolean value) {
        this.drawBackColorNarrow = value;
    }

    public boolean getDrawBackColorNarrow() {
        return this.drawBackColorNarrow;
    }

    /**
     * Positions and sizes are recomputed from their stored original values with cX and cY, and
     * only when reInit is true.
     */
    public void init(boolean reInit) {
        if (reInit) {
            x = cX(xOrig);
            y = cY(yOrig);

            w = cX(wOrig);
            h = cY(hOrig);
        }
    }

    HTMLParser htmlParser;

    public void getGraphicUpdatedControl() throws Exception {

        if (text == null) throw new Exception("TextControl: " + getName() + "\nNo text has been set.");

        // The last flag is inverted, so when drawBackColorNarrow is false the back colour is drawn
        // across the full area.
        rect = graphics.drawText(getFullName(), x, y, w, h, xAlign, yAlign, font, new ColorB(foreColor), new ColorB(backColor),
                horizAlign, vertAlign, new ColorB(borderColor), borderWidth, backColorMarginHoriz, backColorMarginVert, !drawBackColorNarrow, htmlParser);

        // The single-item size is measured only on the first draw. Later changes of font, size or
        // position do not update it.
        if (singleSize == null) singleSize = graphics.measureDropDown(getFullName(), x, y, w, h, font, horizAlign, vertAlign);


    }

    public void cleanup() {
        graphics.removeTextBlock(getFullName());
    }


}
