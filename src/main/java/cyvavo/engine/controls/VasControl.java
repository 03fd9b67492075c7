package cyvavo.engine.controls;

import cyvavo.engine.Events;
import cyvavo.engine.graphics.FontPreload;
import cyvavo.engine.utils.ColorB;
import cyvavo.engine.utils.RectangleD;

import java.awt.Color;
import java.awt.Font;

/**
 * It implements a visual analog scale (VAS) used for subjective rating of
 * many experimental variables. This includes a question text that is rendered in the required alignment.
 */
public class VasControl extends BaseControl {
    
    TextControl quest1;
    TextControl.HorizAlign questHorizAlign = TextControl.HorizAlign.CENTER;
    String question;
    String origQuestion = "";
    Font questFont = new Font("Roboto-Regular", Font.PLAIN, 24);
    Color questForeColor = Color.BLACK;
    Color questBackColor;
    int questOffsetY = 20;
    QuestionAlign questAlign = QuestionAlign.CENTER;
    boolean questDrawBackColorNarrow = true;
    int questBackColorMarginH = 5,
        questBackColorMarginV = 5;
    TextLeftRightControl textControl;
    
    Color textForeColor = Color.BLACK;
    TextLeftRightControl.Location textLocation = TextLeftRightControl.Location.TOP;
    double textLeftWidth, textLeftHeight, textRightWidth, textRightHeight;
    double textOffsetX = 10, textOffsetY = 10;
    String textLeft = "";
    String textRight = "";
    Font textFont = new Font("Arial", Font.PLAIN, 14);

    double triangleWidth = 0, triangleHeight = 0;
    Color triangleColor = Color.BLACK;
    double yPos, vasX, vasY, vasWidth, vasHeight = 5;
    Color vasBackColor = Color.BLACK, 
          vasLineColor = Color.BLACK;
    double vasMiddleLineHeight = 15, vasMiddleLineWidth = 3;
    Color vasMiddleLineBackColor = Color.BLACK;
    double aoiOffsetX, aoiOffsetY;
    RectangleD aoi;
    double aoiStart = 1, aoiEnd = 100, aoiStep = 5;
    boolean drawAoi = false;
    int aoiIndex, aoiBin;
    String aoiClick;
    double aoiRelativeIndex;
    double aoiX = -1;
    double labelWidth = 25;
    Color labelBackColor = Color.BLUE,
          labelLineColor = Color.BLACK;
    int labelLineWidth = 1;
    boolean labelShow = true;
    
    /**
     * Creates a VAS control to be used for subjective ratings of  experimental variables.
     * @param name Name of the control.
    */
    public VasControl(String name) {
        super(BaseControl.ControlType.VAS, name);
        x = 0.1;
        y = 0.6;
        w = 0.5;
        h = 40.0;
    
        quest1 = new TextControl("quest1");
        textControl = new TextLeftRightControl("textLeftRight1");
    }

    
    @Override
    public void setParentName(String parentName) {
        this.parentName = parentName;
        this.fullName = parentName + "." + name;
    
        // Children are named under this control's full name, so two VAS controls on one parent get
        // distinct child names.
        quest1.setParentName(parentName + "." + name);
        textControl.setParentName(parentName + "." + name);
    }

    /**
     * Sets/evaluates the question text which is displayed above the vas scale.
     * @param eval Question evaluation expression or question text.
     * @throws Exception If the expression has syntax error or can`t calculate. 
    */
    public void setQuestionEval(String eval) throws Exception {
        question = eval;
        quest1.setCurText(question);
    }

    /**
     * Gets the original question text.
     * @return Original question text.
    */
    public String getOrigQuestion() {
        return origQuestion;
    }
    
    /**
     * Sets the question parameter in the control.
     * @param value Question text.
    */
    public void setQuestion(String value) {
        origQuestion = value;
    }

    /**
     * Sets the question font.
     * @param value Font value.
    */
    public void setQuestionFont(Font value) {
        questFont = value;
    }
    
    /**
     * Sets the question font.
     * @param name Font name.
     * @param style Font style (0 - Plain, 1 - Bold, 2 - Italic)
     * @param size Font size.
     * @throws Exception If font is not available.
    */
    public void setQuestionFont(String name, int style, int size) throws Exception {
        Font font = new Font(name, style, size);
        if (!FontPreload.containsFont(font.getName()))
            throw new Exception("Can`t find font: " + font.getName());
        questFont = font;
    }
    
