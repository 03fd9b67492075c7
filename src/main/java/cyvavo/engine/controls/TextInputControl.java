/*
 * A text-entry control that collects typed keys, shows them with a cursor as a graphics text
 * block, and can draw a question label above itself. Key records reach checkAppendKey directly, or
 * through appendText, which first splits a string into key tokens. Each key is checked against the
 * end key, backspace, the width limit and the length limit. appendInputText then maps brace-named
 * keys to characters, checks the result against maxLinesPossible and rebuilds the text block
 * through addToTextBlock. init must run first, since it creates the block, computes
 * maxLinesPossible and the height, and places quest1; getGraphicUpdatedControl then draws both.
 */
package cyvavo.engine.controls;

import cyvavo.engine.Events;
import cyvavo.engine.Timing;
import cyvavo.engine.graphics.FontPreload;
import cyvavo.engine.graphics.openglnanovg.htmlParser.HTMLParser;
import cyvavo.engine.utils.ColorB;
import cyvavo.engine.utils.RectangleD;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

public class TextInputControl extends BaseControl {
    /**
     * Result of checkAppendKey: QUIT when the end key was seen, INVALIDATE when the shown text
     * changed, NONE otherwise.
     */
    public enum ReturnStatus {NONE, QUIT, INVALIDATE}
    /**
     * Question label drawn above the input; setParentName nests its name under this control's full
     * name.
     */
    TextControl quest1 = new TextControl("quest1");
    String question;
    /**
     * Filled only by setQuestion; init reads question, which is set through setQuestionEval.
     */
    String origQuestion = "";
    Font questFont = new Font("Roboto-Regular", Font.PLAIN,24);
    Color questForeColor = Color.BLACK;
    Color questBackColor;
    /**
     * Pixels subtracted from y to place the bottom-aligned question label above the input.
     */
    int questOffsetY = 20;
    boolean endKeyPressed = false;
    boolean isRTL = false;

    /**
     * Visible input, shortened by backspace; inputTextFull keeps every appended character plus the
     * backspace and end-key tokens, and inputTextRT pairs each character with its time after page
     * onset.
     */
    String inputText = "";
    String inputTextFull = "";
    String inputTextRT = "";
    /**
     * Every processed key record except the end key, in arrival order; getRTFromFirstKeyPress
     * reads its first entry.
     */
    ArrayList<Events.KeyFoundRec> inputBuffer = new ArrayList<Events.KeyFoundRec>();

    boolean allowEnterAsTextInput = false;
    boolean useBlinkingCursor = true;
    long cursorBlinkInterval = 500;
    /**
     * Timestamp after which checkCursorTime toggles the cursor; starting at 0 makes the first
     * check toggle at once.
     */
    long cursorBlinkEndTime = 0;
    boolean cursorVisible = true;

    Font font =new Font("Roboto-Regular", Font.PLAIN,24);

    String textOrig = "";  //orig text with formated dates and vars
    String text;
    Color backColor=Color.BLUE;
    Color foreColor=Color.BLACK;

    TextControl.HorizAlign horizAlign = TextControl.HorizAlign.LEFT;
    TextControl.VertAlign vertAlign = TextControl.VertAlign.CENTER;
    Color borderColor = Color.BLACK;
    int borderWidth = 3;

    double backMarginHoriz = 0;
    double backMarginVert = 0;

    boolean drawBackColorNarrow = false;

    String endKey = "{ESCAPE}";
    QuestionAlign questAlign = QuestionAlign.LEFT;
    boolean activeBorder = false;
    /**
     * Null means setActiveBorder leaves borderColor alone; origBorderColor is what deactivation
     * restores.
     */
    Color activeBorderColor = null;
    Color origBorderColor = Color.BLACK;

    int maxInput = 10000;
    /**
     * Used only when h is 0 at init, to derive the height and maxLinesPossible.
     */
    int lineCount = 1;
    int padding = 0;

