/*
 * Draws a pair of text blocks, one left and one right, from a single control position. Each block
 * is registered with the graphics layer under the control's full name plus "_left" or "_right".
 * The raw texts set by setTextLeft and setTextRight are only stored. The evaluated texts go
 * through setTextLeftEval and setTextRightEval, which register the blocks that
 * getGraphicUpdatedControl later draws and cleanup removes. In TOP location both blocks share the
 * w by h box and a filler rectangle joins them. In SIDE location each block has its own size.
 */
package cyvavo.engine.controls;

import cyvavo.engine.Events;
import cyvavo.engine.graphics.openglnanovg.htmlParser.HTMLParser;
import cyvavo.engine.utils.ColorB;
import cyvavo.engine.utils.RectangleD;

import java.awt.Color;
import java.awt.Font;

public class TextLeftRightControl extends BaseControl{
    /**
     * Raw texts start empty rather than null, so the WithNewLines getters work before any text is
     * set.
     */
    String textLeftOrig = "";
    String textRightOrig = "";
    /**
     * Evaluated texts stay null until the matching Eval setter runs.
     */
    String textLeft;
    String textRight;
    Color backColor = null;
    Color foreColor = Color.BLACK;
    Font font = new Font("Arial", Font.PLAIN, 24);
    TextControl.HorizAlign horizAlign = TextControl.HorizAlign.CENTER;
    TextControl.VertAlign vertAlign = TextControl.VertAlign.CENTER;
    Color borderColor = null;
    int borderWidth = 0;
    double backMarginHoriz = 0;
    double backMarginVert = 0;
    boolean drawBackColorNarrow = false;
    Location location = Location.TOP;
    /**
     * These four sizes are read only by the SIDE branch of getGraphicUpdatedControl.
     */
    double leftWidth;
    double rightWidth;
    double leftHeight;
    double rightHeight;
    public static enum Location {
        TOP, SIDE
    }
    /**
     * Passed unchanged to every drawText call.
     */
    HTMLParser htmlParser;
    
    public TextLeftRightControl(String name) {
        super(ControlType.TEXTLEFTRIGHT, name);
        // Size starts at zero and is recomputed only when init runs with reInit set.
        w = 0;
        h = 0;
    }

    public String getTextLeftEval() {
        return textLeft;
    }
    public String getTextRightEval() {
        return textRight;
    }

    /**
     * Stores the value, then registers it as the "<fullName>_left" block. Any failure from
     * addTextBlock is rethrown as a new Exception that carries the control name.
     */
    public void setTextLeftEval(String value) throws Exception {
        textLeft = value;
        try {
            graphics.addTextBlock(getFullName()+"_left", textLeft);
        }
        catch (Exception ex) {
            throw new Exception("DrawText: can`t add textBlock: " + getName());
        }
    }
    /**
     * Unlike the left variant, exceptions from addTextBlock propagate as thrown.
     */
    public void setTextRightEval(String value) throws Exception {
        textRight = value;
        graphics.addTextBlock(getFullName()+"_right", textRight);
    }
    public String getOrigTextLeft() {
        return textLeftOrig;
    }
    public String getOrigTextRight() {
        return textRightOrig;
    }
    public String getTextLeft() {
        return textLeft;
    }
    public String getTextRight() {
        return textRight;
    }
    public void setTextLeft(String value) {
        textLeftOrig = value;
    }
    public void setTextRight(String value) {
        textRightOrig = value;
    }
    /**
     * Turns each real newline into the two characters backslash and n. For example, "a" newline
     * "b" becomes a\nb.
     */
    public String getTextLeftWithNewLines() {
        return textLeftOrig.replace("\n", "\\n");
    }
    public String getTextRightWithNewLines() {
        return textRightOrig.replace("\n", "\\n");
    }
    public TextControl.HorizAlign getHorizAlign() {
        return horizAlign;
    }
    public void setHorizAlign(TextControl.HorizAlign value) {
        horizAlign = value;
    }
    public TextControl.VertAlign getVertAlign() {
        return vertAlign;
    }
    public void setVertAlign(TextControl.VertAlign value) {
        vertAlign = value;
    }
    public Font getFont() {
        return font;
    }
    public void setFont(Font font) {
        this.font = font;
    }
    public void setFont(String name, int style, int size) {
        this.font = new Font(name, style, size);
    }
    /**
     * Passes the current rect as it stands; this method does not recompute it.
     */
    public void setHtmlViewPage(String path) {
        Events.setHtmlViewPage(getRect(), path);
    }

    public Color getforeColor() {
        return foreColor;
    }
    public void setForeColor(Color value) {
        foreColor = value;
    }

    public Color getBackColor() {
        return backColor;
    }
    public void setBackColor(Color value) {
        backColor = value;
    }
    public void setBorderColor(Color value) {
        borderColor = value;
    }
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    @Override
    public RectangleD getRect() {
        return rect;
    }
    @Override
    public long getStartTime() {
        return startTime;
    }
    