    /**
     * Sets the question text foreground color.
     * @param value Color value.
    */
    public void setQuestionForeColor(Color value) {
        questForeColor = value;
    }

    /**
     * Sets the question text background color.
     * @param value Color value.
    */
    public void setQuestionBackColor(Color value) {
        questBackColor = value;
    }

    /**
     * Sets the Y offset (in pixels) of the left-right text from the question.
     * @param value Y offset from the question.
    */
    public void setQuestionOffsetY(int value) {
        questOffsetY = value;
    }
    
    /**
     * Sets question alignment (left, center or right).
     * @param value Alignment type.
    */
    public void setQuestionAlign(QuestionAlign value) {
        questAlign = value;
    }
    
    /**
     * When true, the question text background color drawn only behind the text. Default is True.
     * @param value When true, only behind the text.
    */
    public void setQuestionDrawBackColorNarrow(boolean value) {
        questDrawBackColorNarrow = value;
    }
    
    /**
     * Sets the background color margin for the question text.
     * @param horiz Horizontal margin (in pixels).
     * @param vert Vertical margin (in pixels).
    */
    public void setQuestionBackColorMarginHorizVert(int horiz, int vert) {
        questBackColorMarginH = horiz;
        questBackColorMarginV = vert;
    }

    /**
     * Sets the triangle (indicator) width.
     * @param value Width of the triangle.
     * @details
     * When width is zero, the triangle will be not drawn.
    */
    public void setTriangleWidth(int value) {
        triangleWidth = value;
    }

    /**
     * Sets the triangle height.
     * @param value Height of the triangle.
    */
    public void setTriangleHeight(int value) {
        triangleHeight = value;
    }

    /**
     * Sets the triangle color.
     * @param color Color of the triangle.
    */
    public void setTriangleColor(Color color) {
        triangleColor = color;
    }

    /**
     * Sets the rectangle height in pixels.
    */
    public void setVasHeight(double value) {
        vasHeight = value;
    }

    /**
     * Sets the background color of the rectangle.
     * @param color Color of the rectangle.
    */
    public void setVasBackColor(Color color) {
        vasBackColor = color;
    }

    /**
     * Sets the rectangle line color.
     * @param color Color of the rectangle line.
    */
    public void setVasLineColor(Color color) {
        vasLineColor = color;
    }

    /**
     * Sets the middle line height in pixels.
     * @param lineHeight Height of the line.
     * @details
     * When the width of the line is zero, the line will be not drawn.
    */
    public void setVasMiddleLineHeight(int lineHeight) {
        vasMiddleLineHeight = lineHeight;
    }

    /**
     * Sets the middle line width in pixels.
     * @param lineWidth Width of the line.
    */
    public void setVasMiddleLineWidth(int lineWidth) {
        vasMiddleLineWidth = lineWidth;
    }

    /**
     * Sets the middle line color.
     * @param color Color of the line.
    */
    public void setVasMiddleLineBackColor(Color color) {
        vasMiddleLineBackColor = color;
    }

    /**
     * Sets the Area of Interest (AOI) offset in the X direction (for all directions) from the normal range of values.
     * @param value Offset value.
    */
    public void setAoiOffsetX(double value) {
        aoiOffsetX = value;
    }

    /**
     * Sets the Area of Interest (AOI) offset in the Y direction (for all directions) from the normal range of values.
     * @param value Offset value.
    */
    public void setAoiOffsetY(double value) {
        aoiOffsetY = value;
    }

    /**
     * Sets whether to draw the AOI.
    */
    public void setDrawAoi(boolean value) {
        drawAoi = value;
    }

    /**
     * Sets aoi parameters.
     * @param aoiStart Minimal value in the slider.
     * @param aoiEnd Maximal value in the slider.
     * @param aoiStep Minimal round interval value in the slider.
    */
    public void setAoiIndexRange(int aoiStart, int aoiEnd, int aoiStep) {
        this.aoiStart = aoiStart;
        this.aoiEnd = aoiEnd;
        this.aoiStep = aoiStep;
    }

    /**
     * Sets the minimal value in the slider.
    */
    public void setAoiIndexStart(int aoiStart) {
        this.aoiStart = aoiStart;
    }

    /**
     * Gets the index of the selected position.
    */
    public int getAoiIndex() {
        return aoiIndex;
    }