    boolean convertToCapitals = false;

    boolean questDrawBackColorNarrow = true;
    int questBackColorMarginH = 5;
    int questBackColorMarginV = 5;

    /**
     * Computed in init and compared with the x field of measureText's result before each append.
     */
    int maxLinesPossible = 1;

    HTMLParser htmlParser;

    /**
     * w and h start at 0 so that init derives the height from lineCount unless a size is set;
     * vertAlign is forced to TOP.
     */
    public TextInputControl(String name) {
        super(ControlType.TEXTINPUT, name);

        w = 0;
        h = 0;
        vertAlign = TextControl.VertAlign.TOP;
    }

    @Override
    public void setParentName(String parent) {
        parentName = parent;
        fullName = parent + "." + name;
        if (quest1 != null) quest1.setParentName(parent + "." + name);
    }

    /**
     * Sets the text init uses for the label and updates the label at once.
     */
    public void setQuestionEval(String newValue) throws Exception {

        question = newValue;
        if (quest1 != null) quest1.setCurText(question);
    }

    public String getOrigQuestion() {
        return origQuestion;
    }

    public void setQuestion(String newValue) {

        origQuestion = newValue;

    }

    public void setQuestionFont(Font newValue) {
        questFont = newValue;
    }

    /**
     * Throws if FontPreload does not list the font name; questFont is then left unchanged.
     */
    public void setQuestionFont(String name, int fontStyle, int size) throws Exception{
        Font font = new Font(name, fontStyle, size);
        if (!FontPreload.containsFont(font.getName()))
            throw new Exception("Can`t find font: " + font.getName());
        questFont = font;
    }

    public void setQuestionForeColor(Color newValue) {
        questForeColor = newValue;

    }

    public void setQuestionBackColor(Color newValue) {
        questBackColor = newValue;
    }

    public void setQuestionOffsetY(int newValue) {

        questOffsetY = newValue;
    }

    public void setRTL(boolean newValue){
        isRTL = newValue;
    }

    public boolean getRTL(){
        return(isRTL);
    }

    public ArrayList<Events.KeyFoundRec> getInputBuffer(){
        return(inputBuffer);
    }

    /**
     * Difference between the first recorded key's timestamp and the page onset, or -1 when no key
     * has been recorded.
     */
    public long getRTFromFirstKeyPress(){
        if (inputBuffer.size()>0){
            return(inputBuffer.get(0).timeStamp - this.getPageParent().getOnset() );
        }
        else {
            return(-1);
        }
    }

    public void setAllowEnterAsTextInput(boolean allow) {
        allowEnterAsTextInput = allow;
    }

    public String getTextInputRT() {

        return inputTextRT;
    }

    public String getTextInput() {

        return inputText;
    }

    public String getTextInputFull() {

        return inputTextFull;
    }

