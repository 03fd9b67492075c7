/*
 * Draws a horizontal slider whose knob position pos is a fraction of the track width, with a value
 * label over the knob, optional left and right captions and a question text above it all. init
 * must run before drawing. The first call styles the child text controls and turns on the global
 * mouse-move flag, and every call places them relative to y. checkSelection turns mouse-move
 * events into a new pos. getGraphicUpdatedControl then draws from that pos and marks the selection
 * valid once pos differs from origPos. cleanup clears the mouse-move flag and the question's text
 * block.
 */
package cyvavo.engine.controls;

import cyvavo.engine.Events;
import cyvavo.engine.graphics.FontPreload;
import cyvavo.engine.utils.ColorB;
import cyvavo.engine.utils.RectangleD;

import java.awt.Color;
import java.awt.Font;

public class SliderControl extends BaseControl {
    /**
     * These are the left and right captions; init places them and draws them only when textLeft is
     * non-empty, so a right caption alone never shows.
     */
    TextLeftRightControl textControl;
    Color textForeColor = Color.BLACK;
    double textOffsetY = 50;
    TextControl quest1;
    TextControl.HorizAlign horizAlign = TextControl.HorizAlign.CENTER;
    String question;
    String origQuestion = "";
    Font questFont = new Font("Roboto-Regular", Font.PLAIN, 24);
    Color questForeColor = Color.BLACK;
    Color questBackColor;
    int questOffsetY = 20;
    BaseControl.QuestionAlign questAlign = BaseControl.QuestionAlign.CENTER;
    boolean questDrawBackColorNarrow = true;
    int questBackColorMarginH = 5;
    int questBackColorMarginV = 5;
    double yPos;                        // координата
    double pos = 0.5;                   // относительное значение
    Color backColor = Color.DARK_GRAY;
    Color beforeSelectColor = Color.LIGHT_GRAY;     // специальные цвета до момента выбора
    Color knobColor = Color.BLUE;
    Color knobLineColor = Color.BLACK;
    int knobLineWidth = 3;
    int minValue = 0;
    int maxValue = 100;
    double labelWidth = 100.00;
    double labelHeight = 30.00;
    Color labelColor = Color.BLUE;
    Font labelFont = new Font("Arial", Font.PLAIN, 14);
    double labelOffset = 30;
    boolean labelShow = true;
    boolean useValidation = true;
    /**
     * This is set by the first draw after pos leaves origPos, and getSelectionValid reports it
     * only while useValidation is on.
     */
    boolean selectionValid = false;
    /**
     * This is the starting position set by setPos; while pos still equals it and no selection has
     * been made, the track is drawn in beforeSelectColor.
     */
    double origPos = 0.5;
    String textLeft = "";
    String textRight = "";
    Font textFont = new Font("Arial", Font.PLAIN, 14);
    boolean selectionBusy = false;
    /**
     * This becomes true once a mouse move lands inside the slider, which lets later moves past the
     * left or right edge clamp pos; a non-move event with the left button up clears it.
     */
    boolean sliderHit = false;

    /**
     * The children are named under getFullName() as it stands at construction; setParentName
     * renames them once the control gets its parent.
     */
    public SliderControl(String name) {
        super(ControlType.SLIDER, name);
        this.x = 0.1;
        this.y = 0.6;
        this.w = 0.5;
        this.h = 40;
        quest1 = new TextControl("quest1");
        textControl = new TextLeftRightControl("textLeftRight1");
        textControl.setParentName(getFullName());
        textControl.setPageParent(getPageParent());
    }    

    @Override
    public void setParentName(String parentName) {
        this.parentName = parentName;
        this.fullName = parentName + "." + name;
        // Both children get the slider's full name as parent, which is the prefix cleanup uses to
        // find the question's text block.
        quest1.setParentName(parentName + "." + name);
        textControl.setParentName(parentName + "." + name);
    }

    /**
     * This replaces the shown question at once, while setQuestion only stores origQuestion and
     * leaves the displayed text alone.
     */
    public void setQuestionEval(String eval) throws Exception {
        question = eval;
        quest1.setCurText(question);
    }
    public String getOrigQuestion() { return origQuestion; }
    public void setQuestion(String value) { origQuestion = value; }
    public void setQuestionFont(Font value) { questFont = value; }
    /**
     * The font is built first so the check uses the name Font reports; an unknown name throws and
     * keeps the previous font.
     */
    public void setQuestionFont(String name, int style, int size) throws Exception { Font font = new Font(name, style, size); if (!FontPreload.containsFont(font.getName())) throw new Exception("Can`t find font: " + font.getName()); questFont = font; }
    public void setQuestionForeColor(Color value) { questForeColor = value; }
    public void setQuestionBackColor(Color value) { questBackColor = value; }
    public void setQuestionOffsetY(int value) { questOffsetY = value; }
    public void setQuestionAlign(BaseControl.QuestionAlign value) { questAlign = value; }
    public void setQuestionDrawBackColorNarrow(boolean value) { questDrawBackColorNarrow = value; }
    public void setQuestionBackColorMarginHorizVert(int horiz, int vert) { this.questBackColorMarginH = horiz; this.questBackColorMarginV = vert; }