    /**
     * Gets the bin index of the selected position.
    */
    public int getAoiBin() {
        return aoiBin;
    }

    /**
     * Gets the mouse click string for the AOI.
    */
    public String getAoiClick() {
        return aoiClick;
    }
    
    /**
     * Gets the relative position (0..1) of the selection in the slider.
    */
    public double getAoiRelativeIndex() {
        return aoiRelativeIndex;
    }

    /**
     * Gets the area AOI coordinates.
    */
    public String getAoi() {
        // This reads the AOI from the last draw, so it needs at least one prior call to
        // getGraphicUpdatedControl.
        return String.format("[%.0f, %.0f, %.0f, %.0f]", aoi.x, aoi.y, aoi.width, aoi.height);
    }

    /**
     * Show or hide the feedback circle.
    */
    public void setFeedbackShow(boolean show) {
        labelShow = show;
    }

    /**
     * Sets the feedback circle width in pixels.
    */      
    public void setFeedbackWidth(double labelWidth) {
        this.labelWidth = labelWidth;
    }

    /**
     * Sets the feedback circle background color.
    */      
    public void setFeedbackBackColor(Color labelBackColor) {
        this.labelBackColor = labelBackColor;
    }
    
    /**
     * Sets the feedback circle line color.
    */      
    public void setFeedbackLineColor(Color labelLineColor) {
        this.labelLineColor = labelLineColor;
    }
    
    /**
     * Sets the feedback circle line width.
    */      
    public void setFeedbackLineWidth(int labelLineWidth) {
        this.labelLineWidth = labelLineWidth;
    }

    /**
     * Sets the left-right text location.
     */
    public void setLeftRightLocation(TextLeftRightControl.Location location) {
        textLocation = location;
    }

    /**
     * Sets the left text width for the SIDE location.
     */
    public void setTextLeftWidth(double leftWidth) {
        this.textLeftWidth = leftWidth;
    }

    /**
     * Sets the left text height for the SIDE location.
     */
    public void setTextLeftHeight(double leftHeight) {
        this.textLeftHeight = leftHeight;
    }

    /**
     * Sets the right text width for the SIDE location.
     */
    public void setTextRightWidth(double rightWidth) {
        this.textRightWidth = rightWidth;
    }

    /**
     * Sets the right text height for the SIDE location.
     */
    public void setTextRightHeight(double rightHeight) {
        this.textRightHeight = rightHeight;
    }

    /**
     * Sets the horizontal offset between a text and the vas.
     */
    public void setTextOffsetX(double value) {
        this.textOffsetX = value;
    }

    /**
     * Sets the vertical offset between a text and the vas.
     */
    public void setTextOffsetY(double value) {
        this.textOffsetY = value;
    }

    /**
     * Sets the left text string.
     */
    public void setTextLeft(String textLeft) throws Exception {
        this.textLeft = textLeft;
    }

    /**
     * Sets the right text string.
     */
    public void setTextRight(String textRight) throws Exception {
        this.textRight = textRight;
    }

    /**
     * Gets the left text.
     * @return Gets left text value.
     */
    public String getTextLeft() {
        return textLeft;
    }

    /**
     * Gets the right text.
     * @return Gets right text value.
     */
    public String getTextRight() {
        return textRight;
    }

    /**
     * Sets the left text evaluation string.
     * @throws Exception If the expression has syntax error or can`t calculate. 
     */
    public void setTextLeftEval(String value) throws Exception {
        textControl.setTextLeftEval(value);
    }

    /**
     * Sets the right text evaluation string.
     * @throws Exception If the expression has syntax error or can`t calculate. 
     */
    public void setTextRightEval(String value) throws Exception {
        textControl.setTextRightEval(value);
    }

    /**
     * Sets the text foreground color.
     * @param foreColor Color of the text.
     */
    public void setTextForeColor(Color foreColor) {
        textForeColor = foreColor;
    }
    
    /**
     * Sets the text font.
     * @param value Font of the text.
     */
    public void setTextFont(Font value) {
        textFont = value;
    }
    
    /**
     * Sets the text font.
     * @param name Font name.
     * @param style Font style (0 - Plain, 1 - Bold, 2 - Italic).
     * @param size Font size. 
     * @throws Exception If font is not available.
     */
    public void setTextFont(String name, int style, int size) throws Exception {
        Font font = new Font(name, style, size);
        if (!FontPreload.containsFont(font.getName()))
            throw new Exception("Can`t find font: " + font.getName());
        textFont = font;
    }
    