    /**
     * Keys without a brace, and a lone "{", pass through unchanged, so "a" stays "a" while "{KP5}"
     * becomes "5" and "{F1}" becomes "". The mapped text is appended to inputText and
     * inputTextFull and returned only if the current block text plus it still measures within
     * maxLinesPossible; otherwise nothing changes and "" is returned. init calls this with "" to
     * create the first block with its cursor.
     */
    public String appendInputText(String c) throws Exception{
        if (c.contains("{") && c.length()>1){
            // Map service words such as {SPACE} or {TAB} to their characters; unknown ones add nothing:
            switch(c){
                case "{ENTER}":
                    if (allowEnterAsTextInput) c="\n";
                    else c="";
                    break;
                case "{KP_ENTER}":
                    if (allowEnterAsTextInput) c="\n";
                    else c="";
                    break;
                case "{KP_MULTIPLY}":
                   c="*"; break;
                case "{KP_DIVIDE}":
                    c="/"; break;
                case "{KP_ADD}":
                    c="+"; break;
                case "{EQUAL}":
                    c="="; break;
                case "{KP_SUBSTRACT}":
                    c="-"; break;
                case "{KP_PERIOD}":
                    c="."; break;
                case "{KP0}":
                    c="0"; break;
                case "{KP1}":
                    c="1"; break;
                case "{KP2}":
                    c="2"; break;
                case "{KP3}":
                    c="3"; break;
                case "{KP4}":
                    c="4"; break;
                case "{KP5}":
                    c="5"; break;
                case "{KP6}":
                    c="6"; break;
                case "{KP7}":
                    c="7"; break;
                case "{KP8}":
                    c="8"; break;
                case "{KP9}":
                    c="9"; break;
                case "{PERIOD}":
                    c="."; break;
                case "{BACKSLASH}":
                    c="\\"; break;
                case "{COMMA}":
                    c=","; break;
                case "{SLASH}":
                    c="/"; break;
                case "{TAB}":
                    c="\t"; break;
                case "{SPACE}":
                    c=" "; break;
                case "{MINUS}":
                    c="-"; break;
                case "{BRACKETOPEN}":
                    c="["; break;
                case "{BRACKETCLOSE}":
                    c="]"; break;
                case "{SEMICOLON}":
                    c=";"; break;
                case "{ACCENTGRAVE}":
                    c="`"; break;
                case "{APOSTROPHE}":
                    c="'"; break;
                default:
                    c=""; break;

            }
        }

        RectangleD rect = graphics.measureText(graphics.getTextFromTextBlock(getFullName()) + c, w, font, horizAlign, vertAlign);
        if (rect.x <= maxLinesPossible) {
            inputText = inputText + c;
            inputTextFull = inputTextFull + c;

            //Remove last text block and add a new one:
            graphics.removeTextBlock(getFullName());
            addToTextBlock(inputText);
            // Sets the inherited redraw flag.
            invalidate = true;
            return(c);
        }
        else{
            return("");
        }
    }

    public void setUseBlinkingCursor(boolean useBlinkingCursor){
        this.useBlinkingCursor = useBlinkingCursor;
    }

    public boolean getUseBlinkingCursor(){
        return(useBlinkingCursor);
    }

    public void setCursorBlinkInterval(long cursorBlinkInterval){
        this.cursorBlinkInterval = cursorBlinkInterval;
    }

    public long getCursorBlinkInterval(){
        return(cursorBlinkInterval);
    }

    public void setCursorVisible(boolean cursorVisible){
        this.cursorVisible = cursorVisible;
    }

    public boolean getCursorVisible(){
        return(cursorVisible);
    }

    /**
     * Must be polled; with an interval of 500 and a toggle at 1000, the next toggle happens on the
     * first call after 1500.
     */
    public void checkCursorTime() throws Exception{
        if (Timing.getTimeStamp() > cursorBlinkEndTime){
            toggleCursor();
            cursorBlinkEndTime = Timing.getTimeStamp() + cursorBlinkInterval;
        }
    }

    /**
     * Rebuilds the text block from inputText so the new cursor state is shown.
     */
    public void toggleCursor() throws Exception{
        cursorVisible = !cursorVisible;
        addToTextBlock(getTextInput());
    }

    /**
     * Builds the block as text plus cursor, using an underscore when visible and the space U+2000
     * in its place when hidden. For RTL the text is reversed and the cursor goes first, so "abc"
     * becomes "_cba". Capitals are applied to the text only.
     */
    void addToTextBlock(String text) throws Exception{
        String cursor = "_";
        if (!cursorVisible) cursor =  "\u2000";

        if (!isRTL){
            if (convertToCapitals)
                graphics.addTextBlock(getFullName(), text.toUpperCase() + cursor);
            else
                graphics.addTextBlock(getFullName(), text + cursor);
        }
        else{
            text = new StringBuilder(text).reverse().toString();
            if (convertToCapitals)
                graphics.addTextBlock(getFullName(), cursor + text.toUpperCase());
            else
                graphics.addTextBlock(getFullName(), cursor + text);
        }

    }