    @Override
    public void init(boolean reInit) throws Exception {
        // A re-init rescales the stored original geometry through cX and cY, while the first init
        // keeps the constructor or setter values and enables global mouse-move events, which
        // cleanup turns off again.
        if (reInit) { 
            this.x = cX(xOrig);
            this.y = cY(yOrig);
            this.w = cX(wOrig);
            this.h = cY(hOrig);
        } else {
            Events.mouseMoveEnabled = true;
        }
        if (!reInit) {
            if (textLeft.length() > 0) {
                // registered again under the name the page has given the slider since the setters
                textControl.setTextLeftEval(textLeft);
                textControl.setTextRightEval(textRight);
                textControl.setXAlign(BaseControl.XAlign.LEFT);
                textControl.setYAlign(BaseControl.YAlign.TOP);
                textControl.setFont(textFont);
                textControl.setForeColor(textForeColor);
                textControl.setHorizAlign(TextControl.HorizAlign.LEFT);
                textControl.setVertAlign(TextControl.VertAlign.TOP);
                textControl.setValidClick(false);
                textControl.init(false);
            }
            // The question is styled only on the first init, but its position below is recomputed
            // on every call, so a re-init only moves it.
            quest1.setText(question);
            quest1.setYAlign(BaseControl.YAlign.BOTTOM);
            quest1.setFont(questFont);
            quest1.setForeColor(questForeColor);
            quest1.setBackColor(questBackColor);
            quest1.setDrawBackColorNarrow(questDrawBackColorNarrow);
            quest1.setBackColorMarginHorizVert(questBackColorMarginH, questBackColorMarginV);
            quest1.setHorizAlign(horizAlign);
            quest1.setVertAlign(TextControl.VertAlign.BOTTOM);
            quest1.setValidClick(false);
        }        
        if (textLeft.length() > 0) {
            textControl.setX(getLeft());
            // The captions sit textOffsetY above the label row; with y 300, labelOffset 30 and
            // textOffsetY 50 they are placed at 220.
            textControl.setY(y - labelOffset - textOffsetY);
            textControl.setWidth(w);
        }
        // questAlign overrides the horizAlign applied during the first init and picks both the
        // anchor x and the text alignment.
        switch (questAlign) {
            case LEFT:  
                quest1.setX(getLeft());
                quest1.setXAlign(BaseControl.XAlign.LEFT);
                quest1.setHorizAlign(TextControl.HorizAlign.LEFT);
                break;
            case CENTER:  
                quest1.setX(getCenterX());
                quest1.setXAlign(BaseControl.XAlign.CENTER);
                quest1.setHorizAlign(TextControl.HorizAlign.CENTER);
                break;
            case RIGHT:  
                quest1.setX(getRight());
                quest1.setXAlign(BaseControl.XAlign.RIGHT);
                quest1.setHorizAlign(TextControl.HorizAlign.RIGHT);
                break;
        }
        // The question is bottom-aligned, so this is its lower edge; y 300, labelOffset 30 and
        // questOffsetY 20 put it at 250.
        quest1.setY(y - labelOffset - questOffsetY);
        quest1.setWidth(w);
        quest1.setHeight(0.00);       // в начале инициализации для вычисления высоты блока
        quest1.init(reInit);
    }    

    /**
     * This sets origPos too, so the knob counts as unmoved again, but a selectionValid that is
     * already true stays true.
     */
    public void setPos(double pos) { this.pos = pos; this.origPos = pos; }
    public void setBackColor(Color backColor) { this.backColor = backColor; }
    public void setBeforeSelectColor(Color backColor) { this.beforeSelectColor = backColor; }
    public void setKnobColor(Color knobColor) { this.knobColor = knobColor; }
    public void setKnobLineColor(Color knobLineColor) { this.knobLineColor = knobLineColor; }
    public void setKnobLineWidth(int lineWidth) { this.knobLineWidth = lineWidth; }
    public void setMinValue(int minValue) { this.minValue = minValue; }
    public void setMaxValue(int maxValue) { this.maxValue = maxValue; }
    public void setLabelShow(boolean show) { this.labelShow = show; }
    public void setLabelFont(Font font) { this.labelFont = font; }
    public void setLabelFont(String fontName, int fontStyle, int fontSize) { this.labelFont = new Font(fontName, fontStyle, fontSize); }
    public void setLabelWidth(double labelWidth) { this.labelWidth = labelWidth; }
    public void setLabelHeight(double labelHeight) { this.labelHeight = labelHeight; }
    public void setLabelColor(Color labelColor) { this.labelColor = labelColor; }
    public void setLabelOffset(double labelOffset) { this.labelOffset = labelOffset; }
    /**
     * With validation off, every state counts as valid.
     */
    public boolean getSelectionValid() { if (useValidation) return selectionValid; else return true; }
    public void setUseValidation(boolean useValidation) { this.useValidation = useValidation; }
    /**
     * This returns the raw fraction, for example "0.5", not the minValue to maxValue number shown
     * in the label.
     */
    public String getSelection() { return String.valueOf(pos); }
    public String getOrigPos() { return String.valueOf(origPos); }
    public String getTextEval() { return String.valueOf(pos); }
    /**
     * This changes pos but not origPos, so a parsed value other than origPos makes the next draw
     * count as a selection; unparsable text is rethrown with the value in the message.
     */
    public void setTextEval(String value) throws Exception { try { pos = Double.parseDouble(value); } catch (Exception ex) { throw new Exception("setTextEval:\nCan`t evaluate: " + value); } }
    /**
     * The text is kept in the field as well, because init applies it to the caption control again
     * and uses its length to decide whether captions exist.
     */
    public void setTextLeft(String textLeft) throws Exception { this.textLeft = textLeft; textControl.setTextLeftEval(textLeft); }
    public void setTextRight(String textRight) throws Exception { this.textRight = textRight; textControl.setTextRightEval(textRight); }
    public void setTextForeColor(Color foreColor) { this.textForeColor = foreColor; }
    public void setTextOffsetY(double offsetY) { this.textOffsetY = offsetY; }
    public void setTextFont(Font value) { textFont = value; }
    public void setTextFont(String name, int style, int size) throws Exception { Font font = new Font(name, style, size); if (!FontPreload.containsFont(font.getName())) throw new Exception("Can`t find font: " + font.getName()); textFont = font; }