    @Override
    public void init(boolean reInit) throws Exception {
        if (reInit) {
            // On reInit the position and size are recomputed from the xOrig, yOrig, wOrig and
            // hOrig values instead of the current ones.
            x = cX(xOrig);
            y = cY(yOrig);
            w = cX(wOrig);
            h = cY(hOrig);
        }

        // The bar always spans the full control width.
        vasWidth = w;
        yPos = getAlignedY(false);
        vasX = getAlignedX(false);

        // Child controls get their text, fonts, colours and alignment only on the first init. A
        // reInit only moves them, so style or text changes made after the first init do not reach
        // them.
        if (!reInit) {
            // The left/right text control is set up, positioned, drawn and cleaned up only when
            // the left text is non-empty. A right text given on its own is never shown.
            if (textLeft.length() > 0) {
                if (textLocation == TextLeftRightControl.Location.SIDE) {
                    textControl.setLocation(textLocation);
                    textControl.setLeftWidth(textLeftWidth);
                    textControl.setLeftHeight(textLeftHeight);
                    textControl.setRightWidth(textRightWidth);
                    textControl.setRightHeight(textRightHeight);
                }
                textControl.setTextLeft(textLeft);
                textControl.setTextRight(textRight);
                textControl.setXAlign(XAlign.LEFT);
                textControl.setYAlign(YAlign.TOP);
                textControl.setFont(textFont);
                textControl.setForeColor(textForeColor);
                textControl.setHorizAlign(TextControl.HorizAlign.LEFT);
                textControl.setVertAlign(TextControl.VertAlign.TOP);
                textControl.setValidClick(false);
                textControl.init(false);
            }

            // This is the text stored by setQuestionEval. setQuestion only stores origQuestion and
            // does not change what is shown.
            quest1.setText(question);
            quest1.setYAlign(YAlign.TOP);

            quest1.setFont(questFont);
            quest1.setForeColor(questForeColor);
            quest1.setBackColor(questBackColor);
            quest1.setDrawBackColorNarrow(questDrawBackColorNarrow);
            quest1.setBackColorMarginHorizVert(questBackColorMarginH, questBackColorMarginV);
            quest1.setHorizAlign(questHorizAlign);
            quest1.setVertAlign(TextControl.VertAlign.BOTTOM);
            quest1.setValidClick(false);
        }

        // This runs on every init, including reInit, so a changed questAlign takes effect on the
        // next reInit. It overrides the questHorizAlign set above, which always keeps text
        // alignment in line with the anchor side.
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
            default: break;
        }
        quest1.setY(yPos);

        // Question text
        quest1.setWidth(w);
        quest1.setHeight(0);
        quest1.init(reInit);