    /**
     * Only inputText is shortened; the backspace is recorded in inputTextFull by checkAppendKey
     * instead. Empty input does nothing.
     */
    public void removeInputText() throws Exception{
        if (inputText.length()>0){
            inputText = inputText.substring(0,inputText.length()-1);
            graphics.removeTextBlock(getFullName());
            addToTextBlock(inputText);
            invalidate = true;
        }
    }

    /**
     * A "{" with a later "}" becomes one token including both braces; any other character, an
     * unmatched "{" included, becomes its own token. For example "ab{SPACE}c" gives "a", "b",
     * "{SPACE}", "c". The status from checkAppendKey is discarded.
     */
    void appendText(String text) throws Exception{
        ArrayList<Events.KeyFoundRec> buffer = new ArrayList<Events.KeyFoundRec>();

        for (int i=0; i <text.length(); i++){
            if (text.charAt(i)=='{'){
                int lastBracket = text.indexOf("}",i+1);
                // indexOf searches from i+1, so any match is at least 1 and this test means a
                // closing brace was found.
                if (lastBracket>0) {
                    buffer.add(new Events.KeyFoundRec(text.substring(i, lastBracket+1)));
                    i=lastBracket;
                }
                else{
                    buffer.add(new Events.KeyFoundRec(text.substring(i,i+1)));
                }
            }
            else {
                buffer.add(new Events.KeyFoundRec(text.substring(i,i+1)));
            }

        }
        checkAppendKey(buffer);
    }

    /**
     * Handles keys in order and stops at the end key. A plain key is offered to appendInputText
     * only while inputText plus a cursor measures narrower than w-15, or more than one line is
     * allowed, and inputText is shorter than maxInput. When a key is refused by these checks, c
     * stays "" yet the key still goes into inputBuffer and its time into inputTextRT.
     */
    ReturnStatus checkAppendKey(ArrayList<Events.KeyFoundRec> buffer) throws Exception{

        // Local flag that shadows the inherited invalidate field; it only decides the return
        // value.
        boolean invalidate = false;
        for (int i=0; i< buffer.size();i++) {
            String key = buffer.get(i).keyStr;
            // The end key is added to inputTextFull but not to inputBuffer, and any keys after it
            // in the buffer are skipped.
            if (key.equals(endKey)) {
                inputTextFull = inputTextFull + key;
                endKeyPressed = true;
                return (ReturnStatus.QUIT);
            } else {
                String c = "";
                if (key.equals("{BACKSPACE}")) {
                    c = "{BACKSPACE}";
                    inputTextFull = inputTextFull + key;
                    removeInputText();
                    invalidate = true;
                } else {
                    RectangleD rect = graphics.getBounds(x, y, 10000, font, inputText + '_');
                    if ((rect.width < w - 15 || maxLinesPossible > 1) && inputText.length() < maxInput) {
                        c = appendInputText(key);
                        // An empty result from appendInputText returns NONE at once, before this
                        // key is buffered and before any later keys in the buffer are handled.
                        if (c.equals("")) return(ReturnStatus.NONE);
                        invalidate = true;
                    }
                }
                inputBuffer.add(buffer.get(i));
                // Records without a positive timestamp are buffered but add nothing to
                // inputTextRT.
                if (buffer.get(i).timeStamp> 0) {
                    // With a timestamp of 1500, an onset of 1000 and c "a", inputTextRT gains
                    // "a[500]"; a backspace adds "{BACKSPACE}[500]".
                    long rt = buffer.get(i).timeStamp - this.getPageParent().getOnset();
                    inputTextRT = inputTextRT + c + "[" + String.valueOf(rt) + "]";
                }
            }
        }
        if (invalidate) {
            return (ReturnStatus.INVALIDATE);
        }
        return (ReturnStatus.NONE);

    }

