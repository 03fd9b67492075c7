/*
 * Draws one text block that the graphics layer keeps under this control's full name. setTextEval
 * or setCurText sets the text, reduces HTML to the parser's sentence when useHTML is on, and
 * registers the block, reversed for RTL. getGraphicUpdatedControl then passes the style fields to
 * graphics.drawText and stores the rectangle it returns in rect, which every getCur* method reads.
 * Text must be set before a draw, and cleanup removes the block.
 */
package cyvavo.engine.controls;

import cyvavo.engine.Events;
import cyvavo.engine.graphics.FontPreload;
import cyvavo.engine.graphics.openglnanovg.htmlParser.HTMLParser;
import cyvavo.engine.utils.ColorB;
import cyvavo.engine.utils.RectangleD;
import cyvavo.engine.utils.Tools;

import java.awt.Color;
import java.awt.Font;

public class TextControl extends BaseControl{

    /**
     * Also used by TextAOIControl, both for its own settings and for the words it lays out.
     */
    public enum HorizAlign{LEFT, CENTER, RIGHT}
    public enum VertAlign{TOP, CENTER, BOTTOM}

    public TextControl(String name) {
        super(ControlType.TEXT, name);

        w = 0;
        h = 0;
    }

    /**
     * Every style field below is passed to graphics.drawText at each draw, so a change shows at
     * the next getGraphicUpdatedControl.
     */
    Font font = new Font("Arial", Font.PLAIN, 24);
    String textOrig = "", text;
    Color backColor = null;
    Color foreColor = Color.BLACK;
    HorizAlign horizAlign = HorizAlign.CENTER;
    VertAlign vertAlign = VertAlign.CENTER;
    Color borderColor = null;
    int borderWidth = 0;
    double backColorMarginHoriz = 0, backColorMarginVert = 0;
    boolean drawBackColorNarrow = false;
    public void setIsTextInput(boolean value){isTextInput = value;}
    public boolean getIsTextInput(){return isTextInput;}
    boolean isTextInput = false;
    /**
     * Set only when text is set with useHTML on, and passed to drawText at each draw.
     */
    HTMLParser htmlParser;

    /**
     * Fills position, size, font, colours and alignment in one call, converting coordinates with
     * cX and cY as init(true) does; the string goes to textOrig and to the block, not to text.
     */
    public void drawText(String text, float x, float y, float width, float height, Font font, Color foreColor, Color backColor,
                         HorizAlign horizAlign, VertAlign vertAlign)throws Exception {
        this.textOrig = text;

        this.x = cX(x);
        this.y = cY(y);
        this.w = cX(width);
        this.h = cY(height);
        this.font = font;
        this.backColor = backColor;
        this.foreColor = foreColor;
        this.horizAlign = horizAlign;
        this.vertAlign = vertAlign;
        try {
            // registered under the full name, which drawing, measuring and cleanup use
            graphics.addTextBlock(getFullName(), text);
        }catch (Exception ex){
            // The original exception is replaced, so only the block's full name reaches the
            // caller.
            throw new Exception("DrawText: can`t add textBlock: "+getFullName());
        }
    }

    @Override
    public void init(boolean reInit) {
        if(reInit){
            x = cX(xOrig);
            y = cY(yOrig);
            w = cX(wOrig);
            h = cY(hOrig);
        }
    }

    public String getTextEval(){
        return text;
    }

    /**
     * Quotes are stripped first and HTML is reduced next, so text holds the plain sentence and
     * getText returns that, not markup. A missing parent name is set before the block is
     * registered, because the block's key is the full name; RTL reverses only the registered copy,
     * not text.
     */
    public void setTextEval(String value ) throws Exception {
        text = Tools.removeQuotes(value);
        if(useHTML){
            htmlParser = new HTMLParser(text);
            htmlParser.getTags();
            text = htmlParser.getSentence();
        }
        if(getFullName() == null)
            setParentName("dummy");
        if(!isRTL)
            graphics.addTextBlock(getFullName(), text);
        else
            graphics.addTextBlock(getFullName(), Tools.reverse(text));
    }

    public String getOrigText(){
        return textOrig;
    }

    public String getText(){
        return text;
    }

    public void setText(String value){
        textOrig = value;
    }

    /**
     * Unlike setTextEval, quotes stay and no parent name is set, so the block is keyed by whatever
     * getFullName returns at this point.
     */
    public void setCurText(String value) throws Exception {
        text = value;
        if(useHTML){
            htmlParser = new HTMLParser(text);
            htmlParser.getTags();
            text = htmlParser.getSentence();
        }
        if(!isRTL)
            graphics.addTextBlock(getFullName(), text);
        else
            graphics.addTextBlock(getFullName(), Tools.reverse(text));
    }