    /**
     * set horizontal margin around the background color
     * @param value margin
     */
    public void setBackColorMarginHoriz(double value) {
        backMarginHoriz = value;
    }
    public double getBackColorMarginHoriz() {
        return backMarginHoriz;
    }
    public void setBackColorMarginVert(double value) {
        backMarginVert = value;
    }
    public double getBackColorMarginVert() {
        return backMarginVert;
    }
    public void setBackColorMarginHorizVert(double horiz, double vert) {
        backMarginHoriz = horiz;
        backMarginVert = vert;
    }
    
    /**
     * set minimal width for background color
     */
    public void setDrawBackColorNarrow(boolean value) {
        drawBackColorNarrow = value;
    }
    public boolean getDrawBackColorNarrow() {
        return drawBackColorNarrow;
    }
    public void setLocation(Location location) {
        this.location = location;
    }
    public Location getLocation() {
        return location;
    }
    public void setLeftWidth(double leftWidth) {
        this.leftWidth = leftWidth;
    }
    public void setRightWidth(double rightWidth) {
        this.rightWidth = rightWidth;
    }
    public void setLeftHeight(double leftHeight) {
        this.leftHeight = leftHeight;
    }
    public void setRightHeight(double rightHeight) {
        this.rightHeight = rightHeight;
    }

    @Override
    public void init(boolean reInit) {
        // Only a reinit recomputes position and size, by scaling the orig values through cX and
        // cY. A first init leaves x, y, w and h untouched.
        if(reInit) {
            x = cX(xOrig);
            y = cY(yOrig);
            w = cX(wOrig);
            h = cY(hOrig);
        }
    }

    @Override
    public void getGraphicUpdatedControl() {
        // Works on a local copy so that the field x keeps its anchor value. RIGHT shifts the
        // anchor left by w and CENTER by half of w. For example, x=100 and w=40 with CENTER gives
        // 80. Any other xAlign leaves x unchanged.
        double x = this.x;
        switch (xAlign) {
            case RIGHT:
                x -= w;
                break;
            case CENTER:
                x -= w /2;
        }
        if(location == Location.TOP) {
            // The left block is anchored at x with XAlign.LEFT, and the right block at x+w with
            // XAlign.RIGHT. Both share w, h and yAlign.
            RectangleD rect1 = graphics.drawText(getFullName()+"_left", x, y, w, h, XAlign.LEFT, yAlign, font, new ColorB(foreColor), new ColorB(backColor), TextControl.HorizAlign.LEFT, vertAlign, new ColorB(borderColor), borderWidth, backMarginHoriz, backMarginVert, false, htmlParser);
            RectangleD rect2 = graphics.drawText(getFullName()+"_right", x+w, y, w, h, XAlign.RIGHT, yAlign, font, new ColorB(foreColor), new ColorB(backColor), TextControl.HorizAlign.RIGHT, vertAlign, new ColorB(borderColor), borderWidth, backMarginHoriz, backMarginVert, false, htmlParser);
            // Fills the gap between the two drawn rectangles, from the right edge of rect1 to
            // rect2.x plus one. For example, rect1.x=80, rect1.width=30 and rect2.x=150 give width
            // 150-80-30+1=41. It is drawn only when a back color or a border is set.
            if(backColor != null || borderWidth > 0) {
                graphics.drawRectangle(rect1.x + rect1.width, rect1.y, rect2.x - rect1.x - rect1.width + 1, rect1.height, new ColorB(backColor), borderWidth, new ColorB(borderColor));
            }
        }
        else {
            // SIDE mode places the left block with XAlign.RIGHT at x and the right block with
            // XAlign.LEFT at x+w. Both use YAlign.CENTER whatever yAlign is, and no filler
            // rectangle is drawn.
            graphics.drawText(getFullName()+"_left", x, y, leftWidth, leftHeight, XAlign.RIGHT, YAlign.CENTER, font, new ColorB(foreColor), new ColorB(backColor), TextControl.HorizAlign.LEFT, vertAlign, new ColorB(borderColor), borderWidth, backMarginHoriz, backMarginVert, false, htmlParser);
            graphics.drawText(getFullName()+"_right", x+w, y, rightWidth, rightHeight, XAlign.LEFT, YAlign.CENTER, font, new ColorB(foreColor), new ColorB(backColor), TextControl.HorizAlign.LEFT, vertAlign, new ColorB(borderColor), borderWidth, backMarginHoriz, backMarginVert, false, htmlParser);
        }
    }
    
    /**
     * measures the left text block
     * @return the measured rectangle
     */
    public RectangleD getMeasurement() {
        // Measures with the unshifted field x and with horizAlign, unlike drawing, which shifts x
        // by xAlign and forces LEFT or RIGHT alignment.
        return graphics.measureText(getFullName()+"_left", x, y, w, h, font, horizAlign, vertAlign);
    }

    @Override
    public void cleanup() {
        // Removes both block names that the Eval setters register.
        graphics.removeTextBlock(getFullName()+"_left");
        graphics.removeTextBlock(getFullName()+"_right");
    }
}