    public boolean endKeyPressed() {
        return (endKeyPressed);
    }

    public void setActiveBorderColor(Color color){
        activeBorderColor = color;
    }

    public boolean getActiveBorder(){
        return(activeBorder);
    }

    public void setActiveBorder(boolean activeBorder) {
        this.activeBorder = activeBorder;
        // Without an active color the border is left alone. Deactivating restores the color last
        // passed to setBorderColor, black by default.
        if (activeBorderColor!=null){ //In case of there is no default value for this parameter
            if (activeBorder){
                borderColor = activeBorderColor;
            }
            else{
                borderColor = origBorderColor;
            }
        }
    }

    /**
     * Returns the value last given to setTextEval or setCurText.
     */
    public String getTextEval() {

        return text;
    }

    /**
     * inputText and inputTextFull are replaced only after addTextBlock succeeds; a failure is
     * rethrown with the control name and leaves them unchanged. The block is added without a
     * cursor.
     */
    public void setTextEval(String newValue) throws Exception {
        text = newValue;

        try {
            graphics.addTextBlock(getFullName(), text);
            inputText = text;
            inputTextFull = text;

        } catch (Exception ex) {
            throw new Exception("DrawText: can`t add textBlock: " + getName());
        }
    }

    /**
     * Behaves the same as setTextEval.
     */
    public void setCurText(String newValue) throws Exception {
        text = newValue;

        try {
            graphics.addTextBlock(getFullName(), text);
            inputText = text;
            inputTextFull = text;

        } catch (Exception ex) {
            throw new Exception("DrawText: can`t add textBlock: " + getName());
        }
    }

    public String getOrigText() {

        return (textOrig);
    }

    public String getText() {
        return (text);
    }

    /**
     * Stores only textOrig; getText returns text, which this does not change.
     */
    public void setText(String newValue) {
        textOrig = newValue;
    }

    /**
     * Turns each newline into a backslash followed by n.
     */
    public String getTextWithNewLines() {
        return (textOrig.replace("\n", "\\n"));
    }

    public void setMaxInput(int newValue) {
        maxInput = newValue;
    }

    public int getMaxInput() {
        return (maxInput);
    }

    public void setLineCount(int newValue) {
        lineCount = newValue;
    }

    public int getLineCount() {
        return (lineCount);
    }

    public void setPadding(int newValue) {
        padding = newValue;
    }