        // Vertical order is question, then the left/right text questOffsetY below the question's
        // y, then the bar.
        if (textLeft.length() > 0) {
            textControl.setY(quest1.getY() + questOffsetY);
            if (textLocation == TextLeftRightControl.Location.TOP) {
                textControl.setX(getAlignedX(false));
                textControl.setWidth(w);
            } else {
                // In SIDE mode the text area is widened by textOffsetX on both sides, so the
                // labels can sit outside the bar's ends. With w 400 and offset 10, it starts 10 px
                // left of the bar and is 420 px wide.
                textControl.setX(getAlignedX(false) - textOffsetX);
                textControl.setWidth(w + 2 * textOffsetX);
            }
            // In TOP mode the bar sits textOffsetY below the top of the text row. In SIDE mode it
            // shares the text row's y, so the labels sit beside it.
            if (textLocation == TextLeftRightControl.Location.TOP)
                vasY = textControl.getY() + textOffsetY;
            else
                vasY = textControl.getY();
        } else
        vasY = quest1.getY() + textOffsetY;
    }

    @Override
    public void getGraphicUpdatedControl() throws Exception {
        // AOI rectangle
        aoi = new RectangleD(vasX - aoiOffsetX, vasY - aoiOffsetY + (vasHeight / 2.0), vasWidth + 2 * aoiOffsetX, 2 * aoiOffsetY);
        if (drawAoi)
            graphics.drawRectangle(aoi, parent.getBackColor(), 3, Color.BLACK);

        // text left right
        if (textLeft.length() > 0) {
            textControl.getGraphicUpdatedControl();
        }

        // slider
        int lineWidth = 1;
        graphics.drawRectangle(vasX, vasY, vasWidth, vasHeight, vasBackColor, lineWidth, vasLineColor);

        // triangle
        if (triangleWidth > 0) {
            // Each triangle is centred half a bar height outside its end of the bar. They are
            // rotated 90 and 270 so they face opposite ways. They are skipped when triangleWidth
            // is 0 or less.
            graphics.drawTriangle(vasX - (vasHeight / 2.0), vasY + (vasHeight / 2.0), triangleWidth, triangleHeight, new ColorB(triangleColor), 1, new ColorB(triangleColor), 90);
            graphics.drawTriangle(vasX + vasWidth + (vasHeight / 2.0), vasY + (vasHeight / 2.0), triangleWidth, triangleHeight, new ColorB(triangleColor), 1, new ColorB(triangleColor), 270);
        }

        //line in the middle
        if (vasMiddleLineWidth > 0)
            graphics.drawRectangle(vasX + (vasWidth / 2.0), vasY - (vasMiddleLineHeight / 2.0) + (vasHeight / 2.0), vasMiddleLineWidth, vasMiddleLineHeight, vasMiddleLineBackColor, 0, null);

        // label under cursor
        if (labelShow && aoiX > -1)
            graphics.drawCircle(aoiX, vasY + (vasHeight / 2.0), labelWidth / 2.0, labelBackColor, labelLineWidth, labelLineColor);

        // update question
        quest1.getGraphicUpdatedControl();
    }

    /**
     * Checks whether the mouse is clicked and processes when it is clicked.
     * @param events Events class.
     * @return When mouse is clicked, returns true and determines an index in the slider for the click position.
    */
    public boolean checkSelection(Events events) {
        boolean result = false;
        if (events.getIsMouseClicked()) {
            // Only the first buffered mouse record is tested. Any other clicks in the same buffer
            // are ignored here.
            Events.MouseRec mouseRec = events.getMouseBuffer().get(0);
            // aoi is assigned only in getGraphicUpdatedControl, so the control must be drawn once
            // before a click is checked. The bounds are inclusive on all four edges.
            if (mouseRec.xPos >= aoi.x && mouseRec.xPos <= aoi.x + aoi.width && mouseRec.yPos >= aoi.y && mouseRec.yPos <= aoi.y + aoi.height) {
                // The click string has the form "(x|y):[left|right]". It holds the raw click
                // position, not the clamped one, together with the bar's two ends, all rounded to
                // whole pixels.
                aoiClick = String.format("(%.0f|%.0f):[%.0f|%.0f]", mouseRec.xPos, mouseRec.yPos, vasX, vasX + vasWidth);
                aoiX = mouseRec.xPos;
                // The AOI reaches aoiOffsetX past each end of the bar. A click in that margin is
                // pulled to the nearest end, so it counts as the minimum or maximum value.
                if (mouseRec.xPos < vasX)
                    aoiX = vasX;
                if (mouseRec.xPos > vasX + vasWidth)
                    aoiX = vasX + vasWidth;

                // aoiX has already been clamped to the bar, so this ratio stays within 0..1 as
                // long as vasWidth is positive. When vasWidth is 0 the result is NaN.
                aoiRelativeIndex = (aoiX - vasX) / vasWidth;
                // This maps the 0..1 position onto aoiStart..aoiEnd and rounds half up. With the
                // defaults 1 and 100, a click at the exact middle gives 1 + 0.5 * 99 = 50.5, which
                // rounds to 51.
                aoiIndex = (int) Math.round(aoiStart + aoiRelativeIndex * (aoiEnd - aoiStart));
                // aoiIndex is an int but aoiStep is a double, so the division is done in floating
                // point and floored, not truncated as integer division. With step 5, index 51
                // gives floor(10.2) = 10, so the bin is 50. Index 50 also gives bin 50.
                aoiBin = (int) (aoiStep * Math.floor(aoiIndex / aoiStep));
                result = true;
            }
        }
        return result;
    }

    @Override
    public void cleanup() {
        // This name must match the one quest1 is given: parentName + "." + name as its parent,
        // plus "quest1". Renaming quest1 in the constructor or changing setParentName leaves its
        // text block behind here.
        graphics.removeTextBlock(getFullName() + ".quest1");

        if (textLeft.length() > 0) {
            textControl.cleanup();
        }
    }
}
