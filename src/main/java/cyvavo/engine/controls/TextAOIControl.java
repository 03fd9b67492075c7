/*
 * Splits a text into words and draws each word as its own TextControl, in one row from left to
 * right, then builds an integer rectangle for each word and draws a border around and between
 * them. setTextEval builds the word controls and copies this control's font, colours and HTML flag
 * into each one, so those setters must run before it. getGraphicUpdatedControl then positions,
 * draws and measures the words and fills rects and rectsInt. The getCur* methods and getAOI read
 * rectsInt, so they give -1 or null until the first draw, and cleanup releases each word's text
 * block.
 */
package cyvavo.engine.controls;

import cyvavo.engine.Events;
import cyvavo.engine.graphics.FontPreload;
import cyvavo.engine.utils.RectangleD;
import cyvavo.engine.utils.RectangleInt;
import cyvavo.engine.utils.Tools;

import java.awt.Color;
import java.awt.Font;

public class TextAOIControl extends BaseControl{



    /**
     * Copied into every word control when setTextEval runs, as are the fore and back colours and
     * the HTML flag, so a change made afterwards doesn't reach existing words.
     */
    Font font = new Font("Arial", Font.PLAIN, 24);
    /**
     * textOrig is written only by setText and read by getOrigText and getTextWithNewLines; text
     * holds the evaluated string that setTextEval splits into words.
     */
    String textOrig = "", text;
    Color backColor = null;
    Color foreColor = Color.BLACK;
    TextControl.HorizAlign horizAlign = TextControl.HorizAlign.LEFT;
    TextControl.VertAlign vertAlign = TextControl.VertAlign.CENTER;
    /**
     * borderColor and borderWidth go straight to each border line drawn in
     * getGraphicUpdatedControl.
     */
    Color borderColor = null;
    int borderWidth = 0;
    double backColorMarginHoriz = 0, backColorMarginVert = 0;
    boolean drawBackColorNarrow = false;
    /**
     * One child per word, in display order; null until setTextEval, which replaces it with a new
     * array on each call.
     */
    TextControl[] allText;

    public TextAOIControl(String name) {
        super(ControlType.TEXTAOI, name);

        // Width and height stay 0 until init(true) loads them from the orig values; h later sets
        // the height of every word rectangle.
        w = 0;
        h = 0;
    }