    public Font getFont() {
        return (font);
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public void setFont(String name, int style, int size) {
        this.font = new Font(name, style, size);
    }

    public Color getforeColor() {
        return (foreColor);
    }

    public void setForeColor(Color newValue) {
        foreColor = newValue;
    }

    public Color getBackColor() {
        return (backColor);
    }

    public void setBackColor(Color newValue) {
        backColor = newValue;
    }

    /**
     * Also records the color that setActiveBorder(false) restores.
     */
    public void setBorderColor(Color newValue) {
        borderColor = newValue;
        origBorderColor = newValue;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    @Override
    public RectangleD getRect() {
        return (rect);
    }

    @Override
    public long getStartTime() {
        return (startTime);
    }

    public void setBackColorMarginHoriz(double newValue) {
        backMarginHoriz = newValue;
    }

    public double getBackColorMarginHoriz() {
        return (backMarginHoriz);
    }

    public void setBackColorMarginVert(double newValue) {
        backMarginVert = newValue;
    }

    public double getBackColorMarginVert() {
        return (backMarginVert);
    }

    public void setBackColorMarginHorizVert(double horizValue, double vertValue) {
        backMarginHoriz = horizValue;
        backMarginVert = vertValue;
    }

    public void setDrawBackColorNarrow(boolean newValue) {
        drawBackColorNarrow = newValue;
    }

    public boolean getDrawBackColorNarrow() {
        return (drawBackColorNarrow);
    }

    public void setHorizAlign(TextControl.HorizAlign horizAlign) {
        this.horizAlign = horizAlign;
    }

    public void setConvertToCapitals(boolean convert){
        this.convertToCapitals = convert;
    }

    public void setEndKey(String key) {
        endKey = key;
    }

    public void setQuestionAlign(QuestionAlign newValue) {
        questAlign = newValue;
    }

    public void setQuestionDrawBackColorNarrow(boolean newValue) {
        questDrawBackColorNarrow = newValue;
    }

    public void setQuestionBackColorMarginHorizVert(int horizValue, int vertValue) {
        questBackColorMarginH = horizValue;
        questBackColorMarginV = vertValue;
    }

    @Override
    public void init(boolean reinit) throws Exception {
        if (reinit) {
            x = cX(xOrig);
            y = cY(yOrig);
            w = cX(wOrig);
            h = cY(hOrig);
        }

        appendInputText("");

        // The height of one line is taken by measuring a single "#" at the control width.
        RectangleD rect = graphics.measureText("#", w, font, horizAlign, vertAlign); // get rect of single line

        // With a line height of 30 and lineCount 3, h becomes 90 and maxLinesPossible 3. If
        // lineCount is below 1, h stays 0 and one line is allowed.
        if (h == 0) {  //height not defined: derive it from the line count
            if (lineCount >= 1) {
                maxLinesPossible = lineCount;
                h = rect.height * lineCount;
            } else maxLinesPossible = 1;
        } else {
            // With h 100 and a line height of 30, floor gives 3 lines.
            maxLinesPossible = (int) Math.floor(h / rect.height);
        }

        // The label is styled and initialised only on the first init; its position and width are
        // reset on every init so it follows the control.
        if (question != null) {
            if (!reinit) {
                quest1.setCurText(question);
                quest1.setXAlign(xAlign);
                quest1.setYAlign(YAlign.BOTTOM);
                quest1.setFont(questFont);
                quest1.setForeColor(questForeColor);
                quest1.setBackColor(questBackColor);
                quest1.setHorizAlign(horizAlign);
                quest1.setVertAlign(TextControl.VertAlign.BOTTOM);
                quest1.setValidClick(false);
                quest1.setDrawBackColorNarrow(questDrawBackColorNarrow);
                quest1.setBackColorMarginHorizVert(questBackColorMarginH, questBackColorMarginV);
                quest1.init(reinit);
            }
            quest1.setX(x);   // overridden below

            // The label is bottom-aligned, so this puts its bottom edge questOffsetY above the
            // input.
            quest1.setY(y - questOffsetY);

            quest1.setWidth(w);
            quest1.setHeight(0);

            // Aligns the label to this control's left edge, centre or right edge, with matching
            // text alignment.
            switch (questAlign) {
                case LEFT:
                    quest1.setX(getLeft());
                    quest1.setXAlign(XAlign.LEFT);
                    quest1.setHorizAlign(TextControl.HorizAlign.LEFT);
                    break;
                case CENTER:
                    quest1.setX(getCenterX());
                    quest1.setXAlign(XAlign.CENTER);
                    quest1.setHorizAlign(TextControl.HorizAlign.CENTER);
                    break;
                case RIGHT:
                    quest1.setX(getRight());
                    quest1.setXAlign(XAlign.RIGHT);
                    quest1.setHorizAlign(TextControl.HorizAlign.RIGHT);
                    break;
            }
        }

    }

    @Override
    public void getGraphicUpdatedControl() throws Exception {

        rect = graphics.drawText(getFullName(), x, y, w, h, xAlign, yAlign, font,
                new ColorB(foreColor),
                new ColorB(backColor), horizAlign, vertAlign, new ColorB(borderColor), borderWidth, backMarginHoriz, backMarginVert,
                !drawBackColorNarrow, htmlParser);

        if (quest1 != null) {
            quest1.getGraphicUpdatedControl();
        }
    }

    @Override
    public void cleanup() {
        graphics.removeTextBlock(getFullName());
    }
}