    /**
     * Changes text only; the block registered under the full name isn't updated here.
     */
    public void appendText(String value){text += value;}

    boolean useHTML = false;
    public void setUseHTML(boolean useHTML){
        this.useHTML = useHTML;
    }
    public boolean getUseHTML(){
        return useHTML;
    }

    public String getTextWithNewLines(){
        return textOrig.replace("\n","\\n");
    }

    boolean isRTL = false;
    public void setRTL(boolean value){
        isRTL = value;
    }
    public boolean getRTL(){return isRTL;}

    public HorizAlign getHorizAlign(){
        return horizAlign;
    }

    public void setHorizAlign(HorizAlign value){
        horizAlign = value;
    }

    public VertAlign getVertAlign(){
        return vertAlign;
    }

    public void setVertAlign(VertAlign value){
        vertAlign = value;
    }

    /**
     * Passed to drawText as its last argument on each draw.
     */
    public void setRadius(double radius){this.radius = radius;}
    double radius;

    public Font getFont(){
        return font;
    }

    public void setFont(Font font) throws Exception {
        if(!FontPreload.containsFont(font.getName())) throw new Exception("Can`t find font: "+font.getName());
        this.font = font;
    }

    public void setFont(String name, int style, int size) throws Exception {
        Font font = new Font(name, style, size);
        if(!FontPreload.containsFont(font.getName())) throw new Exception("Can`t find font: "+font.getName());
        this.font = font;
    }

    public void setHtmlViewPage(String path){
        Events.setHtmlViewPage(getRect(), path);
    }

    public Color getForeColor(){
        return foreColor;
    }

    public void setForeColor(Color value){
        foreColor = value;
    }

    public Color getBackColor(){return backColor;}

    public void setBackColor(Color value){backColor = value;}

    public void setBorderColor(Color value){borderColor = value;}
    public Color getBorderColor(){return borderColor;}

    public void setBorderWidth(int width){borderWidth = width;}
    public int getBorderWidth(){return borderWidth;}

    public void setBackColorMarginHoriz(double value){backColorMarginHoriz = value;}
    public double getBackColorMarginHoriz(){return backColorMarginHoriz;}
    public void setBackColorMarginVert(double value){backColorMarginVert = value;}
    public double getBackColorMarginVert(){return backColorMarginVert;}
    public void setBackColorMarginHorizVert(double horiz, double vert){
        backColorMarginHoriz = horiz;
        backColorMarginVert = vert;
    }
    public void setDrawBackColorNarrow(boolean value){drawBackColorNarrow = value;}
    public boolean getDrawBackColorNarrow(){ return drawBackColorNarrow;}

    boolean breakWords = false;
    public void setBreakWords(boolean value){breakWords = value;}


    @Override
    public long getStartTime() {
        return startTime;
    }

    /**
     * The getCur* methods read rect as the last draw left it; right and bottom add width and
     * height, and a centre adds half of it, so x 10 with width 50 gives a centre of 35.
     */
    @Override
    public double getCurLeft() {
        return rect.x;
    }

    @Override
    public double getCurTop() {
        return rect.y;
    }

    @Override
    public double getCurRight() {
        return rect.x + rect.width;
    }

    @Override
    public double getCurBottom() {
        return rect.y + rect.height;
    }

    @Override
    public double getCurCenterX() {
        return rect.x + rect.width / 2;
    }

    @Override
    public double getCurCenterY() {
        return rect.y + rect.height / 2;
    }

    @Override
    public void getGraphicUpdatedControl() throws Exception {
        // text is null until setTextEval or setCurText runs, and then the draw stops here.
        if(text==null) throw new Exception("TextControl: "+getName()+"\nNo text has been set.");
        // The narrow flag goes in negated, and each colour, even a null one, is wrapped in a
        // ColorB.
        rect = graphics.drawText(getFullName(),x,y,w,h,xAlign,yAlign,font, new ColorB(foreColor), new ColorB(backColor),
                horizAlign, vertAlign, new ColorB(borderColor), borderWidth,
                backColorMarginHoriz, backColorMarginVert, !drawBackColorNarrow, htmlParser, radius);
    }

    /**
     * Measures the registered block with Integer.MAX_VALUE in place of w, so the control's width
     * doesn't bound the result; nothing is drawn.
     */
    public RectangleD getMeasurement(){
        return graphics.measureText(getFullName(), x, y, Integer.MAX_VALUE, h, font, horizAlign, vertAlign);
    }

    @Override
    public void cleanup() {
        // Removes the block by full name, which has to match the name it was registered under.
        graphics.removeTextBlock(getFullName());
    }

}