    @Override
    public void init(boolean reInit) {
        // Only a reinit converts the orig coordinates with cX and cY; init(false) leaves x, y, w
        // and h as they are.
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
     * Each call rebuilds all word controls from the current style fields and the RTL flag, so set
     * those first.
     */
    public void setTextEval(String value) throws Exception {
        // A parent name is set first because each word's full name below is derived from
        // getFullName().
        if(getFullName() == null)
            setParentName("dummy");

        text = Tools.removeQuotes(value);
        // split(" ") drops trailing empty strings. "a  b" gives "a", "", "b", and a string of only
        // spaces gives zero words, which makes the border drawing in getGraphicUpdatedControl fail
        // on rectsInt[0]. Right to left, the words are those of the reversed text, laid out from
        // the left as ever: "one two" shows as "owt eno", and word 1 is "owt".
        String[] words = (isRTL ? Tools.reverse(text) : text).split(" ");
        allText = new TextControl[words.length];
        for(int i=0; i<allText.length; i++){
            // Child names are numbered from 1, so a control named q with two words gets q_1 and
            // q_2; the full names below follow the same pattern.
            allText[i] = new TextControl(getName()+"_"+(i+1));
            allText[i].setCurText(words[i]);
            // Whatever this control's own settings are, each word gets zero size, left and centre
            // alignment, no border width, a narrow back colour and zero margins; only font,
            // colours and the HTML flag are inherited.
            allText[i].setWidth(0);
            allText[i].setHeight(0);
            allText[i].setXAlign(XAlign.LEFT);
            allText[i].setYAlign(YAlign.CENTER);
            allText[i].setFont(getFont().getName(), getFont().getStyle(), getFont().getSize());
            allText[i].setForeColor(getForeColor());
            allText[i].setBackColor(getBackColor());
            allText[i].setHorizAlign(TextControl.HorizAlign.LEFT);
            allText[i].setVertAlign(TextControl.VertAlign.CENTER);
            allText[i].setBorderWidth(0);
            allText[i].setBorderColor(Color.BLACK);
            allText[i].setDrawBackColorNarrow(true);
            allText[i].setBackColorMarginHorizVert(0,0);
            allText[i].setUseHTML(getUseHTML());
            allText[i].setValidClick(false);
            allText[i].setFullName(getFullName()+"_"+(i+1));
            // Registers the word under the child's full name, which is set just before and which
            // the child's draw and cleanup use.
            graphics.addTextBlock(allText[i].getFullName(), words[i]);
        }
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
     * Sets text and registers it under this control's own full name, reversed when RTL; allText
     * isn't rebuilt, so the drawn words stay those of the last setTextEval.
     */
    public void setCurText(String value) throws Exception {
        text = value;
        if(!isRTL)
            graphics.addTextBlock(getFullName(), text);
        else
            graphics.addTextBlock(getFullName(), Tools.reverse(text));
    }



    /**
     * Turns each real line break into the two characters backslash and n, so "a", newline, "b"
     * becomes a\nb on one line.
     */
    public String getTextWithNewLines(){
        return textOrig.replace("\n","\\n");
    }

    /**
     * Read only by setTextEval and setCurText, so a change takes effect at the next of those
     * calls.
     */
    boolean isRTL = false;
    public void setRTL(boolean value){
        isRTL = value;
    }
    public boolean getRTL(){return isRTL;}

    public TextControl.HorizAlign getHorizAlign(){
        return horizAlign;
    }

    public void setHorizAlign(TextControl.HorizAlign value){
        horizAlign = value;
    }

    public TextControl.VertAlign getVertAlign(){
        return vertAlign;
    }

    public void setVertAlign(TextControl.VertAlign value){
        vertAlign = value;
    }

    public Font getFont(){
        return font;
    }

    public void setFont(Font font) throws Exception {
        // On an unknown font name this throws and keeps the previous font.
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

    /**
     * Copied into each word at setTextEval.
     */
    boolean useHTML = false;
    public void setUseHTML(boolean use){
        useHTML = use;
    }
    public boolean getUseHTML(){
        return useHTML;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    /**
     * Each getCur* value comes from rectsInt as the last draw left it, and is -1 before any draw:
     * left and right come from the first and last word, top and bottom from the first word only.
     */
    @Override
    public double getCurLeft() {
        if(rectsInt!=null && rectsInt.length > 0)
            return rectsInt[0].x1;
        return -1;
    }

    @Override
    public double getCurTop() {
        if(rectsInt!=null && rectsInt.length > 0)
            return rectsInt[0].y1;
        return -1;
    }

    @Override
    public double getCurRight() {
        if(rectsInt!=null && rectsInt.length > 0)
            return rectsInt[rectsInt.length-1].x2;
        return -1;
    }

    @Override
    public double getCurBottom() {
        if(rectsInt!=null && rectsInt.length > 0)
            return rectsInt[0].y2;
        return -1;
    }

    @Override
    public double getCurCenterX() {
        // Midpoint of the whole row: a first x1 of 100 and a last x2 of 300 give 200.
        if(rectsInt!=null && rectsInt.length > 0)
            return (rectsInt[0].x1 + rectsInt[rectsInt.length-1].x2) / 2.0;
        return -1;
    }

    @Override
    public double getCurCenterY() {
        if(rectsInt!=null && rectsInt.length > 0)
            return (rectsInt[0].y1 + rectsInt[0].y2) / 2.0;
        return -1;
    }

    /**
     * rects holds each word's rectangle as the child drew it; rectsInt holds the same rectangle
     * after it is resized to height h and, with mergeAOI, widened to meet its neighbours.
     */
    RectangleD[] rects;
    RectangleInt[] rectsInt;
    String[] textAOI;
    boolean mergeAOI = true;
    public RectangleD[] getRects(){
        return rects;
    }

    public RectangleInt[] getAOI(){
        return rectsInt;
    }

    /**
     * Joins each rectangle's toString with commas, in word order; rectsInt is null until the first
     * draw, so call this only after getGraphicUpdatedControl.
     */
    public String getAOIasString(){
        String aoi = "";
        for(int i=0; i<rectsInt.length; i++){
            if(i>0) aoi+=",";
            aoi += rectsInt[i].toString();
        }
        return aoi;
    }

    public void setMergeAOI(boolean value){mergeAOI = value;}
    public boolean getMergeAOI(){return mergeAOI;}

    /**
     * -1 means no width has been given, and then the width is measured from the font on each draw.
     */
    double spaceWidthOrig = -1, spaceWidth = -1;
    RectangleD spaceRect;
    /**
     * Sets both values, which stops the font measure from replacing this width.
     */
    public void setSpaceWidth(double spaceWidth){
        spaceWidthOrig = spaceWidth; this.spaceWidth = spaceWidth;
    }

    @Override
    public void getGraphicUpdatedControl() throws Exception {
        if(allText == null) throw new Exception("TextControl: "+getName()+"\nNo text has been set.");
        // Both arrays are allocated on the first draw, sized by the current word count, and reused
        // until the text has another number of words.
        if(rects==null || rects.length != allText.length)
            rects = new RectangleD[allText.length];
        if(rectsInt==null || rectsInt.length != allText.length)
            rectsInt = new RectangleInt[allText.length];
        if (spaceWidthOrig == -1 && spaceRect == null) {
            spaceWidth = graphics.measureSpace(getFont());
        }
        // A width not divisible by 2 loses 1, so 7 becomes 6 and the half space used when merging
        // is 3.
        if(spaceWidth > 0 && spaceWidth%2 != 0) spaceWidth-=1;
        double x1 = x, y1 = y;
        double totalWidth = 0;
        // Total width is the sum of the word widths plus one space per gap: widths 40 and 60 with
        // a space of 6 give 106, so RIGHT starts the row at x - 106 and CENTER at x - 53. With the
        // default alignments nothing is measured and the row starts at x.
        if(xAlign != XAlign.LEFT || yAlign != YAlign.CENTER){
            for(int i=0; i<allText.length; i++){
                totalWidth += graphics.measureText(allText[i].getText(), 0, getFont(), TextControl.HorizAlign.LEFT, TextControl.VertAlign.CENTER).width;
                if(i<allText.length-1) totalWidth += spaceWidth;
            }
            switch (xAlign) {
                case LEFT:
                    x1 = x;
                    break;
                case RIGHT:
                    x1 = x - totalWidth;
                    break;
                case CENTER:
                    x1 = x - totalWidth / 2;
                    break;
                default: break;
            }
        }
        // The row's centre line is placed h/2 from y: with y 100 and h 40, TOP gives 120, BOTTOM
        // 80 and CENTER 100.
        switch (yAlign) {
            case TOP:
                y1 = y + h / 2;
                break;
            case BOTTOM:
                y1 = y - h / 2;
                break;
            case CENTER:
                y1 = y;
                break;
            default: break;
        }
        double curX = x1, curY = y1;
        for(int i=0; i<allText.length; i++){
            allText[i].setX(curX);
            allText[i].setY(curY);
            // init(false) changes nothing in TextControl, so the x and y just set stay in force
            // for the draw.
            allText[i].init(false);
            allText[i].getGraphicUpdatedControl();
            rects[i] = allText[i].getRect();
            // The next word starts after this word's width, one space and 1 more unit, so each gap
            // is one wider than the space counted in totalWidth.
            curX = curX + rects[i].width + spaceWidth + 1;
            rectsInt[i] = new RectangleInt(rects[i]);
            // Each rectangle is re-centred on its word's vertical centre with height h: a word
            // from y 100 to 130 with h 40 gets 95 to 135.
            rectsInt[i].y1 = (int)((rectsInt[i].y1 + rectsInt[i].y2) / 2 - h / 2);
            rectsInt[i].y2 = (int)(rectsInt[i].y1 + h);
            // Merging closes the gaps so that neighbours meet at the midpoint rounded up: a
            // previous x2 of 150 and a current x1 of 157 put the boundary at 154, and the previous
            // x2 becomes 153. The first word is widened left and the last word right by half a
            // space; a single word is widened only on the left.
            if(mergeAOI){
                if(i>0) {
                    rectsInt[i].x1 = (int)Math.ceil((rectsInt[i-1].x2 + rectsInt[i].x1)/2.0);
                    rectsInt[i-1].x2 = rectsInt[i].x1-1;
                    if(i==allText.length-1) rectsInt[i].x2 += 0.5*spaceWidth;
                } else {
                    rectsInt[i].x1 -= 0.5*spaceWidth;
                }
            }
            // Border:
            graphics.drawLine(rectsInt[i].x1,rectsInt[i].y1,0,rectsInt[i].y2 - rectsInt[i].y1,borderWidth,borderColor);
            // Only the last word adds a right edge, so n words give n+1 vertical lines.
            if(i == allText.length-1)
                graphics.drawLine(rectsInt[i].x2,rectsInt[i].y1,0,rectsInt[i].y2 - rectsInt[i].y1,borderWidth,borderColor);
        }
        // The top and bottom lines run from the first word's left edge to the last word's right
        // edge, at the first word's y1 and y2.
        graphics.drawLine(rectsInt[0].x1,rectsInt[0].y1,rectsInt[rectsInt.length - 1].x2 - rectsInt[0].x1,0,borderWidth,borderColor);
        graphics.drawLine(rectsInt[0].x1,rectsInt[0].y2,rectsInt[rectsInt.length - 1].x2 - rectsInt[0].x1,0,borderWidth,borderColor);
    }

    @Override
    public void cleanup() {
        // Removes each word's text block through the child's own cleanup.
        for(int i=0; i<allText.length; i++)
            allText[i].cleanup();
    }

}