    @Override
    public void getGraphicUpdatedControl() throws Exception {
        // The fraction is mapped onto the integer range: minValue 0, maxValue 100 and pos 0.456
        // give 45.6, which rounds to 46.
        String posValue = String.valueOf(Math.round(minValue + ((maxValue - minValue) * pos)));
        // The label is centred on the knob's x, labelOffset above the track.
        float labelX = (float) (getAlignedX(false) + w * pos);
        float labelY = (float) (getAlignedY(false) - labelOffset);
        // рисуем фон с учетом того выбирался ли слайдер (для первого слайдера с пустой точкой)
        Color curBackColor = backColor;
        // Until the knob leaves origPos, the track uses beforeSelectColor. The first draw after it
        // moves sets selectionValid, and nothing clears it again.
        if (!selectionValid && pos == origPos) {
            curBackColor = beforeSelectColor;
        } else {
            selectionValid = true;
        }
        // значение положения ползунка
        if (labelShow) {
            BaseControl.graphics.drawLabel(posValue, labelX, labelY, (float) labelWidth, (float) labelHeight, TextControl.HorizAlign.CENTER, TextControl.VertAlign.CENTER, labelFont, new ColorB(labelColor));
        }
        if (textLeft.length() > 0) {
            textControl.getGraphicUpdatedControl();
        }
        // рисуем слайдер
        BaseControl.graphics.drawSlider((float) pos, (float) getAlignedX(false), (float) getAlignedY(false), (float) w, (float) h, new ColorB(curBackColor), new ColorB(knobColor), new ColorB(knobLineColor), knobLineWidth);
        // вопрос
        quest1.getGraphicUpdatedControl();
    }

    public boolean checkSelection(Events events) {
        // This returns true only when this event changed pos.
        if (events.getIsMouseMove()) {
            Events.MouseRec mouseRec = events.getMouseMove();
            RectangleD rect = getRect();
            // The bounds are strict, so a point exactly on an edge counts as outside.
            if (mouseRec.xPos > rect.x && mouseRec.xPos < rect.x + rect.width && 
                mouseRec.yPos > rect.y && mouseRec.yPos < rect.y + rect.height) {
                double x = getAlignedX(false);
                double w = getWidth();
                // pos is the offset as a fraction of the width: x 200 on a slider aligned at 100
                // with width 400 gives 0.25; the local x and w shadow the fields.
                pos = (mouseRec.xPos - x) / w;
                sliderHit = true;
                return true;
            } else if (sliderHit) {
                // мышь ушла за край слайдера по горизонтали: ползунок прижимается к краю
                if (mouseRec.xPos < rect.x && 
                    mouseRec.yPos > rect.y && mouseRec.yPos < rect.y + rect.height) {
                    pos = 0.00;
                    return true;
                } else if (mouseRec.xPos > rect.x + rect.width && 
                    mouseRec.yPos > rect.y && mouseRec.yPos < rect.y + rect.height) {
                    pos = 1.00;
                    return true;
                }
            }
        } else if (!Events.isLeftButtonHeld()) {
            // The drag ends when the button is released.
            sliderHit = false;
        }
        // A move that leaves above or below the track, or one outside before any hit, changes
        // nothing.
        return false;
    }

    @Override
    public void cleanup() {
        // mouseMoveEnabled is static, so this turns mouse-move events off for the whole engine,
        // not just for this slider.
        Events.mouseMoveEnabled = false;
        // The key matches quest1's full name under the parent name built in setParentName.
        BaseControl.graphics.removeTextBlock(getFullName() + ".quest1");
    }    
}
